// Stand-in for com.google.android.gms.maps.GoogleMap of Google Maps (play-services-maps), which
// cannot be had here. Nothing is drawn: it keeps the markers, the camera and the listeners the app
// sets, works out the visible region from the camera and the size of its MapView (Web Mercator, 256
// dp tiles), and calls the listeners when the user would act. There is no user, so tests and drivers
// act for him through the public perform* methods (marked "stand-in only"); camera moves the app asks
// for (animateCamera) are applied at once and report camera idle on the main looper afterwards.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed, so the default (open info window, centre) is skipped. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null for the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The contents of the default frame, or null for the title and snippet. */
        View getInfoContents(Marker marker);
    }

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mLoaded;

    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnInfoWindowCloseListener mOnInfoWindowCloseListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private InfoWindowAdapter mInfoWindowAdapter;

    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker, and with them any open info window. */
    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        mInfoWindowView = null;
    }

    public void animateCamera(CameraUpdate update) {
        mCameraPosition = resolve(update);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performCameraIdle();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds()));
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        mOnInfoWindowCloseListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** Called once, when the map has loaded; at once (on the main looper) if it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    performMapLoaded();
                }
            });
        }
    }

    // ---- stand-in only: state for tests ----

    /** Stand-in only: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** Stand-in only: the marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /** Stand-in only: the view the InfoWindowAdapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return mInfoWindowView;
    }

    // ---- stand-in only: what the user does ----

    /**
     * Stand-in only: the user taps the marker. Unless the OnMarkerClickListener consumes the tap, the
     * marker's info window opens and the camera centres on the marker. Returns whether the listener
     * consumed it.
     */
    public boolean performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        openInfoWindow(marker);
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCameraPosition.zoom));
        return false;
    }

    /** Stand-in only: the user taps the open info window of the marker. */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Stand-in only: the user taps the map away from any marker, which closes the open info window. */
    public void performMapClick(LatLng point) {
        closeInfoWindow();
    }

    /**
     * Stand-in only: the user drags and pinches the map until the camera is at target and zoom, then
     * lets go (camera idle).
     */
    public void performCameraMove(LatLng target, float zoom) {
        mCameraPosition = new CameraPosition(target, clampZoom(zoom));
        performCameraIdle();
    }

    /** Stand-in only: the camera stops moving. */
    public void performCameraIdle() {
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    /** Stand-in only: the map has finished loading (MapView does this after onMapReady). */
    public void performMapLoaded() {
        mLoaded = true;
        OnMapLoadedCallback callback = mOnMapLoadedCallback;
        mOnMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    // ---- internals ----

    void restoreCamera(CameraPosition position) {
        mCameraPosition = position;
    }

    private void openInfoWindow(Marker marker) {
        if (mInfoWindowMarker != null && mInfoWindowMarker != marker) {
            closeInfoWindow();
        }
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // Without a view of the adapter the default window shows the title; with no title there is
        // no window.
        if (view == null && marker.getTitle() == null) {
            return;
        }
        mInfoWindowMarker = marker;
        mInfoWindowView = view;
    }

    private void closeInfoWindow() {
        Marker marker = mInfoWindowMarker;
        if (marker == null) {
            return;
        }
        mInfoWindowMarker = null;
        mInfoWindowView = null;
        if (mOnInfoWindowCloseListener != null) {
            mOnInfoWindowCloseListener.onInfoWindowClose(marker);
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.mBounds == null) {
            return new CameraPosition(update.mTarget, clampZoom(update.mZoom));
        }
        LatLngBounds bounds = update.mBounds;
        double west = bounds.southwest.longitude;
        double lngSpan = bounds.northeast.longitude - west;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double tile = TILE_DP * density();
        double width = Math.max(1, mapWidth() - 2.0 * update.mPadding);
        double height = Math.max(1, mapHeight() - 2.0 * update.mPadding);
        // Zoom z shows (size / (tile * 2^z)) of the world's width; take the largest z that fits both ways.
        double scaleX = lngSpan == 0 ? Double.POSITIVE_INFINITY : width / (lngSpan / 360 * tile);
        double scaleY = south == north ? Double.POSITIVE_INFINITY : height / ((south - north) * tile);
        float zoom = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
        LatLng target = new LatLng(mercatorLatitude((north + south) / 2), west + lngSpan / 2);
        return new CameraPosition(target, clampZoom(zoom));
    }

    private LatLngBounds visibleBounds() {
        double world = TILE_DP * density() * Math.pow(2, mCameraPosition.zoom);
        double halfWidth = mapWidth() / 2.0 / world;
        double halfHeight = mapHeight() / 2.0 / world;
        double centerX = (mCameraPosition.target.longitude + 180) / 360;
        double centerY = mercatorY(mCameraPosition.target.latitude);
        double north = mercatorLatitude(Math.max(0, centerY - halfHeight));
        double south = mercatorLatitude(Math.min(1, centerY + halfHeight));
        double west;
        double east;
        if (halfWidth >= 0.5) {
            west = -180;
            east = 180 - 1e-9;
        } else {
            west = (centerX - halfWidth) * 360 - 180;
            east = (centerX + halfWidth) * 360 - 180;
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    /** Web Mercator y of the latitude, 0 at the north edge of the world, 1 at the south edge. */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double mercatorLatitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private float density() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    /** The laid-out size of the MapView, or the screen's while it has none. */
    private int mapWidth() {
        DisplayMetrics metrics = mMapView.getResources().getDisplayMetrics();
        return mMapView.getWidth() > 0 ? mMapView.getWidth() : metrics.widthPixels;
    }

    private int mapHeight() {
        DisplayMetrics metrics = mMapView.getResources().getDisplayMetrics();
        return mMapView.getHeight() > 0 ? mMapView.getHeight() : metrics.heightPixels;
    }
}
