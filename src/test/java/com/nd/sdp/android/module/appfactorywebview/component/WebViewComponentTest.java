/*
 * Tests the web container component as the application starts it: opening pages through goPage, JS
 * calls sent through the page's bridge, menu items added through events or AppFactory calls, and
 * the PhotoSelector flow through PhotoHandlerActivity. open() checks that goPage started
 * WebViewActivity and then builds that screen. webView() and dispatcher() reach the screen's
 * WebView and the JS interface registered on it. Robolectric's shadows record the started screens,
 * toasts, loaded urls and evaluated JavaScript that the assertions read. Adder is a JS module that
 * records which screen called it, and Recorder is a component that keeps the last menu click
 * event.
 */
package com.nd.sdp.android.module.appfactorywebview.component;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.nd.android.sdp.common.photopicker.js.PhotoHandlerActivity;
import com.nd.sdp.android.module.appfactorywebview.activity.WebJsDispatcher;
import com.nd.sdp.android.module.appfactorywebview.activity.WebViewActivity;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.defaultfactorybusiness.SystemEventCom;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.frame.js.IJsModule;
import com.nd.smartcan.webview.NativeContext;
import com.nd.smartcan.webview.annotation.JsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web container as ContainerApplication starts it (WebViewComponent from components.json). */
@RunWith(RobolectricTestRunner.class)
public class WebViewComponentTest {

	/**
	 * Every goPage and event is fired with this context, so the screens they start are read from
	 * its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void goPageOpensTheWebScreenOnTheUrlWithItsParams() {
		// Each query parameter of the url becomes an intent extra under its own key.
		WebViewActivity screen = open("http://pages.example/a.html?k=v&n=1");
		assertEquals("http://pages.example/a.html?k=v&n=1", shadowOf(webView(screen)).getLastLoadedUrl());
		assertEquals("v", screen.getIntent().getStringExtra("k"));
		assertEquals("1", screen.getIntent().getStringExtra("n"));

		screen = open("https://pages.example/b");
		assertEquals("https://pages.example/b", shadowOf(webView(screen)).getLastLoadedUrl());
		// A url without a query leaves exactly one extra in the intent.
		assertEquals(1, screen.getIntent().getExtras().size());

		// A cmp url carries the web page, encoded, in webview_url, and the screen loads the
		// decoded page.
		screen = open("cmp://com.nd.sdp.webviewcomponent/web?webview_url=" + Uri.encode("http://pages.example/c.html?k=v"));
		assertEquals("http://pages.example/c.html?k=v", shadowOf(webView(screen)).getLastLoadedUrl());

		// A url without a protocol starts no screen.
		AppFactory.instance().goPage(app, "pages.example/no-protocol");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void jsCallsReachSysAndRegisteredModules() throws Exception {
		WebViewActivity screen = open("http://pages.example/js.html");
		WebJsDispatcher js = dispatcher(screen);
		// The sys module's toast shows the message as a long toast.
		js.invoke("sys", "toast", "{\"message\":\"hello\"}");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		Adder adder = new Adder();
		MapScriptable<String, Object> register = new MapScriptable<String, Object>();
		register.put("key_js_object", adder);
		register.put("key_js_name", "adder");
		// A module registered by this event is reached under key_js_name, here "adder", even
		// though its getEntryName gives "calc". Its int result comes back as the string "5".
		AppFactory.instance().triggerEvent(app, "event_register_appfactory_jsbridge", register);
		assertEquals("5", js.invoke("adder", "add", "{\"a\":2,\"b\":3}"));
		assertSame(screen, adder.caller);
		// a module registered through AppFactory's call reaches the same screen, under its entry name
		Adder calc = new Adder();
		// Injected directly, the module is reached under its getEntryName, "calc".
		AppFactory.instance().injectJsModule(calc);
		assertEquals("7", js.invoke("calc", "add", "{\"a\":3,\"b\":4}"));
		assertSame(screen, calc.caller);

		// A toast call with no message shows nothing, so the count stays at the one toast from the
		// start of the test.
		js.invoke("sys", "toast", "{}");
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void registeredMenuItemsFireTheirEventWithTheExtendMessage() {
		// The cmp protocol's handler is the ComponentManager. Recorder is registered under
		// "test.recorder", and the event test_menu_clicked is routed to its clicked method.
		ComponentManager components = (ComponentManager) AppFactory.instance().getProtocol("cmp");
		components.registerComponent("test.recorder", new Recorder());
		AppFactory.instance().registerEvent(app, "test_menu_clicked", "test.recorder", "clicked", false);
		registerMenu("share", "Share", "first");
		registerMenu("copy", "Copy", "second");
		// An item without key_menu_id is left out of the menu, which is why the menu has 2 items
		// and not 3.
		registerMenu(null, "No id", "third");

		WebViewActivity screen = open("http://pages.example/menu.html");
		ShadowActivity shadow = shadowOf(screen);
		Menu menu = shadow.getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("Share", menu.getItem(0).getTitle());
		// Each click fires the event with that item's own extend message. Clicking the second item
		// and then the first shows that the messages are not mixed up.
		assertTrue(shadow.clickMenuItem(menu.getItem(1).getItemId()));
		assertEquals("second", Recorder.clicked.get("key_menu_extend_message"));
		assertTrue(shadow.clickMenuItem(menu.getItem(0).getItemId()));
		assertEquals("first", Recorder.clicked.get("key_menu_extend_message"));

		// through AppFactory's calls: an item is added, and one unregistered leaves the menu
		MenuBean print = new MenuBean();
		print.setmMenuId("print");
		print.setmMenuName("Print");
		print.setmOnClickEventName("test_menu_clicked");
		print.setmExtendMsg("third");
		AppFactory.instance().registerWebViewMenu(print);
		// With print added and share removed, the menu still holds 2 items: Copy, then Print.
		AppFactory.instance().unRegisterWebViewMenu("test", "share");
		screen.invalidateOptionsMenu();
		// The menu is rebuilt by work posted to the main looper, so the looper is run before the
		// menu is read again.
		shadowOf(Looper.getMainLooper()).idle();
		menu = shadow.getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("Copy", menu.getItem(0).getTitle());
		assertTrue(shadow.clickMenuItem(menu.getItem(1).getItemId()));
		assertEquals("third", Recorder.clicked.get("key_menu_extend_message"));
	}

	@Test
	public void photoSelectorReturnsThePickedPicturesToThePage() throws Exception {
		WebViewActivity screen = open("http://pages.example/photo.html");
		WebJsDispatcher js = dispatcher(screen);
		// multi 2 lets two pictures through. zoom x 50 brings the 200 px wide picture down to 50,
		// and previewZoom gives a 10 px preview. The 20 px picture stays at 20, so no picture is
		// enlarged.
		js.invoke("PhotoSelector", "select", "{\"multi\":2,\"zoom\":{\"x\":50,\"y\":40},\"previewZoom\":{\"x\":10,\"y\":10}}");
		JSONArray photos = pick(screen, picture(200, 100), picture(20, 20));
		assertEquals(2, photos.length());
		assertEquals(50, width(photos.getJSONObject(0).getString("path")));
		assertEquals(10, width(photos.getJSONObject(0).getString("preview")));
		assertEquals(20, width(photos.getJSONObject(1).getString("path")));

		// With zoom giving only x, the 60 px picture comes back at 60. Without previewZoom, the
		// result has no preview key.
		js.invoke("PhotoSelector", "select", "{\"multi\":1,\"zoom\":{\"x\":30}}");
		photos = pick(screen, picture(60, 60));
		assertEquals(60, width(photos.getJSONObject(0).getString("path")));
		assertFalse(photos.getJSONObject(0).has("preview"));

		js.invoke("PhotoSelector", "select", "{}");
		// Empty parameters allow one picture, so one of the two picks is returned.
		assertEquals(1, pick(screen, picture(10, 10), picture(10, 10)).length());
	}

	/** Hands the pictures to PhotoHandlerActivity as the host's picker would; returns what the page got. */
	private JSONArray pick(Activity screen, Uri... pictures) throws Exception {
		Intent start = shadowOf(screen).getNextStartedActivity();
		PhotoHandlerActivity handler = Robolectric.buildActivity(PhotoHandlerActivity.class, start).setup().get();
		// PhotoHandlerActivity starts the picker for a result.
		Intent picker = shadowOf(handler).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// EXTRA_ALLOW_MULTIPLE is set only when multi is above 1; multi counts as 1 when absent.
		assertEquals(start.getIntExtra("multi", 1) > 1, picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		Intent result = new Intent();
		// The first uri starts the ClipData and the remaining uris are added as items.
		ClipData clip = ClipData.newRawUri("", pictures[0]);
		for (int i = 1; i < pictures.length; i++) {
			clip.addItem(new ClipData.Item(pictures[i]));
		}
		result.setClipData(clip);
		shadowOf(handler).receiveResult(picker, Activity.RESULT_OK, result);
		assertTrue(handler.isFinishing());
		String js = shadowOf(webView(screen)).getLastEvaluatedJavascript();
		assertTrue(js, js.contains("\"PhotoSelector.select\""));
		// The evaluated script holds "PhotoSelector.select", a comma, then a JSON object. The
		// object is cut out from the "{" after the first ",{" up to, but not including, the
		// script's last character.
		return new JSONObject(js.substring(js.indexOf(",{") + 1, js.length() - 1)).getJSONArray("photos");
	}

	private Uri picture(int width, int height) throws Exception {
		// Each call writes a new PNG of the requested size into the files directory.
		File file = File.createTempFile("picked", ".png", app.getFilesDir());
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	private static int width(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the picture's size without loading its pixels; outWidth is -1 when the file
		// cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth;
	}

	private void registerMenu(String id, String name, String extend) {
		MapScriptable<String, Object> menu = new MapScriptable<String, Object>();
		// A null id leaves out key_menu_id, which is what keeps that item off the menu.
		if (id != null) {
			menu.put("key_menu_id", id);
		}
		menu.put("key_menu_name", name);
		menu.put("key_menu_click_event_name", "test_menu_clicked");
		menu.put("key_menu_icon", new ColorDrawable(Color.BLUE));
		menu.put("key_menu_extend_message", extend);
		AppFactory.instance().triggerEvent(app, "event_register_appfactory_menu", menu);
	}

	private WebViewActivity open(String url) {
		AppFactory.instance().goPage(app, url);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity screen) {
		// The WebView is the first child of the screen's content view.
		return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static WebJsDispatcher dispatcher(Activity screen) {
		// The dispatcher is the object the screen registered as a JS interface under
		// JS_BRIDGE_NAME.
		return (WebJsDispatcher) shadowOf(webView(screen)).getJavascriptInterface(WebViewActivity.JS_BRIDGE_NAME);
	}

	/**
	 * A JS module whose entry name is "calc". It records the screen of the last call, so the tests
	 * can check which screen the call reached.
	 */
	public static class Adder implements IJsModule {
		Activity caller;

		@Override
		public String getEntryName() {
			return "calc";
		}

		@JsBridge
		public int add(NativeContext context, JSONObject params) {
			caller = context.getActivity();
			// A missing a or b counts as 0, because optInt gives 0 for an absent key.
			return params.optInt("a") + params.optInt("b");
		}
	}

	/**
	 * A component that keeps the parameter of the last click in a static field for the test to
	 * read. It returns null, so it gives no answer to the event.
	 */
	public static class Recorder extends SystemEventCom {
		static MapScriptable clicked;

		public MapScriptable clicked(Context context, MapScriptable param) {
			clicked = param;
			return null;
		}
	}
}
