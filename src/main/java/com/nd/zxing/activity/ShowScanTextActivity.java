/*
 * Displays the scanned text from the launching intent in a padded, selectable text view inside a
 * scroll view, so long text can be both read and copied.
 */
package com.nd.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.qrcode.QRCodeManager;

/**
 * Shows a scanned text that is neither a link nor handled by an action (extra {@link QRCodeManager#BUNDLEKEY_SCANURL}).
 */
public class ShowScanTextActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // Converts 16 dp to pixels by the screen density; for example, 16 × 2.0 gives 32 px on a
        // density-2 screen.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setText(getIntent().getStringExtra(QRCodeManager.BUNDLEKEY_SCANURL));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
