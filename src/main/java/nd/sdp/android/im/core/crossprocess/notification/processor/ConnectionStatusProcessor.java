/*
 * Passes a connection-status notification to IMStateManager, converting its "status" integer with
 * IMConnectionStatus.getType.
 */
package nd.sdp.android.im.core.crossprocess.notification.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMStateManager;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;

/**
 * The transport's connection changed: IMStateManager follows it.
 */
public class ConnectionStatusProcessor extends BaseNotificationProcessor {

    public ConnectionStatusProcessor(Context pContext, int pOperation) {
        super(pContext, pOperation);
    }

    @Override
    public void procNotification(Bundle pData) {
        // Bundle.getInt yields 0 when the notification has no "status" key, and that 0 is
        // converted like any other code.
        IMStateManager.getInstance().setConnectState(IMConnectionStatus.getType(pData.getInt("status")));
    }
}
