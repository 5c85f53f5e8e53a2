/*
 * Sign-in-or-register screen driven by an SMS code. The user enters a phone number, requests a
 * code, then submits the phone and code through LoginPresenter. SUCCESS tells the two replies
 * apart by type: a code-sent reply starts a CTimerUtil on the send-code row, and a login reply
 * saves the session in "user_info", closes the sign-in screens and opens PandoraEntryActivity.
 * isPhone checks the number before either request. Login also needs a non-empty code and the
 * ticked agreement, with the same agreement popup as LoginActivity when it is not ticked. initData
 * wires listeners onto the widgets found by initView, so initView runs first.
 */
package com.evsavia.app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.evsavia.app.bean.SendVerificationCodeBean;
import com.evsavia.app.presenter.LoginPresenter;
import com.evsavia.app.utils.CTimerUtil;
import com.evsavia.app.utils.Toast_Image_text_Util;

import io.dcloud.PandoraEntryActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses the same presenter type as LoginActivity; the instance comes from initPresenter and is
 * reached through the inherited presenter field.
 */
public class RegActivity extends BaseActivity<LoginPresenter> implements View.OnClickListener {

    private EditText exitRegPhone,exitCode;
    private ImageView imageDeletePhone,lin,imageDeleteCode,imageClose;
    private TextView text,tishi,textSendCode;
    private RelativeLayout linPhone,linCode,regMai;
    private LinearLayout linearLogin,linSendCode,linUserAgreement;
    private TextView textUserAgreement;
    private TextView textPrivacyAgreement;
    private CheckBox checkboxPermissions;
    private SharedPreferences sp;

    /**
     * 解析返回数据
     * @param user
     */
    @Override
    public void SUCCESS(Object user) {
        // Reply to the code request sent from the lin_send_code click.
        if(user instanceof SendVerificationCodeBean){
            SendVerificationCodeBean sendVerificationCodeBean = (SendVerificationCodeBean) user;
            if(sendVerificationCodeBean.getCode()==200){
                // Passes a span of 60000 ms, a step of 1000 ms, the send-code row and its label.
                // The timer is not stored, so nothing in this class can stop it.
                CTimerUtil timerUtil = new CTimerUtil(60000L,1000L,linSendCode,textSendCode);
                timerUtil.start();
            }else {
                Toast_Image_text_Util.toast_code_error(this, sendVerificationCodeBean.getMessage());
            }

        }else if (user instanceof LoginAndRegBean){
            Log.i("TAG","666");
            // Login reply, handled like LoginActivity's: save the session, close the sign-in
            // screens, then open the next screen.
            LoginAndRegBean loginAndRegBean = (LoginAndRegBean) user;
            if(loginAndRegBean.getCode()==200){


                SharedPreferences.Editor edit = sp.edit();
                edit.putString("token",loginAndRegBean.getData().getToken());
                edit.putString("phone",loginAndRegBean.getData().getPhone());
                edit.putString("head_img",loginAndRegBean.getData().getHeadimg());
                edit.putString("nickname",loginAndRegBean.getData().getNickname());
                // String concatenation stores a null chain address as the text "null".
                edit.putString("chain_address",""+loginAndRegBean.getData().getChain_address());
                edit.apply();
                // Requires the static WxLoginActivity.wxloginActivity field to be set when the
                // login succeeds.
                WxLoginActivity.wxloginActivity.finish();
                finish();
                // The user id is read through getShop_user, so the reply must carry that nested
                // object. The timestamp is the current time in milliseconds as text.
                Intent intent = new Intent(this, PandoraEntryActivity.class)
                        .putExtra("open_Id",loginAndRegBean.getData().getWx_openid())
                        .putExtra("time_stamp",""+System.currentTimeMillis())
                        .putExtra("user_Id",loginAndRegBean.getData().getShop_user().getUser_id())
                        .putExtra("token",loginAndRegBean.getData().getToken());
                startActivity(intent);

            }else {
                Toast_Image_text_Util.toast_code_error(getApplicationContext(), loginAndRegBean.getMessage());
            }
        }


    }

    @Override
    public void ERROR(Throwable throwable) {
        // Same generic message for a failed code request and a failed login; the throwable is not
        // shown.
        Toast_Image_text_Util.toast_code_error(getApplicationContext(), "请求失败，请稍后重试");
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_registered;
    }

    @Override
    protected void initData() {

        // Scrolls regMai so that linearLogin stays above the keyboard.
        controlKeyboardLayout(regMai,linearLogin);
        // Loaded before any request can be sent, because the login branch of SUCCESS writes to it.
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        imageDeletePhone.setOnClickListener(this);
        // One watcher serves both fields. It re-checks both on every change, so each delete icon
        // always follows its own field's emptiness.
        exitRegPhone.addTextChangedListener(textWatcher);
        imageDeleteCode.setOnClickListener(this);
        exitCode.addTextChangedListener(textWatcher);
        linSendCode.setOnClickListener(this);
        linearLogin.setOnClickListener(this);
        linUserAgreement.setOnClickListener(this);
        textUserAgreement.setOnClickListener(this);
        textPrivacyAgreement.setOnClickListener(this);

    }


    @Override
    protected LoginPresenter initPresenter() {
        return new LoginPresenter();
    }


    //点击事件处理
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            // Clearing fires the watcher, which already hides the icon for an empty field. The
            // explicit call leads to the same end state.
            case R.id.image_delete_code:
                exitCode.setText("");
                imageDeleteCode.setVisibility(view.INVISIBLE);
                break;
            case R.id.image_delete_phone:
                exitRegPhone.setText("");
                imageDeletePhone.setVisibility(view.INVISIBLE);
                break;
            case R.id.lin_UserAgreement:
                if(checkboxPermissions.isChecked()){
                    checkboxPermissions.setChecked(false);
                }else {
                    checkboxPermissions.setChecked(true);
                }
                break;
            case R.id.lin_send_code:
                // A code is requested only for a number that isPhone accepts. The request carries
                // mobile and type 1.
                if(isPhone(exitRegPhone.getText().toString())){
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("mobile",exitRegPhone.getText().toString());
                    map.put("type",1);
                    presenter.SendVerificationCode(map);
                }else {
                    Toast_Image_text_Util.toast(getApplicationContext(),"请输入正确的手机号");
                }
                break;
            case R.id.linear_login:
                // Checks run in this order: agreement, then phone, then a non-empty code. Only the
                // first failure is reported.
                if(!checkboxPermissions.isChecked()){
                    CheckBox_Dialog();
                }else {
                    if(isPhone(exitRegPhone.getText().toString())){
                        if(!exitCode.getText().toString().equals("")){
                            // Code login request: mobile, type 0, source "H5" and the code.
                            // LoginActivity sends type 1 with a password instead.
                            HashMap<String,Object> map = new HashMap<>();
                            map.put("mobile",exitRegPhone.getText().toString());
                            map.put("type",0);
                            map.put("source","H5");
                            map.put("code",exitCode.getText().toString());
                            presenter.LoginAndRegPost(map);
                        }else {
                            Toast_Image_text_Util.toast(getApplicationContext(),"请输入验证码");
                        }
                    }else {
                        Toast_Image_text_Util.toast(getApplicationContext(),"请输入正确的手机号");
                    }

                }

                break;
            // Same agreement extras as the popup's links: a title plus a numeric id.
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

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are checked whichever one changed, because the watcher does not know its
            // source field.
            if (exitRegPhone.getText().toString().equals("")) {
                imageDeletePhone.setVisibility(View.INVISIBLE);
            }else {
                imageDeletePhone.setVisibility(View.VISIBLE);
            }
            if (exitCode.getText().toString().equals("")) {
                imageDeleteCode.setVisibility(View.INVISIBLE);
            }else {
                imageDeleteCode.setVisibility(View.VISIBLE);
            }

        }
    };
    @Override
    protected void initView() {

        exitRegPhone = findViewById(R.id.exit_reg_phone);
        imageDeletePhone = findViewById(R.id.image_delete_phone);
        linPhone = findViewById(R.id.lin_phone);
        text = findViewById(R.id.text);
        lin = findViewById(R.id.lin);
        linCode = findViewById(R.id.lin_code);
        exitCode = findViewById(R.id.exit_code);
        linearLogin = findViewById(R.id.linear_login);
        tishi = findViewById(R.id.tishi);
        linUserAgreement = findViewById(R.id.lin_UserAgreement);
        imageDeleteCode = findViewById(R.id.image_delete_code);
        linSendCode = findViewById(R.id.lin_send_code);
        textSendCode = findViewById(R.id.text_send_code);
        imageClose = findViewById(R.id.image_close);
        // The close listener is set here rather than in initData, so it works as soon as the views
        // are found.
        imageClose.setOnClickListener(view1 -> {
            finish();
        });
        checkboxPermissions = findViewById(R.id.checkbox_permissions);
        textUserAgreement =findViewById(R.id.text_UserAgreement);
        textPrivacyAgreement =findViewById(R.id.text_PrivacyAgreement);
        regMai = findViewById(R.id.reg_mai);
    }

    //验证手机号码
    public boolean isPhone(String s) {
        // Checks the length first, then the pattern: a 1, a second digit from 3 to 9, then nine
        // more digits. Example: an 11-digit string starting "13" passes, one starting "12" fails,
        // and a 10-digit string fails the length test. A null argument throws.
        if(s.length() != 11)
        {
            return false;
        }else{
            // The pattern is compiled again on each call.
            String regex = "^1[3456789]\\d{9}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(s);
            return m.matches();
        }
    }

    /**
     * Agreement popup shown when login is tapped unticked. It has the same layout and links as
     * LoginActivity's popup, but accept runs the code-login checks.
     */
    void CheckBox_Dialog(){

        View popwindow_view = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null, true);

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

        //确定按钮
        linearTongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepting ticks the checkbox even if the checks below fail. The popup closes in
                // every case, and a failed check only shows a toast.
                checkboxPermissions.setChecked(true);
                if(isPhone(exitRegPhone.getText().toString())){
                    if(!exitCode.getText().toString().equals("")){
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("mobile",exitRegPhone.getText().toString());
                        map.put("type",0);
                        map.put("source","H5");
                        map.put("code",exitCode.getText().toString());
                        presenter.LoginAndRegPost(map);
                    }else {
                        Toast_Image_text_Util.toast(getApplicationContext(),"请输入验证码");
                    }
                }else {
                    Toast_Image_text_Util.toast(getApplicationContext(),"请输入正确的手机号");
                }
                popupWindow.dismiss();
            }
        });

        //取消按钮
        linearTongyiNo.setOnClickListener(view3 -> popupWindow.dismiss());

        //弹窗隐藏后屏幕变明亮
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, so full opacity comes back whichever button closed the
                // popup.
                darkenBackground(1f);
            }
        });

    }

    //设置屏幕变暗
    private void darkenBackground(Float bgcolor) {
        // Sets the whole window's alpha: 0.5 while the popup shows, 1 afterwards.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    /**
     * 当键盘弹出隐藏的时候会  调整布局
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // The listener is never removed; it re-evaluates on every layout pass of the tree.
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
                                // Recorded once, before any scroll, so later passes are not thrown
                                // off by root's own scroll offset.
                                btnY = location[1];
                            }
                            // Example: with the button top at 1400, a height of 120 and a visible
                            // bottom of 1100, the scroll is 420, which brings the button's bottom
                            // edge to the visible bottom edge.
                            int srollHeight = (btnY + scrollToView.getHeight()) - rect.bottom;
                            root.scrollTo(0, srollHeight);
                        } else {
                            //键盘隐藏
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }

    /**
     * Stays zero until the first layout pass with the keyboard open records the login button's
     * window Y. Java allows a field to be declared below the methods that use it.
     */
    private int btnY=0;
}
