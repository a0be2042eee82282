/*
 * A ViewPager that can block swipes in one or both directions and tells a listener about them.
 * isSwipeAllowed judges each event by its horizontal travel since ACTION_DOWN;
 * onInterceptTouchEvent and onTouchEvent both pass events through it. Allowed leftward swipes fire
 * onSwipe and blocked events fire onLock, each at most once per 2500 ms, because a delayed Handler
 * message clears the matching flag.
 */
package com.nd.photomeet.ui.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeLockViewPager extends ViewPager {
	
	private final static String TAG = "SwipeLockViewPager";
	
	public enum SwipeLockDirection {
		ALL, LEFT, RIGHT, NONE;
	}

	private SwipeLockDirection mSwipeLockDirection;

	private float mLastX;
	
	private float mTouchX;
	
	private OnSwipeLockListener mListener;
	
	private static final int LOCK_FORWARD = 0;
	
	private static final int LOCK_BACK = 1;
	
	/**
	 * Length of the throttle window for both listener callbacks, in milliseconds.
	 */
	private static long SHOW_LOCK_DURATION = 2500; 
	
	private UpdateHandler mUpdateHandler = new UpdateHandler();
	
	/**
	 * Reset on every allowed event, so it is true only while handling the UP of a leftward swipe.
	 */
	boolean isForward = false;
	
	/**
	 * While set, onLock is suppressed; the LOCK_BACK message clears it.
	 */
	private boolean mIsNotifyLock = false;
	
	/**
	 * While set, onSwipe is suppressed; the LOCK_FORWARD message clears it.
	 */
	private boolean mIsForwardLock = false;

	public SwipeLockViewPager(Context context) {
		super(context);
	}

	public SwipeLockViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public void setLockDirection(SwipeLockDirection swipeLockDirection) {
    	mSwipeLockDirection = swipeLockDirection;
    }
    
    public void setSwipeLockListener(OnSwipeLockListener listener) {
    	mListener = listener;
    }

	/**
	 * A drag that starts on a touchable child reaches the pager through interception, so the lock
	 * is checked there too, and its DOWN records the start point.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isSwipeAllowed(ev) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isTouch = false;
		if (isSwipeAllowed(ev)) {
			isForward = false;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				// Forward means the finger ended left of where it went down: DOWN at x=300 and UP
				// at x=120 gives 120 < 300, so onSwipe fires.
				if (ev.getX() < mTouchX) {
					isForward = true;
				}
				break;
			}

			if (mListener != null && isForward && !mIsForwardLock) {
				mIsForwardLock = true;
				mListener.onSwipe();
				
                Message msg = mUpdateHandler.obtainMessage();
                msg.what = LOCK_FORWARD;
                mUpdateHandler.sendMessageDelayed(msg, SHOW_LOCK_DURATION);
					
			}

			isTouch = super.onTouchEvent(ev);
		} else {
			// A blocked event never reaches the ViewPager, so the page does not move.
			if (mListener!=null && !mIsNotifyLock) {
				mIsNotifyLock = true;
				mListener.onLock();
				
                Message msg = mUpdateHandler.obtainMessage();
                msg.what = LOCK_BACK;
                mUpdateHandler.sendMessageDelayed(msg, SHOW_LOCK_DURATION);
			}
		}

		// Stays false for blocked events, so this view does not claim them.
		return isTouch;
	}

	/**
	 * mLastX is set only on DOWN, so diff is the total travel of the gesture. With LEFT, DOWN at
	 * 100 and MOVE at 140 give diff 40 > 0, so the move is blocked. A direction never set is null
	 * and allows every event.
	 */
	private boolean isSwipeAllowed(MotionEvent event) {
		boolean isAllowed = true;
		if (mSwipeLockDirection == SwipeLockDirection.ALL) {
			isAllowed = true;
		} else if (mSwipeLockDirection == SwipeLockDirection.NONE) {
			isAllowed = false;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float diff = event.getX() - mLastX;
				if (diff > 0 && mSwipeLockDirection == SwipeLockDirection.LEFT) {
					isAllowed = false;
				} else if (diff < 0
						&& mSwipeLockDirection == SwipeLockDirection.RIGHT) {
					isAllowed = false;
				}
			}
		}

		return isAllowed;
	}

	public interface OnSwipeLockListener {
		void onLock();
		void onSwipe();
	}

	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * created the pager.
	 */
	private class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCK_FORWARD:
				mIsForwardLock = false;
				break;
			case LOCK_BACK:
				mIsNotifyLock = false;
				break;
			}
		}
	};

}
