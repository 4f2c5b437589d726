/*
 * Shows one bus-arrival alarm held by AlarmService. On creation the activity binds to the service
 * and registers its callback. The first connection then fills the stop, bus and arrival views from
 * the service's current data. Later updates arrive through the callback and are redrawn by
 * showInfo on the UI thread. The end button stops the service before closing, while the close
 * button only finishes the activity; the binding is released in onDestroy.
 */
package com.dranonex.android.busanbus.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.beans.InfoAlarm;
import com.dranonex.android.busanbus.service.AlarmService;

/**
 * 알람 표시용 액티비티. 정류장 번호, 정류장 명, 도착 예정 버스 및 도착 정보와 버튼(종료, 닫기, 갱신)을 표시한다.
 */
public class AlarmActivity extends Activity {
	private AlarmService mAlarmService;
	/**
	 * Set as soon as binding is requested and cleared on unbind, so doUnbindService never calls
	 * unbindService twice.
	 */
	private boolean mIsBound = false;
	private TextView mStopName;
	private TextView mStopNo;
	private TextView mBusName;
	private TextView mRemainTime;
	private TextView mPredictionTime;
	private TextView mCurrentStop;
	private Button mBtnEnd;
	private Button mBtnClose;
	private Button mBtnRefresh;

	/**
	 * Service methods are reachable only between onServiceConnected and onServiceDisconnected;
	 * outside that window mAlarmService is null, which refreshArrivalInfo and the refresh button
	 * check.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			mAlarmService = ((AlarmService.AlarmBinder) serviceBinder).getService();
			// Registering the callback before the first draw means pushes from the service reach
			// showInfo from the moment of binding.
			mAlarmService.setOnCallback(callback);

			refreshArrivalInfo();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mAlarmService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_alarm);

		mStopName = (TextView) findViewById(R.id.alarm_stopname);
		mStopNo = (TextView) findViewById(R.id.alarm_stopno);
		mBusName = (TextView) findViewById(R.id.alarm_busname);
		mPredictionTime = (TextView) findViewById(R.id.alarm_prediction_time);
		mRemainTime = (TextView) findViewById(R.id.alarm_remaintime);
		mCurrentStop = (TextView) findViewById(R.id.alarm_currentstop);
		mBtnEnd = (Button) findViewById(R.id.alarm_end);
		mBtnClose = (Button) findViewById(R.id.alarm_close);
		mBtnRefresh = (Button) findViewById(R.id.alarm_refresh);

		mBtnEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the service ends the alarm itself; the close button below only leaves
				// this screen.
				serviceStop();
				finish();
			}
		});

		mBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null until the service is bound, and again once it disconnects.
				if (mAlarmService != null) mAlarmService.refresh();
			}
		});

		// BIND_AUTO_CREATE creates the service if it is not running; its data appears only once
		// onServiceConnected runs.
		doBindService();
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
	protected void onDestroy() {
		// Unbinding before super.onDestroy keeps the connection from outliving this activity.
		doUnbindService();
		super.onDestroy();
	}

	void doBindService() {
		bindService(new Intent(this, AlarmService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * A bound service is not destroyed by stopService while a client stays bound, so it actually
	 * ends after onDestroy unbinds this activity.
	 */
	private void serviceStop() {
		Intent intent = new Intent(this, AlarmService.class);
		stopService(intent);
	}

	private void refreshArrivalInfo() {
		if (mAlarmService != null) {
			showInfo(mAlarmService.getBusInfo());
		}
	}

	/**
	 * Stop number, stop name and bus name always come from the service, and data only drives the
	 * arrival lines. Any exception while filling the views, such as a null service, finishes the
	 * activity.
	 */
	private void showInfo(InfoAlarm data) {
		try {
			mStopName.setText(mAlarmService.getStopName());
			mStopNo.setText(mAlarmService.getStopNo());
			mBusName.setText(mAlarmService.getBusName());
			if (data != null) {
				// With the alarm flag set, the data carries a ready message: the time and stop
				// lines are hidden and the message takes the remaining-time slot.
				if (data.isAlarmFlag()) {
					mPredictionTime.setVisibility(View.GONE);
					mCurrentStop.setVisibility(View.GONE);
					mRemainTime.setText(data.getMessage());
				} else {
					mPredictionTime.setVisibility(View.VISIBLE);
					mCurrentStop.setVisibility(View.VISIBLE);

					// Values are shown as returned, with Korean suffixes for arrival time, time
					// remaining and stops remaining.
					mPredictionTime.setText(data.getPredictionTime() + "쯤 도착");
					mRemainTime.setText(data.getRemainTime() + " 후 도착예정");
					mCurrentStop.setText(data.getRemainStop() + "번째 전 정류소");
				}
			} else {
				// No data means no arrival information, shown as a fixed message with the detail
				// lines hidden.
				mPredictionTime.setVisibility(View.GONE);
				mCurrentStop.setVisibility(View.GONE);
				mRemainTime.setText("도착정보없음");
			}
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Handed to the service on connection; the service calls callbackTime with fresh InfoAlarm
	 * data.
	 */
	public AlarmService.iAlarmServiceCallback callback = new AlarmService.iAlarmServiceCallback() {
		@Override
		public void callbackTime(final InfoAlarm data) {
			// Views may only be changed on the UI thread, so drawing is posted there whichever
			// thread invokes callbackTime.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInfo(data);
				}
			});
		}
	};

}
