/*
 * Drives the album detail page end to end under Robolectric, the way the rest of the program
 * reaches it. Each test signs in a fresh pair of users and opens the page through a component link
 * started from a launcher activity. It then works the toolbar menu, the pull-to-refresh grid, the
 * photo viewer or the gallery picker, and waits until the grid adapter, the local photo cache and
 * the album service agree. setUp must run first, because the helpers start pages from its screen
 * activity and write picture files into that activity's cache directory. seed and photosOnServer
 * also need the user to have a default album at the album service, or defaultAlbum throws.
 */
package com.nd.android.module.album;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nd.android.album.AlbumManager;
import com.nd.android.album.bean.AlbumCategory;
import com.nd.android.album.bean.Photo;
import com.nd.android.module.album.activity.AlbumDetailActivity;
import com.nd.android.module.album.activity.PhotoViewerActivity;
import com.nd.android.module.album.adapter.AlbumDetailAdapter;
import com.nd.android.module.album.pojo.PhotoCacheDao;
import com.nd.android.module.album.util.FileUtils;
import com.nd.android.module.album.util.SessionHolder;
import com.nd.android.sdp.im.common.lib.imagechooser.LocalAlbumMultiSelect;
import com.nd.android.sdp.im.common.lib.pictureviewer.PhotoViewPager;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.content.CsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.CameraActivity;
import device.MediaStoreProvider;
import localserver.AlbumServer;
import localserver.ContentServiceServer;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album component as the program joins it: pages through AppFactory.goPage, the album server and
 * content service stand-ins behind the placeholder hosts; the gallery reads the media store stand-in
 * and the camera is the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * Shared by every test in the run; setUp takes the next two values, so the first test gets
	 * 66001 and 66002, the next 66003 and 66004, and no two tests share a user.
	 */
	private static long sNextUid = 66000;
	/**
	 * The signed-in user, owner of the albums opened with uid=me.
	 */
	private long me;
	/**
	 * Known to the account manager but never signed in, so its album is seen as another user's.
	 */
	private long friend;
	/**
	 * The launcher activity every page is started from; its cache directory also holds the
	 * generated picture files.
	 */
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		// EventBus keeps its main-thread poster from test to test, while Robolectric empties the main looper
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		// The private static field is cleared so that the next EventBus.getDefault() builds a new
		// bus instead of reusing the one from the earlier test.
		bus.setAccessible(true);
		bus.set(null, null);
		AlbumServer.start();
		// Pre-increment, so the counter's starting value itself is never a user id.
		me = ++sNextUid;
		friend = ++sNextUid;
		UCManager.getInstance().addUser(new User(friend, "Bob"));
		// Only me is signed in, so a page opened for friend is treated as someone else's album.
		UCManager.getInstance().signIn(new User(me, "Alice"));
		// Drops any session an earlier test obtained, so SessionHolder fetches a new one for this
		// user.
		SessionHolder.getInstance().clearSession();
		// Routes queries on the MediaStore authority to MediaStoreProvider, which is what the
		// gallery picker lists.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Granted ahead, so the picker is not held up by a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		// setup() takes the launcher through create, start and resume, so it can start other
		// activities.
		screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
	}

	/**
	 * The friend has 31 photos and the page size is 30. The first page shows the 30 newest, newest
	 * first, a pull up adds the one oldest, and a pull down reloads only the first page. Offline,
	 * the page is filled from the cache that the first load wrote.
	 */
	@Test
	public void viewAFriendsAlbumPagesBy30AndShowsTheCacheFirst() throws Exception {
		// the friend's first album is not the default one: its info has no "default"
		AlbumServer.addAlbum(friend, "travel", new JSONObject());
		// seed returns ids oldest first, so ids.get(30) is the newest and ids.get(0) the oldest.
		List<String> ids = seed(friend, 31, 1);
		AlbumDetailActivity album = open("uid=" + friend + "&nickname=Bob");
		assertEquals("Bob's album", album.getSupportActionBar().getTitle().toString());
		// Uploading from the gallery is only offered on one's own album.
		assertFalse(menu(album).findItem(R.id.ab_menu_item_album).isVisible());
		AlbumDetailAdapter adapter = waitForPhotos(album, 30);
		assertEquals(ids.get(30), adapter.getDataList().get(0).getDentryId());
		// The cache is written apart from the grid, so the test waits for it; the album id is read
		// from a loaded photo rather than from the server.
		waitFor(() -> new PhotoCacheDao().getPhotoList(friend, adapter.getDataList().get(0).getAlbumId(), 30).size() == 30);

		// The next page holds the one remaining photo: 30 + 1 = 31 entries, the oldest at index
		// 30.
		pull(album, false);
		assertEquals(ids.get(0), waitForPhotos(album, 31).getDataList().get(30).getDentryId());
		pull(album, true);
		// A reload drops back to a single page of 30.
		waitForPhotos(album, 30);

		// offline, the album opens with the cached photos
		shadowOf((ConnectivityManager) album.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(ids.get(30), waitForPhotos(open("uid=" + friend), 30).getDataList().get(0).getDentryId());
		assertEquals(album.getString(R.string.ab_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aUidThatIsNoNumberOpensOnesOwnAlbum() throws Exception {
		// The uid "abc" cannot be read as a number, so the page falls back to the signed-in user's
		// album, which gets two photos here.
		seed(me, 2, 1);
		AlbumDetailActivity album = open("uid=abc&nickname=Bob");
		assertEquals(album.getString(R.string.ab_my_album), album.getSupportActionBar().getTitle().toString());
		waitForPhotos(album, 2);
		// The camera item is visible because the page treats the album as the user's own.
		assertTrue(menu(album).findItem(R.id.ab_menu_item_camera).isVisible());
	}

	@Test
	public void uploadFromTheGalleryPutsThePicturesFirstInTheGridAndTheCache() throws Exception {
		// Two photos already on the server, ids kept to tell them from the uploads.
		List<String> old = seed(me, 2, 1);
		AlbumDetailActivity album = open("uid=" + me);
		waitForPhotos(album, 2);
		pickFromGallery(album, "a.png", "b.png");

		// Two uploads plus two old photos give 4; the checks below expect the uploads at positions
		// 0 and 1.
		List<Photo> grid = waitForPhotos(album, 4).getDataList();
		assertFalse(old.contains(grid.get(0).getDentryId()) || old.contains(grid.get(1).getDentryId()));
		// Position 2 is an old photo, so its album id is the default album's.
		waitFor(() -> new PhotoCacheDao().getPhotoList(me, grid.get(2).getAlbumId(), 30).size() == 4);
		assertEquals(grid.get(0).getDentryId(),
				new PhotoCacheDao().getPhotoList(me, grid.get(2).getAlbumId(), 30).get(0).getDentryId());
		// Counted at the server, not in the page's cache.
		assertEquals(4, photosOnServer(me).size());
		// the first upload completes the ERP task: the mission dialog opens
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
	}

	@Test
	public void uploadFromTheCameraAddsThePictureTheCameraWrote() throws Exception {
		seed(me, 2, 1);
		AlbumDetailActivity album = open("uid=" + me);
		waitForPhotos(album, 2);
		// External storage is reported as mounted before the camera item is chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu(album).performIdentifierAction(R.id.ab_menu_item_camera, 0);
		// Robolectric records the capture intent instead of launching an app; the camera activity
		// is then built by hand from a copy of it.
		Intent capture = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// the camera stand-in writes its picture through the FileProvider Uri
		System.setProperty("camera.picture", picture("shot.jpg"));
		Activity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(capture)).setup().get();
		// Cleared right after the camera activity is set up, so later activities do not see the
		// property.
		System.clearProperty("camera.picture");
		// Results between activities built apart are not passed on by themselves; receiveResult
		// feeds the camera's result to the album's onActivityResult.
		shadowOf(album).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		waitForPhotos(album, 3);
		assertEquals(3, photosOnServer(me).size());
	}

	@Test
	public void theOwnerDeletesAPhotoInTheViewerAndTheGridAndCacheDropIt() throws Exception {
		// First a scope-1 photo, then a scope-0 one. ids holds only the second, which as the
		// newest takes grid position 0.
		seed(me, 1, 1);
		List<String> ids = seed(me, 1, 0);
		AlbumDetailActivity album = open("uid=" + me);
		AlbumDetailAdapter adapter = waitForPhotos(album, 2);
		// The inner GridView of the pull-to-refresh wrapper, whose children are the rendered
		// cells.
		GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.ab_ptr_listview)).getRefreshableView();
		// the newest photo is private (scope 0): the owner's grid shows it too, not the placeholder
		waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(0).findViewById(R.id.ab_iv_photo)).getDrawable() instanceof BitmapDrawable);
		// Clicks position 0, whose photo id is ids.get(0).
		grid.performItemClick(null, 0, 0);
		Intent view = shadowOf(album).getNextStartedActivity();
		assertEquals(0, view.getIntExtra("key_photo_position", -1));
		// The viewer is built from the recorded intent, since Robolectric does not launch it.
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, view).setup().get();
		PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.ab_photoview_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// the newest photo is private (scope 0): the owner sees it with his session
		String url = CsManager.getDownCsUrlByRangeDen(ids.get(0), CsManager.CS_FILE_SIZE.SIZE_960) + "&session="
				+ SessionHolder.getInstance().getSession();
		// The pager's pages are tagged with their image URL, so this URL finds the page of the
		// private photo and its delete button.
		pager.findViewWithTag(url).findViewById(com.nd.android.sdp.im.common.lib.R.id.im_btn_delete).performClick();
		waitFor(() -> pager.getAdapter().getCount() == 1);
		waitForPhotos(album, 1);
		// The one left is the scope-1 photo.
		assertNotEquals(ids.get(0), adapter.getDataList().get(0).getDentryId());
		// The cache for that album id shrinks from 2 to 1 as well.
		waitFor(() -> new PhotoCacheDao().getPhotoList(me, "[default_album_dentry_id]", 30).size() == 1);
		assertEquals(1, photosOnServer(me).size());
	}

	@Test
	public void theCacheInfoEventGivesTheCacheFoldersAndSigningOutDropsTheSession() throws Exception {
		// Fires the event synchronously through AppFactory; answers[0] is the first handler's
		// answer.
		MapScriptable[] answers = AppFactory.instance().triggerEventSync(screen, "event_appsetting_get_cache_info", null);
		JSONObject info = ((JSONArray) answers[0].get("cache_info")).getJSONObject(0);
		assertEquals(2, info.getInt("type"));
		// paths[1] is the upload temp directory; paths[0] only has to end with "chat".
		assertEquals(FileUtils.getUploadTempDirPath(screen), info.getJSONArray("paths").getString(1));
		assertTrue(info.getJSONArray("paths").getString(0).endsWith("chat"));

		String session = SessionHolder.getInstance().getSession();
		// Asking twice gives the same session, so it is kept rather than fetched on each call.
		assertEquals(session, SessionHolder.getInstance().getSession());
		UCManager.getInstance().signOut();
		UCManager.getInstance().signIn(new User(me, "Alice"));
		// Signing out and in again as the same user yields a different session.
		assertNotEquals(session, SessionHolder.getInstance().getSession());
	}

	@Test
	public void anUploadRefusedForAnExpiredSessionEndsAndTheNextOneGetsANewSession() throws Exception {
		// A new user has an empty album, so the page shows its no-data view.
		AlbumDetailActivity album = open("uid=" + me);
		waitFor(() -> album.findViewById(R.id.ab_tv_nodata).getVisibility() == android.view.View.VISIBLE);
		// Every session the content service has handed out is now refused.
		ContentServiceServer.expireSessions();
		pickFromGallery(album, "c.png");
		// The upload fails with a toast and leaves nothing on the server.
		waitFor(() -> album.getString(R.string.ab_upload_faild).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(photosOnServer(me).isEmpty());

		// Same file name again; this time the page uses a new session and the photo lands, 0 + 1 =
		// 1.
		pickFromGallery(album, "c.png");
		waitForPhotos(album, 1);
	}

	@Test
	public void leavingWhileTheNextPageLoadsEndsItQuietly() throws Exception {
		// Exactly 30 photos, one full page, so the next-page load finds nothing more.
		seed(me, 30, 1);
		ActivityController<AlbumDetailActivity> page = page("uid=" + me);
		waitForPhotos(page.get(), 30);
		pull(page.get(), false);
		// The page is destroyed while that load is still running.
		page.pause().stop().destroy();
		// The load still completes with the no-more-data toast after the page is gone.
		waitFor(() -> page.get().getString(R.string.ab_nomore_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingWhileAnUploadRunsKeepsTheUploadAndEndsQuietly() throws Exception {
		// The controller is kept so the page can be destroyed mid-upload.
		ActivityController<AlbumDetailActivity> page = page("uid=" + me);
		waitFor(() -> page.get().findViewById(R.id.ab_tv_nodata).getVisibility() == android.view.View.VISIBLE);
		pickFromGallery(page.get(), "d.png");
		// The latest dialog at this point is the upload's progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		page.pause().stop().destroy();
		waitFor(() -> !progress.isShowing());
		// The upload goes on after the page is destroyed and puts one photo on the server.
		assertEquals(1, photosOnServer(me).size());
	}

	/** Opens the album page as a link of the program does. */
	private AlbumDetailActivity open(String query) {
		// Returns the activity of a page already taken through setup.
		return page(query).get();
	}

	/** The album page's activity as a link of the program opens it. */
	private ActivityController<AlbumDetailActivity> page(String query) {
		// The link is routed by AppFactory, which records the started intents on the screen
		// activity.
		AppFactory.instance().goPage(screen, "cmp://com.nd.social.album/default?" + query);
		Intent intent;
		// Skips every recorded intent until the one for AlbumDetailActivity; its extras carry the
		// parsed query.
		do { // past the home page the launcher opened
			intent = shadowOf(screen).getNextStartedActivity();
		} while (!AlbumDetailActivity.class.getName().equals(intent.getComponent().getClassName()));
		// Returns the controller, so callers can drive pause, stop and destroy themselves.
		return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup();
	}

	/** The toolbar's menu, once the activity has filled it. */
	private static Menu menu(Activity album) {
		// Advances the main looper clock by 100 ms and runs what falls due, which includes the
		// work that fills the toolbar menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((Toolbar) album.findViewById(R.id.toolbar)).getMenu();
	}

	/** The gallery menu item, then the user picks every picture of the gallery (up to 9): here the given ones. */
	private void pickFromGallery(Activity album, String... names) throws Exception {
		// A new folder for each call, so the gallery lists only this call's names.
		File folder = Files.createTempDirectory(screen.getCacheDir().toPath(), "gallery").toFile();
		for (String name : names) {
			try (OutputStream out = new FileOutputStream(new File(folder, name))) {
				bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// The property is read when the gallery lists pictures and is left set afterwards.
		System.setProperty("media.pictures", folder.getPath());
		menu(album).performIdentifierAction(R.id.ab_menu_item_album, 0);
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(LocalAlbumMultiSelect.class.getName(), pick.getComponent().getClassName());
		// The picker is asked for at most 9 pictures.
		assertEquals(9, pick.getIntExtra("limit_count", 0));
		Activity gallery = Robolectric.buildActivity(LocalAlbumMultiSelect.class, pick).setup().get();
		GridView grid = (GridView) gallery.findViewById(com.nd.android.sdp.im.common.lib.R.id.im_gv_local_album);
		// Clicks every cell by position, selecting all listed pictures.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.performItemClick(null, i, i);
		}
		// performClick returns true only if the done button has a click listener.
		assertTrue(gallery.findViewById(com.nd.android.sdp.im.common.lib.R.id.im_btn_select_done).performClick());
		// Hands the picker's result to the album, as Robolectric does not pass results between
		// these activities.
		shadowOf(album).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
	}

	/** A pull on the grid: down reloads, up loads the next page. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity album, boolean down) throws Exception {
		PullToRefreshGridView view = (PullToRefreshGridView) album.findViewById(R.id.ab_ptr_listview);
		// The listener is private in PullToRefreshBase, so it is read by reflection and called
		// directly instead of simulating a drag.
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<GridView> listener = (PullToRefreshBase.OnRefreshListener2<GridView>) field.get(view);
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	private static AlbumDetailAdapter waitForPhotos(Activity album, int count) throws Exception {
		GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.ab_ptr_listview)).getRefreshableView();
		// Waits until the adapter exists and holds exactly count photos, no more and no fewer.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return (AlbumDetailAdapter) grid.getAdapter();
	}


	private static List<Photo> photosOnServer(long uid) throws Exception {
		// Reads the default album's photos at the service, with arguments 0 and 100, independent
		// of the page and its cache.
		return AlbumManager.getInstance().getAlbumService().getPhotoList(defaultAlbum(uid).getDentryId(), 0, 100);
	}

	private static AlbumCategory defaultAlbum(long uid) throws Exception {
		for (AlbumCategory album : AlbumManager.getInstance().getAlbumService().getAlbumCategory(uid)) {
			// Integer.valueOf(1).equals matches only an Integer 1; a Long 1 or the string "1"
			// under "default" would not count as the default album.
			if (Integer.valueOf(1).equals(album.getInfo().get("default"))) {
				return album;
			}
		}
		// Reached when no album of the user is marked default, including when the user has no
		// albums.
		throw new AssertionError("no default album");
	}

	/** Puts pictures into the user's default album at the content service; their ids, oldest first. */
	private List<String> seed(long uid, int count, int scope) throws Exception {
		// All seeds go to the default album's path, and all share the bytes of one generated
		// picture.
		String path = defaultAlbum(uid).getPath();
		byte[] data = Files.readAllBytes(new File(picture("seed.png")).toPath());
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Names run seed0.png, seed1.png and so on; ids are collected in put order, so a count
			// of 0 returns an empty list.
			ids.add(ContentServiceServer.put("seed" + i + ".png", path, scope, data));
		}
		return ids;
	}

	private String picture(String name) throws Exception {
		// Reuses the name, so a later call with the same name overwrites the file.
		File file = new File(screen.getCacheDir(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private static Bitmap bitmap() {
		// 64 by 48 pixels, filled with a single colour, so every picture made from it has the same
		// content.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		return bitmap;
	}
}
