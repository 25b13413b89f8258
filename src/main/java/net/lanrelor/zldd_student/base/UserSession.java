/*
 * Decides login state locally. isLogin asks the shared CommonApi cookie jar which cookies it would
 * send to BaseUrlV2 and returns true at the first SESSION cookie with a non-empty value, without
 * making any network request.
 */
package net.lanrelor.zldd_student.base;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class UserSession {
    private static final String TAG = "UserSession";

    public static boolean isLogin() {
        for (Cookie cookie : CommonApi.cookieJar.loadForRequest(HttpUrl.parse(CommonApi.BaseUrlV2))) {
            if (cookie.name().equals("SESSION") && !TextUtils.isEmpty(cookie.value())) {
                Log.d(TAG, "have session, skip LoginActivity");
                return true;
            }
        }
        Log.d(TAG, "have no session, goto LoginActivity");
        return false;
    }
}
