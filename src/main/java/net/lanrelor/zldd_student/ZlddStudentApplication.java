/*
 * Sets up process-wide state when the app starts. It keeps a static application context, builds a
 * persistent cookie jar, initialises Bugly crash reporting, and enables WebView debugging only for
 * debuggable builds. It also starts one asynchronous fetch that copies payment success-tip
 * settings into Constants. Other code reads the context through getContext and gets one shared
 * MyScript iink Engine through getMyScriptEngine, which creates it on first use.
 */
package net.lanrelor.zldd_student;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.webkit.WebView;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.myscript.certificate.MyCertificate;
import com.myscript.iink.Engine;
import com.tencent.bugly.Bugly;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.Constants;

import org.json.JSONObject;

public class ZlddStudentApplication extends Application {

    private static final String TAG = "ZlddStudentApp";

    /**
     * Set in onCreate, so getContext returns null if it is called before that runs.
     */
    private static Context context;
    private static Engine engine;

    public ClearableCookieJar cookieJar;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        context = getApplicationContext();
        Log.i(TAG, "context is null: " + (context == null));

        // Cookies are cached in memory and also persisted through SharedPreferences, so they
        // outlive the process.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        initSwitches();
    }

    private void initSwitches() {
        CommonApi.clientV2().init().enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int status, String msg, JSONObject result) {

                // If the Payment or SuccessTip object is missing, Constants is left untouched. An
                // absent Msg or Color becomes an empty string through optString.
                JSONObject payment = result.optJSONObject("Payment");
                if (payment == null) return;

                JSONObject successTip = payment.optJSONObject("SuccessTip");
                if (successTip == null) return;

                Constants.paySuccessTip = successTip.optString("Msg");
                Constants.paySuccessTipColor = successTip.optString("Color");
            }

            @Override
            public void onFail(int status, String msg, JSONObject result) {
            }
        }));
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Synchronised so that concurrent first calls create only one Engine. The engine is built from
     * the bytes MyCertificate supplies and then reused.
     */
    public synchronized static Engine getMyScriptEngine() {
        if (engine == null) {
            engine = Engine.create(MyCertificate.getBytes());
        }
        return engine;
    }
}
