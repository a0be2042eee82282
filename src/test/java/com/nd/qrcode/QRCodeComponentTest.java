package com.nd.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.zxing.activity.CaptureActivity;
import com.nd.zxing.activity.ShowScanTextActivity;
import com.nd.zxing.decode.DecodeMainImpl;
import com.nd.zxing.decode.IDecodeMain;
import com.nd.zxing.encoding.EncodingHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR code component's events, fired from a screen of the program that ContainerApplication starts,
 * and the zxing module's DecodeMainImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeComponentTest {
	private static final String TEXT = "二维码 text 42";
	private static final String LINK = QRCodeManager.HANDLE_URL + "?uid=1001";
	private Activity screen;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		shadowOf(screen).getNextStartedActivity(); // the home page the launcher opens
	}

	@Test
	public void scanOfAPictureWithTextShowsTheText() throws Exception {
		event("qrcode_scan");
		Intent capture = shadowOf(screen).getNextStartedActivity();
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		File picture = new File(screen.getCacheDir(), "scan.png");
		try (OutputStream out = new FileOutputStream(picture)) {
			EncodingHandler.createQRCode(TEXT, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent pick = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Intent show = shadowOf(camera).getNextStartedActivity();
		assertEquals(TEXT, show.getStringExtra(QRCodeManager.BUNDLEKEY_SCANURL));
		Activity page = Robolectric.buildActivity(ShowScanTextActivity.class, show).setup().get();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(TEXT, ((TextView) scroll.getChildAt(0)).getText().toString());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void decodeHandsALinkToTheProcessEventAndFindsNothingInAPictureWithoutCode() throws Exception {
		MapScriptable found = event("qrcode_decode", "image", EncodingHandler.createQRCode(LINK, 200));
		assertEquals(true, found.get("result"));
		assertEquals(LINK, found.get("content"));
		assertEquals(false, found.get("isScan"));

		assertEquals(false, event("qrcode_decode", "image", noCode()).get("result"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void encodeMakesAPictureOfTheContentAt200PxUnlessASizeIsGiven() {
		MapScriptable sized = event("qrcode_encode", "content", TEXT, "size", 120);
		assertEquals(true, sized.get("result"));
		assertEquals(120, ((Bitmap) sized.get("image")).getWidth());
		assertEquals(TEXT, QRCodeManager.getInstance().decodeBitmap((Bitmap) sized.get("image")));
		assertEquals(200, ((Bitmap) event("qrcode_encode", "content", TEXT).get("image")).getHeight());
	}

	@Test
	public void detectTellsACodeFromAPictureWithoutOne() throws Exception {
		assertEquals(true, event("qrcode_detect", "image", EncodingHandler.createQRCode(LINK, 200)).get("isQrcode"));
		assertEquals(false, event("qrcode_detect", "image", noCode()).get("isQrcode"));
	}

	@Test
	public void decodeMainImplReadsTheTextAndGivesNullWithoutCode() throws Exception {
		IDecodeMain decoder = new DecodeMainImpl();
		assertEquals(TEXT, decoder.decodeImg(EncodingHandler.createQRCode(TEXT, 200)));
		assertNull(decoder.decodeImg(noCode()));
	}

	private static Bitmap noCode() {
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		return picture;
	}

	@SuppressWarnings("unchecked")
	private MapScriptable event(String name, Object... keysAndValues) {
		MapScriptable param = new MapScriptable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			param.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		MapScriptable[] results = AppFactory.instance().triggerEventSync(screen, name, param);
		return results.length > 0 ? results[0] : null;
	}
}
