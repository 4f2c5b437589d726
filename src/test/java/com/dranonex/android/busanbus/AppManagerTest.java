/*
 * Tests AppManager's startup check against the stub server by varying three things between checks:
 * the app version the server announces, the DB version stored in FavoriteDB, and whether the bus
 * DB file exists. Each check() builds a fresh AppManager on a plain Activity, runs
 * CheckApplication and waits for one new report from its version listener, then returns that
 * report. A true report goes with a bus DB download in these tests. Configuration is a shared
 * singleton, so a test clears the values it asserts on.
 */
package com.dranonex.android.busanbus;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dranonex.android.busanbus.database.FavoriteDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private static final String MARKET = "https://play.google.com/store/apps/details?id=com.dranonex.android.busanbus";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> heard = new ArrayList<>();

    /** Runs CheckApplication as MainActivity does and returns what the listener heard. */
    private boolean check() {
        // Counts the reports heard so far, so the wait and the returned value cover only this
        // call's report and not one left by an earlier check.
        int n = heard.size();
        // The folder is passed with a trailing slash and the file name apart, as
        // DBFileDownloadTest also hands them to DBFileDownload.
        AppManager manager = new AppManager(activity, activity, activity.getDatabasePath("bsbus.sqlite").getParent() + "/",
                "bsbus.sqlite", MARKET, "http://app-server.example:8888/bsbus/version");
        manager.setOnVersionEventListener(heard::add);
        manager.CheckApplication();
        // Waits until the list grows past n, so heard.get(n) is this call's first report.
        StubServer.idleUntil(() -> heard.size() > n);
        return heard.get(n);
    }

    private String dbVersion() {
        return new FavoriteDB(0, activity).db_versionCheck();
    }

    /** Only an app older than LAST_APP_VER is offered the market; equal or newer is not. */
    @Test
    public void olderAppOffersMarket() throws Exception {
        // Installs the stub's databases and stamps version 20261201, so the first check finds
        // nothing to download and reports false.
        StubServer.installDatabases(activity, StubServer.use());
        new FavoriteDB(0, activity).update_dbVersion("20261201");
        assertFalse(check());
        // 0.9.9 is below the app's 1.0.0, so no offer dialog may appear.
        StubServer.use("--app-version", "0.9.9");
        assertFalse(check());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // 9.9.9 is above 1.0.0, so the first shown dialog is the offer, and its positive button
        // must start an activity whose data is MARKET.
        StubServer.use("--app-version", "9.9.9");
        assertFalse(check());
        AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        offer.getButton(BUTTON_POSITIVE).performClick();
        // A condition that is always true gives queued work one pass before the started intent is
        // read.
        StubServer.idleUntil(() -> true);
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The bus DB is downloaded when missing or of another version, not when it is current. */
    @Test
    public void downloadsWhenDbMissingOrOther() {
        // Order matters: an empty folder downloads, the same version skips, a deleted file
        // downloads again, and an older stamp downloads and restores 20261201.
        StubServer.use();
        assertTrue(check());
        assertEquals("20261201", dbVersion());
        assertFalse(check());
        assertTrue(activity.getDatabasePath("bsbus.sqlite").delete());
        assertTrue(check());
        new FavoriteDB(0, activity).update_dbVersion("20200101");
        assertTrue(check());
        assertEquals("20261201", dbVersion());
    }

    /** A Wi-Fi-only device, without mobile network info, still checks and downloads. */
    @Test
    public void wifiOnlyDevice() {
        StubServer.use();
        // Setting the TYPE_MOBILE network info to null acts as a Wi-Fi-only device, and the check
        // must still report a download.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(check());
    }

    /** Server down: Configuration stays empty and the listener hears false. */
    @Test
    public void serverDown() {
        // Port 1 on localhost refuses connections, so no version reply arrives.
        System.setProperty("busanbus.server", "http://127.0.0.1:1");
        // Clears a latest DB version that an earlier test may have left in the shared
        // Configuration, so the null assertion reflects this check alone.
        Configuration.getInstance().SetValue(AppString.JsonFieldLastDBVer, null);
        assertFalse(check());
        assertNull(Configuration.getInstance().GetValue(AppString.JsonFieldLastDBVer));
    }
}
