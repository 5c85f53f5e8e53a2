/*
 * Receives payment results from the WeChat client. onCreate and onNewIntent both pass their intent
 * to handleIntent, which calls onResp, and only pay-type responses are acted on. Success shows a
 * toast, opens the main entry screen with type 12 and a timestamp, and closes any payment screen
 * that is still referenced. A cancel or any other error shows a message and closes.
 */
package com.evsavia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsavia.app.pay.WxPayActivity;
import com.evsavia.app.pay.WxPayShopActivity;
import com.evsavia.app.utils.Toast_Image_text_Util;
import com.evsavia.app.utils.WXUtils;

import io.dcloud.PandoraEntryActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXUtils.APP_ID, false);

		// Any exception from handleIntent is printed, so onCreate still completes.
		try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the new result when this instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

		Log.d("SSSA",req.openId);

	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d("SSSA",resp.errCode+"");
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {


			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Log.e("SLLS","sqqsqsq");

				Toast_Image_text_Util.toast(getApplicationContext(), "完成支付");
				finish();
				startActivity(new Intent(WXPayEntryActivity.this, PandoraEntryActivity.class).putExtra("type", "12").putExtra("time_stamp_pay", "" + System.currentTimeMillis()));
				// Closes the payment screen after the main page has started; only the field of a
				// screen that was opened holds an activity, the other may be null.
				if (WxPayActivity.wxPayActivity != null) WxPayActivity.wxPayActivity.finish();
				if (WxPayShopActivity.wxPayShopActivity != null) WxPayShopActivity.wxPayShopActivity.finish();

			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {

				Log.e("SLLS","sqqs");
				Toast_Image_text_Util.toast_code_error(getApplicationContext(), "取消支付");
				finish();
			} else {
				Toast_Image_text_Util.toast_code_error(getApplicationContext(), "支付失败");
				finish();
			}

		}

	}
}
