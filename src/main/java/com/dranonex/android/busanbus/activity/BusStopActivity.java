/*
 * A bus stop search screen that loads every stop from DBBusInfo and filters it by name or number
 * as the user types, speaks, or taps search, or lists the stops within 1000 metres of the current
 * location in order of distance. onResume loads mBusStopList and filters it with the saved
 * keyword; each text change runs getSearchResult and refreshListViewSearch over that list. The
 * location button sets mIsCalculate and starts location updates. The first fix runs
 * calculateDistance on a background thread, which posts to CalculateHandler so
 * refreshListViewAround swaps in the nearby adapter. mNowlistView tracks which list is shown, and
 * tapping a stop in either list returns it to the caller under "stopItem".
 */
package com.dranonex.android.busanbus.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.StaticEnum;
import com.dranonex.android.busanbus.beans.ListBusStop;
import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.map.ParcelableMapPointInfo;
import com.dranonex.android.busanbus.ui.widget.ButtonFloat;
import com.dranonex.android.busanbus.utils.CalculateDistance;
import com.dranonex.android.busanbus.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Also the LocationListener for both GPS and network updates, registered in requestLocation and
 * removed after the first useful fix or in onDestroy.
 */
public class BusStopActivity extends BaseActivity implements LocationListener {

    /**
     * Floating buttons: map is visible only while the nearby list is shown, while voice and
     * location are visible only with the search list or when scrolling stops.
     */
    private ButtonFloat mMapButton;
    private ButtonFloat mVoiceButton;
    private ButtonFloat mLocationButton;
    private ImageView mSearchButton;

    /**
     * Recreated on every onResume and again inside the distance thread; each instance is used only
     * to read the full stop list.
     */
    private DBBusInfo mBusDB = null;
    /**
     * Set from the "keyword" intent extra and from a voice result, then reapplied to the filter
     * and the field on each onResume outside the nearby view.
     */
    private String mKeyword = "";
    /**
     * The unfiltered source for searches, replaced by a fresh database read on every onResume.
     */
    private ArrayList<ListBusStop> mBusStopList = null;
    /**
     * Stops within 1000 metres sorted by ascending distance, built by the calculateDistance
     * thread; it is null before that thread has run.
     */
    private ArrayList<ListBusStop> mListArray_around = null;
    /**
     * The same list object backs mBusstopAdapter, so refreshListViewSearch clears and refills it
     * in place and a notifyDataSetChanged call is enough to redraw.
     */
    private ArrayList<ListBusStop> mListSearchResult = null;

    private LocationManager mLocationMgr = null;
    private BusStopAdapter mBusstopAdapter = null;
    private List_busstop_around mBusstopAdapterAround = null;
    private ListView mListView = null;
    private EditText mSearchEdit = null;
    /**
     * Armed only by the location button; onLocationChanged computes distances only while it is
     * true, and calculateDistance resets it, so one tap yields one computation.
     */
    private boolean mIsCalculate = false;
    /**
     * "around" while the nearby list is the adapter, "search" or "" otherwise; the scroll
     * listener, refreshListViewSearch and onResume branch on it.
     */
    public String mNowlistView = "";
    private Location mLocation = null;
    /**
     * Latitude and longitude of the latest fix, read by the distance thread when it computes each
     * stop's distance.
     */
    private double mLatPoint = 0;
    private double mLonPoint = 0;

    @SuppressLint("HandlerLeak")
    private Handler CalculateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshListViewAround();
        }
    };

    /**
     * Both lists exist before InitListView binds mBusstopAdapter to mListSearchResult.
     * InitListView runs before InitSearchControl because setText in InitSearchControl can fire the
     * watcher, and the watcher needs both the adapter and mBusStopList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busstop);

        Intent intent = getIntent();
        mKeyword = intent.getStringExtra("keyword");
        mBusStopList = new ArrayList<ListBusStop>();
        mListSearchResult = new ArrayList<ListBusStop>();

        mLocationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        InitToolbar();
        InitListView();
        InitSearchControl();
    }

    /**
     * Code 1 comes from the map button and code 3 from the location button; once granted, each
     * resumes the action that asked for permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    OnClickAroundMapButton();

                }
                return;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                   requestLocation();

                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only the toolbar home arrow is handled, by closing the screen; true is returned for every
     * item, so no item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    private void InitToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.busstop_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("정류장 검색");
    }

    /**
     * Clears the field, wires the search icon, and hooks the text watcher so that every keystroke
     * reruns the full filter over mBusStopList.
     */
    private void InitSearchControl(){
        mSearchEdit = (EditText)findViewById(R.id.busstop_edit_text);
        mSearchEdit.setText("");
        mSearchButton = (ImageView)findViewById(R.id.busstop_search_image);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                OnClickSearchButton();
            }
        });
        // A touch on the field while it already has focus drops the focus and hides the keyboard;
        // returning false still lets the EditText handle the touch.
        mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mSearchEdit.isFocused()) {
                    mSearchEdit.clearFocus();
                    HideKeyboard();
                }

                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                OnSearchEditTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets up the three floating buttons, the empty view, the search adapter, and the row tap that
     * returns the chosen stop.
     */
    private void InitListView(){

        mMapButton = (ButtonFloat) findViewById(R.id.busstop_map_button);
        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fine and coarse location must be granted; otherwise the request is made
                // with code 1, and onRequestPermissionsResult opens the map after a grant.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED

                        && ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    OnClickAroundMapButton();
                } else {
                    ActivityCompat.requestPermissions(BusStopActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }

            }
        });

        mVoiceButton = (ButtonFloat) findViewById(R.id.busstop_voice_button);
        mVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartRecognitionActivity();
            }
        });

        mLocationButton = (ButtonFloat) findViewById(R.id.busstop_station_button);
        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the watcher with "", which matches every stop because
                // String.contains("") is true. The flag is then armed so that the coming fix
                // computes distances.
                mSearchEdit.setText("");
                mIsCalculate = true;

                // Without both permissions the request uses code 3, whose grant calls
                // requestLocation.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED

                        && ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    requestLocation();

                } else {
                    ActivityCompat.requestPermissions(BusStopActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            3);
                }


            }
        });

        TextView empty = (TextView) findViewById(R.id.busstop_empty);
        empty.setText("검색 결과가 없습니다");
        mListView = (ListView) findViewById(R.id.busstop_list_view);
        // The empty view replaces the list whenever the current adapter has no rows, for example
        // when a query matches nothing.
        mListView.setEmptyView(empty);

        mBusstopAdapter = new BusStopAdapter(this, R.layout.busstop_listview, mListSearchResult);
        mListView.setAdapter(mBusstopAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped ListBusStop goes back to the caller with RESULT_OK and the screen
                // closes; refreshListViewAround later replaces this listener with one that behaves
                // the same way.
                ListBusStop data = (ListBusStop)parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("stopItem", data);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The floating buttons are hidden while the list moves and fade back in when it
                // stops, unless the around list keeps them hidden.
                if(scrollState == SCROLL_STATE_IDLE && !mNowlistView.equals("around")){
                    mVoiceButton.setVisibility(View.VISIBLE);
                    mLocationButton.setVisibility(View.VISIBLE);
                    mVoiceButton.startAnimation(AnimationUtils.loadAnimation(BusStopActivity.this, android.R.anim.fade_in));
                    mLocationButton.startAnimation(AnimationUtils.loadAnimation(BusStopActivity.this, android.R.anim.fade_in));
                } else {
                    mVoiceButton.setVisibility(View.GONE);
                    mLocationButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Registers with both providers at 0 ms and 0 m, so the first fix from either one reaches
     * onLocationChanged. A SecurityException from missing permission is only logged, and the toast
     * is skipped.
     */
    private void requestLocation(){
        try {
            mLocationMgr.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
            mLocationMgr.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);

            Toast.makeText(BusStopActivity.this, "현재 위치 정보를 확인하고 있습니다", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one free-form Korean result; the answer returns through onActivityResult under
     * AppString.ACTIVITY_STOP.
     */
    private void StartRecognitionActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "정류장 음성 검색");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            // Any exception, such as no activity to handle speech recognition, shows a toast.
            startActivityForResult(intent, AppString.ACTIVITY_STOP);
        } catch (Exception e) {
            Toast.makeText(BusStopActivity.this, "음성 인식을 사용할 수 없습니다", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a successful speech result is forwarded, and any exception while handling it is
     * swallowed, so a bad result leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == AppString.ACTIVITY_STOP)
                if (resultCode == RESULT_OK) {
                    handleActivityResult(requestCode, resultCode, data);
                }
        } catch (Exception e) {}
    }

    /**
     * Checks the codes again because it is public and can be called directly.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent results) {
        try {
            if (requestCode == AppString.ACTIVITY_STOP && resultCode == RESULT_OK) {
                // Only the first match is used; an empty list leaves the field and the keyword
                // unchanged.
                ArrayList<String> matches = results.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
                if (matches.size() > 0) {
                    // Spaces are removed and the text is upper-cased before searching, e.g. "부산 역"
                    // becomes "부산역". setText already fires the watcher, so the search then runs
                    // twice. It becomes the keyword, which onResume puts back in the field.
                    String keyString = StringUtil.upperCase(matches.get(0).replace(" ", ""));
                    mKeyword = keyString;
                    mSearchEdit.setText(keyString);
                    getSearchResult();
                }
            }
        } catch (Exception e) {}
    }

    private void OnSearchEditTextChanged(){
        getSearchResult();
    }

    private void OnClickSearchButton(){
        getSearchResult();
    }

    /**
     * Filters by whatever the field holds at call time, so typing, tapping the icon and voice
     * input all share one path.
     */
    public void getSearchResult() {
        String query = mSearchEdit.getText().toString();
        refreshListViewSearch(query);
        mSearchEdit.forceLayout();
    }

    /**
     * A stop matches when its name or number contains the query as a case-sensitive substring, and
     * matches keep the database order; for example, "12" matches the number "12034" and any name
     * containing "12". If the nearby list is showing, the screen switches back to search mode with
     * a new adapter over the same result list, and the button visibility is restored.
     */
    public void refreshListViewSearch(String query) {
        if (mListSearchResult != null) {
            mListSearchResult.clear();
        } else {
            mListSearchResult = new ArrayList<ListBusStop>();
        }

        ListBusStop item = null;
        for (int i = 0; i < mBusStopList.size(); i++) {
            item = mBusStopList.get(i);
            if (item.getStopName().contains(query) || item.getStopNo().contains(query)) {
                mListSearchResult.add(item);
            }
        }

        if(mNowlistView.equals("around")){
            mNowlistView = "search";
            mBusstopAdapter = new BusStopAdapter(this, R.layout.busstop_listview, mListSearchResult);
            mListView.setAdapter(mBusstopAdapter);
            mVoiceButton.setVisibility(View.VISIBLE);
            mLocationButton.setVisibility(View.VISIBLE);
            mMapButton.setVisibility(View.GONE);
        } else {
            // Still in search mode, so the existing adapter already points at the refilled list.
            mBusstopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used before searching and before leaving from the nearby list so that the keyboard does not
     * stay open.
     */
    private void HideKeyboard(){
        mSearchEdit.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }

    /**
     * Turns each nearby stop into a map point labelled "name(number)", with its distance rounded
     * to whole metres; for example, 412.6 becomes "413m". The whole list goes to MapViewActivity
     * as "point_data".
     */
    private void OnClickAroundMapButton() {
        ArrayList<ParcelableMapPointInfo> pointInfo = new ArrayList<>();
        for(int i=0; i<mListArray_around.size(); i++){
            ListBusStop item = mListArray_around.get(i);
            ParcelableMapPointInfo info = new ParcelableMapPointInfo();
            long distance = Math.round(item.getDistance());

            info.id = item.getStopId();
            info.name = item.getStopName()+"("+item.getStopNo()+")";
            info.direction = distance + "m";
            info.lon = item.getLon();
            info.lat = item.getLat();
            info.marker = StaticEnum.Markers.NORMAL.getValue();
            pointInfo.add(info);
        }
        Intent makeintent = new Intent(BusStopActivity.this, MapViewActivity.class);
        makeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        makeintent.putExtra("point_data", pointInfo);
        makeintent.putExtra("title", "주변 정류장");
        startActivity(makeintent);
    }

    /**
     * Switches to nearby mode: a new adapter is built over the latest mListArray_around, the map
     * button replaces voice and location, and the row tap now also hides the keyboard before
     * returning the stop.
     */
    public void refreshListViewAround(){
        mNowlistView = "around";
        mMapButton.setVisibility(View.VISIBLE);
        mVoiceButton.setVisibility(View.GONE);
        mLocationButton.setVisibility(View.GONE);
        mBusstopAdapterAround = new List_busstop_around(this, R.layout.busstop_listview_around, mListArray_around);
        mListView.setAdapter(mBusstopAdapterAround);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HideKeyboard();

                ListBusStop data = (ListBusStop)parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("stopItem", data);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Search-list rows use a holder kept in the view tag; typeface, colours and the small-font
     * sizes are set only when a row is first inflated, and recycled rows keep them.
     */
    private class BusStopAdapter extends ArrayAdapter<ListBusStop> {
        private Context context;
        private int layoutResourceId;
        private ArrayList<ListBusStop> items;
        private ViewHolder_busstop holder;

        public BusStopAdapter(Context context, int layoutResourceId, ArrayList<ListBusStop> items) {
           super(context, layoutResourceId, items);
           this.layoutResourceId = layoutResourceId;
           this.context = context;
           this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder_busstop();
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);

                holder.stopName = (TextView) convertView.findViewById(R.id.busstop_name);
                holder.stopNo = (TextView) convertView.findViewById(R.id.busstop_direction);
                holder.stopName.setTypeface(getTypeFont());
                holder.stopNo.setTypeface(getTypeFont());
                holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
                holder.stopNo.setTextColor(getResources().getColor(R.color.blue));
                // The "small" setting fixes the name at 18 and the number at 14; any other value
                // keeps the layout's sizes.
                if(getConfigFontSize().equals("small")){
                    holder.stopName.setTextSize(18);
                    holder.stopNo.setTextSize(14);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_busstop) convertView.getTag();
            }

            ListBusStop item = items.get(position);
            if (item != null) {
                if (StringUtil.isNotEmpty(item.getStopName())) {
                    holder.stopName.setText(item.getStopName());
                }
                // An empty stop number is written as "" so that a recycled row does not show the
                // previous stop's number.
                if (StringUtil.isNotEmpty(item.getStopNo())) {
                    holder.stopNo.setText(item.getStopNo());
                } else {
                    holder.stopNo.setText("");
                }
            }

            return convertView;
        }
    }

    private class ViewHolder_busstop {
        public TextView stopNo;
        public TextView stopName;
    }

    /**
     * Nearby-list rows show "name(number)" and the distance rounded to whole metres, for example
     * 87.4 shown as 87.
     */
    private class List_busstop_around extends ArrayAdapter<ListBusStop> {
        private Context context;
        private int layoutResourceId;
        private ArrayList<ListBusStop> items;
        private ViewHolder_around holder;

        public List_busstop_around(Context context, int layoutResourceId, ArrayList<ListBusStop> items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder_around();
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);

                holder.stopName = (TextView) convertView.findViewById(R.id.around_busstop_name);
                holder.distance = (TextView) convertView.findViewById(R.id.around_busstop_distance);
                holder.stopName.setTypeface(getTypeFont());
                holder.distance.setTypeface(getTypeFont());
                if(getConfigFontSize().equals("small")){
                    holder.stopName.setTextSize(18);
                    holder.distance.setTextSize(14);
                }
                holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
                holder.distance.setTextColor(getResources().getColor(R.color.blue));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_around) convertView.getTag();
            }


            ListBusStop item = items.get(position);
            if (item != null) {
                if (StringUtil.isNotEmpty(item.getStopName())) {
                    holder.stopName.setText(item.getStopName()+"("+item.getStopNo()+")");
                }

                long distance = Math.round(item.getDistance());
                holder.distance.setText(distance+ " 미터");
            }

            return convertView;
        }
    }

    private class ViewHolder_around {
        public TextView distance;
        public TextView stopName;
    }

    /**
     * Reads the full stop list again, so changes to the database appear after returning to this
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);
        mBusStopList = mBusDB.select_busstop_list_all();
        // mBusStopList is reloaded from the database on every resume before filtering. Setting the
        // text afterwards fires the TextWatcher and runs the same search again. The around list
        // stays when the user comes back to it, e.g. from the map.
        if (!mNowlistView.equals("around")) {
            refreshListViewSearch(mKeyword);
            mSearchEdit.setText(mKeyword);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a fix the updates are still registered.
        mLocationMgr.removeUpdates(this);
    }

    /**
     * The flag is cleared before the thread starts, so later fixes do not start more threads. The
     * thread reads every stop, scales CalculateDistance's result by 1000, sorts ascending and
     * keeps stops at or under 1000. For example, a result of 0.35 becomes 350 and is kept, while
     * 1.2 becomes 1200 and is dropped.
     */
    private void calculateDistance() {
        if (mIsCalculate) {
            try {
                mIsCalculate = false;
                Thread thread = new Thread() {
                    public void run() {
                        // The old nearby list and adapter are dropped before the new list is
                        // built.
                        mListArray_around = null;
                        mBusstopAdapterAround = null;
                        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, BusStopActivity.this);
                        ArrayList<ListBusStop> list_array_around = mBusDB.select_busstop_list_all();

                        /* 정류장별 거리 계산 (미터) */
                        for (int i = 0; i < list_array_around.size(); i++) {
                            ListBusStop data = list_array_around.get(i);
                            double distance = CalculateDistance.calculateDistance(mLatPoint, mLonPoint, data.getLat(), data.getLon(), 0);
                            data.setDistance(distance * 1000);
                            list_array_around.set(i, data);

                        }

                        /* list sorting by station distance */
                        Collections.sort(list_array_around, new Comparator<ListBusStop>() {
                            @Override
                            public int compare(ListBusStop value1, ListBusStop value2) {
                                // Double.compare gives an ascending order, nearest stop first, so
                                // the filtered list is already sorted.
                                return Double.compare(value1.getDistance(), value2.getDistance());
                            }
                        });

                        mListArray_around = new ArrayList<ListBusStop>();
                        for (int i = 0; i < list_array_around.size(); i++) {
                            ListBusStop data = list_array_around.get(i);

                            /* 거리 선정 */
                            if (data.getDistance() <= 1000) {
                                mListArray_around.add(data);
                            }

                        }
                        // The only hand-off back to the UI thread; refreshListViewAround runs when
                        // the handler processes this message.
                        CalculateHandler.sendEmptyMessage(0);
                    }
                };
                thread.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every fix updates the stored coordinates, but distances are computed only while the location
     * button's flag is armed. After that, updates from both providers are removed, so one tap
     * costs one computation.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        if (mLocation != null) {
            mLatPoint = mLocation.getLatitude();
            mLonPoint = mLocation.getLongitude();

            if (mIsCalculate) {
                calculateDistance();
                mLocationMgr.removeUpdates( this );
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Any provider being turned on, GPS or network, shows the same toast.
     */
    @Override
    public void onProviderEnabled(String s) {
        Toast.makeText(BusStopActivity.this, "GPS 정보 수집 시작", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
