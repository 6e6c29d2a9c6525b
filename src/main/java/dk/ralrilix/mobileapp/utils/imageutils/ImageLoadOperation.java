/*
 * Runs one queued image request on a worker thread: it downloads or reads the image, applies any
 * ImageOptions, stores the results in the shared memory cache and on disk, and hands the bitmap to
 * every registered listener on the main thread. ImageLoader fills the public fields and adds
 * listeners before queueing the operation. A LoadRunnable then claims it by priority and calls
 * loadFromNetwork or loadFromDisk. mState starts queued, becomes running when claimed, and is set
 * to finished by the load methods. ImageLoader only attaches new listeners to operations that are
 * still queued or running, and priority comes from a counter shared by all operations.
 */
package dk.ralrilix.mobileapp.utils.imageutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 
 * Loads an image from the network or from disk, does the bitmap modifications and saves them
 *
 */
public class ImageLoadOperation {
	
	/**
	 * Lifecycle states that LoadRunnable reads to pick and prune operations, and that ImageLoader
	 * reads to decide whether a new request can join this operation.
	 */
	public static final int STATE_IN_QUEUE = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_FINISHING = 3;
	public static final int STATE_FINISHED = 4;
	
	/**
	 * 1024 * 1024 + 512 * 1024 = 1,572,864 bytes; a response whose Content-Length equals or
	 * exceeds this is not decoded.
	 */
	private static final int IMAGE_SIZE_LIMIT = 1024 * 1024 * 1 + 1024 * 512;
	
	private static final int IMAGE_SIZE_UNKNOWN = -1;
	private ImageMemoryCache mCache;
	/**
	 * Shared by all operations, and each bump hands out the next larger number, so the most recent
	 * request is picked first. For example, requests A, B and C get 1, 2 and 3; asking for A again
	 * gives it 4.
	 */
	private volatile static int highestPriority = 0;
	/**
	 * Created on the first construction and bound to the main looper, so posted listener callbacks
	 * run on the UI thread whichever thread built the operation.
	 */
	private static Handler uiHandler = null;
	private static final String TAG = ImageLoadOperation.class.getSimpleName();
	private volatile ArrayList<ImageLoaderListener> mListeners = new ArrayList<ImageLoaderListener>();
	int mState = STATE_IN_QUEUE;
	
	public ImageLoadOperation(ImageMemoryCache cache) {
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		mCache = cache;
	}
	
	public int mPriority;
	public String mUrl;
	public ImageOptions mImageOptions;
	public String mKeyWithOptions;
	public String mKeyWithoutOptions;
	public File mFileDir;
	
	public void setAsHighestPriority() {
		highestPriority++;
		mPriority = highestPriority;
	}
	
	public int getState() {
		return mState;
	}
	
	/**
	 * Load the image from the network and perform the mofifications
	 */
	public void loadFromNetwork() {
		Bitmap bmp;
		mState = STATE_RUNNING;
		// Returns null on any network failure, non-200 response or oversized image; listeners then
		// get a null bitmap.
		bmp = ImageLoadOperation.downloadBitmap(mUrl);
		
		if (bmp == null) {
			Log.e(TAG, "failed to load image");
			sendBitmapToUiListeners(bmp);
			mState = STATE_FINISHED;
		} else {
			Bitmap modifiedBmp;
			
			// no reason to apply image-options, simply store the loaded bitmap
			if (mKeyWithOptions.equals(mKeyWithoutOptions)) {
				sendBitmapToUiListeners(bmp);
				mCache.addBitmapToMemCache(mKeyWithOptions, bmp);
				
				// save bitmap to disk
				try {
						ByteArrayOutputStream streamChanged = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.PNG, 100, streamChanged);
						saveImage(streamChanged, mKeyWithoutOptions);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			// apply image-options and store the modifed and the normal bitmap to disk
			} else {
				// The original is compressed and saved before apply runs, because apply recycles
				// the bitmap it is given whenever an option step executes.
				try {
					ByteArrayOutputStream streamChanged = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, streamChanged);
					saveImage(streamChanged, mKeyWithoutOptions);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				modifiedBmp = mImageOptions.apply(bmp);				
				sendBitmapToUiListeners(modifiedBmp);
				mCache.addBitmapToMemCache(mKeyWithOptions, modifiedBmp);
				
				// save modified bitmap to disk
				try {
					ByteArrayOutputStream streamChanged = new ByteArrayOutputStream();
					modifiedBmp.compress(Bitmap.CompressFormat.PNG, 100, streamChanged);
					saveImage(streamChanged, mKeyWithOptions);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			mState = STATE_FINISHED;
		}
	}
	
	/**
	 * Load the image from the disk and perform the mofifications
	 */
	public void loadFromDisk() {
		Bitmap bmp;
		mState = STATE_RUNNING;

		// try to fetch the modified image from disk, otherwise load the original and modify it
		File ImageFileWithOp = new File(mFileDir, mKeyWithOptions);
		// When the two keys are equal, both files are the same path, so an operation without
		// options is served by this branch or not at all.
		if (ImageFileWithOp != null && ImageFileWithOp.exists()) {
			bmp = BitmapFactory.decodeFile(ImageFileWithOp.getAbsolutePath());
			sendBitmapToUiListeners(bmp);
			mCache.addBitmapToMemCache(mKeyWithOptions, bmp);
			mState = STATE_FINISHED;
		} else {
			File imageFileWithoutOp = new File(mFileDir, mKeyWithoutOptions);
			Bitmap modifiedBmp;
			
			if (imageFileWithoutOp != null && imageFileWithoutOp.exists()) {
				bmp = BitmapFactory.decodeFile(imageFileWithoutOp.getAbsolutePath());
				modifiedBmp = mImageOptions.apply(bmp);
				sendBitmapToUiListeners(modifiedBmp);
				mCache.addBitmapToMemCache(mKeyWithOptions, modifiedBmp);
				
				// save modified bitmap to disk
				try {
						ByteArrayOutputStream streamChanged = new ByteArrayOutputStream();
						modifiedBmp.compress(Bitmap.CompressFormat.PNG, 100, streamChanged);
						saveImage(streamChanged, mKeyWithOptions);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mState = STATE_FINISHED;
		}
	}
	
	public void addListener(ImageLoaderListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}
	
	/**
	 * Blocking GET with a 15 second connect timeout and a 10 second read timeout. It returns the
	 * decoded bitmap, or null when the status is not 200, the size is too large, decoding fails or
	 * an IOException occurs. An opened connection is disconnected in every case.
	 */
	public static Bitmap downloadBitmap(String src) {
		Bitmap bmImg = null;
		URL url;
		HttpURLConnection conn = null;
		
		InputStream is = null;
		try {
			url = new URL(src);
			conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.connect();
	        
	        int response = conn.getResponseCode();
	        if (response == HttpURLConnection.HTTP_OK) {
	        	int imageSize = IMAGE_SIZE_UNKNOWN;
	        	String contentLength = conn.getHeaderField("Content-Length");
	        	// A missing or non-numeric Content-Length leaves the size unknown, and the
	        	// download still proceeds.
	        	if (!TextUtils.isEmpty(contentLength)) {
	        		try {
	        			imageSize = Integer.parseInt(contentLength);
	        		} catch (NumberFormatException e) {
	        			Log.e(TAG, "FAILED TO PARSE CONTENT LEGTH: " + contentLength);
	        		}
	        	}
	        	// only load image if the size is not detectable or if the image is smaller than the image size limit
	        	if (imageSize == IMAGE_SIZE_UNKNOWN || imageSize < IMAGE_SIZE_LIMIT) {
		        	try {
		        		is = new BufferedInputStream(conn.getInputStream());
						bmImg = BitmapFactory.decodeStream(is);
					} finally {
						if (is != null) {
							is.close();
						}
					}
	        	} else {
	        		Log.e(TAG, "IMAGE TO BIG, " + imageSize);
	        	}
	        } else {
	        	Log.e(TAG, "RESPONSE NOT OK, " + response);
	        }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return bmImg;
	}
	
	/**
	 * Writes the buffered bytes to mFileDir/name, replacing any existing file and recreating the
	 * directory if it was removed; both streams are closed even when the write throws.
	 */
	private void saveImage(ByteArrayOutputStream stream, String name) throws IOException {
		OutputStream os = null;
		try {
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			os = new FileOutputStream(mFileDir + "/" + name, false);
			stream.writeTo(os);
		}
		finally {
			if (os != null) {
				os.flush();
				os.close();				
			}
			if (stream != null) {
				stream.flush();
				stream.close();
			}
		}
	}
	
	public static void saveImageToDir(ByteArrayOutputStream stream, File dir, String name) throws IOException {
		OutputStream os = null;
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			os = new FileOutputStream(dir + "/" + name, false);
			stream.writeTo(os);
		}
		finally {
			if (os != null) {
				os.flush();
				os.close();				
			}
			if (stream != null) {
				stream.flush();
				stream.close();
			}
		}
	}
	
	/**
	 * Compresses to PNG at quality 100 and saves; an IOException is printed, not thrown.
	 */
	public static void saveBitmap(Bitmap bitmap, File dir, String name) {
		try {
			ByteArrayOutputStream streamChanged = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamChanged);
			saveImageToDir(streamChanged, dir, name);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The bitmap is delivered later on the main thread to whatever listeners are registered when
	 * the callback runs, so a listener added after this call but before the callback still
	 * receives it.
	 */
	private void sendBitmapToUiListeners(final Bitmap bmp) {
		uiHandler.post(new Runnable() {
			public void run() {
				// update our listeners
				synchronized (mListeners) {
					mState = STATE_FINISHING;
					for (ImageLoaderListener l : mListeners) {
						l.onImageLoadFinished(bmp, mUrl, null, false);
					}
				}
			}
		});
	}
}
