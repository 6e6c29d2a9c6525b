/*
 * Replacement for the map extensions' MapView. It draws no map tiles (the renderer is not rebuilt):
 * it shows each marker or cluster of its GoogleMap as a child view with its icon at its projected
 * place. A tap on one shows its info window over it; a tap on that window tells the map's
 * OnInfoWindowClickListener.
 */
package pl.mg6.android.maps.extensions;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {

    private final GoogleMap mMap;
    private View mInfoWindow;
    private final Runnable mRenderer = new Runnable() {
        @Override
        public void run() {
            render();
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new GoogleMap(this);
    }

    public GoogleMap getExtendedMap() {
        return mMap;
    }

    /**
     * Does nothing, as do the other lifecycle calls except onDestroy, whereas Google Maps' MapView
     * needs them forwarded to run the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeCallbacks(mRenderer);
        mMap.setOnMyLocationChangeListener(null);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    void requestRender() {
        removeCallbacks(mRenderer);
        post(mRenderer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestRender();
    }

    private void render() {
        removeAllViews();
        mInfoWindow = null;
        for (final Marker marker : mMap.getDisplayedMarkers()) {
            final MarkerOptions options = marker.options;
            ImageView icon = new ImageView(getContext());
            if (options.icon.bitmap != null) {
                icon.setImageBitmap(options.icon.bitmap);
            } else {
                icon.setImageResource(options.icon.resourceId);
            }
            icon.setTag(marker);
            final int w = icon.getDrawable().getIntrinsicWidth();
            final int h = icon.getDrawable().getIntrinsicHeight();
            PointF p = mMap.toScreen(options.position);
            final int left = Math.round(p.x - options.anchorU * w);
            final int top = Math.round(p.y - options.anchorV * h);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoWindow(marker, left + options.infoWindowAnchorU * w, top + options.infoWindowAnchorV * h);
                }
            });
            addView(icon, params(left, top));
        }
    }

    private void showInfoWindow(final Marker marker, float x, float y) {
        GoogleMap.InfoWindowAdapter adapter = mMap.mInfoWindowAdapter;
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) {
            window = adapter.getInfoContents(marker);
        }
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
        }
        mInfoWindow = window;
        if (window == null) {
            return;
        }
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap.mInfoWindowClickListener != null) {
                    mMap.mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Adds the adapter's view itself, so it stays live and takes touches, whereas Google Maps
        // draws an info window as a still image.
        addView(window, params(Math.round(x - window.getMeasuredWidth() / 2f), Math.round(y - window.getMeasuredHeight())));
    }

    private static LayoutParams params(int left, int top) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }
}
