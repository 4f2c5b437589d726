/*
 * Runs AlarmService under Robolectric and checks its notification, toast and AlarmActivity screen.
 * start has StubServer install the databases for the given server options and starts the service
 * for one stop and bus. bind gives the service's binder to the shadow application so that the
 * activity can connect. Results arrive asynchronously, so checks wait on conditions through
 * StubServer.idleUntil rather than asserting at once. Every test must call start, because tearDown
 * destroys the controller kept in alarm.
 */
package com.dranonex.android.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranonex.android.busanbus.activity.AlarmActivity;
import com.dranonex.android.busanbus.service.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Each start call replaces this, so tearDown destroys only the last service started;
     * imminentOrNot destroys its first service itself.
     */
    private ServiceController<AlarmService> alarm;

    @After
    public void tearDown() {
        alarm.destroy();
    }

    /** Job 24: the ongoing notification; within 2 minutes (here 0) it sounds and shows the alarm toast, farther it does not. */
    @Test
    public void imminentOrNot() throws Exception {
        start("5200030000");
        Notification n = notification("버스가 곧 도착합니다\n0분 이내 0번째 전 정류소");
        assertEquals("307", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Notification.DEFAULT_ALL, n.defaults);
        assertEquals(AlarmActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        StubServer.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("버스가 곧 도착합니다\n0분 이내 0번째 전 정류소", toast());
        // Destroying the service must remove its ongoing notification before the second bus
        // starts.
        alarm.destroy();
        assertEquals(0, shadowOf(notifications).size());

        start("5200020000");
        assertEquals(0, notification("4분 이내 2번째 전 정류소").defaults);
        // After the main looper is drained the count is still the one toast from the first bus,
        // which shows that the farther bus adds none.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Jobs 24-25: once the bus has moved past the stop, the notification, toast and alarm screen say it arrived or passed. */
    @Test
    public void busPassed() throws Exception {
        start("5200020000", "--move-seconds", "3");
        AlarmActivity screen = bind();
        // Waits for an ordinary arrival estimate first, so that the later passed message is a
        // change and not the starting state.
        StubServer.idleUntil(() -> text(screen, R.id.alarm_remaintime).endsWith("도착예정"));
        long[] next = {0};
        StubServer.idleUntil(() -> {
            if (text(screen, R.id.alarm_remaintime).equals("버스가 도착하였거나 이미 지나갔습니다")) {
                return true;
            } else if (System.currentTimeMillis() > next[0]) {
                alarm.get().refresh();
                next[0] = System.currentTimeMillis() + 1000;
            }
            return false;
        });
        assertEquals(Notification.DEFAULT_ALL, notification("버스가 도착하였거나 이미 지나갔습니다").defaults);
        assertEquals("버스가 도착하였거나 이미 지나갔습니다", toast());
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_prediction_time).getVisibility());
    }

    /** Job 25: the alarm screen shows stop, bus, time left, predicted time and stops left; Refresh polls now, Close only closes, End stops the alarm. */
    @Test
    public void alarmScreen() throws Exception {
        start("5200010000");
        AlarmActivity a = bind();
        StubServer.idleUntil(() -> text(a, R.id.alarm_remaintime).equals("2분 후 도착예정"));
        assertEquals("서면역 52168 1001 1번째 전 정류소", text(a, R.id.alarm_stopname) + " " + text(a, R.id.alarm_stopno)
                + " " + text(a, R.id.alarm_busname) + " " + text(a, R.id.alarm_currentstop));
        assertTrue(text(a, R.id.alarm_prediction_time).matches("\\d\\d:\\d\\d:\\d\\d쯤 도착"));
        ((TextView) a.findViewById(R.id.alarm_remaintime)).setText("");
        a.findViewById(R.id.alarm_refresh).performClick();
        StubServer.idleUntil(() -> text(a, R.id.alarm_remaintime).equals("2분 후 도착예정"));

        a.findViewById(R.id.alarm_close).performClick();
        assertTrue(a.isFinishing());
        // Close finishes the screen without stopping the service, so no stopped service is
        // recorded.
        assertNull(shadowOf(app).getNextStoppedService());
        // A new activity is bound because the first one is finishing.
        AlarmActivity b = bind();
        b.findViewById(R.id.alarm_end).performClick();
        assertTrue(b.isFinishing());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private void start(String busId, String... server) throws Exception {
        StubServer.installDatabases(app, StubServer.use(server));
        Intent intent = new Intent(app, AlarmService.class).putExtra("stopId", "170610").putExtra("busId", busId).putExtra("moveDir", 1);
        alarm = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    private AlarmActivity bind() {
        // Registers the service's own binder, so the activity's bind to AlarmService receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmService.class), alarm.get().onBind(null));
        return Robolectric.buildActivity(AlarmActivity.class).setup().get();
    }

    private Notification notification(String text) {
        Notification[] n = new Notification[1];
        // Notification id 1 is read again on every check. The array lets the lambda hand the match
        // back, and a notification whose text differs keeps the wait going.
        StubServer.idleUntil(() -> (n[0] = shadowOf(notifications).getNotification(1)) != null
                && text.equals(n[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        return n[0];
    }

    private static String toast() {
        // Reads the text through alarm_message, so the latest toast must use the view that
        // contains that id.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alarm_message)).getText().toString();
    }

    private static String text(AlarmActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
