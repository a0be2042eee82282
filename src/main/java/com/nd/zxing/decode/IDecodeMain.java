package com.nd.zxing.decode;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * @ClassName IDecodeMain
 * @Description Starts QR code capture and decodes bitmaps
 * 
 */
public interface IDecodeMain {
	
	/**
	 * Starts capture for a result; decodeImg returns the decoded text.
	 */
	public void startCapture(Activity activity, int requestCode);
	public String decodeImg(Bitmap bm);
	
	
	
}
