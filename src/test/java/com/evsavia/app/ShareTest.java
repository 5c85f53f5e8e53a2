/*
 * Launches the share screen under Robolectric with an intent holding a title, an image URL and a
 * page path, and checks both outcomes. Without WeChat installed, it toasts and is already
 * finishing when setup returns. With WeChat installed, it loads the image from a MockWebServer and
 * finishes, and the request handed to WeChat names a chat scene, the title, the full page URL and
 * a 100-pixel-wide thumbnail.
 */
package com.evsavia.app;

import static com.evsavia.app.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evsavia.app.share.WxShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** Job 10: sharing a page to a WeChat chat, as the host asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * setup() takes the screen through create, start and resume, so whatever it does on launch has
     * happened before the activity is returned. Only the image URL differs between the tests.
     */
    private static WxShareActivity share(String imgurl) {
        return Robolectric.buildActivity(WxShareActivity.class, new Intent().putExtra("title", "新品")
                .putExtra("imgurl", imgurl).putExtra("url", "goods/12")).setup().get();
    }

    @Test
    public void withoutWeChatItSaysSoAndCloses() {
        WxShareActivity a = share("http://localhost/none.png");
        assertTrue(a.isFinishing());
        assertEquals("您的设备未安装微信客户端", toast());
    }

    @Test
    public void withWeChatItSendsThePageWithA100pxThumbnailToAChat() throws Exception {
        MockWebServer images = new MockWebServer();
        images.start();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The source is 300 by 300, so the width of 100 checked below can only come from the
            // screen scaling the image down.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            installWeChat();
            WxShareActivity a = share(images.url("/thumb.png").toString());
            assertTrue(a.isFinishing());
            // The screen finishes before the send to WeChat appears, so the test waits for a
            // queued activity start before reading the request.
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
            assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
            assertEquals("新品", req.message.title);
            // The url extra goods/12 comes back joined to the shop's base address.
            assertEquals("https://shop.example/goods/12", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
            assertEquals(100, thumb.getWidth());
        } finally {
            images.shutdown();
        }
    }
}
