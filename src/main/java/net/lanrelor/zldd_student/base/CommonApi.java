/*
 * Builds Retrofit clients for the backend's legacy and v2 HTTP APIs. Every client shares one
 * persistent cookie jar, so a session cookie set by a login response is sent on later calls and is
 * what UserSession checks. All base URLs come from one server string. Each factory call builds a
 * fresh OkHttpClient with a User-Agent made from the package version and device, and delivers
 * callbacks on the main thread. Requests lists the legacy endpoints and RequestsV2 the "/s2/"
 * endpoints; both return raw response bodies and leave parsing to the caller.
 */
package net.lanrelor.zldd_student.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

import java.util.List;
import java.util.concurrent.Executor;

import net.lanrelor.zldd_student.ZlddStudentApplication;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Has only static members (URL constants, the shared cookie jar and factory methods), so it is
 * never instantiated.
 */
public class CommonApi {
    private static final String TAG = "CommonApi";

    /**
     * Scheme and host of every base URL; the system property zldd.server (http://127.0.0.1:PORT)
     * points the app at another server.
     */
    private static final String server = System.getProperty("zldd.server", "https://api.school-app.example");
    private static final String origin = server + "/.old";
    public static final String LegacyBaseUrl = origin + "/1.1/functions/";
    public static final String LegacyBaseUrl2 = origin + "/s/";
    public static final String LegacyBaseUrl3 = origin + "/1.1/";
    public static final String BaseUrlV2 = server + "/s2/";
    /**
     * Qiniu's upload zone for photo answers: zone0 over https, or the zldd.server host over its
     * own scheme when that property is set.
     */
    public static final Zone uploadZone = System.getProperty("zldd.server") == null ? FixedZone.zone0
            : new FixedZone(new String[]{server.replaceFirst("^https?://", "")});
    public static final boolean uploadOverHttps = server.startsWith("https:");
    /**
     * Created once when the class loads and shared at package level with every client built here
     * and with UserSession.isLogin. Cookies stored from one response therefore reach all later
     * requests, and the SharedPreferences persistor keeps them across restarts.
     */
    static ClearableCookieJar cookieJar = initCookieJar(); // 初始化Cookie Jar
    /**
     * Callbacks run on the main thread, as Retrofit does by itself only on Dalvik.
     */
    private static final Executor mainThread = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * 清空Cookie
     */
    public static void clearCookies() {
        // Empties both the in-memory cache and the persisted cookies, so UserSession.isLogin then
        // finds no SESSION cookie and returns false.
        cookieJar.clear();
    }

    /**
     * 初始化Cookie Jar
     */
    private static ClearableCookieJar initCookieJar() {
        Log.i(TAG, "init cookieJar");
        // Read here only to log whether the application context existed when the class was first
        // used; the persistor below reads it again and needs it to reach SharedPreferences.
        Context context = ZlddStudentApplication.getContext();
        Log.i(TAG, "context is null: " + (context == null));
        // 通过拦截请求和响应的方式，使得后端用Cookie做session时，客户端与后端保持连接。
        return new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(ZlddStudentApplication.getContext()));
    }

    public static Requests client() {
        OkHttpClient httpClient = new OkHttpClient.Builder().cookieJar(cookieJar)
                .addInterceptor(new CommonInterceptor(getUserAgent())).build();
        // callbackExecutor routes enqueue callbacks to the main looper, so callers may touch views
        // inside them; Call.execute is unaffected and blocks the calling thread.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getBaseUrl()).client(httpClient).callbackExecutor(mainThread).build();

        return retrofit.create(Requests.class);
    }

    /**
     * Same as client() but with a caller-chosen base such as LegacyBaseUrl or LegacyBaseUrl3. No
     * slash is appended here as getBaseUrl does, so the argument must end with "/" or Retrofit's
     * builder throws IllegalArgumentException.
     */
    public static Requests client(String baseUrl) {
        OkHttpClient httpClient = new OkHttpClient.Builder().cookieJar(cookieJar)
                .addInterceptor(new CommonInterceptor(getUserAgent())).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).callbackExecutor(mainThread).build();
        return retrofit.create(Requests.class);
    }

    /**
     * Targets BaseUrlV2, so addToCart posts to .../s2/store/cart/add. Because the cookie jar is
     * the same, a session set by RequestsV2.login is sent on the cart and order calls.
     */
    public static RequestsV2 clientV2() {
        OkHttpClient httpClient = new OkHttpClient.Builder().cookieJar(cookieJar)
                .addInterceptor(new CommonInterceptor(getUserAgent())).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseUrlV2).client(httpClient).callbackExecutor(mainThread).build();
        return retrofit.create(RequestsV2.class);
    }

    /**
     * RequestsV2 against any base, under the same trailing-slash rule as client(String).
     */
    public static RequestsV2 clientV2(String baseUrl) {
        OkHttpClient httpClient = new OkHttpClient.Builder().cookieJar(cookieJar)
                .addInterceptor(new CommonInterceptor(getUserAgent())).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).callbackExecutor(mainThread).build();
        return retrofit.create(RequestsV2.class);
    }

    static String getBaseUrl() {
        // LegacyBaseUrl2 already ends with "/", so it is returned as built. The check keeps the
        // slash Retrofit needs to resolve a relative path like "StudentLogin" under /s/ instead of
        // replacing the last segment.
        String baseUrl = LegacyBaseUrl2;
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    static private String getUserAgent() {
        // Used when the lookup below throws, for example with a null context, since the catch
        // takes any Exception.
        String versionName = "5.1.0beta1";
        try {
            Context context = ZlddStudentApplication.getContext();
            PackageManager pm = context.getPackageManager();
            String name = context.getPackageName();
            versionName = pm.getPackageInfo(name, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Yields a string like "ZlddStudent 5.1.0beta1;Android <release>;<brand> <model>;" with
        // each part closed by a semicolon. It is passed to the CommonInterceptor constructor for
        // the client being built.
        return "ZlddStudent " + versionName + ";Android " + Build.VERSION.RELEASE + ";" + Build.BRAND + " " + Build.MODEL + ";";
    }

    /**
     * Endpoints are relative to BaseUrlV2, or to the base given to clientV2(String). Each method
     * returns a Call of raw ResponseBody, and nothing is sent until the caller enqueues or
     * executes it.
     */
    public interface RequestsV2 {

        /**
         * A POST with no body or fields.
         */
        @POST("init")
        Call<ResponseBody> init();

        @GET("userInfo")
        Call<ResponseBody> userInfo();

        @FormUrlEncoded
        @POST("login")
        Call<ResponseBody> login(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

        @FormUrlEncoded
        @POST("register")
        Call<ResponseBody> register(@Field("name") String name, @Field("phone") String phone, @Field("code") String code);

        @FormUrlEncoded
        @POST("verifyCode/login")
        Call<ResponseBody> requestLoginVerifyCode(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("verifyCode/register")
        Call<ResponseBody> requestRegisterVerifyCode(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("user/setPassword")
        Call<ResponseBody> setPassword(@Field("nickname") String nickname, @Field("password") String password);

        @GET("store/subjects")
        Call<ResponseBody> getStoreSubjects();

        /**
         * Both ints are appended to the query: subject 2 and page 1 give
         * store/courses?subject=2&page=1.
         */
        @GET("store/courses")
        Call<ResponseBody> getStoreCourses(@Query("subject") int subject, @Query("page") int page);

        @GET("store/cart/detail")
        Call<ResponseBody> cartDetail();

        @FormUrlEncoded
        @POST("store/cart/instantAddToCart")
        Call<ResponseBody> instantAddToCartWithDetail(@Field("courseId") String courseId);

        @FormUrlEncoded
        @POST("store/cart/add")
        Call<ResponseBody> addToCart(@Field("courseId") String courseId);

        @FormUrlEncoded
        @POST("store/cart/delete")
        Call<ResponseBody> deleteFromCart(@Field("id") String id);

        /**
         * reason and transaction carry WeChat's error text and transaction id for the payment.
         */
        @FormUrlEncoded
        @POST("callback/student/payment/wechat")
        Call<ResponseBody> paymentCallback(@Field("openId") String openId, @Field("resultCode") int resultCode, @Field("reason") String reason, @Field("transaction") String transaction);

        @FormUrlEncoded
        @POST("store/cart/usePromoCode")
        Call<ResponseBody> usePromoCode(@Field("code") String code);

        /**
         * The query key is "id" even though the Java parameter is orderId; a null value drops the
         * parameter.
         */
        @GET("store/order/detailAfterPayment")
        Call<ResponseBody> orderDetailAfterPayment(@Query("id") String orderId);

        @GET("store/order/detail")
        Call<ResponseBody> getOrderInfo(@Query("id") String orderId);

        /**
         * A List field is repeated once per element, so items ["a","b"] with expectedPrice 1990
         * encodes as items=a&items=b&expectedPrice=1990. An empty list sends only expectedPrice.
         */
        @FormUrlEncoded
        @POST("store/order/create")
        Call<ResponseBody> createOrder(@Field("items") List<String> items, @Field("expectedPrice") int expectedPrice);

        @FormUrlEncoded
        @POST("store/order/confirmPaymentMethod")
        Call<ResponseBody> confirmPaymentMethod(@Field("orderId") String orderId, @Field("method") String paymentMethod);

        @GET("store/cart/count")
        Call<ResponseBody> cartCount();

        @GET("store/orders")
        Call<ResponseBody> getOrders();

        @GET("store/course")
        Call<ResponseBody> getStoreCourseInfo(@Query("id") String id);

        @GET("store/order/cancelReasons")
        Call<ResponseBody> cancelReasons();

        @FormUrlEncoded
        @POST("store/order/cancel")
        Call<ResponseBody> cancelOrder(@Field("orderId") String orderId, @Field("reasonSel") String reasonSel, @Field("reason") String reason);

        @GET("user/getCurrentGrade")
        Call<ResponseBody> getCurrentGrade();

        @FormUrlEncoded
        @POST("user/setCurrentGrade")
        Call<ResponseBody> setCurrentGrade(@Field("phase") int phase, @Field("grade") int grade, @Field("phaseStructure") String phaseStructure);

        @GET("course/schedule")
        Call<ResponseBody> getSchedule();
    }


    /**
     * Paths resolve against the client's base. client() uses LegacyBaseUrl2, so "StudentLogin" and
     * "notebook/knowledgeList" land under /.old/s/ unless client(String) supplies LegacyBaseUrl or
     * LegacyBaseUrl3. Methods taking a RequestBody post it unchanged, so the caller chooses its
     * content type. Both login forms send the phone number or login name in a field called
     * "username".
     */
    public interface Requests {
        /**
         * 登录接口
         *
         * @param mobilePhoneNumber 手机号
         * @param smsCode           验证码
         * @return 登录结果
         */
        @FormUrlEncoded
        @POST("StudentLogin")
        Call<ResponseBody> login(
                @Field("username") String mobilePhoneNumber,
                @Field("code") String smsCode
        );

        /**
         * 使用学号登录
         *
         * @param loginName 学号
         * @param password  密码
         * @return 登录结果
         */
        @FormUrlEncoded
        @POST("StudentLoginByName")
        Call<ResponseBody> loginByName(
                @Field("username") String loginName,
                @Field("password") String password
        );

        /**
         * 发送登录验证码
         *
         * @param phone 手机号
         * @return 发送结果
         */
        @FormUrlEncoded
        @POST("send_phone_code")
        Call<ResponseBody> requestLoginVerifyCode(
                @Field("phone") String phone
        );

        /**
         * 获取主页所有通知
         *
         * @return 通知
         */
        @GET("notice/summary")
        Call<ResponseBody> getHomeNotice();

        /**
         * 获取所有阶段信息
         *
         * @return 阶段列表
         */
        @GET("student_all_phase")
        Call<ResponseBody> phaseList();

        /**
         * 获取错题本学科列表
         *
         * @return 学科列表
         */
        @POST("get_student_notebook_subject_detail_list")
        Call<ResponseBody> notebookSubjectList();

        /**
         * 切换阶段
         *
         * @param phase 切换目标阶段
         * @return 切换结果
         */
        @FormUrlEncoded
        @POST("student_switch_phase")
        Call<ResponseBody> switchPhase(
                @Field("phase") int phase // 阶段
        );

        /**
         * 获取回放列表
         *
         * @param params 回放参数
         * @return 回放列表
         */
        @POST("get_lesson_list_for_student")
        Call<ResponseBody> getLessonList(@Body RequestBody params);

        /**
         * 获取回放详情
         *
         * @param params 回放参数
         * @return 回放详情
         */
        @POST("student_lesson_detail")
        Call<ResponseBody> lessonHome(@Body RequestBody params);

        /**
         * 更新播放状态
         *
         * @param lessonId   回放id
         * @param stats      回放状态
         * @param type       文件类型
         * @param instanceId instance标识
         * @param action     动作类型
         * @return 更新结果
         */
        @FormUrlEncoded
        @POST("playStats")
        Call<ResponseBody> playStats(
                @Field("lessonId") String lessonId,
                @Field("stats") String stats,
                @Field("type") int type,
                @Field("instanceId") String instanceId,
                @Field("action") int action
        );

        /**
         * 获取知识点相关回放
         *
         * @param knowledgeId 知识点id
         * @return 回放列表
         */
        @GET("notebook/knowledgeLessons")
        Call<ResponseBody> relatedLessons(@Query("knowledgeId") String knowledgeId);

        /**
         * 回放相关题目（新版）
         *
         * @param params 参数
         * @return 题目列表
         */
        @POST("get_curriculum_question_list_for_student_newnew")
        Call<ResponseBody> inClassQuestions(@Body RequestBody params);

        /**
         * 获取课堂问题
         *
         * @param params 参数
         * @return 问题
         */
        @POST("get_curriculum_question_info_for_student_new")
        Call<ResponseBody> getInClassQuestion(@Body RequestBody params);

        /**
         * 课堂问题答案上传
         *
         * @param params 参数
         * @return 上传结果
         */
        @POST("save_curriculum_question_answer")
        Call<ResponseBody> submitInClassQuestion(@Body RequestBody params);

        /**
         * 讲内作业
         *
         * @param params 参数
         * @return 讲内作业
         */
        @POST("student_find_examination_homework")
        Call<ResponseBody> getLessonBeforeClassHomework(@Body RequestBody params);

        /**
         * 作业题目
         *
         * @param params 参数
         * @return 题目
         */
        @POST("get_question_data_new")
        Call<ResponseBody> getHomeworkQuestion(@Body RequestBody params);

        /**
         * 课堂签到
         *
         * @param postBody 参数
         * @return 签到结果
         */
        @POST("curriculum_sign_in")
        Call<ResponseBody> lessonSignIn(@Body RequestBody postBody);

        /**
         * 作业保存
         *
         * @param params 参数
         * @return 作业保存结果
         */
        @POST("save_homework_answer")
        Call<ResponseBody> submitHomework(@Body RequestBody params);

        /**
         * 题目判决，针对非客观题
         *
         * @param params 参数
         * @return 判决结果
         */
        @POST("student_judge_homework_answer")
        Call<ResponseBody> manualJudgeHomeworkQuestion(@Body RequestBody params);

        /**
         * 题目判决，针对非客观题
         *
         * @param params 参数
         * @return 判决结果
         */
        @POST("student_judge_curriculum_answer")
        Call<ResponseBody> manualJudgeLessonQuestion(@Body RequestBody params);

        /**
         * 作业结果
         *
         * @param params 参数
         * @return 作业结果
         */
        @POST("get_student_homework_result_newnew")
        Call<ResponseBody> getHomeworkResult(@Body RequestBody params);

        /**
         * 获取直播地址
         *
         * @param lessonId 回放id
         * @return 直播地址
         */
        @GET("liveUrl")
        Call<ResponseBody> liveUrl(@Query("lessonId") String lessonId);

        /**
         * 获取学生答案图片上传Token
         *
         * @return 上传Token
         */
        @GET("studentAnswerUploadToken")
        Call<ResponseBody> getUploadToken();

        /**
         * 获取用户个人信息
         *
         * @return 用户信息
         */
        @GET("personalInfo")
        Call<ResponseBody> personalInfo();

        /**
         * 获取笔记本详情
         *
         * @param notebookId 笔记本id
         * @return 笔记本详情
         */
        @GET("notebook/notebookInfo")
        Call<ResponseBody> notebookInfo(@Query("notebookId") String notebookId);

        /**
         * 获取笔记本知识点列表
         *
         * @param subject  知识点所属学科
         * @param phase    知识点所属学段
         * @param parentId 父知识点
         * @return 知识点列表
         */
        @GET("notebook/knowledgeList")
        Call<ResponseBody> notebookKnowledgeList(
                @Query("subject") int subject,
                @Query("phase") int phase,
                @Query("parentId") String parentId
        );

        /**
         * 获取知识点摘要
         *
         * @param knowledgeId 知识点id
         * @return 知识点摘要
         */
        @GET("notebook/knowledgeSummary")
        Call<ResponseBody> knowledgeSummary(@Query("knowledgeId") String knowledgeId);

        /**
         * 获取错题本历史
         *
         * @param notebookId 笔记本id
         * @return 笔记本历史
         */
        @GET("notebook/notebookHistory")
        Call<ResponseBody> notebookHistory(@Query("notebookId") String notebookId);

        /**
         * 获取题目答案
         *
         * @param questionId      题目id
         * @param studentAnswerId 学生答案id
         * @return 答案数据
         */
        @GET("notebook/notebookQuestionAnswer")
        Call<ResponseBody> notebookHistoryAnswer(
                @Query("questionId") String questionId,
                @Query("studentAnswerId") String studentAnswerId
        );

        /**
         * 获取错题列表
         *
         * @param knowledgeId 知识点id
         * @param page        页码
         * @return 错题列表
         */
        @GET("notebook/wrongQuestionList")
        Call<ResponseBody> wrongQuestionList(
                @Query("knowledgeId") String knowledgeId,
                @Query("page") int page
        );

        /**
         * 获取巩固练习历史
         *
         * @param knowledgeId 知识点id
         * @param page        页码
         * @return 巩固练习历史
         */
        @GET("notebook/consolidationHistory")
        Call<ResponseBody> consolidationHistory(
                @Query("knowledgeId") String knowledgeId,
                @Query("page") int page
        );

        /**
         * 创建新的巩固练习
         *
         * @param questions 题目id集合
         * @return 创建结果
         */
        @POST("notebook/newConsolidation")
        Call<ResponseBody> newConsolidation(@Body RequestBody questions);

        /**
         * 获取评测历史题目
         *
         * @return 评测历史题目
         */
        @GET("notebook/evaluationHistory")
        Call<ResponseBody> evalHistory(
                @Query("subject") int subject,
                @Query("phase") int phase,
                @Query("page") int page
        );

        /**
         * 创建新的评测
         *
         * @param questions 题目id集合
         * @return 创建结果
         */
        @POST("notebook/newEvaluation")
        Call<ResponseBody> newEvaluation(@Body RequestBody questions);

    }
}
