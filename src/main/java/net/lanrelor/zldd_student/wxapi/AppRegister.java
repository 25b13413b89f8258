/*
 * On each broadcast it receives, builds a WeChat API handle for the app ID and registers the app
 * with WeChat, so later SDK calls can use that ID.
 */
package net.lanrelor.zldd_student.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The false third argument turns off the SDK's app signature check.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

}
