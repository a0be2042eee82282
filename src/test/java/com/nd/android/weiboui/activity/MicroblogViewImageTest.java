/*
 * Runs MicroblogViewImageActivity as a weibo screen would, started for a result with request code
 * 7 from a launcher activity. Blog pictures are stored at the content service and addressed by
 * download URL, praise goes through the weibo service, and local pictures are plain files in the
 * cache. The tests drive the pager, the praise button, the save button and the delete
 * confirmation, then read the result code and intent the viewer sets on finish. setUp must run
 * first: open, blog and picture all use the weibo activity and the ids it assigns.
 */
package com.nd.android.weiboui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.sdp.im.common.lib.pictureviewer.PhotoViewPager;
import com.nd.android.weiboui.R;
import com.nd.android.weiboui.bean.MicroblogImage;
import com.nd.android.weiboui.bean.MicroblogInfoExt;
import com.nd.android.weiboui.utils.weibo.BroadcastHelper;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.content.CsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import localserver.ContentServiceServer;
import localserver.WeiboServer;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weibo picture viewer as a weibo screen starts it for a result (the test is that screen): a
 * blog's pictures from the content service stand-in, praise through the weibo service stand-in,
 * local pictures from files.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroblogViewImageTest {
	/**
	 * Shared across the run; setUp takes the next value, so each test signs in a new user.
	 */
	private static long sNextUid = 77000;
	/**
	 * Each test gets a fresh blog id, so praises from an earlier test are not counted.
	 */
	private static long sNextMid = 500;
	private long me;
	private long mid;
	/**
	 * Caller of the viewer; its cache directory holds the picture files.
	 */
	private Activity weibo;

	@Before
	public void setUp() {
		WeiboServer.start();
		ContentServiceServer.start();
		me = ++sNextUid;
		mid = ++sNextMid;
		UCManager.getInstance().signIn(new User(me, "Alice"));
		// setup() resumes the launcher so it can start the viewer for a result.
		weibo = Robolectric.buildActivity(LauncherActivity.class).setup().get();
	}

	@Test
	public void aBlogsPicturesOpenAtThePositionOnTheOriginalsAndATapCloses() throws Exception {
		MicroblogInfoExt blog = blog(picture("a.png"), picture("b.png"));
		MicroblogViewImageActivity viewer = open(new Intent().putExtra("topicinfo", blog).putExtra("position", 1));
		PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.photo_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		String original = blog.getMicroblogImages().get(1).getImageOriginal();
		View photo = pager.findViewWithTag(original).findViewById(com.nd.android.sdp.im.common.lib.R.id.im_pv_photo);
		waitFor(() -> ((android.widget.ImageView) photo).getDrawable() != null);
		assertEquals(View.GONE, viewer.findViewById(R.id.img_delete).getVisibility());

		tap(photo);
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
	}

	@Test
	public void praiseAndTakingItBackGoToTheServerAndTheResultSaysWhetherLiked() throws Exception {
		// Another user, me + 1000, has already praised the blog, so the server holds one praiser
		// before the test starts.
		WeiboServer.praise(mid, me + 1000);
		MicroblogInfoExt blog = blog(picture("a.png"), picture("b.png"));
		// The local count is set to 1 to match that praiser.
		blog.getObjectCount().setPraise(1);
		List<Intent> refreshes = new ArrayList<>();
		// Records each like-refresh broadcast the viewer sends, in order.
		LocalBroadcastManager.getInstance(weibo).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshes.add(intent);
			}
		}, new IntentFilter(BroadcastHelper.ACTION_REFRESH_MICROBLOG_LIKE));
		MicroblogViewImageActivity viewer = open(new Intent().putExtra("topicinfo", blog).putExtra("position", 0));
		Button praise = (Button) viewer.findViewById(R.id.praise_num);
		assertEquals("1", praise.getText().toString());

		praise.performClick();
		// The count changes at once, 1 + 1 = 2, before the server answers.
		assertEquals("2", praise.getText().toString());
		assertEquals(viewer.getString(R.string.weibo_praise_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> WeiboServer.praisersOf(mid).contains(me));
		// Local broadcasts reach receivers through the main looper, so it is idled before
		// refreshes is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(blog.getId(), refreshes.get(0).getStringExtra("id"));
		assertTrue(refreshes.get(0).getBooleanExtra("is_like", false));
		waitFor(() -> viewer.isTweetLike());

		praise.performClick();
		// The second click takes the praise back: 2 - 1 = 1.
		assertEquals("1", praise.getText().toString());
		waitFor(() -> !WeiboServer.praisersOf(mid).contains(me));
		// Only the other user's praise is left at the server.
		assertEquals(new HashSet<>(Collections.singleton(me + 1000)), WeiboServer.praisersOf(mid));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(refreshes.get(1).getBooleanExtra("is_like", true));

		viewer.finish();
		// A praise change makes the result RESULT_OK, and is_like carries the final state, false
		// after taking it back.
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertFalse(shadowOf(viewer).getResultIntent().getBooleanExtra("is_like", true));
	}

	@Test
	public void aSecondTapWhileThePraiseIsOnItsWayTakesItBackAtTheServerToo() throws Exception {
		MicroblogViewImageActivity viewer = open(new Intent().putExtra("topicinfo", blog(picture("a.png"))));
		Button praise = (Button) viewer.findViewById(R.id.praise_num);
		praise.performClick();
		praise.performClick();
		assertEquals("0", praise.getText().toString());
		// mLikeTask is a private field, read by reflection to wait until the task has run.
		waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(viewer, "mLikeTask")).getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(WeiboServer.praisersOf(mid).isEmpty());
		assertEquals("0", praise.getText().toString());
		assertFalse(viewer.isTweetLike());
	}

	@Test
	public void aPraiseTheServerRefusesIsTakenBack() throws Exception {
		// A blog with no mid and no pictures of its own; the pictures come from the urls extra.
		MicroblogInfoExt draft = new MicroblogInfoExt(); // not posted yet: no mid
		MicroblogViewImageActivity viewer = open(new Intent().putExtra("topicinfo", draft)
				.putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(picture("a.png"), picture("b.png")))));
		viewer.findViewById(R.id.praise_num).performClick();
		// The praise shows at once and is taken back when the server refuses it.
		assertTrue(viewer.isTweetLike());
		waitFor(() -> !viewer.isTweetLike());
		assertEquals(0, draft.getObjectCount().getPraise());
		Button praise = (Button) viewer.findViewById(R.id.praise_num);
		assertEquals("0", praise.getText().toString());
		// The button's left drawable goes back to the not-praised image.
		assertEquals(R.drawable.weibo_praise_normal, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());

		viewer.finish();
		assertFalse(shadowOf(viewer).getResultIntent().getBooleanExtra("is_like", true));
	}

	@Test
	public void saveKeepsThePictureShownInTheGallery() throws Exception {
		// Saving copies the shown picture into the public Pictures folder, byte for byte as the
		// content service holds it.
		MicroblogInfoExt blog = blog(picture("a.png"), picture("b.png"));
		MicroblogViewImageActivity viewer = open(new Intent().putExtra("topicinfo", blog).putExtra("position", 0));
		PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.photo_pager);
		pager.setCurrentItem(1);
		String original = blog.getMicroblogImages().get(1).getImageOriginal();
		// The test waits until the image loader's disk cache holds the original of the shown
		// picture before saving.
		waitFor(() -> {
			File cached = ImageLoader.getInstance().getDiskCache().get(original);
			return cached != null && cached.isFile();
		});

		viewer.findViewById(R.id.save_pic).performClick();
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertNotNull(saved);
		// Exactly one file, the shown picture's, so the other picture was not saved.
		assertEquals(1, saved.length);
		// picture("b.png") rewrites the same bytes, since its colour depends only on the name, so
		// it can be compared to the saved file.
		assertArrayEquals(Files.readAllBytes(new File(picture("b.png")).toPath()), Files.readAllBytes(saved[0].toPath()));
		assertEquals(viewer.getString(com.nd.android.sdp.im.common.lib.R.string.im_picture_saved, saved[0].getPath()),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localPicturesShowIAndNAndDeleteAfterConfirmLeavesTheRestInTheResult() throws Exception {
		String first = picture("a.png");
		String second = picture("b.png");
		// Local file paths with IS_LOCAL_URI set; the counter reads position over total.
		MicroblogViewImageActivity viewer = open(new Intent()
				.putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(first, second)))
				.putExtra(ViewImageActivity.IS_LOCAL_URI, true));
		PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.photo_pager);
		TextView index = (TextView) viewer.findViewById(R.id.img_index);
		assertEquals("1/2", index.getText().toString());
		// Praise is hidden for local pictures.
		assertEquals(View.GONE, viewer.findViewById(R.id.praise_num).getVisibility());
		pager.setCurrentItem(1);
		assertEquals("2/2", index.getText().toString());

		viewer.findViewById(R.id.img_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(viewer.getString(R.string.weibo_sure_delete_picture), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion is applied through the main looper, so it is idled before the counter is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// One of two deleted: the counter drops to 1/1.
		assertEquals("1/1", index.getText().toString());
		assertEquals(1, pager.getAdapter().getCount());

		viewer.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		// The result lists the paths that remain, here only the first.
		assertEquals(Collections.singletonList(first),
				shadowOf(viewer).getResultIntent().getStringArrayListExtra("RESULT_SELECTED_IMG"));
	}

	@Test
	public void aSecondTapOnDeleteOpensNoSecondDialogAndCancelKeepsThePictures() throws Exception {
		MicroblogViewImageActivity viewer = open(new Intent()
				.putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(picture("a.png"), picture("b.png")))));
		// Local paths without IS_LOCAL_URI; the delete button is still offered here.
		View delete = viewer.findViewById(R.id.img_delete);
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		delete.performClick();
		// The second click, with the dialog already open, adds no dialog.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertEquals(2, ((PhotoViewPager) viewer.findViewById(R.id.photo_pager)).getAdapter().getCount());

		viewer.finish();
		// Cancel deletes nothing, so the result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
	}

	/** Starts the viewer for a result from the weibo screen, with the extras given. */
	private MicroblogViewImageActivity open(Intent extras) {
		// Robolectric records the started intent rather than launching it; the viewer is then
		// built from that intent.
		weibo.startActivityForResult(new Intent(weibo, MicroblogViewImageActivity.class).putExtras(extras), 7);
		Intent intent = shadowOf(weibo).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MicroblogViewImageActivity.class, intent).setup().get();
	}

	/** A posted blog whose pictures are the files, stored at the content service. */
	private MicroblogInfoExt blog(String... files) throws Exception {
		ArrayList<MicroblogImage> images = new ArrayList<>();
		for (String file : files) {
			// Each file is stored under "/microblog/" plus the user id with scope 1, and its
			// returned id is turned into download URLs.
			String id = ContentServiceServer.put(new File(file).getName(), "/microblog/" + me, 1,
					Files.readAllBytes(new File(file).toPath()));
			MicroblogImage image = new MicroblogImage();
			image.setImageOriginal(CsManager.getDownCsUrlByRangeDen(id));
			// The thumbnail is the SIZE_120 range of the same stored file; the original is the
			// full file.
			image.setImageThumb(CsManager.getDownCsUrlByRangeDen(id, CsManager.CS_FILE_SIZE.SIZE_120));
			images.add(image);
		}
		MicroblogInfoExt blog = new MicroblogInfoExt();
		// The id is derived from mid, so a refresh broadcast can be matched to the blog.
		blog.setId("blog-" + mid);
		blog.setMid(mid);
		blog.setMicroblogImages(images);
		return blog;
	}

	/** A finger's single tap on the view, then the double-tap time passes. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point, a single tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Idling 500 ms lets the gesture detector's double-tap timeout pass, so the tap is
		// confirmed as a single tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}


	/** A picture file of a colour of its own name. */
	private String picture(String name) throws Exception {
		File file = new File(weibo.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The colour comes from the name's hash with the alpha byte forced on. The same name
		// always gives the same bytes, and different names usually give different ones.
		bitmap.eraseColor(name.hashCode() | 0xFF000000);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
