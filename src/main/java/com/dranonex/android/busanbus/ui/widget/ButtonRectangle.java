package com.dranonex.android.busanbus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 글자 버튼. 화면에서 선택된 버튼의 배경색과 글자색을 바꾼다.
 */
public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
