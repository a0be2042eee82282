/*
 * Exercises the IM module's friend features against FriendServer and IMServer. It covers the event
 * that checks, adds and deletes a friend, the friend group screen in manage, select and add modes,
 * the delete-friend dialog, and the recent-conversation screen's search and long-press menu. setUp
 * gives each test three fresh users and signs in as me. ask and isFriendOf sign in as another
 * user, act through _IMManager and then sign me back in, so every helper leaves me signed in.
 * Dialogs are driven through ShadowDialog.getLatestDialog, so the newest dialog must always be the
 * one a helper expects.
 */
package com.nd.module_im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.module_im.common.activity.SearchUserActivity;
import com.nd.module_im.im.activity.RecentConversationActivity;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.dialog.DeletFriendDialog;

import org.robolectric.RuntimeEnvironment;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.defaultfactorybusiness.SystemEventCom;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.module_im.common.dialog.CancelDeletGroupMemberDialog;
import com.nd.module_im.common.dialog.CustomLoadingDialog;
import com.nd.module_im.common.dialog.EditNameDialog;
import com.nd.module_im.friend.activity.FriendGroupManagerActivity;
import com.nd.module_im.friend.activity.FriendGroupManagerActivity_OtherModule;
import com.nd.module_im.friend.adapter.FriendGroupManagerAdapter;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.FriendServer;
import localserver.IMServer;
import nd.sdp.android.im.IMCoreTest;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.MyFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends, friend groups and friend requests: the IM screens and handlers with the friend service
 * stand-in behind the placeholder host.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
	/**
	 * Each test takes three new ids, 77001 to 77003 in the first test, so the servers' records
	 * from earlier tests never match this test's users.
	 */
	private static long sNextUid = 77000;
	private long me;
	private long bob;
	private long carol;

	private Activity launcher;

	@Before
	public void setUp() throws Exception {
		// a fresh component list: an earlier test may have put a probe in the IM component's place
		ReflectionHelpers.setStaticField(AppFactory.class, "mManager", null);
		RuntimeEnvironment.getApplication().onCreate();
		// Both servers are started before any sign-in, so the loading done at sign-in has a
		// service to call.
		FriendServer.start();
		IMServer.start();
		me = ++sNextUid;
		bob = ++sNextUid;
		carol = ++sNextUid;
		UCManager.getInstance().addUser(new User(bob, "Bob"));
		UCManager.getInstance().addUser(new User(carol, "Carol"));
		// Bob and Carol are only added as users. Alice is me and is signed in last, so _IMManager
		// acts for me.
		UCManager.getInstance().signIn(new User(me, "Alice"));
		launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
	}

	/** Hears the IM component's friend results as a component registered for the event would. */
	public static class Listener extends SystemEventCom {
		/**
		 * Static, so the instance registered in the test and the assertions share one list. Each
		 * entry reads operate:result.
		 */
		static final List<String> RESULTS = new ArrayList<>();

		public void onResult(Context context, MapScriptable param) {
			// operate and result are read from the event map. String concatenation turns a missing
			// key into the text null.
			RESULTS.add(param.get("operate") + ":" + param.get("result"));
		}
	}

	@Test
	public void theFriendEventChecksAddsAndDeletesAndAnswersWithTheResult() throws Exception {
		ComponentManager components = (ComponentManager) AppFactory.instance().getProtocol("cmp");
		components.registerComponent("test.friend", new Listener());
		// Binds the IM component's result event to onResult, so each handled operation reports
		// back here.
		components.registerEvent(launcher, IMComponent.EVENT_OP_FRIEND_RESULT, "test.friend", "onResult");
		Listener.RESULTS.clear();
		// Bob asks me first, so adding him below makes us friends at once.
		ask(bob, me);
		// Op 0 checks whether Bob is my friend. He is not yet, giving 0:0.
		opFriend(bob, 0);
		// Op 1 adds him after a confirm dialog. POSITIVE confirms, giving 1:1.
		opFriend(bob, 1);
		button(DialogAction.POSITIVE);
		IMCoreTest.await(() -> Listener.RESULTS.size() == 2);
		// after another user, I sign in again: my friends are loaded at sign-in, before anyone asks
		ask(carol, bob);
		// Waits until no thread named im-friends runs, so the friend load started by the sign-in
		// has finished before the next check.
		IMCoreTest.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "im-friends".equals(t.getName())));
		// Bob is now found, giving 0:1.
		opFriend(bob, 0);
		// a cancel counts as a failure
		opFriend(carol, 1);
		button(DialogAction.NEGATIVE);
		// Op 2 deletes Bob after the confirm dialog, giving 2:1.
		opFriend(bob, 2);
		button(DialogAction.POSITIVE);
		IMCoreTest.await(() -> Listener.RESULTS.size() == 5);
		// Bob is gone again, so the sixth result is 0:0.
		opFriend(bob, 0);
		assertEquals(Arrays.asList("0:0", "1:1", "0:1", "1:0", "2:1", "0:0"), Listener.RESULTS);
		// no uid, or no op: nothing is done and no result comes
		MapScriptable<String, Object> noUid = new MapScriptable<>();
		noUid.put("operate", 0);
		// triggerEventSync runs the handler at once. With a key missing it must not report back,
		// so the count stays 6.
		AppFactory.instance().triggerEventSync(launcher, "im_event_operate_friend_request", noUid);
		MapScriptable<String, Object> noOp = new MapScriptable<>();
		noOp.put("uid", String.valueOf(bob));
		AppFactory.instance().triggerEventSync(launcher, "im_event_operate_friend_request", noOp);
		assertEquals(6, Listener.RESULTS.size());
	}

	private void opFriend(long uid, int op) {
		// uid goes in as a string, together with a fixed username and the op code. idle then lets
		// the dialog or the posted work appear.
		MapScriptable<String, Object> param = new MapScriptable<>();
		param.put("uid", String.valueOf(uid));
		param.put("username", "someone");
		param.put("operate", op);
		AppFactory.instance().triggerEventSync(launcher, "im_event_operate_friend_request", param);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses a button on the newest MaterialDialog, which must be the one the previous step
	 * opened.
	 */
	private static void button(DialogAction action) {
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void friendGroupsAreListedAddedRenamedAndDeleted() throws Exception {
		FriendGroupManagerActivity screen = (FriendGroupManagerActivity) page("friendGroup");
		// The loading dialog is shown while the groups load.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomLoadingDialog));
		// Only the default group exists at first.
		FriendGroupManagerAdapter groups = waitForGroups(screen, 1);
		assertEquals(screen.getString(R.string.im_chat_friend_group_default), name(groups, 0));

		addGroup(screen, "Family");
		IMCoreTest.await(() -> groups.getCount() == 2);
		addGroup(screen, "Work");
		IMCoreTest.await(() -> groups.getCount() == 3);
		assertEquals(screen.getString(R.string.im_chat_friend_group_add_success), ShadowToast.getTextOfLatestToast());
		// a name that is taken is refused
		addGroup(screen, "Work");
		// The duplicate name ends in a toast naming the group, and the count stays at 3.
		IMCoreTest.await(() -> "there is a group named Work".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, groups.getCount());

		// rename by long press: not the default group; a name over 20 characters is refused
		assertFalse(longPress(screen, 0));
		assertTrue(longPress(screen, 1));
		type("Relatives");
		IMCoreTest.await(() -> "Relatives".equals(name(groups, 1)));
		assertEquals(screen.getString(R.string.im_chat_friend_group_eidt_success), ShadowToast.getTextOfLatestToast());
		longPress(screen, 2);
		// This name has 21 characters, one over the limit of 20, so the group keeps the name Work.
		type("A name of twenty-one!");
		IMCoreTest.await(() -> "a group name has 1 to 20 characters".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Work", name(groups, 2));

		// delete mode: a group that still has a friend is refused, an empty one goes after the confirm dialog
		befriend(bob, ((FriendGroup) groups.getItem(2)).getFriendGroupId());
		// Here the menu item switches to delete mode, and the add row is hidden.
		shadowOf(screen).clickMenuItem(R.id.chat_menu_create);
		assertFalse(screen.findViewById(R.id.add_friend_group_layout).isShown());
		deleteGroup(screen, 2);
		IMCoreTest.await(() -> screen.getString(R.string.im_chat_friend_group_has_friend).equals(ShadowToast.getTextOfLatestToast()));
		// Relatives is empty and goes after the confirm, and Work moves up to position 1.
		deleteGroup(screen, 1);
		IMCoreTest.await(() -> groups.getCount() == 2);
		assertEquals("Work", name(groups, 1));
		assertEquals(screen.getString(R.string.im_chat_friend_group_delete_success), ShadowToast.getTextOfLatestToast());

		// the network is checked first
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The second menu click brings the add row back. With no network the add stops at the
		// network toast.
		shadowOf(screen).clickMenuItem(R.id.chat_menu_create);
		addGroup(screen, "Later");
		assertEquals(screen.getString(R.string.im_chat_network_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectModeHandsBackTheChosenGroup() throws Exception {
		_IMManager.instance.getMyFriends().addFriendGroup("Family");
		// Two groups are added directly through _IMManager, so together with the default there are
		// 3.
		long work = _IMManager.instance.getMyFriends().addFriendGroup("Work").getFriendGroupId();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts the screen for a result with request code 5. Its intent is taken from the
		// caller's shadow.
		FriendGroupManagerActivity.startWithSelectMode(caller, 5);
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		FriendGroupManagerActivity screen = Robolectric.buildActivity(FriendGroupManagerActivity.class, intent).setup().get();
		waitForGroups(screen, 3);
		ListView list = (ListView) screen.findViewById(R.id.lv_friend_group_manager);
		// Position 2 is Work in the list default, Family, Work.
		list.performItemClick(null, 2, 2);
		// In select mode the menu item finishes the screen with RESULT_OK and the chosen group's
		// id.
		shadowOf(screen).clickMenuItem(R.id.chat_menu_create);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(work, shadowOf(screen).getResultIntent().getLongExtra(FriendGroupManagerActivity.RESULT_PARAM_GROUP_ID, -1));
	}

	@Test
	public void aFriendRequestGoesIntoTheChosenGroupAndNotToOneself() throws Exception {
		long work = _IMManager.instance.getMyFriends().addFriendGroup("Work").getFriendGroupId();
		// Bob has asked first: my request makes us friends; Carol's waits for her
		ask(bob, me);
		// The list is the default group then Work, so position 1 puts Bob into Work.
		requestInto(bob, 1);
		IMCoreTest.await(() -> _IMManager.instance.getMyFriends().getFriendLocal(String.valueOf(bob)) != null);
		assertEquals(work, _IMManager.instance.getMyFriends().getFriendLocal(String.valueOf(bob)).getFriendGroupId());
		// Position 0 files Carol's request under the default group. She has not asked, so she is
		// not my friend yet.
		FriendGroupManagerActivity_OtherModule screen = requestInto(carol, 0);
		assertNull(_IMManager.instance.getMyFriends().getFriendLocal(String.valueOf(carol)));
		ask(carol, me);
		// Once Carol asks me, my waiting request makes me her friend.
		assertTrue(isFriendOf(carol, me));

		// Opening the add screen for my own id makes the confirm end in the cannot-add-self toast.
		screen = open(me);
		waitForGroups(screen, 2);
		shadowOf(screen).clickMenuItem(R.id.chat_menu_create);
		assertEquals(screen.getString(R.string.im_chat_friend_canot_add_self), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAddingDialogGoesWithTheScreenClosedBeforeTheAnswer() throws Exception {
		Intent intent = new Intent().putExtra(FriendGroupManagerActivity_OtherModule.FRIEND_ID, String.valueOf(bob));
		ActivityController<FriendGroupManagerActivity_OtherModule> controller =
				Robolectric.buildActivity(FriendGroupManagerActivity_OtherModule.class, intent).setup();
		FriendGroupManagerActivity_OtherModule screen = controller.get();
		waitForGroups(screen, 1);
		((ListView) screen.findViewById(R.id.lv_friend_group_manager)).performItemClick(null, 0, 0);
		// Confirming with the default group picked shows the adding dialog.
		shadowOf(screen).clickMenuItem(R.id.chat_menu_create);
		android.app.Dialog adding = ShadowDialog.getLatestDialog();
		assertTrue(adding.isShowing());
		// Destroying the screen before the server answers must dismiss the dialog.
		controller.pause().stop().destroy();
		assertFalse(adding.isShowing());
	}

	@Test
	public void deleteFriendDialogRemovesTheFriendToastsAndTellsTheHandler() throws Exception {
		// Both friends go into group 0.
		befriend(bob, 0);
		befriend(carol, 0);
		List<Integer> told = new ArrayList<>();
		// The handler records each message's what. The dialog is expected to send 0 once, on
		// success.
		Handler handler = new Handler(Looper.getMainLooper(), message -> told.add(message.what));
		new DeletFriendDialog(launcher, String.valueOf(bob), "Bob", handler).show();
		button(DialogAction.POSITIVE);
		IMCoreTest.await(() -> !told.isEmpty());
		assertEquals(Arrays.asList(0), told);
		assertEquals(launcher.getString(R.string.im_chat_delete_friend_sucs), ShadowToast.getTextOfLatestToast());
		// Only Bob is removed, and Carol stays a friend.
		assertFalse(isFriendOf(bob, me));
		assertTrue(isFriendOf(carol, me));
	}

	@Test
	public void searchFindsConversationsByIdOrNameElseOffersToFindTheUser() throws Exception {
		// getConversation creates a conversation with each user, which gives two rows on the
		// recent list.
		_IMManager.instance.getConversation(String.valueOf(bob));
		_IMManager.instance.getConversation(String.valueOf(carol));
		RecentConversationActivity screen = (RecentConversationActivity) page("recentConversation");
		assertEquals(2, ((ListView) screen.findViewById(R.id.im_friend_recent_list)).getCount());
		// The search field is the first child of the search bar.
		EditText search = (EditText) ((ViewGroup) screen.findViewById(R.id.im_friend_search_bar)).getChildAt(0);
		search.setText("Car");
		// Typing brings up a result list with id lv once the search has run.
		IMCoreTest.await(() -> screen.findViewById(R.id.lv) != null && screen.findViewById(R.id.lv).isShown());
		ListView found = (ListView) screen.findViewById(R.id.lv);
		IMCoreTest.await(() -> found.getCount() == 1);
		assertEquals(String.valueOf(carol), ((IConversation) found.getAdapter().getItem(0)).getChatterURI());
		// The first three digits of Bob's id match both conversations; with ids 77002 and 77003,
		// for example, the prefix 770 matches each.
		search.setText(String.valueOf(bob).substring(0, 3));
		IMCoreTest.await(() -> found.getCount() == 2);
		// No conversation matches Dave, so the screen offers the add-friend button and the sorry
		// text.
		search.setText("Dave");
		IMCoreTest.await(() -> screen.findViewById(R.id.btn_add_friend).isShown());
		assertTrue(screen.findViewById(R.id.tv_sorry_cant_find_friend).isShown());

		screen.findViewById(R.id.btn_add_friend).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// SearchUserActivity is built from the intent that the add button started.
		SearchUserActivity users = Robolectric.buildActivity(SearchUserActivity.class, intent).setup().get();
		((EditText) users.findViewById(R.id.im_friend_search_user_id)).setText(String.valueOf(carol));
		users.findViewById(R.id.im_friend_search_user_go).performClick();
		// A lookup by id shows the user's name with the id in parentheses.
		assertEquals("Carol (" + carol + ")", ((TextView) users.findViewById(R.id.im_friend_search_user_result)).getText().toString());
		users.findViewById(R.id.im_friend_search_user_add).performClick();
		// Confirming the add dialog sends a request that waits for Carol.
		button(DialogAction.POSITIVE);
		IMCoreTest.await(() -> users.getString(R.string.im_chat_add_friend_sucs_wait_for_confirm).equals(ShadowToast.getTextOfLatestToast()));
		ask(carol, me);
		assertTrue(isFriendOf(me, carol));
	}

	@Test
	public void theSearchGoesOnAfterTheScreenIsRecreated() throws Exception {
		_IMManager.instance.getConversation(String.valueOf(carol));
		ActivityController<RecentConversationActivity> controller = Robolectric.buildActivity(RecentConversationActivity.class).setup();
		EditText search = (EditText) ((ViewGroup) controller.get().findViewById(R.id.im_friend_search_bar)).getChildAt(0);
		search.setText("Car");
		// The first search finds Carol's conversation before the screen is recreated.
		IMCoreTest.await(() -> controller.get().findViewById(R.id.lv) != null && ((ListView) controller.get().findViewById(R.id.lv)).getCount() == 1);
		// e.g. a rotation: the system makes the screen and its search fragment anew
		controller.recreate();
		RecentConversationActivity screen = controller.get();
		((EditText) ((ViewGroup) screen.findViewById(R.id.im_friend_search_bar)).getChildAt(0)).setText("Dave");
		IMCoreTest.await(() -> screen.findViewById(R.id.btn_add_friend).isShown());
		// The search still runs in the new screen, and the result container holds exactly one
		// child.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.im_friend_search_result)).getChildCount());
	}

	@Test
	public void theLongPressMenuReadsPinsUnfollowsAndDeletes() throws Exception {
		befriend(bob, 0);
		// Bob sends one message, so his conversation has content and is unread.
		IMCoreTest.sendAs(bob, me, "Content-Type:text/plain\r\n\r\nhello");
		IMCoreTest.await(() -> _IMManager.instance.getConversation(String.valueOf(bob)).getLatestMessage() != null);
		_IMManager.instance.getConversation(String.valueOf(carol));
		RecentConversationActivity screen = (RecentConversationActivity) page("recentConversation");
		ListView list = (ListView) screen.findViewById(R.id.im_friend_recent_list);
		// Bob's row, unread and a friend's, offers read, pin, delete and unfollow.
		assertEquals(Arrays.asList("Mark as read", "Pin to top", "Delete", "Unfollow"), longPress(list, 0));
		// Mark as read keeps the content and clears the unread flag.
		choose(0);
		assertEquals("hello", row(list, 0).getContent());
		assertFalse(row(list, 0).isUnread());
		// Carol is not a friend and has no message, so only pin and delete are offered.
		assertEquals(Arrays.asList("Pin to top", "Delete"), longPress(list, 1));
		// Pinning moves Carol's row to the top.
		choose(0);
		assertEquals("Carol", row(list, 0).getName());
		// The pinned row now offers Unpin instead of Pin to top.
		assertEquals(Arrays.asList("Unpin", "Delete"), longPress(list, 0));
		// Dismissing closes the menu without choosing anything.
		ShadowDialog.getLatestDialog().dismiss();
		// Bob, now read, has no Mark as read. Choice 2 is Unfollow, confirmed with the positive
		// button.
		assertEquals(Arrays.asList("Pin to top", "Delete", "Unfollow"), longPress(list, 1));
		choose(2);
		button(DialogAction.POSITIVE);
		IMCoreTest.await(() -> screen.getString(R.string.im_chat_delete_friend_sucs).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(isFriendOf(me, bob));
		longPress(list, 0);
		// Row 0 is pinned Carol, and choice 1 deletes her conversation, leaving only Bob's row.
		choose(1);
		assertEquals(1, list.getCount());
		assertEquals("Bob", row(list, 0).getName());
	}

	/** Long-presses the row and gives the labels of the menu that opens. */
	private static List<String> longPress(ListView list, int position) {
		// Calls the listener directly with a null view. The menu is then read from the newest
		// MaterialDialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// The adapter's items are the labels themselves, turned into strings.
			labels.add(String.valueOf(items.getAdapter().getItem(i)));
		}
		return labels;
	}

	private static void choose(int index) {
		MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Calls the dialog's own onItemClick with a newly built item view, as a tap on that row
		// would.
		menu.onItemClick(items, items.getAdapter().getView(index, null, items), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RecentConversation row(ListView list, int position) {
		return (RecentConversation) list.getAdapter().getItem(position);
	}

	/** The IM component's page, opened as another component would. */
	private Activity page(String name) throws Exception {
		// Clears earlier started intents so that the next one is the page's.
		shadowOf(launcher).clearNextStartedActivities();
		AppFactory.instance().goPage(launcher, "cmp://com.nd.social.im/" + name);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The activity class is taken from the started intent, so any IM page name works.
		return Robolectric.buildActivity(classOf(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private FriendGroupManagerActivity_OtherModule requestInto(long friend, int position) throws Exception {
		FriendGroupManagerActivity_OtherModule screen = open(friend);
		waitForGroups(screen, 2);
		((ListView) screen.findViewById(R.id.lv_friend_group_manager)).performItemClick(null, position, position);
		shadowOf(screen).clickMenuItem(R.id.chat_menu_create);
		// Waits for the wait-for-confirm toast and then clears the toasts, so a later await cannot
		// match this one.
		IMCoreTest.await(() -> screen.getString(R.string.im_chat_add_friend_sucs_wait_for_confirm).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		return screen;
	}

	private static FriendGroupManagerActivity_OtherModule open(long friend) {
		// The friend's id goes in as a string under FRIEND_ID.
		Intent intent = new Intent().putExtra(FriendGroupManagerActivity_OtherModule.FRIEND_ID, String.valueOf(friend));
		return Robolectric.buildActivity(FriendGroupManagerActivity_OtherModule.class, intent).setup().get();
	}

	/** The user asks the other, signed in as himself; then I am signed in again. */
	private void ask(long user, long other) throws Exception {
		// Signs in as the asking user, so the request below goes out from that user's MyFriends.
		UCManager.getInstance().signIn(UCManager.getInstance().getUserById(user, null));
		FriendRequest request = new FriendRequest();
		request.uri = String.valueOf(other);
		request.note = "";
		_IMManager.instance.getMyFriends().addFriend(request);
		// Signs me back in, so the caller's next steps act as me.
		UCManager.getInstance().signIn(UCManager.getInstance().getUserById(me, null));
	}

	/** Whether the service tells the user that the other is a friend; then I am signed in again. */
	private boolean isFriendOf(long user, long other) throws Exception {
		UCManager.getInstance().signIn(UCManager.getInstance().getUserById(user, null));
		MyFriends friends = _IMManager.instance.getMyFriends();
		// The groups are loaded first so that the local lookup below reflects what the service
		// holds.
		friends.getFriendGroups();
		boolean friend = friends.getFriendLocal(String.valueOf(other)) != null;
		UCManager.getInstance().signIn(UCManager.getInstance().getUserById(me, null));
		return friend;
	}

	/** The friend asks me, then I ask the friend into the group: we are friends. */
	private void befriend(long friend, long groupId) throws Exception {
		// The friend asks first, so my addFriend into the group is accepted and returns true.
		ask(friend, me);
		FriendRequest request = new FriendRequest();
		request.uri = String.valueOf(friend);
		request.friendGroupId = groupId;
		request.note = "";
		assertTrue(_IMManager.instance.getMyFriends().addFriend(request));
	}

	private static FriendGroupManagerAdapter waitForGroups(Activity screen, int count) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.lv_friend_group_manager);
		// Waits until the adapter exists as well, since the screen may only set it once loading is
		// done.
		IMCoreTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return (FriendGroupManagerAdapter) list.getAdapter();
	}

	private static String name(FriendGroupManagerAdapter groups, int position) {
		return ((FriendGroup) groups.getItem(position)).getFriendGroupName();
	}

	private static void addGroup(Activity screen, String name) {
		// The add row opens the name dialog, and type fills it in and confirms it.
		screen.findViewById(R.id.add_friend_group_layout).performClick();
		type(name);
	}

	/** Types the name into the name dialog and confirms it. */
	private static void type(String name) {
		// The newest dialog must be the name dialog opened just before.
		EditNameDialog dialog = (EditNameDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.im_friend_edit_name)).setText(name);
		dialog.findViewById(R.id.im_friend_dialog_positive).performClick();
		// Idling lets the request sent by the confirm be posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean longPress(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_friend_group_manager);
		// Returns the listener's result, where false means the long press was not consumed.
		return list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private static void deleteGroup(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_friend_group_manager);
		list.getAdapter().getView(position, null, list).findViewById(R.id.im_friend_group_delete).performClick();
		CancelDeletGroupMemberDialog confirm = (CancelDeletGroupMemberDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Confirms the delete without idling, so callers wait for the resulting toast.
		confirm.findViewById(R.id.im_friend_dialog_positive).performClick();
	}
}
