/*
 * Robolectric tests that run photo meet end to end: each test puts photos, likes and reports into
 * the local servers, signs a user in and opens pages the way the app does. setUp rebuilds the
 * shared state in a fixed order: the AppFactory manager, the signed-in user, the server data, the
 * app, the route-recording components, the preferences and the launcher. Pages are opened by
 * start, which calls goPage on the launcher and builds whatever activity the launcher was asked to
 * start. Work that finishes on other threads is waited for with await, which keeps idling the main
 * looper and checks a condition until it holds or ten seconds pass. Tests then check preferences,
 * server state, views, toasts and the shared routes list.
 */
package com.nd.photomeet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.photomeet.photo.PhotoChooseActivity;
import com.nd.photomeet.photo.bean.Folder;
import com.nd.photomeet.service.UploadPhotoService;
import com.nd.photomeet.ui.activity.EncounterActivity;
import com.nd.photomeet.ui.activity.MyMeetActivity;
import com.nd.photomeet.ui.activity.WeMeetActivity;
import com.nd.photomeet.ui.dialog.ChangePortraitDialog;
import com.nd.photomeet.ui.util.PreferenceUtil;
import com.nd.smartcan.content.CsManager;
import com.yalantis.ucrop.UCrop;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.container.ContainerApplication;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.defaultfactorybusiness.SystemEventCom;
import com.nd.smartcan.appfactory.vm.PageUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import device.CameraActivity;
import device.MediaStoreProvider;
import localserver.ContentServiceServer;
import localserver.PhotoMeetServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo meet as the program runs it: ContainerApplication starts AppFactory with the component list,
 * the local servers stand in for the photo-meet service and the content service, a user signs in and
 * the pages open through AppFactory.goPage.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMeetTest {
	/**
	 * User ids for the tests; the preference keys use ME's id as a prefix, as in
	 * "1001_photo_meet_session".
	 */
	static final long ME = 1001, ANN = 2002, BOB = 3003;
	/**
	 * Static because RouteProbe is a static nested class with no link to the test instance; setUp
	 * clears it so each test sees only the pages it opened itself.
	 */
	static final List<String> routes = new ArrayList<>();
	private ContainerApplication app;
	private Activity launcher;

	/** Stands in for the components photo meet opens pages of (IM, personal home page). */
	public static class RouteProbe extends SystemEventCom {
		@Override public void goPage(Context context, PageUri uri) { routes.add(uri.getPageUrl()); }
	}

	/** A media store that refuses the query, as the device does without the storage permission. */
	public static class RefusingMediaStore extends MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Every query throws, so the photo chooser's scan can only fail.
			throw new SecurityException("Permission Denial: reading the media store needs READ_EXTERNAL_STORAGE");
		}
	}

	@Before
	public void setUp() throws Exception {
		// Cleared first so that pages opened during setUp and the previous test do not linger in
		// the list.
		routes.clear();
		app = (ContainerApplication) RuntimeEnvironment.getApplication();
		// Empties AppFactory's static manager so that app.onCreate below starts from an empty
		// field, not from the manager the previous test left.
		ReflectionHelpers.setStaticField(AppFactory.class, "mManager", null);
		// the last test's user signs out first, so its requests still under way are turned away
		UCManager.getInstance().signOut();
		// The server is started and then reset, so photos, likes, reports and chats from earlier
		// tests are gone before the app starts.
		PhotoMeetServer.start();
		PhotoMeetServer.reset();
		// onCreate is called again for each test because the manager was just emptied; the
		// component list is registered on the fresh manager.
		app.onCreate();
		// Registering has to come after onCreate, because the component manager is taken from the
		// instance that onCreate built; the IM and personal home page ids then route to
		// RouteProbe.
		ComponentManager components = (ComponentManager) AppFactory.instance().getProtocol("cmp");
		components.registerComponent("com.nd.social.im", new RouteProbe());
		components.registerComponent("com.nd.pbl.pblcomponent", new RouteProbe());
		// "false" makes the meet page skip the first-visit guides; the match test writes "true" to
		// go through them.
		PreferenceUtil.write(app, "first_enter_app", "false");
		// Ann and Bob are made known to the account manager so their names can be shown, such as
		// "Ann" in the match view.
		addUser(ANN, "Ann");
		addUser(BOB, "Bob");
		// The launcher is the context that goPage starts pages from; its queue of started
		// activities is cleared so start() reads the intent from its own goPage call.
		launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		shadowOf(launcher).clearNextStartedActivities();
	}

	@Test
	public void signInKeepsSessionOwnPhotoAccessAndTipsUnderTheUsersId() throws Exception {
		String mine = photo(ME);
		PhotoMeetServer.setPhoto(ME, mine);
		signIn(ME, "Li Lei");
		// Sign-in finishes on other threads, so all five values are polled together; accesses(ME)
		// == 1 requires that the server saw exactly one access for the user.
		await(() -> mine.equals(read("1001_login_user_dentry_id")) && PhotoMeetServer.accesses(ME) == 1
				&& !read("1001_photo_meet_session").isEmpty() && !read("match_success_tip_content").isEmpty()
				&& !read("nobody_likes_tip_content").isEmpty());
		assertEquals("/photomeet/1001", read("1001_photo_meet_path"));
		// The stored tip is two parts joined by "-"; the match test later expects the shown tip to
		// be one of these parts.
		assertEquals("You like each other!-It's a match", read("match_success_tip_content"));
		assertEquals("Nobody has liked you yet-Set a photo so others can find you", read("nobody_likes_tip_content"));
		// Keys prefixed with 0 must stay empty, which shows the values were stored under the
		// signed-in user's id and not under an id of 0.
		assertEquals("", read("0_login_user_dentry_id"));
		assertEquals("", read("0_photo_meet_session"));
	}

	@Test
	public void tipsAreFetchedAgainOnlyOnceADayHasPassed() throws Exception {
		signIn(ME, "Li Lei");
		await(() -> !read("match_success_tip_content").isEmpty());
		// The server's tip changes after the first fetch, so a second fetch would show up as
		// "Match!".
		PhotoMeetServer.putConfig("MEET_SUCCESS_CONTENT", "en", "Match!");
		long fetched = PreferenceUtil.read(app, "update_system_config_content", 0L);
		// A second sign-in on the same day must leave the fetch time unchanged; this is checked
		// right away, without waiting.
		signIn(ME, "Li Lei");
		assertEquals(fetched, PreferenceUtil.read(app, "update_system_config_content", 0L));
		// Moves the last fetch back by 24 × 3600 × 1000 = 86,400,000 ms plus 1 ms, just over a
		// day; the long literal keeps the product from overflowing int.
		PreferenceUtil.write(app, "update_system_config_content", System.currentTimeMillis() - 24L * 3600 * 1000 - 1);
		signIn(ME, "Li Lei");
		await(() -> "Match!".equals(read("match_success_tip_content")));
	}

	@Test
	public void meetShowsOthersPhotosPageByPageAndSkipGoesToTheNext() throws Exception {
		// Eleven other users, ids 5000 to 5010, which is one more than the first page of 10 holds.
		for (long uid = 5000; uid < 5011; uid++) {
			PhotoMeetServer.setPhoto(uid, photo(uid));
		}
		final EncounterActivity meet = openMeetWithOwnPhoto();
		await(() -> meet.getImageListData() != null && meet.getImageListData().size() == 10);
		assertEquals(0, meet.getCurrentIndex());
		// The unlike button skips the photo, moving the current index from 0 to 1.
		click(meet, R.id.photo_meet_unlike_btn);
		assertEquals(1, meet.getCurrentIndex());
		((ViewPager) meet.findViewById(R.id.peer_image_vp)).setCurrentItem(9);
		await(() -> meet.getImageListData().size() == 11);
	}

	@Test
	public void aLockedBackSwipeStartedOnAButtonDoesNotTurnThePage() throws Exception {
		for (long uid = 5000; uid < 5003; uid++) {
			PhotoMeetServer.setPhoto(uid, photo(uid));
		}
		final EncounterActivity meet = openMeetWithOwnPhoto();
		await(() -> meet.getImageListData() != null && meet.getImageListData().size() == 3);
		ViewPager pager = (ViewPager) meet.findViewById(R.id.peer_image_vp);
		pager.setCurrentItem(2, false);
		// Moving from 2 to 1 sets the back limit at 1, so a further backward swipe must not reach
		// 0.
		pager.setCurrentItem(1, false); // one step back: going further back is locked
		shadowOf(Looper.getMainLooper()).idle();
		// Pages are tagged with their photo's dentry id, which is how the unlike button on page 1
		// is found.
		View button = pager.findViewWithTag(meet.getImageListData().get(1).getmDentryId()).findViewById(R.id.photo_meet_unlike_btn);
		int[] at = new int[2], origin = new int[2];
		button.getLocationOnScreen(at);
		pager.getLocationOnScreen(origin);
		// dispatchTouchEvent expects coordinates inside the pager, so the button's screen position
		// minus the pager's screen position, plus half the button's size, gives the button's
		// centre.
		float x = at[0] - origin[0] + button.getWidth() / 2f, y = at[1] - origin[1] + button.getHeight() / 2f;
		// The finger moves right by 80% of the pager's width, a drag toward the previous page.
		float to = x + pager.getWidth() * 0.8f;
		long down = SystemClock.uptimeMillis();
		// Down, move and up are 300 ms apart, all starting on the button; the page must stay at 1.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_MOVE, to, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, to, y, 0));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aLikeAnsweredAfterMovingOnMarksTheLikedPhotoAndStaysOnTheNext() throws Exception {
		for (long uid = 5000; uid < 5003; uid++) {
			PhotoMeetServer.setPhoto(uid, photo(uid));
		}
		final EncounterActivity meet = openMeetWithOwnPhoto();
		await(() -> meet.getImageListData() != null && meet.getImageListData().size() == 3);
		// Like and skip are clicked one after the other, so the like's answer arrives after the
		// view has moved to the next photo.
		assertTrue(meet.findViewById(R.id.photo_meet_like_btn).performClick());
		assertTrue(meet.findViewById(R.id.photo_meet_unlike_btn).performClick());
		// The answer must mark photo 0 as liked, leave photo 1 unliked and keep the index on 1.
		await(() -> meet.getImageListData().get(0).getLike() == 1);
		assertEquals(0, meet.getImageListData().get(1).getLike());
		assertEquals(1, meet.getCurrentIndex());
	}

	@Test
	public void aLikeThatMatchesShowsBothAndChatOpensTheImChatAndIsRecorded() throws Exception {
		PhotoMeetServer.setPhoto(ANN, photo(ANN));
		// Ann has already liked ME, so ME liking Ann is a match.
		PhotoMeetServer.like(ANN, ME);
		PreferenceUtil.write(app, "first_enter_app", "true"); // the first visit: the guides come first
		final EncounterActivity meet = openMeetWithOwnPhoto();
		// With first_enter_app set to "true", both guides have to be clicked through before the
		// photo list is awaited.
		click(meet, R.id.tv_first_guide_view_next_step);
		click(meet, R.id.tv_second_guide_view_confirm);
		await(() -> meet.getImageListData() != null && meet.getImageListData().size() == 1);
		click(meet, R.id.photo_meet_like_btn);
		await(() -> "Ann".equals(text(meet, R.id.photomeet_other_name_tv)));
		assertEquals("Li Lei", text(meet, R.id.photomeet_my_name_tv));
		assertTrue(Arrays.asList("You like each other!", "It's a match").contains(text(meet, R.id.photomeet_match_tip_tv)));
		click(meet, R.id.photomeet_chat_btn);
		// Chat must open the IM chat with Ann's id 2002 and nothing else, and the chat button must
		// be gone from the activity afterwards.
		assertEquals(Collections.singletonList("cmp://com.nd.social.im/chat?id=2002"), routes);
		assertNull(meet.findViewById(R.id.photomeet_chat_btn));
		// The chat is also recorded on the server, which happens later, so it is polled.
		await(() -> PhotoMeetServer.chats(ME).contains(ANN));
	}

	@Test
	public void aConfirmedReportLocksTheReportedUserOut() throws Exception {
		PhotoMeetServer.setPhoto(ANN, photo(ANN));
		final EncounterActivity meet = openMeetWithOwnPhoto();
		await(() -> meet.getImageListData() != null && meet.getImageListData().size() == 1);
		// Reporting opens a popup; its confirm button sends the report, and the answer comes back
		// as a toast.
		click(meet, R.id.photo_meet_inform_image_iv);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertTrue(popup.findViewById(R.id.photomeet_inform_confirm_btn).performClick());
		await(() -> "The photo was reported".equals(ShadowToast.getTextOfLatestToast()));

		// Ann, who was reported, signs in; her meet page must show the dialog fragment tagged
		// "tag_inform", and its exit button finishes the activity.
		signIn(ANN, "Ann");
		final EncounterActivity annMeet = open("meet", EncounterActivity.class);
		await(() -> annMeet.getSupportFragmentManager().findFragmentByTag("tag_inform") != null);
		DialogFragment exit = (DialogFragment) annMeet.getSupportFragmentManager().findFragmentByTag("tag_inform");
		assertTrue(exit.getDialog().findViewById(R.id.photomeet_inform_exit_btn).performClick());
		assertTrue(annMeet.isFinishing());
	}

	@Test
	public void theLockoutDialogStillLeavesAfterTheScreenTurns() throws Exception {
		// The report is put on the server directly, with ME reporting ANN in the same argument
		// order as the report made through the UI.
		PhotoMeetServer.report(ME, ANN);
		signIn(ANN, "Ann");
		ActivityController<EncounterActivity> controller = start("meet", EncounterActivity.class);
		await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("tag_inform") != null);
		// recreate rebuilds the activity as a screen rotation does; the dialog fragment is found
		// again in the new activity's fragment manager, and its exit button must finish the new
		// activity.
		EncounterActivity turned = controller.recreate().get();
		DialogFragment exit = (DialogFragment) turned.getSupportFragmentManager().getFragments().get(0);
		assertTrue(exit.getDialog().findViewById(R.id.photomeet_inform_exit_btn).performClick());
		assertTrue(turned.isFinishing());
	}

	@Test
	public void leavingRightAfterAReportIsNoCrashWhenTheAnswerComes() throws Exception {
		PhotoMeetServer.setPhoto(ANN, photo(ANN));
		String mine = photo(ME);
		PhotoMeetServer.setPhoto(ME, mine);
		signIn(ME, "Li Lei");
		await(() -> mine.equals(read("1001_login_user_dentry_id")));
		// start is used instead of open so the controller can destroy the activity later.
		ActivityController<EncounterActivity> controller = start("meet", EncounterActivity.class);
		final EncounterActivity meet = controller.get();
		await(() -> meet.getImageListData() != null && meet.getImageListData().size() == 1);
		click(meet, R.id.photo_meet_inform_image_iv);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		final List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
		// Uncaught exceptions on the main thread are collected instead of ending the test; the old
		// handler comes back in the finally block.
		Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			assertTrue(popup.findViewById(R.id.photomeet_inform_confirm_btn).performClick());
			// The activity is destroyed right after the report is sent, before the answer can
			// arrive.
			controller.pause().stop().destroy();
			await(() -> PhotoMeetServer.reported(ANN));
			// After the server has the report, looping for another 500 ms keeps idling the main
			// looper so the answer's callback runs against the destroyed activity.
			long end = System.currentTimeMillis() + 500;
			await(() -> System.currentTimeMillis() > end);
		} finally {
			Thread.currentThread().setUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void setPhotoPicksFromTheMediaStoreOrTheCameraAndHandsBackTheCrop() throws Exception {
		// The media provider is registered under MediaStore's authority, and media.pictures points
		// it at a folder in the cache dir.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		System.setProperty("media.pictures", new File(app.getCacheDir(), "media").getPath());
		String holiday = picture("Pictures/Holiday/", "sea.jpg"), party = picture("DCIM/Party/", "cake.jpg");
		signIn(ME, "Li Lei");
		final PhotoChooseActivity choose = open("setPhoto", PhotoChooseActivity.class);
		final GridView grid = (GridView) choose.findViewById(R.id.gv_photo_choose);
		await(() -> grid.getAdapter() != null);
		// Three cells: cell 0 starts the camera, as used below, and the two pictures follow it.
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(choose.getToolbarTitle().performClick());
		ListAdapter folders = ((ListView) choose.findViewById(R.id.lv_choose_photo_folder_stub)).getAdapter();
		// Three folders: "All photos" first, then the two picture folders.
		assertEquals(3, folders.getCount());
		assertEquals("All photos", ((Folder) folders.getItem(0)).getName());

		View cell = grid.getAdapter().getView(1, null, grid);
		assertTrue(cell.findViewById(R.id.sfl_choose_photo_image).performClick());
		assertTrue(shadowOf(choose).clickMenuItem(R.id.choose_photo_complete_action));
		Intent crop = shadowOf(choose).getNextStartedActivity();
		// Which picture sits in cell 1 is not fixed, so the crop input may be either of them.
		assertTrue(Arrays.asList(holiday, party).contains(crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath()));

		// camera.picture tells CameraActivity which file to return; it is cleared once the
		// activity has run so other tests do not see it.
		System.setProperty("camera.picture", holiday);
		assertTrue(grid.getAdapter().getView(0, null, grid).performClick());
		ShadowActivity.IntentForResult capture = shadowOf(choose).getNextStartedActivityForResult();
		Activity camera = Robolectric.buildActivity(CameraActivity.class, capture.intent).setup().get();
		System.clearProperty("camera.picture");
		shadowOf(choose).callOnActivityResult(capture.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		crop = shadowOf(choose).getNextStartedActivity();
		File shot = new File(crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath());
		// The crop input after the camera must hold the same bytes as the holiday picture.
		assertArrayEquals(Files.readAllBytes(new File(holiday).toPath()), Files.readAllBytes(shot.toPath()));

		Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		// Hands the crop result back; the chooser must pass the output URI on as its own result,
		// start the upload service with that path and finish.
		shadowOf(choose).callOnActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals(output, shadowOf(choose).getResultIntent().getParcelableExtra(PhotoChooseActivity.CROP_PHOTO_RESULT));
		Intent upload = shadowOf(choose).getNextStartedService();
		assertEquals(output.getPath(), upload.getStringExtra("local_file_path"));
		assertTrue(choose.isFinishing());
	}

	@Test
	public void aMediaStoreThatRefusesTheScanClosesTheLoadingDialog() throws Exception {
		Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
		signIn(ME, "Li Lei");
		open("setPhoto", PhotoChooseActivity.class);
		final Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog shown while the pictures are scanned must close even though the scan
		// throws.
		await(() -> !loading.isShowing());
	}

	@Test
	public void theCroppedPictureIsUploadedSetAsOwnPhotoAndTheUploadingDialogCloses() throws Exception {
		signIn(ME, "Li Lei");
		await(() -> !read("1001_photo_meet_session").isEmpty());
		final EncounterActivity meet = open("meet", EncounterActivity.class);
		// Starts the chooser for a result, then answers it with the cropped file as if the chooser
		// had returned it.
		meet.startActivityForResult(new Intent(meet, PhotoChooseActivity.class), PhotoChooseActivity.REQUEST_CHOOSE_PHOTO);
		File cropped = file("SampleCropImage.jpeg", "my new photo");
		shadowOf(meet).receiveResult(shadowOf(meet).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(PhotoChooseActivity.CROP_PHOTO_RESULT, Uri.fromFile(cropped)));
		shadowOf(Looper.getMainLooper()).idle();
		// Once the result is handled, a loading fragment tagged "tag_loading" must be showing
		// until the upload is done.
		assertNotNull(meet.getSupportFragmentManager().findFragmentByTag("tag_loading"));

		// The upload service is run by hand; the loading fragment has to go away after the server
		// stores the photo.
		upload(cropped);
		await(() -> PhotoMeetServer.photo(ME) != null && meet.getSupportFragmentManager().findFragmentByTag("tag_loading") == null);
		String dentryId = PhotoMeetServer.photo(ME);
		assertEquals(dentryId, read("1001_login_user_dentry_id"));
		assertEquals("Your photo is set", ShadowToast.getTextOfLatestToast());
		// The content service must serve back the uploaded text under the new dentry id.
		assertEquals("my new photo", download(CsManager.getDownCsUrlByRangeDen(dentryId)));
	}

	@Test
	public void anUploadWhosePhotoTheServiceRefusesIsReportedAsFailed() throws Exception {
		signIn(ME, "Li Lei");
		await(() -> !read("1001_photo_meet_session").isEmpty());
		// Ann's report against ME makes the service refuse ME's photo, so no photo or dentry id
		// may be stored.
		PhotoMeetServer.report(ANN, ME);
		upload(file("SampleCropImage.jpeg", "my new photo"));
		await(() -> "Your photo could not be uploaded".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(PhotoMeetServer.photo(ME));
		assertEquals("", read("1001_login_user_dentry_id"));
	}

	@Test
	public void withoutNetworkTheUploadOnlySaysSo() throws Exception {
		signIn(ME, "Li Lei");
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the upload must only show "No network".
		shadowOf(network).setActiveNetworkInfo(null);
		upload(file("SampleCropImage.jpeg", "my new photo"));
		await(() -> "No network".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(PhotoMeetServer.photo(ME));
	}

	@Test
	public void myMeetShowsAdmirersCountAndTheMutualLovers() throws Exception {
		// Three users like ME; only Ann and Bob are liked back, which gives 3 admirers and 2
		// mutual.
		for (long uid : new long[]{ANN, BOB, 4004}) {
			PhotoMeetServer.setPhoto(uid, photo(uid));
			PhotoMeetServer.like(uid, ME);
		}
		PhotoMeetServer.like(ME, ANN);
		PhotoMeetServer.like(ME, BOB);
		signIn(ME, "Li Lei");
		final MyMeetActivity my = open("myMeet", MyMeetActivity.class);
		final LinearLayout lovers = (LinearLayout) my.findViewById(R.id.ll_my_meet_mutual_love);
		await(() -> lovers.getChildCount() == 2);
		assertEquals("3 people like you", text(my, R.id.tv_my_meet_love_me_count));
		assertEquals("You like each other: 2", text(my, R.id.tv_my_meet_mutual_love_count));
	}

	@Test
	public void mutualLoversArePagedWithInfoAndOpenHomePageAndChat() throws Exception {
		// Twelve mutual likes, ids 6000 to 6011, each with a name and a photo.
		for (long uid = 6000; uid < 6012; uid++) {
			addUser(uid, "Friend " + (uid - 6000));
			PhotoMeetServer.setPhoto(uid, photo(uid));
			PhotoMeetServer.like(uid, ME);
			PhotoMeetServer.like(ME, uid);
		}
		signIn(ME, "Li Lei");
		final MyMeetActivity my = open("myMeet", MyMeetActivity.class);
		// MyMeet shows 5 of the 12, and "more" opens the full list.
		await(() -> ((LinearLayout) my.findViewById(R.id.ll_my_meet_mutual_love)).getChildCount() == 5);
		click(my, R.id.tv_my_meet_more);
		Intent next = shadowOf(my).getNextStartedActivity();
		final WeMeetActivity we = Robolectric.buildActivity(WeMeetActivity.class, next).setup().get();
		// The title is position over total, starting at "1/12".
		assertEquals("1/12", we.getToolbarTitle().getText().toString());
		// The info text is built from the name, the 2015 join year followed by 级, and node_name
		// "Class " + 6000 % 10, which is "Class 0".
		await(() -> "Friend 0  2015级  Class 0".equals(text(we, R.id.tv_we_meet_info)));

		final ViewPager pager = (ViewPager) we.findViewById(R.id.vp_we_meet);
		pager.setCurrentItem(9);
		// Moving to item 9 loads the remaining pages until all 12 are in the adapter, and the
		// title becomes 9 + 1 = "10/12".
		await(() -> pager.getAdapter().getCount() == 12);
		assertEquals("10/12", we.getToolbarTitle().getText().toString());
		click(we, R.id.tv_we_meet_homepage);
		click(we, R.id.tv_we_meet_say_hi);
		// Home page and say-hi both use the id of page 9, 6009, in the order they were clicked.
		assertEquals(Arrays.asList("cmp://com.nd.pbl.pblcomponent/others?uid=6009", "cmp://com.nd.social.im/chat?id=6009"), routes);
		await(() -> PhotoMeetServer.chats(ME).contains(6009L));
	}

	@Test
	public void changePortraitDialogShowsItsTextAndConfirmOpensThePicker() throws Exception {
		signIn(ME, "Li Lei");
		MyMeetActivity my = open("myMeet", MyMeetActivity.class);
		click(my, R.id.iv_my_meet_portrait);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ChangePortraitDialog);
		assertEquals("Change photo", ((TextView) dialog.findViewById(R.id.tv_dialog_change_portrait_title)).getText().toString());
		assertEquals("Choose a new photo for photo meet?",
				((TextView) dialog.findViewById(R.id.tv_dialog_change_portrait_message)).getText().toString());
		// Confirming must dismiss the dialog and start PhotoChooseActivity.
		assertTrue(dialog.findViewById(R.id.tv_dialog_change_portrait_confirm).performClick());
		assertFalse(dialog.isShowing());
		assertEquals(PhotoChooseActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
	}

	// helpers

	private EncounterActivity openMeetWithOwnPhoto() throws Exception {
		// Own photo is put on the server first, and the test waits until sign-in has stored its
		// id, so the meet page opens with that id already in preferences.
		String mine = photo(ME);
		PhotoMeetServer.setPhoto(ME, mine);
		signIn(ME, "Li Lei");
		await(() -> mine.equals(read("1001_login_user_dentry_id")));
		return open("meet", EncounterActivity.class);
	}

	private String read(String key) {
		// Missing keys read as "", which is what the isEmpty checks in the tests rely on.
		return PreferenceUtil.read(app, key, "");
	}

	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Returns null for a view that is not there, so await conditions can check before the view
		// exists without a NullPointerException.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	private File file(String name, String content) throws Exception {
		// Files go in the app's cache dir, with the content written as UTF-8.
		File file = new File(app.getCacheDir(), name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** A picture in the media store (the stand-in's folder, setting media.pictures), in the given folder. */
	private String picture(String folder, String name) throws Exception {
		// media.pictures must be set before calling; mkdirs creates the folder chain, such as
		// Pictures/Holiday, and each file holds "picture <name>", so byte comparisons can tell the
		// pictures apart.
		File file = new File(System.getProperty("media.pictures"), folder + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("picture " + name).getBytes("UTF-8"));
		return file.getPath();
	}

	private void upload(File picture) {
		// The service is built with the file path extra and started with flags 0 and start id 1,
		// on the test thread.
		Robolectric.buildService(UploadPhotoService.class, new Intent(app, UploadPhotoService.class)
				.putExtra("local_file_path", picture.getPath())).create().startCommand(0, 1);
	}

	private static String download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1; with a 4096-byte buffer a read returns at least one
			// byte until the end, and the bytes are decoded as UTF-8.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	private static String photo(long uid) {
		// Stores "photo of <uid>" as "<uid>.jpg" under "/photomeet/<uid>" and returns what put
		// returns, which the tests use as the photo's dentry id.
		return ContentServiceServer.put(uid + ".jpg", "/photomeet/" + uid, 1, ("photo of " + uid).getBytes());
	}

	private static void addUser(long uid, String name) {
		User user = new User(uid, name);
		// Org info feeds the info line on the mutual-lovers page; uid % 10 gives the class, for
		// example 6009 gives "Class 9".
		user.getOrgExInfo().put("joindate", "2015-09-01");
		user.getOrgExInfo().put("node_name", "Class " + uid % 10);
		UCManager.getInstance().addUser(user);
	}

	private void signIn(long uid, String name) {
		// addUser first registers the user with org info; signIn then gets a new User that carries
		// only the id and name.
		addUser(uid, name);
		UCManager.getInstance().signIn(new User(uid, name));
	}

	private <T extends Activity> T open(String page, Class<T> expected) {
		// setup() runs the activity through create, start, resume and visible.
		return start(page, expected).get();
	}

	private <T extends Activity> ActivityController<T> start(String page, Class<T> expected) {
		// goPage starts the page from the launcher; the intent must name the expected class, or
		// the test fails before the activity is built.
		AppFactory.instance().goPage(launcher, "cmp://com.nd.social.photomeet/" + page);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		// Idling after the click runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is 10,000 ms; the looper is idled before each check so posted callbacks can
		// change the condition.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline test, so a condition that becomes true
			// at the last moment still passes; exceptions thrown by the condition go straight to
			// the caller.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Sleeping 20 ms between checks gives the background threads time to run.
			Thread.sleep(20);
		}
	}
}
