/*
 * Shows the pay screen for one order: it either asks the server to create an order from cart item
 * ids and an expected price, or loads an existing order when an order id arrives in the Intent.
 * getFromIntent chooses the mode, and initData, which relies on that mode, builds the presenter
 * and sends the matching request. The presenter's replies fill the screen through showOrderInfo
 * and showNotices, and only after showOrderInfo do the pay and cancel buttons act. A pay click
 * sets payingLock and asks for pay parameters; the presenter then either calls
 * makeWeChatPaymentJump, which hands a PayReq to the WeChat SDK and closes the screen, or calls
 * reEnableSubmit, which clears the lock.
 */
package net.lanrelor.zldd_student.ui.payorder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.cancelorder.CancelOrderActivity;
import net.lanrelor.zldd_student.util.Util;

import org.json.JSONArray;

public class PayOrderActivity extends BaseActivity implements PayOrderContract.View, View.OnClickListener {
    private static final String TAG = "PayOrderActivity";

    /**
     * Only showOrderInfo sets this, so a cancelled or timed-out order, or a failed request, leaves
     * both buttons inert.
     */
    private boolean orderInfoReady = false;//订单信息是否已经通过网络请求获取
    /**
     * Set when a confirmPayment request goes out and cleared only by reEnableSubmit, so at most
     * one such request is outstanding.
     */
    private boolean payingLock = false;// 支付锁，防止重复提交

    private static final int MODE_MAKE_ORDER = 502;/*默认模式，要求后台做一个订单*/
    private static final int MODE_QUERY_ORDER = 503;/*查询模式，查询已有订单*/
    private int mode;/*默认是MODE_MAKE_ORDER，若intent.getStringExtra("orderId")不为空则MODE_QUERY_ORDER*/

    private PayOrderContract.Presenter mPresenter;

    @Override
    public void setPresenter() {
        mPresenter = new PayOrderPresenter(this);
    }

    @Override
    protected void bindViewInstance() {
        setActionBarTitle("支付订单");
        tvOrderId = findViewById(R.id.tv_pay_order_id);
        tvPrice = findViewById(R.id.tv_pay_order_total);
        tvPay = findViewById(R.id.tv_pay_order_confirm);
        tvCancel = findViewById(R.id.tv_pay_order_cancel);
        tvWarning = findViewById(R.id.tv_pay_order_warning);
    }

    @Override
    public void makeWeChatPaymentJump(String token, String timestamp, String nonceStr, String sign) {
        // prepayId takes the value the presenter read from the reply's "token" field; timestamp,
        // nonceStr and sign pass through from the same reply unchanged.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";/*商户号*/
        request.prepayId = token;
        Log.e(TAG, "makeWeChatPaymentJump: 死妈微信 request.packageValue = " + request.packageValue);

        request.packageValue = "Sign=WXPay";
        request.timeStamp = timestamp;
        request.nonceStr = nonceStr;
        request.sign = sign;

        // The result is only logged; the screen finishes whether or not the request was handed to
        // WeChat.
        boolean sendReqResult = api.sendReq(request);
        Log.i(TAG, "makeWeChatPaymentJump: sendReqResult = " + sendReqResult);
        finish();//跳走了，这边也就走了
    }

    private TextView tvOrderId, tvPrice, tvPay, tvCancel, tvWarning;
    private String orderId;
    private List<String> cartItemIds;// 从 Intent 传入
    private int expectedPrice;// 从 Intent 传入


    @Override
    public void showOrderInfo(int finalPrice, String orderId) {
        tvPrice.setText("应付金额：" + Util.priceCent(finalPrice));
        tvOrderId.setText("订单 ID：" + orderId);
        tvPay.setText("确认支付 " + Util.priceCent(finalPrice));
        // In create mode this is the first time the id is known; confirmPayment and the cancel
        // screen both use this field.
        this.orderId = orderId;// 记住这个id，要给WebServer
        orderInfoReady = true;
    }

    @Override
    public void showCancelInfo() {
        toast("订单已取消");
        finish();
    }

    @Override
    public void showTimeoutInfo() {
        toast("订单已超时");
        finish();
    }




    @Override
    protected void getFromIntent() {
        Intent intent = getIntent();
        // Null when the extra is absent, which together with the emptiness check below selects
        // create mode.
        orderId = intent.getStringExtra("orderId");

        String[] arr = intent.getStringArrayExtra("cartItemIds");
        if (arr != null) {
            // The missing-extra case gets an empty list, so createOrder never receives null from
            // here.
            cartItemIds = Arrays.asList(arr);
        } else {
            cartItemIds = new ArrayList<>();
        }
        // A missing price defaults to 0 and is sent to the server as is.
        expectedPrice = intent.getIntExtra("expectedPrice", 0);

        // TextUtils.isEmpty treats null and "" alike, so an empty id also means create mode.
        if (!TextUtils.isEmpty(orderId)) {
            mode = MODE_QUERY_ORDER;
        } else {
            mode = MODE_MAKE_ORDER;
        }
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_pay_order);
    }

    @Override
    protected void setListener() {
        tvPay.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    protected void initData() {
        // The presenter must exist before either request; mode comes from getFromIntent.
        setPresenter();

        if (mode == MODE_MAKE_ORDER) {
            mPresenter.createOrder(cartItemIds, expectedPrice);
        } else {
            mPresenter.getOrderInfo(orderId);
        }

        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Registers the app id with WeChat before any pay request is sent.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");//注册到微信
    }


    /**
     * 查询已有订单并支付
     *
     * @param context 上下文（Activity）
     * @param orderId 订单 ID
     */
    public static void queryOrderActionStart(Context context, String orderId) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    /**
     * 创建订单并支付
     *
     * @param context       上下文（Activity）
     * @param cartItemIds   购物车ID列表
     * @param expectedPrice 期望价格
     */
    public static void createOrderActionStart(Context context, List<String> cartItemIds, int expectedPrice) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        // Stored as a String[] because getFromIntent reads a string array extra; a null list
        // throws here.
        intent.putExtra("cartItemIds", cartItemIds.toArray(new String[0]));
        intent.putExtra("expectedPrice", expectedPrice);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_order_cancel:
                // Like confirm, waits for the order info, so the order id is known.
                if (!orderInfoReady) break;
                CancelOrderActivity.actionStart(this, orderId);
                // Finishing after launching the cancel screen keeps this screen from returning on
                // back.
                finish();
                break;
            case R.id.tv_pay_order_confirm:
                do3rdPayWeChat();
                break;
        }
    }

    /**
     * 发起第三方支付
     */
    private void do3rdPayWeChat() {
        Log.i(TAG, "do3rdPayWeChat: 支付按钮被点击");
        // Until then a click is dropped without taking the lock, so the next click after the order
        // loads still works.
        if (!orderInfoReady) {//订单信息一旦就绪这里就不会阻塞了
            Log.i(TAG, "do3rdPayWeChat: 支付按钮没有就绪（订单信息还未返回，请等待）");
            return;//阻塞
        }
        // Checking and setting the lock together means a second click while a request is pending
        // does nothing.
        synchronized (this) {
            if (!payingLock) {//吃支付锁
                Log.i(TAG, "do3rdPayWeChat: 进入支付按钮锁，准备请求我方服务器获取支付相关密参");
                payingLock = true;//吃了

                // The answer comes back as makeWeChatPaymentJump or reEnableSubmit.
                mPresenter.confirmPayment(orderId, "wechat");
            }
        }
    }

    @Override
    public void reEnableSubmit() {//请求我方服务器失败时调用
        // The presenter calls this when the confirmPayment request fails or its reply lacks a field.
        payingLock = false;// 吐支付锁
    }

    @Override
    public void showNotices(JSONArray notices) {
        // Null, as when the reply has no "notices" array, leaves the warning view as it was.
        if (notices == null) return;
        int noticeCount = notices.length();
        if (noticeCount == 0) {
            tvWarning.setVisibility(View.GONE);
        } else {
            tvWarning.setVisibility(View.VISIBLE);
            // One notice stays on the prefix line; several each go on their own line, e.g.
            // ["a","b"] gives "*注：\na\nb".
            if (noticeCount == 1) {
                tvWarning.setText("*注：" + notices.optString(0));
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("*注：");
                for (int i = 0; i<noticeCount; ++i) {
                    sb.append("\n");
                    sb.append(notices.optString(i));
                }
                tvWarning.setText(sb.toString());
            }
        }
    }
}
