/*
 * Adapts a Retrofit raw-body callback to ApiCallBack. A reply body, or the error body for a
 * non-2xx response, is parsed as JSON. Status, msg and result are accepted in either lower-case or
 * capitalised spelling. Status 0 goes to onSuccess and any other status goes to onFail. Parse
 * failures report -100 and transport failures report -101.
 */
package net.lanrelor.zldd_student.base;

import android.util.Log;
import android.widget.Toast;

import net.lanrelor.zldd_student.ZlddStudentApplication;
import net.lanrelor.zldd_student.ui.setting.SettingActivity;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiClient {

    private static final String TAG = "ApiClient";

    private static String errServerError = "服务器异常，请重试或联系客服";

    private static String errTextResponseParseError = "网络请求异常，请重试或联系客服";

    private static String errNetworkError = "网络连接失败，请重试或联系客服";

    /**
     * Same as the two-argument form, with logout on 401 turned on.
     */
    public static Callback<ResponseBody> callback(ApiCallBack callback) {
        return callback(callback, true);
    }

    public static Callback<ResponseBody> callback(ApiCallBack callback, boolean hintLoginWhenUnauthorized) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body;

                if (response.isSuccessful()) {
                    // 请求成功时处理，返回2xx
                    body = response.body();
                } else {
                    // 请求报错时处理，返回404，500等
                    body = response.errorBody();

                    // In this case the method logs the user out, shows a toast and returns before
                    // parsing, so neither onSuccess nor onFail runs.
                    if (response.code() == 401 && hintLoginWhenUnauthorized) {
                        SettingActivity.logout(ZlddStudentApplication.getContext());
                        Toast.makeText(ZlddStudentApplication.getContext(), "身份信息失效，请重新登录", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                try {
                    // string() reads the whole body. Any IO or JSON error lands in the catch below
                    // and becomes onFail with -100 and the server error text.
                    JSONObject resp = new JSONObject(body.string());

                    Log.i(TAG, "onResponse: " + resp.toString());

                    // 同时兼容字段首字母大小写两种写法
                    int status = 0;
                    // A missing status stays 0, so a reply without one counts as success. For
                    // example, {"Msg":"ok"} calls onSuccess(0, "ok", {}).
                    if (resp.has("status")) status = resp.getInt("status");
                    else if (resp.has("Status")) status = resp.getInt("Status");

                    String msg = "";
                    if (resp.has("msg")) msg = resp.getString("msg");
                    else if (resp.has("Msg")) msg = resp.getString("Msg");

                    JSONObject result = new JSONObject();
                    if (resp.has("result")) result = resp.getJSONObject("result");
                    else if(resp.has("Result")) result = resp.getJSONObject("Result");

                    // For example, {"status":3,"msg":"x"} calls onFail(3, "x", …), with the whole
                    // parsed reply as the third argument.
                    if (status == 0) callback.onSuccess(status, msg, result); // 业务请求正常
                    else {
                        JSONObject retBody = new JSONObject();
                        retBody.put("status", status);
                        retBody.put("msg", msg);
                        retBody.put("result", result);
                        callback.onFail(status, msg, resp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(-100, errServerError, new JSONObject());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // No HTTP response arrived at all, so the callback gets -101, the network error
                // text and an empty object.
                callback.onFail(-101, errNetworkError, new JSONObject());
            }
        };
    }
}
