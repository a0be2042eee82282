package nd.sdp.android.im.core.crossprocess.operation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.sdp.core.CoreService;
import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.im.imCore.codec.manager.ICacheOperator;

/**
 * An operation on a message that the transport service carries out: doRequest starts the service with
 * the operation's bundle.
 */
public abstract class BaseMessageOperation {

    private final Context mContext;
    protected final ICacheOperator mCache;
    protected final IMessage msg;

    public BaseMessageOperation(Context pContext, ICacheOperator pCache, IMessage pMsg) {
        mContext = pContext;
        mCache = pCache;
        msg = pMsg;
    }

    public abstract void doRequest();

    protected Context getContext() {
        return mContext;
    }

    /** The intent that starts the transport service. */
    protected Intent genIntent() {
        return new Intent(mContext, CoreService.class);
    }

    /** A bundle naming the transport's operation. */
    protected Bundle genBundle(int operation) {
        Bundle bundle = new Bundle();
        bundle.putInt(CoreService.KEY_OPERATION, operation);
        return bundle;
    }
}
