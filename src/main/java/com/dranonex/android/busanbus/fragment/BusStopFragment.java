/*
 * Shows bus stops from a local database, filtered by typed or spoken text, and can switch to a
 * list of stops within 1000 m of a location fix. onActivityCreated wires views and listeners, and
 * onResume reloads every stop and runs the text search. The location button sets mIsCalculate and
 * registers for updates. The first fix with that flag set starts a background thread that
 * measures, sorts and trims the stops, then posts to CalculateHandler, which swaps in the
 * nearby-stop adapter. mNowlistView ("around" or anything else) decides which adapter and which
 * floating buttons are shown, and any text search returns the list to search mode.
 */
package com.dranonex.android.busanbus.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.StaticEnum;
import com.dranonex.android.busanbus.activity.BusStopTimeActivity;
import com.dranonex.android.busanbus.activity.MapViewActivity;
import com.dranonex.android.busanbus.beans.ListBusStop;
import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.map.ParcelableMapPointInfo;
import com.dranonex.android.busanbus.ui.widget.ButtonFloat;
import com.dranonex.android.busanbus.utils.CalculateDistance;
import com.dranonex.android.busanbus.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BusStopFragment extends BaseFragment
	implements LocationListener{

	private ButtonFloat mMapButton;
	private ButtonFloat mVoiceButton;
	private ButtonFloat mLocationButton;
	private DBBusInfo mBusDB = null;
	private ImageView mSearchButton;
	/**
	 * Every stop loaded from the database; the text filter scans it. It stays empty until onResume
	 * fills it, so a search run before then finds nothing.
	 */
	private ArrayList<ListBusStop> mBusStopList = null;
	/**
	 * Backs BusStopAdapter by reference, so it is cleared and refilled in place rather than
	 * replaced while that adapter holds it.
	 */
	private ArrayList<ListBusStop> mListSearchResult = null;
	/**
	 * Nearby stops sorted by distance, rebuilt by the background thread in calculateDistance and
	 * read by the around adapter and the map button.
	 */
	private ArrayList<ListBusStop> mListArray_around = null;
	private BusStopAdapter mBusstopAdapter = null;
	private List_busstop_around mBusstopAdapterAround = null;
	protected LocationManager mLocationMgr = null;
	private Location mLocation = null;
	/**
	 * Latest fix, written on the UI thread in onLocationChanged and read by the distance thread.
	 */
	private double mLatPoint = 0;
	private double mLonPoint = 0;
	/**
	 * Set by the location button; it lets the next fix trigger one distance computation and is
	 * cleared when that computation starts.
	 */
	private boolean mIsCalculate = false;
	private TextView mEmptyTextView = null;
	private ListView mListView = null;
	private EditText mSearchEdit = null;

	/**
	 * Only "around" has meaning. Any other value, including this initial empty string, is treated
	 * as the text-search list.
	 */
	public String mNowlistView = "";


	public static BusStopFragment newInstance() {
		return new BusStopFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_busstop, container, false);
		return rootView;
	}

	/**
	 * Request codes 1 and 3 match those sent by the map button and the location button. Only
	 * grantResults[0] (fine location) is checked, and a denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//권한을 허용 했을 경우
					OnClickAroundMapButton();

				}
				return;
			}

			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//권한을 허용 했을 경우
					requestLocation();
				}
				return;
			}
		}
	}

	/**
	 * Must run after mListSearchResult exists, because the adapter built here wraps that exact
	 * list object.
	 */
	private void InitListView()
	{
		mMapButton = (ButtonFloat)getView().findViewById(R.id.busstop_map_button);
		mMapButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				if (ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					//권한이 있는 상태
					OnClickAroundMapButton();
				}else {
					ActivityCompat.requestPermissions(getActivity(),
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
							1);
				}
			}
		});

		mVoiceButton = (ButtonFloat)getView().findViewById(R.id.busstop_voice_button);
		mVoiceButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				StartRecognitionActivity();
			}
		});

		// Clearing the text below fires the search watcher. Every stop contains the empty string,
		// so the full list is shown and around mode is left before the new fix arrives.
		mLocationButton = (ButtonFloat)getView().findViewById(R.id.busstop_station_button);
		mLocationButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				mSearchEdit.setText("");
				mIsCalculate = true;
				//위치 정보 가져오는 부분
				if (ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					//권한이 있는 상태
					requestLocation();
				}else {
					ActivityCompat.requestPermissions(getActivity(),
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
							3);
				}


			}
		});

		mEmptyTextView = (TextView) getView().findViewById(R.id.busstop_empty);
		mEmptyTextView.setText("검색 결과가 없습니다");
		mListView = (ListView)getView().findViewById(R.id.busstop_list_view);
		// The empty view appears whenever the current adapter has no rows, for example when the
		// text matches no stop.
		mListView.setEmptyView(mEmptyTextView);
		mBusstopAdapter = new BusStopAdapter(getActivity(), R.layout.busstop_listview, mListSearchResult);
		mListView.setAdapter(mBusstopAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				HideKeyboard();

				ListBusStop stop = (ListBusStop)adapter.getItemAtPosition(position);
				Intent i = new Intent(getActivity(), BusStopTimeActivity.class);
				i.putExtra("stopId", stop.getStopId());
				i.putExtra("title", stop.getStopName());
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		// 리스트 Scroll 주변 objects FADE OUT/IN
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// Floating buttons are hidden during any scroll and fade back in once the list
				// stops, unless the around list keeps them hidden.
				if (scrollState == SCROLL_STATE_IDLE && !mNowlistView.equals("around")) {
					mVoiceButton.setVisibility(View.VISIBLE);
					mLocationButton.setVisibility(View.VISIBLE);
					mVoiceButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
					mLocationButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				} else {
					mVoiceButton.setVisibility(View.GONE);
					mLocationButton.setVisibility(View.GONE);
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	/**
	 * Sends each nearby stop to the map as a point, labelled "name(number)" with its rounded
	 * distance. For example, 349.6 becomes "350m". The map button is shown only in around mode,
	 * after mListArray_around has been built.
	 */
	private void OnClickAroundMapButton()
	{
		// 주변 정류장을 지도에서 보기
		ArrayList<ParcelableMapPointInfo> aInfoList = new ArrayList<ParcelableMapPointInfo>();

		for (int i=0; i<mListArray_around.size(); i++)
		{

			ListBusStop aData = mListArray_around.get(i);
			ParcelableMapPointInfo aNode = new ParcelableMapPointInfo();
			long distance = Math.round(aData.getDistance());
			aNode.id = aData.getStopId();
			aNode.name = aData.getStopName()+"("+ aData.getStopNo() + ")";
			aNode.direction = distance + "m";
			aNode.lon = aData.getLon();
			aNode.lat = aData.getLat();
			aNode.marker = StaticEnum.Markers.NORMAL.getValue();
			aInfoList.add(aNode);
		}
		Intent intent = new Intent(getActivity(), MapViewActivity.class);
		// CLEAR_TOP reuses an existing map screen in the task instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("point_data", aInfoList);
		intent.putExtra("title", "주변 정류장");
		startActivity(intent);
	}

	/**
	 * Registers on both GPS and network with zero minimum time and distance, so whichever provider
	 * reports first delivers the fix. A SecurityException, thrown when permission is missing, is
	 * only logged.
	 */
	private void requestLocation() {
		// Register the listener with the Location Manager to receive location updates
		try {
			mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			mLocationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			Toast.makeText(getActivity(), "현재 위치 정보를 확인하고 있습니다", Toast.LENGTH_SHORT).show();
		}catch (SecurityException e){
			e.printStackTrace();
		}
	}

	/**
	 * Started through the hosting activity, so the recognition result reaches the activity's
	 * onActivityResult rather than this fragment. sendVoiceResult is where that result enters. A
	 * device without a recognizer throws ActivityNotFoundException, which is caught and shown as a
	 * toast.
	 */
	private void StartRecognitionActivity() {
		try {
			// Command Action 정의
			Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			i.putExtra(RecognizerIntent.EXTRA_PROMPT, "정류장 음성 검색");
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
			i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			getActivity().startActivityForResult(i, AppString.ACTIVITY_STOP);
		} catch (Exception e) {
			// No speech recognizer on this device.
			Toast.makeText(getActivity(), "음성 인식을 사용할 수 없습니다", Toast.LENGTH_SHORT).show();
		}
	}

	public void sendVoiceResult(int resultCode, Intent voicedata) {
		try {
			// Any result but RESULT_OK, or an exception, is silently ignored.
			if (resultCode == Activity.RESULT_OK) handleActivityResult(resultCode,voicedata);
		} catch (Exception e) { }
	}

	/**
	 * The first and only recognition result (EXTRA_MAX_RESULTS is 1) has its spaces removed and is
	 * upper-cased before use as the filter. A null result list throws, and the catch drops it.
	 */
	public void handleActivityResult(int resultCode, Intent voicedata) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> result_speech = voicedata.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (result_speech.size() > 0) {
					String strSpeech = StringUtil.upperCase(result_speech.get(0).replace(" ", ""));
					// setText already runs the watcher's search. The explicit call below repeats
					// it with the same text.
					mSearchEdit.setText(strSpeech);
					getSearchResult();
				}
			}
		} catch (Exception e) { }
	}

	private void InitSearchControl()
	{
		mSearchEdit = (EditText)getView().findViewById(R.id.busstop_edit_text);
		mSearchEdit.setText("");
		mSearchButton = (ImageView)getView().findViewById(R.id.busstop_search_image);
		mSearchButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v)
			{
				HideKeyboard();
				OnClickSearchButton();
			}
		});

		// If the field already has focus, a touch closes the keyboard. Returning false lets the
		// EditText still handle the touch itself.
		mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mSearchEdit.isFocused()) {
					mSearchEdit.clearFocus();
					HideKeyboard();
				}
				return false;
			}
		});

		// Every edit, including programmatic setText, refilters the list immediately.
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				OnSearchEditTextChanged();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both lists must exist before InitListView builds the adapter and before the search
		// watcher can fire.
		mBusStopList = new ArrayList<ListBusStop>();
		mListSearchResult = new ArrayList<ListBusStop>();

		mLocationMgr = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		InitListView();
		InitSearchControl();
	}

	private void OnSearchEditTextChanged()
	{
		getSearchResult();
	}

	private void OnClickSearchButton()
	{
		getSearchResult();
	}

	// 키보드가 화면에 나타는 상태이면 화면에서 키보드를 감춘다.
	private void HideKeyboard()
	{
		mSearchEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh database helper and full stop list are loaded on every resume, so the list
		// reflects the database's current contents.
		mBusDB = new DBBusInfo(Context.MODE_PRIVATE, getActivity());
		mBusStopList = mBusDB.select_busstop_list_all();
		mVoiceButton.setVisibility(View.VISIBLE);
		mLocationButton.setVisibility(View.VISIBLE);
		mMapButton.setVisibility(View.GONE);

		// getSearchResult leaves around mode if it was active, so returning to the fragment always
		// shows the text search with the current filter.
		getSearchResult();
	}

	/**
	 * Rebuilds the adapter for whichever mode mNowlistView names, using the current list contents.
	 */
	protected void listViewReset()
    {
		if (mNowlistView.equals("around")) {
			mBusstopAdapterAround = new List_busstop_around(getActivity(), R.layout.busstop_listview_around, mListArray_around);
			mListView.setAdapter(mBusstopAdapterAround);
		}
		else {
			mBusstopAdapter = new BusStopAdapter(getActivity(), R.layout.busstop_listview,mListSearchResult);
			mListView.setAdapter(mBusstopAdapter);
		}
    }

	/**
	 * forceLayout only marks the field to be measured again on the next layout pass.
	 */
	public void getSearchResult()
	{
		refreshListViewSearch(mSearchEdit.getText().toString());
		mSearchEdit.forceLayout();
	}

	// 주변 정류장 List 표시부
	private Handler CalculateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The fragment may have left its activity while the distances were computed.
			if (isAdded()) refreshListViewAround();
		}
	};

	// 주변 검색 리스트 새로고침
	public void refreshListViewAround()
	{
		mNowlistView = "around";
		mMapButton.setVisibility(View.VISIBLE);
		mVoiceButton.setVisibility(View.GONE);
		mLocationButton.setVisibility(View.GONE);
		mBusstopAdapterAround = new List_busstop_around(getActivity(), R.layout.busstop_listview_around, mListArray_around);
		mListView.setAdapter(mBusstopAdapterAround);

		// 주변 정류장 > 정류장 선택
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				HideKeyboard();

				ListBusStop stop = (ListBusStop)adapter.getItemAtPosition(position);
				Intent i = new Intent(getActivity(), BusStopTimeActivity.class);
				i.putExtra("stopId", stop.getStopId());
				i.putExtra("title", stop.getStopName());
				startActivity(i);
			}
		});
	}

	// 일반 검색 리스트 새로고침
	public void refreshListViewSearch(String selectedTag)
	{
		if (mListSearchResult != null)
			mListSearchResult.clear();
		else
			mListSearchResult = new ArrayList<ListBusStop>();

		for (ListBusStop busstop : mBusStopList) {
			if (busstop.getStopName().contains(selectedTag) ||
					busstop.getStopNo().contains(selectedTag))
				mListSearchResult.add(busstop);
		}

		// Leaving around mode needs a new adapter and the search-mode buttons. Otherwise the
		// current adapter already wraps mListSearchResult, so a change notice is enough.
		if (mNowlistView.equals("around")) {
			mNowlistView = "search";
			mBusstopAdapter = new BusStopAdapter(getActivity(), R.layout.busstop_listview, mListSearchResult);
			mListView.setAdapter(mBusstopAdapter);
			mVoiceButton.setVisibility(View.VISIBLE);
			mLocationButton.setVisibility(View.VISIBLE);
			mMapButton.setVisibility(View.GONE);
		}
		else
			mBusstopAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		if (mLocation != null) {
			mLatPoint = mLocation.getLatitude();
			mLonPoint = mLocation.getLongitude();
			if (mIsCalculate) {
				calculateDistance();
				mLocationMgr.removeUpdates(this);
			}
		}
	}

	private void calculateDistance() {
		if (mIsCalculate) {
			try {
				// Clearing the flag before the thread starts means later fixes cannot start a
				// second computation until the button sets it again.
				mIsCalculate = false;
				// Taken here, as getActivity() is null once the fragment has left its activity.
				final Activity activity = getActivity();

				// 백그라운드에서 거리 계산 후 Handler로 UI 갱신
				Thread thread = new Thread() {
					public void run() {
						// Clearing the list here leaves it null until the sorted result is
						// assigned further down.
						mListArray_around = null;
						mBusstopAdapterAround = null;
						mBusDB = new DBBusInfo(Context.MODE_PRIVATE, activity);
						ArrayList<ListBusStop> stops = mBusDB.select_busstop_list_all();
						for (int i = 0; i < stops.size(); i++) {
							ListBusStop stop = stops.get(i);
							double aLon = stop.getLon();
							double aLat = stop.getLat();

							// The returned distance is multiplied by 1000 and then compared with
							// 1000 m below, so it is treated as kilometres. For example, 0.35
							// becomes 350 m and is kept, while 1.2 becomes 1200 m and is dropped.
							stop.setDistance(CalculateDistance.calculateDistance(mLatPoint, mLonPoint, aLat, aLon, 0) * 1000);
							stops.set(i, stop);
						}
						// 거리 순서로 정렬
						Collections.sort(stops, new Comparator<ListBusStop>() {
							@Override
							public int compare(ListBusStop s1, ListBusStop s2) {
								// Double.compare orders nearest first and gives NaN a consistent
								// place at the end.
								return Double.compare(s1.getDistance(), s2.getDistance()); // 오름차순
							}
						});
						// 1km 이내 정류장만 보여줌
						mListArray_around = new ArrayList<ListBusStop>();
						// Because the list is sorted, the kept stops form a prefix, and a stop
						// exactly 1000 m away is still included.
						for (int i = 0; i < stops.size(); i++) {
							ListBusStop aTempData = stops.get(i);
							if (aTempData.getDistance() <= 1000) // 단위: m
								mListArray_around.add(aTempData);
						}
						// 작업이 완료 되어 UI Thread에게 알려준다.
						CalculateHandler.sendEmptyMessage(0);
					}
				};
				thread.start();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without a fix the updates are still registered.
		mLocationMgr.removeUpdates(this);
	}

	/**
	 * No action when a provider is turned off; updates from the other provider still arrive.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
		// Only shows a toast; the registration made in requestLocation already covers the enabled
		// provider.
		Toast.makeText(getActivity(), "GPS 정보 수집 시작", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Caches the two text views of a search row so recycled rows skip findViewById.
	 */
	private class ViewHolder_busstop
	{
		public TextView stopName, stopNo;
	}

	/**
	 * Shows the stop name and number for text-search rows. items is the same list passed to the
	 * superclass, so changes made to mListSearchResult appear after notifyDataSetChanged.
	 */
	private class BusStopAdapter extends ArrayAdapter<ListBusStop>
	{
		private Context context;
		private int layoutResourceId;
		private ArrayList<ListBusStop> items = new ArrayList<ListBusStop>();
		private ViewHolder_busstop holder;

		public BusStopAdapter(Context context, int layoutResourceId, ArrayList<ListBusStop> objects)
		{
			super(context, layoutResourceId, objects);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if(convertView == null)
			{
				holder = new ViewHolder_busstop();
				// Casting the context to Activity requires an Activity context, which
				// getActivity() supplies.
				LayoutInflater vi = ((Activity) context).getLayoutInflater();
				v = vi.inflate(layoutResourceId, parent, false);

				holder.stopName = (TextView) v.findViewById(R.id.busstop_name);
				holder.stopNo = (TextView) v.findViewById(R.id.busstop_direction);
				holder.stopName.setTypeface(getTypeFont());
				holder.stopNo.setTypeface(getTypeFont());
				holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
				holder.stopNo.setTextColor(getResources().getColor(R.color.blue));
				// The "small" setting uses 18 and 14, which setTextSize reads as scaled pixels.
				// Other settings keep the layout's own sizes.
				if (getConfigFontSize().equals("small")) {
					holder.stopName.setTextSize(18);
					holder.stopNo.setTextSize(14);
				}

				v.setTag(holder);
			}
			else
				holder = (ViewHolder_busstop)v.getTag();

			ListBusStop data = items.get(position);
			if(data != null)
			{
				if(StringUtil.isNotEmpty(data.getStopName()))
					holder.stopName.setText(data.getStopName());

				// The number is blanked when missing, so a recycled row never shows the previous
				// stop's number.
				if(StringUtil.isNotEmpty(data.getStopNo()))
					holder.stopNo.setText(data.getStopNo());
				else
					holder.stopNo.setText("");
			}

			return v;
		}
	}

	private class ViewHolder_around
	{
		public TextView stopName, distance;
	}

	/**
	 * Shows nearby-stop rows as "name(number)" with the distance rounded to whole metres.
	 */
	private class List_busstop_around extends ArrayAdapter<ListBusStop>
	{
		private Context context;
		private int layoutResourceId;
		private ArrayList<ListBusStop> items = new ArrayList<ListBusStop>();
		private ViewHolder_around holder;

		public List_busstop_around(Context context, int layoutResourceId, ArrayList<ListBusStop> objects)
		{
			super(context, layoutResourceId, objects);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if(convertView == null)
			{
				holder = new ViewHolder_around();
				LayoutInflater vi = ((Activity) context).getLayoutInflater();
				v = vi.inflate(layoutResourceId, parent, false);

				holder.stopName = (TextView) v.findViewById(R.id.around_busstop_name);
				holder.distance = (TextView) v.findViewById(R.id.around_busstop_distance);
				holder.stopName.setTypeface(getTypeFont());
				holder.distance.setTypeface(getTypeFont());
				holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
				holder.distance.setTextColor(getResources().getColor(R.color.blue));
				if (getConfigFontSize().equals("small")) {
					holder.stopName.setTextSize(18);
					holder.distance.setTextSize(14);
				}

				v.setTag(holder);
			}
			else
				holder = (ViewHolder_around)v.getTag();

			ListBusStop data = items.get(position);
			if(data != null)
			{
				if(StringUtil.isNotEmpty(data.getStopName()))
					holder.stopName.setText(data.getStopName() + "(" + data.getStopNo() + ")");

				// Math.round rounds to the nearest metre. For example, 349.6 shows as "350 미터" and
				// 349.4 as "349 미터".
				long distance = Math.round(data.getDistance());
				holder.distance.setText(distance + " 미터");
			}

			return v;
		}
	}
}
