package nd.sdp.android.im.sdk.im.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

import nd.sdp.android.im.core.multiLanguage.BaseMessageHeader;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * Messages in a conversation. Implementations must be Serializable, and they must be Comparable so
 * that messages can be ordered. Each implementing class defines that order. Header lookup through
 * getHeader returns null when the header is absent, so callers must check for null.
 */
public interface ISDPMessage extends Serializable, Comparable<ISDPMessage> {

    /**
     * Extension key for the receipt value. Use it with getExtraValue, addExtValue and
     * removeExtraValue rather than repeating the literal.
     */
    String EXT_KEY_RECEIPT = "receipt";

    /**
     * 获得消息ID
     *
     * @return Long 服务器消息Id
     */
    long getMsgId();

    /**
     * 获取本地消息ID
     *
     * @return String 本地消息ID
     */
    String getLocalMsgID();

    /**
     * 获得发送人Uri
     *
     * @return String 发送人Uri
     */
    String getSender();

    /**
     * 获得接收人Uri
     *
     * @return String 接收人Uri
     */
    String getConversationId();

    /**
     * 获得时间
     *
     * @return Long 时间
     */
    long getTime();

    /**
     * 获得扩展字段
     *
     * @return String 扩展字段
     */
    @Nullable
    String getExtraValue(@NonNull String key);

    /**
     * 获得命名空间
     * @return 命名空间
     */
    String getContentType();

    /**
     * 获的内容
     * @return 内容
     */
    String getRawMessage();

    /**
     * 判断request是否从自己发出
     *
     * @return boolean 是否从自己发出
     */
    boolean isFromSelf();

    /**
     * 是否需要通知
     * @return true为是，false否
     */
    boolean isNeedNotify();

    /**
     * 是否已读
     * @return true为已读，false未读
     */
    boolean isRead();

    /**
     * 是否是阅后即焚消息
     *
     * @return true为是，false否
     */
    boolean isBurn();

    /**
     * 是否可以搜索
     *
     * @return true为是，false否
     */
    boolean isSearch();

    /**
     * 获取消息状态
     * @return 消息状态
     */
    MessageStatus getStatus();

    /**
     * 获取撤回标识
     *
     * @return 0正常消息，1撤回操作，2被撤回消息
     */
    int getRecallFlag();

    /**
     * 获取替换消息ID
     *
     * @return 替换消息的ID
     */
    String getReplaceId();

    /**
     * 设置撤回标识
     * @param flag
     */
    void setRecallFlag(int flag);

    /**
     * 设置消息状态
     *
     * @param status 消息状态
     */
    void setStatus(MessageStatus status);

    /**
     * 设置At消息，@something含义是something会接收到At消息推送
     *
     * @param atUids 要At的用户id列表
     */
    void setAtUids(String[] atUids);

    /**
     * 获取At消息列表，@something 含义是里面的人员会接收At消息推送
     * 可以多次添加进去
     * 
     * @return the atUids
     */
    String[] getAtUids();

    /**
     * @param name 自定义key
     * @param value 自定义Value
     * @param canSync  该扩展字段是否用于服务器推送，SDK层只是进行原样转发，不进行差异化处理
     */
    void addExtValue(@NonNull String name, @NonNull String value, boolean canSync);

    /**
     * 删除扩展值
     * @param key 扩展值的key
     * @param canSync 该扩展字段是否用于服务器推送，SDK层只是进行原样转发，不进行差异化处理
     */
    void removeExtraValue(@NonNull String key, boolean canSync);

    /**
     * 获取消息头， 目前可获取的消息头有
     * {@link nd.sdp.android.im.core.multiLanguage.MessageHeader_Expiration},
     * {@link nd.sdp.android.im.sdk.multiLanguage.MessageHeader_LanguageResource},
     * {@link nd.sdp.android.im.sdk.multiLanguage.MessageHeader_LanguageTemplate},
     * {@link nd.sdp.android.im.sdk.multiLanguage.MessageHeader_SupportLanguage}
     *
     * @param clz 消息头class类
     * @param <T> 消息头的泛型
     * @return 特定的消息头，没有则返回null
     */
    <T extends BaseMessageHeader> T getHeader(Class<T> clz);

    /**
     * 获取消息体原文
     *
     * @return 消息体原文
     */
    String getContentEncoding();
}
