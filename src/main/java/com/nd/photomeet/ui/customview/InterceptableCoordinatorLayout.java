/*
 * A CoordinatorLayout whose touch interception is switched by a flag instead of by its own logic,
 * so a caller can let children or the layout itself receive gestures.
 */
package com.nd.photomeet.ui.customview;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可设置是否拦截事件的CoordinatorLayout
 */
public class InterceptableCoordinatorLayout extends CoordinatorLayout {
	private boolean isInterceptable;

	public InterceptableCoordinatorLayout(Context context) {
		super(context);
	}

	public InterceptableCoordinatorLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InterceptableCoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// True takes every gesture away from the children; false, the default, always leaves them
		// first handling.
		return isInterceptable;
	}
	
	public boolean isInterceptable() {
		return isInterceptable;
	}

	public void setIsInterceptable(boolean isInterceptable) {
		this.isInterceptable = isInterceptable;
	}
}
