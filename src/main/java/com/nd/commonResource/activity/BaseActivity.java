package com.nd.commonResource.activity;

import android.app.Activity;

/**
 * Base of the social modules' plain (non-AppCompat) screens.
 */
public class BaseActivity extends Activity {
}
