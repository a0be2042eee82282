package com.nd.smartcan.appfactory.vm;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the start-up tasks still running. Each task takes an id with acquire and gives it back
 * with release; once startCountdown was called and no id is out, the listener is told, once.
 */
public class InitialTaskManager {

	public interface IInitailTaskListener {
		void onInitialTaskFinish();
	}

	private final Set<Integer> mRunning = new HashSet<Integer>();
	private int mNextId;
	private boolean mCountdown;
	private boolean mFinished;
	private IInitailTaskListener mListener;

	public synchronized int acquire(String who) {
		int id = ++mNextId;
		mRunning.add(id);
		return id;
	}

	/**
	 * An unknown id is ignored.
	 */
	public void release(int id) {
		synchronized (this) {
			mRunning.remove(id);
		}
		notifyIfFinished();
	}

	public void startCountdown() {
		synchronized (this) {
			mCountdown = true;
		}
		notifyIfFinished();
	}

	public void setInitialTaskListener(IInitailTaskListener listener) {
		synchronized (this) {
			mListener = listener;
		}
		notifyIfFinished();
	}

	private void notifyIfFinished() {
		IInitailTaskListener listener;
		synchronized (this) {
			if (mFinished || !mCountdown || !mRunning.isEmpty() || mListener == null) {
				return;
			}
			mFinished = true;
			listener = mListener;
		}
		listener.onInitialTaskFinish();
	}
}
