/*
 * Drives the entry screen as a user does. Each link must start the right screen with the right
 * extras, and the agreement row toggles the consent box. WeChat login first asks for consent in a
 * popup, then either reports WeChat missing or sends an auth request to the WeChat app.
 */
package com.evsavia.app;

import static com.evsavia.app.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.evsavia.app.login.WxLoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the entry screen and its consent popup. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Taps a view and sums up the screen it starts as short class name, title extra and id extra;
     * an absent title reads null and an absent id reads 0, as the first two cases show.
     */
    private static String started(WxLoginActivity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("title") + " " + i.getIntExtra("id", 0);
    }

    @Test
    public void opensTheOtherScreensAndTicksTheBoxFromItsRow() {
        WxLoginActivity a = entry();
        assertEquals(".login.LoginActivity null 0", started(a, R.id.lin_account_login));
        assertEquals(".login.RegActivity null 0", started(a, R.id.lin_phone_login));
        assertEquals(".login.AgreementActivity 用户协议 10002", started(a, R.id.text_UserAgreement));
        assertEquals(".login.AgreementActivity 隐私协议 10003", started(a, R.id.text_PrivacyAgreement));
        CheckBox box = a.findViewById(R.id.checkbox_permissions);
        // Two taps on the row must tick and then untick the box, so the row toggles rather than
        // only ticks.
        a.findViewById(R.id.lin_UserAgreement).performClick();
        assertTrue(box.isChecked());
        a.findViewById(R.id.lin_UserAgreement).performClick();
        assertFalse(box.isChecked());
    }

    @Test
    public void weChatLoginAsksConsentFirstThenFindsNoWeChat() {
        WxLoginActivity a = entry();
        a.findViewById(R.id.linear_wx_login).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertNull(toast());
        // Refusing closes the popup without ticking the box; agreeing on the second try ticks it
        // and goes on to WeChat, which is not installed here.
        popup.getContentView().findViewById(R.id.linear_tongyi_no).performClick();
        assertFalse(popup.isShowing());
        assertFalse(((CheckBox) a.findViewById(R.id.checkbox_permissions)).isChecked());

        a.findViewById(R.id.linear_wx_login).performClick();
        popup = popup();
        popup.getContentView().findViewById(R.id.linear_tongyi).performClick();
        assertFalse(popup.isShowing());
        assertTrue(((CheckBox) a.findViewById(R.id.checkbox_permissions)).isChecked());
        assertEquals("您的设备未安装微信客户端", toast());
    }

    @Test
    public void tickedWeChatLoginSendsTheAuthRequest() throws Exception {
        installWeChat();
        WxLoginActivity a = entry();
        // With the box ticked first, the tap goes straight to WeChat with the auth request and no
        // popup in the way.
        a.findViewById(R.id.lin_UserAgreement).performClick();
        a.findViewById(R.id.linear_wx_login).performClick();
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_sdk_demo_test", req.state);
        assertNull(toast());
    }
}
