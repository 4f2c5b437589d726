/*
 * Shows live arrival information for each bus line that passes one stop. onCreate loads the stop
 * from the local bus database using the intent's stopId and builds one row per line id in the
 * stop's through-bus list. It then starts a pull-to-refresh, whose listener copies the rows into
 * mFetchArray and runs GetDataTask off the main thread. The background pass writes arrival data
 * into the shared row objects, either one request per line or one whole-stop request depending on
 * API_TYPE, and posts handler messages so the main thread re-sorts and redraws. A row tap opens
 * the route screen, a long tap starts the alarm service, and the buttons refresh, add a favorite,
 * or open the map after a location permission check.
 */
package com.dranonex.android.busanbus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.Configuration;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.StaticEnum;
import com.dranonex.android.busanbus.beans.ListBusLine;
import com.dranonex.android.busanbus.beans.ListBusStop;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.beans.ListNowBusTime;
import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.map.ParcelableMapPointInfo;
import com.dranonex.android.busanbus.service.AlarmService;
import com.dranonex.android.busanbus.ui.pulltorefresh.PullToRefreshBase;
import com.dranonex.android.busanbus.ui.pulltorefresh.PullToRefreshListView;
import com.dranonex.android.busanbus.ui.widget.ButtonFloat;
import com.dranonex.android.busanbus.ui.widget.ButtonRectangle;
import com.dranonex.android.busanbus.ui.widget.UpdateMessageBox;
import com.dranonex.android.busanbus.utils.Convert;
import com.dranonex.android.busanbus.utils.GetDataFromWeb;
import com.dranonex.android.busanbus.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * getTypeFont and getConfigFontSize, which the adapter calls without qualification, come from the
 * superclass chain.
 */
public class BusStopTimeActivity extends BaseActivity {

    private Toolbar mToolbar;
    private String mTitle;
    /**
     * Comes from the intent extra and is the key for the stop lookup, the older per-line request,
     * and the whole-stop request.
     */
    private String mStopId;
    /**
     * Read from the stop record; getData uses it to choose between the two per-line requests.
     */
    private String mBStopId;
    private PullToRefreshListView mListView;
    private BusRealTimeAdapter mBusLineAdapter;
    /**
     * This same list instance is handed to the adapter, so clearing, filling or sorting it changes
     * what the list shows.
     */
    private ArrayList<ListNowBusTime> mListArray;
    // mListArray's rows as a refresh began, for the background pass to index while SortListView
    // reorders mListArray.
    private ArrayList<ListNowBusTime> mFetchArray;
    private ButtonFloat mRefreshButton;
    /**
     * Non-null once onCreate gets past its lookup check; the toolbar, alarm, favorite and map code
     * all read it without checking.
     */
    private ListBusStop mNowBusStop;
    // 정류장을 지나는 노선리스트
    private String[] mThroughBus;
    private DBBusInfo mBusDB;
    /**
     * Zero selects one request per line; any other value selects a single whole-stop request. It
     * stays 0 when API_TYPE is missing or is not a number.
     */
    private int api_mode = 0;
    private AdlibManager mManager;

    /*
     * 광고 적용하기
     */
    public void setAdsContainer(int id) {
        mManager.setAdsContainer(id);
    }

    /*
     * 광고 적용하기
     */
    @Override
    protected void onResume() {
        mManager.onResume(this);
        super.onResume();
    }

    /*
     * 광고 적용하기
     */
    @Override
    protected void onDestroy() {
        // mManager is built in onCreate before the missing-stop check, so it exists here even when
        // onCreate finishes early.
        mManager.onDestroy(this);
        super.onDestroy();
    }

    /*
     * 광고 적용하기
     */
    @Override
    protected void onPause() {
        mManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation; finish() below applies the matching exit animation.
        overridePendingTransition(R.anim.start_left_to_right, R.anim.start_exit);
        setContentView(R.layout.activity_bus_stoptime);

        // 광고 적용하기
        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);
        // Registers ad view classes by platform name. This must happen before setAdsContainer
        // attaches the container.
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdam"); // 실제뷰
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdmob"); // 실제뷰

        setAdsContainer(R.id.ads);
        /**
         * Initialize Variable
         */
        Intent intent = getIntent();
        // The title extra is used only to build the toolbar title.
        mTitle = intent.getStringExtra("title");
        mStopId = intent.getStringExtra("stopId");
        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);
        // 해당 stopId로 정류장 정보를 가져온다.
        mNowBusStop = mBusDB.select_busstop_stopId(mStopId);

        // 만약 해당 stopId로 정류장 정보가 없다면 activity를 닫는다.
        if(mNowBusStop == null) {
            Toast.makeText(this, "정류장 정보가 없습니다", Toast.LENGTH_SHORT).show();
            // Returning right after finish skips the rest of setup. Without it, InitToolbar and
            // RefreshListView would read the null stop.
            finish();
            return;
        }
        // The through-bus field is split on commas just below. For example, "12,34" gives two line
        // ids and so two rows, in that order.
        mBStopId = mNowBusStop.getbStopId();

        // 해당 정류장을 경유하는 노선들을 얻는다.
        mThroughBus = mNowBusStop.getThroughBusId().split(",");

        /*
         * 버스노선 길게 누르면 알람 등록된다는 안내
         */
        Toast.makeText(this, "노선을 길게 누르면 도착알람을 등록합니다", Toast.LENGTH_SHORT).show();
        // API_TYPE 설정값으로 도착 정보 요청 방식을 정한다.
        try {
            // A parse failure or missing setting is swallowed, which leaves api_mode at 0.
            api_mode = Integer.parseInt(Configuration.getInstance().GetValue("API_TYPE"));
        } catch(Exception ex) {
        }
        /**
         * Request Initialize
         */
        InitToolbar();
        InitButton();
        InitListView();

        /**
         * ListView First Data & Event Set
         */
        RefreshListView();
    }

    /**
     * 리프레시 리스트뷰
     * request하지는 않고, 이미 데이터베이스에 저장된 데이터로 갱신한다.
     * 데이터 갱신 request는 setRefreshing()에서 이루어진다.
     */
    public void RefreshListView() {
        // 기존 데이터 삭제
        mListArray.clear();
        // 리스트 뷰에 표시할 데이터 설정 및 대입
        ListBusLine cur_busline;
        // Rebuilds rows from the database only: each id in mThroughBus becomes one fresh
        // ListNowBusTime with no arrival data yet. setRefreshing then starts the refresh cycle
        // whose listener fetches the live data.
        ListNowBusTime _busTime;
        for(int i=0;i<mThroughBus.length;i++) {
            String busId = mThroughBus[i];
            // Each through-bus id is expected to exist in the line table; the row copies the id,
            // type, name, and the line fields later tested by getAllData.
            cur_busline = mBusDB.select_busline_busId(busId);
            _busTime = new ListNowBusTime();
            _busTime.setBusId(cur_busline.getBusId());
            _busTime.setBusType(cur_busline.getBusType());
            _busTime.setBusName(cur_busline.getBusName());
            _busTime.setLinenm(cur_busline.getLinenm());
            _busTime.setLineId(cur_busline.getLineid());
            // The direction for this line at this stop. It is later passed to the route screen and
            // the alarm service.
            _busTime.setMoveDir(mBusDB.getDirection(busId, mStopId));
            mListArray.add(_busTime);
        }
        // 리스트에 데이터 넣어주고
        mBusLineAdapter.notifyDataSetChanged();
        // pull to refresh 작동
        mListView.setRefreshing();
    }

    /*
     * 도착알람이 등록되어있는지 여부 판단
     */
    private boolean isAlarmServiceRunning() {
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Matches by class name only, so any running AlarmService blocks a new alarm, whatever
        // stop or line it was started for.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AlarmService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /*
     * 위치 접근권한 요청 결과 처리
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 is the one passed by the map button's permission request.
        switch (requestCode) {
            case 3: {
                // Only the first result, fine location, is checked. On denial nothing happens and
                // the map stays closed.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    startMapView();
                }
                break;
            }
        }
    }

    /**
     * 리스트 뷰 초기화 및 이벤트 설정
     */
    private void InitListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.busstoptime_list_view);
        TextView emptyText = (TextView) findViewById(R.id.busstoptime_empty_text);
        // The empty text is shown while the adapter has no rows, for example a stop whose
        // through-bus list gives no rows.
        mListView.setEmptyView(emptyText);
        // 리스트 뷰 아이템 리스트 초기화
        mListArray = new ArrayList<ListNowBusTime>();
        // The adapter is given mListArray itself, not a copy, so later edits to that list reach
        // the view.
        mBusLineAdapter = new BusRealTimeAdapter(this, R.layout.busstop_time_listview,
                mListArray);
        mListView.setAdapter(mBusLineAdapter);

        // 리스트 뷰 새로고침 리스너 설정
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 새로고침 레이블 설정
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                mFetchArray = new ArrayList<ListNowBusTime>(mListArray);
                // The copy holds the same row objects as mListArray, so values the background
                // writes still show in the list, while SortListView can reorder mListArray without
                // moving indexes under the worker. execute runs doInBackground on a worker thread
                // and onPostExecute on the main thread.
                new GetDataTask().execute();
            }
        });

        /**
         * 리스트뷰 클릭시 동작을 설정
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the parent adapter view by position, not from mListArray by
                // index.
                ListNowBusTime curItem = (ListNowBusTime) parent.getItemAtPosition(position);
                // 노선 실시간 버스 정류장 현황
                Intent _intent = new Intent(BusStopTimeActivity.this, BusRouteActivity.class);
                _intent.putExtra("busId", curItem.getBusId());
                _intent.putExtra("direction", curItem.getMoveDir());
                // The route screen gets the line id and the direction that RefreshListView stored
                // for this stop.
                _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(_intent);
            }
        });
        
        /*
   * 버스노선 길게 누르면 알람 등록하도록 설정
   */
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // 이미 서비스가 등록되어 있다면 안내메세지를 띄우고 종료
                if(BusStopTimeActivity.this.isAlarmServiceRunning()) {
                    Toast.makeText(BusStopTimeActivity.this, "이미 알람이 등록된 상태입니다", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so the normal item click does not
                    // also open the route screen.
                    return true;
                }
                // Any exception while starting the service or screen is swallowed, and the long
                // press still counts as handled.
                try {
                    ListNowBusTime _curitem = (ListNowBusTime) parent
                            .getItemAtPosition(position);
                    Intent alarmIntent = new Intent(BusStopTimeActivity.this, AlarmService.class);
                    alarmIntent.putExtra("stopId", mNowBusStop.getStopId());
                    alarmIntent.putExtra("busId", _curitem.getBusId());
                    alarmIntent.putExtra("moveDir", _curitem.getMoveDir());
                    // The service receives the stop id, line id and direction; the alarm screen is
                    // opened right after.
                    startService(alarmIntent);
                    // 알람 화면 표시
                    Intent intent = new Intent(BusStopTimeActivity.this, AlarmActivity.class);
                    startActivity(intent);
                } catch(Exception ex) {
                }
                return true;
            }

        });
    }

    /**
     * 버튼 초기화 및 이벤트 적용
     */
    private void InitButton() {
        // All three buttons share one listener that branches on the view id.
        mRefreshButton = (ButtonFloat) findViewById(R.id.busstoptime_refresh_button);
        ButtonRectangle favoriteButton = (ButtonRectangle) findViewById(R.id.busstoptime_favorite_button);
        ButtonRectangle mapButton = (ButtonRectangle) findViewById(R.id.busstoptime_map_button);
        mRefreshButton.setOnClickListener(mButtonClickListener);
        favoriteButton.setOnClickListener(mButtonClickListener);
        mapButton.setOnClickListener(mButtonClickListener);
    }

    /**
     * Builds a one-marker list for the current stop. The marker's direction field carries the stop
     * number, and the map title is read from the action bar, so InitToolbar must have run first.
     */
    private void startMapView() {
        ArrayList<ParcelableMapPointInfo> pointInfo = new ArrayList<ParcelableMapPointInfo>();
        ParcelableMapPointInfo marker = new ParcelableMapPointInfo();
        marker.id = "0";
        marker.name = mNowBusStop.getStopName();
        marker.direction = mNowBusStop.getStopNo();
        marker.lon = mNowBusStop.getLon();
        marker.lat = mNowBusStop.getLat();
        marker.marker = StaticEnum.Markers.NORMAL.getValue();
        pointInfo.add(marker);
        Intent intent = new Intent(BusStopTimeActivity.this, MapViewActivity.class);
        // CLEAR_TOP brings an existing map screen in the task to the front with this stop's data,
        // instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("point_data", pointInfo);
        intent.putExtra("title", getSupportActionBar().getTitle());
        startActivity(intent);
    }

    View.OnClickListener mButtonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // refresh
                case R.id.busstoptime_refresh_button:
                    // Goes through the same refresh listener as a pull-down, so it snapshots rows
                    // and starts a new GetDataTask.
                    mListView.setRefreshing();
                    break;
                // favorite
                case R.id.busstoptime_favorite_button:
                    String stopName = mNowBusStop.getStopName();
                    // Opens an input dialog. The positive callback receives the text the user
                    // entered, which becomes the favorite's title.
                    UpdateMessageBox.show(BusStopTimeActivity.this, BusStopTimeActivity.this, "즐겨찾기 추가", stopName, null,
                            "확인", "취소", new UpdateMessageBox.iUpdateMessageBoxResult() {

                                @Override
                                public void OnPostiveListener(Object sender, String user_msg) {
                                    ListFavorite _favorite = new ListFavorite();
                                    // Stored with type 0 and the stop id; the subtitle is the stop
                                    // name followed by the stop number in parentheses.
                                    _favorite.setType(0);
                                    _favorite.setId(mNowBusStop.getStopId());
                                    _favorite.setTitle(user_msg);
                                    _favorite.setSubtitle(mNowBusStop.getStopName() + "(" + mNowBusStop.getStopNo() + ")");
                                    // favorite 등록
                                    if(new DBFavorite(Context.MODE_PRIVATE, BusStopTimeActivity.this).insert_favorite(_favorite)) {
                                        Toast.makeText(BusStopTimeActivity.this, "즐겨찾기 등록 완료", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(BusStopTimeActivity.this, "즐겨찾기 등록 실패", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void OnNegativeListener(Object sender, String user_msg) {
                                }
                            });
                    break;
                case R.id.busstoptime_map_button:
                    // marshmallow permission check
                    if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startMapView();
                    } else {
                        ActivityCompat.requestPermissions(BusStopTimeActivity.this, new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION }, 3);
                    }
                    break;
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so its messages run there. It
     * redraws rows after getAllData has reset them, without reordering.
     */
    private Handler resetHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mListView.getRefreshableView().invalidateViews();
        }
    };
    /**
     * Receives one message per row update from the background pass, so the list re-sorts and
     * redraws step by step as results arrive.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SortListView();
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_right_to_left);
    }

    /**
     * Set Toolbar
     */
    private void InitToolbar() {
        mToolbar = (Toolbar)findViewById(R.id.busstoptime_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the intent title followed by the stop number in parentheses, for example a
        // title of "Main St" and stop number "123" give "Main St(123)".
        getSupportActionBar().setTitle(mTitle + '(' + mNowBusStop.getStopNo() + ')');
    }

    /**
     * Set ActionBar Event Receiver
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow does anything, but every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * ListView Item 단위별 데이터 요청
     * @param listIndex 리스트 인덱스
     * @throws Exception
     */
    private void getData(int listIndex) throws Exception {
        // 웹에서 현재 정보를 가져온다.
        GetDataFromWeb _getData = new GetDataFromWeb();
        // Reads from the snapshot, so listIndex stays valid even after a sort reorders mListArray.
        ListNowBusTime busTime = mFetchArray.get(listIndex);
        // A null mBStopId also takes this branch, since "".equals(null) is false. Only an exact
        // empty string uses the older request, which then asks by the stop id.
        if(!"".equals(mBStopId)) {
            // The row object itself is passed in and nothing is returned, so results reach the
            // screen through the shared row.
            _getData.getNowBusArrivalInfo2(mBStopId, busTime);
        } else {
            // bStopId가 없으면 기존 방식으로 정보를 가져온다.
            _getData.getNowBusArrivalInfo(mStopId, busTime);
        }
    }
    
    /**
     * 백그라운드 쓰레드
     */
    public class GetDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the worker thread, which is why the data pass reaches the views only through the
         * two handlers.
         */
        @Override
        protected Void doInBackground(Void... params) {
            PullDownRefresh();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the whole pass, then ends the pull-to-refresh
            // animation.
            refreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     *  데이터 업데이트
     */
    private void getAllData() {
        // The count is taken once. The loops below index the copy, which keeps its size and order
        // for the whole background pass.
        int _ListCount = mFetchArray.size();
        // view state reset
        for (int i = 0; i < _ListCount; i++) {
            // Each snapshot row is cleared before any request, so stale arrivals are not shown
            // next to new ones; resetHandler then redraws the cleared rows.
            mFetchArray.get(i).Reset();
        }
        resetHandler.sendEmptyMessage(0);

        try {
            if(api_mode==0) {
                for (int i = 0; i < _ListCount; i++) {
                    // A row lacking lineId or linenm gets a message instead of a request. A null
                    // value here throws, and the pass moves to the catch below.
                    if(!mFetchArray.get(i).getLineId().equals("")&&!mFetchArray.get(i).getLinenm().equals("")) {
                        // 실제 데이터를 받아오는 부분
                        getData(i);
                    } else {
                        // lineId, linenm이 없으면 도착 정보를 지원하지 않는다.
                        mFetchArray.get(i).setMessage("도착 정보를 지원하지 않습니다.");
                    }
                    // 뷰를 갱신한다.
                    handler.sendEmptyMessage(0);
                }
            } else {
                // Any nonzero api_mode goes straight to the single whole-stop request.
                getOtherNowBus();
            }
        } catch(Exception ex) {
            // Any exception in the per-line loop moves to the whole-stop request. That request
            // rewrites every row, including rows the loop already filled.
            getOtherNowBus();
        }
    }
    
    // 다른 방식으로 정류장 전체 도착 정보를 가져온다.
    private void getOtherNowBus() {
        // 데이터를 가져오는 부분
        GetDataFromWeb _dataDownload = new GetDataFromWeb();
        // One request by stop id returns arrivals for the whole stop, and they are matched to rows
        // by busId below.
        ArrayList<ListNowBusTime> currentBusList = _dataDownload.getOtherNowBusArrivalInfo(mStopId);
        boolean _isRun=false;
        for(int i=0;i<mFetchArray.size();i++) {
            _isRun = false;
            if(!mFetchArray.get(i).getLineId().equals("")&&!mFetchArray.get(i).getLinenm().equals("")) {
                for(int j=0;j<currentBusList.size();j++) {
                    // The first result with the same busId wins; break stops the search for that
                    // row.
                    if(currentBusList.get(j).getBusId().equals(mFetchArray.get(i).getBusId())) {
                        // A "-" stop count marks no approaching bus. Clearing remainTime1 sorts
                        // the row last and hides its first bus block.
                        if(currentBusList.get(j).getRemainStopCount1().equals("-")) {
                            mFetchArray.get(i).setMessage("도착 예정인 버스가 없습니다.");
                            mFetchArray.get(i).setRemainTime1("");
                        } else {
                            // Suffixes are appended to the raw values, for example "3" and "5"
                            // become "3 개소 전" and "5분". The comparator strips the "분" suffix back
                            // off, giving 5.
                            mFetchArray.get(i).setRemainStopCount1(currentBusList.get(j).getRemainStopCount1()+" 개소 전");
                            mFetchArray.get(i).setRemainTime1(currentBusList.get(j).getRemainTime1()+"분");
                            mFetchArray.get(i).setMessage("");
                        }
                        // 뷰를 갱신한다.
                        handler.sendEmptyMessage(0);
                        _isRun = true;
                        break;
                    }
                }
                // A supported row with no matching result gets the no-information message.
                if(!_isRun) {
                    mFetchArray.get(i).setMessage("도착 정보가 없습니다.");
                    // 뷰를 갱신한다.
                    handler.sendEmptyMessage(0);
                }
            } else {
                // No handler message is sent for these rows; they show their message on the next
                // redraw.
                mFetchArray.get(i).setMessage("도착 정보를 지원하지 않습니다.");
            }
        }
    }

    /**
     * 남은시간에 따른 리스트 뷰 정렬
     */
    public void SortListView() {
        // Sorts by minutes left for the first bus. A value that is null, empty, or lacks the "분"
        // suffix ranks as 1000, so for example "3분" against "" compares 3 with 1000 and the timed
        // row comes first.
        Comparator<ListNowBusTime> times = new Comparator<ListNowBusTime>() {

            public int compare(ListNowBusTime left, ListNowBusTime right) {
                int ileft = 1000;
                int iright = 1000;
                if (left.getRemainTime1() != null&&!left.getRemainTime1().equals("")&&left.getRemainTime1().contains("분"))
                    ileft = Convert.ToInt(left.getRemainTime1().replace("분", ""));
                if (right.getRemainTime1() != null&&!right.getRemainTime1().equals("")&&right.getRemainTime1().contains("분"))
                    iright = Convert.ToInt(right.getRemainTime1().replace("분", ""));


                return ileft == iright ? 0 : ileft > iright ? 1 : -1;
            }

        };

        // Only mListArray, the adapter's list, is reordered; Collections.sort is stable, so rows
        // with equal minutes keep their order. invalidateViews redraws the visible rows in the new
        // order.
        Collections.sort(mListArray, times);
        mListView.getRefreshableView().invalidateViews();
    }

    /**
     * 설정값을 적용하고 PullToRefresh를 시작한다.
     */
    public void PullDownRefresh() {
        // Called from doInBackground, so it runs on the worker thread.
        getAllData();
    }

    /**
     * 데이터 갱신 끝
     */
    public void refreshComplete() {
        mListView.onRefreshComplete();
    }

    // ListView View(Cell) Holder Class
    private class ViewHolder_busRealTime {
        /**
         * Caches one inflated row's child views so recycled rows skip findViewById.
         */
        public TextView busName;
        public ImageView busType;
        public LinearLayout layoutBus1;
        public LinearLayout layoutBus2;
        public TextView direction;
        public TextView remainTime;
        public TextView remainTime1;
        public TextView remainTime2;
        public TextView message;
        public TextView nowStopName1;
        public TextView nowStopName2;
        public TextView remainStopCount1;
        public TextView remainStopCount2;
    }


    // Bus Real Time Information
    private class BusRealTimeAdapter extends ArrayAdapter<ListNowBusTime> {
        private Context context;
        private int layoutResourceId;
        /**
         * One holder field is shared across calls and reassigned at the start of each getView
         * before use.
         */
        private ViewHolder_busRealTime holder;
        private ArrayList<ListNowBusTime> items;

        /**
         * These lists are built when a row view is inflated, and recycled rows read them later.
         * type_icons is indexed by busType minus 1.
         */
        private ArrayList<Drawable> type_icons = null;
        private ArrayList<Integer> text_colors = null;

        public BusRealTimeAdapter(Context context, int layoutResourceId, ArrayList<ListNowBusTime> items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        /*
         * listview
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a recycled row whose holder is stored in its tag.
            View row = convertView;
            if (row == null) {
                holder = new ViewHolder_busRealTime();
                row = ((Activity) context).getLayoutInflater().inflate(
                        layoutResourceId, parent, false);
                holder.busType = (ImageView) row
                        .findViewById(R.id.busstop_time_busType);
                holder.busName = (TextView) row
                        .findViewById(R.id.busstop_time_busName);
                holder.direction = (TextView) row
                        .findViewById(R.id.busstop_time_direction);
                holder.layoutBus1 = (LinearLayout) row
                        .findViewById(R.id.busstop_time_layout_bus1);
                holder.layoutBus2 = (LinearLayout) row
                        .findViewById(R.id.busstop_time_layout_bus2);
                holder.remainTime = (TextView) row
                        .findViewById(R.id.busstop_time_remainTime);
                holder.nowStopName1 = (TextView) row
                        .findViewById(R.id.busstop_time_nowStopName1);
                holder.nowStopName2 = (TextView) row
                        .findViewById(R.id.busstop_time_nowStopName2);
                holder.remainStopCount1 = (TextView) row
                        .findViewById(R.id.busstop_time_remainStopCount1);
                holder.remainStopCount2 = (TextView) row
                        .findViewById(R.id.busstop_time_remainStopCount2);
                holder.remainTime1 = (TextView) row
                        .findViewById(R.id.busstop_time_remainTime1);
                holder.remainTime2 = (TextView) row
                        .findViewById(R.id.busstop_time_remainTime2);
                holder.message = (TextView) row
                        .findViewById(R.id.busstop_time_message);

                // 설정폰트 적용
                holder.busName.setTypeface(getTypeFont());
                holder.direction.setTypeface(getTypeFont());
                holder.nowStopName1.setTypeface(getTypeFont());
                holder.remainStopCount1.setTypeface(getTypeFont());
                holder.remainTime1.setTypeface(getTypeFont());
                holder.nowStopName2.setTypeface(getTypeFont());
                holder.remainStopCount2.setTypeface(getTypeFont());
                holder.remainTime2.setTypeface(getTypeFont());
                holder.message.setTypeface(getTypeFont());

                // 설정폰트사이즈 적용
                if(getConfigFontSize().equals("small")) {
                    holder.busName.setTextSize(20f);
                    holder.direction.setTextSize(13f);
                    holder.nowStopName1.setTextSize(13f);
                    holder.remainStopCount1.setTextSize(13f);
                    holder.remainTime1.setTextSize(13f);
                    holder.nowStopName2.setTextSize(13f);
                    holder.remainStopCount2.setTextSize(13f);
                    holder.remainTime2.setTextSize(13f);
                    holder.message.setTextSize(13f);
                }

                // busType 별 아이콘 (busType 1부터 순서대로)
                type_icons = new ArrayList<Drawable>();
                type_icons.add(context.getResources().getDrawable(R.drawable.bus_1));
                type_icons.add(context.getResources().getDrawable(R.drawable.bus_2));
                type_icons.add(context.getResources().getDrawable(R.drawable.bus_3));
                type_icons.add(context.getResources().getDrawable(R.drawable.bus_4));
                type_icons.add(context.getResources().getDrawable(R.drawable.bus_5));
                // 텍스트 색상
                text_colors = new ArrayList<Integer>();
                text_colors.add(Color.parseColor("#b32a2a"));
                text_colors.add(Color.parseColor("#408233"));
                text_colors.add(Color.parseColor("#0040f7"));
                text_colors.add(Color.parseColor("#d28100"));
                text_colors.add(Color.parseColor("#5700f7"));
                text_colors.add(Color.parseColor("#834fe3"));

                // Color change
                int directionColor = Color.rgb(109, 109, 109);
                holder.direction.setTextColor(directionColor);
                holder.remainTime.setTextColor(text_colors.get(0));
                holder.nowStopName1.setTextColor(directionColor);
                holder.nowStopName2.setTextColor(directionColor);
                holder.remainStopCount1.setTextColor(text_colors.get(2));
                holder.remainStopCount2.setTextColor(text_colors.get(2));
                holder.remainTime1.setTextColor(text_colors.get(0));
                holder.remainTime2.setTextColor(text_colors.get(0));
                holder.message.setTextColor(text_colors.get(0));
                // Tag 지정
                row.setTag(holder);
            } else {
                holder = (ViewHolder_busRealTime) row.getTag();
            }
            // items is mListArray, so the position follows the current sorted order.
            ListNowBusTime item = items.get(position);
            if (item != null) {
                // 버스 Type
                holder.busType.setImageDrawable(type_icons.get(item.getBusType()-1));
                // 버스명
                holder.busName.setText(Html.fromHtml("<b>"+item.getBusName()+"</b>"));
                // 방향
                if(StringUtil.isNotEmpty(item.getDirection())) {
                    holder.direction.setText(item.getDirection());
                    holder.direction.setVisibility(View.VISIBLE);
                } else {
                    holder.direction.setVisibility(View.GONE);
                }

                // 잔여시간
                if(StringUtil.isNotEmpty(item.getRemainTime1())) {
                    holder.layoutBus1.setVisibility(View.VISIBLE);
                    holder.remainStopCount1.setText(item.getRemainStopCount1());
                    holder.nowStopName1.setText(item.getBusNo1()+" 차량");
                    holder.remainTime.setText(item.getRemainTime1());
                    holder.remainTime1.setText(item.getRemainTime1());
                } else {
                    holder.layoutBus1.setVisibility(View.GONE);
                    holder.remainTime.setText("");
                }
                // 잔여시간 2
                if(StringUtil.isNotEmpty(item.getRemainTime2())) {
                    holder.layoutBus2.setVisibility(View.VISIBLE);
                    holder.remainStopCount2.setText(item.getRemainStopCount2());
                    holder.nowStopName2.setText(item.getBusNo2()+" 차량");
                    holder.remainTime2.setText(item.getRemainTime2());
                } else {
                    holder.layoutBus2.setVisibility(View.GONE);
                }
                // The message line is hidden when empty, so rows with arrival data show no
                // leftover text.
                if(StringUtil.isNotEmpty(item.getMessage())) {
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(item.getMessage());
                } else {
                    holder.message.setVisibility(View.GONE);
                }
            }
            return row;
        }
    }
}
