package com.nd.commonResource.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the social modules' screens: an AppCompat activity.
 */
public class SocialBaseCompatActivity extends AppCompatActivity {
}
