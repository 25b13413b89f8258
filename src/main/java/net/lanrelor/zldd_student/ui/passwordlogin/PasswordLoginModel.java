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
          public void onSuccess(int i, String s, JSONObject json) {
            callBack.onSuccess(s);
          }
          
          @Override
          public void onFail(int i, String s, JSONObject json) {
            callBack.onFail(i, s);
          }
        }, false));
  }
  
  @Override
  public void login(String phone, String password,
                    final PasswordLoginContract.RegisterCallBack callback) {
    
    String md5StrPsd = "";
    try {
      // The password is sent as lowercase hex SHA-256. getBytes() uses the platform default
      // charset, so hashes of non-ASCII passwords depend on it.
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      messageDigest.update(password.getBytes());
      md5StrPsd = bytes2Hex(messageDigest.digest()).toLowerCase();
    } catch (Exception e) {
      e.printStackTrace();
      // Any digest error reports -10001 and returns before a network call, so the empty hash is
      // never sent.
      callback.onFail(-10001, "应用错误，请稍后重试");
      return;
    }
    
    CommonApi.clientV2().login(phone, "", md5StrPsd).enqueue(
        ApiClient.callback(new ApiCallBack() {
          @Override
          public void onSuccess(int i, String s, JSONObject json) {
            callback.onSuccess(s);
          }
          
          @Override
          public void onFail(int i, String s, JSONObject json) {
            callback.onFail(i, s);
          }
        }));
  }
  
  /**
   * Encodes each byte as two lowercase hex digits, padding single digits with a leading zero. For
   * example, {0x0A, 0xFF} gives "0aff", and an empty array gives "".
   */
  public static String bytes2Hex(byte[] by) {
    String result = "";
    String tmp;
    for (int i = 0; i < by.length; ++i) {
      tmp = (Integer.toHexString(by[i] & 0xFF));
      if (tmp.length() == 1) {
        result = result + "0";
      }
      result = result + tmp;
    }
    return result;
  }
  
}
