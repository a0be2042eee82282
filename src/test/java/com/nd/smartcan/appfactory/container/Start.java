package com.nd.smartcan.appfactory.container;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.smartcan.appfactory.AppFactory;

import device.MediaStoreProvider;
import localserver.AlbumServer;
import localserver.AppMenuServer;
import localserver.BirthdayWishesServer;
import localserver.CloudAlbumServer;
import localserver.FavoritesServer;
import localserver.FlowerServer;
import localserver.FriendServer;
import localserver.IMServer;
import localserver.PhotoMeetServer;
import localserver.WeiboServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program in its host: Robolectric creates ContainerApplication from the manifest and starts the
 * launcher; the URL of -Durl=... (cmp:// or http(s)://) is then opened as another component would.
 * Prints what the screen shows. README: mvn -B -q test -Dtest=Start -Durl=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ContainerApplication);
		// local servers stand in for the remote services; a user is signed in (setting uc.uid, 1001 if not given)
		PhotoMeetServer.start();
		AlbumServer.start();
		WeiboServer.start();
		IMServer.start();
		FlowerServer.start();
		BirthdayWishesServer.start();
		CloudAlbumServer.start();
		FavoritesServer.start();
		FriendServer.start();
		AppMenuServer.start();
		System.setProperty("uc.uid", System.getProperty("uc.uid", "1001"));
		// the device's media store: the pictures of the folder -Dmedia.pictures=..., which the user lets the app read
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		assertTrue(AppFactory.instance().isInited());
		String url = System.getProperty("url");
		if (url != null && !url.isEmpty()) {
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the URL's page replaces the home page
			AppFactory.instance().goPage(screen, url);
		}
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next.getComponent() != null) {
			screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		}
		// the services the program started (the IM transport) run, as Android would run them
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(com.nd.sdp.core.CoreService.class, next).create().startCommand(0, 0);
		}
		idle();
		System.out.println("screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView(), "");
	}

	/** Runs the main looper (and its clock) until, twice in a row, it is idle and no other thread runs the program's code. */
	private static void idle() throws InterruptedException {
		for (int quiet = 0; quiet < 2; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			boolean working = Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
					&& !thread.getKey().getName().startsWith("im-transport") // the IM connection stays open
					&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().matches("(com\\.nd|com\\.product|nd)\\..*")));
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !working ? quiet + 1 : 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : " #" + name(view);
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String name(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return String.valueOf(view.getId());
		}
	}
}
