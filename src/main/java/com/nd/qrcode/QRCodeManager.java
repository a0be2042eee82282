/*
 * Lazily created singleton for QR code work: it opens the camera capture screen, encodes text into
 * bitmaps through EncodingHandler, decodes bitmaps or image files with ZXing, and dispatches a
 * decoded string. filterAction first offers the string to the registered IQRAction handlers in
 * registration order, and the first one that returns true ends processing. Otherwise it picks
 * between the component's process-content event, an ACTION_VIEW intent and a plain text screen.
 * The handler list lives as long as the instance does.
 */
package com.nd.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.zxing.activity.CaptureActivity;
import com.nd.zxing.activity.ShowScanTextActivity;
import com.nd.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class QRCodeManager {

    private static QRCodeManager mQRCodeManager = null;
    /**
     * Prefix that sends a scan result to the component event instead of a browser.
     */
    public static final String HANDLE_URL = "http://im.qrcode.example/s";
    /**
     * Pixel size of the square image when no size is given.
     */
    public static final int DEFAULT_QRCODE_WIDTH_HEIGHT = 200;
    /**
     * Intent extra key under which the text screen receives the decoded string.
     */
    public static final String BUNDLEKEY_SCANURL = "bundlekey_scanurl";
    private ArrayList<IQRAction> mActionList = new ArrayList<IQRAction>();

    /**
     * synchronized makes concurrent first calls share a single instance.
     */
    public static synchronized QRCodeManager getInstance() {
        if (mQRCodeManager == null) {
            mQRCodeManager = new QRCodeManager();
        }
        return mQRCodeManager;
    }

    private QRCodeManager() {

    }

    public void registerAction(IQRAction qrAction) {
        // Handlers are compared with equals, and an equal handler is not added twice, so it runs
        // once per result.
        if (!mActionList.contains(qrAction)) {
            mActionList.add(qrAction);
        }
    }

    public void unRegisterAction(IQRAction qrAction) {
        if (mActionList != null) {
            mActionList.remove(qrAction);
        }
    }

    public void startScan(Context context) {
        // A null context does nothing.
        if (context != null) {
            // 启动摄像头
            Intent openCameraIntent = new Intent(context,
                    CaptureActivity.class);
            context.startActivity(openCameraIntent);
        }
    }

    // 创建二维码图片
    public Bitmap createQRCode(String content, int widthAndHeight) {
        Bitmap qrCodeBitmap = null;
        try {
            // Any encoding exception is printed and turned into a null bitmap, which callers must
            // handle.
            qrCodeBitmap = EncodingHandler.createQRCode(content, widthAndHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qrCodeBitmap;
    }

    // 创建二维码图片
    public Bitmap createQRCode(String content) {
        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap =  EncodingHandler.createQRCode(content, DEFAULT_QRCODE_WIDTH_HEIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qrCodeBitmap;
    }

    /**解码*/
    public Result decode(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        int height = bmp.getHeight();
        int width = bmp.getWidth();

        int bufSize = bmp.getByteCount();
        int[] pixels = new int[bufSize];

        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // TRY_HARDER makes ZXing spend more time looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, true);

        // Pixels are copied row by row with a stride equal to the width, starting at offset zero,
        // which is the packed layout RGBLuminanceSource reads.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height,
                pixels);

        // The multi reader can find several codes. Only the first one is returned, so with two
        // codes in one image the second is dropped.
        QRCodeMultiReader reader = new QRCodeMultiReader();
        Result result[] = null;
        try {
            result = reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            if (result != null && result.length > 0) {
                return result[0];
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean detect(Bitmap bmp) {
        return (decode(bmp) != null);
    }

    // 解码二维码图片
    public String decodeBitmap(Bitmap bmp) {
        // Timestamps are logged before and after decode, so their difference shows how long
        // decoding took.
        Log.e("decode start time", "" + System.currentTimeMillis());
        String resultStr = null;
        Result result = decode(bmp);
        Log.e("decode end time", "" + System.currentTimeMillis());
        if (result != null){
            resultStr = result.getText();
        }
        return resultStr;
    }

    public String decodeBitmap(String picPath) {
        // decodeFile returns null for an unreadable path, and decode turns a null bitmap into a
        // null result.
        Bitmap bm = BitmapFactory.decodeFile(picPath);
        return decodeBitmap(bm);
    }

    // 过滤扫描得到的结果（解析后执行相关动作）
    public MapScriptable filterAction(Context context, String url, boolean isScan) {
        MapScriptable params = new MapScriptable<>();
        if (mActionList != null) {
            for (IQRAction qrAction : mActionList) {
                // The first handler that returns true consumes the string, and an empty map is
                // returned.
                if (qrAction.onAfterScan(context, url)) {
                    return params;
                }
            }
        }
        // Links with the HANDLE_URL prefix go to the component event. Other http or https links
        // open through ACTION_VIEW. Anything else is shown as plain text. No text (no code found) goes to the event as result false.
        if (url == null || url.startsWith(HANDLE_URL)) {
            // A new component instance is used for the call; handleScanResult works only from its
            // arguments and AppFactory.
            QRCodeComponent qrcodeComponent = new QRCodeComponent();
            params = qrcodeComponent.handleScanResult(context, url, isScan);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } else {
            // Text that is not a link, such as a plain word, goes to ShowScanTextActivity under
            // BUNDLEKEY_SCANURL.
            Intent showTextIntent = new Intent(context, ShowScanTextActivity.class);
            showTextIntent.putExtra(BUNDLEKEY_SCANURL, url);
            context.startActivity(showTextIntent);
        }
        // Only the component branch fills the map; the intent branches return it empty.
        return params;
    }
}
