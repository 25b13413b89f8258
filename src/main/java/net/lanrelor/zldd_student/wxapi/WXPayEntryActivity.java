/*
 * Shows the outcome of a WeChat Pay attempt. onCreate binds the result views and hands the
 * launching intent to the WeChat SDK, and onNewIntent does the same when the activity is reused;
 * the SDK then calls onResp. For pay responses, onResp reports the result to the server through
 * paymentCallback and fills the views with a success, cancel or failure message chosen by errCode.
 */
package net.lanrelor.zldd_student.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.ActivityCollector;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	private IWXAPI api;
	private ImageView ivPayResult;
	private TextView tvTitle;
	private TextView tvInfo;
	private TextView tvDynamicTips;
	private Button btnBack;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate: 微信");
		setContentView(R.layout.activity_pay_result);
		ivPayResult = findViewById(R.id.iv_pay_result_icon);
		tvTitle = findViewById(R.id.tv_pay_result_result);
		tvInfo = findViewById(R.id.tv_pay_result_info);
		tvDynamicTips = findViewById(R.id.tv_pay_result_dynamic_tips);
		btnBack = findViewById(R.id.btn_pay_result_back);
		btnBack.setOnClickListener(this);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// This comes after the views are bound because onResp writes to them and may run during
		// this call.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then return this intent rather than the one that started the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onResp: 微信, errCode=" + resp.errCode + " type=" + resp.getType());
		new AlertDialog.Builder(this).setTitle("返回解脱" + resp.errCode);
		Log.i(TAG, "onResp: " + resp.openId
				+ " " + resp.errCode
				+ " " + resp.errStr
				+ " " + resp.transaction);
		// Responses of any other type are only logged and leave the screen unchanged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.d(TAG, "onResp: onPayFinish, errCode=" + resp.errCode + resp.errStr);
			Log.i(TAG, "txtxtxtx" + resp.transaction);

			//0		支付成功
			//-2	用户取消
			if (resp.errCode == 0) {
				// All three branches upload the result first, so the server hears about cancels
				// and failures as well as successes.
				paymentCallback(resp);

				// Only a successful payment closes the payment screens collected in
				// ActivityCollector; a cancel or failure leaves them open.
				ActivityCollector.removePaymentActivities();

				ivPayResult.setImageResource(R.drawable.ques_right);
				tvTitle.setText("支付成功");
				tvInfo.setText("感谢您购买示例课堂视频直播课！\n请在“首页-我的课程”中查看已购买课程。");
				tvDynamicTips.setVisibility(View.VISIBLE);
				tvDynamicTips.setText("报名成功后，请加客服微信 demo_service 进群领取资料。");
				tvDynamicTips.setTextColor(getResources().getColor(R.color.dangerAlt));
			} else if (resp.errCode == -2) {
				paymentCallback(resp);
				ivPayResult.setImageResource(R.drawable.ques_wrong);
				tvTitle.setText("支付已取消");
				tvInfo.setText("您可以在“首页-我的-我的订单”中查看未完成的订单。");
				tvDynamicTips.setVisibility(View.GONE);
			} else {
				// Any code other than 0 or -2, such as -1, lands here.
				paymentCallback(resp);
				ivPayResult.setImageResource(R.drawable.ques_wrong);
				tvTitle.setText("支付失败");
				tvInfo.setText("支付过程中发生错误，请在“首页-我的-我的订单”中查看未完成的订单。");
				tvDynamicTips.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uploads the result and ignores the server's reply, since both callbacks are empty.
	 */
	private void paymentCallback(BaseResp resp) {
		paymentCallback(resp, new ApiCallBack() {
			@Override
			public void onSuccess(int code, String message, JSONObject response) {

			}

			@Override
			public void onFail(int code, String message, JSONObject response) {

			}
		});
	}

	/**
	 * Maps null or empty to "", so openId, errStr and transaction are never sent as null.
	 */
	private String notNull(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * The call is queued with enqueue rather than run in place, and callBack gets the outcome
	 * through ApiClient.callback.
	 */
	private void paymentCallback(BaseResp resp, final ApiCallBack callBack) {
		//上传支付情况
		CommonApi.clientV2().paymentCallback(notNull(resp.openId),
				resp.errCode, notNull(resp.errStr), notNull(resp.transaction)).enqueue(
				ApiClient.callback(callBack));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			// The back button is the only view wired to this listener, and it just closes this
			// screen.
			case R.id.btn_pay_result_back:
				finish();
				break;
		}
	}
}
