/*
 * Links a phone number to the account identified by the wx_openid and wx_unionid extras. The user
 * requests a code (type 1), then submits phone, code and both ids (type 2) through LoginPresenter.
 * SUCCESS tells the two replies apart by bean class. On a 200 login reply it saves the profile to
 * the user_info preferences, closes this screen and WxLoginActivity, and opens
 * PandoraEntryActivity. One text watcher toggles the clear icons, and a layout listener scrolls
 * the form so the login button stays above the keyboard.
 */
package com.evsavia.app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class BindPhoneActivity extends BaseActivity<LoginPresenter> implements View.OnClickListener {


    private EditText exitRegPhone;
    private LinearLayout linearLogin;
    private RelativeLayout linCode, linPhone;
    private EditText exitCode;
    private TextView tishi;
    private ImageView imageDeletePhone;
    private ImageView imageDeleteCode;
    private ImageView imageClose;
    private LinearLayout linSendCode;
    private TextView textSendCode,text;
    private ImageView lin;
    private LinearLayout linUserAgreement;
    private RelativeLayout bindMain;

    /**
     * Written only after a successful bind, under the keys token, phone, head_img, nickname and
     * chain_address.
     */
    private SharedPreferences sp;

    /**
     * Both are null if the extras are absent, and they are put into the request map unchanged.
     */
    private String wx_openid,wx_unionid;

    @Override
    protected int initLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initData() {
        // Runs in initData because bindMain and linearLogin are only assigned in initView, which
        // BaseActivity calls first.
        controlKeyboardLayout(bindMain, linearLogin);
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        Intent intent = getIntent();
        wx_openid = intent.getStringExtra("wx_openid");
        wx_unionid = intent.getStringExtra("wx_unionid");
        imageDeletePhone.setOnClickListener(this);
        // The same watcher serves both fields, and it re-reads both fields on every change rather
        // than using the edited text.
        exitRegPhone.addTextChangedListener(textWatcher);
        imageDeleteCode.setOnClickListener(this);
        exitCode.addTextChangedListener(textWatcher);
        linSendCode.setOnClickListener(this);
        linearLogin.setOnClickListener(this);

    }

    @Override
    protected void initView() {

        exitRegPhone=findViewById(R.id.exit_reg_phone);
        imageDeletePhone=findViewById(R.id.image_delete_phone);
        linPhone=findViewById(R.id.lin_phone);
        text=findViewById(R.id.text);
        lin=findViewById(R.id.lin);
        linCode=findViewById(R.id.lin_code);
        exitCode=findViewById(R.id.exit_code);
        linearLogin=findViewById(R.id.linear_login);
        tishi=findViewById(R.id.tishi);
        linUserAgreement=findViewById(R.id.lin_UserAgreement);
        imageDeleteCode=findViewById(R.id.image_delete_code);
        linSendCode=findViewById(R.id.lin_send_code);
        textSendCode=findViewById(R.id.text_send_code);
        imageClose=findViewById(R.id.image_close);
        // Closing only finishes this screen, which leaves WxLoginActivity open underneath.
        imageClose.setOnClickListener(v->finish());
        bindMain=findViewById(R.id.bind_main);

    }

    @Override
    protected LoginPresenter initPresenter() {
        return new LoginPresenter();
    }


    @Override
    public void SUCCESS(Object data) {
        // This one callback handles both requests, told apart by the reply class. Replies of any
        // other type are ignored.
        if (data instanceof SendVerificationCodeBean){
            SendVerificationCodeBean bean=(SendVerificationCodeBean)data;
            if (bean.getCode()==200){
                // A new CTimerUtil is started with a 60000 ms span and 1000 ms step, and is given
                // the send-code button and its label. That makes 60 ticks.
                CTimerUtil cTimerUtil = new CTimerUtil(60000, 1000, linSendCode, textSendCode);
                cTimerUtil.start();
            }else {
                // On a non-200 code the server's own message is shown.
                Toast_Image_text_Util.toast_code_error(BindPhoneActivity.this,bean.getMessage());
            }
        }else if (data instanceof LoginAndRegBean){
            LoginAndRegBean bean=(LoginAndRegBean)data;
            if (bean.getCode()==200){
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("token",bean.getData().getToken());
                edit.putString("phone",bean.getData().getPhone());
                edit.putString("head_img",bean.getData().getHeadimg());
                edit.putString("nickname",bean.getData().getNickname());
                // Concatenating with an empty string turns a null address into the text null
                // before it is stored.
                edit.putString("chain_address",bean.getData().getChain_address()+"");
                // apply writes to disk in the background, but the values are readable from sp at
                // once.
                edit.apply();
                // The earlier login screen is closed through its static instance field, along with
                // this one, so pressing back from the next screen returns to neither.
                WxLoginActivity.wxloginActivity.finish();
                finish();

                // Starting an activity after finish still works, because finishing takes effect
                // only after this method returns. time_stamp is the current epoch milliseconds as
                // a string.
                startActivity(new Intent(BindPhoneActivity.this, PandoraEntryActivity.class)
                        .putExtra("open_Id",bean.getData().getWx_openid())
                        .putExtra("time_stamp", System.currentTimeMillis()+"")
                        .putExtra("user_Id", bean.getData().getShop_user().getUser_id())
                        .putExtra("token", bean.getData().getToken()));
            }else {
                Toast_Image_text_Util.toast_code_error(getApplicationContext(),bean.getMessage());
            }
        }
    }

    @Override
    public void ERROR(Throwable e) {
        Toast_Image_text_Util.toast_code_error(getApplicationContext(), "请求失败，请稍后重试");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_delete_phone:
                exitRegPhone.setText("");
                imageDeletePhone.setVisibility(View.INVISIBLE);
                break;
            case R.id.image_delete_code:
                exitCode.setText("");
                imageDeleteCode.setVisibility(View.INVISIBLE);
                break;
            case R.id.lin_send_code:
                Log.d("SSDD","sdwdw");
                // The number is checked locally first, so invalid input never reaches the server.
                if (isPhone(exitRegPhone.getText().toString())){
                    HashMap<String,Object>map=new HashMap<>();
                    map.put("mobile",exitRegPhone.getText().toString());
                    // Type 1 marks a code request; the bind submission below uses type 2.
                    map.put("type",1);
                    presenter.SendVerificationCode(map);
                }else {
                    Toast_Image_text_Util.toast(getApplicationContext(),"请输入正确的手机号");
                }
                break;
            case R.id.linear_login:
                if (isPhone(exitRegPhone.getText().toString())){
                    // Only an empty field is rejected; a code made of spaces is still sent.
                    if (!exitCode.getText().toString().equals("")){
                        HashMap<String,Object>map=new HashMap<>();
                        map.put("mobile",exitRegPhone.getText().toString());
                        map.put("code",exitCode.getText().toString());
                        map.put("type",2);
                        map.put("source","APP");
                        map.put("wx_openid",wx_openid);
                        map.put("wx_unionid",wx_unionid);
                        presenter.LoginAndRegPost(map);
                    }else {
                        Toast_Image_text_Util.toast(getApplicationContext(),"请输入验证码");
                    }
                }else {
                    Toast_Image_text_Util.toast(getApplicationContext(),"请输入正确的手机号");
                }
                break;
        }
    }
    /**
     * 手机号验证
     *
     * @param str
     * @return 验证通过返回true
     */
    public boolean isPhone(String str) {
        // The length check rejects most bad input before a Pattern is compiled. The regex then
        // requires 1, a digit from 3 to 9, and nine more digits. Example: 13812345678 passes,
        // 12812345678 fails on its second digit, and 1381234567 fails the length check.
        if (str.length() != 11) {
            return false;
        } else {
            Pattern p = Pattern.compile("^1[3456789]\\d{9}$"); // 验证手机号
            Matcher m = p.matcher(str);
            return m.matches();
        }
    }
    /**
     * Runs on every global layout pass. It measures how much of the root view's height lies below
     * the visible frame, and treats more than 100 pixels as an open keyboard.
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        // 获取root在窗体的可视区域
                        root.getWindowVisibleDisplayFrame(rect);
                        // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                        int rootInvisibleHeight = root.getRootView()
                                .getHeight() - rect.bottom;
                        Log.i("tag", "最外层的高度" + root.getRootView().getHeight());
                        Log.i("tag", "bottom的高度" + rect.bottom);
                        // 若不可视区域高度大于100，则键盘显示
                        if (rootInvisibleHeight > 100) {
                            // 显示输入框在窗口中的位置
                            int[] location = new int[2];
                            // 获取scrollToView在窗体的坐标,location[0]为x坐标,location[1]为y坐标
                            scrollToView.getLocationInWindow(location);
                            // 计算root滚动高度，使scrollToView在可见区域的底部
                            if (btnY==0){
                                // The button's position is cached on the first keyboard show.
                                // getLocationInWindow includes the parent's scroll offset, so
                                // reading it after scrollTo would return the shifted position.
                                btnY=location[1];
                            }
                            // Example: btnY 1500, button height 120, visible bottom 1100 gives a
                            // scroll of 520, which puts the button's bottom at the visible edge.
                            // With btnY 600 the result is -380, which scrolls the content
                            // downward.
                            int srollHeight = btnY + scrollToView.getHeight()
                                    - rect.bottom;
                            root.scrollTo(0, srollHeight);
                        } else {
                            // 键盘隐藏
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }
    /**
     * A value of 0 means the button has not been measured yet.
     */
    private int btnY=0;


    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while its field holds text; clearing a field through its
            // icon also fires this watcher.
            if (exitRegPhone.getText().toString().equals("")){
                imageDeletePhone.setVisibility(View.INVISIBLE);
            }else {
                imageDeletePhone.setVisibility(View.VISIBLE);
            }

            if (exitCode.getText().toString().equals("")){
                imageDeleteCode.setVisibility(View.INVISIBLE);
            }else {
                imageDeleteCode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
