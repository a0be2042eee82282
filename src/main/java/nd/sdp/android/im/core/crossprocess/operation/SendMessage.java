/*
 * Sends an outgoing message to the transport service. doRequest wraps the message in a parcelable
 * BaseSdpMessage, caches the original message, then starts the service with an intent whose bundle
 * carries the wrapper under "MSG".
 */
package nd.sdp.android.im.core.crossprocess.operation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.sdp.core.IMTransportOperationType;
import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.sdp.core.aidl.IMessage;
import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;

import nd.sdp.android.im.core.crossprocess.enumConst.ConcreteMessageType;
import nd.sdp.android.im.core.im.imCore.codec.manager.ICacheOperator;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

public class SendMessage extends BaseMessageOperation {


	public SendMessage(Context pContext,ICacheOperator pCache,IMessage pMsg){
		super(pContext,pCache,pMsg);
	}

	@Override
	public void doRequest() {
		BaseSdpMessage carrierMsg = new BaseSdpMessage(msg);
		if(msg instanceof SDPMessageImpl){
			// Only SDPMessageImpl instances get operation and concrete type info; any other
			// IMessage is wrapped without it.
			carrierMsg.setTypeInfo(IMTransportOperationType.SendNormalMessage.getValue(), ConcreteMessageType.SDPMessageImpl.getValue());
		}
		TransportLogUtils.TestE("CoreService", "send Message:" + carrierMsg.toString());
		// The original message, not the wrapper, goes into the cache, and this happens before the
		// service is started.
		mCache.addCacheMessage(msg);
		Intent in = genIntent();

		Bundle bundle = genBundle(IMTransportOperationType.SendNormalMessage.getValue());
		bundle.putParcelable("MSG", carrierMsg);

		in.putExtras(bundle);
		// startService hands the request over asynchronously, so doRequest returns without any
		// result.
		getContext().startService(in);

	}

}
