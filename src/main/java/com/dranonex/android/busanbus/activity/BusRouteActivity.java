/*
 * Shows the stops of one bus line in one direction, loaded from the local database by the bus id
 * passed in the intent, and overlays live bus positions fetched from the web. Stops come from
 * RefreshListView into mBusRouteList. A background GetDataTask runs PullDownRefresh, which clears
 * and then marks items of that same list in place. It then posts to the handler, which redraws the
 * rows and updates the bus count. onCreate must load mNowBusLine and build the toolbar and list
 * view before RefreshListView runs, because every later step reads them.
 */
package com.dranonex.android.busanbus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.annotation.NonNull;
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
import com.dranonex.android.busanbus.beans.ListBusRoute;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.beans.ListNowBusPosition;
import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.map.ParcelableMapPointInfo;
import com.dranonex.android.busanbus.ui.pulltorefresh.PullToRefreshBase;
import com.dranonex.android.busanbus.ui.pulltorefresh.PullToRefreshListView;
import com.dranonex.android.busanbus.ui.widget.ButtonFloat;
import com.dranonex.android.busanbus.ui.widget.ButtonRectangle;
import com.dranonex.android.busanbus.ui.widget.UpdateMessageBox;
import com.dranonex.android.busanbus.utils.Convert;
import com.dranonex.android.busanbus.utils.GetDataFromWeb;

import java.util.ArrayList;

/**
 * 노선 경로
 */
public class BusRouteActivity extends BaseActivity {
    /**
     * Line id taken from the "busId" extra. It keys every database query here and is forwarded to
     * the schedule screen.
     */
    private String mBusId;
    private ButtonFloat mRefreshButton;
    /**
     * Either 1 or -1 after onCreate, since an extra of 0 is mapped to -1. It is flipped by the
     * direction button, passed to the stop query and the live-position lookup, and stored at the
     * front of a favorite's subtitle.
     */
    private int mDirection = 1;
    /**
     * Line record loaded once in onCreate and read without null checks by the title, info, button
     * and favorite code, so the bus id must exist in the database.
     */
    private ListBusLine mNowBusLine;
    /**
     * Replaced on every RefreshListView call. The same list instance is handed to the adapter, so
     * changes PullDownRefresh makes to its items show up after invalidateViews without building a
     * new adapter.
     */
    private ArrayList<ListBusRoute> mBusRouteList;
    /**
     * Live positions returned by the most recent web fetch; each refresh overwrites them.
     */
    private ArrayList<ListNowBusPosition> mNowBusPosition;
    private DBBusInfo mBusDB;
    /**
     * Number of stops matched to a bus with a non-empty bus number during the last refresh. The
     * handler displays it.
     */
    private int mbusCount;
    private TextView mBusCountText;
    /**
     * Created on the first getData call and reused afterwards; the handler dismisses it after each
     * fetch.
     */
    private ProgressDialog mProgress;
    private Toolbar mToolbar;
    private BusRouteAdapter mBusrouteAdapter;
    private PullToRefreshListView mListView;
    private AdlibManager mManager;
    private String[] mBusType = {"좌석", "일반", "급행", "마을"};
    /**
     * Selects the live-position source in PullDownRefresh. 0 uses getNowBusrouteBus and any other
     * value uses getNowBusrouteBus2.
     */
    private int mApiType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.start_left_to_right, R.anim.start_exit);
        setContentView(R.layout.activity_busroute);

        // The ad manager is created before any lifecycle callback forwards to it in onResume,
        // onPause and onDestroy.
        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);
        // Platforms are bound to ad view classes by fully qualified name strings, so renaming
        // those classes breaks the binding without a compile error.
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdmob");

        setAdsContainer(R.id.ads);

        // The toolbar has to be the support action bar before SetTitle calls getSupportActionBar,
        // and before InitBusLineInfo colours mToolbar.
        InitToolbar();

        Intent intent = getIntent();
        mBusId = intent.getStringExtra("busId");
        mDirection = intent.getIntExtra("direction", 1);

        // 버스 정보를 얻어온다.
        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);
        // Loaded before the Init methods below, since each of them dereferences it.
        mNowBusLine = mBusDB.select_busline_busId(mBusId);

        try {
            // If reading or parsing the setting throws for any reason, the catch falls back to the
            // first API type.
            mApiType = Integer.parseInt(Configuration.getInstance().GetValue("API_TYPE"));
        } catch (Exception e) {
            mApiType = 0;
        }

        // 방향 0은 -1로 처리한다.
        if (mDirection == 0) {
            mDirection = -1;
        }

        // Order matters here. InitListView assigns mListView before RefreshListView sets its
        // adapter, and RefreshListView ends with getData, which starts the first live fetch.
        SetTitle();
        InitBusLineInfo();
        InitListView();
        InitButton();

        RefreshListView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 3 matches the one sent by the map button. The map opens only when the first
        // result, fine location, is granted. A denial or an empty result does nothing.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMapView();
                }
                break;
        }
    }

    /**
     * Passes the layout id of the ad view container to the ad manager.
     */
    public void setAdsContainer(int container) {
        mManager.setAdsContainer(container);
    }

    @Override
    protected void onResume() {
        mManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mManager.onDestroy(this);
        super.onDestroy();
    }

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

    private void InitToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.busroute_toolbar);
        setSupportActionBar(mToolbar);
        // Shows the up arrow. onOptionsItemSelected handles its android.R.id.home click by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 지도서비스 시작
     */
    private void startMapView() {
        // Both lists receive the same info objects, one for markers and one for the route line.
        // Numbering follows the route index even when stops are skipped. If stop 2 has no
        // coordinates, the markers are named 1, 3, 4, and so on.
        ArrayList<ParcelableMapPointInfo> point_data = new ArrayList<>();
        ArrayList<ParcelableMapPointInfo> line_data = new ArrayList<>();

        for (int i = 0; i < mBusRouteList.size(); i++) {
            ListBusRoute item = mBusRouteList.get(i);
            ParcelableMapPointInfo info = new ParcelableMapPointInfo();
            info.id = String.valueOf(i + 1);
            info.name = (i + 1) + "." + item.getStopName();

            // A latitude or longitude of exactly 0 is treated as missing, and that stop is left
            // out of both lists. Its id and name are already built but then discarded.
            if (item.getLat() == 0 || item.getLon() == 0)
                continue;

            info.lon = item.getLon();
            info.lat = item.getLat();
            info.marker = StaticEnum.Markers.NORMAL.getValue();

            point_data.add(info);
            line_data.add(info);
        }

        // 지도 이동
        Intent intent = new Intent(BusRouteActivity.this, MapViewActivity.class);
        // CLEAR_TOP brings an existing map screen in the task to the top instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("point_data", point_data);
        intent.putExtra("line_data", line_data);
        // 이름
        intent.putExtra("title", mNowBusLine.getBusName());
        startActivity(intent);
    }

    /**
     * 버튼 클릭 이벤트
     */
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves all five buttons and dispatches on the clicked view's id.
            int id = v.getId();
            if (id == R.id.busroute_favorite_button) {
                String title = "";
                // The suggested favorite title names the destination. Direction 1 uses the end
                // stop, and any other value uses the start stop, giving "busname (endstop행)".
                if (mDirection == 1) {
                    title = mNowBusLine.getBusName()
                            + " ("
                            + mNowBusLine.getEndStop()
                            + "행)";
                } else {
                    title = mNowBusLine.getBusName()
                            + " ("
                            + mNowBusLine.getStartStop()
                            + "행)";
                }
                // The name handed to the positive callback, not the suggested title, becomes the
                // stored favorite title. Cancel does nothing.
                UpdateMessageBox.show(BusRouteActivity.this, BusRouteActivity.this, "즐겨찾기 추가", title, null, "추가", "취소", new UpdateMessageBox.iUpdateMessageBoxResult() {
                    @Override
                    public void OnPostiveListener(Object object, String name) {
                        ListFavorite p = new ListFavorite();
                        p.setType(mNowBusLine.getBusType());
                        p.setId(mNowBusLine.getBusId());
                        p.setTitle(name);
                        // The subtitle stores the direction first and the bus name after a comma,
                        // so direction -1 gives "-1,busname". Any code that reads favorites must
                        // split it in that order.
                        p.setSubtitle(Convert.ToString(mDirection) + "," + mNowBusLine.getBusName());

                        // insert_favorite reports success as a boolean, and only that result
                        // chooses which toast appears.
                        if (new DBFavorite(Context.MODE_PRIVATE, BusRouteActivity.this).insert_favorite(p)) {
                            Toast.makeText(BusRouteActivity.this, "즐겨찾기 등록 완료", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BusRouteActivity.this, "즐겨찾기 등록 실패", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void OnNegativeListener(Object object, String name) {
                    }
                });
            } else if (id == R.id.busroute_map_button) {
                // 위치 권한이 없으면 사용자에게 요청한다.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    startMapView();
                } else {
                    String[] permissions = {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    };
                    ActivityCompat.requestPermissions(BusRouteActivity.this, permissions, 3);
                }
            } else if (id == R.id.busroute_schedule_button) {
                // The schedule screen receives the line name, the bus type and the bus id.
                Intent intent = new Intent(BusRouteActivity.this, ScheduleActivity.class);
                intent.putExtra("title", mNowBusLine.getBusName());
                intent.putExtra("type", mNowBusLine.getBusType());
                intent.putExtra("busId", mBusId);
                startActivity(intent);
            } else if (id == R.id.busroute_direction_button) {
                // Flips the direction and reloads stops for it through RefreshListView, which also
                // starts a live fetch. The labels are then set the same way InitButton sets them
                // for the new direction.
                if (mDirection == 1) {
                    mDirection = -1;
                    RefreshListView();
                    ((ButtonRectangle) findViewById(R.id.busroute_direction_button)).setText(mNowBusLine.getEndStop() + "행");
                    ((TextView) findViewById(R.id.busroute_start_end_text)).setText(mNowBusLine.getEndStop() + " → " + mNowBusLine.getStartStop());
                } else {
                    mDirection = 1;
                    RefreshListView();
                    ((ButtonRectangle) findViewById(R.id.busroute_direction_button)).setText(mNowBusLine.getStartStop() + "행");
                    ((TextView) findViewById(R.id.busroute_start_end_text)).setText(mNowBusLine.getStartStop() + " → " + mNowBusLine.getEndStop());
                }
            } else if (id == R.id.busroute_refresh_button) {
                // Refetches live positions for the stops already loaded, with the progress dialog,
                // without re-reading the database.
                getData();
            }
        }
    };

    private void InitButton() {
        // The reverse-direction query only decides whether the direction button is shown. A line
        // with no -1 stops hides it.
        ArrayList<ListBusRoute> reverseRoute = mBusDB.select_busroute_busId(mBusId, -1);
        if (reverseRoute.size() == 0) {
            ((ButtonRectangle) findViewById(R.id.busroute_direction_button)).setVisibility(View.GONE);
        } else {
            ((ButtonRectangle) findViewById(R.id.busroute_direction_button)).setVisibility(View.VISIBLE);
        }

        ((ButtonRectangle) findViewById(R.id.busroute_favorite_button)).setOnClickListener(mButtonClickListener);
        ((ButtonRectangle) findViewById(R.id.busroute_map_button)).setOnClickListener(mButtonClickListener);
        ((ButtonRectangle) findViewById(R.id.busroute_schedule_button)).setOnClickListener(mButtonClickListener);

        // Gives the same labels the toggle handler sets, so the first screen matches what a toggle
        // into this direction would show.
        if (mDirection == 1) {
            ((ButtonRectangle) findViewById(R.id.busroute_direction_button)).setText(mNowBusLine.getStartStop()
                    + "행");
            ((TextView) findViewById(R.id.busroute_start_end_text)).setText(mNowBusLine.getStartStop()
                    + " → " + mNowBusLine.getEndStop());
        } else {
            ((ButtonRectangle) findViewById(R.id.busroute_direction_button)).setText(mNowBusLine.getEndStop()
                    + "행");
            ((TextView) findViewById(R.id.busroute_start_end_text)).setText(mNowBusLine.getEndStop()
                    + " → " + mNowBusLine.getStartStop());
        }

        ((ButtonRectangle) findViewById(R.id.busroute_direction_button)).setOnClickListener(mButtonClickListener);
        ((ButtonFloat) findViewById(R.id.busroute_refresh_button)).setOnClickListener(mButtonClickListener);
    }

    /**
     * 노선 정류장 리스트뷰 생성
     */
    private void InitListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.busroute_list_view);

        // A pull gesture stamps the current date and time as the last-updated label and runs
        // GetDataTask directly, without the progress dialog that getData shows.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new GetDataTask().execute();
            }
        });

        TextView emptyText = (TextView) findViewById(R.id.busroute_empty_text);
        // The empty text replaces the list whenever the adapter has no stops.
        mListView.setEmptyView(emptyText);
    }

    /**
     * 화면 아래로 밀었을때 데이터 갱신
     */
    private void PullDownRefresh() {
        // Runs on the GetDataTask background thread. It fetches positions, resets and re-marks the
        // stop items, then leaves the redraw to the handler on the main thread.
        GetDataFromWeb gw = new GetDataFromWeb();
        ListNowBusPosition prev_bus = new ListNowBusPosition();

        // 노선의 첫 정류장들을 기준 위치로 설정한다.
        if (mBusRouteList.size() != 0) {
            // Reference positions for the first API type. With two or more stops, the current stop
            // is the second and the previous is the first. With one stop, the current stop is
            // empty. With none, both are empty.
            if (mBusRouteList.size() < 2) {
                prev_bus.setCurrStopName("");
                prev_bus.setPrevStopName(mBusRouteList.get(0).getStopName());
            } else {
                // 현재 정류장
                prev_bus.setCurrStopName(mBusRouteList.get(1).getStopName());
                // 이전 정류장
                // 언제나 0번째 위치에 있다.
                prev_bus.setPrevStopName(mBusRouteList.get(0).getStopName());
            }
        } else {
            prev_bus.setPrevStopName("");
            prev_bus.setCurrStopName("");
        }

        // Type 0 queries by line id and direction with the reference stop pair. Other types query
        // by bus id and pass the stop list and bus name.
        if (mApiType == 0) {
            mNowBusPosition = gw.getNowBusrouteBus(mNowBusLine.getLineid(), mDirection, prev_bus);
        } else {
            mNowBusPosition = gw.getNowBusrouteBus2(mNowBusLine.getBusId(), mBusRouteList, mNowBusLine.getBusName());
        }

        // 0. 데이터 초기화
        for (int i = 0; i < mBusRouteList.size(); i++) {
            ListBusRoute item = mBusRouteList.get(i);
            item.setIsNow(0);
            item.setBusNumber("");
            item.setRemainSeat("");
            item.setArrival("");
            item.setIsHandicap(false);
            mBusRouteList.set(i, item);
        }
        // Reset before matching, since the loop below only increments it.
        mbusCount = 0;

        // 1. 현재/이전 정거장 이름의 앞 6자를 비교
        // 2. 정거장 명이 일치하는 곳에 현재 운행중인 버스 정보 첨부
        int currLength = 0;
        int prevLength = 0;
        String nowPos = "";
        String prevPos = "";

        // For stop p, prevPos is the name of stop p-1. At p = 0 it stays "", so the first stop
        // only matches a bus whose previous stop name trims to empty.
        for (int p = 0; p < mBusRouteList.size(); p++) {
            if (p == 1) {
                prevPos = mBusRouteList.get(0).getStopName();
            } else if (p > 1) {
                prevPos = mBusRouteList.get(p - 1).getStopName();
            }

            ListBusRoute item = mBusRouteList.get(p);
            nowPos = item.getStopName();

            // Names are cut to their first 6 characters before comparing. For example, stop
            // "ABCDEFGH" after stop "XYZ" becomes "ABCDEF" and "XYZ".
            if (nowPos.length() > 6)
                currLength = 6;
            else
                currLength = nowPos.length();

            if (prevPos.length() > 6)
                prevLength = 6;
            else
                prevLength = prevPos.length();

            nowPos = nowPos.substring(0, currLength);
            prevPos = prevPos.substring(0, prevLength);

            // Scans the live entries for one whose truncated current and previous names equal this
            // stop's pair. The break keeps only the first match, so a stop never shows more than
            // one bus.
            for (int i = 0; i < mNowBusPosition.size(); i++) {
                ListNowBusPosition item_now = mNowBusPosition.get(i);
                String currStopName = item_now.getCurrStopName();
                String prevStopName = item_now.getPrevStopName();

                if (currStopName.length() > 6)
                    currLength = 6;
                else
                    currLength = currStopName.length();

                if (prevStopName.length() > 6)
                    prevLength = 6;
                else
                    prevLength = prevStopName.length();

                currStopName = currStopName.substring(0, currLength);
                prevStopName = prevStopName.substring(0, prevLength);

                // Trimming happens after truncation, so spaces at the ends still count toward the
                // six characters.
                if (nowPos.trim().equals(currStopName.trim())) {
                    if (prevPos.trim().equals(prevStopName.trim())) {
                        // API를 제공해 줄때 버스번호가 있는 경우
                        if (!item_now.getBusNumber().equals("")) {
                            mbusCount++;

                            item.setIsNow(1);
                            item.setBusNumber(item_now.getBusNumber());
                            item.setRemainSeat(item_now.getRemainSeat());
                            item.setIsHandicap(item_now.getIsHandicap());
                        } else {
                            item.setIsNow(0);
                        }

                        // The adapter turns this delay into the colour of the route line segment.
                        item.setDelay(item_now.getDelay());
                        mBusRouteList.set(p, item);
                        break;
                    }
                }
            }
        }

        // 리스트뷰 새로고침
        handler.sendEmptyMessage(0);
    }

    /**
     * Called from onPostExecute on the main thread to stop the pull-to-refresh animation.
     */
    private void refreshComplete() {
        mListView.onRefreshComplete();
    }

    /*****************************************
     * 화면 로딩 함수들
     ****************************************/
    /**
     * 화면 제목 설정
     */
    private void SetTitle() {
        // Requires InitToolbar to have run first, or getSupportActionBar returns no bar.
        getSupportActionBar().setTitle(mNowBusLine.getBusName());
    }

    /**
     * 버스 정보란 생성
     */
    private void InitBusLineInfo() {
        mBusCountText = (TextView) findViewById(R.id.busroute_count);
        mBusCountText.setSelected(true);
        mRefreshButton = (ButtonFloat) findViewById(R.id.busroute_refresh_button);

        // Bus types 1 to 4 select the toolbar and refresh button colours, and the adapter uses the
        // same numbers for bus_1 to bus_4. Other types keep the layout's default colours.
        if (mNowBusLine.getBusType() == 1) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.orange));
            mRefreshButton.setBackgroundColor(getResources().getColor(R.color.light_orange));
        } else if (mNowBusLine.getBusType() == 2) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.blue));
            mRefreshButton.setBackgroundColor(getResources().getColor(R.color.light_blue));
        } else if (mNowBusLine.getBusType() == 3) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.red));
            mRefreshButton.setBackgroundColor(getResources().getColor(R.color.light_red));
        } else if (mNowBusLine.getBusType() == 4) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.green));
            mRefreshButton.setBackgroundColor(getResources().getColor(R.color.light_green));
        }

        // 첫차 시간
        ((TextView) findViewById(R.id.busroute_start_time_text)).setText(mNowBusLine.getFirstTime());
        // 막차 시간
        ((TextView) findViewById(R.id.busroute_end_time_text)).setText(mNowBusLine.getLastTime());
        // 배차 간격
        ((TextView) findViewById(R.id.busroute_bus_period_text)).setText("배차간격 " + mNowBusLine.getTerm());
    }

    /**
     * 액션바 메뉴 선택 처리
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes, but every item is reported as handled because the method
        // always returns true.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * 노선별 정보 데이터 가져오기
     */
    private void getData() {
        // The dialog is built on the first call and reused after that. The handler dismisses it
        // once PullDownRefresh posts its message.
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage("버스 노선 정보를 가져오고 있습니다");
        }

        mProgress.show();

        new GetDataTask().execute();
    }

    @Override
    public void finish() {
        // The exit animation plays whenever finish is called, including from the up arrow handler.
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_right_to_left);
    }

    /**
     * AsyncTask
     */
    public class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            PullDownRefresh();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * 버스 노선 새로고침
     */
    public void RefreshListView() {
        // Reloads the stops for the current direction into a fresh list and adapter, rebinds the
        // stop click, then calls getData so live positions are matched against the new list.
        mBusRouteList = mBusDB.select_busroute_busId(mBusId, mDirection);
        mBusrouteAdapter = new BusRouteAdapter(BusRouteActivity.this,
                R.layout.busroute_listview, mBusRouteList);
        mListView.setAdapter(mBusrouteAdapter);
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Tapping a stop opens its arrival screen with the stop id and name. The
                        // NEW_TASK flag is set on that intent.
                        ListBusRoute p = (ListBusRoute) parent
                                .getItemAtPosition(position);

                        Intent intent = new Intent(BusRouteActivity.this,
                                BusStopTimeActivity.class);
                        intent.putExtra("stopId", p.getStopId());
                        intent.putExtra("title", p.getStopName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        getData();
    }

    /*****************************************
     * ListView
     ****************************************/
    private class BusRouteAdapter extends ArrayAdapter<ListBusRoute> {
        private int layoutResourceId;
        private Context context;
        private ArrayList<ListBusRoute> items;
        /**
         * A single field holds the holder of the row being bound. It is reassigned on every
         * getView call and only valid during that call.
         */
        private ViewHolder_busRoute holder;

        public BusRouteAdapter(Context context, int layoutResourceId,
                               ArrayList<ListBusRoute> items) {
            super(context, layoutResourceId, items);

            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated once and its views are cached in a holder stored as the row's
            // tag. Recycled rows fetch that holder back and skip all findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder_busRoute();
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);

                holder.setName((TextView) convertView.findViewById(R.id.busroute_name));
                holder.setBusNumber((TextView) convertView.findViewById(R.id.busroute_busno));
                holder.setRemainSeat((TextView) convertView.findViewById(R.id.busroute_remainseat));
                holder.setImg((ImageView) convertView.findViewById(R.id.busroute_img));
                holder.setBusline((ImageView) convertView.findViewById(R.id.busroute_line));

                holder.setBusInfo((LinearLayout) convertView.findViewById(R.id.bus_info));

                holder.getName().setTypeface(getTypeFont());
                holder.getBusNumber().setTypeface(getTypeFont());
                holder.getRemainSeat().setTypeface(getTypeFont());

                // The bus info background is set only at inflation, since it never varies by item.
                holder.getBusInfo().setBackgroundResource(R.drawable.now_bus_bg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_busRoute) convertView.getTag();
            }

            // The bus-type icon is set on every bind, so a recycled row loses a low-floor
            // icon. Types other than 1–4 keep the row's image.
            switch (mNowBusLine.getBusType()) {
                case 1:
                    holder.getImg().setImageResource(R.drawable.bus_1);
                    break;
                case 2:
                    holder.getImg().setImageResource(R.drawable.bus_2);
                    break;
                case 3:
                    holder.getImg().setImageResource(R.drawable.bus_3);
                    break;
                case 4:
                    holder.getImg().setImageResource(R.drawable.bus_4);
                    break;
            }

            // items is the same list PullDownRefresh updates, so a redraw reads the latest marks.
            ListBusRoute item = items.get(position);
            if (item != null) {
                if (holder.getName() != null) {
                    holder.getName().setText(item.getStopName());
                }

                if (holder.getBusNumber() != null && item.getBusNumber() != null) {
                    if (item.getBusNumber() != null && !item.getBusNumber().equals("")) {
                        holder.getBusNumber().setVisibility(View.VISIBLE);
                        // Shows the bus number and arrival text on two lines. An empty bus number
                        // hides the view.
                        holder.getBusNumber().setText(item.getBusNumber() + "\n" + item.getArrival());
                    } else {
                        holder.getBusNumber().setVisibility(View.GONE);
                    }
                }

                if (holder.getRemainSeat() != null && item.getRemainSeat() != null) {
                    if (item.getRemainSeat() != null && !item.getRemainSeat().equals("")) {
                        holder.getRemainSeat().setVisibility(View.VISIBLE);
                        holder.getRemainSeat().setText(item.getRemainSeat());
                    } else {
                        holder.getRemainSeat().setVisibility(View.GONE);
                    }
                }

                if (holder.getBusline() != null) {
                    // Delay bands are 1 to 9 red, 10 to 19 orange and 20 to 29 yellow. Everything
                    // else is green, including 0, negatives and 30 or more. A delay of 15 gives
                    // orange.
                    if (item.getDelay() >= 1 && item.getDelay() < 10) {
                        holder.getBusline().setImageResource(R.drawable.bus_redline);
                    } else if (item.getDelay() >= 10 && item.getDelay() < 20) {
                        holder.getBusline().setImageResource(R.drawable.bus_orangeline);
                    } else if (item.getDelay() >= 20 && item.getDelay() < 30) {
                        holder.getBusline().setImageResource(R.drawable.bus_yellowline);
                    } else {
                        holder.getBusline().setImageResource(R.drawable.bus_greenline);
                    }
                }

                if (holder.getImg() != null) {
                    // The bus icon is shown only on stops with a bus. A wheelchair-accessible bus
                    // replaces the type icon set above with bus_5.
                    if (item.getIsNow() == 1) {
                        if (item.getIsHandicap()) {
                            holder.getImg().setImageResource(R.drawable.bus_5);
                        }
                        holder.getImg().setVisibility(View.VISIBLE);
                    } else {
                        holder.getImg().setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Caches the views of one inflated row. The adapter stores it as the row's tag so recycled
     * rows can reuse it.
     */
    private class ViewHolder_busRoute {
        private TextView name;
        private TextView remainSeat;
        private TextView busNumber;
        private ImageView img;
        private ImageView busline;
        private LinearLayout busInfo;

        public LinearLayout getBusInfo() {
            return busInfo;
        }

        public void setBusInfo(LinearLayout busInfo) {
            this.busInfo = busInfo;
        }

        public TextView getRemainSeat() {
            return remainSeat;
        }

        public void setRemainSeat(TextView remainSeat) {
            this.remainSeat = remainSeat;
        }

        public TextView getName() {
            return name;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public TextView getBusNumber() {
            return busNumber;
        }

        public void setBusNumber(TextView busNumber) {
            this.busNumber = busNumber;
        }

        public ImageView getImg() {
            return img;
        }

        public void setImg(ImageView img) {
            this.img = img;
        }

        public ImageView getBusline() {
            return busline;
        }

        public void setBusline(ImageView busline) {
            this.busline = busline;
        }
    }

    /*****************************************
     * 자주 사용하는 함수들
     ****************************************/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Redraws the visible rows from items PullDownRefresh updated in place, without
            // swapping the adapter.
            mListView.getRefreshableView().invalidateViews();

            // Also runs after a pull-to-refresh, when the dialog may not be showing, so the null
            // check is the only guard.
            if (mProgress != null)
                mProgress.dismiss();

            // Reports the count from the last matching pass.
            mBusCountText.setText("현재 운행 중인 버스는 총 "
                    + mbusCount + " 입니다.");
        }
    };
}
