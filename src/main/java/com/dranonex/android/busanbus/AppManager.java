package com.dranonex.android.busanbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dranonex.android.busanbus.database.FavoriteDB;
import com.dranonex.android.busanbus.ui.widget.MessageBox;
import com.dranonex.android.busanbus.utils.AppUtil;
import com.dranonex.android.busanbus.utils.DBFileDownload;
import com.dranonex.android.busanbus.utils.FileUtil;
import com.dranonex.android.busanbus.utils.StringUtil;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import java.io.File;
import java.util.Iterator;

/**
 * First-start work of the app: installs the favorites DB from the assets, reads the version server
 * into Configuration, offers the market when the app is older, and downloads the bus DB when its
 * version differs or it is missing. The listener hears true once a new bus DB is in place.
 */
public class AppManager {
    private static final String FAVORITE_DB = "customer_info.sqlite";

    private Activity mActivity;
    private Context mContext;
    private String mDbPath;
    private String mDbName;
    private String mMarketUrl;
    private String mVersionUrl;
    private VersionEventListener mListener = null;

    public interface VersionEventListener {
        void onVersionCheck(boolean upgrade);
    }

    public AppManager(Activity activity, Context context, String dbPath, String dbName, String marketUrl, String versionUrl) {
        mActivity = activity;
        mContext = context;
        mDbPath = dbPath;
        mDbName = dbName;
        mMarketUrl = marketUrl;
        mVersionUrl = versionUrl;
    }

    public void setOnVersionEventListener(VersionEventListener listener) {
        mListener = listener;
    }

    public void CheckApplication() {
        // 즐겨찾기 DB는 처음 실행할 때만 assets에서 복사한다.
        if (!new File(mDbPath + FAVORITE_DB).exists()) {
            FileUtil.InitFavoriteDB(mContext.getAssets(), mDbPath, FAVORITE_DB);
        }

        if (AppUtil.checkNetwork(mContext)) {
            new VersionTask().execute();
        } else {
            onVersionCheck(false);
        }
    }

    private void onVersionCheck(boolean upgrade) {
        if (mListener != null) {
            mListener.onVersionCheck(upgrade);
        }
    }

    /**
     * Runs on the main thread once the version server's fields are in Configuration.
     */
    private void checkVersion() {
        Configuration config = Configuration.getInstance();

        String lastAppVersion = config.GetValue("LAST_APP_VER");
        String appVersion = AppUtil.getNowAppVersion(mContext);
        // Versions compare as numbers with the dots removed, as AppInfoActivity does.
        if (lastAppVersion != null && appVersion != null
                && Integer.valueOf(appVersion.replace(".", "")) < Integer.valueOf(lastAppVersion.replace(".", ""))) {
            MessageBox.show(mActivity, "업데이트", "새 버전이 있습니다. 마켓으로 이동하시겠습니까?", StaticEnum.MessageBoxButtons.OKCancel, new MessageBox.iMessageBoxResult() {
                @Override
                public void OnClickListener(StaticEnum.MessageBoxResult result) {
                    if (result == StaticEnum.MessageBoxResult.ok) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMarketUrl)));
                    }
                }
            });
        }

        String lastDbVersion = config.GetValue(AppString.JsonFieldLastDBVer);
        if (lastDbVersion != null && (!new File(mDbPath + mDbName).exists()
                || !new FavoriteDB(Context.MODE_PRIVATE, mContext).db_versionCheck().equals(lastDbVersion))) {
            new DBFileDownload(mActivity, mDbPath, mDbName, new DBFileDownload.DownloadResultListener() {
                @Override
                public void OnDBDownloadResult(boolean result) {
                    onVersionCheck(result);
                }
            }).execute(config.GetValue(AppString.JsonFieldLastDBUrl), config.GetValue(AppString.JsonFieldSecondDBUrl));
        } else {
            onVersionCheck(false);
        }
    }

    /**
     * Reads the version server's JSON off the main thread and stores every field in
     * Configuration. When the server can't be reached nothing is stored.
     */
    private class VersionTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String body = Jsoup.connect(StringUtil.serverUrl(mVersionUrl))
                        .timeout(5000)
                        .ignoreContentType(true)
                        .execute().body();

                JSONObject json = new JSONObject(body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Configuration.getInstance().SetValue(key, json.getString(key));
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                checkVersion();
            } else {
                onVersionCheck(false);
            }
        }
    }
}
