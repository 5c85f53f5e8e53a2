/*
 * Receives the callbacks that the WeChat client sends back to the app and completes WeChat login.
 * initData passes the launching intent to handleIntent, which calls onResp. A share result just
 * closes the screen. A successful auth result posts the returned code to the server through
 * LoginPresenter, and the reply arrives in SUCCESS or ERROR. SUCCESS either saves the user fields
 * to the user_info preferences and opens the main entry screen, or sends the user to phone
 * binding.
 */
package com.evsavia.app.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsavia.app.base.BaseActivity;
import com.evsavia.app.bean.LoginAndRegBean;
import com.evsavia.app.login.BindPhoneActivity;
import com.evsavia.app.login.WxLoginActivity;
import com.evsavia.app.presenter.LoginPresenter;
import com.evsavia.app.utils.Toast_Image_text_Util;
import com.evsavia.app.utils.WXUtils;

import io.dcloud.PandoraEntryActivity;

import java.util.HashMap;

public class WXEntryActivity extends BaseActivity<LoginPresenter> implements IWXAPIEventHandler {

    private IWXAPI iwxapi;
    private String code;
    SharedPreferences sp;
    int status = 1;

    @Override
    protected int initLayout() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Log.i("TAGqwqwqwqwq", "code：");
        // Loaded before handleIntent, because SUCCESS later writes the login fields to it.
        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        iwxapi = WXAPIFactory.createWXAPI(this, WXUtils.APP_ID, false);
        // Dispatches the callback carried by the launching intent to onReq or onResp on this
        // handler.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected LoginPresenter initPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("onReq", "不是请求错误");
    }

    /**
     * 登录状态处理
     */
    @Override
    public void onResp(BaseResp resp) {


        // A share result closes at once. Every other type must be a SendAuth.Resp, because it is
        // cast below without a check.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { //微信分享回跳
            finish();
            return;
        }

        // The temporary auth code from the client; it is sent to the server only on ERR_OK.
        code = ((SendAuth.Resp) resp).code;
        Log.i("TAG", "code：" + resp.errCode);
        Log.i("TAG", "code：" + status);
        //判断回跳状态
        switch (resp.errCode) {

            case BaseResp.ErrCode.ERR_OK: //成功

                // The login request body holds type 2, source APP and the wx_code; the server
                // reply reaches SUCCESS or ERROR.
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 2);
                map.put("source", "APP");
                map.put("wx_code", code);
                presenter.LoginAndRegPost(map);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //取消

                Toast_Image_text_Util.toast_code_error(getApplicationContext(), "用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 拒绝授权
                Toast_Image_text_Util.toast_code_error(getApplicationContext(), "用户拒绝授权");
                finish();
                break;
            // Any other error code closes the screen without a message.
            default:
                finish();
                break;
        }

    }

    @Override
    public void SUCCESS(Object bean) {

        LoginAndRegBean data = (LoginAndRegBean) bean;

        // 200 means logged in and 700002 means the account has no phone bound yet; any other code
        // shows the server message and leaves this screen open.
        if (data.getCode() == 200) {

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("token", data.getData().getToken());
            editor.putString("phone", data.getData().getPhone());
            editor.putString("head_img", data.getData().getHeadimg());
            editor.putString("nickname", data.getData().getNickname());
            // Appending "" stores a null chain address as the text "null" rather than as null.
            editor.putString("chain_address", data.getData().getChain_address()+"");
            editor.apply();

            // Closes the login screen through its static reference, which must be set, before
            // opening the main entry screen with the open id, user id, token and a timestamp.
            WxLoginActivity.wxloginActivity.finish();
            finish();
            startActivity(new Intent(WXEntryActivity.this, PandoraEntryActivity.class)
                    .putExtra("open_Id", data.getData().getWx_openid())
                    .putExtra("time_stamp", "" + System.currentTimeMillis())
                    .putExtra("user_Id", data.getData().getShop_user().getUser_id())
                    .putExtra("token", data.getData().getToken()));

        } else if(data.getCode() == 700002) { //没有手机绑定手机

            Intent intent = new Intent(getApplicationContext(), BindPhoneActivity.class);
            // Both WeChat ids are passed on to the phone binding screen.
            intent.putExtra("wx_openid",data.getData().getWx_openid());
            intent.putExtra("wx_unionid",data.getData().getWx_unionid());
            startActivity(intent);
            finish();

        }else {
            Toast_Image_text_Util.toast_code_error(getApplicationContext(), data.getMessage());
        }
    }


    @Override
    public void ERROR(Throwable e) {

        // On a request failure the message is logged, a retry message is shown and the screen
        // closes.
        Log.d("SSWWS", "" + e.getMessage());
        Toast_Image_text_Util.toast_code_error(getApplicationContext(), "请求失败，请稍后重试");
        finish();

    }


}
