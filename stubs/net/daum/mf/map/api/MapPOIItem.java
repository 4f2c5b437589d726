// Stand-in for the map SDK (net.daum.mf.map.api): a plain stand-in written from the app's calls.
package net.daum.mf.map.api;

public class MapPOIItem {

    public enum MarkerType { BluePin }

    public enum ShowAnimationType { DropFromHeaven }

    // 말풍선 버튼 종류 (이 stand-in 은 말풍선을 그리지 않는다)
    public enum CalloutBalloonButtonType { }

    private String mItemName;
    private MapPoint mMapPoint;
    private MarkerType mMarkerType;
    private ShowAnimationType mShowAnimationType;

    public void setItemName(String name) {
        mItemName = name;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setMapPoint(MapPoint point) {
        mMapPoint = point;
    }

    public MapPoint getMapPoint() {
        return mMapPoint;
    }

    public void setMarkerType(MarkerType type) {
        mMarkerType = type;
    }

    public void setShowAnimationType(ShowAnimationType type) {
        mShowAnimationType = type;
    }
}
