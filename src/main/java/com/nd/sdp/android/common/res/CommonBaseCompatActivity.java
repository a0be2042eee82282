package com.nd.sdp.android.common.res;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the common-resource screens: an AppCompat activity that brings its own toolbar.
 */
public class CommonBaseCompatActivity extends AppCompatActivity {
}
