/*
 * Callbacks for one request: a start notice, then the bitmap, which is null when loading failed.
 */
package dk.ralrilix.mobileapp.utils.imageutils;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
	public void onImageLoadStarted(String url, boolean loadedFromMemory);
	public void onImageLoadFinished(Bitmap bitmap, String url, String key, boolean loadedFromMemory);
}
