/*
 * Drives the flower component end to end under Robolectric, from a signed-in user's point of view.
 * Each test opens the send or thank page through an AppFactory link, event or test-page button,
 * taps its controls and waits for the asynchronous send to finish. Results are checked three ways:
 * the screen texts and toasts, the callbacks recorded from FlowerSendStatusManager and the events
 * the Heard component receives, and the rows saved in the local flower database. setUp rebuilds
 * the program and signs in three fresh users, and tearDown detaches the status listener it added.
 */
package com.nd.android.flower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nd.android.flower.activity.FlowerSendActivity;
import com.nd.android.flower.activity.TestActivity;
import com.nd.android.flower.common.GlobalSetting;
import com.nd.android.flower.service.FlowerSendStatusManager;
import com.nd.android.flower.widget.FlowerCircleWidget;
import com.nd.android.flower.widget.wheel.WheelView;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.defaultfactorybusiness.SystemEventCom;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import localserver.FlowerServer;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flower component as the program joins it: pages and events through AppFactory, the flower
 * server stand-in behind its placeholder host, names from the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowerTest {
	/**
	 * Static, so it keeps counting across tests and each setUp gets unused uids: the first run
	 * gives me 77001, bob 77002 and carol 77003, the next run 77004 to 77006, so the server's
	 * counts and the saved rows of one test never mix with another's.
	 */
	private static long sNextUid = 77000;
	private long me;
	private long bob;
	private long carol;
	private Activity screen;
	private final Heard heard = new Heard();
	private final List<Object[]> results = new ArrayList<>();
	/**
	 * Stores each status callback as {type, uid, content}. The tests wait on the list's size,
	 * because the send reports back after the click has returned.
	 */
	private final FlowerSendStatusManager.OnFlowerSendStatusListener listener =
			(type, uid, content) -> results.add(new Object[]{type, uid, content});

	/** Hears the events the flower screens fire, as another component of the program would. */
	public static class Heard extends SystemEventCom {
		/**
		 * The uid of each refresh event, in arrival order; the tests read index 0 and then index
		 * 1.
		 */
		final List<Object> refreshed = new ArrayList<>();
		int awards;

		/**
		 * setUp binds this method to its event by the name "refreshed", so renaming it breaks that
		 * binding.
		 */
		public void refreshed(Context context, MapScriptable param) {
			refreshed.add(param.get("uid"));
		}

		/**
		 * Bound by the name "award" in setUp, and fired by a tap on the award overlay.
		 */
		public void award(Context context, MapScriptable param) {
			awards++;
		}
	}

	@Before
	public void setUp() throws Exception {
		// the program starts anew: an earlier test may have left its own components in AppFactory
		ReflectionHelpers.setStaticField(AppFactory.class, "mManager", null);
		// Runs after AppFactory's manager is cleared, so the program's startup fills a fresh one.
		RuntimeEnvironment.getApplication().onCreate();
		FlowerServer.start();
		me = ++sNextUid;
		bob = ++sNextUid;
		carol = ++sNextUid;
		UCManager.getInstance().addUser(new User(bob, "Bob"));
		UCManager.getInstance().addUser(new User(carol, "Carol"));
		// Bob and Carol are only made known so that the send page can show their names; Alice is
		// signed in last, so she is the current user whose flowers are sent.
		UCManager.getInstance().signIn(new User(me, "Alice"));
		// Pages and events are issued from this launcher screen. It also opens the home page,
		// which started() steps past.
		screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		((ComponentManager) AppFactory.instance().getProtocol("cmp")).registerComponent("test.heard", heard);
		AppFactory.instance().registerEvent(screen, "f_refresh_flower_receive_count", "test.heard", "refreshed", false);
		AppFactory.instance().registerEvent(screen, "sendFlower_onGetAward", "test.heard", "award", false);
		// The manager comes from getInstance and outlives the test, so this listener must be
		// removed in tearDown.
		FlowerSendStatusManager.getInstance().addListener(listener);
	}

	@After
	public void tearDown() {
		FlowerSendStatusManager.getInstance().removeListener(listener);
	}

	@Test
	public void sendFlowersFromThePageAndTheEvent() throws Exception {
		FlowerServer.setFlowersLeft(me, 5);
		FlowerSendActivity send = open("cmp://com.nd.social.flower/sendFlower?uid=" + bob);
		waitFor(() -> text(send, R.id.tv_flower_left_num).equals("Flowers left: 5"));
		waitFor(() -> text(send, R.id.tv_send_name).equals("Send flowers to Bob"));
		WheelView wheel = (WheelView) send.findViewById(R.id.wheel_view);
		// With 5 flowers left the wheel's top value is 4: a wheel value v sends v + 1 flowers, so
		// value 1 below sends 2.
		assertEquals(4, wheel.getMaxValue());
		wheel.setValue(1);
		send.findViewById(R.id.btn_largess).performClick();
		waitFor(() -> results.size() == 1);

		// 5 - 2 = 3 left, shown in the toast's own content view.
		assertEquals("2 flowers sent, 3 left", toastText());
		assertTrue(send.isFinishing());
		assertEquals(FlowerSendActivity.FLOWER_SEND_SUC, results.get(0)[0]);
		assertEquals(bob, results.get(0)[1]);
		assertEquals(3, GlobalSetting.flowerLeft);
		assertEquals(bob, heard.refreshed.get(0));
		// Exactly one row was saved for this me-to-Bob send.
		assertEquals(1, sends(me, bob));

		// the event as TestActivity and the IM chat fire it: the uid as an Integer or as text
		MapScriptable<String, Object> data = new MapScriptable<>();
		data.put("uid", String.valueOf(carol));
		AppFactory.instance().triggerEvent(screen, "f_go_send_flower", data);
		// The event starts the send page from the launcher screen; started() finds that intent.
		FlowerSendActivity second = started(screen);
		// The count carries over from the first send: 5 - 2 = 3.
		waitFor(() -> text(second, R.id.tv_flower_left_num).equals("Flowers left: 3"));
		waitFor(() -> text(second, R.id.tv_send_name).equals("Send flowers to Carol"));
		// Asserting 0 against a default of -1 shows the event path puts the item type as 0.
		assertEquals(0, second.getIntent().getIntExtra(FlowerSendActivity.ITEM_TYPE_EXTRA, -1));
		((WheelView) second.findViewById(R.id.wheel_view)).setValue(0);
		second.findViewById(R.id.btn_largess).performClick();
		waitFor(() -> results.size() == 2);
		// Wheel value 0 sends one flower: 3 - 1 = 2.
		assertEquals("1 flowers sent, 2 left", toastText());
		assertEquals(2, GlobalSetting.flowerLeft);
		assertEquals(carol, heard.refreshed.get(1));

		// Both query values reach the intent as extras: the uid as a long, itemtype as an int.
		FlowerSendActivity thank = open("cmp://com.nd.social.flower/thank?uid=" + carol + "&itemtype=20000");
		assertEquals(carol, thank.getIntent().getLongExtra(FlowerSendActivity.FLOWER_UID, 0));
		assertEquals(20000, thank.getIntent().getIntExtra(FlowerSendActivity.ITEM_TYPE_EXTRA, 0));
	}

	@Test
	public void theSendOfTheLastFlowersShowsTheAwardWhichATapClaims() throws Exception {
		// Sending both of the two flowers (wheel value 1) empties the stock, which gives the award
		// result and its overlay.
		FlowerServer.setFlowersLeft(me, 2);
		FlowerSendActivity send = open("cmp://com.nd.social.flower/sendFlower?uid=" + bob);
		waitFor(() -> text(send, R.id.tv_flower_left_num).equals("Flowers left: 2"));
		((WheelView) send.findViewById(R.id.wheel_view)).setValue(1);
		send.findViewById(R.id.btn_largess).performClick();
		waitFor(() -> results.size() == 1);
		assertEquals(FlowerSendActivity.FLOWER_SEND_SUC_AND_AWARD, results.get(0)[0]);
		assertEquals("2 flowers sent, all given: an award is yours", toastText());
		List<View> overlays = overlays();
		assertEquals(1, overlays.size());
		// The tap fires the award event once and closes the overlay window.
		overlays.get(0).findViewById(R.id.layout_task_over).performClick();
		assertEquals(1, heard.awards);
		assertTrue(overlays().isEmpty());

		// Carol has three: giving one earns nothing
		UCManager.getInstance().signIn(new User(carol, "Carol"));
		FlowerServer.setFlowersLeft(carol, 3);
		FlowerSendActivity other = open("cmp://com.nd.social.flower/sendFlower?uid=" + bob);
		waitFor(() -> text(other, R.id.tv_flower_left_num).equals("Flowers left: 3"));
		// The wheel is left as it is, so one flower goes and two stay; plain success, no overlay.
		other.findViewById(R.id.btn_largess).performClick();
		waitFor(() -> results.size() == 2);
		assertEquals(FlowerSendActivity.FLOWER_SEND_SUC, results.get(1)[0]);
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void flowerCountsFollowTheEventsAndTheWidgetsShowEachUsersCount() throws Exception {
		GlobalSetting.flowerLeft = 5;
		// The count events change the cached count directly, without the server: 5 - 2 = 3, then 3
		// + 4 = 7.
		trigger("f_reduce_flower", 2);
		assertEquals(3, GlobalSetting.flowerLeft);
		trigger("f_add_flower", 4);
		assertEquals(7, GlobalSetting.flowerLeft);

		// The server records Bob giving 4 to me and 7 to uid 734819. The first widget shows the 4
		// and the second the 7, each loaded in the background, hence the wait.
		FlowerServer.addSend(bob, me, 4);
		FlowerServer.addSend(bob, 734819, 7);
		TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
		FlowerCircleWidget mine = (FlowerCircleWidget) page.findViewById(R.id.flower_widget);
		FlowerCircleWidget other = (FlowerCircleWidget) page.findViewById(R.id.flower_widget2);
		waitFor(() -> mine.getText().toString().equals("4") && other.getText().toString().equals("7"));

		// the page's own widget follows a thank sent to oneself
		FlowerServer.setFlowersLeft(me, 5);
		page.findViewById(R.id.btn7).performClick();
		FlowerSendActivity thank = started(page);
		waitFor(() -> text(thank, R.id.tv_flower_left_num).equals("Flowers left: 5"));
		// Thanking oneself with one flower raises the page's own widget from 4 to 5.
		thank.findViewById(R.id.btn_largess).performClick();
		waitFor(() -> mine.getText().toString().equals("5"));
	}

	@Test
	public void theTestPagesButtonsOpenTheirPagesAndFireTheirEvents() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the launcher's home page
		TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
		page.findViewById(R.id.btn).performClick();
		// The first button's send page carries this fixed uid; btn3's below carries another.
		assertEquals(102210L, shadowOf(page).getNextStartedActivity().getLongExtra(FlowerSendActivity.FLOWER_UID, 0));
		page.findViewById(R.id.btn3).performClick();
		assertEquals(2000130870L, shadowOf(page).getNextStartedActivity().getLongExtra(FlowerSendActivity.FLOWER_UID, 0));
		// The thank button targets the signed-in user, with item type 20000.
		page.findViewById(R.id.btn7).performClick();
		Intent thank = shadowOf(page).getNextStartedActivity();
		assertEquals(me, thank.getLongExtra(FlowerSendActivity.FLOWER_UID, 0));
		assertEquals(20000, thank.getIntExtra(FlowerSendActivity.ITEM_TYPE_EXTRA, 0));

		GlobalSetting.flowerLeft = 3;
		// btn5 takes one flower from the cached count and btn6 gives one back: 3 to 2, then back
		// to 3.
		page.findViewById(R.id.btn5).performClick();
		assertEquals(2, GlobalSetting.flowerLeft);
		page.findViewById(R.id.btn6).performClick();
		assertEquals(3, GlobalSetting.flowerLeft);

		// pages and events that no screen here serves: no answer, no crash
		page.findViewById(R.id.btn2).performClick();
		page.findViewById(R.id.btn4).performClick();
		page.findViewById(R.id.btn8).performClick();
		// getNextStartedActivity consumes each intent it returns, and the earlier ones are already
		// consumed, so null means none of btn2, btn4 or btn8 started anything.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void noFlowersLeftOrNoNetworkSendsNothingAndARefusedSendShowsTheServersMessage() throws Exception {
		FlowerServer.setFlowersLeft(me, 0);
		FlowerSendActivity empty = open("cmp://com.nd.social.flower/sendFlower?uid=" + bob);
		waitFor(() -> text(empty, R.id.tv_send_name).equals("Send flowers to Bob"));
		waitFor(() -> text(empty, R.id.tv_flower_left_num).equals("Flowers left: 0")); // not the count cached before
		// Refused on the device with no send, so no callback is recorded. This toast is plain
		// text, read with getTextOfLatestToast rather than toastText().
		empty.findViewById(R.id.btn_largess).performClick();
		assertEquals("No flowers left", ShadowToast.getTextOfLatestToast());

		FlowerServer.setFlowersLeft(me, 3);
		FlowerSendActivity send = open("cmp://com.nd.social.flower/sendFlower?uid=" + bob);
		waitFor(() -> text(send, R.id.tv_flower_left_num).equals("Flowers left: 3"));
		ConnectivityManager cm = (ConnectivityManager) send.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// Dropping the active network makes the next click refuse on the device; the saved info is
		// put back afterwards so that the later send reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		send.findViewById(R.id.btn_largess).performClick();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// meanwhile two flowers went elsewhere: the server refuses three
		FlowerServer.setFlowersLeft(me, 1);
		((WheelView) send.findViewById(R.id.wheel_view)).setValue(2);
		// Wheel value 2 asks for three flowers while the server has one. The send fails with
		// FLOWER_SEND_ERR and the server's message, and no refresh event is fired.
		send.findViewById(R.id.btn_largess).performClick();
		waitFor(() -> results.size() == 1);
		assertEquals(FlowerSendActivity.FLOWER_SEND_ERR, results.get(0)[0]);
		assertEquals("only 1 flowers left", toastText());
		assertTrue(heard.refreshed.isEmpty());
	}

	/** Opens a page as a link of the program does, and the screen it starts. */
	private FlowerSendActivity open(String url) {
		AppFactory.instance().goPage(screen, url);
		return started(screen);
	}

	/**
	 * Consumes started intents in turn until one targets FlowerSendActivity, then builds and runs
	 * that screen with the intent.
	 */
	private static FlowerSendActivity started(Activity from) {
		Intent intent;
		do { // past the home page the launcher opened
			intent = shadowOf(from).getNextStartedActivity();
		} while (!FlowerSendActivity.class.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(FlowerSendActivity.class, intent).setup().get();
	}

	private void trigger(String event, int count) {
		MapScriptable<String, Object> data = new MapScriptable<>();
		// The count events read the number under the key "flowercount".
		data.put("flowercount", count);
		AppFactory.instance().triggerEvent(screen, event, data);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toastText() {
		// Reads the custom toast's tv_content view; only toasts built with that layout can be read
		// this way.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
	}

	/** The windows shown over other apps (the award's). */
	private static List<View> overlays() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> overlays = new ArrayList<>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Keeps only overlay-type windows, so the activities' own windows are left out.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				overlays.add(view);
			}
		}
		return overlays;
	}

	/** The rows the send screen saved for sends from one user to another. */
	private static int sends(long from, long to) {
		// Opens the screen's flower.db read-only, from the application's database path.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppFactory.instance().getApplicationContext().getDatabasePath("flower.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// Both uids are bound as text parameters of the count query.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM flower_send_status WHERE uid = ? AND to_uid = ?",
				new String[]{String.valueOf(from), String.valueOf(to)});
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		db.close();
		return count;
	}
}
