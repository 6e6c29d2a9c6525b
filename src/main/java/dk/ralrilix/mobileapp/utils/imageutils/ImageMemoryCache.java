package dk.ralrilix.mobileapp.utils.imageutils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * 
 * Handles the image loader cache.
 * Internally an LruCache (Least Recently Used Cache) from Android Support V4 is used.
 *
 */
public class ImageMemoryCache {
	
	static final int DEFAULT_MEMORY_FRACTION = 4;
	private final LruCache<String, Bitmap> mMemoryCache;
	
	public ImageMemoryCache(int memoryFraction) {
		// Maximum heap in kilobytes, matching the units returned by sizeOf.
		final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		
		// Use 1/memoryFraction of the available memory for this memory cache.
		final int cacheSize = maxMemory / memoryFraction;
		
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			
		    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			@Override
		    protected int sizeOf(String key, Bitmap bitmap) {
		    	// The cache size will be measured in kilobytes rather than
		    	// number of items.
		    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					// A bitmap smaller than 1 KB counts as 0 and takes no space in the budget.
					return bitmap.getByteCount() / 1024;
	    		} else {
	    			return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	    		}
		    }
		};	
	}
	
	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced, and null bitmaps are dropped because LruCache
		// rejects null values.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
}
