/*
 * Shares a web page link to WeChat and closes itself. initData reads the title, image URL and path
 * extras from the launching intent and builds the full page URL. If the WeChat client is installed
 * it calls toShare, which wraps the link in a WXMediaMessage and passes it to getBitmapImage. That
 * method loads the thumbnail off the main thread with Glide. Back on the main thread it attaches
 * the PNG bytes, picks the chat or timeline scene from the flag and sends the request through
 * iwxapi, so iwxapi must exist before toShare runs.
 */
package com.evsavia.app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsavia.app.R;
import com.evsavia.app.base.BaseActivity;
import com.evsavia.app.base.BasePresenter;
import com.evsavia.app.utils.Toast_Image_text_Util;
import com.evsavia.app.utils.WXUtils;

import java.util.concurrent.ExecutionException;

public class WxShareActivity extends BaseActivity {

    /**
     * Created in initData with signature checking off; read only by onPostExecute when the request
     * is finally sent.
     */
    private IWXAPI iwxapi;
    private ImageView imageBtnEnable;

    @Override
    protected int initLayout() {
        return R.layout.activity_wx_share;
    }

    @Override
    protected void initData() {

        Log.e("SKSKSK",getAppVersionName(getApplicationContext())+"SSSS"+getAppVersionCode(this));
        // Must be created before toShare, because the background task sends through this instance
        // later.
        iwxapi = WXAPIFactory.createWXAPI(this, WXUtils.APP_ID, false);

        Intent intent = getIntent();
        String text = intent.getStringExtra("title");
        String thumbData = intent.getStringExtra("imgurl");
        // The "url" extra is appended as a path to a fixed base; if the extra is absent, string
        // concatenation appends the text "null".
        String webUrl = "https://shop.example/" + intent.getStringExtra("url");

        Log.i("SKSKS", thumbData + "1111" + webUrl + "1111" + text);

        // WXUtils.success registers the app id and asks the SDK whether the client is installed;
        // both branches call finish, while the send itself happens later from the background task.
        if(WXUtils.success(this)){
            // The description is passed as empty and the "title" extra becomes the message title,
            // so the order of the text and title arguments matters.
            toShare("weChat",webUrl,"",text,thumbData);
            finish();
        }else {
            Toast_Image_text_Util.toast_code_error(getApplicationContext(),"您的设备未安装微信客户端");
            finish();
        }

    }

    @Override
    protected void initView() {

        imageBtnEnable = findViewById(R.id.image_btn_enable);
    }

    /**
     * 微信分享
     *
     * @param flag      分享的标签 ( weChat:微信   friends:朋友圈 )
     * @param webUrl    分享的超链接
     * @param text      分享的内容
     * @param title     分享的标题
     * @param thumbData 分享内容的图片
     */
    private void toShare(String flag, String webUrl, String text, String title, String thumbData) {
        // Only the page URL goes on the web page object; the title and description are set on the
        // message that wraps it.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;
        // Sending is deferred: the request is built only once the thumbnail bitmap has been
        // loaded.
        getBitmapImage(thumbData, flag, msg);
    }

    /**
     * Glide's submit(...).get() blocks, which is why the load runs in doInBackground rather than
     * on the main thread.
     */
    public void getBitmapImage(String imgurl, String flag, WXMediaMessage msg) {

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                Bitmap theBitmap = null;
                try {
                    // Blocks until Glide delivers a bitmap sized for 100 by 100 pixels; on a load
                    // failure or an interrupt the stack trace is printed and null is returned.
                    theBitmap = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imgurl)
                            .submit(100, 100)
                            .get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return theBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // When the image cannot be loaded nothing is sent, so a share without a thumbnail
                // never reaches the client.
                if (bitmap != null) {

                    // Compressed to PNG bytes; false leaves the bitmap unrecycled.
                    msg.thumbData = WXUtils.bmpToByteArray(bitmap, false);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;

                    // A flag other than weChat or friends leaves the scene at the request's
                    // default value.
                    if (flag.equals("weChat")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if (flag.equals("friends")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    iwxapi.sendReq(req);
                }
            }
        }.execute();
    }

    /**
     * 获取APP版本号
     */
    public static long getAppVersionCode(Context context) {
        // Stays 0 if the package lookup throws NameNotFoundException.
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // From API 28 (P) the long version code is used, which also carries versionCodeMajor;
            // older releases read the int versionCode field.
            appVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    /**
     * 获得当前app的版本名，如1.0.0
     */
    public static String getAppVersionName(Context context) {
        // Stays empty if the package lookup throws NameNotFoundException.
        String versionName = "";
        try {

            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    @Override
    protected BasePresenter initPresenter() {
        // No presenter is created; this screen makes no server calls, and SUCCESS and ERROR have
        // empty bodies.
        return null;
    }

    @Override
    public void SUCCESS(Object bean) {

    }

    @Override
    public void ERROR(Throwable e) {

    }
}
