// Stand-in for the ad SDK (com.mocoplex.adlib): a plain stand-in written from the app's calls. It shows no ads.
package com.mocoplex.adlib;

import android.app.Activity;

public class AdlibManager {
    private final String mKey;
    private int mAdsContainerId;

    public AdlibManager(String key) {
        mKey = key;
    }

    // 광고를 띄우지 않으므로 Activity 생명주기에 할 일이 없다.
    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void setAdsContainer(int id) {
        mAdsContainerId = id;
    }
}
