package net.lanrelor.zldd_student.base;

import org.json.JSONObject;

/**
 * Result sink for a request; onFail carries the backend code and a display message.
 */
public interface CommonCallback {

    /**
     * 请求成功时回调
     *
     * @param data 数据
     */
    void onSuccess(JSONObject data);

    /**
     * 请求失败时回调
     *
     * @param code 后端识别码
     * @param msg  显示消息
     */
    void onFail(int code, String msg);
}
