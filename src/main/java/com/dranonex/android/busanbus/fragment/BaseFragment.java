/*
 * Base for fragments that read display settings from the default SharedPreferences. The
 * preferences are loaded in onActivityCreated, so before then the getters fall back to "big" and
 * "default" and the typeface to Typeface.DEFAULT; subclasses supply listViewReset to rebuild their
 * list.
 */
package com.dranonex.android.busanbus.fragment;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

	protected SharedPreferences preferences = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
	
	/** 환경설정: 폰트 얻어오기  **/
	protected Typeface getTypeFont(){
		Typeface font = Typeface.DEFAULT;
		
		//환경설정: 폰트
		if(preferences != null){
			// Any font value other than "default" loads the bundled asset font.
			if(!getConfigFont().equals("default")){
				font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/daum.ttf");
			}
		}
		
		return font;
	}
	
	/** 환경설정: 텍스트 사이즈 얻어오기  **/
	protected String getConfigFontSize(){
		String str = "big";
		if(preferences != null){
			str = preferences.getString("font_size", "big");
		}
		return str;
	}
	
	/** 환경설정: 폰트 얻어오기  **/
	protected String getConfigFont(){
		String str = "default";
		if(preferences != null){
			str = preferences.getString("font", "default");
		}
		return str;
	}
	
	/**
	 * Subclasses implement this; BusLineFragment rebinds its list adapter here.
	 */
	protected  abstract void listViewReset();
}
