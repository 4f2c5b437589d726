/*
 * Lets the user pick a start and an end bus stop, either by tapping a text field to open stop
 * search or by a favorites button, and requests a transfer route between their coordinates once
 * both are set. Each picker launch records in mMode which end is being chosen and starts the
 * picker for a result through the host activity. onReceivedResult then stores the returned stop
 * for that end and, when both fields hold text, calls getTransBus. The search button repeats that
 * request with the stored stops.
 */
package com.dranonex.android.busanbus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.activity.BusFavoriteActivity;
import com.dranonex.android.busanbus.activity.BusStopActivity;
import com.dranonex.android.busanbus.beans.ListBusStop;
import com.dranonex.android.busanbus.utils.GetDataFromWeb;

public class BusTransFragment extends BaseFragment {
	private EditText mStartEditText;
	private EditText mEndEditText;
	private ListBusStop mStartStop;
	private ListBusStop mEndStop;
	// 1: start stop is being chosen, 2: end stop is being chosen
	private int		mMode = 0;
	/**
	 * The two favorite buttons differ only in the mMode value they set. The search button sends
	 * the request only when both fields are non-empty, and it reads the coordinates from
	 * mStartStop and mEndStop, which onReceivedResult sets.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.bustrans_start_favorite_button:
				mMode = 1;
				intent = new Intent(getActivity(), BusFavoriteActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target in the task
				// forward and finishes the activities above it, instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request is started on the host activity with code AppString.ACTIVITY_TRANS,
				// so the result arrives at that activity's onActivityResult rather than at this
				// fragment's.
				getActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
				break;
			case R.id.bustrans_end_favorite_button:
				mMode = 2;
				intent = new Intent(getActivity(), BusFavoriteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
				break;
			case R.id.bustrans_search_path_button:
				if(!mStartEditText.getText().toString().equals("") && !mEndEditText.getText().toString().equals("")){
					GetDataFromWeb	data = new GetDataFromWeb();
					data.getTransBus(mStartStop.getLat(), mStartStop.getLon(), mEndStop.getLat(), mEndStop.getLon());
				}
				break;
			}
		}
	};
	
	public static BusTransFragment newInstance(){
		return new BusTransFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.fragment_bustrans, container, false);
		return view;	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The views are found through the activity's hierarchy, so the lookup has to wait until
		// the fragment's view is attached, which is the case by onActivityCreated.
		InitButton();
	}
	
	private void InitButton(){
		mStartEditText		= (EditText) getActivity().findViewById(R.id.bustrans_start_edit_text);
		mEndEditText		= (EditText) getActivity().findViewById(R.id.bustrans_end_edit_text);
		// Both fields start empty, so neither the search button nor onReceivedResult requests a
		// route until a stop has filled each one.
		mStartEditText.setText("");
		mEndEditText.setText("");
		
		Button searchPath 	= (Button) getActivity().findViewById(R.id.bustrans_search_path_button);
		Button startFavorite 	= (Button) getActivity().findViewById(R.id.bustrans_start_favorite_button);
		Button endFavorite 	= (Button) getActivity().findViewById(R.id.bustrans_end_favorite_button);
		
		// Returning true consumes the touch, so no typed text reaches the field; its release opens
		// the stop search once, using the current text as the keyword.
		mStartEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger release opens the search. Down and move events are still
				// consumed, so the field's own touch handling never runs.
				if (event.getAction() != MotionEvent.ACTION_UP) return true;
				mMode = 1;
				Intent intent = new Intent(getActivity(), BusStopActivity.class);
				intent.putExtra("keyword", mStartEditText.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
				return true;
			}});
		
		mEndEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) return true;
				mMode = 2;
				Intent intent = new Intent(getActivity(), BusStopActivity.class);
				intent.putExtra("keyword", mEndEditText.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
				return true;
			}});

		searchPath.setOnClickListener(mButtonClickListener);
		startFavorite.setOnClickListener(mButtonClickListener);
		endFavorite.setOnClickListener(mButtonClickListener);
	}	

    @Override
    protected void listViewReset() {
        
    }
    
    /**
     * mMode tells which end the returned stop belongs to. With mMode still 0, no stop is stored,
     * yet the route check below still runs. Any exception, for example from a missing "stopItem"
     * extra, is caught and ignored.
     */
    public void onReceivedResult(int resultcode, Intent resultIntent){
    	try {
			if(resultcode == Activity.RESULT_OK){
				if(mMode == 1){				
					mStartStop = (ListBusStop)resultIntent.getSerializableExtra("stopItem");
					mStartEditText.setText(mStartStop.getStopName());
				}else if(mMode == 2){
					mEndStop = (ListBusStop)resultIntent.getSerializableExtra("stopItem");
					mEndEditText.setText(mEndStop.getStopName());
				}
				
				// For example, when a start stop is already chosen, picking the end stop fills the
				// second field and sends the route request at once, without pressing search.
				if(!mStartEditText.getText().toString().equals("") && !mEndEditText.getText().toString().equals("")){
					GetDataFromWeb	data = new GetDataFromWeb();
					data.getTransBus(mStartStop.getLat(), mStartStop.getLon(), mEndStop.getLat(), mEndStop.getLon());
				}
			}
		} catch (Exception e) {
			
		}
    }

    @Override
    public void onResume() {
        super.onResume();
    }  
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
}
