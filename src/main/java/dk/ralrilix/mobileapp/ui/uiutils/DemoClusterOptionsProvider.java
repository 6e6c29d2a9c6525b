/*
 * Supplies cluster icons to the maps extensions library. The map_count picture is decoded once in
 * the constructor, with a white, centred paint sized to half its height. Each getClusterOptions
 * call copies that picture and writes the cluster's marker count in its middle.
 */
package dk.ralrilix.mobileapp.ui.uiutils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import dk.tornetra.landboturisme.R;

import java.util.List;

import pl.mg6.android.maps.extensions.ClusterOptions;
import pl.mg6.android.maps.extensions.ClusterOptionsProvider;
import pl.mg6.android.maps.extensions.Marker;

/**
 * A cluster shows the map_count picture with the number of its markers written on it.
 */
public class DemoClusterOptionsProvider implements ClusterOptionsProvider {

    private final Bitmap mBase;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DemoClusterOptionsProvider(Resources resources) {
        mBase = BitmapFactory.decodeResource(resources, R.drawable.map_count);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mBase.getHeight() / 2f);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        // A mutable ARGB_8888 copy is drawn on, so the shared mBase stays blank for the next
        // cluster.
        Bitmap icon = mBase.copy(Bitmap.Config.ARGB_8888, true);
        // Baseline that centres the digits vertically; ascent is negative, so for height 40,
        // ascent -15 and descent 4, y = (40 + 15 - 4) / 2 = 25.5.
        float y = (icon.getHeight() - mPaint.ascent() - mPaint.descent()) / 2f;
        new Canvas(icon).drawText(String.valueOf(markers.size()), icon.getWidth() / 2f, y, mPaint);
        return new ClusterOptions().icon(BitmapDescriptorFactory.fromBitmap(icon));
    }
}
