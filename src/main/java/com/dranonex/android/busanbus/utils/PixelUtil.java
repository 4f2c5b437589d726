/*
 * Static helpers that convert dp to pixels, parse dp strings and find where a view sits on screen
 * or inside the content view.
 */
package com.dranonex.android.busanbus.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

public class PixelUtil {

	/**
	 * The cast truncates toward zero: 1.5 dp at density 1.5 is 2.25 px and returns 2.
	 */
	public static int dpToPx(float dp, Resources resources) {
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * "12dip" and "12dp" both give 12.0; any other suffix makes parseFloat throw
	 * NumberFormatException.
	 */
	public static float dipOrDpToFloat(String dp){
		String temp = "";
		if(dp.indexOf("dp") != -1){
			temp = dp.replace("dp", "");
		} else {
			temp = dp.replace("dip", "");
		}
		return Float.parseFloat(temp);
	}

	public static int getRelativeTop(View myView) {
		Rect r = new Rect();
		myView.getGlobalVisibleRect(r);
		return r.top;
	}

	/**
	 * Adds getLeft up the parent chain until the content view, so the result is relative to it.
	 */
	public static int getRelativeLeft(View myView) {
		if (myView.getId() == android.R.id.content)
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
}
