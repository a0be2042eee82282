package com.nd.smartcan.appfactory.container;

import android.app.Activity;

public class LauncherActivity extends Activity {
}
