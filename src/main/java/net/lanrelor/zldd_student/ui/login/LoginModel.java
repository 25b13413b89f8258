/*
 * Sends the two login-screen requests, one asking for an SMS code and one logging in, through the
 * v2 API client. It turns the shared API callback into the screen's callbacks. A SHA-256 helper
 * turns a string into lowercase hex.
 */
package net.lanrelor.zldd_student.ui.login;

import java.math.BigInteger;
import java.security.MessageDigest;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class LoginModel implements LoginContract.Model {
    private static final String TAG = "LoginModel";

    public LoginModel() {
    }

    /**
     * Not part of the Model interface, so callers must hold a LoginModel; success passes only the
     * server message.
     */
    public void requestCode(String username, final LoginContract.LoginCallBack callBack) {
        CommonApi.clientV2()
                .requestLoginVerifyCode(username)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data) {
                        callBack.onSuccess(message);
                    }

                    @Override
                    public void onFail(int code, String message, JSONObject data) {
                        callBack.onFail(code, message);
                    }
                }));
    }

    @Override
    public void login(String username, String code, final CommonCallback callBack) {

        try {
            // Fails early if hashing is unavailable on this device
            hashPassword(code);
        } catch (Exception e) {
            // -101 is reported before any request is sent, and in that case the callback runs
            // synchronously inside login.
            callBack.onFail(-101, "应用异常，请联系知了点点（-101）");
            return;
        }

        // The username and code are sent as given, with an empty string as the third argument.
        CommonApi.clientV2().login(username, code, "")
                .enqueue(ApiClient.callback(new ApiCallBack() {

                    @Override
                    public void onSuccess(int code, String message, JSONObject data) {
                        // The whole response data object goes to the presenter, which reads
                        // "NewUser" from it.
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String message, JSONObject data) {
                        callBack.onFail(code, message);
                    }
                }));
    }

    /**
     * Hashes the UTF-8 bytes with SHA-256 and prints the 32-byte digest as a 64-digit hex number;
     * the format becomes "%064X", which keeps leading zero bytes, and toLowerCase gives lowercase
     * digits.
     */
    private static String hashPassword(String password) throws Exception {
        byte[] passwordBytes = password.getBytes("UTF-8");
        byte[] hash = null;

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        hash = digest.digest(passwordBytes);
        // BigInteger with sign 1 reads the bytes as a positive number, so a first byte above 0x7F
        // gives no minus sign.
        return String.format("%0" + (hash.length * 2) + "X", new BigInteger(1, hash)).toLowerCase();
    }
}
