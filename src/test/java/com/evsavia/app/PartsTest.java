/*
 * Checks pieces shared across screens: the price font, keyboard handling on touch and on layout, a
 * presenter's detach, and static helpers on the host side. Screens are built through App so they
 * open as a user reaches them. Network parts run against a MockWebServer that the matching
 * base-URL property points to, restored in finally.
 */
package com.evsavia.app;

import static com.evsavia.app.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evsavia.app.base.IBaseView;
import com.evsavia.app.login.BindPhoneActivity;
import com.evsavia.app.login.LoginActivity;
import com.evsavia.app.login.RegActivity;
import com.evsavia.app.login.WxLoginActivity;
import com.evsavia.app.pay.WxPayActivity;
import com.evsavia.app.presenter.AgreementPresenter;
import com.evsavia.app.utils.BitMapUtil;
import com.evsavia.app.utils.WXUtils;
import com.evsavia.app.view.PriceTextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11 and 12 and the shared parts: base screen, presenters, the host's helper calls. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void priceIsSetInBebasNeueFromTheAssets() {
        // Only order_number is given, since the test needs just the inflated PriceTextView, whose
        // typeface must come from a font asset rather than the default.
        WxPayActivity pay = Robolectric.buildActivity(WxPayActivity.class,
                new android.content.Intent().putExtra("order_number", "N")).setup().get();
        Typeface face = ((PriceTextView) pay.findViewById(R.id.a)).getTypeface();
        assertNotNull(face);
        assertNotEquals(Typeface.DEFAULT, face);
    }

    /**
     * A single ACTION_DOWN at window coordinates (x, y), standing for a tap.
     */
    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void keyboardHidesOnATouchNotStrictlyInsideTheFocusedField() {
        WxLoginActivity entry = entry();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, entry.getRequestedOrientation());
        LoginActivity login = open(entry, entry.findViewById(R.id.lin_account_login), LoginActivity.class);
        EditText phone = login.findViewById(R.id.exit_login_phone);
        int[] at = new int[2];
        phone.getLocationInWindow(at);
        int right = at[0] + phone.getWidth();
        int bottom = at[1] + phone.getHeight();
        // The field must span more than 2 px each way, so that points one pixel in from each edge
        // are strictly inside.
        assertTrue(phone.getWidth() > 2 && phone.getHeight() > 2);
        // Edges count as outside. With the field at (16, 100) and 300x48, a tap at (17, 101) or
        // (315, 147) keeps the keyboard, while (16, 101), (316, 101), (17, 100) or (17, 148) hides
        // it.
        assertFalse(login.isShouldHideInput(phone, down(at[0] + 1, at[1] + 1)));
        assertFalse(login.isShouldHideInput(phone, down(right - 1, bottom - 1)));
        assertTrue(login.isShouldHideInput(phone, down(at[0], at[1] + 1)));
        assertTrue(login.isShouldHideInput(phone, down(right, at[1] + 1)));
        assertTrue(login.isShouldHideInput(phone, down(at[0] + 1, at[1])));
        assertTrue(login.isShouldHideInput(phone, down(at[0] + 1, bottom)));
        // A focused view that is not an EditText, or no focused view at all, does not hide the
        // keyboard.
        assertFalse(login.isShouldHideInput(login.findViewById(R.id.linear_login), down(0, 0)));
        assertFalse(login.isShouldHideInput(null, down(0, 0)));

        // The same rule through the real touch path: a tap inside leaves the soft input shown, and
        // a tap on the bottom-right corner hides it.
        InputMethodManager imm = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(login).setCurrentFocus(phone);
        imm.showSoftInput(phone, 0);
        login.dispatchTouchEvent(down(at[0] + 1, at[1] + 1));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        login.dispatchTouchEvent(down(right, bottom));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void loginScreensScrollTheirButtonAboveTheKeyboard() {
        WxLoginActivity entry = entry();
        // Account login, phone registration and phone binding share the rule; each root id names
        // the view that scrolls.
        Activity[] screens = {open(entry, entry.findViewById(R.id.lin_account_login), LoginActivity.class),
                open(entry, entry.findViewById(R.id.lin_phone_login), RegActivity.class),
                Robolectric.buildActivity(BindPhoneActivity.class).setup().get()};
        int[] roots = {R.id.login_main, R.id.reg_mai, R.id.bind_main};
        for (int i = 0; i < screens.length; i++) {
            View root = screens[i].findViewById(roots[i]);
            View button = screens[i].findViewById(R.id.linear_login);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            int full = root.getRootView().getHeight();
            // Shrinking the display by 101 px stands for an open keyboard. The root then scrolls
            // by the button's bottom minus the visible height: a button at 700 with height 50 on
            // an 800 px root gives 750 - 699 = 51.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full - 101);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(at[1] + button.getHeight() - (full - 101), root.getScrollY());
            // A shrink of 100 px does not count as a keyboard, so the scroll returns to 0.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full - 100);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(0, root.getScrollY());
        }
    }

    /** A view that records what its presenter reports. */
    static class Recorder implements IBaseView {
        /**
         * Replies and errors land in one list in arrival order, so its size tells how many
         * callbacks reached the view.
         */
        final List<Object> got = new ArrayList<>();
        public void SUCCESS(Object data) { got.add(data); }
        public void ERROR(Throwable e) { got.add(e); }
        public void showLoading() { }
        public void hideLoading() { }
    }

    @Test
    public void presenterDropsAReplyThatArrivesAfterItsScreenIsGone() throws Exception {
        // Agreement calls go to the shop API, hence BASE_URL1.
        MockWebServer server = mock("BASE_URL1");
        try {
            String reply = "{\"data\":{\"detail\":{\"content\":\"x\"}}}";
            Recorder kept = new Recorder();
            AgreementPresenter open = new AgreementPresenter();
            open.attachView(kept);
            server.enqueue(new MockResponse().setBody(reply));
            open.Agreement(10002);
            await(() -> kept.got.size() == 1);

            Recorder gone = new Recorder();
            AgreementPresenter closed = new AgreementPresenter();
            closed.attachView(gone);
            // Detached before the call, so its reply has no view to reach.
            closed.detachView();
            server.enqueue(new MockResponse().setBody(reply));
            closed.Agreement(10002);
            // The test waits for the detached call's request, then sends a second call from the
            // live presenter and waits for its reply, which gives the dropped reply time to be
            // handled before the check.
            server.takeRequest();
            server.enqueue(new MockResponse().setBody(reply));
            open.Agreement(10003);
            await(() -> kept.got.size() == 2);
            assertTrue(gone.got.isEmpty());
        } finally {
            // Shuts the mock down and points both properties back at the backend for later tests.
            done(server);
        }
    }

    @Test
    public void hostHelperCallsWork() throws Exception {
        new AddCount().add();
        assertTrue(ShadowLog.getLogsForTag("SKSK").stream().anyMatch(l -> l.msg.equals("SSSS")));

        // parseInt falls back to the default for trailing junk, empty text, null and 2147483648,
        // one past Integer.MAX_VALUE, so overflow does not wrap.
        assertEquals(42, WXUtils.parseInt("42", 7));
        assertEquals(7, WXUtils.parseInt("4x", 7));
        assertEquals(7, WXUtils.parseInt("", 7));
        assertEquals(7, WXUtils.parseInt(null, 7));
        assertEquals(7, WXUtils.parseInt("2147483648", 7));

        // A nonzero last byte shows the whole 3000-byte stream is copied, not just a leading part;
        // a stream whose read throws gives null instead of an exception.
        byte[] bytes = new byte[3000];
        bytes[2999] = 9;
        assertArrayEquals(bytes, WXUtils.inputStreamToByte(new ByteArrayInputStream(bytes)));
        assertNull(WXUtils.inputStreamToByte(new InputStream() {
            public int read() throws IOException { throw new IOException("gone"); }
        }));

        Bitmap square = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bytes must be PNG, whose signature starts with 0x89 and then 'P'; they are reused
        // below as the image body the server returns.
        byte[] png = WXUtils.bmpToByteArray(square, false);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);

        MockWebServer images = new MockWebServer();
        images.start();
        try {
            images.enqueue(new MockResponse().setBody(new Buffer().write(png)));
            // netToLoacalBitmap downloads and decodes the URL: the 40 px wide PNG comes back 40
            // wide, and a 404 gives null.
            Bitmap fetched = new BitMapUtil().netToLoacalBitmap(images.url("/a.png").toString());
            assertEquals(40, fetched.getWidth());
            images.enqueue(new MockResponse().setResponseCode(404));
            assertNull(new BitMapUtil().netToLoacalBitmap(images.url("/none.png").toString()));
        } finally {
            images.shutdown();
        }
    }
}
