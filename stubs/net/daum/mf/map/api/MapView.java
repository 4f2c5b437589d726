// Stand-in for the map SDK (net.daum.mf.map.api): a plain stand-in written from the app's calls.
// It draws no map tiles: only the polylines and markers it is given, scaled to fit the view.
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores listeners, settings and the added markers and polylines; each redraw projects all their
 * points into the view bounds, so what is shown follows the content, not a camera position.
 */
public class MapView extends View {

    public enum MapType { Standard }

    public enum CurrentLocationTrackingMode { TrackingModeOff, TrackingModeOnWithoutHeading }

    public interface OpenAPIKeyAuthenticationResultListener {
        void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage);
    }

    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface CurrentLocationEventListener {
        void onCurrentLocationUpdate(MapView mapView, MapPoint mapPoint, float accuracy);

        void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float heading);

        void onCurrentLocationUpdateFailed(MapView mapView);

        void onCurrentLocationUpdateCancelled(MapView mapView);
    }

    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem,
                                              MapPOIItem.CalloutBalloonButtonType buttonType);

        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint);
    }

    private final List<MapPOIItem> mPOIItems = new ArrayList<>();
    private final List<MapPolyline> mPolylines = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mApiKey;
    private MapType mMapType;
    private CurrentLocationTrackingMode mTrackingMode = CurrentLocationTrackingMode.TrackingModeOff;
    private OpenAPIKeyAuthenticationResultListener mAuthListener;
    private MapViewEventListener mMapViewEventListener;
    private CurrentLocationEventListener mLocationListener;
    private POIItemEventListener mPOIItemListener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored: no key check runs, so the authentication listener is never called, whereas the
     * real view reports its key check result through it.
     */
    public void setDaumMapApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setOpenAPIKeyAuthenticationResultListener(OpenAPIKeyAuthenticationResultListener listener) {
        mAuthListener = listener;
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        mMapViewEventListener = listener;
    }

    public void setCurrentLocationEventListener(CurrentLocationEventListener listener) {
        mLocationListener = listener;
    }

    /**
     * Stored but never called, as this view handles no touches or selections.
     */
    public void setPOIItemEventListener(POIItemEventListener listener) {
        mPOIItemListener = listener;
    }

    public void setMapType(MapType mapType) {
        mMapType = mapType;
    }

    /**
     * Only stored: no location updates start and the location listener is never called, unlike the
     * real view in tracking mode.
     */
    public void setCurrentLocationTrackingMode(CurrentLocationTrackingMode mode) {
        mTrackingMode = mode;
    }

    public CurrentLocationTrackingMode getCurrentLocationTrackingMode() {
        return mTrackingMode;
    }

    public void addPOIItem(MapPOIItem item) {
        mPOIItems.add(item);
        invalidate();
    }

    public void removeAllPOIItems() {
        mPOIItems.clear();
        invalidate();
    }

    public List<MapPOIItem> getPOIItems() {
        return mPOIItems;
    }

    public void addPolyline(MapPolyline polyline) {
        mPolylines.add(polyline);
        invalidate();
    }

    public void removePolyline(MapPolyline polyline) {
        mPolylines.remove(polyline);
        invalidate();
    }

    public MapPolyline findPolylineByTag(int tag) {
        for (MapPolyline polyline : mPolylines) {
            if (polyline.getTag() == tag) return polyline;
        }
        return null;
    }

    public List<MapPolyline> getPolylines() {
        return mPolylines;
    }

    // 그릴 때 항상 모든 마커와 선이 보이도록 맞추므로 따로 할 일이 없다.
    public void fitMapViewAreaToShowAllPOIItems() {
        invalidate();
    }

    /**
     * The argument is ignored; the real view moves its camera to this line, while here onDraw fits
     * every point anyway.
     */
    public void fitMapViewAreaToShowPolyline(MapPolyline polyline) {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMapViewEventListener != null) mMapViewEventListener.onMapViewInitialized(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<MapPoint> points = new ArrayList<>();
        for (MapPolyline polyline : mPolylines) points.addAll(polyline.mPoints);
        for (MapPOIItem item : mPOIItems) points.add(item.getMapPoint());
        if (points.isEmpty()) return;

        // 모든 점을 감싸는 범위 (경도 x, 위도 y)
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (MapPoint point : points) {
            MapPoint.GeoCoordinate c = point.getMapPointGeoCoord();
            minX = Math.min(minX, c.longitude);
            maxX = Math.max(maxX, c.longitude);
            minY = Math.min(minY, c.latitude);
            maxY = Math.max(maxY, c.latitude);
        }
        float density = getResources().getDisplayMetrics().density;
        float margin = 32 * density;
        double scale = Math.min((getWidth() - 2 * margin) / Math.max(maxX - minX, 1e-6),
                (getHeight() - 2 * margin) / Math.max(maxY - minY, 1e-6));
        float offsetX = (float) (getWidth() - (maxX - minX) * scale) / 2;
        float offsetY = (float) (getHeight() - (maxY - minY) * scale) / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * density);
        for (MapPolyline polyline : mPolylines) {
            Path path = new Path();
            for (int i = 0; i < polyline.mPoints.size(); i++) {
                MapPoint.GeoCoordinate c = polyline.mPoints.get(i).getMapPointGeoCoord();
                float x = offsetX + (float) ((c.longitude - minX) * scale);
                float y = offsetY + (float) ((maxY - c.latitude) * scale);
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            mPaint.setColor(polyline.mLineColor);
            canvas.drawPath(path, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(12 * density);
        for (MapPOIItem item : mPOIItems) {
            MapPoint.GeoCoordinate c = item.getMapPoint().getMapPointGeoCoord();
            float x = offsetX + (float) ((c.longitude - minX) * scale);
            float y = offsetY + (float) ((maxY - c.latitude) * scale);
            mPaint.setColor(Color.BLUE);
            canvas.drawCircle(x, y, 5 * density, mPaint);
            mPaint.setColor(Color.BLACK);
            if (item.getItemName() != null) canvas.drawText(item.getItemName(), x + 7 * density, y + 4 * density, mPaint);
        }
    }
}
