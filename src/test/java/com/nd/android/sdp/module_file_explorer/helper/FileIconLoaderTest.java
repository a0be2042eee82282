/*
 * Checks FileIconLoader against an APK icon and media-store thumbnails. Three requests are queued,
 * one of them is cancelled at once, and the test waits for the other two views to get drawables.
 * It then checks that a repeated request is answered at once from the cache, and that a request
 * made after stop() is only fulfilled once resume() is called.
 */
package com.nd.android.sdp.module_file_explorer.helper;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class FileIconLoaderTest {

	@Test
	public void loadsApkAndPictureIconsOffTheUiThread() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the device's parts: an APK on disk (the app's own resource package) and the media store's thumbnail
		Properties config = new Properties();
		// Robolectric's test config names the app's resource APK, a real APK file whose icon the
		// loader can read.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		String apk = config.getProperty("android_resource_apk");
		// Every thumbnail lookup in the media store returns this 8 by 8 bitmap, so the picture
		// paths need not exist on disk.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

		FileIconLoader loader = new FileIconLoader(context);
		ImageView apkIcon = new ImageView(context);
		ImageView pictureIcon = new ImageView(context);
		ImageView cancelled = new ImageView(context);
		loader.loadIcon(apkIcon, apk, 0, FileCategoryHelper.FileCategory.Apk);
		loader.loadIcon(pictureIcon, "/sdcard/DCIM/a.jpg", 42, FileCategoryHelper.FileCategory.Picture);
		loader.loadIcon(cancelled, "/sdcard/DCIM/b.jpg", 43, FileCategoryHelper.FileCategory.Picture);
		// Cancelled right after it is queued and before it is served, so that view never gets a
		// drawable.
		loader.cancelRequest(cancelled);
		waitFor(() -> apkIcon.getDrawable() != null && pictureIcon.getDrawable() != null);
		assertNotNull(apkIcon.getDrawable());
		assertNotNull(pictureIcon.getDrawable());
		assertNull(cancelled.getDrawable());
		// a loaded icon is then served from the cache at once
		assertTrue(loader.loadIcon(new ImageView(context), "/sdcard/DCIM/a.jpg", 42, FileCategoryHelper.FileCategory.Picture));
		loader.stop();

		// a stopped loader loads again once resumed
		ImageView later = new ImageView(context);
		// Queued while the loader is stopped; it is only filled after resume().
		loader.loadIcon(later, "/sdcard/DCIM/c.jpg", 44, FileCategoryHelper.FileCategory.Picture);
		loader.resume();
		waitFor(() -> later.getDrawable() != null);
		assertNotNull(later.getDrawable());
		loader.stop();
	}
}
