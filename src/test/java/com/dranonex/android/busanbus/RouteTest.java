package com.dranonex.android.busanbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.android.busanbus.activity.BusRouteActivity;
import com.dranonex.android.busanbus.activity.BusStopTimeActivity;
import com.dranonex.android.busanbus.activity.MapViewActivity;
import com.dranonex.android.busanbus.activity.ScheduleActivity;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.ui.pulltorefresh.PullToRefreshListView;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * The Robolectric application, used as the context for intents, for the favorites database and
     * for granting permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // StubServer.use() starts or reuses the stub server and points the app at it, and its base
        // URL is where the bus database is downloaded from, so it has to run before any activity
        // opens that database.
        StubServer.installDatabases(app, StubServer.use());
        // Selects the position source the tests expect by default; sampledArrivalFeed sets "1"
        // itself before building its activity.
        Configuration.getInstance().SetValue("API_TYPE", "0");
    }

    /** Job 15: the stops with the running buses, their count, delay line colour and low-floor icon. */
    @Test
    public void showsRunningBuses() {
        BusRouteActivity a = route("5200010000");
        assertEquals("현재 운행 중인 버스는 총 3 입니다.", Screen.text(a.findViewById(R.id.busroute_count)));
        // Each row is the joined visible text of one stop in route order, with a bus's plate after
        // the stop it is at, so the 14 stops here carry 3 plates, matching the count above.
        assertEquals("[부산역, 초량역 70자1002, 부산진역, 범일역, 범내골역 70자1001, 서면역, 부전시장, 양정역, 연산역,"
                + " 수영역, 센텀시티역 70자1003, 해운대역, 중동역, 송정해수욕장]", rows(a).toString());
        // Rows 1, 4 and 10 are the three stops holding a bus. Each is expected with a different
        // line drawable, and rows 1 and 4 with different bus drawables, all compared by the
        // resource id the drawable was created from.
        assertEquals(R.drawable.bus_redline, image(a, 1, R.id.busroute_line));
        assertEquals(R.drawable.bus_3, image(a, 1, R.id.busroute_img));
        assertEquals(R.drawable.bus_5, image(a, 4, R.id.busroute_img));
        assertEquals(R.drawable.bus_greenline, image(a, 4, R.id.busroute_line));
        assertEquals(R.drawable.bus_orangeline, image(a, 10, R.id.busroute_line));
        // Renders row 1 into the view that row 4 was just drawn in, as ListView recycling would;
        // the check below fails if the adapter keeps row 4's bus image when it reuses a
        // convertView.
        View recycled = list(a).getAdapter().getView(1, list(a).getAdapter().getView(4, null, list(a)), list(a));
        assertEquals(R.drawable.bus_3, shadowOf(((ImageView) recycled.findViewById(R.id.busroute_img)).getDrawable()).getCreatedFromResId());
    }

    /** Job 15: with another API_TYPE the buses come from the arrival feed sampled at every fifth stop. */
    @Test
    public void sampledArrivalFeed() {
        // Set before route() so the activity reads the new value while it starts; setUp resets it
        // for the next test.
        Configuration.getInstance().SetValue("API_TYPE", "1");
        BusRouteActivity a = route("5200010000");
        assertEquals("현재 운행 중인 버스는 총 2 입니다.", Screen.text(a.findViewById(R.id.busroute_count)));
        List<String> rows = rows(a);
        // With this feed only two buses are found, the plates read "1001" instead of "70자1001",
        // and row 1 becomes a bare stop name.
        assertEquals("범내골역 1001|센텀시티역 1001|초량역", rows.get(4) + "|" + rows.get(10) + "|" + rows.get(1));
    }

    /** Job 15: the refresh button and pulling the list down both reload the positions. */
    @Test
    public void refreshButtonAndPull() {
        BusRouteActivity a = route("5200010000");
        TextView count = a.findViewById(R.id.busroute_count);
        // Clearing the count makes the wait below end only once the reload has written it again.
        count.setText("");
        a.findViewById(R.id.busroute_refresh_button).performClick();
        StubServer.idleUntil(() -> count.length() > 0);
        count.setText("");
        PullToRefreshListView pull = a.findViewById(R.id.busroute_list_view);
        // A 60 dp drag turned into pixels with the screen density; it is the pull distance this
        // test expects to start a refresh.
        float down = 60 * a.getResources().getDisplayMetrics().density;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // No ACTION_UP follows, so the refresh has to start from the move alone, and the count
        // being filled again shows it ran.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + down, 0));
        StubServer.idleUntil(() -> count.length() > 0);
        assertEquals("현재 운행 중인 버스는 총 3 입니다.", Screen.text(count));
    }

    /** Job 16: the direction button shows the reverse stops and buses; the one-way line 63 has no such button. */
    @Test
    public void directionFlips() {
        BusRouteActivity a = route("5200010000");
        TextView count = a.findViewById(R.id.busroute_count);
        // Cleared again so the wait only ends after the reversed load has set the count.
        count.setText("");
        a.findViewById(R.id.busroute_direction_button).performClick();
        StubServer.idleUntil(() -> count.length() > 0);
        assertEquals("송정해수욕장 → 부산역", Screen.text(a.findViewById(R.id.busroute_start_end_text)));
        assertEquals("현재 운행 중인 버스는 총 2 입니다.", Screen.text(count));
        assertEquals("[송정해수욕장, 중동역, 해운대역 70자1004, 센텀시티역, 수영역, 연산역, 양정역, 부전시장, 서면역 70자1005,"
                + " 범내골역, 범일역, 부산진역, 초량역, 부산역]", rows(a).toString());
        // The button stays visible after the flip. route() builds a second activity for 5200050000
        // just to read its button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.busroute_direction_button).getVisibility());
        assertEquals(View.GONE, route("5200050000").findViewById(R.id.busroute_direction_button).getVisibility());
    }

    /** Job 17: the favorite button adds the line titled "name (terminal행)" with subtitle "direction,name". */
    @Test
    public void favoriteAddsLine() {
        BusRouteActivity a = route("5200010000");
        a.findViewById(R.id.busroute_favorite_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("즐겨찾기 추가", shadowOf(dialog).getTitle());
        // The dialog's view shows the line name with the end stop of direction 1.
        assertEquals("1001 (송정해수욕장행)", Screen.text(shadowOf(dialog).getView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The insert completes off the main thread, so the test waits for the completion toast
        // before reading the database.
        StubServer.idleUntil(() -> "즐겨찾기 등록 완료".equals(ShadowToast.getTextOfLatestToast()));
        List<ListFavorite> all = new DBFavorite(0, app).select_favorite(1);
        // The new entry is expected to be the last one select_favorite(1) returns.
        ListFavorite f = all.get(all.size() - 1);
        // Type 3, the bus id, the title from the dialog, and the subtitle made of the direction
        // (1) and the line name.
        assertEquals("3 5200010000 1001 (송정해수욕장행) 1,1001",
                f.getType() + " " + f.getId() + " " + f.getTitle() + " " + f.getSubtitle());
    }

    /** Jobs 18, 26: the map button hands every stop to the map, which shows markers and the route line and toggles tracking. */
    @Test
    public void mapShowsStopsAndLine() {
        // Granted before the map starts, since the current-location button is pressed below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BusRouteActivity a = route("5200010000");
        a.findViewById(R.id.busroute_map_button).performClick();
        // The started activity is only recorded, so the map is built by hand from the captured
        // intent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        assertEquals("1001", map.getSupportActionBar().getTitle());
        MapView view = map.findViewById(R.id.map_mapview);
        // One POI item per stop of the 14-stop route.
        assertEquals(14, view.getPOIItems().size());
        MapPOIItem stop = view.getPOIItems().get(5);
        // Item names are the 1-based stop order plus the name, so index 5 is "6.서면역".
        assertEquals("6.서면역", stop.getItemName());
        assertEquals(129.0598, stop.getMapPoint().getMapPointGeoCoord().longitude, 1e-9);
        // Polyline tag 1000 is the route line, and it has one point per stop; its sixth point
        // carries the stop's latitude 35.1577.
        assertEquals(35.1577, view.findPolylineByTag(1000).getPoints().get(5).getMapPointGeoCoord().latitude, 1e-9);
        assertEquals(14, view.findPolylineByTag(1000).getPoints().size());
        View location = map.findViewById(R.id.map_curr_location);
        // The first click turns tracking on without heading, and the second click turns it off
        // again.
        location.performClick();
        assertEquals(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading, view.getCurrentLocationTrackingMode());
        location.performClick();
        assertEquals(MapView.CurrentLocationTrackingMode.TrackingModeOff, view.getCurrentLocationTrackingMode());
    }

    /** Job 19: the schedule button opens the line's first/last bus table. */
    @Test
    public void scheduleTable() {
        BusRouteActivity a = route("5200010000");
        a.findViewById(R.id.busroute_schedule_button).performClick();
        ScheduleActivity s = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("1001 번 버스 첫차/막차표", s.getSupportActionBar().getTitle());
        // Header cells first, then one row per stop in the stub's table, the first and the last
        // stop of the line.
        assertEquals("순번 정류장 첫차 막차 1 부산역 05:30 22:30 2 송정해수욕장 06:30 23:30",
                Screen.text(s.findViewById(R.id.schedule_table_layout)));
    }

    /** Job 20: tapping a stop opens its arrivals. */
    @Test
    public void stopTapOpensArrivals() {
        BusRouteActivity a = route("5200010000");
        // Position 5 is the sixth stop, 서면역, and the intent carries its stopId and name.
        list(a).performItemClick(null, 5, 5);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(BusStopTimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("170610 서면역", intent.getStringExtra("stopId") + " " + intent.getStringExtra("title"));
    }

    /**
     * Builds BusRouteActivity for busId in direction 1 and waits until the count text is
     * non-empty, the sign that the first position load has landed; callers can read rows right
     * away.
     */
    private BusRouteActivity route(String busId) {
        Intent intent = new Intent(app, BusRouteActivity.class).putExtra("busId", busId).putExtra("direction", 1);
        BusRouteActivity a = Robolectric.buildActivity(BusRouteActivity.class, intent).setup().get();
        TextView count = a.findViewById(R.id.busroute_count);
        StubServer.idleUntil(() -> count.length() > 0);
        return a;
    }

    /**
     * The pull-to-refresh widget wraps the real ListView, and its items and clicks go through
     * getRefreshableView().
     */
    private static ListView list(BusRouteActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.busroute_list_view)).getRefreshableView();
    }

    private static List<String> rows(BusRouteActivity a) {
        return Screen.rows(list(a));
    }

    /**
     * Inflates the row fresh, with a null convertView, and returns the resource id the ImageView's
     * drawable was created from.
     */
    private static int image(BusRouteActivity a, int row, int id) {
        View view = list(a).getAdapter().getView(row, null, list(a));
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
