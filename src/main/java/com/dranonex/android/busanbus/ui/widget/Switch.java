/*
 * Declares only the constructor that layout inflation calls and adds no behaviour to the platform
 * Switch.
 */
package com.dranonex.android.busanbus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 설정 화면의 On/Off 스위치
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
