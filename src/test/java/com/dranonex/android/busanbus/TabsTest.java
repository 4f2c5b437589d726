/*
 * Drives MainActivity's tabs by switching its ViewPager: favorites (0), lines (1), stops (2) and
 * transfer (3). It also drives the BusStopActivity and BusFavoriteActivity pickers that the
 * transfer tab starts for a result. There is no @Before. install() copies both databases from the
 * stub server, stores a favorites DB version and sets the terms preference, and start() calls it
 * only when bsbus.sqlite is missing, so tests that seed favorites call install() first themselves.
 * controller and main hold the current MainActivity between helpers, and click(), rows() and
 * longPress() idle the main looper so that list and dialog updates have landed before the asserts.
 */
package com.dranonex.android.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.android.busanbus.activity.BusFavoriteActivity;
import com.dranonex.android.busanbus.activity.BusRouteActivity;
import com.dranonex.android.busanbus.activity.BusStopActivity;
import com.dranonex.android.busanbus.activity.BusStopTimeActivity;
import com.dranonex.android.busanbus.activity.MainActivity;
import com.dranonex.android.busanbus.activity.MapViewActivity;
import com.dranonex.android.busanbus.beans.ListBusStop;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.database.FavoriteDB;
import com.dranonex.android.busanbus.map.ParcelableMapPointInfo;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The tabs of MainActivity, driven through its ViewPager, and the transfer tab's stop pickers. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Set by start(), and reused to recreate or tear down the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Job 9. */
    @Test
    public void favoritesTab() throws Exception {
        // install() runs before favorite() so that the seeded rows go into the installed favorites
        // database.
        install();
        // A line favorite (type 3) whose subtitle starts with direction -1, and a stop favorite
        // (type 0).
        favorite(3, "5200010000", "1001 (부산역행)", "-1,1001");
        favorite(0, "170610", "서면역", "서면역(52168)");
        start(0);
        DragSortListView list = main.findViewById(R.id.fav_drag_list);
        // Both entries show under the default filter, and the line button then keeps only the line
        // entry.
        assertEquals(2, rows(list).size());
        click(R.id.fav_line_button);
        assertEquals(Arrays.asList("급행 1001 (부산역행) 1001"), rows(list));
        list.performItemClick(null, 0, 0);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("5200010000", route.getStringExtra("busId"));
        // The default 1 given to getIntExtra differs from the expected -1, so a missing extra
        // fails the check.
        assertEquals(-1, route.getIntExtra("direction", 1));
        click(R.id.fav_stop_button);
        assertEquals(Arrays.asList("정류장 서면역 서면역(52168)"), rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals("170610", shadowOf(main).getNextStartedActivity().getStringExtra("stopId"));

        click(R.id.fav_total_button);
        String first = rows(list).get(0);
        // The first order press turns dragging on, moveItem puts row 0 after row 1, and the second
        // press saves the order with a toast; the total view then shows the former first row
        // second.
        click(R.id.fav_order_button);
        assertTrue(list.isDragEnabled());
        list.moveItem(0, 1);
        click(R.id.fav_order_button);
        assertEquals("즐겨찾기 순서변경 완료", ShadowToast.getTextOfLatestToast());
        click(R.id.fav_total_button);
        assertEquals(first, rows(list).get(1));

        // The long press opens a dialog whose view is an EditText, and the positive button saves
        // the typed title, which then appears inside the row text.
        longPress(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("회사");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rows(list).get(0).contains(" 회사 "));
        // After the reorder, row 0 is the entry that was second, so the negative button deletes it
        // and leaves only first.
        longPress(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(first), rows(list));
        longPress(list, 1); // the footer row
        // With one entry left, the order button shows this toast.
        click(R.id.fav_order_button);
        assertEquals("순서를 변경할 즐겨찾기 목록이 없습니다", ShadowToast.getTextOfLatestToast());
    }

    /** Job 10 and the line type filter. */
    @Test
    public void linesTab() throws Exception {
        start(1);
        ListView list = main.findViewById(R.id.busline_list_view);
        // Five lines in the stub database; the common-type button narrows them to 10 and 63.
        assertEquals(5, rows(list).size());
        click(R.id.busline_common_button);
        assertEquals(Arrays.asList("일반 10", "일반 63"), rows(list));
        ((EditText) main.findViewById(R.id.busline_edit_text)).setText("10");
        idle();
        assertEquals(Arrays.asList("일반 10"), rows(list));
        click(R.id.busline_express_button);
        assertEquals(Arrays.asList("급행 1001"), rows(list));
        click(R.id.busline_total_button);
        assertEquals(Arrays.asList("일반 10", "급행 1001"), rows(list));
        // Position 1 of the filtered list is 1001, bus id 5200010000.
        list.performItemClick(null, 1, 0);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("5200010000", route.getStringExtra("busId"));
    }

    /** Job 11. */
    @Test
    public void stopsTab() throws Exception {
        start(2);
        ListView list = main.findViewById(R.id.busstop_list_view);
        EditText edit = main.findViewById(R.id.busstop_edit_text);
        edit.setText("서면");
        // The list matches on stop name here and, below, on the stop number 52268, which belongs
        // to stop id 170620.
        assertEquals(Arrays.asList("서면역 52168", "서면역 52268"), rows(list));
        edit.setText("52268");
        assertEquals(Arrays.asList("서면역 52268"), rows(list));
        list.performItemClick(null, 0, 0);
        Intent stop = shadowOf(main).getNextStartedActivity();
        assertEquals(BusStopTimeActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("170620", stop.getStringExtra("stopId"));
    }

    /** Job 12 and the distance filter. */
    @Test
    public void nearbyStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(2);
        ListView list = main.findViewById(R.id.busstop_list_view);
        // The station button starts location updates; the fix then comes from the shadow
        // LocationManager.
        click(R.id.busstop_station_button);
        locateAtSeomyeon(LocationManager.GPS_PROVIDER);
        // The map button becomes visible once the nearby list is filled, and that is used as the
        // done signal.
        StubServer.idleUntil(() -> main.findViewById(R.id.busstop_map_button).getVisibility() == View.VISIBLE);
        List<String> rows = rows(list);
        assertEquals(8, rows.size());
        // The nearest stop is 56 m from the fix: about 11 m of latitude and 55 m of longitude
        // difference.
        assertEquals("서면역(52168) 56 미터", rows.get(0));
        long last = 0;
        for (String row : rows) {
            // Takes the metres from each row's tail; the loop checks that they never decrease and
            // stay within 1000.
            long m = Long.parseLong(row.replaceAll(".* (\\d+) 미터", "$1"));
            assertTrue(last <= m && m <= 1000);
            last = m;
        }
        click(R.id.busstop_map_button);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        ArrayList<ParcelableMapPointInfo> points = map.getParcelableArrayListExtra("point_data");
        assertEquals(8, points.size());
        assertEquals("서면역(52168)", points.get(0).name);
        // The map point's direction field carries the distance as "56m".
        assertEquals("56m", points.get(0).direction);
        assertEquals(35.1577, points.get(0).lat, 1e-9);
    }

    /** Jobs 12, 27: leaving before a fix ends the location updates; leaving while distances are counted is quiet. */
    @Test
    public void leavingNearby() throws Exception {
        install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A picker built directly with an empty keyword. Starting the nearby search and destroying
        // it before any fix must leave no GPS request registered.
        ActivityController<BusStopActivity> picker = Robolectric.buildActivity(BusStopActivity.class, new Intent().putExtra("keyword", "")).setup();
        picker.get().findViewById(R.id.busstop_station_button).performClick();
        picker.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        start(2);
        click(R.id.busstop_station_button);
        // The same check for the stops tab inside MainActivity.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        start(2);
        click(R.id.busstop_station_button);
        // In the third round a fix arrives and the activity is destroyed while distances are being
        // counted, and the test passes as long as nothing throws.
        locateAtSeomyeon(LocationManager.GPS_PROVIDER);
        idle();
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
        controller.pause().stop().destroy();
        // Runs whatever the background work posted, now on a destroyed activity.
        idle();
    }

    /** Job 13, also once the activity is re-created from its saved state. */
    @Test
    public void voiceSearch() throws Exception {
        start(2);
        // The recognized "부산 역" is written into the field without the space.
        speak("부산 역");
        assertEquals("부산역", ((EditText) main.findViewById(R.id.busstop_edit_text)).getText().toString());
        assertEquals(Arrays.asList("부산역 47113", "부산역 47213"), rows(main.findViewById(R.id.busstop_list_view)));
        // recreate() rebuilds the activity from its saved state; main has to be read again because
        // the old instance is gone.
        controller.recreate();
        main = controller.get();
        idle();
        speak("초량 역");
        assertEquals(Arrays.asList("초량역 84126", "초량역 84226"), rows(main.findViewById(R.id.busstop_list_view)));
    }

    /**
     * Presses the voice button, checks that the started intent is speech recognition, and returns
     * the phrase as the activity result.
     */
    private void speak(String said) {
        click(R.id.busstop_voice_button);
        Intent voice = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(said))));
    }

    /** Job 14 with the pickers' own answers (jobs 27, 28: a tap returns the stop). */
    @Test
    public void transferTab() throws Exception {
        install();
        favorite(3, "5200010000", "1001 (부산역행)", "1,1001");
        // A stop favorite titled 집 for stop 171610.
        favorite(0, "171610", "집", "해운대역(62168)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(3);
        EditText from = main.findViewById(R.id.bustrans_start_edit_text);
        // A DOWN/UP pair on the start field opens the stop picker for a result; the assertNull
        // below checks that the tap started only one activity.
        from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        from.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(BusStopActivity.class.getName(), search.getComponent().getClassName());
        BusStopActivity picker = Robolectric.buildActivity(BusStopActivity.class, search).setup().get();
        ((EditText) picker.findViewById(R.id.busstop_edit_text)).setText("52168");
        ((ListView) picker.findViewById(R.id.busstop_list_view)).performItemClick(null, 0, 0);
        // The picker's result code and intent are passed back to main by hand through
        // receiveResult.
        shadowOf(main).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The field shows the stop name only.
        assertEquals("서면역", from.getText().toString());

        click(R.id.bustrans_end_favorite_button);
        Intent favorites = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BusFavoriteActivity.class.getName(), favorites.getComponent().getClassName());
        BusFavoriteActivity chooser = Robolectric.buildActivity(BusFavoriteActivity.class, favorites).setup().get();
        ((ListView) chooser.findViewById(R.id.fav_drag_list)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(favorites, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The end field reads the stop's name 해운대역, not the favorite's title 집.
        assertEquals("해운대역", ((EditText) main.findViewById(R.id.bustrans_end_edit_text)).getText().toString());
        // With both ends set, the first DEBUG log entry is expected to contain the field
        // "busName": "1001".
        assertTrue(ShadowLog.getLogsForTag("DEBUG").get(0).msg.contains("\"busName\": \"1001\""));
    }

    /** Job 27: the stop picker's search, voice search and nearby list; a nearby row is returned. */
    @Test
    public void stopPicker() throws Exception {
        install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The keyword extra fills the search, so the list opens already filtered.
        ActivityController<BusStopActivity> controller = Robolectric.buildActivity(BusStopActivity.class, new Intent().putExtra("keyword", "서면")).setup();
        BusStopActivity picker = controller.get();
        ListView list = picker.findViewById(R.id.busstop_list_view);
        assertEquals(Arrays.asList("서면역 52168", "서면역 52268"), rows(list));
        picker.findViewById(R.id.busstop_voice_button).performClick();
        Intent voice = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The voice result is delivered while paused, and the list is checked after resume.
        controller.pause();
        shadowOf(picker).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("초량 역"))));
        controller.resume();
        assertEquals(Arrays.asList("초량역 84126", "초량역 84226"), rows(list));

        picker.findViewById(R.id.busstop_station_button).performClick();
        // Uses the network provider this time instead of GPS.
        locateAtSeomyeon(LocationManager.NETWORK_PROVIDER);
        StubServer.idleUntil(() -> picker.findViewById(R.id.busstop_map_button).getVisibility() == View.VISIBLE);
        List<String> rows = rows(list);
        assertEquals(8, rows.size());
        // Row 1 is stop 52268 at 76 m.
        assertEquals("서면역(52268) 76 미터", rows.get(1));
        picker.findViewById(R.id.busstop_map_button).performClick();
        assertEquals(8, shadowOf(picker).getNextStartedActivity().getParcelableArrayListExtra("point_data").size());
        // Tapping nearby row 1 returns it as a ListBusStop under "stopItem", with stop id 170620,
        // and finishes the picker.
        list.performItemClick(null, 1, 0);
        assertEquals("170620", ((ListBusStop) shadowOf(picker).getResultIntent().getSerializableExtra("stopItem")).getStopId());
        assertTrue(picker.isFinishing());
    }

    /** Job 28: only stop favorites; a long press renames or deletes without closing the picker. */
    @Test
    public void favoritePicker() throws Exception {
        install();
        // A line favorite (type 2) that the picker leaves out, so only the two stop favorites show
        // as rows.
        favorite(2, "5200020000", "10 (남천역행)", "1,10");
        favorite(0, "170610", "서면역", "서면역(52168)");
        favorite(0, "170110", "부산역", "부산역(47113)");
        BusFavoriteActivity picker = Robolectric.buildActivity(BusFavoriteActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.fav_drag_list);
        assertEquals(2, rows(list).size());
        longPress(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("약속");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rows(list).get(0).startsWith("정류장 약속 "));
        // The negative button on row 1 deletes that entry; the renamed row stays, and the picker
        // does not finish.
        longPress(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("정류장 약속 "));
        assertFalse(picker.isFinishing());
    }

    /**
     * Inserts a favorite through DBFavorite and fails the test if the insert returns false.
     */
    private void favorite(int type, String id, String title, String subtitle) {
        ListFavorite f = new ListFavorite();
        f.setType(type);
        f.setId(id);
        f.setTitle(title);
        f.setSubtitle(subtitle);
        assertTrue(new DBFavorite(0, RuntimeEnvironment.getApplication()).insert_favorite(f));
    }

    private static void install() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        StubServer.installDatabases(c, StubServer.use());
        new FavoriteDB(0, c).update_dbVersion("20261201");
        // commit() writes the preference at once, before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("terms", true).commit();
    }

    private void start(int tab) throws Exception {
        if (!RuntimeEnvironment.getApplication().getDatabasePath("bsbus.sqlite").exists()) install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        idle();
    }

    /** A location fix from this provider beside Seomyeon station. */
    private static void locateAtSeomyeon(String provider) {
        // The fix sits about 56 m from 서면역(52168) at 35.1577, 129.0598, the distance the nearby
        // tests expect.
        Location fix = new Location(provider);
        fix.setLatitude(35.1578);
        fix.setLongitude(129.0592);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void longPress(ListView list, int position) {
        // getChildAt counts only laid-out children, so position is among the visible rows; y is
        // the row's vertical centre.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Advancing the looper 2 s passes the long-press timeout before the UP event at time 2000.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first so that posted filter and adapter updates are shown before the rows are read.
     */
    private static List<String> rows(ListView list) {
        idle();
        return Screen.rows(list);
    }
}
