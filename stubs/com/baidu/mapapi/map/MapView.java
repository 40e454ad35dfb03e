/*
 * Stand-in for the Baidu Map SDK's map view (com.baidu.mapapi.map), which no registry serves. A
 * renderer is not rebuilt: the view draws a plain surface with the markers placed around the
 * centre at the current zoom; the info window is kept, not drawn (nothing in the app opens it).
 * Its two children stand for the
 * SDK's map surface and logo.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
        setWillNotDraw(false);
        addView(new View(context));
        TextView logo = new TextView(context);
        logo.setText("map");
        addView(logo);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng centre = map.getCenter();
        // Web-Mercator-like scale: 256 px for the whole world at zoom 0, doubling per level.
        double pxPerDegree = 256 * Math.pow(2, map.getZoom()) / 360.0;
        for (Marker marker : map.getMarkers()) {
            LatLng p = marker.getPosition();
            if (p == null) continue;
            float x = getWidth() / 2f, y = getHeight() / 2f;
            if (centre != null) {
                x += (float) ((p.longitude - centre.longitude) * pxPerDegree);
                y -= (float) ((p.latitude - centre.latitude) * pxPerDegree);
            }
            Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.getIcon().getResourceId());
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            }
        }
    }
}
