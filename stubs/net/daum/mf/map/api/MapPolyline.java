// Stand-in for the map SDK (net.daum.mf.map.api): a plain stand-in written from the app's calls.
package net.daum.mf.map.api;

import java.util.ArrayList;
import java.util.List;

public class MapPolyline {
    private int mTag;
    int mLineColor;
    final List<MapPoint> mPoints = new ArrayList<>();

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getTag() {
        return mTag;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void addPoint(MapPoint point) {
        mPoints.add(point);
    }

    public List<MapPoint> getPoints() {
        return mPoints;
    }
}
