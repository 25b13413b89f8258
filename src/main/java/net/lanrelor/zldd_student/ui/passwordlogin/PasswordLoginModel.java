/*
 * Sends login and verification-code requests through CommonApi.clientV2 and converts each
 * ApiCallBack result into a RegisterCallBack result. For login, the password is never sent as
 * entered: it is hashed with SHA-256 and sent as lowercase hex together with the phone number.
 */
package net.lanrelor.zldd_student.ui.passwordlogin;

import java.security.MessageDigest;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;

import org.json.JSONObject;

public class PasswordLoginModel implements PasswordLoginContract.Model {
  public void requestCode(String mobile, final PasswordLoginContract.RegisterCallBack callBack) {
    CommonApi.clientV2().requestRegisterVerifyCode(mobile).enqueue(
        ApiClient.callback(new ApiCallBack() {
          @Override
          public void onSuccess(int status, String msg, JSONObject json) {
            callBack.onSuccess(msg);
          }
          
          @Override
          public void onFail(int status, String msg, JSONObject json) {
            callBack.onFail(status, msg);
          }
        }, false));
  }
  
  @Override
  public void login(String phone, String password,
                    final PasswordLoginContract.RegisterCallBack callback) {
    
    String passwordHash = "";
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      // getBytes without a charset uses the platform default encoding, so the same password must
      // encode the same way on every device for the hashes to match.
      messageDigest.update(password.getBytes());
      passwordHash = bytes2Hex(messageDigest.digest()).toLowerCase();
    } catch (Exception e) {
      e.printStackTrace();
      // On a hashing failure the callback fails with -10001 and no request is sent.
      callback.onFail(-10001, "应用错误，请稍后重试");
      return;
    }
    
    CommonApi.clientV2().login(phone, "", passwordHash).enqueue(
        ApiClient.callback(new ApiCallBack() {
          @Override
          public void onSuccess(int status, String msg, JSONObject json) {
            callback.onSuccess(msg);
          }
          
          @Override
          public void onFail(int status, String msg, JSONObject json) {
            callback.onFail(status, msg);
          }
        }));
  }
  
  /**
   * Builds two hex characters per byte, so a 32-byte SHA-256 digest becomes a 64-character string.
   */
  public static String bytes2Hex(byte[] bytes) {
    String result = "";
    String tmp;
    for (int i = 0; i < bytes.length; ++i) {
      // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes 255 and then "ff"
      // rather than a sign-extended "ffffffff".
      tmp = (Integer.toHexString(bytes[i] & 0xFF));
      // Values below 16 give one hex digit and are padded, so byte 10 becomes "0a", which keeps
      // every byte two characters wide.
      if (tmp.length() == 1) {
        result = result + "0";
      }
      result = result + tmp;
    }
    return result;
  }
  
}
