package com.nd.module_birthdaywishes.view.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the birthday-wishes screens: an AppCompat activity that brings its own toolbar.
 */
public class BaseBirthdayWishesActivity extends AppCompatActivity {
}
