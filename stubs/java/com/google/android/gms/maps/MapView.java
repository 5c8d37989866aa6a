/*
 * Stand-in for Google Maps (play-services-maps), whose served build needs AndroidX and cannot sit in a support-library Fragment: the view that draws the map's markers.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A plain background with a graticule every 10 degrees and the markers at their projected
 * places, each drawn with its icon standing on its point, or as a dot without one.
 */
class MapView extends View {

    private final GoogleMap mMap;
    private final Paint mGridPaint = new Paint();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> mIcons = new SparseArray<>();

    /**
     * Unlike the public MapView, a FrameLayout whose lifecycle calls the host must forward, this
     * package-private View needs no lifecycle calls and holds its GoogleMap from construction.
     */
    MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDA));
        mGridPaint.setColor(Color.rgb(0xC8, 0xC4, 0xBA));
        mDotPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        mMap = new GoogleMap(this);
    }

    GoogleMap getMap() {
        return mMap;
    }

    boolean isLaidOutWithSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    mMap.fireMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng target = mMap.getCameraPosition().target;
        if (target == null) {
            return;
        }
        double world = mMap.worldSize();
        double centerX = GoogleMap.mercatorX(target.longitude) * world;
        double centerY = GoogleMap.mercatorY(target.latitude) * world;
        for (int degrees = -180; degrees <= 180; degrees += 10) {
            float x = (float) (GoogleMap.mercatorX(degrees) * world - centerX + getWidth() / 2.0);
            canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
        }
        for (int degrees = -80; degrees <= 80; degrees += 10) {
            float y = (float) (GoogleMap.mercatorY(degrees) * world - centerY + getHeight() / 2.0);
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : mMap.getMarkers()) {
            LatLng position = marker.getPosition();
            if (position == null) {
                continue;
            }
            int x = (int) Math.round(GoogleMap.mercatorX(position.longitude) * world - centerX + getWidth() / 2.0);
            int y = (int) Math.round(GoogleMap.mercatorY(position.latitude) * world - centerY + getHeight() / 2.0);
            Drawable icon = marker.getIcon() == null ? null : icon(marker.getIcon().getResourceId());
            if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                int w = icon.getIntrinsicWidth();
                int h = icon.getIntrinsicHeight();
                icon.setBounds(x - w / 2, y - h, x + w / 2, y);
                icon.draw(canvas);
            } else {
                // A marker without an icon is drawn here as a plain red dot, where Google Maps
                // shows its default pin.
                canvas.drawCircle(x, y, radius, mDotPaint);
            }
        }
    }

    /**
     * The marker drawable, or null when the resource cannot be loaded.
     */
    private Drawable icon(int resourceId) {
        Drawable icon = mIcons.get(resourceId);
        if (icon == null) {
            try {
                icon = getResources().getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
            mIcons.put(resourceId, icon);
        }
        return icon;
    }
}
