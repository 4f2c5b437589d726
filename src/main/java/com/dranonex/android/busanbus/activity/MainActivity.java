/*
 * Main screen that hosts a tabbed fragment inside a navigation drawer. The drawer holds two font
 * switches and buttons for app info, notices, personal-info terms, re-downloading the database and
 * resetting favorites. Drawer actions that change data only set mFragmentModified. When the drawer
 * closes, the fragment is refreshed if that flag is set. Otherwise the switch states are compared
 * with the cached font settings, any difference is saved to default shared preferences and the
 * fragment is reset. onCreate also gates first use on a terms dialog, starts an AppManager version
 * check and requests location permissions.
 */
package com.dranonex.android.busanbus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.dranonex.android.busanbus.AppManager;
import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.Configuration;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.StaticEnum;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.fragment.SlidingTabsColorsFragment;
import com.dranonex.android.busanbus.ui.widget.MessageBox;
import com.dranonex.android.busanbus.ui.widget.Switch;
import com.dranonex.android.busanbus.utils.AppUtil;
import com.dranonex.android.busanbus.utils.DBFileDownload;

public class MainActivity extends BaseActivity {
	/**
	 * Created in onCreate; its version listener refreshes the fragment when the check reports an
	 * upgrade.
	 */
	private AppManager mAppManager = null;

    private SlidingTabsColorsFragment mFragment;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private Context mContext;
	private Toolbar mToolbar;

    private Switch mFontSizeSwitch;
    private Switch mFontTypeSwitch;

    /**
     * Cached copies of the "font_size" and "font" preference values. The drawer callbacks compare
     * them with the switch states and write them back when they differ.
     */
    private String mFontSize;
    private String mFontType;

    /**
     * Set by a successful database download or a successful favorite reset. The next drawer close
     * consumes and clears it, so the refresh waits until the user leaves the drawer.
     */
    private boolean mFragmentModified = false;

    public final static String TAG = "HomeActivity";

    /**
     * 어플리케이션의 최초실행시 버전을 체크한다.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        mFontSizeSwitch = (Switch) findViewById(R.id.font_size_switch);
        mFontTypeSwitch = (Switch) findViewById(R.id.font_type_switch);
        // Both values come from the base activity and are later used with equals in the drawer
        // callbacks, so they must be non-null.
        mFontSize = getConfigFontSize();
        mFontType = getConfigFont();

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
	        public void onDrawerClosed(View view) {
				boolean refresh = false;

                // A pending data change takes priority: the fragment is refreshed and the font
                // comparison below is skipped for this close.
                if (mFragmentModified) {
                    if (mFragment != null)
                        mFragment.refresh();

                    mFragmentModified = false;
                    refresh = true;
                }

				if (refresh == false) {
					// The size has changed if the cache says "big" while the switch is off, or the
					// cache holds anything else while the switch is on. For example, a cached
					// "small" with the switch turned on stores "big".
					if (((mFontSize.equals("big") && (mFontSizeSwitch.isChecked() == false)) ||
							(!mFontSize.equals("big") && mFontSizeSwitch.isChecked()))) {
						if (mFontSizeSwitch.isChecked()) {
							mFontSize = "big";
						} else {
							mFontSize = "small";
						}

						SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
						ed.putString("font_size", mFontSize);
						// commit writes synchronously, so the value is stored before the fragment
						// is reset below.
						ed.commit();

						refresh = true;
					}

					// Mirrors the size check, with "default" as the unchecked state. A cached
					// "default" with the switch on stores "daum"; any other cached value with the
					// switch off stores "default".
					if (((mFontType.equals("default") && mFontTypeSwitch.isChecked())
							|| !mFontType.equals("default") && (mFontTypeSwitch.isChecked() == false))) {

						if (mFontTypeSwitch.isChecked()) {
							mFontType = "daum";
						} else {
							mFontType = "default";
						}

						SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
						ed.putString("font", mFontType);
						ed.commit();

						refresh = true;
					}

					// Font changes use reset instead of refresh, and the reset runs once even if
					// both settings changed.
					if (refresh == true && mFragment != null) {
						mFragment.reset();
					}
				}

	            invalidateOptionsMenu(); // call onPrepareOptionsMenu()
	        }

	        public void onDrawerOpened(View drawerView) {
                // Each open sets the switches from the cached values, so the drawer always starts
                // from what is stored.
                if (mFontSize.equals("big")) {
                    mFontSizeSwitch.setChecked(true);
                } else {
                    mFontSizeSwitch.setChecked(false);
                }

                if (mFontType.equals("default")) {
                    mFontTypeSwitch.setChecked(false);
                } else {
                    mFontTypeSwitch.setChecked(true);
                }

	            invalidateOptionsMenu(); // call onPrepareOptionsMenu()
	        }
	    };
	    mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Back presses are routed through this handler; see onBackPressed.
		mBackPressCloseHandler = new BackPressCloseHandler(this);

		// Assigned after the drawer toggle is built. The drawer and dialog callbacks that read it
		// run only on later user actions, so it is set by then.
		mContext = this;
		
		// setting button event
		InitButton();

        // `preferences` is inherited. Until "terms" is stored as true, the agreement dialog is
        // shown on every start. Accepting stores the flag; declining finishes the activity.
        if (preferences.getBoolean("terms", false) == false) {
            AppUtil.popupAgreeDialog(this, true, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                      ed.putBoolean("terms", true);
                      ed.commit();
                  }
              }, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      finish();
                  }
            });
		}

        // On a fresh start the fragment is created and placed. After recreation the fragment
        // manager has already restored it, so only the reference is looked up and no second copy
        // is added.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mFragment = new SlidingTabsColorsFragment();
            ft.replace(R.id.content_fragment, mFragment);
            ft.commit();
        } else {
            mFragment = (SlidingTabsColorsFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        }

        // The database folder (with a trailing slash) and file name are the same ones DBUpdate
        // downloads to.
        mAppManager = new AppManager(this, this, getDatabasePath("bsbus.sqlite").getParent() + "/", "bsbus.sqlite",
                "https://play.google.com/store/apps/details?id=com.dranonex.android.busanbus",
                "http://app-server.example:8888/bsbus/version");
        mAppManager.setOnVersionEventListener(new AppManager.VersionEventListener() {
            @Override
            public void onVersionCheck(boolean upgrade) {
                if (upgrade) {
                    if (mFragment != null)
                        mFragment.refresh();
                }
            }
        });

        // A reported upgrade reaches the listener above and refreshes the fragment.
        mAppManager.CheckApplication();

        // Fine and coarse location are requested together if either one is missing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
        }
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

	/**
	 * Every drawer button shares mButtonClickListener, which dispatches on the view id.
	 */
	private void InitButton() {
		findViewById(R.id.application_info_button).setOnClickListener(mButtonClickListener);
		findViewById(R.id.notice_button).setOnClickListener(mButtonClickListener);
        findViewById(R.id.personal_info_button).setOnClickListener(mButtonClickListener);
        findViewById(R.id.refresh_db_btn).setOnClickListener(mButtonClickListener);
        findViewById(R.id.reset_favorite_btn).setOnClickListener(mButtonClickListener);
	}

	/**
	 * Offers a download only when the configuration holds a latest-DB URL, and passes both the
	 * latest and second URLs to DBFileDownload. On failure the user may choose retry, which
	 * re-enters this method and asks again. On success, mFragmentModified defers the refresh to
	 * the next drawer close.
	 */
	private void DBUpdate() {
		if (Configuration.getInstance().GetValue(AppString.JsonFieldLastDBUrl) != null) {
			MessageBox.show(this, "데이터베이스 갱신", "최신 DB를 다운받으시겠습니까?", StaticEnum.MessageBoxButtons.OKCancel, new MessageBox.iMessageBoxResult() {
				@Override
				public void OnClickListener(StaticEnum.MessageBoxResult result) {
					if (result == StaticEnum.MessageBoxResult.ok) {
                        String lastUrl = Configuration.getInstance().GetValue(AppString.JsonFieldLastDBUrl);
                        String secondUrl = Configuration.getInstance().GetValue(AppString.JsonFieldSecondDBUrl);
						// The path and file name match those given to AppManager in onCreate.
						new DBFileDownload(MainActivity.this, getDatabasePath("bsbus.sqlite").getParent() + "/", "bsbus.sqlite", new DBFileDownload.DownloadResultListener() {
                            @Override
                            public void OnDBDownloadResult(boolean result) {
                                if (result == false) {
                                    MessageBox.show(MainActivity.this, "다운로드 실패",
                                            "다운로드를 재시작 하시겠습니까?",
                                            StaticEnum.MessageBoxButtons.RetryCancel, new MessageBox.iMessageBoxResult() {
                                                @Override
                                                public void OnClickListener(StaticEnum.MessageBoxResult result) {
                                                    if (result == StaticEnum.MessageBoxResult.retry) {
                                                        DBUpdate();
                                                    }
                                                }
                                            });
                                } else {
                                    mFragmentModified = true;
                                }
                            }
                        }).execute(lastUrl, secondUrl);
					}
				}
			});
		} else {
			Toast.makeText(this, "현재 데이터베이스를 다운받을 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * Asks for confirmation before deleting every favorite. On success the refresh is deferred
     * through mFragmentModified; on failure only a toast is shown.
     */
    private void FavoriteReset() {
	    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
	    alert_confirm.setTitle("즐겨찾기 리셋");
	    alert_confirm.setMessage("즐겨찾기 목록을 리셋하시겠습니까?");
	    alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
				DBFavorite dbFavorite = new DBFavorite(Context.MODE_PRIVATE, MainActivity.this);

				if (dbFavorite.deleteAll_favorite()) {
	        		Toast.makeText(MainActivity.this, "즐겨찾기 삭제 완료.", Toast.LENGTH_LONG).show();
                    mFragmentModified = true;
				} else {
	        		Toast.makeText(MainActivity.this, "즐겨찾기 삭제 실패.", Toast.LENGTH_LONG).show();
				}

	        	dialog.dismiss();
	      }
	    });
	    
	    alert_confirm.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	      }
	    });
	    
	    alert_confirm.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is forwarded to the hosted fragment when one is
        // held.
        super.onActivityResult(requestCode, resultCode, data);

		if (mFragment != null) {
			mFragment.sendResult(requestCode, resultCode, data);
		}
    }

    /**
     * Info and notice screens start with CLEAR_TOP: if that activity is already in the task, the
     * activities above it are cleared instead of a new copy being stacked.
     */
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.application_info_button) {
                Intent intent = new Intent(MainActivity.this, AppInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (id == R.id.personal_info_button) {
                // Passes false and no listeners, unlike the first-run call in onCreate, which
                // passes true and accept/decline actions.
                AppUtil.popupAgreeDialog(MainActivity.this, false, null, null);
            } else if (id == R.id.notice_button) {
                Intent noticeIntent = new Intent(MainActivity.this, NoticeActivity.class);
                noticeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(noticeIntent);
			} else if (id == R.id.refresh_db_btn) {
				DBUpdate();
			} else if (id == R.id.reset_favorite_btn) {
				FavoriteReset();
			}
		}
	};

	/**
	 * 뒤로가기 '버튼 한번 더' 이벤트.
	 */
	private BackPressCloseHandler mBackPressCloseHandler;

	@Override
	public void onBackPressed() {
		mBackPressCloseHandler.onBackPressed();
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Every item is passed to the drawer toggle and reported as handled, whether or not the toggle
     * consumed it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle
        mDrawerToggle.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Two-press exit. The first press, or any press more than 1000 ms after the last recorded one,
     * stores the time and shows a guide toast. A press within 1000 ms finishes the activity and
     * cancels that toast. For example, presses at t=5000 and t=5600 exit, while presses at t=5000
     * and t=6200 only restart the window.
     */
    public static class BackPressCloseHandler {
		/**
		 * Starting at 0 puts the very first press in the guide branch, since the current time is
		 * far above 1000.
		 */
		private long backKeyPressedTime = 0;
		private Toast toast;
		
		private Activity activity;
		
		public BackPressCloseHandler(Activity context) {
			this.activity = context;
		}

		public void onBackPressed() {
			if (System.currentTimeMillis() > backKeyPressedTime + 1000){
				backKeyPressedTime = System.currentTimeMillis();
				showGuide();
				return;
			}
			if (System.currentTimeMillis() <= backKeyPressedTime + 1000){
				activity.finish();
				// toast was set by showGuide on the earlier press that opened the window.
				toast.cancel();
			}
		}
		
		public void showGuide() {
			toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
