package nd.sdp.android.im.core.im;

import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells whoever listens what happens to messages and the connection: a message arrived, a sent message
 * changed its status (sent or failed), the connection changed. Each is a stream without replay, on the
 * main thread.
 */
public enum MessageDispatcher {
    instance;

    private final PublishSubject<ISDPMessage> mReceived = PublishSubject.create();
    private final PublishSubject<ISDPMessage> mStatusChanged = PublishSubject.create();
    private final PublishSubject<IMConnectionStatus> mConnection = PublishSubject.create();

    public Observable<ISDPMessage> getMessageReceived() {
        return mReceived.asObservable();
    }

    public Observable<ISDPMessage> getMessageStatusChanged() {
        return mStatusChanged.asObservable();
    }

    public Observable<IMConnectionStatus> getConnectionStatus() {
        return mConnection.asObservable();
    }

    public void onMessageReceived(ISDPMessage message) {
        mReceived.onNext(message);
    }

    public void onMessageStatusChanged(ISDPMessage message) {
        mStatusChanged.onNext(message);
    }

    public void onIMConnectionStatusChanged(IMConnectionStatus status) {
        mConnection.onNext(status);
    }
}
