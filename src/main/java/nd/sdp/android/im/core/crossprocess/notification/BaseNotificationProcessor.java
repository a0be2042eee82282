package nd.sdp.android.im.core.crossprocess.notification;

import android.content.Context;
import android.os.Bundle;

/**
 * Handles one kind of notification of the transport (its operation), given the notification's data.
 */
public abstract class BaseNotificationProcessor {

    protected final Context mContext;
    protected final int mOperation;

    public BaseNotificationProcessor(Context pContext, int pOperation) {
        mContext = pContext;
        mOperation = pOperation;
    }

    public abstract void procNotification(Bundle pData);
}
