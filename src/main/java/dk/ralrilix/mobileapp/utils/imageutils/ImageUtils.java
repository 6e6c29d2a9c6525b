package dk.ralrilix.mobileapp.utils.imageutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmap helpers behind ImageOptions, and the image name that the cache keys are made from.
 */
public class ImageUtils {

	public static class Dimensions {
		public final int width;
		public final int height;

		public Dimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * CROP fills the requested size, keeping the aspect and cutting what overflows.
	 */
	public enum ScalingLogic {
		CROP
	}

	/**
	 * The file name at the end of the URL, e.g. "a.png" for "http://host/images/a.png".
	 */
	public static String getImageNameFromUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static Bitmap scaleBitmap(Bitmap bmp, Dimensions size, ScalingLogic logic) {
		int srcWidth = bmp.getWidth();
		int srcHeight = bmp.getHeight();
		Rect src;
		// Cuts the source to the requested aspect around its centre.
		if ((long) srcWidth * size.height > (long) srcHeight * size.width) {
			int w = (int) ((long) srcHeight * size.width / size.height);
			src = new Rect((srcWidth - w) / 2, 0, (srcWidth + w) / 2, srcHeight);
		} else {
			int h = (int) ((long) srcWidth * size.height / size.width);
			src = new Rect(0, (srcHeight - h) / 2, srcWidth, (srcHeight + h) / 2);
		}
		Bitmap scaled = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(bmp, src, new Rect(0, 0, size.width, size.height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Keeps the image only where the mask, stretched over it, is opaque.
	 */
	public static Bitmap applyBitmapMask(Bitmap bmp, Bitmap mask) {
		Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect bounds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawBitmap(bmp, null, bounds, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, null, bounds, paint);
		return result;
	}

	/**
	 * Draws each layer, stretched over the image, in order on top of it.
	 */
	public static Bitmap mergeBitmaps(Bitmap bmp, Bitmap[] layers) {
		Bitmap result = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Rect bounds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		for (Bitmap layer : layers) {
			canvas.drawBitmap(layer, null, bounds, null);
		}
		return result;
	}
}
