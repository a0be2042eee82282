/*
 * Entry screen that opens the cmp home page through AppFactory as soon as it is created and shows
 * no tabs of its own.
 */
package com.nd.smartcan.appfactory.container;

import android.app.Activity;
import android.os.Bundle;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.businessInterface.IContainInterface;

/**
 * The launcher: a container with no tabs that opens the home page.
 */
public class LauncherActivity extends Activity implements IContainInterface {
	static final String HOME_PAGE = "cmp://com.nd.social.photomeet/meet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppFactory.instance().goPage(this, HOME_PAGE);
	}

	@Override
	public boolean hasTabPage(String url) {
		// No url ever matches a tab here, so goTabPage below has nothing to switch to.
		return false;
	}

	@Override
	public void goTabPage(String url) {
	}
}
