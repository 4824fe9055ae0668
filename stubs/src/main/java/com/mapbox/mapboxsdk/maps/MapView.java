// Stand-in for com.mapbox.mapboxsdk.maps.MapView (the map renderer is not rebuilt): a plain view
// that owns one MapboxMap. getMapAsync hands that map to the callback once the view is attached and
// has been given a size (as the real map becomes ready only after layout). It draws a plain
// background and each marker's icon where the camera (Web Mercator projection) puts it. The
// lifecycle calls only track whether the view was destroyed, after which no callback is made.
// Test hook: getMap() returns the map (null-free) at any time.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap(this);
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        if (getBackground() == null) setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public MapboxMap getMap() {
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (getWidth() > 0) {
                    callback.onMapReady(map);
                    return;
                }
                addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (getWidth() <= 0) return;
                        removeOnLayoutChangeListener(this);
                        if (!destroyed) callback.onMapReady(map);
                    }
                });
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        if (camera == null || camera.target == null) return;
        double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        if (Double.isNaN(scale) || Double.isInfinite(scale)) return;
        double cx = mercatorX(camera.target) * scale;
        double cy = mercatorY(camera.target) * scale;
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null || marker.getIcon() == null) continue;
            float x = (float) (getWidth() / 2.0 + mercatorX(marker.getPosition()) * scale - cx);
            float y = (float) (getHeight() / 2.0 + mercatorY(marker.getPosition()) * scale - cy);
            canvas.drawBitmap(marker.getIcon().getBitmap(),
                    x - marker.getIcon().getBitmap().getWidth() / 2f,
                    y - marker.getIcon().getBitmap().getHeight(), null);
        }
    }

    private static double mercatorX(LatLng p) {
        return (p.getLongitude() + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.getLatitude()));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
