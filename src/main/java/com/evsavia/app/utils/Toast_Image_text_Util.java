/*
 * Shows short, vertically centred toasts built from two custom layouts, one for errors and one
 * plain. Both methods share the static toast field. Each call cancels the toast left by the
 * previous call before showing a new one, so only one is on screen at a time.
 */
package com.evsavia.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavia.app.R;

/**
 *
 * 封装 自定义 Toast
 *
 */

public class Toast_Image_text_Util {

    /**
     * Holds the last toast shown by either method; it is null until the first call.
     */
    static Toast toast;

    public static void toast_code_error(Context context, String info) {
        //获取LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        // 把上面自定义的布局文件对象化成View对象
        View customToastRoot = inflater.inflate(R.layout.dialog_toast_icon_text, null);
        TextView text = customToastRoot.findViewById(R.id.text_error);


        // Both branches set the same text; only the non-null case also cancels the earlier toast.
        if(toast == null){

            text.setText(info);

        }else {

            toast.cancel();

            text.setText(info);
        }


        // A new Toast is built on each call instead of reusing the cancelled one.
        toast = new Toast(context);
        toast.setView(customToastRoot);   //加载自定义的toast样式
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();


    }


    public static void toast(Context context , String info){

        LayoutInflater inflater = LayoutInflater.from(context);
        // 把上面自定义的布局文件对象化成View对象
        View customToastRoot = inflater.inflate(R.layout.dialog_toast_layout, null);
        TextView text = customToastRoot.findViewById(R.id.text);


        if(toast == null){

            text.setText(info);

        }else {

            // Cancels the toast from either method, so an error toast is replaced by a plain one
            // and the reverse.
            toast.cancel();

            text.setText(info);
        }


        toast = new Toast(context);
        toast.setView(customToastRoot);   //加载自定义的toast样式
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }
}
