// Stand-in for the IM transport: the service the program starts to reach the IM server (no socket
// protocol here). It talks to the local IM server (localserver.IMServer, host im.api.example) over HTTP,
// signed as the signed-in user (UCManager's MAC header):
// - Login, and any start: keeps one connection for the signed-in user, a thread that long-polls the
//   user's inbox and hands each message to the program as an ArriveMessage notification, until the user
//   signs out or another signs in; the connection state goes to the program as ConnectionStatus
//   notifications;
// - SendNormalMessage: posts the "MSG" carrier; the server's msgId and time, or its refusal, go back as a
//   SendMessageResult notification for the message's sequence number;
// - AckMessage: tells the server the message of "inboxMsgId" is taken, so it leaves the inbox.
// Notifications are broadcasts (ACTION_NOTIFY, to this app only) sent on the main thread, with the
// operation under KEY_OPERATION.
package com.nd.sdp.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nd.sdp.core.aidl.ArriveMessage;
import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.CurrentUser;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreService extends Service {

    public static final String ACTION_NOTIFY = "com.nd.sdp.core.NOTIFY";
    public static final String KEY_OPERATION = "operation";
    static final String SERVER = "http://im.api.example/v0.1";

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static volatile Connection sConnection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Context app = getApplicationContext();
        connect(app);
        final Bundle extras = intent == null ? null : intent.getExtras();
        int operation = extras == null ? 0 : extras.getInt(KEY_OPERATION);
        if (operation == IMTransportOperationType.SendNormalMessage.getValue()) {
            final BaseSdpMessage message = extras.getParcelable("MSG");
            SENDER.execute(() -> send(app, message));
        } else if (operation == IMTransportOperationType.AckMessage.getValue()) {
            final long inboxMsgId = extras.getLong("inboxMsgId");
            SENDER.execute(() -> {
                Map<String, Object> body = new HashMap<>();
                body.put("inbox_msg_id", inboxMsgId);
                try {
                    new Client().post(SERVER + "/acks", body, null, Map.class);
                } catch (DaoException e) {
                    TransportLogUtils.TestE("CoreService", "ack " + inboxMsgId + ": " + e.getMessage());
                }
            });
        }
        return START_NOT_STICKY;
    }

    private static synchronized void connect(Context app) {
        long uid = Connection.signedIn();
        if (sConnection != null && (sConnection.mUid != uid || sConnection.mApp != app || sConnection.mStopped)) {
            sConnection.mStopped = true;
            sConnection = null;
        }
        if (sConnection == null && uid != 0) {
            sConnection = new Connection(app, uid);
            Thread thread = new Thread(sConnection, "im-transport-" + uid);
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void send(Context app, BaseSdpMessage message) {
        Bundle result = new Bundle();
        result.putLong("msgSeq", message.getMsgSeq());
        Map<String, Object> body = new HashMap<>();
        body.put("conversation_id", message.getConversationId());
        body.put("content", message.getContent());
        body.put("msg_seq", message.getMsgSeq());
        try {
            Map<?, ?> answer = new Client().post(SERVER + "/messages", body, null, Map.class);
            result.putLong("msgId", ((Number) answer.get("msg_id")).longValue());
            result.putLong("time", ((Number) answer.get("time")).longValue());
        } catch (DaoException e) {
            result.putString("error", e.getMessage());
        }
        notifyProgram(app, IMTransportOperationType.SendMessageResult, result);
    }

    static void notifyProgram(final Context app, IMTransportOperationType operation, Bundle data) {
        final Intent intent = new Intent(ACTION_NOTIFY).setPackage(app.getPackageName());
        intent.putExtras(data);
        intent.putExtra(KEY_OPERATION, operation.getValue());
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }

    /** The HTTP client of the IM server. */
    private static final class Client extends RestDao<Object> {
        @Override
        protected String getResourceUri() {
            return SERVER;
        }

        @Override
        public <R> R post(String url, Object body, Map<String, Object> params, Class<R> clazz) throws DaoException {
            return super.post(url, body, params, clazz);
        }

        @Override
        public <R> R get(String url, Map<String, Object> params, Class<R> clazz) throws DaoException {
            return super.get(url, params, clazz);
        }
    }

    /** One user's connection: long-polls the inbox until stopped, or until the user is no longer signed in. */
    private static final class Connection implements Runnable {
        final Context mApp;
        final long mUid;
        volatile boolean mStopped;

        Connection(Context app, long uid) {
            mApp = app;
            mUid = uid;
        }

        @Override
        public void run() {
            status(1);
            boolean connected = false;
            long after = 0;
            Client client = new Client();
            while (!mStopped && mUid == signedIn()) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("after", after);
                    Map<?, ?> answer = client.get(SERVER + "/inbox?after=${after}&wait=5", params, Map.class);
                    if (mStopped || mUid != signedIn()) {
                        break;
                    }
                    if (!connected) {
                        connected = true;
                        status(2);
                    }
                    for (Object item : (List<?>) answer.get("items")) {
                        Map<?, ?> fields = (Map<?, ?>) item;
                        Bundle data = new Bundle();
                        for (String key : new String[]{"owner_uid", "msg_id", "time", "inbox_msg_id", "msg_seq"}) {
                            data.putLong(key, ((Number) fields.get(key)).longValue());
                        }
                        for (String key : new String[]{"content", "sender", "conversation_id"}) {
                            data.putString(key, (String) fields.get(key));
                        }
                        data.putInt("conv_type", ((Number) fields.get("conv_type")).intValue());
                        after = Math.max(after, data.getLong("inbox_msg_id"));
                        Bundle notification = new Bundle();
                        notification.putParcelable("MSG", new ArriveMessage(data));
                        CoreService.notifyProgram(mApp, IMTransportOperationType.ArriveMessage, notification);
                    }
                } catch (DaoException e) {
                    TransportLogUtils.TestE("CoreService", "inbox of " + mUid + ": " + e.getMessage());
                    if (connected) {
                        connected = false;
                        status(0);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
            mStopped = true;
            status(0);
        }

        private static long signedIn() {
            CurrentUser user = UCManager.getInstance().getCurrentUser();
            return user == null ? 0 : user.getUser().getUid();
        }

        /** Tells the program the state of this connection, while it is the current one. */
        private void status(int status) {
            if (sConnection != this) {
                return;
            }
            Bundle data = new Bundle();
            data.putInt("status", status);
            CoreService.notifyProgram(mApp, IMTransportOperationType.ConnectionStatus, data);
        }
    }
}
