/*
 * App-factory component that offers QR scanning, image decoding, encoding and detection to other
 * components through events. afterInit registers four events, each bound to this component's id
 * and to the method named by the matching QRCODE_ constant. Those methods take and return
 * MapScriptable parameter maps and hand the real work to the QRCodeManager singleton.
 * handleScanResult packs a decoded string into a result map and fires the process-content event
 * with it. The page navigation callbacks do nothing and getPage returns null.
 */
package com.nd.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

public class QRCodeComponent extends ComponentBase {

    /**
     * Keys read from or written to the MapScriptable parameter and result maps.
     */
    private static final String PARAMS_KEY_IMGSIZE = "size";
    private static final String PARAMS_KEY_CONTENT = "content";

    private static final String PARAMS_KEY_IMAGE = "image";
    private static final String PARAMS_KEY_RESULT = "result";
    private static final String PARAMS_KEY_ISQRCODE = "isQrcode";
    private static final String PARAMS_KEY_ISSCAN = "isScan";

    /**
     * Event names registered in afterInit, plus the process-content event that handleScanResult
     * fires.
     */
    private static final String EVENT_QRCODE_CLICK_SCAN = "qrcode_scan";
    private static final String EVENT_QRCODE_CLICK_DECODE = "qrcode_decode";
    private static final String EVENT_QRCODE_CLICK_ENCODE = "qrcode_encode";
    private static final String EVENT_QRCODE_CLICK_DETECT = "qrcode_detect";
    private static final String EVENT_QRCODE_PROCESS_CONTENT = "qrcode_processcontent";

    /**
     * Each string matches the name of a public method below and is passed to registerEvent.
     */
    private static final String QRCODE_START_SCAN = "qrcodeStartScan";
    private static final String QRCODE_DECODE_IMAGE = "qrcodeDecodeImage";
    private static final String QRCODE_ENCODE_CONTENT = "qrcodeEncodeContent";
    private static final String QRCODE_DETECT_IMAGE = "qrcodeDetectImage";

    @Override
    public void onInit() {

    }

    @Override
    public void afterInit() {
        AppFactory.instance().registerEvent(getContext(), EVENT_QRCODE_CLICK_SCAN, getId(), QRCODE_START_SCAN, true);
        AppFactory.instance().registerEvent(getContext(), EVENT_QRCODE_CLICK_DECODE, getId(), QRCODE_DECODE_IMAGE, true);
        AppFactory.instance().registerEvent(getContext(), EVENT_QRCODE_CLICK_ENCODE, getId(), QRCODE_ENCODE_CONTENT, true);
        AppFactory.instance().registerEvent(getContext(), EVENT_QRCODE_CLICK_DETECT, getId(), QRCODE_DETECT_IMAGE, true);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void goPage(Context context, PageUri pageUri) {

    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        return null;
    }

    @Override
    public void goPageForResult(PageUri pageUri, ICallBackListener iCallBackListener) {

    }

    // 扫描二维码
    public MapScriptable qrcodeStartScan(Context context, MapScriptable map) {
        // This only opens the camera screen. No result is available yet, so it returns null.
        QRCodeManager.getInstance().startScan(context);
        return null;
    }

    // 图片解码二维码
    public MapScriptable qrcodeDecodeImage(Context context, MapScriptable map) {
        // The caller puts a Bitmap under the image key. A missing or undecodable image gives a
        // null string, which filterAction passes to handleScanResult with result false.
        Bitmap bm = (Bitmap)(map.get(PARAMS_KEY_IMAGE));
        String resultStr = QRCodeManager.getInstance().decodeBitmap(bm);
        // isScan false marks the result as coming from an image rather than from the camera.
        return QRCodeManager.getInstance().filterAction(context, resultStr, false);
    }

    // 创建二维码图片;
    // 如果输入参数包含size,则生成指定大小的二维码，否则按默认大小
    public MapScriptable qrcodeEncodeContent(Context context, MapScriptable map) {
        // The content key must be present, because its value is converted with toString.
        String content = map.get(PARAMS_KEY_CONTENT).toString();
        Bitmap bm;
        if (map.containsKey(PARAMS_KEY_IMGSIZE)) {
            // The size must be stored as an Integer; it is the pixel width and height of the
            // square image. Without it the manager's default of 200 is used.
            int size = (Integer)map.get(PARAMS_KEY_IMGSIZE);
            bm = QRCodeManager.getInstance().createQRCode(content, size);
        } else {
            bm = QRCodeManager.getInstance().createQRCode(content);
        }
        MapScriptable params = new MapScriptable<>();
        // result is true only when a bitmap was produced; a failed encoding leaves image null.
        params.put(PARAMS_KEY_RESULT, bm != null);
        params.put(PARAMS_KEY_IMAGE, bm);
        return params;
    }

    // 检测是否是二维码,如果返回为false 则无法判断
    public MapScriptable qrcodeDetectImage(Context context, MapScriptable map) {
        Bitmap bm = (Bitmap)(map.get(PARAMS_KEY_IMAGE));
        // Detection is a full decode attempt, so false means no QR code could be read, not that
        // none exists.
        boolean isQrcode = QRCodeManager.getInstance().detect(bm);
        MapScriptable params = new MapScriptable<>();
        params.put(PARAMS_KEY_ISQRCODE, isQrcode);
        return params;
    }

    /**
     * 扫描之后，统一处理回调逻辑
     * @param context 上下文
     * @param scanResult 扫描结果
     * @param isScan true:扫描处理过来的；false:其他来源(如图片解码)
     */
    public MapScriptable handleScanResult(Context context, String scanResult, boolean isScan) {
        MapScriptable params = new MapScriptable<>();
        // result is false for null or empty text, for example when image decoding found nothing.
        // content is passed through unchanged.
        params.put(PARAMS_KEY_RESULT, !TextUtils.isEmpty(scanResult));
        params.put(PARAMS_KEY_CONTENT, scanResult);
        params.put(PARAMS_KEY_ISSCAN, isScan);
        // Listeners of the process-content event receive the same map that is returned.
        AppFactory.instance().triggerEvent(context, EVENT_QRCODE_PROCESS_CONTENT, params);
        return params;
    }
}
