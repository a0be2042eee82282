/*
 * Binds the shared parts of a chat item (time divider, time view, avatar, name, send progress and
 * state, read tip) to views inflated into a given parent. The constructor inflates the layout into
 * the parent, creates a BaseItemPresenter that calls back through the IBaseItemPresenter.View
 * methods, then looks up the child views; the progress bar, send state, progress text and head
 * views are used right away, while the unread tip is null-checked. setData stores the message,
 * fills the time views and avatar, passes the message to the presenter and then sets the read tip
 * from the message's "messageRead" extra. Head clicks go to the presenter; head long clicks work
 * only after setChatItemHeadLongClick and only for group messages.
 */
package com.nd.module_im.im.widget.chat_listitem.item_presenter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.common.singleton.AvatarManger;
import com.nd.module_im.common.utils.TimeUtils;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.widget.chat_listitem.MessageTimeDivider;
import com.nd.module_im.im.widget.chat_listitem.MessageTimeView;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.impl.BaseItemPresenter;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatItemHeadLongClick;

import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 消息第一行：发送时间.
 * 消息第二行：发信人(左右开弓). 发送进度. 头像.起泡.发送状态
 * 消息第二行：发送时间.
 */
@SuppressWarnings({"URL_ERR", "FIELD_FLOAT_COMPARISON"})
public class BaseChatItemViewHelper implements IBaseItemPresenter.View {

    // 本人头像.
    protected ImageView mImgMyHead;
    // 消息
    protected ISDPMessage mMessage;
    // 发送进度ProgressBar.
    protected ProgressBar mProgressBar;
    // 发送状态，发送成功或者发送失败
    protected ImageView mSendStateIv;
    // 第一行 信息时间
    protected MessageTimeDivider mMessageTimeDivider;
    // 消息时间
    protected MessageTimeView messageTimeView;
    //发送进度百分比展示
    protected TextView mProgressTv;
    private TextView mTvName;
    private IBaseItemPresenter mPresenter;
    private IChatItemHeadLongClick mIChatItemHeadLongClick;
    // Known values of the "messageRead" extra; any other non-null value is parsed as a read time
    // in seconds.
    public static final String MESSAGE_READ = "read";
    public static final String MESSAGE_UNREAD = "unread";
    // Null when the layout has no view with this id; both methods that touch it check first.
    @Nullable
    private TextView mTvUnreadTip;
    private Context mContext;

    // Forwards the current message, which is null until the first setData.
    private View.OnClickListener clickHead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.headClick(mMessage, v);
        }
    };

    private View.OnLongClickListener longClickHead = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Consumes the long click only for a group message with a listener set; otherwise
            // returns false so the long click is not consumed.
            if (mMessage != null && MessageUtils.isGroupMessage(mMessage) && mIChatItemHeadLongClick != null) {
                mIChatItemHeadLongClick.onChatItemHeadLongClick(mMessage.getSender());
                return true;
            }
            return false;
        }
    };

    public BaseChatItemViewHelper(Context context, @LayoutRes int layoutId, ViewGroup view) {
        mContext = context;
        // attachToRoot is true, so the inflated views become children of the parent and the
        // lookups in initView find them there.
        LayoutInflater.from(context).inflate(layoutId, view, true);
        mPresenter = new BaseItemPresenter(context, this);
        initView(view);
    }

    private void initView(View v) {
        mMessageTimeDivider=(MessageTimeDivider)v.findViewById(R.id.chat_item_timer_divider);
        messageTimeView=(MessageTimeView)v.findViewById(R.id.chat_item_timer_view);

        mImgMyHead = (ImageView) v.findViewById(R.id.chat_item_head_iv);
        mTvName = (TextView) v.findViewById(R.id.chat_item_name_tv);
        mProgressTv = (TextView) v.findViewById(R.id.chat_item_progress_tv);
        mProgressBar = (ProgressBar) v.findViewById(R.id.chat_item_progressbar);
        mSendStateIv = (ImageView) v.findViewById(R.id.chat_item_send_failed);
        mTvUnreadTip=(TextView)v.findViewById(R.id.message_unread_tip);
        // Progress, send state and progress text start hidden; the presenter shows them through
        // the View methods.
        mProgressBar.setVisibility(View.GONE);
        mSendStateIv.setVisibility(View.GONE);
        mProgressTv.setVisibility(View.GONE);
        mImgMyHead.setOnClickListener(clickHead);
    }

    public void setUnreadTipVisibility(boolean unreadTipVisibility){
        if(mTvUnreadTip!=null)mTvUnreadTip.setVisibility(unreadTipVisibility?View.VISIBLE:View.GONE);
    }
    public void setReadText(CharSequence text){
        if(mTvUnreadTip!=null)mTvUnreadTip.setText(text);
    }
    @Override
    public void setProgressBarVisibility(boolean bVisibility) {
        mProgressBar.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 当系统判定此条信息发送失败,那么此方法将被调用
     * 默认设置是:此view不显示.
     *
     * @param bVisibility true, 显示(发送失败)
     */
    @Override
    public void setFailedSendVisibility(boolean bVisibility) {
        mSendStateIv.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 名字控件显示与不显示
     */
    @Override
    public void setNameTextViewVisibility(boolean bVisibility) {
        mTvName.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
    }
    /**
     * 发送进度百分比展示控件显示与不显示
     */
    public void setProgressTvVisibility(boolean bVisibility) {
        mProgressTv.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
    }

    public void setProgressText(String text) {

        mProgressTv.setText(text);
    }
    /**
     * 显示名字
     */
    @Override
    public void setName(String szName) {
        mTvName.setText(szName);
    }

    /**
     * 当聊天界面销毁了, 那么需要释放资源.
     */
    @Override
    public void quitView() {
        mPresenter.quit();
    }

    /**
     * 得到消息对象
     */
    public ISDPMessage getMessage() {
        return mMessage;
    }

    /**
     * 给"发送状态"控件设置事件响应
     */
    public void setFailedIconClick(View.OnClickListener clickListener) {
        mSendStateIv.setOnClickListener(clickListener);
    }

    /**
     * 为聊天项目设置数据
     */
    public void setData(@NonNull final ISDPMessage message) {
        mMessage = message;
        mMessageTimeDivider.setData(message);
        messageTimeView.setData(message);
        // The avatar is loaded for the message's sender into the head view.
        AvatarManger.instance.displayAvatar(MessageUtils.getMessageSenderEntity(message), message.getSender(), mImgMyHead, true);
        mPresenter.setData(message);
        setMessageReadStatus(message);
    }

    private void setMessageReadStatus(@NonNull final ISDPMessage message) {
        String messageRead = message.getExtraValue("messageRead");
        // No extra, or a message that failed or is still sending: no read tip at all.
        if(messageRead == null || message.getStatus() == MessageStatus.SEND_FAIL ||message.getStatus()==MessageStatus.SEND_SENDING ){
            setUnreadTipVisibility(false);
            return;
        }
        if(MESSAGE_READ.equals(messageRead)){
            setUnreadTipVisibility(false);
        }else if(MESSAGE_UNREAD.equals(messageRead)){
            setUnreadTipVisibility(true);
            setReadText(mContext.getResources().getString(R.string.im_chat_message_unread));
        }else{
            setUnreadTipVisibility(true);
            try {
                setReadTime(messageRead);
            }catch (NumberFormatException ex){
                //do twice check avoid getExtraValue("messageRead") is not a long parameter in fact.
                // Such a value shows no tip, rather than the read text of a message shown before.
                setUnreadTipVisibility(false);
            }
        }
    }

    // Parses the value as seconds and converts to milliseconds, e.g. "120" becomes 120000 ms
    // before formatting as relative time; zero or a negative value leaves the time text empty, and
    // a non-numeric value throws to the caller.
    private void setReadTime(String messageRead) throws NumberFormatException {
        long readTimeMillis = Long.parseLong(messageRead);
        String relativeTime = "";
        if (readTimeMillis > 0) {
            readTimeMillis *= 1000;
            relativeTime = TimeUtils.getVTLastTime(readTimeMillis, true);
        }
        setReadText(mContext.getResources().getString(R.string.im_chat_message_read, relativeTime));
    }

    public void setChatItemHeadLongClick(IChatItemHeadLongClick iChatItemHeadLongClick) {
        this.mIChatItemHeadLongClick = iChatItemHeadLongClick;
        // The listener is attached here rather than in initView, so long clicks on the head are
        // not consumed until a callback is set.
        mImgMyHead.setOnLongClickListener(longClickHead);
    }

}
