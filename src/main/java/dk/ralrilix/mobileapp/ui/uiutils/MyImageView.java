package dk.ralrilix.mobileapp.ui.uiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import dk.ralrilix.mobileapp.utils.imageutils.ImageLoaderListener;

/**
 * Image view that the ImageLoader fills. Only the bitmap of the URL it last asked for is shown, so
 * a recycled view never shows an earlier load; a failed load keeps the placeholder.
 */
public class MyImageView extends ImageView implements ImageLoaderListener {

    private String mUrl;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onImageLoadStarted(String url, boolean loadedFromMemory) {
        mUrl = url;
    }

    @Override
    public void onImageLoadFinished(Bitmap bitmap, String url, String key, boolean loadedFromMemory) {
        if (bitmap != null && url.equals(mUrl)) {
            setImageBitmap(bitmap);
        }
    }
}
