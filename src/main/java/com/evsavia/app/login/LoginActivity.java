/*
 * Phone-and-password login screen. It sends the credentials through LoginPresenter, saves the
 * returned session in the "user_info" preferences, closes the sign-in screens and opens
 * PandoraEntryActivity. initData attaches listeners to the widgets that initView looks up, so
 * initView has to run first. A request goes out only when the agreement checkbox is ticked, either
 * from the login button or from the accept button of the agreement popup. Replies arrive through
 * SUCCESS or ERROR. A global-layout listener scrolls the root view so the login button stays above
 * the soft keyboard.
 */
package com.evsavia.app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavia.app.R;
import com.evsavia.app.base.BaseActivity;
import com.evsavia.app.bean.LoginAndRegBean;
import com.evsavia.app.presenter.LoginPresenter;
import com.evsavia.app.utils.Toast_Image_text_Util;

import io.dcloud.PandoraEntryActivity;

import java.util.HashMap;

/**
 * The presenter type parameter ties the screen to LoginPresenter. initPresenter creates the
 * instance, and it is reached through the inherited presenter field.
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements View.OnClickListener {

    private ImageView imageDeletePhone,imageClose,imageHidePassword;
    private EditText exitLoginPhone,exitLoginPassword;
    private TextView textRegAccount,textForgetPassword;
    private LinearLayout linearLogin, linUserAgreement;
    private CheckBox checkboxPermissions;
    private TextView textUserAgreement,textPrivacyAgreement;
    private RelativeLayout loginMain,relPass;
    private SharedPreferences sp;
    /**
     * True while the password shows as plain text. It starts false, so the first tap on the eye
     * icon reveals the password.
     */
    private boolean isHide = false;

    //键盘弹出前登录按钮在窗体中的纵坐标
    private int btnY=0;

    /**
     * 解析返回数据
     * @param user
     */
    @Override
    public void SUCCESS(Object user) {
        // Only LoginAndRegBean replies are handled here; any other reply object is ignored.
        if(user instanceof LoginAndRegBean){
            LoginAndRegBean loginAndRegBean = (LoginAndRegBean) user;
            // Code 200 is success. Any other code shows the server's message as a toast and leaves
            // the screen open.
            if(loginAndRegBean.getCode()==200){
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("token",loginAndRegBean.getData().getToken());
                edit.putString("phone",loginAndRegBean.getData().getPhone());
                edit.putString("head_img",loginAndRegBean.getData().getHeadimg());
                edit.putString("nickname",loginAndRegBean.getData().getNickname());
                // Concatenating with an empty string turns the chain address into a String
                // whatever its type, so a null value is stored as the text "null".
                edit.putString("chain_address",""+loginAndRegBean.getData().getChain_address());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next screen can read the values immediately.
                edit.apply();

                finish();
                // Also closes the activity held in the static WxLoginActivity.wxloginActivity
                // field, which must be set when a login succeeds.
                WxLoginActivity.wxloginActivity.finish();
                finish();
                // The timestamp is the current time in milliseconds as text. The user id comes
                // from the nested shop_user object, so getShop_user must return a value.
                Intent intent = new Intent(this, PandoraEntryActivity.class)
                        .putExtra("open_Id",loginAndRegBean.getData().getWx_openid())
                        .putExtra("time_stamp",""+System.currentTimeMillis())
                        .putExtra("user_Id",loginAndRegBean.getData().getShop_user().getUser_id())
                        .putExtra("token",loginAndRegBean.getData().getToken());
                startActivity(intent);
            }else {
                Toast_Image_text_Util.toast(getApplicationContext(), loginAndRegBean.getMessage());
            }


        }


    }

    @Override
    public void ERROR(Throwable throwable) {
        // Every failed request shows the same generic retry message; the throwable is not shown.
        Toast_Image_text_Util.toast_code_error(getApplicationContext(), "请求失败，请稍后重试");
    }

    /**
     * 初始化加载页面
     * @return
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_login;

    }


    /**
     * 给组件设数据
     */
    @Override
    protected void initData() {

        // Keeps linearLogin, the login button, visible above the keyboard by scrolling loginMain.
        controlKeyboardLayout(loginMain,linearLogin);
        // SUCCESS writes to sp, so sp must be loaded here before any request can be sent.
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        imageClose.setOnClickListener(this);
        exitLoginPhone.setOnClickListener(this);
        exitLoginPhone.addTextChangedListener(textWatcher);
        imageDeletePhone.setOnClickListener(this);
        imageHidePassword.setOnClickListener(this);
        textRegAccount.setOnClickListener(this);
        textForgetPassword.setOnClickListener(this);
        linearLogin.setOnClickListener(this);
        linUserAgreement.setOnClickListener(this);
        textUserAgreement.setOnClickListener(this);
        textPrivacyAgreement.setOnClickListener(this);

    }

    //点击事件处理
    @Override
    public void onClick(View view) {

        // Dispatches on the id of the tapped view; every listener registered in initData lands
        // here.
        switch (view.getId()){

            case R.id.image_close:
                finish();
                break;
                // setText("") fires the text watcher, which makes the icon visible. The INVISIBLE
                // call has to come after it, otherwise the icon would reappear.
                case R.id.image_delete_phone:
                exitLoginPhone.setText("");
                imageDeletePhone.setVisibility(view.INVISIBLE);
                break;

                case R.id.image_hide_password:
                // Toggles between plain and masked text and swaps the eye icon to match the new
                // state.
                if(!isHide) {
                    imageHidePassword.setImageResource(R.drawable.ico_eye);
                    //设置EditText文本为可见的
                    HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
                    exitLoginPassword.setTransformationMethod(hideReturnsTransformationMethod);
                    isHide = true;
                }else{
                    imageHidePassword.setImageResource(R.drawable.ico_eye_n);
                    //设置EditText文本为隐藏的
                    PasswordTransformationMethod passwordTransformationMethod = PasswordTransformationMethod.getInstance();
                    exitLoginPassword.setTransformationMethod(passwordTransformationMethod);
                    isHide = false;
                }
                // Puts the cursor after the last character, so typing continues at the end after
                // switching modes.
                int index = exitLoginPassword.getText().toString().length();
                exitLoginPassword.setSelection(index);
                break;
            // There is no password reset; the SMS-code screen signs in or registers without one.
            case R.id.text_reg_Account:
            case R.id.text_forget_password:
                startActivity(new Intent(getApplicationContext(), RegActivity.class));
                break;
            // Tapping anywhere on the agreement row flips the checkbox.
            case R.id.lin_UserAgreement:
                if(checkboxPermissions.isChecked()){
                    checkboxPermissions.setChecked(false);
                }else {
                    checkboxPermissions.setChecked(true);
                }
                break;
            // Without the agreement ticked, the popup is shown instead, and its accept button
            // sends the same request.
            case R.id.linear_login:
                if(!checkboxPermissions.isChecked()){
                    CheckBox_Dialog();
                }else {
                    // Password login request: mobile, type 1, source "H5" and password, all taken
                    // as typed. RegActivity sends type 0 with a code instead.
                    HashMap<String,Object> map = new HashMap<>() ;
                    map.put("mobile",exitLoginPhone.getText().toString());
                    map.put("type",1);
                    map.put("source","H5");
                    map.put("password",exitLoginPassword.getText().toString());
                    presenter.LoginAndRegPost(map);
                }
                break;
            // Opens AgreementActivity with a title and a numeric id extra. The popup's links send
            // the same extras.
            case R.id.text_UserAgreement:
                Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("id",10002);
                startActivity(intent);
                break;
            case R.id.text_PrivacyAgreement:
                Intent privacyAgreementIntent = new Intent(getApplicationContext(), AgreementActivity.class);
                privacyAgreementIntent.putExtra("title","隐私协议");
                privacyAgreementIntent.putExtra("id",10003);
                startActivity(privacyAgreementIntent);
                break;
        }

    }


    //监听手机号输入框
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit, including clearing by the delete icon, makes the delete icon visible. It
            // is never hidden here, even when the field becomes empty.
            imageDeletePhone.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected LoginPresenter initPresenter() {
        // Each activity instance gets its own presenter.
        return new LoginPresenter();
    }

    @Override
    protected void initView() {

        // Every field used by initData and onClick is assigned here, so these ids must exist in
        // activity_login.
        exitLoginPhone =findViewById(R.id.exit_login_phone);
        imageDeletePhone =findViewById(R.id.image_delete_phone);
        exitLoginPassword =findViewById(R.id.exit_login_password);
        imageClose = findViewById(R.id.image_close);
        textRegAccount =findViewById(R.id.text_reg_Account);
        textForgetPassword =findViewById(R.id.text_forget_password);
        linearLogin =findViewById(R.id.linear_login);
        checkboxPermissions =findViewById(R.id.checkbox_permissions);
        textUserAgreement =findViewById(R.id.text_UserAgreement);
        textPrivacyAgreement =findViewById(R.id.text_PrivacyAgreement);
        imageHidePassword =findViewById(R.id.image_hide_password);
        relPass =findViewById(R.id.rel_pass);
        linUserAgreement = findViewById(R.id.lin_UserAgreement);
        loginMain = findViewById(R.id.login_main);
    }
//协议弹窗
    void CheckBox_Dialog(){

        // Called when login is tapped with the agreement unticked. The popup and its listeners are
        // built anew on each call.
        View popwindow_view = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null, true);

        //获取控件
        LinearLayout linearTongyi = popwindow_view.findViewById(R.id.linear_tongyi);
        LinearLayout linearTongyiNo = popwindow_view.findViewById(R.id.linear_tongyi_no);
        TextView textUserAgreement = popwindow_view.findViewById(R.id.text_UserAgreement);
        TextView textPrivacyAgreement = popwindow_view.findViewById(R.id.text_PrivacyAgreement);

        //弹出窗口设置宽度高度
        final PopupWindow popupWindow = new PopupWindow(popwindow_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        //设置窗口显示动画
        popupWindow.setAnimationStyle(R.style.main_menu_animStyle);
        //在activity下方显示
        popupWindow.showAtLocation(popwindow_view, Gravity.BOTTOM, 0, 0);
        //是背景变暗
        darkenBackground(0.5f);

        //用户协议
        textUserAgreement.setOnClickListener(view1 -> {
            Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
            intent.putExtra("title","用户协议");
            intent.putExtra("id",10002);
            startActivity(intent);
        });
        //隐私讨议
        textPrivacyAgreement.setOnClickListener(view2 -> {
            Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
            intent.putExtra("title","隐私协议");
            intent.putExtra("id",10003);
            startActivity(intent);
        });
        //同意按钮
        linearTongyi.setOnClickListener(new View.OnClickListener() {
            // Accepting ticks the checkbox, so later taps on login skip the popup. It then sends
            // the same password request as the login button and closes the popup.
            @Override
            public void onClick(View view) {

                checkboxPermissions.setChecked(true);
                HashMap<String,Object> map = new HashMap<>();
                map.put("mobile",exitLoginPhone.getText().toString());
                map.put("type",1);
                map.put("source","H5");
                map.put("password",exitLoginPassword.getText().toString());
                presenter.LoginAndRegPost(map);
                popupWindow.dismiss();
            }
        });

        //不同意按钮
        linearTongyiNo.setOnClickListener(view3 -> popupWindow.dismiss());

        //弹窗隐藏后屏幕变明亮
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, so both the accept and decline paths restore full
                // opacity.
                darkenBackground(1f);
            }
        });

    }

    //设置屏幕变暗
    private void darkenBackground(Float bgcolor) {
        // Sets the alpha of the whole window: 0.5 while the popup is up, 1 to restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    /**
     * 当键盘弹出隐藏的时候会  调整布局
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // The listener runs on every layout pass of the tree and is never removed, so it reacts to
        // each keyboard show and hide.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        //获取root在窗体的可视区域
                        root.getWindowVisibleDisplayFrame(rect);
                        //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                        int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

                        Log.i("tag","最外层的高度"+root.getRootView().getHeight());
                        Log.i("tag","bottom的高度"+rect.bottom);
                        //若不可视区域高度大于100，则键盘显示
                        if (rootInvisibleHeight > 100) {
                            int[] location = new int[2];
                            //获取scrollToView在窗体的坐标
                            scrollToView.getLocationInWindow(location);
                            //计算root滚动高度，使scrollToView在可见区域的底部
                            if(btnY==0){
                                // Captured once, before root scrolls. Reading the position after a
                                // scroll would include the scroll offset and move the target each
                                // pass.
                                btnY = location[1];
                            }
                            // Example: with the button top at 1500, a height of 120 and a visible
                            // bottom of 1200, the scroll is 420, which puts the button's bottom
                            // edge on the visible bottom edge. If the button already clears the
                            // keyboard, the result is negative and scrollTo shifts the content
                            // downward.
                            int srollHeight = (btnY + scrollToView.getHeight()) - rect.bottom;
                            root.scrollTo(0, srollHeight);
                        } else {
                            //键盘隐藏
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }


}
