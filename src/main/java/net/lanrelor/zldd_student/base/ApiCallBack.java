/*
 * Receives an API reply split into status, message and result object.
 */
package net.lanrelor.zldd_student.base;

import org.json.JSONObject;

public interface ApiCallBack {

    void onSuccess(int status, String msg, JSONObject result);

    void onFail(int status, String msg, JSONObject result);

}
