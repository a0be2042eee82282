/*
 * Holds the view a presenter serves between onViewAttach and onViewDetach, with both overrides
 * required to call super so the reference stays in step. Code that needs the view can call
 * checkViewAttached first, which throws ViewNotAttachedException while no view is attached.
 */
package com.nd.photomeet.ui.base.presenter;

import android.support.annotation.CallSuper;

import com.nd.photomeet.ui.base.view.MVPView;

/**
 * Presenter基类 T为实现MVPView接口的View
 */
public class BasePresenter<T extends MVPView> implements Presenter<T> {
	private T mView;

	@CallSuper
	@Override
	public void onViewAttach(T view) {
		mView = view;
	}

	@CallSuper
	@Override
	public void onViewDetach() {
		mView = null;
	}

	public final boolean isViewAttached() {
		// A detached presenter reads as null here, so getView may return null.
		return mView != null;
	}

	public final T getView() {
		return mView;
	}

	public final void checkViewAttached() {
		if (!isViewAttached()) {
			throw new ViewNotAttachedException();
		}
	}

	public static final class ViewNotAttachedException extends RuntimeException {
		public ViewNotAttachedException() {
			super("Please call Presenter.onViewAttach(MVPView) before requesting data to the Presenter");
		}
	}
}
