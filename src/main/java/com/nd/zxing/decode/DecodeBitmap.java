package com.nd.zxing.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.nd.qrcode.QRCodeManager;

/**
 * Decodes the QR code in one bitmap, as QRCodeManager.decode does.
 */
public class DecodeBitmap {

    private final Bitmap mBitmap;

    public DecodeBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Returns the decoded code, or null when the bitmap holds no readable QR code.
     */
    public Result decodeBitmap() {
        return QRCodeManager.getInstance().decode(mBitmap);
    }
}
