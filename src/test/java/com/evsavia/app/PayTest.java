/*
 * Pays orders on the two pay screens as a user does, and checks what reaches the server, the
 * WeChat app and the toasts. Signed-in tests run against the Backend; tests needing replies it
 * never gives point BASE_URL or BASE_URL1 at a MockWebServer and read back each request. WeChat is
 * absent unless installWeChat has run, so a WeChat payment ends in the not-installed toast, and
 * Alipay, with no Alipay app, answers unpaid.
 */
package com.evsavia.app;

import static com.evsavia.app.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evsavia.app.pay.WxPayActivity;
import com.evsavia.app.pay.WxPayShopActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Jobs 7 and 8: artwork, blind-box and shop order payment with WeChat Pay or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Toast shown when WeChat Pay is chosen but the WeChat app is missing.
     */
    private static final String NOT_INSTALLED = "未安装微信，请安装微信支付";

    /**
     * type picks the kind of order: the tests use 1 for artwork and 2 or 3 for blind-box orders.
     * The price extra is what the screen shows.
     */
    private static WxPayActivity payScreen(int type, String order) {
        return Robolectric.buildActivity(WxPayActivity.class, new Intent().putExtra("type", type)
                .putExtra("order_number", order).putExtra("actual_price", "199.00")).setup().get();
    }

    /**
     * Picks Alipay and pays: with no Alipay app its SDK answers unpaid. The SDK refuses a second
     * request within 3 s of Robolectric's clock, so the clock is moved on first.
     */
    private static void alipayAnswersUnpaid(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.check_zfb).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        screen.findViewById(R.id.linear_paly).performClick();
        await(() -> "支付失败".equals(toast()));
    }

    @Test
    public void artworkOrderIsChargedAndHandedToWeChatOrAlipay() throws Exception {
        signIn();
        WxPayActivity pay = payScreen(1, "OP202612170001");
        assertEquals("199.00", text(pay, R.id.price));
        // Once WeChat is installed, the same tap must open the WeChat app with a PayReq whose
        // prepayId, package and 32-character sign come from the backend's charge reply.
        pay.findViewById(R.id.linear_paly).performClick();
        await(() -> NOT_INSTALLED.equals(toast()));
        installWeChat();
        pay.findViewById(R.id.linear_paly).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat());
        assertTrue(req.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(32, req.sign.length());

        // A failed Alipay payment leaves the screen open.
        alipayAnswersUnpaid(pay);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void blindBoxOrderIsChargedAndAnArtworkNumberIsRefusedThere() throws Exception {
        signIn();
        WxPayActivity pay = payScreen(2, "BB202612170001");
        pay.findViewById(R.id.linear_paly).performClick();
        await(() -> NOT_INSTALLED.equals(toast()));
        alipayAnswersUnpaid(pay);

        // The backend refuses an artwork order number on a blind-box screen, and its message
        // becomes the toast.
        payScreen(2, "OP202612170001").findViewById(R.id.linear_paly).performClick();
        await(() -> "订单不存在".equals(toast()));
    }

    @Test
    public void boxesActAsAPairAndPickTheCallAndPayType() throws Exception {
        MockWebServer server = mock("BASE_URL");
        try {
            String[][] cases = {
                    {"1", "check_wx", "/api/market/opus/order/charge", "\"pay_type\":1", "\"wx_type\":\"APP\""},
                    {"1", "check_zfb", "/api/market/opus/order/charge", "\"pay_type\":2", "\"alipay_type\":\"APP\""},
                    {"3", "check_wx", "/api/market/blindbox/order/charge", "\"pay_type\":1", "\"wx_type\":\"APP\""},
                    {"3", "check_zfb", "/api/market/blindbox/order/charge", "\"pay_type\":2", "\"alipay_type\":\"APP\""}};
            for (String[] c : cases) {
                WxPayActivity pay = payScreen(Integer.parseInt(c[0]), "N1");
                int box = c[1].equals("check_wx") ? R.id.check_wx : R.id.check_zfb;
                // Two taps on the same box leave it ticked and the other box unticked, so the pair
                // behaves like radio buttons.
                pay.findViewById(box).performClick();
                pay.findViewById(box).performClick();
                assertTrue(((android.widget.CheckBox) pay.findViewById(box)).isChecked());
                assertEquals(box == R.id.check_wx, ((android.widget.CheckBox) pay.findViewById(R.id.check_wx)).isChecked());
                // A failing code with a message: the message becomes the toast, which also shows
                // the reply was handled before the next case.
                server.enqueue(new MockResponse().setBody("{\"code\":500,\"message\":\"忙\"}"));
                pay.findViewById(R.id.linear_paly).performClick();
                RecordedRequest request = server.takeRequest();
                assertEquals(c[2], request.getPath());
                String body = request.getBody().readUtf8();
                // The box picks pay_type and the matching app-type field, while the screen's type
                // picks the charge path.
                assertTrue(body, body.contains(c[3]) && body.contains(c[4]) && body.contains("\"order_number\":\"N1\""));
                await(() -> "忙".equals(toast()));
                // Clears the toast so the next case's wait cannot match this one.
                org.robolectric.shadows.ShadowToast.reset();
            }
        } finally {
            done(server);
        }
    }

    @Test
    public void code300415PaysWithTheOrderInPayUrl() throws Exception {
        MockWebServer server = mock("BASE_URL");
        try {
            WxPayActivity pay = payScreen(1, "N2");
            // Code 300415 with WeChat fields as a JSON string in pay_url: with no box tapped, the
            // screen pays through WeChat from it, ending here in the not-installed toast.
            server.enqueue(new MockResponse().setBody("{\"code\":300415,\"data\":{\"pay_url\":"
                    + "\"{\\\"appid\\\":\\\"YOUR_WX_APP_ID\\\",\\\"partnerid\\\":\\\"1\\\",\\\"prepayid\\\":\\\"p\\\","
                    + "\\\"package\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":1,\\\"sign\\\":\\\"s\\\"}\"}}"));
            pay.findViewById(R.id.linear_paly).performClick();
            await(() -> NOT_INSTALLED.equals(toast()));

            // The same code with an order string in pay_url goes to Alipay once its box is picked.
            server.enqueue(new MockResponse().setBody("{\"code\":300415,\"data\":{\"pay_url\":\"app_id=1&biz_content=x\"}}"));
            alipayAnswersUnpaid(pay);
        } finally {
            done(server);
        }
    }

    @Test
    public void shopOrderShowsItsPriceAndIsPaidThroughTheCashier() throws Exception {
        signIn();
        // The shop screen takes an int order number and fetches the price itself, unlike the
        // artwork screen, which takes it as an extra.
        WxPayShopActivity shop = Robolectric.buildActivity(WxPayShopActivity.class,
                new Intent().putExtra("order_number", 5001)).setup().get();
        await(() -> "128.00".equals(text(shop, R.id.price)));
        shop.findViewById(R.id.linear_paly).performClick();
        await(() -> NOT_INSTALLED.equals(toast()));
        alipayAnswersUnpaid(shop);
    }

    @Test
    public void shopPayRefusalShowsMessageAndStatus() throws Exception {
        MockWebServer server = mock("BASE_URL1");
        try {
            WxPayShopActivity shop = Robolectric.buildActivity(WxPayShopActivity.class,
                    new Intent().putExtra("order_number", 7)).setup().get();
            // A tap before the order info arrives. The next request the server sees must still be
            // the order info, and the one after it the Alipay pay, so this tap sends no request.
            shop.findViewById(R.id.linear_paly).performClick();
            server.enqueue(new MockResponse().setBody("{\"status\":200,\"data\":{\"order\":{\"orderId\":7,\"pay_price\":\"1.00\"}}}"));
            assertEquals("/api/cashier/orderInfo?client=H5&orderId=7", server.takeRequest().getPath());
            await(() -> "1.00".equals(text(shop, R.id.price)));
            server.enqueue(new MockResponse().setBody("{\"status\":409,\"message\":\"已支付\"}"));
            shop.findViewById(R.id.check_zfb).performClick();
            shop.findViewById(R.id.linear_paly).performClick();
            RecordedRequest pay = server.takeRequest();
            assertEquals("/api/cashier/orderPay", pay.getPath());
            String body = pay.getBody().readUtf8();
            // The pay body names the method and the order id 7.
            assertTrue(body, body.contains("\"method\":\"alipay\"") && body.contains("\"orderId\":7"));
            // The refusal's toast is the message followed by 4545 and the status, 409.
            await(() -> "已支付4545409".equals(toast()));
        } finally {
            done(server);
        }
    }
}
