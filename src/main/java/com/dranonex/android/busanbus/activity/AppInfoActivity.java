/*
 * Builds an about screen from an ad banner run by AdlibManager, a toolbar with an up button, and
 * text views filled in once during onCreate. The installed app version and the local database
 * version are each compared with the latest versions stored in Configuration. An older app version
 * turns red and gains a store link, and a differing database version turns red with an update
 * note. Ad lifecycle calls are forwarded in onResume, onPause and onDestroy, ahead of the matching
 * super calls.
 */
package com.dranonex.android.busanbus.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.Configuration;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.database.DBFavorite;

public class AppInfoActivity extends AppCompatActivity {
	/**
	 * Created in onCreate and then given each lifecycle event the ad library needs; the other
	 * lifecycle methods depend on onCreate having set it.
	 */
	private AdlibManager mManager;
	private TextView mAppName = null;
	private TextView mVersion = null;
	private TextView mDesc = null;
	private TextView mDevName = null;
	private TextView mDevEmail = null;
	private TextView mDBnow = null;
	private TextView mDBlast = null;
	private TextView mRefName1 = null;
	private TextView mRefLink1 = null;
	private TextView mRefName2 = null;
	private TextView mRefLink2 = null;
	private ImageView mIcon = null;
	private DBFavorite mDB = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_info);

		// adlib
		// ////////////////////////////////////////////////////////////////////////////////////////////////
		mManager = new AdlibManager(AppString.ADLIBKEY);
		mManager.onCreate(this);
		// Maps each platform key to an adapter class named by string, so these names must match
		// real classes in the app.
		AdlibConfig.getInstance().bindPlatform("ADAM",
				"com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdam"); // Adam
																		// 광고
																		// 등록

		AdlibConfig.getInstance().bindPlatform("ADMOB",
				"com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdmob"); // Admob
																		// 광고
																		// 등록
		setAdsContainer(R.id.ads);
		// ////////////////////////////////////////////////////////////////////////////////////////////////
		initSearchForm(); // 화면 초기화 및 데이터 불러오기
		// Runs after setContentView, since it looks the toolbar up inside the inflated layout.
		InitToolbar();
	}

	public void setAdsContainer(int id) // adlib가 올라갈 장소 지정
	{
		mManager.setAdsContainer(id);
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
		Toolbar myToolbar = (Toolbar) findViewById(R.id.appinfo_toolbar);
		setSupportActionBar(myToolbar);

		// The toolbar set just above backs the action bar here; its up arrow is reported as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("어플리케이션 정보");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, and it closes this screen.
		switch (item.getItemId()) {
		// 홈(뒤로) 버튼을 누르면 화면을 닫는다
		case android.R.id.home:
			finish();
		}
		return true;
	}

	public void initSearchForm() {
		// Opened only to read the local database version further down.
		mDB = new DBFavorite(Context.MODE_PRIVATE, this);

		mAppName = (TextView) findViewById(R.id.cnf_appname);
		mVersion = (TextView) findViewById(R.id.cnf_version);
		mDesc = (TextView) findViewById(R.id.cnf_desc);
		mDBnow = (TextView) findViewById(R.id.cnf_db_now);
		mDBlast = (TextView) findViewById(R.id.cnf_db_last);
		mDevName = (TextView) findViewById(R.id.cnf_dev_name);
		mDevEmail = (TextView) findViewById(R.id.cnf_dev_email);

		mRefName1 = (TextView) findViewById(R.id.cnf_ref_name1);
		mRefName2 = (TextView) findViewById(R.id.cnf_ref_name2);
		mRefLink1 = (TextView) findViewById(R.id.cnf_ref_link1);
		mRefLink2 = (TextView) findViewById(R.id.cnf_ref_link2);

		mIcon = (ImageView) findViewById(R.id.cnf_icon);
		mIcon.setImageResource(R.drawable.icon);

		// Stays empty if the package lookup fails, so the version line then shows no number.
		String appVersion = "";
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Latest known app version; when it is null the installed version is shown plainly.
		String lastAppVersion = Configuration.getInstance().GetValue(
				"LAST_APP_VER");

		if (lastAppVersion == null || appVersion.equals(lastAppVersion)) {
			mVersion.setText("Version : " + appVersion);
		} else {

			// 버전을 int로 형변환
			int lastVersionNum = Integer.valueOf(lastAppVersion.replace(".", ""));
			// Dots are stripped so versions compare as whole numbers, for example 1.2.3 becomes
			// 123 and 1.2.4 becomes 124, so 123 < 124 marks the install as older.
			int appVersionNum = Integer.valueOf(appVersion.replace(".", ""));

			// Only an older install gets the red update link; an equal-or-higher number shows the
			// plain version.
			if (appVersionNum < lastVersionNum) {
				mVersion.setText(TextUtils.concat(appVersion,
						Html.fromHtml(" <a href=\"https://market.android.com/details?id=com.dranonex.android.busanbus/\">(업데이트가 필요합니다)</a>")));
				// LinkMovementMethod makes the anchor in the HTML span respond to taps; without it
				// the text would only look like a link.
				mVersion.setMovementMethod(LinkMovementMethod.getInstance());
				mVersion.setTextColor(Color.RED);

			} else {
				mVersion.setText("Version : " + appVersion);
			}

		}
		mAppName.setText("부산버스");
		mDesc.setText("본 부산버스 어플리케이션은 "
				+ "부산광역시 시내버스의 노선 및 정류장의 실시간 및 위치 정보를 제공합니다. "
				+ "실시간 정보를 포함한 대부분의 정보는 아래 정보제공처인 부산 교통정보서비스센터에서 "
				+ "제공하는 정보를 제공합니다. " + "따라서, 제공처의 서버사정에 따라 정보가 맞지 않거나 표시되지 않을 수"
				+ " 있습니다. ");

		// 현재 DB 버전이 최신 DB 버전과 다르면 업데이트 필요 표시
		String nowDbVersion = mDB.db_versionCheck();
		// When the latest DB version is null the warning is skipped and the latest line reports it
		// as unknown.
		String lastDbVersion = Configuration.getInstance().GetValue(
				AppString.JsonFieldLastDBVer);

		if (lastDbVersion == null || nowDbVersion.equals(lastDbVersion)) {
			mDBnow.setText("현재 DB : " + nowDbVersion);
		} else {
			mDBnow.setText("현재 DB : " + nowDbVersion + " (업데이트 필요)");
			mDBnow.setTextColor(Color.RED);
		}

		if (lastDbVersion != null) {
			mDBlast.setText("최신 DB : " + lastDbVersion);
		} else {
			mDBlast.setText("최신 DB : 현재 알수 없습니다");
		}

		mDevName.setText("홍길동(Hong Gil Dong)");
		mDevEmail.setText(Html.fromHtml("<a href=\"mailto:developer@mail.example\">developer@mail.example</a>"));
		// Tapping the mailto link hands the address to a mail app.
		mDevEmail.setMovementMethod(LinkMovementMethod.getInstance());

		mRefName1.setText("부산광역시 교통정보서비스센터");
		mRefName2.setText("부산광역시 교통정보서비스센터 모바일");
		mRefLink1.setText(Html.fromHtml("<a href=\"http://its.busan.go.kr\">http://its.busan.go.kr</a>"));
		mRefLink2.setText(Html.fromHtml("<a href=\"http://mits.busan.go.kr\">http://mits.busan.go.kr</a>"));
		// Both reference links need the movement method to open on tap.
		mRefLink1.setMovementMethod(LinkMovementMethod.getInstance());
		mRefLink2.setMovementMethod(LinkMovementMethod.getInstance());
	};
}
