/*
 * Gathers WeChat SDK helpers. reg builds an IWXAPI and registers APP_ID, and success uses it to
 * test whether the client is installed. The rest convert a Bitmap or an InputStream to bytes and
 * parse an int with a fallback.
 */
package com.evsavia.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 微信相关工具
 */
public class WXUtils {

    private static final String TAG = "SDK_Sample.Util";

    /**
     * Shared by reg and by the activities that create their own IWXAPI instances.
     */
    public static String APP_ID = "YOUR_WX_APP_ID";
    /**
     * 图片解码的最大尺寸
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;

    /**
     * Returns null for a null context; otherwise the instance is created with signature checking
     * on and registered before it is returned.
     */
    public static IWXAPI reg(Context context){
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        if(context !=null){
            IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID,true);
            api.registerApp(APP_ID);

            return api;
        }
        return null;
    }

    /**
     * 检查是否安装微信客户端
     */
    public static boolean success(Context context){

        IWXAPI api = reg(context);
        // The context must not be null, as the result of reg is used directly.
        return api.isWXAppInstalled();
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output; the byte
        // count follows the bitmap's size and content.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycle only when the caller no longer needs the bitmap; WxShareActivity passes false.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 将InputStream转换成byte数组
     *
     * @param in
     *            InputStream
     * @return byte[]，出错时为null
     */
    public static byte[] inputStreamToByte(InputStream in) {
        try {

            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            // Reads one byte per call until -1; an exception at any point returns null instead of
            // partial data.
            while ((ch = in.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();

            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static int parseInt(String string, int def) {
        int result = def;
        try {
            // A null or empty string keeps def without parsing; text such as "12a" throws and also
            // falls back to def.
            if (string != null && string.length() > 0) {
                result = Integer.parseInt(string);
            }
        } catch (Exception e) {
        }

        return result;
    }

}
