package com.nd.android.weiboui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the weibo module's screens: an AppCompat activity.
 */
public class WeiboBaseActivity extends AppCompatActivity {
}
