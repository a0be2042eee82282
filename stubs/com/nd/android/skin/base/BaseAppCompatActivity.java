// Stand-in for the skin engine's base activity (com.nd.android.skin): with the one built-in skin
// there is nothing to re-apply, so it is a plain AppCompatActivity.
package com.nd.android.skin.base;

import android.support.v7.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {
}
