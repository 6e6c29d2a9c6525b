/*
 * Describes the changes made to a loaded bitmap and provides the string that ImageLoader hashes
 * into the variant cache key. apply runs rotation, then crop-scaling to mReqSize, then the mask,
 * then the layers. Each step replaces the previous bitmap and recycles it.
 */
package dk.ralrilix.mobileapp.utils.imageutils;

import android.graphics.Bitmap;

/**
 * toString feeds the cache key, so any option that changes the output should be part of it.
 * Layers and the mask are not included.
 */
public class ImageOptions {
	
	public int mRotate;
	public Bitmap[] mLayers;
	public Bitmap mMask;
	public ImageUtils.Dimensions mReqSize = null;
	public String mKey;
	public boolean mRotateHorizontal = false;
	
	public void setRotate(int rotation) {
	    mRotate = rotation;
    }
	
	public ImageOptions setLayers(Bitmap[] layers) {
		this.mLayers = layers;
		return this;
	}

	public ImageOptions setMask(Bitmap mask) {
		this.mMask = mask;
		return this;
	}
	
	public ImageOptions setReqSize(ImageUtils.Dimensions reqSize) {
		mReqSize = reqSize;
		return this;
	}
	
	public ImageOptions setRotateHorizontal (boolean rotateHorizontal) {
		mRotateHorizontal = rotateHorizontal;
		return this;
	}
	
	public void setKey(String key) {
		this.mKey = key;
	}
	
	public String toString() {
		
		// Height and width are joined by an x, so 12 by 3 and 1 by 23 differ.
		String string = "" + mRotate + (mRotateHorizontal ? "h" : "");
		
		if (mReqSize != null) {
			string = string + mReqSize.height + "x" + mReqSize.width;
		}

		if (mKey != null) {
			string += mKey;
		}
		
		// For example, rotation 90 with the horizontal flag, height 100, width 200 and no key
		// gives 90h100x200.
		return string;
	}

	public Bitmap apply(Bitmap bmp) {
		Bitmap modifiedBmp = null;

		// A nonzero rotation takes precedence; otherwise the horizontal flag turns only portrait
		// images, where width is below height, by -90 degrees.
		if (mRotate != 0) {
			modifiedBmp = ImageUtils.rotateBitmap(bmp, mRotate);
			bmp.recycle();
			bmp = modifiedBmp;
			modifiedBmp = null;
		} else if (mRotateHorizontal && bmp.getWidth() < bmp.getHeight()) {
			modifiedBmp = ImageUtils.rotateBitmap(bmp, -90);
			bmp.recycle();
			bmp = modifiedBmp;
			modifiedBmp = null;
		}

		if (mReqSize != null) {
			modifiedBmp = ImageUtils.scaleBitmap(bmp, mReqSize, ImageUtils.ScalingLogic.CROP);
			bmp.recycle();
			bmp = modifiedBmp;
			modifiedBmp = null;
		}

		if (mMask != null) {
			modifiedBmp = ImageUtils.applyBitmapMask(bmp, mMask);
			bmp.recycle();
			bmp = modifiedBmp;
			modifiedBmp = null;
		}

		if (mLayers != null) {
			modifiedBmp = ImageUtils.mergeBitmaps(bmp, mLayers);
			bmp.recycle();
			bmp = modifiedBmp;
			modifiedBmp = null;
		}
		
		// The bitmap passed in is recycled if any step ran, so callers must not use it afterwards
		// in that case.
		return bmp;
	}
}
