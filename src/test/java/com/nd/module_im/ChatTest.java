/*
 * Drives the IM chat screen end to end under Robolectric. setUp rebuilds AppFactory's component
 * list, resets the app-menu server, starts the content server, registers a Probe as the flower
 * component, signs in one fresh user beside another and starts the launcher. Each test opens
 * ChatActivity through openChat, which routes a cmp URL through goPage and builds the activity
 * from the intent that gets started. It then works the rows, buttons and plus panel through the
 * helpers. Messages from the other user come through IMCoreTest.sendAs and are waited for with
 * IMCoreTest.await. click and idle run the main looper so that posted work lands before each
 * assert.
 */
package com.nd.module_im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.module_im.im.widget.chat_listitem.ChatListItemVIew_File;
import com.nd.module_im.im.widget.chat_listitem.ChatListItemView_Link;
import com.nd.module_im.im.widget.chat_listitem.ChatListItemView_Picture;
import com.nd.module_im.im.widget.chat_listitem.ChatListItemView_Text;

import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.sharepref.AppMenuKeeper;
import com.nd.module_im.im.util.AppMenuManager;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.container.ContainerApplication;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.defaultfactorybusiness.SystemEventCom;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.AppMenuServer;
import localserver.ContentServiceServer;
import nd.sdp.android.im.IMCoreTest;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM chat as the program runs it: ContainerApplication starts AppFactory with the component
 * list, the local IM server stands in for the IM and app-menu services, a user signs in and the
 * chat opens through AppFactory.goPage, as photo meet opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The counter is shared by all tests, so each test signs in users whose ids no earlier test
     * used. me and ann each take the next value, so the first test gets 88001 and 88002.
     */
    private static long sNextUid = 88000;
    private long me;
    private long ann;
    /**
     * Probe.goPage appends the URL of each page opened through the flower component. The list is
     * static so that the static nested Probe can reach it, and setUp clears it before each test.
     */
    static final List<String> routes = new ArrayList<>();
    /**
     * Probe.goSendFlower appends the uid it receives, one entry per flower event. setUp clears
     * this list too.
     */
    static final List<Object> flowers = new ArrayList<>();
    private ContainerApplication app;
    private Activity launcher;

    /** Stands in for the flower component (its send screen) and a page that app menus open. */
    public static class Probe extends SystemEventCom {
        /**
         * Records the page URL for each page opened through this component. The link test and the
         * app-menu tests compare routes against these URLs.
         */
        @Override public void goPage(Context context, PageUri uri) { routes.add(uri.getPageUrl()); }
        /**
         * Reached through the f_go_send_flower event bound in setUp. It keeps only the uid
         * parameter and returns no result map.
         */
        public MapScriptable goSendFlower(Context context, MapScriptable param) {
            flowers.add(param.get("uid"));
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        routes.clear();
        flowers.clear();
        app = (ContainerApplication) RuntimeEnvironment.getApplication();
        // Clearing the static manager makes app.onCreate below build a new component list, so a
        // Probe registered in an earlier test cannot answer this test's routes.
        ReflectionHelpers.setStaticField(AppFactory.class, "mManager", null);
        UCManager.getInstance().signOut();
        // addMenu posts menus to this server, and the menu tests expect to see only their own
        // menus, so the server is reset each time before the app starts.
        AppMenuServer.start().reset();
        ContentServiceServer.start();
        app.onCreate();
        // The cmp protocol object is the component manager. Registering the Probe under the flower
        // component's id makes goPage calls for that component reach Probe.goPage.
        ComponentManager components = (ComponentManager) AppFactory.instance().getProtocol("cmp");
        Probe probe = new Probe();
        components.registerComponent("com.nd.social.flower", probe);
        // Binds the event fired by the plus panel's flower item to Probe.goSendFlower. The
        // plus-panel test expects exactly one entry, ann's uid.
        AppFactory.instance().registerEvent(app, "f_go_send_flower", "com.nd.social.flower", "goSendFlower");
        me = ++sNextUid;
        ann = ++sNextUid;
        // Ann is added as a known user before the sign-in. Her name becomes the chat title and
        // fills the {othername} menu placeholder.
        UCManager.getInstance().addUser(new User(ann, "Ann"));
        UCManager.getInstance().signIn(new User(me, "Li Lei"));
        AppMenuManager.getInstance().close();
        forgetFileProviderRoots();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Starting the launcher may itself start activities. Clearing them lets openChat take the
        // chat's intent as the next started one.
        shadowOf(launcher).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        // Signs out so the next setUp begins with no user. The FileProvider cache is emptied again
        // because the folders it holds belonged to this test.
        UCManager.getInstance().signOut();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the folders it shares in a static cache, but each test has folders of its own. */
    private static void forgetFileProviderRoots() throws Exception {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void chatFromPhotoMeetSendsATextThatTurnsSentAndShowsTheOtherUsersAsTheirs() throws Exception {
        ChatActivity chat = openChat(ann);
        assertEquals("Ann", chat.getTitle().toString());
        ((TextView) chat.findViewById(R.id.et_chat_input)).setText("  ");
        // An input of only two spaces must not be sent, and the list stays empty.
        click(chat.findViewById(R.id.btn_chat_send));
        assertEquals(0, list(chat).getAdapter().getCount());

        ((TextView) chat.findViewById(R.id.et_chat_input)).setText("hello Ann");
        click(chat.findViewById(R.id.btn_chat_send));
        // A successful send clears the input field.
        assertEquals("", ((TextView) chat.findViewById(R.id.et_chat_input)).getText().toString());
        View mine = row(chat, 0);
        assertTrue(mine instanceof ChatListItemView_Text);
        assertEquals("hello Ann", text(mine, R.id.tv_chatcontent_send));
        assertTrue(shown(mine, R.id.llMy) && !shown(mine, R.id.llContact));
        assertTrue(shown(mine, R.id.pb_sending));
        // The send runs asynchronously. The first item's status becomes SEND_SUCCESS once the
        // server accepts the message.
        IMCoreTest.await(() -> message(chat, 0).getStatus() == MessageStatus.SEND_SUCCESS);
        // row builds a new view from the current message, so after success neither the sending
        // spinner nor the failure icon may show.
        assertFalse(shown(row(chat, 0), R.id.pb_sending) || shown(row(chat, 0), R.id.msg_status_send));

        // An incoming body is a Content-Type header line, a blank line and the content. text/plain
        // turns into a text row on the contact side.
        IMCoreTest.sendAs(ann, me, "Content-Type:text/plain\r\n\r\nhi, see http://a.example/x");
        IMCoreTest.await(() -> list(chat).getAdapter().getCount() == 2);
        View theirs = row(chat, 1);
        assertTrue(shown(theirs, R.id.llContact) && !shown(theirs, R.id.llMy));
        assertEquals("hi, see http://a.example/x", text(theirs, R.id.tv_chatcontent_receive));
        TextView received = (TextView) theirs.findViewById(R.id.tv_chatcontent_receive);
        android.text.Spanned spanned = (android.text.Spanned) received.getText();
        // The address in the received text must turn into exactly one clickable URLSpan.
        assertEquals(1, spanned.getSpans(0, spanned.length(), android.text.style.URLSpan.class).length);

        // more than 16 messages waiting when the chat opens again all show, and so does a later one
        chat.finish();
        // Signing out before sending makes the 20 messages arrive while the chat is closed. They
        // are picked up only after the next sign-in.
        UCManager.getInstance().signOut();
        for (int i = 0; i < 20; i++) {
            IMCoreTest.sendAs(ann, me, "Content-Type:text/plain\r\n\r\nwaiting " + i);
        }
        UCManager.getInstance().signIn(new User(me, "Li Lei"));
        ChatActivity again = openChat(ann);
        // 22 rows are the 2 from the first visit plus the 20 waiting messages, none dropped.
        IMCoreTest.await(() -> list(again).getAdapter().getCount() == 22);
        IMCoreTest.sendAs(ann, me, "Content-Type:text/plain\r\n\r\nlater");
        // The later message becomes the 23rd row, at index 22.
        IMCoreTest.await(() -> list(again).getAdapter().getCount() == 23);
        assertEquals("later", text(row(again, 22), R.id.tv_chatcontent_receive));
    }

    @Test
    public void rowsShowLinkAndPictureMessagesAndTheirTapsOpenTheLinkAndThePager() throws Exception {
        // put stores the bytes in the content service under ann's /im/ folder and returns the
        // reference that the img src carries.
        String picture = ContentServiceServer.put("p.png", "/im/" + ann, 1, new byte[]{1, 2, 3});
        // A link/xml body names its target in data-href. Tapping the row must route exactly that
        // URL through AppFactory to Probe.goPage.
        IMCoreTest.sendAs(ann, me, "Content-Type:link/xml\r\n\r\n<link data-href=\"cmp://com.nd.social.flower/thank?uid=7\">"
                + "<title>Flowers</title><summary>Send one</summary><from>Ann</from></link>");
        IMCoreTest.sendAs(ann, me, "Content-Type:image/xml\r\n\r\n<img src=\"" + picture + "\" mime=\"image/png\" width=\"40\" height=\"30\"/>");
        ChatActivity chat = openChat(ann);
        IMCoreTest.await(() -> list(chat).getAdapter().getCount() == 2);
        ListView list = list(chat);
        // The adapter declares 15 view types. Link and picture rows must report different types so
        // that the ListView never recycles one as the other.
        assertEquals(15, list.getAdapter().getViewTypeCount());
        assertTrue(list.getAdapter().getItemViewType(0) != list.getAdapter().getItemViewType(1));

        View link = row(chat, 0);
        assertTrue(link instanceof ChatListItemView_Link);
        // The link card is the first child of the row's contact side.
        assertEquals("Flowers", text(((ViewGroup) link.findViewById(R.id.llContact)).getChildAt(0), R.id.tv_link_title));
        click(link.findViewById(R.id.llContact));
        assertEquals(Collections.singletonList("cmp://com.nd.social.flower/thank?uid=7"), routes);

        View pictureRow = row(chat, 1);
        assertTrue(pictureRow instanceof ChatListItemView_Picture);
        // Tapping the picture itself, the first child of the contact side, adds the
        // PhotoViewPagerFragment, which is looked up by its class name as tag.
        click(((ViewGroup) pictureRow.findViewById(R.id.llContact)).getChildAt(0));
        PhotoViewPagerFragment pager = (PhotoViewPagerFragment) chat.getSupportFragmentManager()
                .findFragmentByTag(PhotoViewPagerFragment.class.getName());
        assertNotNull(pager);
        // the list button opens the picture list and closes the pager a little later; closed first by a tap, it stays closed
        ViewGroup pagerRoot = (ViewGroup) pager.getView();
        // The pager's last child is its list button, and tapping it starts an activity.
        click(pagerRoot.getChildAt(pagerRoot.getChildCount() - 1));
        assertNotNull(shadowOf(chat).getNextStartedActivity());
        pager.exit();
        // Advancing the main looper by 300 ms lets the list button's delayed close run after
        // exit(). The fragment must still be absent afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertNull(chat.getSupportFragmentManager().findFragmentByTag(PhotoViewPagerFragment.class.getName()));
    }

    @Test
    public void aRichRowThatLeftTheWindowBeforeItsPictureCameLoadsItWhenShownAgain() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 7 by 5 PNG is encoded with ImageIO, so the decoded bitmap's width tells the
        // loaded picture apart from the placeholder.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        String picture = ContentServiceServer.put("r.png", "/im/" + ann, 1, png.toByteArray());
        IMCoreTest.sendAs(ann, me, "Content-Type:rich/xml\r\n\r\nlook <img src=\"" + picture + "\" width=\"7\" height=\"5\"/>");
        ChatActivity chat = openChat(ann);
        IMCoreTest.await(() -> list(chat).getAdapter().getCount() == 1);
        ViewGroup content = (ViewGroup) chat.findViewById(android.R.id.content);
        // the list's row has loaded the picture; a row made when it is no longer in memory shows the placeholder
        // first, and leaves the window before its picture comes
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        // The memory cache was just cleared, so a new row starts with the placeholder, which is 48
        // wide.
        View rich = row(chat, 0);
        assertEquals(48, pictureWidth(rich));
        // Attaching, detaching and attaching again makes the row leave the window before its
        // download finishes and then come back.
        content.addView(rich);
        content.removeView(rich);
        content.addView(rich);
        // getView must hand back the row passed in as convertView, so the view whose picture is
        // awaited is the same object.
        assertTrue(list(chat).getAdapter().getView(0, rich, list(chat)) == rich);
        // Once the loader delivers, the first ImageSpan holds the 7-wide bitmap instead of the
        // placeholder.
        IMCoreTest.await(() -> pictureWidth(rich) == 7);
    }

    /** The width of the rich row's first picture, as shown. */
    private static int pictureWidth(View rich) {
        android.text.Spanned text = (android.text.Spanned) ((TextView) rich.findViewById(R.id.tv_chatcontent_receive)).getText();
        android.text.style.ImageSpan[] spans = text.getSpans(0, text.length(), android.text.style.ImageSpan.class);
        // Gives 0 when no ImageSpan exists yet, so await keeps polling instead of failing on an
        // index.
        return spans.length == 0 ? 0 : ((android.graphics.drawable.BitmapDrawable) spans[0].getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void aFileDownloadsFromTheContentServiceWithItsStateThenOpensButNotWithoutNetwork() throws Exception {
        byte[] data = "file text".getBytes(StandardCharsets.UTF_8);
        // dentry is the content service's reference to the stored file and becomes the file's src.
        String dentry = ContentServiceServer.put("notes.txt", "/im/" + ann, 1, data);
        // md5 and size must describe the stored bytes. md5() gives lowercase hex.
        IMCoreTest.sendAs(ann, me, "Content-Type:file/xml\r\n\r\n<file src=\"" + dentry + "\" name=\"notes.txt\" mime=\"text/plain\" md5=\""
                + md5(data) + "\" size=\"" + data.length + "\"/>");
        ChatActivity chat = openChat(ann);
        IMCoreTest.await(() -> list(chat).getAdapter().getCount() == 1);
        View file = row(chat, 0);
        assertTrue(file instanceof ChatListItemVIew_File);
        assertEquals("notes.txt", text(file, R.id.tv_file_name));
        assertEquals("Tap to download", text(file, R.id.tv_file_state));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network the download tap ends in the no-network toast. The saved
        // NetworkInfo is put back for the real download.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(file.findViewById(R.id.llContact));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        click(file.findViewById(R.id.llContact));
        // The download runs asynchronously. A newly built row shows Tap to open once it has
        // finished.
        IMCoreTest.await(() -> "Tap to open".equals(text(row(chat, 0), R.id.tv_file_state)));
        click(row(chat, 0).findViewById(R.id.llContact));
        // The open tap starts an ACTION_VIEW intent carrying the file's MIME type and a URI that
        // ends in its name.
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(open.getData().toString().endsWith("/notes.txt"));
        // The downloaded bytes are written under the app's files dir at im/file/notes.txt.
        assertEquals(new String(data, StandardCharsets.UTF_8), new String(java.nio.file.Files.readAllBytes(
                new java.io.File(app.getFilesDir(), "im/file/notes.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aMessageTheServerRefusesShowsTheFailureIconAndATapSendsItAgain() throws Exception {
        // The stranger is never added with addUser, and the test expects the send to that id to
        // fail.
        long stranger = ++sNextUid;
        ChatActivity chat = openChat(stranger);
        ((TextView) chat.findViewById(R.id.et_chat_input)).setText("are you there?");
        click(chat.findViewById(R.id.btn_chat_send));
        IMCoreTest.await(() -> message(chat, 0).getStatus() == MessageStatus.SEND_FAIL);
        View failed = row(chat, 0);
        assertTrue(shown(failed, R.id.msg_status_send));

        // Adding the user afterwards lets the resend through.
        UCManager.getInstance().addUser(new User(stranger, "Cai"));
        click(failed.findViewById(R.id.msg_status_send));
        IMCoreTest.await(() -> message(chat, 0).getStatus() == MessageStatus.SEND_SUCCESS);
        // The resend reuses the failed message, so no second row appears.
        assertEquals(1, list(chat).getAdapter().getCount());
        assertFalse(shown(row(chat, 0), R.id.msg_status_send));
    }

    @Test
    public void plusPanelSendsAFlowerAndShowsTheOneToOneAppMenusOfTheService() throws Exception {
        // {uid} and {othername} are filled from the chat partner: ann's id and the name Ann, as
        // the route asserted below shows.
        addMenu("person", "Meet", "cmp://com.nd.social.flower/thank?uid={uid}&name={othername}");
        // A group menu is not offered in a one-to-one chat.
        addMenu("group", "Vote", "cmp://com.nd.social.flower/vote?gid={gid}");
        // This menu points at a component that was never registered and is left out, so only two
        // labels remain.
        addMenu("person", "Gone", "cmp://com.nd.social.nowhere/page");
        ChatActivity chat = openChat(ann);
        // Waiting until the group menus are stored as well means the fetch has finished before the
        // labels are read.
        IMCoreTest.await(() -> new AppMenuKeeper().getGroupAppMenu() != null && labels(chat).size() == 2);
        // Send flower is built in and comes first, followed by the service's person menus.
        assertEquals(Arrays.asList("Send flower", "Meet"), labels(chat));
        // The functions grid stays hidden until the plus button is pressed.
        assertEquals(View.GONE, chat.findViewById(R.id.gv_chat_functions).getVisibility());
        click(chat.findViewById(R.id.btn_chat_more));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.gv_chat_functions).getVisibility());

        // Item 0 fires the flower event, and Probe records ann's uid.
        clickFunction(chat, 0);
        assertEquals(Collections.singletonList((Object) ann), flowers);
        // Item 1 is Meet. Its URL, with the placeholders filled, is routed to Probe.goPage.
        clickFunction(chat, 1);
        assertEquals(Collections.singletonList("cmp://com.nd.social.flower/thank?uid=" + ann + "&name=Ann"), routes);
    }

    @Test
    public void withoutNetworkTheMenusAreNotFetchedAndAreFetchedAtMostOnceADay() throws Exception {
        addMenu("person", "Meet", "cmp://com.nd.social.flower/thank?uid={uid}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ChatActivity offline = openChat(ann);
        // Idling, sleeping 200 ms and idling again gives any background fetch time to run and post
        // back. The person menus must still be unset.
        idle();
        Thread.sleep(200);
        idle();
        assertNull(new AppMenuKeeper().getPersonAppMenu());
        assertEquals(Collections.singletonList("Send flower"), labels(offline));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, a new chat fetches the menus and shows Meet.
        ChatActivity online = openChat(ann);
        IMCoreTest.await(() -> labels(online).size() == 2);
        // A menu posted later the same day is not fetched, so the third chat still shows only two
        // labels.
        addMenu("person", "Later", "cmp://com.nd.social.flower/later");
        ChatActivity sameDay = openChat(ann);
        idle();
        Thread.sleep(200);
        idle();
        assertEquals(Arrays.asList("Send flower", "Meet"), labels(sameDay));
    }

    // --- helpers

    private ChatActivity openChat(long uid) {
        // Opens the chat the way another component would: through the IM component's cmp URL, with
        // the partner's uid as id.
        AppFactory.instance().goPage(launcher, "cmp://com.nd.social.im/chat?id=" + uid);
        // goPage only starts an activity on the launcher. The chat is then built from that intent,
        // and setup() runs it through create, start and resume.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.lv_chat);
    }

    /**
     * Passes no convertView, so each call builds a view from the adapter's current data rather
     * than reusing an old row.
     */
    private static View row(Activity chat, int position) {
        ListView list = list(chat);
        return list.getAdapter().getView(position, null, list);
    }

    private static nd.sdp.android.im.sdk.im.message.ISDPMessage message(Activity chat, int position) {
        // The adapter's items are the messages themselves.
        return (nd.sdp.android.im.sdk.im.message.ISDPMessage) list(chat).getAdapter().getItem(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        // Walks from the child up to the row and gives false if any view on the way is not
        // VISIBLE. The row's own visibility is not checked.
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            // b & 0xff turns the signed byte into 0 to 255 so that %02x always gives two digits;
            // -1, for example, becomes ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static List<String> labels(Activity chat) {
        GridView grid = (GridView) chat.findViewById(R.id.gv_chat_functions);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each label is read from a newly built grid item.
            View item = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) item.findViewById(R.id.tv_function_label)).getText().toString());
        }
        return labels;
    }

    private static void clickFunction(Activity chat, int position) {
        GridView grid = (GridView) chat.findViewById(R.id.gv_chat_functions);
        // performItemClick runs the grid's item listener as a tap on that position would. idle
        // then lets the posted work run.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static void addMenu(String type, String name, String url) throws Exception {
        // name and url go into the JSON without escaping, so they must not contain quotes.
        // icon_dentry stays empty.
        String body = "{\"name\":\"" + name + "\",\"url\":\"" + url + "\",\"icon_dentry\":\"\"}";
        HttpURLConnection conn = (HttpURLConnection) new URL("http://im.api.example/v0.1/app_menus/" + type).openConnection();
        // getMACContent signs the request for the signed-in user and writes its headers onto the
        // connection through setRequestHead. The method, host and URI it is given must match the
        // request actually sent.
        UCManager.getInstance().getMACContent(new com.nd.smartcan.core.security.IRequestDelegate() {
            @Override public int getMethod() { return com.nd.smartcan.datalayer.network.HttpWrapper.HTTP_Method.POST.getValue(); }
            @Override public String getHost() { return "im.api.example"; }
            @Override public String getURI() { return "/v0.1/app_menus/" + type; }
            @Override public void setRequestHead(String name, String value) { conn.setRequestProperty(name, value); }
        }, false);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // A response code of 200 means the server accepted the menu.
        assertEquals(200, conn.getResponseCode());
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so clicking a view
        // without one fails the test.
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
