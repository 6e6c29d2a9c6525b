/*
 * Turns image requests into ImageLoadOperations, serving memory-cache hits at once and otherwise
 * queueing work on a disk list or a network list. One disk thread and one or more network threads
 * each run a LoadRunnable over their list. They wait on the runnable's monitor and are woken with
 * notifyAll after every enqueue. Requests for the same keys that are still queued or running are
 * merged into one operation. Files are kept under the app's cache directory, named by hashed keys.
 */
package dk.ralrilix.mobileapp.utils.imageutils;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import dk.ralrilix.mobileapp.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ImageLoader {
	
	public static final boolean enableLog = false;
	
	private static final String OUTPUTDIR = "images/";
	/**
	 * Shared with the loader threads; each list is locked on itself when it is scanned or changed.
	 */
	private volatile ArrayList<ImageLoadOperation> mDiskTasks = new ArrayList<ImageLoadOperation>();
	private volatile ArrayList<ImageLoadOperation> mNetworkTasks = new ArrayList<ImageLoadOperation>();
	private final File mOutputDirectory;
	/**
	 * One quarter of the VM's maximum heap, measured in kilobytes, shared by every operation this
	 * loader creates.
	 */
	private ImageMemoryCache mCache = new ImageMemoryCache(ImageMemoryCache.DEFAULT_MEMORY_FRACTION);
	private String TAG = ImageLoader.class.getSimpleName();
	private Runnable loadFromDiskRunnable;
	private Runnable loadFromNetworkRunnable;
	
	public ImageLoader(Application context) {
		String root = context.getCacheDir() + "/";
		
		if (!TextUtils.isEmpty(OUTPUTDIR)) {
			root += OUTPUTDIR + "/";
		}
		
		mOutputDirectory = new File(root);
		if (!mOutputDirectory.exists()) {
			mOutputDirectory.mkdirs();
		}
		
		loadFromDiskRunnable	= new LoadFromDiskRunnable(mDiskTasks);
		loadFromNetworkRunnable = new LoadFromNetworkRunnable(mNetworkTasks);
		
		Thread diskLoaderThread = new Thread(loadFromDiskRunnable);
		diskLoaderThread.setName("diskLoaderThread");
		diskLoaderThread.start();
		
		// One network thread per core minus one, but at least one: 4 cores give 3 threads and 1
		// core gives 1. The disk thread started above is extra.
		int numberOfCores = getNumCores();
		if(--numberOfCores == 0) numberOfCores = 1;
		
		for(int i = 0; i < numberOfCores; i++) {
			new Thread(loadFromNetworkRunnable).start();
		}
	}
	
	/**
	 * On a memory hit, both listener methods are called synchronously on the caller's thread.
	 * Otherwise onImageLoadStarted fires now and onImageLoadFinished fires later on the main
	 * thread.
	 */
	public void loadImage(String url, ImageLoaderListener listener, ImageOptions options) {
		if (url == null || url.length() <=0) return;
		
		String optionsMd5;
		if (options == null) {
			optionsMd5 = "";
		} else {
			optionsMd5 = Utils.encodeToMD5(options.toString());
		}
		
		// encode spaces in the url
		String s = url.replaceAll(" ", "%20");

		// The file name is a hash of the image name taken from the URL, and the options hash is
		// appended to form the variant key. The original and each option set therefore map to
		// separate cache and disk entries.
		String fileName = Utils.encodeToMD5(ImageUtils.getImageNameFromUrl(s));
		String keyWithOptions =  fileName + optionsMd5;
		String keyWithoutOptions = fileName;
		
		Bitmap bitmap = mCache.getBitmapFromMemCache(keyWithOptions);
		
		if (bitmap != null) {
			listener.onImageLoadStarted(s, true);
			listener.onImageLoadFinished(bitmap, s, keyWithOptions, true);
		} else {
			listener.onImageLoadStarted(s, false);
			
			// check if we are already loading the image, if so, register ourselfs to that job
			synchronized (mDiskTasks) {
				// Only operations that are still queued or running can absorb the listener;
				// joining also raises their priority, so the newest request is served first.
				for (ImageLoadOperation op : mDiskTasks) {
					if (op.mKeyWithOptions.equals(keyWithOptions) && op.mKeyWithoutOptions.equals(keyWithoutOptions) && (op.getState() == ImageLoadOperation.STATE_IN_QUEUE || op.getState() == ImageLoadOperation.STATE_RUNNING)) {
						op.addListener(listener);
						op.setAsHighestPriority();
						return;
					}
				}
			}
			
			synchronized (mNetworkTasks) {
				for (ImageLoadOperation op : mNetworkTasks) {
					if (op.mKeyWithOptions.equals(keyWithOptions) && op.mKeyWithoutOptions.equals(keyWithoutOptions) && (op.getState() == ImageLoadOperation.STATE_IN_QUEUE || op.getState() == ImageLoadOperation.STATE_RUNNING)) {
						op.addListener(listener);
						op.setAsHighestPriority();
						return;
					}
				}
			}
			
			// create a new imageload operation
			ImageLoadOperation op = new ImageLoadOperation(mCache);
			op.addListener(listener);
			op.setAsHighestPriority();
			op.mUrl = s;
			op.mImageOptions = options;
			op.mKeyWithOptions = keyWithOptions;
			op.mKeyWithoutOptions = keyWithoutOptions;
			op.mFileDir = mOutputDirectory;
			
			File ImageFile = new File(mOutputDirectory, keyWithoutOptions);
			File ImageFileWithOp = new File(mOutputDirectory, keyWithOptions);
			// The disk queue is used when either the original or the already-modified file is
			// present; loadFromDisk then prefers the modified one.
			if ((ImageFile != null && ImageFile.exists()) || (ImageFileWithOp != null && ImageFileWithOp.exists())) {
				synchronized (mDiskTasks) {
					mDiskTasks.add(op);
				}
				// notifyAll on the runnable object itself wakes its thread or threads, which wait
				// on that same monitor.
				synchronized (loadFromDiskRunnable) {
					loadFromDiskRunnable.notifyAll();
				}
			} else {
				synchronized (mNetworkTasks) {
					mNetworkTasks.add(op);
				}
				synchronized (loadFromNetworkRunnable) {
					loadFromNetworkRunnable.notifyAll();
				}
			}
		}
	}
	
	/**
	 * Preloads images in the image loader cache.
	 * @param urls Urls for the images to load
	 */
	public void preloadWithoutOptions(List<String> urls) {
		// Queues downloads or disk reads of the unmodified images with priority 0, below any
		// loadImage request, and with no listeners, so the results only land in the memory cache
		// and on disk.
		for (String url: urls) {
			if (url == null || url.length() <=0) continue;
			
			// encode spaces in the url
			String s = url.replaceAll(" ", "%20");

			String fileName = Utils.encodeToMD5(ImageUtils.getImageNameFromUrl(s));
			String keyWithoutOptions = fileName;
			
			Bitmap bitmap = mCache.getBitmapFromMemCache(keyWithoutOptions);
			
			if (bitmap != null) {
				// we already have it - no need to add it again
				continue;
			} else {
				// check if we are already loading the image
				boolean done = false;
				synchronized (mDiskTasks) {
					for (ImageLoadOperation op : mDiskTasks) {
						// Any operation with the same base key counts, whatever its state or
						// options.
						if (op.mKeyWithoutOptions.equals(keyWithoutOptions)) {
							done = true;
							break;
						}
					}
				}
				
				synchronized (mNetworkTasks) {
					for (ImageLoadOperation op : mNetworkTasks) {
						if (op.mKeyWithoutOptions.equals(keyWithoutOptions)) {
							done = true;
							break;
						}
					}
				}
				
				if (done) {
					continue;
				}
				
				// create a new imageload operation
				ImageLoadOperation op = new ImageLoadOperation(mCache);
				op.mPriority = 0;
				op.mUrl = s;
				op.mImageOptions = null;
				// Equal keys make loadFromNetwork store the bitmap without applying options.
				op.mKeyWithOptions = keyWithoutOptions;
				op.mKeyWithoutOptions = keyWithoutOptions;
				op.mFileDir = mOutputDirectory;
				
				File ImageFile = new File(mOutputDirectory, keyWithoutOptions);
				if (ImageFile != null && ImageFile.exists()) {
					synchronized (mDiskTasks) {
						mDiskTasks.add(op);
					}
					synchronized (loadFromDiskRunnable) {
						loadFromDiskRunnable.notifyAll();
					}
				} else {
					synchronized (mNetworkTasks) {
						mNetworkTasks.add(op);
					}
					synchronized (loadFromNetworkRunnable) {
						loadFromNetworkRunnable.notifyAll();
					}
				}
			}
		}
	}
	
	/**
	 * Gets the number of cores available in this Android device.
	 */
	private int getNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				//Check if filename is "cpu", followed by a number
				if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
					return true;
				}
				return false;
			}      
		}
		
		// Counts entries named cpu followed by digits in the sysfs CPU directory; any exception,
		// including a missing directory that makes listFiles return null, yields 1.
		try {
			//Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			//Return the number of cores (virtual CPU devices)
			return files.length;
		} catch(Exception e) {
			//Default to return 1 core
			return 1;
		}
	}
 }
