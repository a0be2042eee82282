/*
 * Exercises the IM core end to end. Messages are packed into header-and-body content, stored and
 * read back by MessageDbOperator, decoded by content-type parsers, sent through _IMManager
 * conversations and received from another user. Each test starts IMServer and signs in a fresh
 * pair of uids from a static counter, so rows and inboxes from earlier tests don't get mixed in.
 * The program starts CoreService by intent, and await replays each started intent on a new
 * CoreService and idles the main looper so its broadcasts are delivered, repeating until the
 * test's condition holds. listen collects what MessageDispatcher streams emit, and tearDown ends
 * those subscriptions.
 */
package nd.sdp.android.im;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.nd.sdp.core.CoreService;
import com.nd.sdp.core.IMTransportOperationType;
import com.nd.sdp.core.aidl.ArriveMessage;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.container.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import localserver.IMServer;
import nd.sdp.android.im.core.crossprocess.notification.processor.ArriveMessageProcessor;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMStateManager;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParserFactory;
import nd.sdp.android.im.core.im.messageImpl.ArticleMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.CustomMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.LinkMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.core.orm.messageDb.MessageDbOperator;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM core as the program joins it: _IMManager's conversations over the SQLite store, the transport
 * stand-in started as a service (run here as Android would run it) and the IM server stand-in behind the
 * placeholder host; another user sends over the server's HTTP way.
 */
@RunWith(RobolectricTestRunner.class)
public class IMCoreTest {
    /**
     * Static so it keeps counting across test instances, since JUnit makes a new instance for each
     * test; the first setUp gives me 77001 and bob 77002.
     */
    private static long sNextUid = 77000;
    /**
     * A link body with a url, title, picture, summary and source, used both as stored content and
     * as a sent message.
     */
    private static final String LINK = "<link data-href=\"http://a.example/x\"><title>Title</title>"
            + "<img src=\"dentry1\" width=\"80\" height=\"60\"/><summary>Sum</summary><from>A</from></link>";

    /**
     * Holds each subscription made by listen in the current test; cleared after each test so lists
     * from earlier tests stop growing.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private Application app;
    private long me;
    private long bob;

    @Before
    public void setUp() {
        IMServer.start();
        app = RuntimeEnvironment.getApplication();
        me = ++sNextUid;
        bob = ++sNextUid;
        // Bob is added as a known user without signing in, so sends to him are accepted while Ann
        // is the signed-in user.
        UCManager.getInstance().addUser(new User(bob, "Bob"));
        UCManager.getInstance().signIn(new User(me, "Ann"));
    }

    @After
    public void tearDown() {
        mSubscriptions.clear();
    }

    @Test
    public void aMessageIsPackedStoredAndReadBackAsItsContentType() {
        TextMessageImpl text = new TextMessageImpl("hello");
        text.setConversationId(String.valueOf(bob));
        text.setMsgId(1);
        text.setTime(1000);
        text.setStatus(MessageStatus.RECEIVED);
        SDPMessageImpl link = new SDPMessageImpl();
        link.setContentType("link/xml");
        link.setRawMessage(LINK);
        link.setAtUids(new String[]{String.valueOf(bob)});
        link.setConversationId(String.valueOf(bob));
        link.setMsgId(2);
        link.setTime(2000);
        // packMessage builds the send content from the content type, the at-list and the raw body;
        // the text message's content is checked without this call, so its constructor already
        // yields it.
        link.packMessage();
        assertEquals("Content-Type:text/plain\r\n\r\nhello", text.getSendContent());
        // Each header is a CRLF-ended line and an empty line comes before the body; the at-list
        // adds a Content-At header carrying Bob's uid.
        assertEquals("Content-Type:link/xml\r\nContent-At:" + bob + "\r\n\r\n" + LINK, link.getSendContent());
        assertEquals(SDPMessageImpl.RECEIPT, link.getQosFlag());
        assertTrue(MessageDbOperator.saveOrUpdate(text));
        assertTrue(MessageDbOperator.saveOrUpdate(link));
        // the conversation holds a msgId once
        TextMessageImpl again = new TextMessageImpl("again");
        again.setConversationId(String.valueOf(bob));
        again.setMsgId(2);
        // saveOrUpdate returns false rather than overwriting: the link stored under msgId 2 still
        // reads back below.
        assertFalse(MessageDbOperator.saveOrUpdate(again));

        // A null anchor pages back from the newest, and the page comes oldest first: the text
        // (time 1000), then the link (time 2000).
        List<SDPMessageImpl> back = MessageDbOperator.getEarlierMessages(String.valueOf(bob), null, 10);
        assertEquals(2, back.size());
        assertEquals("hello", ((TextMessageImpl) back.get(0)).getText());
        assertEquals(MessageStatus.RECEIVED, back.get(0).getStatus());
        // Stored as link/xml, the row reads back as a LinkMessageImpl decoded from its raw body.
        LinkMessageImpl readLink = (LinkMessageImpl) back.get(1);
        assertEquals("http://a.example/x", readLink.getUrl());
        assertEquals("Title", readLink.getTitle());
        assertEquals("dentry1", readLink.getPictureFile().getUrl());
        assertArrayEquals(new String[]{String.valueOf(bob)}, readLink.getAtUids());
        // stored while sending, with no send under way: it reads back failed, to be resent
        assertEquals(MessageStatus.SEND_FAIL, readLink.getStatus());
        assertEquals(1, readLink.getResend());
    }

    @Test
    public void bodiesAreDecodedByContentTypeWhateverTheCaseOfTheEndTag() throws Exception {
        // The five-second get bounds the wait, so decoding that stalls fails the test with a
        // timeout.
        SDPMessageImpl[] decoded = Executors.newSingleThreadExecutor().submit(() -> new SDPMessageImpl[]{
                MessageParserFactory.instance.getParser("video/xml").decodeMessage("<DIV><video src=\"v1\" mime=\"video/mp4\""
                        + " dura=\"12\" size=\"300\" width=\"640\" height=\"480\"/><img src=\"t1\" width=\"64\" height=\"48\"/></DIV>"),
                MessageParserFactory.instance.getParser("article/xml").decodeMessage("<ARTICLE><item data-href="
                        + "\"http%3A%2F%2Fa.example%2F1\"><title>One</title><summary>S</summary><img src=\"p1\" size=\"big\"/>"
                        + "</item></ARTICLE>")}).get(5, TimeUnit.SECONDS);
        VideoMessageImpl video = (VideoMessageImpl) decoded[0];
        assertEquals("v1", video.getVideoFile().getUrl());
        // The dura and size attributes become the duration and the file size.
        assertEquals(12, video.getVideoFile().getDuration());
        assertEquals(300, video.getVideoFile().getFilesize());
        assertEquals("t1", video.getThumb().getUrl());
        assertEquals(48, video.getThumb().getHeight());
        ArticleMessageImpl article = (ArticleMessageImpl) decoded[1];
        assertEquals(1, article.getItems().size());
        // The percent-encoded data-href reads back decoded.
        assertEquals("http://a.example/1", article.getItems().get(0).href);
        assertEquals("One", article.getItems().get(0).title);
        // a size that is no number reads 0
        assertEquals(0, article.getItems().get(0).pictureFile.getFilesize());
        // a type without a decoder has no parser, and its message reads back as a custom one
        assertNull(MessageParserFactory.instance.getParser("vote/json"));
        // parseFromString takes contentType and rawMessage from the JSON and, with no parser for
        // the type, yields a CustomMessageImpl.
        assertTrue(SDPMessageImpl.parseFromString(new JSONObject().put("rawMessage", "{}")
                .put("contentType", "vote/json").toString()) instanceof CustomMessageImpl);
    }

    @Test
    public void aBodyCutOffBeforeItsEndTagIsDecodedAsFarAsItGoes() throws Exception {
        SDPMessageImpl[] decoded = Executors.newSingleThreadExecutor().submit(() -> new SDPMessageImpl[]{
                MessageParserFactory.instance.getParser("video/xml").decodeMessage("<div><video src=\"v1\"/>"),
                MessageParserFactory.instance.getParser("link/xml").decodeMessage("<link data-href=\"http://a.example/x\"><title>T</title>"),
                MessageParserFactory.instance.getParser("article/xml").decodeMessage("<article><item data-href=\"http://a.example/100%\">"
                        + "<title>One</title></item><item><title>Two</title>")}).get(5, TimeUnit.SECONDS);
        // The video tag ends inside an unclosed div, yet its attributes are read.
        assertEquals("v1", ((VideoMessageImpl) decoded[0]).getVideoFile().getUrl());
        assertEquals("T", ((LinkMessageImpl) decoded[1]).getTitle());
        ArticleMessageImpl article = (ArticleMessageImpl) decoded[2];
        // The second item, which has no closing tags, is kept as well.
        assertEquals(Arrays.asList("One", "Two"), Arrays.asList(article.getItems().get(0).title, article.getItems().get(1).title));
        // a "%" that starts no escape stays as written
        assertEquals("http://a.example/100%", article.getItems().get(0).href);
    }

    @Test
    public void sentMessagesTurnSentWithTheServersIdsOrFailedWhenRefused() throws Exception {
        // Subscribed before sending so no change is missed; the counts awaited below expect one
        // notice for each send that finishes.
        List<ISDPMessage> told = listen(MessageDispatcher.instance.getMessageStatusChanged());
        IConversation withBob = _IMManager.instance.getConversation(String.valueOf(bob));
        TextMessageImpl text = new TextMessageImpl("hi Bob");
        SDPMessageImpl link = new SDPMessageImpl();
        link.setContentType("link/xml");
        link.setRawMessage(LINK);
        // The send stays in SEND_SENDING until await runs the CoreService it started and delivers
        // that service's SendMessageResult broadcast.
        withBob.sendMessage(text);
        withBob.sendMessage(link);
        assertEquals(MessageStatus.SEND_SENDING, text.getStatus());
        assertTrue(_IMManager.instance.getCoreOperator().isMessageSending(text));
        await(() -> told.size() == 2);
        assertEquals(MessageStatus.SEND_SUCCESS, text.getStatus());
        // The ids are the server's; CoreService posts sends one at a time on its single sender
        // thread, so they are numbered in send order.
        assertEquals(Arrays.asList(1L, 2L), Arrays.asList(text.getMsgId(), link.getMsgId()));
        assertTrue(link.getTime() >= text.getTime());
        List<ISDPMessage> stored = withBob.getEarlierMessages(null, 10);
        assertEquals(MessageStatus.SEND_SUCCESS, stored.get(1).getStatus());
        assertEquals(2, stored.get(1).getMsgId());
        // Bob's inbox holds the exact packed content, with the link second.
        assertEquals(link.getSendContent(), IMServer.inboxOf(bob).get(1).getString("content"));

        // refused: the conversation is with nobody the server knows
        TextMessageImpl lost = new TextMessageImpl("anyone?");
        // The post for this unknown id fails, CoreService returns the error in its result, and
        // both the message and its stored copy turn SEND_FAIL.
        _IMManager.instance.getConversation("999999999").sendMessage(lost);
        await(() -> told.size() == 3);
        assertEquals(MessageStatus.SEND_FAIL, lost.getStatus());
        assertEquals(MessageStatus.SEND_FAIL, _IMManager.instance.getConversation("999999999").getLatestMessage().getStatus());
    }

    @Test
    public void messagesFromAnotherUserArriveAreStoredAndTold() throws Exception {
        // sendAs posts straight to the server as Bob; Ann's connection thread long-polls the inbox
        // and broadcasts each item as an ArriveMessage.
        List<ISDPMessage> arrived = listen(MessageDispatcher.instance.getMessageReceived());
        IConversation withBob = _IMManager.instance.getConversation(String.valueOf(bob));
        sendAs(bob, me, "Content-Type:text/plain\r\n\r\nhello Ann");
        // A body with no header cannot be decoded and is never reported, which is why two arrive
        // out of three sent.
        sendAs(bob, me, "a body without its header");
        sendAs(bob, me, "Content-Type:image/xml\r\n\r\n<img src=\"d1\" mime=\"image/png\" width=\"40\" height=\"30\"/>");
        // the unreadable one is acked too: the inbox empties
        await(() -> arrived.size() == 2 && IMServer.inboxOf(me).isEmpty());
        TextMessageImpl text = (TextMessageImpl) arrived.get(0);
        assertEquals("hello Ann", text.getText());
        assertEquals(MessageStatus.RECEIVED, text.getStatus());
        assertEquals(String.valueOf(bob), text.getConversationId());
        // The conversation id is the other party's uid, and the message is not marked as Ann's
        // own.
        assertFalse(text.isFromSelf());
        PictureMessageImpl picture = (PictureMessageImpl) arrived.get(1);
        assertEquals("d1", picture.getOriPicture().getUrl());
        assertEquals(40, picture.getOriPicture().getWidth());
        assertEquals(2, withBob.getEarlierMessages(null, 10).size());

        // a message for another owner is dropped, with no ack
        Bundle fields = new Bundle();
        fields.putLong("owner_uid", bob);
        fields.putLong("msg_id", 9);
        fields.putString("conversation_id", String.valueOf(bob));
        fields.putString("content", "Content-Type:text/plain\r\n\r\nnot yours");
        Bundle notification = new Bundle();
        notification.putParcelable("MSG", new ArriveMessage(fields));
        new ArriveMessageProcessor(app, IMTransportOperationType.ArriveMessage.getValue()).procNotification(notification);
        // No started service means no ack command went out; the stored count staying at 2 shows
        // nothing was saved.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, withBob.getEarlierMessages(null, 10).size());
    }

    @Test
    public void theConnectionStateFollowsTheTransport() throws Exception {
        // IMStateManager is shared across tests, so forcing DISCONNECT first makes the later
        // CONNECT a change that gets reported.
        IMStateManager state = IMStateManager.getInstance();
        state.setConnectState(IMConnectionStatus.DISCONNECT);
        List<IMConnectionStatus> told = listen(MessageDispatcher.instance.getConnectionStatus());
        // Getting a conversation brings the core up; await then runs the transport it starts until
        // the state turns online.
        _IMManager.instance.getConversation(String.valueOf(bob));
        await(state::isOnline);
        assertEquals(IMConnectionStatus.CONNECT, told.get(told.size() - 1));
        // the same state again is no news
        int count = told.size();
        state.setConnectState(IMConnectionStatus.CONNECT);
        assertEquals(count, told.size());

        // The network state is kept apart from the connection state; WIFI counts as both available
        // and wifi.
        state.setNetworkState(IMStateManager.NetworkState.NETWORK_STATE_WIFI);
        assertTrue(state.isNetworkAvailable() && state.isWifi());

        // The connection thread compares its uid with the signed-in user on each round, so signing
        // out ends its loop and its last status is DISCONNECT.
        UCManager.getInstance().signOut();
        await(() -> !state.isOnline());
        assertEquals(IMConnectionStatus.DISCONNECT, told.get(told.size() - 1));

        // signed in again, the IM is online again and a message sent meanwhile arrives
        List<ISDPMessage> arrived = listen(MessageDispatcher.instance.getMessageReceived());
        // Sent while Ann is signed out, this message waits in her inbox until the new connection's
        // first poll, which starts from after = 0.
        sendAs(bob, me, "Content-Type:text/plain\r\n\r\nwelcome back");
        // connect finds the old connection marked stopped, drops it and opens a new one for the
        // same uid.
        UCManager.getInstance().signIn(new User(me, "Ann"));
        await(() -> arrived.size() == 1 && state.isOnline());
    }

    @Test
    public void aConversationResendsPagesMarksReadDeletesAndIsListed() throws Exception {
        // An empty id gives no conversation.
        assertNull(_IMManager.instance.getConversation(""));
        IConversation withBob = _IMManager.instance.getConversation(String.valueOf(bob));
        // The same id returns the same conversation object.
        assertSame(withBob, _IMManager.instance.getConversation(String.valueOf(bob)));
        // Carol gets a fresh uid but is not added as a user yet, so the first send is refused.
        long carol = ++sNextUid;
        IConversation withCarol = _IMManager.instance.getConversation(String.valueOf(carol));
        TextMessageImpl toCarol = new TextMessageImpl("hi Carol");
        withCarol.sendMessage(toCarol);
        await(() -> toCarol.getStatus() == MessageStatus.SEND_FAIL);
        UCManager.getInstance().addUser(new User(carol, "Carol"));
        // Resending the same failed object after Carol is known succeeds, and the conversation
        // still stores one message, not two.
        withCarol.sendMessage(toCarol);
        await(() -> toCarol.getStatus() == MessageStatus.SEND_SUCCESS);
        assertEquals(1, withCarol.getEarlierMessages(null, 10).size());

        sendAs(bob, me, "Content-Type:text/plain\r\n\r\none");
        sendAs(bob, me, "Content-Type:text/plain\r\n\r\ntwo");
        await(() -> withBob.getEarlierMessages(null, 10).size() == 2);
        // A limit of 1 from a null anchor gives the newest message, and using that as the anchor
        // gives the one before it; past the oldest the page is empty.
        ISDPMessage latest = withBob.getEarlierMessages(null, 1).get(0);
        ISDPMessage earlier = withBob.getEarlierMessages(latest, 1).get(0);
        assertEquals(Arrays.asList("two", "one"), Arrays.asList(latest.getRawMessage(), earlier.getRawMessage()));
        assertTrue(withBob.getEarlierMessages(earlier, 1).isEmpty());
        assertFalse(latest.isRead());
        withBob.setAllMessagesRead();
        // setAllMessagesRead updates the stored rows, so pages read afterwards report every
        // message as read.
        assertTrue(withBob.getEarlierMessages(null, 2).stream().allMatch(ISDPMessage::isRead));

        // The listing holds these same conversation objects, Bob's before Carol's.
        assertEquals(Arrays.asList(withBob, withCarol), _IMManager.instance.getAllConversations());
        assertTrue(withBob.deleteMessage(earlier));
        // A second delete of the same message returns false.
        assertFalse(withBob.deleteMessage(earlier));
        // Deleting the earlier message leaves the latest one in place.
        assertEquals(latest, withBob.getLatestMessage());
        assertEquals(1, withBob.getEarlierMessages(null, 10).size());
    }

    /** Collects what a stream of MessageDispatcher tells. */
    private <T> List<T> listen(Observable<T> stream) {
        List<T> told = new ArrayList<>();
        // Each emitted item is appended, and the subscription is kept so tearDown can end it.
        mSubscriptions.add(stream.subscribe(told::add));
        return told;
    }

    /** Another user sends over the IM server's HTTP way. */
    public static void sendAs(long from, long to, String content) throws Exception {
        // The from query names the sender; the body's conversation_id is the recipient's uid.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://im.api.example/v0.1/messages?from=" + from).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(new JSONObject().put("conversation_id", String.valueOf(to)).put("content", content)
                .toString().getBytes(StandardCharsets.UTF_8));
        // A refused post fails the test here, before any await.
        assertEquals(200, conn.getResponseCode());
    }

    /** Runs the services the program started, as Android would, and the main looper, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The check runs in rounds handed to Host.waitFor; each round drains the service starts
        // queued so far, so a start made while handling a broadcast runs in the next round.
        Host.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Each start gets a new CoreService instance; the static connection and sender
                // thread carry the state from one start to the next.
                Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 0);
            }
            // Idling the main looper delivers the broadcasts CoreService posts through its
            // main-thread Handler before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }
}
