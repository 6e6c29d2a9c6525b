package dk.ralrilix.mobileapp.utils.imageutils;

import java.util.ArrayList;

public abstract class LoadRunnable implements Runnable {
	private ArrayList<ImageLoadOperation> mTasks;
	
	LoadRunnable(ArrayList<ImageLoadOperation> tasks) {
		this.mTasks = tasks;
	}
	
	@Override
	public void run() {
		while (true) {
			
			synchronized (this) {
				try {
					// Waits on this runnable's own monitor, which is the object ImageLoader
					// notifies after queueing a task. A task queued since the last scan is taken
					// at once, as its notification may already have passed.
					if (mTasks.size() == 0) wait();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			// Loops until finished operations are pruned. It spins with 1 ms sleeps while other
			// threads still hold running operations.
			while (mTasks.size() > 0) {
				ImageLoadOperation op = getHighestPriorityOp();
				if (op != null) {
					try {
						loadOp(op);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// just don't kill the CPU
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private ImageLoadOperation getHighestPriorityOp() {
		ImageLoadOperation tmp;
		ImageLoadOperation op = null;
		long prio = -1;
		synchronized (mTasks) {
			// Iterates backwards so that removing finished entries keeps the remaining indices
			// valid. Ties go to the later-added operation.
			for (int i = mTasks.size() - 1; i >= 0; i--) {
				tmp = mTasks.get(i);
				if (tmp.mPriority > prio && tmp.getState() == ImageLoadOperation.STATE_IN_QUEUE) {
					prio = tmp.mPriority;
					op = tmp;
				}
				if (tmp.getState() == ImageLoadOperation.STATE_FINISHED) {
					mTasks.remove(i);
				}
			}
			// Claimed under the lock, so no other thread sharing the list picks it too.
			if (op != null) op.mState = ImageLoadOperation.STATE_RUNNING;
		}
		return op;
	}
	
	protected abstract void loadOp(ImageLoadOperation op);
}
