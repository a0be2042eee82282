// Stand-in for the skin engine's loading callback (com.nd.android.skin.listener.ILoaderListener).
package com.nd.android.skin.listener;

public interface ILoaderListener {
	void onStart();

	void onSuccess();

	void onFailed();
}
