/*
 * Full-screen map that draws whatever the starting intent supplies: "point_data" as blue pins,
 * "line_data" as one polyline, "api_key" for the map and "title" for the toolbar. onCreate reads
 * the extras and sets up the ad manager, toolbar, map and location button. It then draws pins and
 * then the line, each fitting the view to what it drew; when both are given, the polyline's fit
 * runs last and decides the view. A floating button toggles current-location tracking and recolors
 * itself to match. The other map, location and marker callbacks do nothing.
 */
package com.dranonex.android.busanbus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.map.ParcelableMapPointInfo;
import com.dranonex.android.busanbus.ui.widget.ButtonFloat;

import java.util.ArrayList;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;

public class MapViewActivity extends AppCompatActivity
        implements MapView.OpenAPIKeyAuthenticationResultListener, MapView.MapViewEventListener,
        MapView.CurrentLocationEventListener, MapView.POIItemEventListener {
    private MapView mMapView;
    private ButtonFloat mCurrLocationBtn;
    private MapPOIItem mPoiItem;
    /**
     * Each matching lifecycle method forwards to it before calling the superclass.
     */
    private AdlibManager mManager;
    private Toolbar mToolbar;

    private String mTitle;

    /**
     * Local record of the tracking mode set by the button. onMapViewInitialized turns tracking off
     * without touching this field, so both start off.
     */
    private boolean mIsTracking = false;

    /**
     * Either list stays null when its extra is absent; showMarkers and showLines then draw
     * nothing.
     */
    protected ArrayList<ParcelableMapPointInfo> mInputMarkerInfo = null;
    protected ArrayList<ParcelableMapPointInfo> mInputLineInfo = null;
    protected String mMapApiKey = null;

    /**
     * Shows a blue background with the enabled icon while tracking, and white with the disabled
     * icon otherwise.
     */
    private void locationBtnEnable(boolean isEnable) {
        if (isEnable == true) {
            mCurrLocationBtn.setBackgroundColor(getResources().getColor(R.color.light_blue));
            mCurrLocationBtn.setIconDrawable(getResources().getDrawable(R.drawable.my_loc_enable));
        } else {
            mCurrLocationBtn.setBackgroundColor(Color.WHITE);
            mCurrLocationBtn.setIconDrawable(getResources().getDrawable(R.drawable.my_loc_disable));
        }
    }

    private void InitMapView() {
        mMapView = (MapView) findViewById(R.id.map_mapview);
        // The key comes from the "api_key" extra. This activity registers itself for all four
        // listener types.
        mMapView.setDaumMapApiKey(mMapApiKey);
        mMapView.setOpenAPIKeyAuthenticationResultListener(this);
        mMapView.setMapViewEventListener(this);
        mMapView.setCurrentLocationEventListener(this);
        mMapView.setPOIItemEventListener(this);
        mMapView.setMapType(MapView.MapType.Standard);
    }

    private void InitToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.map_toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras are read before setContentView; a missing extra leaves its field null.
        mInputMarkerInfo = intent.getParcelableArrayListExtra("point_data");
        mInputLineInfo = intent.getParcelableArrayListExtra("line_data");
        mMapApiKey = intent.getStringExtra("api_key");
        mTitle = intent.getStringExtra("title");

        setContentView(R.layout.activity_mapview);

        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);

        // Maps ad platform names to adapter class names given as strings.
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdmob");

        setAdsContainer(R.id.ads);

        InitToolbar();
        InitMapView();
        setCurrentButton();

        showMarkers();
        showLines();

        // The button starts in the off look, matching mIsTracking being false.
        locationBtnEnable(false);
    }

    public void setAdsContainer(int id) {
        mManager.setAdsContainer(id);
    }

    @Override
    protected void onDestroy() {
        mManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mManager.onResume(this);
        super.onResume();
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

    private void setCurrentButton() {
        mCurrLocationBtn = (ButtonFloat) findViewById(R.id.map_curr_location);
        mCurrLocationBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between tracking without heading and tracking off, then repaints the
                // button from the new state.
                if (mIsTracking == false) {
                    mMapView.setCurrentLocationTrackingMode(
                            MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
                    mIsTracking = true;
                } else {
                    mMapView.setCurrentLocationTrackingMode(
                            MapView.CurrentLocationTrackingMode.TrackingModeOff);
                    mIsTracking = false;
                }

                locationBtnEnable(mIsTracking);
            }
        });
    }

    private void showMarkers() {
        if (mInputMarkerInfo == null) return;
        // Clears existing pins first, so repeated calls don't stack markers.
        mMapView.removeAllPOIItems(); // 모든 아이템 삭제.

        for (ParcelableMapPointInfo pointInfo : mInputMarkerInfo) {
            // mPoiItem is reassigned for each point and ends up holding the last pin added.
            mPoiItem = new MapPOIItem();
            mPoiItem.setItemName(pointInfo.name);
            mPoiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(pointInfo.lat, pointInfo.lon));
            mPoiItem.setMarkerType(MapPOIItem.MarkerType.BluePin); // 마커 타입.
            mPoiItem.setShowAnimationType(MapPOIItem.ShowAnimationType.DropFromHeaven);
            mMapView.addPOIItem(mPoiItem);
        }

        mMapView.fitMapViewAreaToShowAllPOIItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void showLines() {
        if (mInputLineInfo == null) return;

        // Tag 1000 identifies this activity's single polyline. Any earlier line with that tag is
        // removed, so only one route line is shown.
        MapPolyline polyline = mMapView.findPolylineByTag(1000);
        if (polyline != null) {
            mMapView.removePolyline(polyline);
        }

        polyline = new MapPolyline();
        polyline.setTag(1000);
        // An alpha of 128 out of 255 makes the orange-red line about half transparent.
        polyline.setLineColor(Color.argb(128, 255, 51, 0)); // Polyline 컬러 지정.

        // Polyline 좌표 지정.
        for (ParcelableMapPointInfo pointInfo : mInputLineInfo) {
            polyline.addPoint(MapPoint.mapPointWithGeoCoord(pointInfo.lat, pointInfo.lon));
        }

        // Polyline 지도에 올리기.
        mMapView.addPolyline(polyline);
        mMapView.fitMapViewAreaToShowPolyline(polyline);
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        // Tracking starts off once the map is ready.
        mMapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
    }

    /**
     * This and the remaining map, location, marker and key-authentication callbacks are empty
     * bodies required by the implemented interfaces.
     */
    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel) {

    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onCurrentLocationUpdate(MapView mapView, MapPoint mapPoint, float accuracy) {

    }

    @Override
    public void onCurrentLocationUpdateCancelled(MapView mapView) {

    }

    @Override
    public void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float heading) {

    }

    @Override
    public void onCurrentLocationUpdateFailed(MapView mapView) {

    }

    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem poiItem) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem,
                                                 MapPOIItem.CalloutBalloonButtonType buttonType) {

    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint) {

    }

    @Override
    public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage) {

    }
}
