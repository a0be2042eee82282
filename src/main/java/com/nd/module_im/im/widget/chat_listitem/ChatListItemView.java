/*
 * Base for chat message items that carry a file: it inflates the shared item layout and runs a
 * fixed sequence in setData for each bound message. After the base bind it hides the incoming
 * progress text and failure icon. It then lets the subclass build its content through makeContent,
 * shows transfer state via setFileStatus on the subclass's getSDPFile, and shows message status
 * via setMessageStatus. The incoming failure icon is wired to retry the download of that same
 * file.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 消息item基类
 *
 */
public abstract class ChatListItemView extends ChatListItemViewBase {

    protected TextView mProgressReceive;
    protected ImageView mFailReceive;

    public ChatListItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {

        // Inflates the themed item layout into this view and finds the incoming progress text and
        // failure icon before the superclass initialisation runs.
        StyleUtils.getThemeInflater(context, R.style.im_chat_IMModuleTheme)
                .inflate(R.layout.im_chat_sdpmsg_item, this, true);
        mProgressReceive = (TextView) findViewById(R.id.progress_receive);
        mFailReceive = (ImageView) findViewById(R.id.msg_status_receive);

        super.initView(context);

    }

    /* 给view填充数据 */

    @Override
    public void setData(ISDPMessage message) {
        // A null message is ignored, and the previous binding stays on screen.
        if (null == message) {
            return;
        }
        super.setData(message);
        // Incoming indicators are reset on every bind so a view bound again does not keep the
        // previous message's state; setFileStatus shows them again as needed.
        mProgressReceive.setVisibility(View.GONE);
        mFailReceive.setVisibility(View.GONE);
        makeContent();
        setFileStatus(getSDPFile());
        setMessageStatus(message);
        mFailReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAction(getSDPFile());
            }
        });

    }

    /**
     * Sends the same message object again through its conversation; nothing happens if the
     * conversation does not resolve.
     */
    protected void doResend(ISDPMessage message) {
        IConversation conv = _IMManager.instance.getConversation(message.getConversationId());
        if (conv != null) {
            conv.sendMessage(message);
        }
    }

    /**
     * 生成子类内容体
     */
    abstract void makeContent();

    /**
     * 设置item文件消息状态
     *
     * @param file ISDPFile
     */
    public void setFileStatus(ISDPFile file) {

        if (file == null || file.getStatus() == null) {
            return;
        }
        switch (file.getStatus()) {

            case TRANSMITTING:
                // mIsFromLocal picks the outgoing indicators; while transmitting, the text reads
                // for example 45%.
                if (mIsFromLocal) {
                    mProgressSend.setVisibility(View.VISIBLE);
                    mProgressSend.setText((int) getProgress(file) + "%");
                } else {
                    mProgressReceive.setVisibility(View.VISIBLE);
                    mProgressReceive.setText((int) getProgress(file) + "%");
                }
                break;
            case TRANSMIT_FAIL:
                if (mIsFromLocal) {
                    mProgressSend.setVisibility(View.GONE);
                    mFailSend.setVisibility(View.VISIBLE);
                } else {
                    mProgressReceive.setVisibility(View.GONE);
                    mFailReceive.setVisibility(View.VISIBLE);
                }
                break;
            case TRANSMIT_SUCCESS:
                if (mIsFromLocal) {
                    mProgressSend.setVisibility(View.GONE);
                    mFailSend.setVisibility(View.INVISIBLE);
                } else {
                    mProgressReceive.setVisibility(View.GONE);
                    mFailReceive.setVisibility(View.GONE);
                }
                break;

            default:

                break;
        }
    }

    /**
     * Last transfer fraction read by getProgress.
     */
    private double mProgress;

    /**
     * 获取文件上传/下载进度
     *
     * @param file ISDPFile
     */
    protected double getProgress(ISDPFile file) {
        if (file == null) {
            return 0;
        }
        mProgress = file.getTransmitProgress();

        // Converts the fraction to a whole percent by truncation: 0.456 becomes 45.6 and then 45.
        return (int) (mProgress * 100);
    }

    /**
     * 资源下载
     *
     * @param file ISDPFile
     */
    protected void downloadAction(ISDPFile file) {

        try {
            // Skips the download when the file is already present; an IMException is only logged.
            if (file != null && !file.isFileExists()) {
                file.download();
            }
        } catch (IMException e) {
            e.printStackTrace();
            Logger.e("chatLog", "do download action fail:" + e.getMessage());
        }

    }

    /**
     * 获取SDPFile
     *
     * @return ISDPFile
     */
    abstract ISDPFile getSDPFile();

}
