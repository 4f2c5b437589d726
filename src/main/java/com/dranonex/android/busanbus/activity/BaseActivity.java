/*
 * Base activity that loads the default shared preferences in onCreate and lets subclasses read
 * font settings from them.
 */
package com.dranonex.android.busanbus.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
	
	/**
	 * Null until onCreate runs; each getter falls back to its default while it is null.
	 */
	protected SharedPreferences	preferences 	= null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	protected Typeface getTypeFont() {
		Typeface tf = Typeface.DEFAULT;
		// Any font setting other than default loads the bundled asset font; otherwise the system
		// default is kept.
		if(preferences != null && !getConfigFont().equals("default"))
		{
			tf = Typeface.createFromAsset(getAssets(), "fonts/daum.ttf");
		}
		
		return tf;
	}
	
	protected String getConfigFontSize()
	{
		String resFS = "";
		if(preferences != null)
		{
			// Returns the font_size preference, or big when unset.
			resFS = preferences.getString("font_size", "big");
		}else
		{
			resFS = "big"; // 정보 읽기에 실패하면 디폴트는 big
		}
		
		return resFS;
	}
	
	protected String getConfigFont()
	{
		String resFS = "";
		if(preferences != null)
		{
			resFS = preferences.getString("font", "default");
		}else
		{
			resFS = "default"; // 정보 읽기에 실패하면 디폴트는 default
		}
		
		return resFS;
	}
	
}
