package dk.ralrilix.mobileapp.utils.imageutils;

import java.util.ArrayList;

/**
 * 
 * This class decodes the non network images. If necessary it does options and scaling on those. 
 *
 */
public class LoadFromDiskRunnable extends LoadRunnable {
	
	/**
	 * The list is shared with ImageLoader, which adds tasks and wakes this runnable.
	 */
	LoadFromDiskRunnable(ArrayList<ImageLoadOperation> diskTasks) {
		super(diskTasks);
	}
	
	@Override
	protected void loadOp(ImageLoadOperation op) {
		op.loadFromDisk();
	}
	
}
