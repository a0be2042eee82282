/*
 * Stand-in for the zxing module's camera scan screen. There is no camera here: instead of decoding
 * camera frames it decodes one picture handed to it (the intent's data URI, or else a picture the
 * user picks with ACTION_GET_CONTENT) with QRCodeManager.decode, hands the text on as a scan
 * (QRCodeManager.filterAction with isScan true) and returns it to a caller that started it for a
 * result (extra QRCodeManager.BUNDLEKEY_SCANURL; null text when the picture holds no code).
 */
package com.nd.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.Result;
import com.nd.qrcode.QRCodeManager;

import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_PICK_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            scan(getIntent().getData());
        } else if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            scan(data.getData());
        } else {
            finish();
        }
    }

    private void scan(Uri picture) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + picture, e);
        }
        Result result = QRCodeManager.getInstance().decode(bitmap);
        String text = result == null ? null : result.getText();
        setResult(RESULT_OK, new Intent().putExtra(QRCodeManager.BUNDLEKEY_SCANURL, text));
        QRCodeManager.getInstance().filterAction(this, text, true);
        finish();
    }
}
