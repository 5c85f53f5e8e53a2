/*
 * Shows the login screen, which offers WeChat sign-in alongside links to account login, phone
 * registration and the two agreement pages. WeChat sign-in depends on a consent checkbox. If it is
 * ticked, wxLogin sends a WeChat authorization request at once. If not, a bottom popup asks for
 * consent, and accepting it ticks the box and sends the same request. initView must run before
 * initData, because initData attaches the onClick listener to the views that initView looks up.
 */
package com.evsavia.app.login;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.evsavia.app.R;
import com.evsavia.app.base.BaseActivity;
import com.evsavia.app.base.BasePresenter;
import com.evsavia.app.utils.Toast_Image_text_Util;
import com.evsavia.app.utils.WXUtils;

public class WxLoginActivity extends BaseActivity  implements View.OnClickListener{

    private ImageView logo;
    private LinearLayout linearWxLogin;
    /**
     * Holds the Intent this activity was started with, reassigned each time initData runs; static,
     * so it stays referenced after the activity finishes.
     */
    public static Intent intent;
    private LinearLayout linBieLogin;
    private LinearLayout linAccountLogin;
    private LinearLayout linPhoneLogin;
    /**
     * Points at the most recent instance to run initData; static, so it stays set after that
     * instance is destroyed.
     */
    public static WxLoginActivity wxloginActivity;
    private CheckBox checkboxPermissions;
    private TextView textUserAgreement;
    private TextView textPrivacyAgreement;
    private LinearLayout linUserAgreement;

    @Override
    protected int initLayout() {
        return R.layout.activity_wx_login;
    }

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initData() {
        intent=getIntent();
        wxloginActivity=this;
        linearWxLogin.setOnClickListener(this);
        linAccountLogin.setOnClickListener(this);
        linPhoneLogin.setOnClickListener(this);
        textUserAgreement.setOnClickListener(this);
        textPrivacyAgreement.setOnClickListener(this);
        // Every clickable view routes to onClick below, which dispatches on the view id.
        linUserAgreement.setOnClickListener(this);


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void initView() {
        logo = findViewById(R.id.logo);
        linearWxLogin = findViewById(R.id.linear_wx_login);
        linBieLogin = findViewById(R.id.lin_bie_login);
        linUserAgreement = findViewById(R.id.lin_UserAgreement);
        checkboxPermissions = findViewById(R.id.checkbox_permissions);
        textUserAgreement = findViewById(R.id.text_UserAgreement);
        textPrivacyAgreement = findViewById(R.id.text_PrivacyAgreement);
        linPhoneLogin = findViewById(R.id.lin_phone_login);
        linAccountLogin = findViewById(R.id.lin_account_login);
    }
    /**
     * 微信登录
     */
    public void wxLogin(){
        // Consent comes from the checkbox alone; an unticked box opens the consent popup instead
        // of sending anything.
        if(checkboxPermissions.isChecked()) {
            // When WXUtils.success is false, the toast that follows says the WeChat client is not
            // installed, and no request is attempted.
            if (WXUtils.success(this.getApplicationContext())) {
                final SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo is the WeChat scope that asks for the user's profile; the state
                // value is returned by WeChat with the response.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // Only sends the request; no reply is handled in this class, since SUCCESS and
                // ERROR do nothing.
                WXUtils.reg(this).sendReq(req);
            } else {
                Toast_Image_text_Util.toast(this.getApplicationContext(), "您的设备未安装微信客户端");
            }
        }else {

            CheckBox_Dialog();
        }
    }
    //   隐私协议 弹窗
    void CheckBox_Dialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null, true);
        LinearLayout  linear_tongyi = contentView.findViewById(R.id.linear_tongyi);
        LinearLayout linear_tongyi_no = contentView.findViewById(R.id.linear_tongyi_no);
        TextView  text_UserAgreement = contentView.findViewById(R.id.text_UserAgreement);
        TextView  text_PrivacyAgreement = contentView.findViewById(R.id.text_PrivacyAgreement);

        // The last argument makes the popup focusable, so touches and the back key go to it while
        // it is showing.
        PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.main_menu_animStyle);
        // Anchored at the bottom of the screen with no offset, using its own content view as the
        // anchor.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // Dims this activity's window to half opacity; the dismiss listener below restores it to 1
        // however the popup is closed.
        darkenBackground(0.5f);

        text_UserAgreement.setOnClickListener((v) -> {
            Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
            intent.putExtra("title", "用户协议");
            // Each agreement page is picked by its id extra: 10002 goes with the user agreement
            // title, 10003 with the privacy one, matching the links in onClick.
            intent.putExtra("id", 10002);
            startActivity(intent);

        });
        text_PrivacyAgreement.setOnClickListener((v) -> {
            Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
            intent.putExtra("title", "隐私协议");
            intent.putExtra("id", 10003);
            startActivity(intent);

        });
        linear_tongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accepting ticks the main checkbox first, so a later tap on the WeChat button
                // goes straight to the request path in wxLogin.
                checkboxPermissions.setChecked(true);
                if (WXUtils.success(getApplicationContext())) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                WXUtils.reg(WxLoginActivity.this).sendReq(req);
            } else {
                Toast_Image_text_Util.toast(getApplicationContext(), "您的设备未安装微信客户端");
            }
                // Dismissed after the request or the toast, whether or not WeChat is installed,
                // which also fires the dismiss listener and undims the window.
                popupWindow.dismiss();

            }
        });
        linear_tongyi_no.setOnClickListener((v) -> {

            // Declining leaves the checkbox unticked, so the next WeChat tap shows this popup
            // again.
            popupWindow.dismiss();

        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });


    }
    /**
     * Sets the alpha of the whole activity window, e.g. 0.5f draws it half transparent; the popup
     * has its own window, so it keeps full opacity.
     */
    private void darkenBackground(Float bgcolor) {

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgcolor;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(lp);

    }
    /**
     * initPresenter returns null, so no presenter calls come from this screen and both callbacks
     * do nothing.
     */
    @Override
    public void SUCCESS(Object object) {

    }
    @Override
    public void ERROR(Throwable throwable) {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_wx_login:
                wxLogin();
                break;
            case R.id.lin_account_login:
                Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_phone_login:
                Intent phoneIntent=new Intent(getApplicationContext(),RegActivity.class);
                startActivity(phoneIntent);
                break;
            // Tapping the consent row flips the checkbox, so the row works as a larger tap target
            // for it.
            case R.id.lin_UserAgreement:
                if (checkboxPermissions.isChecked()){
                    checkboxPermissions.setChecked(false);
                }else {
                    checkboxPermissions.setChecked(true);
                }

                break;
            case R.id.text_UserAgreement:
                Intent userAgreementIntent = new Intent(getApplicationContext(), AgreementActivity.class);
                userAgreementIntent.putExtra("title", "用户协议");
                userAgreementIntent.putExtra("id", 10002);
                startActivity(userAgreementIntent);
                break;
            case R.id.text_PrivacyAgreement:
                Intent privacyAgreementIntent = new Intent(getApplicationContext(), AgreementActivity.class);
                privacyAgreementIntent.putExtra("title", "隐私协议");
                privacyAgreementIntent.putExtra("id", 10003);
                startActivity(privacyAgreementIntent);
                break;
        }
    }

}
