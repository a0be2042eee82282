/*
 * Routes each transport broadcast to a handler. The operation code is read from the intent extras
 * and compared with three transport operation types. A new processor is built for the matching
 * operation and receives the whole extras bundle. Broadcasts carrying any other code are dropped.
 */
package nd.sdp.android.im.core.crossprocess.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.sdp.core.CoreService;
import com.nd.sdp.core.IMTransportOperationType;

import nd.sdp.android.im.core.crossprocess.notification.processor.ArriveMessageProcessor;
import nd.sdp.android.im.core.crossprocess.notification.processor.ConnectionStatusProcessor;
import nd.sdp.android.im.core.crossprocess.notification.processor.SendMessageResultProcessor;

/**
 * Receives the transport's notifications (registered in the manifest) and hands each to the processor of
 * its operation.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // Without extras, the operation is taken as 0 instead of being read from a null bundle.
        int operation = data == null ? 0 : data.getInt(CoreService.KEY_OPERATION);
        BaseNotificationProcessor processor;
        if (operation == IMTransportOperationType.ArriveMessage.getValue()) {
            processor = new ArriveMessageProcessor(context, operation);
        } else if (operation == IMTransportOperationType.SendMessageResult.getValue()) {
            processor = new SendMessageResultProcessor(context, operation);
        } else if (operation == IMTransportOperationType.ConnectionStatus.getValue()) {
            processor = new ConnectionStatusProcessor(context, operation);
        } else {
            // Operations other than these three have no processor and are ignored.
            return;
        }
        processor.procNotification(data);
    }
}
