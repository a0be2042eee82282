/*
 * Handles the batch group read/unread receipt notification; procNotification ignores the bundle,
 * so this operation has no effect here.
 */
package nd.sdp.android.im.core.crossprocess.notification.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;

/**
 * 批量群成员已读未读信息处理器
 */

public class GroupReceiptSummaryProcessor extends BaseNotificationProcessor {
    public GroupReceiptSummaryProcessor(Context pContext, int pOperation) {
        super(pContext, pOperation);
    }

    @Override
    public void procNotification(Bundle pData) {
        // do nothing
    }
}
