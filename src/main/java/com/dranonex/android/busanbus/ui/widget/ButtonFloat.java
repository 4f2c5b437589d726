/*
 * setIconDrawable sizes the drawable to 24 dp square and sets it as the only compound drawable, on
 * top.
 */
package com.dranonex.android.busanbus.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dranonex.android.busanbus.utils.PixelUtil;

/**
 * 아이콘이 있는 작은 버튼. 아이콘은 글자(android:text) 위에 표시한다.
 */
public class ButtonFloat extends Button {

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconDrawable(Drawable icon) {
        int size = PixelUtil.dpToPx(24, getResources());
        // setCompoundDrawables draws with the bounds as already set, so they are set first.
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
    }
}
