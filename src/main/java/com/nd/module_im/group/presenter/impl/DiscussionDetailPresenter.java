/*
 * Drives a discussion-group detail screen on top of a shared group presenter base. It shows a
 * loading hint, fills the member list from the local database, and then builds the name, number,
 * topic and member list from several IM SDK observables zipped together. Work runs on the io
 * scheduler, results reach the view on the Android main thread, and the subscriptions made here go
 * into the inherited mCompositeSubscription. Topic edits, member additions and info-change events
 * update the view in place, while hook methods give the base class discussion-specific hint texts
 * and error string ids.
 */
package com.nd.module_im.group.presenter.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.group.exception.GroupExceptionUtil;
import com.nd.module_im.group.presenter.IDiscussionDetailPresenter;
import com.nd.module_im.group.util.GroupUtil;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;
import java.util.Map;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 讨论组详情页面Presenter
 *
 */
public class DiscussionDetailPresenter extends GroupDiscussionPresenterSuper implements IDiscussionDetailPresenter {
    /**
     * The same object passed to super as mView, kept with its own type so freshComplete and
     * removeMember can be called without a cast.
     */
    private DiscussionDetailView mDiscussionDetailView;

    /**
     * 构造方法
     *
     * @param view    页面View对象
     * @param mContext 页面上下文
     */
    public DiscussionDetailPresenter(DiscussionDetailView view, Context mContext) {
        super(view, mContext);
        this.mDiscussionDetailView = view;
    }

    /**
     * 刷新成员信息，反始化
     */
    @Override
    public void fresh() {
        // The pending hint is cleared only by the detail request in getDiscussionDetail, on
        // completion or on error. The database step alone never clears it, and starts that
        // request whether it reads the members or fails.
        mView.pending(mContext.getString(R.string.im_chat_loading_discussion_detail_please_waiting));
        // Members are read from the local database first so the list can show at once. The detail
        // request starts only after this emits or fails.
        Subscription membersDbSubscription = getGroupMemberObservableDb(mGroupId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<GroupMember>>() {
            @Override
            public void call(List<GroupMember> groupMembers) {
                ((DiscussionDetailView) mView).setMembers(groupMembers);
                getDiscussionDetail();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                getDiscussionDetail();
            }
        });
        mCompositeSubscription.add(membersDbSubscription);
    }

    /**
     * 群主变更的回调，这里不需要处理
     *
     * @param groupMemberUri 群成员的uri
     */
    @Override
    public void onGroupTransfer(String groupMemberUri) {
    }

    /**
     * Builds one DisplayStructure from three sources. zip pairs items by position, so a result
     * reaches onNext only after the group, the detail map and the member list have each emitted.
     * If any source fails, the whole chain goes to onError.
     */
    private void getDiscussionDetail() {
        Subscription groupSubscription = _IMManager.instance.getMyGroups().getGroupObservable(mGroupId)
                .map(new Func1<Group, DisplayStructure>() {
                    @Override
                    public DisplayStructure call(Group group) {
                        // The stored config value is mapped to its enum, and GroupUtil then turns
                        // it into text for messageConfig.
                        GroupMessageConfig config = GroupMessageConfig.getGroupMessageConfigByValue(group.getGroupMessageConfig());
                        DisplayStructure displayStructure = new DisplayStructure();
                        displayStructure.messageConfig = GroupUtil.getMessageConfigString(config, mContext, true);
                        return displayStructure;
                    }
                })
                .zipWith(_IMManager.instance.getMyGroups().getDetailObservable(mGroupId), new Func2<DisplayStructure, Map<String, Object>, DisplayStructure>() {
                    @Override
                    public DisplayStructure call(DisplayStructure displayStructure, Map<String, Object> map) {
                        // Values are read by the same keys that onInfoChange and modifyTopic use.
                        // A missing key casts to null. A value of any other type throws
                        // ClassCastException, which ends in onError.
                        displayStructure.groupName = (String) map.get("gname");
                        displayStructure.groupNumber = (String) map.get("gno");
                        displayStructure.topic = (String) map.get("introduction");
                        return displayStructure;
                    }
                })
                .zipWith(getGroupMemberObservable(mGroupId), new Func2<DisplayStructure, List<GroupMember>, DisplayStructure>() {
                    @Override
                    public DisplayStructure call(DisplayStructure displayStructure, List<GroupMember> memberList) {
                        // These members come from getMembersAll rather than the database read, so
                        // in onNext they replace the list set earlier in fresh.
                        displayStructure.members = memberList;
                        return displayStructure;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DisplayStructure>() {
                    @Override
                    public void onNext(DisplayStructure displayStructure) {
                        // Name and number go through the base view type; topic and members need
                        // the discussion view, hence the casts.
                        mView.setName(displayStructure.groupName);
                        mView.setNumber(displayStructure.groupNumber);
                        ((DiscussionDetailView) mView).setTopic(displayStructure.topic);
                        ((DiscussionDetailView) mView).setMembers(displayStructure.members);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs only when every zipped source has completed, so freshComplete is
                        // never called after a failed load.
                        mView.clearPending();
                        mDiscussionDetailView.freshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen's clicks are disabled and the hint is cleared. The
                        // toast uses GroupExceptionUtil's message for the error, with the
                        // failed-detail string as fallback.
                        mView.disableAllClick();
                        mView.clearPending();
                        String msg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_fetch_discussion_detail_failed);
                        mView.toast(msg);
                    }
                });
        mCompositeSubscription.add(groupSubscription);
    }

    /**
     * 修改讨论组话题
     */
    @Override
    public void modifyTopic(String topicName) {
        mView.pending(mContext.getString(R.string.im_chat_modifying_discussioin_topic_please_wait));
        // The topic is sent as the "introduction" field, the same key the detail request reads the
        // topic from.
        Subscription modificationTopicSubscription = _IMManager.instance.getMyGroups().getModificationObservable(mGroupId, "introduction", topicName).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map<String, Object>>() {
                    // On success only the pending hint is cleared; the returned map in onNext is
                    // ignored and the topic is not set on the view here.
                    @Override
                    public void onCompleted() {
                        mView.clearPending();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.clearPending();
                        String msg = GroupExceptionUtil.getExceptionMessage(e, R.string.im_chat_group_modify_discussion_topic_failed);
                        mView.toast(msg);
                    }

                    @Override
                    public void onNext(Map<String, Object> stringObjectMap) {

                    }
                });
        mCompositeSubscription.add(modificationTopicSubscription);
    }

    /**
     * 添加群成员
     *
     * @param uris 群成员uri列表
     */
    @Override
    public void onAddGroupMember(List<String> uris) {
        // Each uri is looked up on the io thread in the locally held group, which is fetched again
        // per uri, and the view gets one addMember call per uri, in order. An exception stops the
        // remaining uris and is only printed.
        Subscription addGroupMemberSubscription = Observable.from(uris).map(new Func1<String, GroupMember>() {
            @Override
            public GroupMember call(String uri) {
                return _IMManager.instance.getMyGroups().getLocalGroupByGid(mGroupId)
                        .getGroupMemberByUid(uri);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<GroupMember>() {
                    @Override
                    public void call(GroupMember groupMember) {
                        ((DiscussionDetailView) mView).addMember(groupMember);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        mCompositeSubscription.add(addGroupMemberSubscription);

    }

    /**
     * 处理群成员离开的逻辑
     */
    @Override
    public void onGroupMemberQuit(String uri) {
        // Runs on the calling thread and removes the member by uri without any lookup.
        mDiscussionDetailView.removeMember(uri);
    }

    /**
     * This hook and the four after it give the base class the discussion wording for its pending,
     * success and failure messages.
     */
    @Override
    protected String getModificationNameHint() {
        return mContext.getString(R.string.im_chat_modifying_discussion_name_please_waiting);
    }

    @Override
    protected String getModificationMessageConfigHint() {
        return mContext.getString(R.string.im_chat_modifying_discussion_message_config);
    }

    @Override
    protected String getQuitFailedHint() {
        return mContext.getString(R.string.im_chat_quit_discussion_failed);
    }

    @Override
    protected String getQuitSuccessHint() {
        return mContext.getString(R.string.im_chat_quit_discussion_success);
    }

    @Override
    protected String getQuitHint() {
        return mContext.getString(R.string.im_chat_quiting_discussion_please_wait);
    }

    // 处理信息改变
    @Override
    protected void onInfoChange(Map<String, Object> data) {
        // Only keys present in the change map are applied, so a change carrying just "gname"
        // leaves the shown topic untouched.
        if (data.containsKey("gname")) {
            mView.setName((String) data.get("gname"));
        }
        if (data.containsKey("introduction")) {
            ((DiscussionDetailView) mView).setTopic((String) data.get("introduction"));
        }
    }

    /**
     * 获取讨论组成员列表的Observable
     *
     * @param groupId 当前讨论组id
     */
    private Observable<List<GroupMember>> getGroupMemberObservable(final long groupId) {
        // Reads the full member list of the local group. The unsubscribed check skips the work if
        // nobody is listening any more. On ResourceException, onError is sent and the early return
        // stops onNext and onCompleted from following it.
        return Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
            @Override
            public void call(Subscriber<? super List<GroupMember>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    Group localGroup = _IMManager.instance.getMyGroups().getLocalGroupByGid(groupId);
                    List<GroupMember> memberList = null;
                    try {
                        memberList = localGroup.getMembersAll();
                    } catch (ResourceException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                        return;
                    }
                    subscriber.onNext(memberList);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 从数据库获取群成员列表
     *
     * @param groupId gid
     */
    private Observable<List<GroupMember>> getGroupMemberObservableDb(final long groupId) {
        // Same emit-or-fail pattern as getGroupMemberObservable, but reads getMembersAllFromDb and
        // does no unsubscribed check.
        return Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
            @Override
            public void call(Subscriber<? super List<GroupMember>> subscriber) {
                List<GroupMember> memberList = null;
                Group localGroup = _IMManager.instance.getMyGroups().getLocalGroupByGid(groupId);
                try {
                    memberList = localGroup.getMembersAllFromDb();
                } catch (ResourceException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }
                subscriber.onNext(memberList);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * This hook and the next return string resource ids rather than resolved text, unlike the hint
     * hooks above.
     */
    @Override
    protected int getModifyNameFailedString() {
        return R.string.im_chat_group_modify_discussion_name_failed;
    }

    @Override
    protected int getModifyMessageConfigFailedString() {
        return R.string.im_chat_modify_discussion_message_config_failed;
    }


    /**
     * Mutable holder passed down the map and both zip steps. Each step fills its own fields on the
     * same instance before it reaches onNext.
     */
    static class DisplayStructure {
        String groupName;
        String groupNumber;
        String messageConfig;
        String topic;
        List<GroupMember> members;
    }
}
