package com.dranonex.android.busanbus;

/**
 * Constants shared by the screens: the ad key, request codes and the version server's field names.
 */
public class AppString {
    public static final String ADLIBKEY = "busanbus-adlib-key";

    // 정류장 음성 검색 결과
    public static final int ACTIVITY_STOP = 1001;
    // 환승 출발/도착 정류장 선택 결과
    public static final int ACTIVITY_TRANS = 1002;

    // 버전 서버의 필드명. Configuration에 같은 이름으로 저장된다.
    public static final String JsonFieldLastDBUrl = "LAST_DB_URL";
    public static final String JsonFieldSecondDBUrl = "SECOND_DB_URL";
    public static final String JsonFieldLastDBFileName = "LAST_DB_FILE_NAME";
    public static final String JsonFieldLastDBVer = "LAST_DB_VER";
}
