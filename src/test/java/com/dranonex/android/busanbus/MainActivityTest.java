/*
 * Drives MainActivity through the numbered user jobs against the stub server. launch builds the
 * activity; start also marks the terms as agreed and waits until the bus DB holds 20261201. The
 * other helpers press a dialog button and idle, open the screen a button starts, or run actions
 * with the drawer open. Dialogs, toasts and started intents are read through Robolectric shadows,
 * while preferences and the shared Configuration hold values the tests set before launch.
 */
package com.dranonex.android.busanbus;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dranonex.android.busanbus.activity.AppInfoActivity;
import com.dranonex.android.busanbus.activity.MainActivity;
import com.dranonex.android.busanbus.activity.NoticeActivity;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.database.FavoriteDB;
import com.dranonex.android.busanbus.ui.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Localhost port 1, used as a server and URL that refuses connections.
     */
    private static final String CLOSED = "http://127.0.0.1:1";
    private MainActivity activity;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Terms agreed, the app started and its first bus DB download done. */
    private void start(String... server) {
        StubServer.use(server);
        // Agreeing to the terms in advance skips the terms dialog that firstStart sees.
        prefs().edit().putBoolean("terms", true).commit();
        launch();
        // 20261201 is the version firstStart also waits for after its first download.
        StubServer.idleUntil(() -> "20261201".equals(dbVersion()));
    }

    private String dbVersion() {
        return new FavoriteDB(0, activity).db_versionCheck();
    }

    private ListView lines() {
        return activity.findViewById(R.id.busline_list_view);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets its handlers and any follow-up dialog run before the test
        // looks.
        StubServer.idleUntil(() -> true);
    }

    private <T extends Activity> T open(int button, Class<T> screen) {
        activity.findViewById(button).performClick();
        // Reads the intent the click started, checks its target class and builds the screen from
        // it, so the screen gets the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void drawer(Runnable inside) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens and closes without animation; drawerSwitches and resetFavorites expect the close
        // to apply what was done inside.
        drawer.openDrawer(GravityCompat.START, false);
        inside.run();
        drawer.closeDrawer(GravityCompat.START, false);
        StubServer.idleUntil(() -> true);
    }

    /** Job 1: first start on an empty data folder, terms agreed. */
    @Test
    public void firstStart() {
        String base = StubServer.use();
        launch();
        // With no terms stored, the first dialog is the privacy terms, and accepting stores terms
        // and requests fine location.
        AlertDialog terms = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("개인정보취급방침", shadowOf(terms).getTitle());
        press(terms, BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("terms", false));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        StubServer.idleUntil(() -> "20261201".equals(dbVersion()));
        // After the download, Configuration's latest DB URL points at the stub's /bsbus/db path.
        assertEquals(base + "/bsbus/db/bsbus.sqlite", Configuration.getInstance().GetValue(AppString.JsonFieldLastDBUrl));
        StubServer.idleUntil(() -> lines().getChildCount() > 0);
        assertEquals(5, lines().getAdapter().getCount());
        // Row 0 shows bus number 10, the first of the stub DB's five lines.
        TextView no = lines().getChildAt(0).findViewById(R.id.busline_busNo);
        assertEquals("10", no.getText().toString());
    }

    /** Jobs 1, 3: server down: the app opens on its DB, app info says the latest is unknown, declining closes. */
    @Test
    public void serverDown() throws Exception {
        // Databases come from a working stub first; then the property points at a closed port, so
        // the app opens on local data while its server check fails.
        StubServer.installDatabases(RuntimeEnvironment.getApplication(), StubServer.use());
        System.setProperty("busanbus.server", CLOSED);
        // Clears both latest versions that an earlier test may have stored in the shared
        // Configuration.
        Configuration.getInstance().SetValue("LAST_APP_VER", null);
        Configuration.getInstance().SetValue(AppString.JsonFieldLastDBVer, null);
        launch();
        StubServer.idleUntil(() -> lines().getChildCount() > 0);
        AppInfoActivity info = open(R.id.application_info_button, AppInfoActivity.class);
        assertEquals("Version : 1.0.0", text(info, R.id.cnf_version));
        assertEquals("최신 DB : 현재 알수 없습니다", text(info, R.id.cnf_db_last));
        // With no server answer a dialog is shown, and its negative button finishes MainActivity.
        press((AlertDialog) ShadowDialog.getShownDialogs().get(0), BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** Job 2: font switches are saved when the drawer closes and the lists are rebuilt with them. */
    @Test
    public void drawerSwitches() {
        start();
        drawer(() -> {
            // The size switch starts checked; clicking it stores small, and the type switch click
            // stores daum.
            assertTrue(((Switch) activity.findViewById(R.id.font_size_switch)).isChecked());
            activity.findViewById(R.id.font_size_switch).performClick();
            activity.findViewById(R.id.font_type_switch).performClick();
        });
        assertEquals("small", prefs().getString("font_size", null));
        assertEquals("daum", prefs().getString("font", null));
        TextView no = lines().getChildAt(0).findViewById(R.id.busline_busNo);
        // 18 pixels is the line number's text size under the small setting once the lists are
        // rebuilt.
        assertEquals(18f, no.getTextSize(), 0.01f);
    }

    /** Job 3: app info marks an older app (red update link) and a DB version other than the latest (red). */
    @Test
    public void appInfo() {
        // The stub announces 9.9.9, which is above the app's 1.0.0.
        start("--app-version", "9.9.9");
        AppInfoActivity info = open(R.id.application_info_button, AppInfoActivity.class);
        TextView version = info.findViewById(R.id.cnf_version);
        assertEquals("1.0.0(업데이트가 필요합니다)", version.getText().toString());
        assertEquals(Color.RED, version.getCurrentTextColor());
        // Exactly one URL span makes the version text the update link.
        assertEquals(1, ((Spanned) version.getText()).getSpans(0, version.length(), URLSpan.class).length);
        assertEquals("현재 DB : 20261201", text(info, R.id.cnf_db_now));
        assertEquals("최신 DB : 20261201", text(info, R.id.cnf_db_last));
        // An older stamped version must show as needing an update when app info is opened again.
        new FavoriteDB(0, activity).update_dbVersion("20200101");
        TextView db = open(R.id.application_info_button, AppInfoActivity.class).findViewById(R.id.cnf_db_now);
        assertEquals("현재 DB : 20200101 (업데이트 필요)", db.getText().toString());
        assertEquals(Color.RED, db.getCurrentTextColor());
    }

    /** Job 4: notice shows the server's notice. */
    @Test
    public void notice() {
        start();
        NoticeActivity notice = open(R.id.notice_button, NoticeActivity.class);
        assertTrue(text(notice, R.id.notice_text).startsWith("[공지] 부산 버스 정보 DB가 갱신되었습니다."));
    }

    /** Job 5: personal info shows the privacy text with a single confirm button. */
    @Test
    public void personalInfo() {
        start();
        activity.findViewById(R.id.personal_info_button).performClick();
        assertEquals("개인정보취급방침", shadowOf(latest()).getTitle());
        assertEquals("확인", latest().getButton(BUTTON_POSITIVE).getText().toString());
        // The negative button exists but is GONE, leaving the single confirm button.
        assertEquals(View.GONE, latest().getButton(BUTTON_NEGATIVE).getVisibility());
    }

    /** Job 6: refresh DB stores the new version; a failed download offers retry; no LAST_DB_URL gives a toast. */
    @Test
    public void refreshDb() {
        start();
        // Stamps an older version so the refresh has a change to make, then waits for 20261201.
        new FavoriteDB(0, activity).update_dbVersion("20200101");
        activity.findViewById(R.id.refresh_db_btn).performClick();
        press(latest(), BUTTON_POSITIVE);
        StubServer.idleUntil(() -> "20261201".equals(dbVersion()));

        // Both the first and the second URL are refused, so the download fails and the failure
        // dialog's positive button brings back the refresh confirmation.
        Configuration.getInstance().SetValue(AppString.JsonFieldLastDBUrl, CLOSED + "/db");
        Configuration.getInstance().SetValue(AppString.JsonFieldSecondDBUrl, CLOSED + "/db");
        activity.findViewById(R.id.refresh_db_btn).performClick();
        press(latest(), BUTTON_POSITIVE);
        StubServer.idleUntil(() -> "다운로드 실패".equals(shadowOf(latest()).getTitle()));
        press(latest(), BUTTON_POSITIVE);
        assertEquals("데이터베이스 갱신", shadowOf(latest()).getTitle());

        // With no latest DB URL, the refresh button shows only a toast.
        Configuration.getInstance().SetValue(AppString.JsonFieldLastDBUrl, null);
        activity.findViewById(R.id.refresh_db_btn).performClick();
        assertEquals("현재 데이터베이스를 다운받을 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: reset favorites deletes them all; the favorites tab empties when the drawer closes. */
    @Test
    public void resetFavorites() throws Exception {
        StubServer.installDatabases(RuntimeEnvironment.getApplication(), StubServer.use());
        ListFavorite favorite = new ListFavorite();
        // A type 3 favorite is inserted before start, so the favorites tab has an item at position
        // 0.
        favorite.setType(3);
        favorite.setTitle("1001 (해운대행)");
        favorite.setSubtitle("1,1001");
        favorite.setId("5200010000");
        new DBFavorite(0, RuntimeEnvironment.getApplication()).insert_favorite(favorite);
        start();
        ListView favorites = activity.findViewById(R.id.fav_drag_list);
        assertNotNull(favorites.getItemAtPosition(0));
        drawer(() -> {
            activity.findViewById(R.id.reset_favorite_btn).performClick();
            press(latest(), BUTTON_POSITIVE);
        });
        assertEquals("즐겨찾기 삭제 완료.", ShadowToast.getTextOfLatestToast());
        // The same ListView is checked after the drawer closes, so the tab is refreshed in place.
        assertNull(favorites.getItemAtPosition(0));
    }

    /** Job 8: one back press shows the toast, a second within a second closes the app. */
    @Test
    public void backTwice() {
        start();
        // The first press only shows a toast and leaves the activity running; the second,
        // immediately after, finishes it.
        activity.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
