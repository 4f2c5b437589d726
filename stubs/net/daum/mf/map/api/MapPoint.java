// Stand-in for the map SDK (net.daum.mf.map.api): a plain stand-in written from the app's calls.
package net.daum.mf.map.api;

/**
 * Holds only a latitude and longitude pair, stored unchanged by mapPointWithGeoCoord.
 */
public class MapPoint {

    public static class GeoCoordinate {
        public final double latitude;
        public final double longitude;

        GeoCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private final GeoCoordinate mGeoCoord;

    private MapPoint(double latitude, double longitude) {
        mGeoCoord = new GeoCoordinate(latitude, longitude);
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    public GeoCoordinate getMapPointGeoCoord() {
        return mGeoCoord;
    }
}
