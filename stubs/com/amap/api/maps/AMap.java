// Stand-in for the AMap SDK's AMap: keeps markers, circles, lines, camera and listeners, calls the listeners as the real map does; no rendering.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;
    private float downX, downY;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(View view) {
        this.view = view;
    }

    void load() {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    void touch(MotionEvent e) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(e);
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        if (e.getAction() != MotionEvent.ACTION_UP
                || Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
            return;
        }
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Point p = projection.toScreenLocation(m.getPosition());
            Bitmap b = m.getIcons().isEmpty() ? null : m.getIcons().get(0).getBitmap();
            if (m.isVisible() && b != null) {
                float x = e.getX() - p.x + m.getAnchorU() * b.getWidth(), y = e.getY() - p.y + m.getAnchorV() * b.getHeight();
                if (x >= 0 && y >= 0 && x < b.getWidth() && y < b.getHeight()) {
                    clickMarker(m);
                    return;
                }
            }
        }
        LatLng latLng = projection.fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
        if (e.getEventTime() - e.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
            if (mapLongClickListener != null) {
                mapLongClickListener.onMapLongClick(latLng);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        return false;
    }

    /**
     * Asks the adapter for a view and drops it, so nothing is displayed, unlike the AMap SDK,
     * which shows the returned view above the marker.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
    }

    /**
     * Only stores the type; no map is drawn here, unlike the AMap SDK, which switches the map's
     * tiles.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    /**
     * Marker click hits and taps are decided only when the finger lifts. A long click therefore
     * fires on release once the long-press timeout has passed, whereas the AMap SDK reports it
     * while the finger is still down.
     */
    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 250, callback);
    }

    public void animateCamera(CameraUpdate update, long duration, final CancelableCallback callback) {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
            if (animationCallback != null) {
                animationCallback.onCancel();
            }
        }
        // The camera jumps to the target at once and onCameraChange fires a single time. The AMap
        // SDK instead moves the camera over the duration and reports positions along the way.
        camera = new CameraPosition(update.position.target, Math.max(3, Math.min(20, update.position.zoom)));
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        animationCallback = callback;
        animation = new Runnable() {
            public void run() {
                animation = null;
                animationCallback = null;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(animation, duration);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /**
     * Stored but never called here, whereas the AMap SDK calls it when an info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
