/*
 * Runs the login screens under Robolectric against a Backend, with each test starting the backend
 * and the entry screen and then reaching the next screen by clicks on the entry. The agreement
 * link shows an article from the shop API in a WebView. Password login and SMS-code login each end
 * with both screens finishing, the phone and token stored, and the host activity started with that
 * token. The failure paths show either the server's refusal or the screen's own checks as a toast.
 * The SMS tests type the code the backend recorded for the phone, so the server accepts it.
 */
package com.evsavia.app;

import static com.evsavia.app.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import backend.Backend;
import com.evsavia.app.login.AgreementActivity;
import com.evsavia.app.login.LoginActivity;
import com.evsavia.app.login.RegActivity;
import com.evsavia.app.login.WxLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Jobs 2 to 4: the agreement page, password login and SMS login against the backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void agreementPageShowsTheArticleFromTheShopApi() throws Exception {
        backend();
        WxLoginActivity entry = entry();
        AgreementActivity page = open(entry, entry.findViewById(R.id.text_PrivacyAgreement), AgreementActivity.class);
        assertEquals("隐私协议", text(page, R.id.text_agreement));
        WebView web = page.findViewById(R.id.webView);
        // The article arrives from the shop API after the page opens and is shown through
        // loadDataWithBaseURL, so the test waits until the last loaded data contains the heading.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>隐私协议</h3>"));
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheHost() throws Exception {
        backend();
        WxLoginActivity entry = entry();
        LoginActivity login = loginScreen(entry, "13800138000", "art123456");
        login.findViewById(R.id.linear_login).performClick();
        // The agreement was not ticked, so the login click brings up a popup. Its agree button is
        // what lets the login go on, with no second login click.
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.linear_tongyi).performClick();
        await(login::isFinishing);
        // A successful sign-in closes the entry screen as well as the login screen.
        assertTrue(entry.isFinishing());
        assertEquals("13800138000", stored("phone"));
        Intent host = shadowOf(login).getNextStartedActivity();
        // The host gets the same token that was stored and this account's shop user id. It also
        // gets an openid beginning with o, as the backend's wxId builds openids, and a login
        // timestamp.
        assertEquals("io.dcloud.PandoraEntryActivity", host.getComponent().getClassName());
        assertEquals(stored("token"), host.getStringExtra("token"));
        assertEquals(1001, host.getIntExtra("user_Id", 0));
        assertTrue(host.getStringExtra("open_Id").startsWith("o"));
        assertNotNull(host.getStringExtra("time_stamp"));
    }

    @Test
    public void passwordScreenShowsTheServersRefusalAndItsOwnControls() throws Exception {
        backend();
        WxLoginActivity entry = entry();
        LoginActivity login = loginScreen(entry, "13800138000", "");
        // With a phone typed in, the clear button is visible. Clearing the field hides the button
        // as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, login.findViewById(R.id.image_delete_phone).getVisibility());
        login.findViewById(R.id.image_delete_phone).performClick();
        assertEquals("", text(login, R.id.exit_login_phone));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.image_delete_phone).getVisibility());

        EditText password = login.findViewById(R.id.exit_login_password);
        // Each click toggles the password field between plain and masked, so two clicks return it
        // to masked.
        login.findViewById(R.id.image_hide_password).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.image_hide_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.exit_login_phone, "13800138000");
        type(login, R.id.exit_login_password, "wrong");
        // Ticking the agreement first makes the login click go straight to the server instead of
        // opening the popup. The toast checked is the backend's 401 answer to a wrong password.
        login.findViewById(R.id.lin_UserAgreement).performClick();
        login.findViewById(R.id.linear_login).performClick();
        await(() -> toast() != null);
        assertEquals("账号或密码错误", toast());
        assertFalse(login.isFinishing());
        // getNextStartedActivity removes each intent it returns, so each pass checks the start
        // caused by its own click. Both links lead to RegActivity.
        for (int link : new int[] {R.id.text_reg_Account, R.id.text_forget_password}) {
            login.findViewById(link).performClick();
            assertEquals(RegActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndSignsIn() throws Exception {
        Backend backend = backend();
        WxLoginActivity entry = entry();
        RegActivity reg = open(entry, entry.findViewById(R.id.lin_phone_login), RegActivity.class);
        type(reg, R.id.exit_reg_phone, "13712345678");
        reg.findViewById(R.id.lin_send_code).performClick();
        // Once the send request succeeds, the label becomes a countdown ending in 秒 and the send
        // button is disabled.
        await(() -> text(reg, R.id.text_send_code).endsWith("秒"));
        assertFalse(reg.findViewById(R.id.lin_send_code).isEnabled());
        // Idling the main looper for 61 seconds is enough for the countdown to run out, which
        // restores the label and re-enables the button.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("获取验证码", text(reg, R.id.text_send_code));
        assertTrue(reg.findViewById(R.id.lin_send_code).isEnabled());

        // This is the code the backend generated for this phone. The backend removes it when a
        // login uses it.
        type(reg, R.id.exit_code, backend.codeSentTo("13712345678"));
        reg.findViewById(R.id.lin_UserAgreement).performClick();
        reg.findViewById(R.id.linear_login).performClick();
        await(reg::isFinishing);
        assertTrue(entry.isFinishing());
        assertEquals("13712345678", stored("phone"));
        Intent host = shadowOf(reg).getNextStartedActivity();
        assertEquals(stored("token"), host.getStringExtra("token"));
    }

    @Test
    public void smsLoginChecksAgreementThenPhoneThenCode() throws Exception {
        backend();
        WxLoginActivity entry = entry();
        RegActivity reg = open(entry, entry.findViewById(R.id.lin_phone_login), RegActivity.class);
        // A second digit of 2 is refused, as is a 12-digit number; 199… passes.
        assertFalse(reg.isPhone("12812345678"));
        assertFalse(reg.isPhone("138123456789"));
        assertTrue(reg.isPhone("19912345678"));

        // A seven-digit phone is refused with a toast at once, since the assertion needs no wait.
        type(reg, R.id.exit_reg_phone, "1381234");
        reg.findViewById(R.id.lin_send_code).performClick();
        assertEquals("请输入正确的手机号", toast());

        // The agreement is checked before any field. Choosing the popup's no option leaves the
        // screen open for the next steps.
        reg.findViewById(R.id.linear_login).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.linear_tongyi_no).performClick();

        reg.findViewById(R.id.lin_UserAgreement).performClick();
        reg.findViewById(R.id.linear_login).performClick();
        // With the agreement ticked, the next check is the phone, which is still the seven-digit
        // one.
        assertEquals("请输入正确的手机号", toast());
        type(reg, R.id.exit_reg_phone, "13812345678");
        reg.findViewById(R.id.linear_login).performClick();
        // With a valid phone but an empty code, the check stops at the code.
        assertEquals("请输入验证码", toast());

        // No code was ever sent to 13812345678, so the backend's code check fails. Its 402 answer
        // is shown as a toast and the screen stays open.
        type(reg, R.id.exit_code, "000000");
        reg.findViewById(R.id.linear_login).performClick();
        await(() -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
    }
}
