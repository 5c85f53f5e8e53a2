/*
 * Downloads an image from a URL into memory and decodes it into a Bitmap, returning null when an
 * IOException occurs. copy moves the bytes in 1024-byte chunks between the buffered streams.
 */
package com.evsavia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 网络图片转本地
 */
public class BitMapUtil {

    public Bitmap netToLoacalBitmap(String imgurl) {

        //打开输入流
        try (BufferedInputStream in = new BufferedInputStream(new URL(imgurl).openStream(), 1024)) {
            //将网络资源直接存入byte数组
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // This wrapper must be flushed before toByteArray; otherwise up to 1024 buffered bytes
            // would be missing from the data.
            BufferedOutputStream outputStream = new BufferedOutputStream(out, 1024);

            copy(in, outputStream);
            outputStream.flush();
            byte[] data = out.toByteArray();
            //用数据装载bitmap
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException; data that cannot be decoded instead returns null from
        // decodeByteArray above.
        return null;
    }


    private void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        // read returns -1 at end of stream; each pass writes only the bytes actually read, which
        // can be fewer than 1024.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

}
