/*
 * Polls arrival info for one bus at one stop every 30 seconds in the background and shows it as an
 * ongoing notification, plus a toast when the bus is close. onStartCommand looks up the stop and
 * line in the local database from the intent extras, then starts the timer. Each AlarmTimeTask run
 * fetches live data into a fresh ListNowBusTime, updates the shared alarmData and hands it to the
 * callback that a bound screen registers through AlarmBinder. refresh reruns the same task at once
 * on a new thread, and stopTimer, called from onDestroy, cancels polling and clears all
 * notifications.
 */
package com.dranonex.android.busanbus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dranonex.android.busanbus.Configuration;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.activity.AlarmActivity;
import com.dranonex.android.busanbus.beans.InfoAlarm;
import com.dranonex.android.busanbus.beans.ListBusLine;
import com.dranonex.android.busanbus.beans.ListBusStop;
import com.dranonex.android.busanbus.beans.ListNowBusTime;
import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.utils.AppUtil;
import com.dranonex.android.busanbus.utils.Convert;
import com.dranonex.android.busanbus.utils.GetDataFromWeb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/* 버스 도착 알림을 위해 필요한 백그라운드 분리 클래스 */
public class AlarmService extends Service {

    /**
     * Returned from onBind; bound screens call getService on it to reach setOnCallback and the
     * getters of this instance.
     */
    private final IBinder mBinder = new AlarmBinder();
    private NotificationManager mNotificationManager = null;
    private AlarmTimeTask timerTask = null;
    private Timer timer = null;
    private iAlarmServiceCallback callback = null;
    private String stopId = null;
    private String busId = null;
    private String busName = null;
    private DBBusInfo busDB = null;
    private int moveDir = 0;

    private ListBusStop busstop = null;
    private ListBusLine busline = null;
    private ListNowBusTime busTime = null;
    /**
     * Last arrival state, shared by the timer thread, refresh threads and bound clients. Null
     * means no bus has been seen since the start or since the last bus passed.
     */
    private InfoAlarm alarmData = null;
    /**
     * Forces a notification on the first poll with a bus after each start command, even when
     * alarmData left over from an earlier run would otherwise keep it silent.
     */
    private boolean isFirst = true;
    /**
     * Created in onCreate on the main thread, so toasts requested from the timer thread can be
     * posted back to it.
     */
    private Handler handler = null;
    private Service service = null;

    // 설정의 API 유형 값
    private int api_mode = 0;

    @Override
    public void onCreate() {
        busDB = new DBBusInfo(Context.MODE_PRIVATE, this);
        handler = new Handler();
        service = this;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id and name both come from channel_name. sendNotification sets that same
        // string as its channel id, so the two must stay in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);// The user-visible name of the channel.
            String description = getString(R.string.channel_description);// The user-visible description of the channel.
            String channelId = getString(R.string.channel_name);// The id of the channel.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // 설정에서 API 유형을 읽어옴
        try {
            // A missing or non-numeric value is swallowed and leaves api_mode at 0.
            api_mode = Integer.parseInt(Configuration.getInstance().GetValue("API_TYPE"));
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start resets isFirst so that the next poll with a bus always notifies.
        // START_REDELIVER_INTENT makes the system call this again with the same extras if the
        // service is killed.
        isFirst = true;
        stopId = intent.getStringExtra("stopId");
        busId = intent.getStringExtra("busId");
        moveDir = intent.getIntExtra("moveDir", 0);
        busstop = busDB.select_busstop_stopId(stopId);
        // stopId is replaced by the stop id stored in the database row, so polling uses that value
        // rather than the raw extra.
        stopId = busstop.getbStopId();
        busline = busDB.select_busline_busId(busId);
        busTime = new ListNowBusTime();
        busTime.setBusId(busline.getBusId());
        busTime.setBusType(busline.getBusType());
        busTime.setBusName(busline.getBusName());
        busTime.setMoveDir(moveDir);
        busName = busline.getBusName();
        // If a timer is already running, no new one is scheduled; the existing task picks up the
        // new stop and line fields on its next tick.
        startTimer();
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // 30초 간격으로 버스정보 갱신 시작 하도록 Timer 처리
    public void startTimer() {

        // Both objects are reused when present, so repeated calls schedule at most one timer. The
        // first run fires immediately (delay 0), then every 30000 ms.
        if (timerTask == null) {
            timerTask = new AlarmTimeTask();
        }

        if (timer == null) {
            timer = new Timer();
            timer.schedule(timerTask, 0, 30000);
        }
    }

    public void stopTimer() {

        // A cancelled Timer cannot be scheduled again, so it is set to null to let startTimer
        // build a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // This also removes the ongoing notification, which the user cannot swipe away.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    // 바인딩한 화면에 서비스 인스턴스를 전달
    public class AlarmBinder extends Binder {
        public AlarmService getService() {
            return AlarmService.this;
        }
    }

    public void setOnCallback(iAlarmServiceCallback callback) {
        this.callback = callback;
    }

    public interface iAlarmServiceCallback {
        void callbackTime(InfoAlarm alarmData);
    }

    public InfoAlarm getBusInfo() {
        return alarmData;
    }

    public String getBusName() {
        return busName;
    }
    public String getStopName() {
        return busstop.getStopName();
    }
    public String getStopNo() {
        return busstop.getStopNo();
    }

    // 갱신 버튼 클릭시 갱신 시작 처리
    public void refresh() {
        // Runs the task once right away on a new thread. If timerTask is null, before a start or
        // after stopTimer, the thread has no target and does nothing.
        Thread thread = new Thread(timerTask);
        thread.start();
    }

    // 지정된 시간 마다 버스 정보 알림 처리 
    private class AlarmTimeTask extends TimerTask {

        public AlarmTimeTask() {}

        // Synchronized because refresh runs this same task on its own thread beside the timer.
        @Override
        public synchronized void run() {
            // Any exception in this block is swallowed, for example when the stop or line lookup
            // failed in onStartCommand. That tick then does nothing more, and the next tick tries
            // again.
            try {
                busTime = new ListNowBusTime();
                busTime.setBusId(busline.getBusId());
                busTime.setBusType(busline.getBusType());
                busTime.setBusName(busline.getBusName());
                busTime.setLineId(busline.getLineid());
                busTime.setLinenm(busline.getLinenm());
                busTime.setMoveDir(moveDir);

                // 실시간 버스 정보 가져 옴
                new GetDataFromWeb().getNowBusArrivalInfo2(stopId, busTime);

                boolean isAlarm = true;
                int remainSec = 0;
                String remainTime = "";
                String predictionTime = "";
                String message = "";
                int remainStop = 99;

                // 도착 예정 버스가 없으면 버스 정보 없음 표시
                if (TextUtils.isEmpty(busTime.getBusNo1())) {
                    // 이전 받은 정보가 있으면 도착/통과 메시지를 표시하고 없으면 받아온 메시지 표시
                    if (alarmData != null) {
                        // An empty first bus after one had been seen means it arrived or passed.
                        // The notification sounds, the callback gets the final state, and
                        // alarmData is then cleared so that the next bus starts fresh.
                        alarmData.setMessage("버스가 도착하였거나 이미 지나갔습니다");
                        sendNotification(1, busName, alarmData.getMessage(), true);
                        alarmData.setAlarmFlag(true);
                    } else {
                        // No bus seen yet: the fetched message is shown without sound, and the
                        // callback receives null.
                        sendNotification(1, busName, busTime.getMessage(), false);
                    }

                    if (callback != null) {
                        callback.callbackTime(alarmData);
                    }

                    alarmData = null;
                } else {
                    // 남은 시간 문자열에서 "분" 단위를 제거하여 초로 환산
                    remainSec = Convert.ToInt(busTime.getRemainTime1().replace("분", "")) * 60;
                    remainTime = busTime.getRemainTime1();
                    predictionTime = new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis() + (remainSec * 1000)));
                    // For example, "2 개소 전" becomes 2.
                    remainStop = Convert.ToInt(busTime.getRemainStopCount1().replace(" 개소 전", ""));

                    // 남은 시간이나 버스번호가 바뀐 경우에만 알림
                    if (alarmData == null) {
                        alarmData = new InfoAlarm();
                        isAlarm = true;
                    } else {
                        // Re-notify only when the remaining seconds or the leading bus number
                        // changed; an identical reading stays silent, though the callback still
                        // fires.
                        if (alarmData.getRemainSec() != remainSec) {
                            isAlarm = true;
                        } else {
                            isAlarm = false;
                        }

                        // 버스번호로 비교한다.
                        if (!alarmData.getBusNumber().equals(busTime.getBusNo1())) {
                            isAlarm = true;
                        }
                    }

                    if (isFirst) {
                        isAlarm = true;
                        isFirst = false;
                    }

                    alarmData.setBusName(busName);
                    alarmData.setInfoTime(new Date());
                    alarmData.setRemainSec(remainSec);
                    alarmData.setRemainTime(remainTime);
                    alarmData.setPredictionTime(predictionTime);
                    alarmData.setRemainStop(remainStop);
                    alarmData.setMessage(remainTime + " 이내 " +
                            remainStop + "번째 전 정류소");
                    alarmData.setBusNumber(busTime.getBusNo1());

                    // 2분 이내 또는 한 정류소 전이면 도착 임박 알림
                    boolean isBoardFlag = false;
                    // For example, 180 seconds with 3 stops left is a plain update. 120 seconds or
                    // less, or exactly 1 stop left, adds the imminent prefix, sound and a toast.
                    if (remainSec <= 120 || remainStop == 1) {
                        message = "버스가 곧 도착합니다\n" + alarmData.getMessage();
                        isBoardFlag = true;
                    } else {
                        message = alarmData.getMessage();
                        isBoardFlag = false;
                    }

                    if (isAlarm) {
                        sendNotification(1, busName, message, isBoardFlag);
                    }

                    if (callback != null) {
                        callback.callbackTime(alarmData);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void sendNotification(int id, String title, String message, boolean isSound) {
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is updated in place.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder ncomp = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_action_alarms)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ncomp.setChannelId(getString(R.string.channel_name));
        }
        Notification notification = ncomp.build();
        // This assignment replaces whatever flags build set. Ongoing keeps the notification from
        // being dismissed, and notify with the same id 1 replaces the previous one instead of
        // stacking.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        if (isSound) {
            notification.defaults |= Notification.DEFAULT_ALL;
            // sendNotification runs on the timer or refresh thread, so the toast is posted to the
            // main-thread handler using this service as its context.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showAlarmToast(service, message);
                }
            });
        }
        mNotificationManager.notify(id, notification);
    }
}
