/*
 * Group conversation that adds an observable stream of per-message group receipt info.
 */
package nd.sdp.android.im.sdk.im.conversation;

import java.util.List;

import rx.Observable;

public interface IConversation_GRP extends IConversation {

    /**
     * 获取群回执信息
     * @return 回执信息的可观察者
     */
    Observable<List<GroupReceiptInfo> > getReceiptObservable();
}
