/*
 * Drives a verification-code countdown on a button layout. Each tick disables the button, swaps
 * its background and shows the whole seconds left. Finishing restores the label, the style and the
 * clickable state.
 */
package com.evsavia.app.utils;

import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.app.R;

/**
 * 验证码倒计时
 */
public class CTimerUtil extends CountDownTimer {

    LinearLayout button;
    TextView view;

    public CTimerUtil(long millisInFuture, long countDownInterval,LinearLayout button,TextView view) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        button.setBackgroundResource(R.drawable.shape_send_code);
        // Integer division truncates; for example, 59,500 ms left shows 59秒.
        view.setText(millisUntilFinished / 1000 + "秒");
        button.setEnabled(false);

    }

    @Override
    public void onFinish() {
        view.setText("获取验证码");
        button.setBackgroundResource(R.drawable.shape_color_login); //还原按钮样式
        button.setEnabled(true); //将按钮可点击

    }


}
