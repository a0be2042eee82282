/*
 * Implements the decoder interface. startCapture opens the capture activity under the caller's
 * request code, and decodeImg runs a bitmap through DecodeBitmap.
 */
package com.nd.zxing.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.nd.zxing.activity.CaptureActivity;

/**
 * @ClassName DecodeMainImpl
 * @Description Default implementation of IDecodeMain
 * 
 */
public class DecodeMainImpl implements IDecodeMain {

    @Override
    public void startCapture(Activity activity, int requestCode) {
        Intent captureIntent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(captureIntent, requestCode);
    }

    @Override
    public String decodeImg(Bitmap bm) {
        DecodeBitmap db = new DecodeBitmap(bm);
        Result rs = db.decodeBitmap();
        // Gives null when decoding yields no result, otherwise the decoded text.
        return rs == null ? null : rs.getText();
    }

}
