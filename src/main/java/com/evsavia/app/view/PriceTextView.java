/*
 * Applies the BebasNeue.ttf asset font to a text view. Each of the three constructors calls init
 * after super, so the font is set however the view is created.
 */
package com.evsavia.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 覆蓋组件应用自定义字体
 */
public class PriceTextView extends AppCompatTextView {
    public PriceTextView(Context context) {
        super(context);
        init(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Loads the typeface from assets on every construction; createFromAsset throws if the file
        // is not in assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "BebasNeue.ttf");
        setTypeface(typeface);
    }
}
