/*
 * Drives BusStopTimeActivity, the arrival screen of one stop, against the stub server. It checks
 * the order and text of the arrival rows under both API_TYPE values and with an emptied bstopId,
 * then an unknown stop, the favorite, map and line-tap intents, and the alarm long press. stop()
 * builds the activity and waits until the list header no longer starts with the refreshing text,
 * the sign that the load has finished. setUp copies the bus database again for each test,
 * overwriting the row olderPageByStopId edits, and resets API_TYPE to "0".
 */
package com.dranonex.android.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.android.busanbus.activity.AlarmActivity;
import com.dranonex.android.busanbus.activity.BusRouteActivity;
import com.dranonex.android.busanbus.activity.BusStopTimeActivity;
import com.dranonex.android.busanbus.activity.MapViewActivity;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.map.ParcelableMapPointInfo;
import com.dranonex.android.busanbus.service.AlarmService;
import com.dranonex.android.busanbus.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopTimeTest {
    /**
     * The Robolectric application, used as the context for intents, database paths and
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.installDatabases(app, StubServer.use());
        Configuration.getInstance().SetValue("API_TYPE", "0");
    }

    /** Job 21: every line through the stop with its next two buses, soonest first, rows without a time last. */
    @Test
    public void arrivalsSoonestFirst() {
        assertEquals("[307 0분 72아3073 차량 0 개소 전 0분,"
                + " 1001 2분 70자1001 차량 1 개소 전 2분 70자1002 차량 4 개소 전 8분,"
                + " 10 4분 71사2010 차량 2 개소 전 4분,"
                + " 63 도착 예정인 버스가 없습니다.]", rows(stop("170610")).toString());
    }

    /** Job 21: a line without line ids is unsupported; other API_TYPEs read the whole stop at once; an unknown stop closes. */
    @Test
    public void unsupportedBulkAndUnknownStop() {
        // Stop 171610: line 해운대구7 has no line id, so its row gives the unsupported message after
        // the timed 1001 row.
        assertEquals("[1001 2분 70자1003 차량 1 개소 전 2분 70자1001 차량 7 개소 전 14분,"
                + " 해운대구7 도착 정보를 지원하지 않습니다.]", rows(stop("171610")).toString());
        Configuration.getInstance().SetValue("API_TYPE", "1");
        // The whole-stop read keeps the same order but drops plates and gives one bus per line.
        assertEquals("[307 0분 차량 0 개소 전 0분, 1001 2분 차량 1 개소 전 2분, 10 4분 차량 2 개소 전 4분,"
                + " 63 도착 예정인 버스가 없습니다.]", rows(stop("170610")).toString());
        // Stop 999999 is not in the installed database, so the activity shows a toast and is
        // already finishing by the end of setup().
        BusStopTimeActivity unknown = Robolectric.buildActivity(BusStopTimeActivity.class,
                new Intent(app, BusStopTimeActivity.class).putExtra("stopId", "999999")).setup().get();
        assertEquals("정류장 정보가 없습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    /** Job 21: a stop without a bstopId asks the older arrival page by its stop id. */
    @Test
    public void olderPageByStopId() {
        // Opens the installed bus database directly with flags 0, which is OPEN_READWRITE, to
        // blank this stop's bstopId.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bsbus.sqlite").getPath(), null, 0);
        db.execSQL("UPDATE BUSSTOP SET bstopId = '' WHERE stopId = ?", new Object[] {"170610"});
        // Closed before stop() so the activity reads the file with the change.
        db.close();
        // The older page gives the same rows, except that the second 1001 bus reads "4 개소 8분"
        // without "전".
        assertEquals("[307 0분 72아3073 차량 0 개소 전 0분, 1001 2분 70자1001 차량 1 개소 전 2분 70자1002 차량 4 개소 8분,"
                + " 10 4분 71사2010 차량 2 개소 전 4분, 63 도착 예정인 버스가 없습니다.]", rows(stop("170610")).toString());
    }

    /** Job 22: favorite adds the stop, map gets it as one marker, a tapped line opens its route in its direction here. */
    @Test
    public void favoriteMapAndLineTap() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BusStopTimeActivity a = stop("170610");
        a.findViewById(R.id.busstoptime_favorite_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("즐겨찾기 추가", shadowOf(dialog).getTitle());
        assertEquals("서면역", Screen.text(shadowOf(dialog).getView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.idleUntil(() -> "즐겨찾기 등록 완료".equals(ShadowToast.getTextOfLatestToast()));
        List<ListFavorite> stops = new DBFavorite(0, app).select_favorite(2);
        ListFavorite f = stops.get(stops.size() - 1);
        // The subtitle joins the stop name and its number in parentheses, the same text the map
        // intent uses as its title.
        assertEquals("170610 서면역 서면역(52168)", f.getId() + " " + f.getTitle() + " " + f.getSubtitle());

        a.findViewById(R.id.busstoptime_map_button).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("서면역(52168)", map.getCharSequenceExtra("title").toString());
        ArrayList<ParcelableMapPointInfo> points = map.getParcelableArrayListExtra("point_data");
        // The stop goes to the map as a single point with its name and coordinates.
        assertEquals(1, points.size());
        assertEquals("서면역 35.1577 129.0598", points.get(0).name + " " + points.get(0).lat + " " + points.get(0).lon);

        list(a).performItemClick(null, 0, 0);
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("5200030000 -1", route.getStringExtra("busId") + " " + route.getIntExtra("direction", 0));
    }

    /** Job 23: a long press starts the alarm service and its screen; with an alarm running it only tells so. */
    @Test
    public void longPressStartsAlarm() {
        BusStopTimeActivity a = stop("170610");
        ListView list = list(a);
        // Calls the long-click listener directly for row 1, the 1001 line, without any touch
        // timing.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals("170610 5200010000 1", service.getStringExtra("stopId") + " " + service.getStringExtra("busId")
                + " " + service.getIntExtra("moveDir", 0));
        assertEquals(AlarmActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Registers AlarmService as running with the shadow ActivityManager, so the second long
        // press finds an alarm already set.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("이미 알람이 등록된 상태입니다", ShadowToast.getTextOfLatestToast());
        // Only the toast follows; no new service start is queued.
        assertNull(shadowOf(a).getNextStartedService());
    }

    /**
     * Builds the activity with a fixed title "서면역" for any stop id, then idles until child 0 of
     * the list view, its header, drops the refreshing text.
     */
    private BusStopTimeActivity stop(String stopId) {
        Intent intent = new Intent(app, BusStopTimeActivity.class).putExtra("stopId", stopId).putExtra("title", "서면역");
        BusStopTimeActivity a = Robolectric.buildActivity(BusStopTimeActivity.class, intent).setup().get();
        TextView header = (TextView) ((ViewGroup) a.findViewById(R.id.busstoptime_list_view)).getChildAt(0);
        StubServer.idleUntil(() -> !header.getText().toString().startsWith("새로고침 중"));
        return a;
    }

    /**
     * The pull-to-refresh widget wraps the real ListView that holds the arrival rows.
     */
    private static ListView list(BusStopTimeActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.busstoptime_list_view)).getRefreshableView();
    }

    private static List<String> rows(BusStopTimeActivity a) {
        return Screen.rows(list(a));
    }
}
