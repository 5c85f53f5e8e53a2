/*
 * Plays the WeChat app's answers into the app's callback screens and checks what each one starts,
 * toasts or finishes. fromWeChat makes the launch intent from an SDK response and the callback's
 * name. A sign-in answer whose code maps to a bound unionid signs straight in, while an unknown
 * one leads to BindPhoneActivity. After binding, the same WeChat code signs in directly. A share
 * answer only closes. Payment answers toast their outcome, and success also closes the open shop
 * payment screen and starts the host.
 */
package com.evsavia.app;

import static com.evsavia.app.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.Backend;
import com.evsavia.app.login.BindPhoneActivity;
import com.evsavia.app.login.WxLoginActivity;
import com.evsavia.app.pay.WxPayActivity;
import com.evsavia.app.pay.WxPayShopActivity;
import com.evsavia.app.wxapi.WXEntryActivity;
import com.evsavia.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 6 and 9: the WeChat app's sign-in, share and payment answers, and phone binding. */
@RunWith(RobolectricTestRunner.class)
public class WeChatAnswerTest {

    /**
     * The callback is built and set up with the answer already in its intent, so it has handled
     * the answer by the time it is returned.
     */
    private static WXEntryActivity signInAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, "WXEntryActivity")).setup().get();
    }

    @Test
    public void boundWeChatUserIsSignedIn() throws Exception {
        backend();
        WxLoginActivity entry = entry();
        // This code's unionid belongs to the account of 13800138000, as the stored phone below
        // confirms.
        WXEntryActivity answer = signInAnswer(BaseResp.ErrCode.ERR_OK, "wx-user-xiaoming");
        await(answer::isFinishing);
        assertTrue(entry.isFinishing());
        Intent host = shadowOf(answer).getNextStartedActivity();
        assertEquals("io.dcloud.PandoraEntryActivity", host.getComponent().getClassName());
        assertEquals(stored("token"), host.getStringExtra("token"));
        assertEquals("13800138000", stored("phone"));
    }

    @Test
    public void newWeChatUserBindsAPhoneAndIsThenKnown() throws Exception {
        Backend backend = backend();
        WxLoginActivity entry = entry();
        // A code made from nanoTime gives a unionid no account holds. The backend therefore
        // answers with its bind-phone code, and the callback starts phone binding with the ids it
        // returned.
        String wxCode = "wx-user-" + System.nanoTime();
        WXEntryActivity answer = signInAnswer(BaseResp.ErrCode.ERR_OK, wxCode);
        await(answer::isFinishing);
        Intent bindIntent = shadowOf(answer).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
        assertNotNull(bindIntent.getStringExtra("wx_unionid"));
        // The binding screen is built from the captured intent, so it receives the same wx_unionid
        // extra.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();

        type(bind, R.id.exit_reg_phone, "13655556666");
        // A login click before any code is typed stops on the code check.
        bind.findViewById(R.id.linear_login).performClick();
        assertEquals("请输入验证码", toast());
        bind.findViewById(R.id.lin_send_code).performClick();
        await(() -> text(bind, R.id.text_send_code).endsWith("秒"));
        type(bind, R.id.exit_code, backend.codeSentTo("13655556666"));
        bind.findViewById(R.id.linear_login).performClick();
        await(bind::isFinishing);
        assertTrue(entry.isFinishing());
        assertEquals("13655556666", stored("phone"));
        assertEquals(stored("token"), shadowOf(bind).getNextStartedActivity().getStringExtra("token"));

        // Binding stored this code's unionid on the 13655556666 account, so the same code now
        // signs in and goes straight to the host.
        WXEntryActivity again = signInAnswer(BaseResp.ErrCode.ERR_OK, wxCode);
        await(again::isFinishing);
        assertEquals("io.dcloud.PandoraEntryActivity",
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelDenialAndShareAnswersClose() {
        // Cancel and denial carry no code. This test starts no backend, yet each callback finishes
        // at once with its own toast.
        WXEntryActivity cancel = signInAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(cancel.isFinishing());
        assertEquals("用户取消", toast());
        WXEntryActivity denied = signInAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertTrue(denied.isFinishing());
        assertEquals("用户拒绝授权", toast());

        // A share result with default fields closes the callback without starting another screen.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(shared, "WXEntryActivity")).setup().get();
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    private static WXPayEntryActivity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp, "WXPayEntryActivity")).setup().get();
    }

    @Test
    public void paidAnswerOpensTheHostAndClosesTheOpenPaymentScreen() throws Exception {
        WxPayActivity.wxPayActivity = null; // only the shop payment screen was opened
        signIn();
        WxPayShopActivity pay = Robolectric.buildActivity(WxPayShopActivity.class,
                new Intent().putExtra("order_number", 5001)).setup().get();
        // The price comes from the backend's order info for order 5001, so the test waits for
        // 128.00 before sending the paid answer.
        await(() -> "128.00".equals(text(pay, R.id.price)));
        WXPayEntryActivity answer = payAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("完成支付", toast());
        assertTrue(answer.isFinishing());
        assertTrue(pay.isFinishing());
        Intent host = shadowOf(answer).getNextStartedActivity();
        assertEquals("io.dcloud.PandoraEntryActivity", host.getComponent().getClassName());
        // A successful payment starts the host with type "12" and a payment timestamp.
        assertEquals("12", host.getStringExtra("type"));
        assertNotNull(host.getStringExtra("time_stamp_pay"));

        // Cancel and another error, ERR_COMM here, each finish the callback with a different
        // toast, and neither starts the host.
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals("取消支付", toast());
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_COMM).isFinishing());
        assertEquals("支付失败", toast());
    }
}
