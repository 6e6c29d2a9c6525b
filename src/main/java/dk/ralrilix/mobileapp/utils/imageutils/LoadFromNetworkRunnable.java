package dk.ralrilix.mobileapp.utils.imageutils;

import java.util.ArrayList;

/**
 * 
 * This class loads the images from the network, applys the image-options and stores it to disk. When it's done it notifies it's listeners.
 *
 */
public class LoadFromNetworkRunnable extends LoadRunnable {

	/**
	 * Several threads share this instance and list; each claims an operation under the list's lock.
	 */
	LoadFromNetworkRunnable(ArrayList<ImageLoadOperation> networkTasks) {
		super(networkTasks);
	}

	@Override
	protected void loadOp(ImageLoadOperation op) {
		op.loadFromNetwork();
	}

}
