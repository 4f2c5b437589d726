// Stand-in for the ad SDK (com.mocoplex.adlib): a plain stand-in written from the app's calls. It shows no ads.
package com.mocoplex.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {
    private static final AdlibConfig sInstance = new AdlibConfig();
    // 광고 플랫폼 이름 -> 광고 View 클래스 이름 (클래스는 읽지 않는다)
    private final Map<String, String> mPlatforms = new HashMap<>();

    public static AdlibConfig getInstance() {
        return sInstance;
    }

    public void bindPlatform(String name, String className) {
        mPlatforms.put(name, className);
    }
}
