/*
 * Represents one chat message that is persisted as a row of the "messages" SQLite table through
 * the ORM annotations, and converts between that stored or wire form and typed message subclasses.
 * Outgoing messages go through packMessage, which uses the parser picked by contentType to encode
 * rawMessage and build the header, and then getSendContent joins header, blank line and body.
 * Stored or serialized messages are first filled into a bare instance by parseFromCursor or
 * parseFromString, then unpackMessage decodes rawMessage into a subclass, copies the columns
 * across and re-checks any message still marked as sending. Extra values live in two places: the
 * JSON string mExtValues, which is persisted, and the in-memory mCachedExtraValue map, which is
 * never written to the database.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.IMessage;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.imCore.messageParser.IMessageParser;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParserFactory;
import nd.sdp.android.im.core.im.imUtils.IMSDKMessageUtils;
import nd.sdp.android.im.core.im.imUtils.PubFunction;
import nd.sdp.android.im.core.multiLanguage.BaseMessageHeader;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.core.orm.messageDb.MessageDbOperator;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.fileTransmit.CSFileUploadManager;
import nd.sdp.android.im.sdk.fileTransmit.ICSFileUploadListener;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * <strong>Description : </strong>
 * 该基类为自定义消息如要兼容，必须继承此类
 * <p>
 */
@Table(createTable = SDPMessageImpl.CREATE_TABLE_SQL,
        name = SDPMessageImpl.TABLE_NAME,
        execAfterTableCreated = SDPMessageImpl.INDEX_SQL)

public class SDPMessageImpl implements IMessage, ISDPMessage {
    public static final String TABLE_NAME = "messages";

    /**
     * Each column name is double-quoted and taken from the COLUMN_ constants, so renaming a
     * constant changes the schema, the ORM mapping and parseFromCursor together. localMsgId is the
     * primary key, and msgId and contentType are declared not null.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ( \""
            + SDPMessageImpl.COLUMN_LOCAL_MSG_ID
            + "\"  varchar(60) PRIMARY KEY not null,\""
            + SDPMessageImpl.COLUMN_RECALL_FLAG
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_EXT2
            + "\"  TEXT,\""
            + SDPMessageImpl.COLUMN_TIME
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_MSG_ID
            + "\"  INTEGER NOT NULL,\""
            + SDPMessageImpl.COLUMN_RAW_MESSAGE
            + "\"  TEXT,\""
            + SDPMessageImpl.COLUMN_INBOX_MSG_ID
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_ENTITY_GROUP_TYPE
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_CONTENT_TYPE
            + "\"  varchar(20) not null,\""
            + SDPMessageImpl.COLUMN_CONTENT_ENCODING
            + "\"  varchar(20),\""
            + SDPMessageImpl.COLUMN_EXT_VALUE
            + "\"  TEXT,\""
            + SDPMessageImpl.COLUMN_IS_RESEND
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_CONVERSATION_ID
            + "\"  varchar(20),\""
            + SDPMessageImpl.COLUMN_STATUS
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_SEARCH_TEXT
            + "\"  TEXT,\""
            + SDPMessageImpl.COLUMN_SEQ
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_EXT1
            + "\"  TEXT,\""
            + SDPMessageImpl.COLUMN_REPLACE_ID
            + "\"  TEXT,\""
            + SDPMessageImpl.COLUMN_HEADER
            + "\"  TEXT,\""
            + SDPMessageImpl.COLUMN_QOSFLAG
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_LOCAL_PATH
            + "\"  varchar(200),\""
            + SDPMessageImpl.COLUMN_IS_READ
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_SENDER
            + "\"  varchar(20),\""
            + SDPMessageImpl.COLUMN_IS_ACK
            + "\"  INTEGER,\""
            + SDPMessageImpl.COLUMN_MSG_SEQ
            + "\"" + "  BIGINT" + " )";

    /**
     * Two statements joined by a semicolon, with four %s placeholders that must be filled in
     * String.format style before execution. The first builds a unique index on (conversationId,
     * msgid), which SQLite matches case-insensitively to the msgId column. The second builds a
     * plain index on (conversationId, time, isRead).
     */
    public static final String INDEX_SQL = "CREATE UNIQUE INDEX "
            + "unique_index_%s ON %s"
            + " (conversationId,msgid);create index index_"
            + "%s on %s (conversationId,time,isRead)";

    public static final String COLUMN_HEADER = "header";
    public static final String COLUMN_LOCAL_MSG_ID = "localMsgId";
    public static final String COLUMN_QOSFLAG = "qosflag";
    public static final String COLUMN_MSG_ID = "msgId";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_EXT_VALUE = "ext_values";
    public static final String COLUMN_SEARCH_TEXT = "searchText";
    public static final String COLUMN_RAW_MESSAGE = "rawMessage";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_IS_READ = "isRead";
    public static final String COLUMN_REPLACE_ID = "replaceId";
    public static final String COLUMN_CONVERSATION_ID = "conversationId";
    public static final String COLUMN_INBOX_MSG_ID = "inBoxMsgId";
    public static final String COLUMN_CONTENT_ENCODING = "contentEncoding";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_LOCAL_PATH = "localPath";
    public static final String COLUMN_IS_ACK = "isAck";
    public static final String COLUMN_ENTITY_GROUP_TYPE = "entityGroupType";
    public static final String COLUMN_IS_RESEND = "isResend";
    /**
     * "wseq" backs mWseq, the sync breakpoint returned by getSeq. It is separate from msgSeq,
     * which backs mMsgSeq.
     */
    public static final String COLUMN_SEQ = "wseq";
    public static final String COLUMN_MSG_SEQ = "msgSeq";
    public static final String COLUMN_EXT1 = "ext1";
    public static final String COLUMN_EXT2 = "ext2";
    public static final String COLUMN_RECALL_FLAG = "recall_flag";

    /**
     * Values held in mQosFlag. setQosFlag refuses any change once the flag equals BURN, and
     * packMessage sets RECEIPT whenever the message carries a non-empty @ list.
     */
    protected static final int SEND_OFFLINE = 0;
    protected static final int SEND_ONLINE_ONLY = 1;
    protected static final int BURN = 2;
    //接收回执
    public static final int RECEIPT = 4;
    /**
     * Extra-value key whose presence, with a non-empty value in either extra-value store, makes
     * isUploadSuccess return true.
     */
    public static final String KEY_UPLOAD = "upload";
    //用来存储消息内容
    @Column(column = COLUMN_RAW_MESSAGE)
    protected String rawMessage;

    /**
     * 标记消息发送状态，如：未发送，正在发送，已发送，已送达
     * 具体类型查看MessageStatus
     */
    @Column(column = COLUMN_STATUS)
    protected int messageStatus;

    /**
     * 是否保存数据库，默认为true
     */
    @Transient
    protected boolean isSaveDb = true;

    /**
     * 存储消息需要扩展的键值,添加值通过addExtValue
     */
    @Transient
    protected HashMap<String, String> mCachedExtraValue = new HashMap<String, String>();

    /**
     * Filled by setAtUids for outgoing messages or by parseHeaders from the "Content-At" header. A
     * non-empty list adds the Content-At header line and switches the QoS flag to RECEIPT in
     * packMessage.
     */
    @Transient
    private String[] mAtUidList;

    /**
     * Not persisted and has no setter here. unpackMessage copies it to the decoded message.
     */
    @Transient
    private boolean mIsNeedAck = true;

    /**
     * Server message id. equals treats it as an identity only when both messages are RECEIVED or
     * SEND_SUCCESS, and hashCode falls back to it only when it is positive.
     */
    @Column(column = COLUMN_MSG_ID)
    @NotNull
    private long mMsgId;

    /**
     * Zero means not yet assigned. getMsgSeq then draws a value from PubFunction and keeps it,
     * while rows loaded from the database keep their stored value.
     */
    @Column(column = COLUMN_MSG_SEQ)
    private long mMsgSeq;


    /**
     * Copied verbatim between instances and emitted in toString. setMessageEncoding is its public
     * setter.
     */
    @Column(column = COLUMN_CONTENT_ENCODING)
    protected String mContentEncoding;

    /**
     * Inbox message id, defaulting to 0. It is persisted and carried over by unpackMessage.
     */
    @Column(column = COLUMN_INBOX_MSG_ID)
    private long mInBoxMsgId = 0L;
    /**
     * 消息重发标记
     */
    @Column(column = COLUMN_IS_RESEND)
    private int mIsResend = 0;

    /**
     * Not persisted. It is protected so subclasses can change the default of true that
     * isNeedShowInConversation reports.
     */
    @Transient
    protected boolean isNeedShowInConversation = true;

    /**
     * Not persisted. It is only read through isNeedFeedback.
     */
    @Transient
    protected boolean isNeedFeedback = true;

    /**
     * Not persisted, so any instance rebuilt from the database starts as ONLINE. isNeedNotify
     * returns false only for COMPLETE.
     */
    @Transient
    private MessageOrigin mMessageOrigin = MessageOrigin.ONLINE;

    /**
     * In-memory flag set through setIsListen. It is not copied by unpackMessage.
     */
    @Transient
    private boolean mIsListen = false;

    /**
     * Stored as the int value of EntityGroupType. Once it holds the CNF value, setEntityGroupType
     * leaves it unchanged, and unpackMessage decodes only P2P and GROUP.
     */
    @Column(column = COLUMN_ENTITY_GROUP_TYPE)
    protected int mEntityGroupType;

    /**
     * 消息发送方
     */
    @Column(column = COLUMN_SENDER)
    protected String sender;

    /**
     * Selects the IMessageParser used to encode or decode rawMessage. unpackMessage replaces an
     * empty value with the RICH content type before choosing a parser.
     */
    @Column(column = COLUMN_CONTENT_TYPE)
    protected String contentType;

    /**
     * Stored as 1 for read and 0 for unread. isRead treats any value other than 1 as unread.
     */
    @Column(column = COLUMN_IS_READ)
    protected int isRead;

    /**
     * Sync breakpoint value loaded from the "wseq" column and copied by unpackMessage. There is no
     * public setter.
     */
    @Column(column = COLUMN_SEQ)
    private int mWseq;

    /**
     * Defaults to an empty string. parseFromCursor may overwrite it with null when the column is
     * NULL.
     */
    @Column(column = COLUMN_REPLACE_ID)
    protected String replaceId = "";

    /**
     * Recall marker, persisted and copied by unpackMessage. Its values are not interpreted in this
     * class.
     */
    @Column(column = COLUMN_RECALL_FLAG)
    private int mRecallFlag = 0;

    /**
     * Starts at 0 (SEND_OFFLINE). Once it reaches BURN, setQosFlag ignores further changes.
     */
    @Column(column = COLUMN_QOSFLAG)
    protected int mQosFlag = 0;

    /**
     * 会话Id
     */
    @Column(column = COLUMN_CONVERSATION_ID)
    protected String mConversationId;

    /**
     * In-memory only, so it is lost when a message is reloaded from the database.
     */
    @Transient
    private int mPlatformType = 0;

    /**
     * 用户存储用户自定义的扩展值
     */
    @Column(column = COLUMN_EXT_VALUE)
    protected String mExtValues;

    /**
     * Primary sort key in compareTo, with mMsgId used to break ties.
     */
    @Column(column = COLUMN_TIME)
    protected long time;

    /**
     * 发送本地消息时以此字段的字符串为依据，内容为： system.current-millis-uuid
     */
    @NoAutoIncrement
    @Id
    @NotNull
    @Column(column = COLUMN_LOCAL_MSG_ID)
    private String mLocalMsgId = new StringBuffer().append(System.currentTimeMillis()).append("-").append(UUID.randomUUID()).toString();

    /**
     * Persisted file path. setFilePath also pushes it into the subclass's upload file when there
     * is one.
     */
    @Column(column = COLUMN_LOCAL_PATH)
    protected String localPath;

    /**
     * Raw header text kept for persistence. setHeader stores it and rebuilds mHeaderMap,
     * mAtUidList and mIsAtMe from it.
     */
    @Column(column = COLUMN_HEADER)
    private String mHeaderString;

    /**
     * Stored as 1 or 0 through setIsAck, and read back by isAck as equal to 1.
     */
    @Column(column = COLUMN_IS_ACK)
    private int mIsAck;

    /**
     * Set only by parseHeaders, when the sender is not the current user and the current URI
     * appears in the Content-At list, compared case-insensitively.
     */
    @Transient
    private boolean mIsAtMe = false;

    /**
     * Only ever switched on, by setIsSearch. Nothing in this class resets it.
     */
    @Transient
    private boolean mIsSearch = false;

    /**
     * Not persisted. It is exposed through isNeedCacheOnEmptyConversationId and is true unless a
     * subclass changes it.
     */
    @Transient
    protected boolean isNeedCacheOnEmptyConversationId = true;

    /**
     * Never assigned in this class, so getDefaultRemainTime returns 0 unless a subclass sets it.
     */
    @Transient
    protected int mDefaultRemainTime;

    /**
     * Null until setHeader runs. While it is null, getHeader returns null for every header class.
     */
    @Transient
    protected Map<String, String> mHeaderMap;

    /**
     * 供搜索使用的字段
     */
    @Column(column = COLUMN_SEARCH_TEXT)
    String searchText;

    /**
     * 拓展列字段
     */
    @Column(column = COLUMN_EXT1)
    String ext1;
    /**
     * Generic extension column, copied as-is by parseFromCursor and unpackMessage.
     */
    @Column(column = COLUMN_EXT2)
    String ext2;

    /**
     * Prefixes written by createSendMessageHeader, each header line ending in CRLF. parseHeaders
     * reads the @ list back under the key "Content-At".
     */
    protected final static String CONTENT_TYPE = "Content-Type:";
    protected final static String LINE_SEPARATOR = "\r\n";
    protected final static String CONTENT_AT = "Content-At:";


    /**
     * 判断两消息是否相同依据如下两个条件
     * 1 本地消息id（localMsgId）相同
     * 2 同一会话ID下，消息id相同，且两条消息都是从服务器接收或已发送成功的消息
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test already rejects null. A message whose localMsgId is null never
        // matches anything.
        if (o != null && o instanceof SDPMessageImpl) {
            SDPMessageImpl msg = (SDPMessageImpl) o;
            if (msg.mLocalMsgId != null) {
                // Rule one: identical local ids. This covers the same message reloaded from the
                // database before or after the server assigned an id.
                if (msg.mLocalMsgId.equals(mLocalMsgId)) {
                    return true;
                }

                //同一会话下且消息ID相同，且消息ID来自服务器
                if (msg.getConversationId() != null && msg.getConversationId()
                        .equals(mConversationId) && msg.mMsgId == mMsgId
                        && isMsgIdFromServer(this)
                        && isMsgIdFromServer(msg)) {
                    // Rule two: the same conversation and msgId, with both statuses taken from the
                    // server. For example, two copies in conversation "c1" with msgId 42, one
                    // RECEIVED and one SEND_SUCCESS, are equal, but they are not equal if either
                    // is still SEND_SENDING.
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMsgIdFromServer(SDPMessageImpl msg) {
        return msg.getStatus() == MessageStatus.RECEIVED || msg.getStatus() == MessageStatus.SEND_SUCCESS;
    }

    @Override
    public int hashCode() {
        // The local id hash is used first. A positive server id is narrowed to int as the next
        // choice, and otherwise identity hashing applies.
        if (mLocalMsgId != null) {
            return mLocalMsgId.hashCode();
        } else if (mMsgId > 0) {
            return (int) mMsgId;
        }
        return super.hashCode();
    }

    @Override
    public String getContentEncoding() {
        return mContentEncoding;
    }

    /**
     * 获取会话ID
     */
    public String getConversationId() {
        return mConversationId;
    }

    /**
     * 获取服务器消息产生的断点标识，供消息同步使用.<br>
     * 业务禁止调用
     */
    public int getSeq() {
        return mWseq;
    }

    /**
     * 获取收件箱消息ID
     */
    public long getInboxMsgId() {
        return mInBoxMsgId;
    }

    /**
     * 获取消息重发标记
     */
    public int getResend() {
        return mIsResend;
    }

    /**
     * @param nResend 设置重发标记
     */
    public void setResendAndSave(int nResend) {
        // Writes synchronously on the calling thread, unlike updateToDB, which defers the write to
        // the io scheduler.
        this.mIsResend = nResend;
        MessageDbOperator.saveOrUpdate(this);
    }

    /**
     * 获取qosflag<br>
     */
    public int getQosFlag() {
        return mQosFlag;
    }

    /**
     * @param qosFlag 来设置qosFlag<br>
     */
    public void setQosFlag(int qosFlag) {
        // BURN is sticky. For example, with mQosFlag == 2 a call to setQosFlag(4) from packMessage
        // has no effect.
        if (mQosFlag != BURN) {
            this.mQosFlag = qosFlag;
        }
    }

    /**
     * 获取本地消息ID
     *
     * @return
     */
    public String getLocalMsgID() {
        return mLocalMsgId;
    }

    /**
     * @param atUids 被@的uid列表
     */
    public void setAtUids(String[] atUids) {
        mAtUidList = atUids;
    }

    public String[] getAtUids() {
        return mAtUidList;
    }

    /**
     * 获取消息头
     *
     * @param headerInterfaceClass
     * @return
     */
    @Override
    public <T extends BaseMessageHeader> T getHeader(Class<T> headerInterfaceClass) {
        // Builds a fresh header instance by reflection, which needs an accessible no-arg
        // constructor, and looks up its key in mHeaderMap. It returns null when the class is null,
        // no header was parsed, the value is empty or instantiation fails.
        if (headerInterfaceClass == null) {
            return null;
        }
        T header = null;
        try {
            header = headerInterfaceClass.newInstance();

            if (mHeaderMap == null) return null;

            String value = mHeaderMap.get(header.getKey());

            if (!TextUtils.isEmpty(value)) {
                header.setValue(value);
                return header;
            }


        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 该消息是否为阅后即焚消息<br>
     */
    public boolean isBurn() {
        // Always false here. Subclasses can override it.
        return false;
    }

    public void setConversationId(String pConversationId) {
        this.mConversationId = pConversationId;
    }

    public long getMsgId() {
        return this.mMsgId;
    }

    public SDPMessageImpl() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long pTime) {
        time = pTime;
    }

    /**
     * 得到消息的发送方
     *
     * @return
     */
    public String getSender() {
        return sender;
    }

    public void setSender(String pFrom) {
        this.sender = pFrom;
    }

    public
    @NonNull
    MessageStatus getStatus() {
        // Converts the stored int through MessageStatus.getType on each call.
        return MessageStatus.getType(messageStatus);
    }

    /**
     * 设置消息的状态
     */
    public void setStatus(MessageStatus pStatus) {
        // A null status is only logged and the current status is kept. Setting SEND_FAIL also sets
        // the resend flag to 1, and no other status clears it.
        if (pStatus == null) {
            Logger.e("chatLog", "input status is null：" + getDebugString() + "," + IMSDKGlobalVariable.getCurrentUri());
        } else {
            this.messageStatus = pStatus.getValue();

            if (this.messageStatus == MessageStatus.SEND_FAIL.getValue()) {
                this.mIsResend = 1;
            }
        }
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public boolean isNeedFeedback() {
        return isNeedFeedback;
    }

    public void setRawMessage(String pRawMessage) {
        this.rawMessage = pRawMessage;
    }

    public boolean isRead() {
        return isRead == 1 ? true : false;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead ? 1 : 0;
    }

    public boolean isSaveDb() {
        return isSaveDb;
    }

    /**
     * @param key
     * @param value
     * @param needSaveToDb 参数为false时，会缓存到内存中，减少对sqlite的读写
     *                     增加需要保存的扩展值
     */
    public void addExtValue(@NonNull String key, @NonNull String value, boolean needSaveToDb) {
        // An empty key or value is silently ignored. With needSaveToDb true, the pair is merged
        // into the persisted JSON and written asynchronously. Otherwise it lives only in
        // mCachedExtraValue and disappears with this object.
        if (TextUtils.isEmpty(key)
                || TextUtils.isEmpty(value)) {
            return;
        }

        //如果需要数据库持久化

        if (needSaveToDb) {

            if (addToExtraValueMap(key, value)) {
                updateToDB();
            }
        } else {
            mCachedExtraValue.remove(key);
            mCachedExtraValue.put(key, value);
        }

    }

    /**
     * Parses mExtValues, replaces any existing entry for the key, then reserializes. For example,
     * {"a":"1"} with ("b","2") becomes an object holding both keys. Malformed JSON returns false
     * and leaves mExtValues untouched, so addExtValue skips the database write.
     */
    protected boolean addToExtraValueMap(String key, String value) {
        try {
            JSONObject extraValueJSON;
            if (TextUtils.isEmpty(mExtValues))
                extraValueJSON = new JSONObject();
            else
                extraValueJSON = new JSONObject(mExtValues);
            if (extraValueJSON.has(key)) {
                Logger.w("SDPMessageImpl", "key has already exist which value is:" + extraValueJSON.get(key));
                extraValueJSON.remove(key);
            }
            extraValueJSON.put(key, value);
            mExtValues = extraValueJSON.toString();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fire-and-forget: the caller returns before the write happens, and the row reflects whatever
     * state this object has when saveOrUpdate runs on the io thread.
     */
    private void updateToDB() {
        final SDPMessageImpl impl = this;
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                MessageDbOperator.saveOrUpdate(impl);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * needSaveToDb chooses which store to edit. A persistent removal rewrites the database even
     * when the key was absent, and does nothing when mExtValues is empty.
     */
    public void removeExtraValue(@NonNull String key, boolean needSaveToDb) {
        if (TextUtils.isEmpty(key))
            return;
        if (needSaveToDb) {
            if (!TextUtils.isEmpty(mExtValues))
                try {
                    JSONObject extraValueJSON = new JSONObject(mExtValues);
                    extraValueJSON.remove(key);
                    mExtValues = extraValueJSON.toString();

                    updateToDB();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        } else {
            mCachedExtraValue.remove(key);
        }
    }

    /**
     * The persisted JSON wins, with optString giving "" for a missing key. Only then is the
     * in-memory cache consulted, so a key found in neither store returns null rather than "".
     */
    public String getExtraValue(String key) {
        String extra = "";
        if (!TextUtils.isEmpty(mExtValues)) {
            try {
                JSONObject extraValueJSON = new JSONObject(mExtValues);
                extra = extraValueJSON.optString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(extra)) {
            return mCachedExtraValue.get(key);
        }
        return extra;
    }

    /**
     * If no parser is registered for contentType, rawMessage is left as it was, but the header is
     * still rebuilt. A non-empty @ list then requests RECEIPT unless the flag is already BURN.
     */
    public void packMessage() {
        IMessageParser pack = MessageParserFactory.instance.getParser(contentType);
        if (pack != null) {
            this.rawMessage = pack.encodeMessage(this);
        }
        mHeaderString = createSendMessageHeader();
        if (mAtUidList != null && mAtUidList.length > 0) {
            setQosFlag(RECEIPT);
        }
    }

    /**
     * Returns a new, usually subclassed, message and leaves this instance as a plain carrier. It
     * yields null for an unknown group type, an empty rawMessage, a decoder returning null, or a
     * group type other than P2P or GROUP.
     */
    public SDPMessageImpl unpackMessage() {
        EntityGroupType entityGroupType = EntityGroupType
                .getType(mEntityGroupType);
        SDPMessageImpl target;

        if (entityGroupType == null || TextUtils.isEmpty(rawMessage)) {
            return null;
        }

        switch (entityGroupType) {
            case P2P:
            case GROUP:
                IMessageParser unPack;
                // This also rewrites this.contentType, and the rewritten value is what gets copied
                // to the target.
                if (TextUtils.isEmpty(contentType)) {
                    //不带Content-Type的消息统认为是富媒体消息
                    contentType = ContentType.RICH.getStringValue();
                }

                unPack = MessageParserFactory.instance.getParser(contentType);
                if (unPack != null) {
                    target = unPack.decodeMessage(rawMessage);
                    if (target == null) {
                        return null;
                    }
                } else {
                    // Content types with no registered parser still produce a message, as
                    // CustomMessageImpl, instead of being dropped.
                    target = new CustomMessageImpl();
                }

                target.mExtValues = this.mExtValues;
                target.setRawMessage(rawMessage);
                // The sender is set before setHeader further down, so that the isFromSelf check in
                // parseHeaders computes isAtMe correctly.
                target.setSender(sender);
                target.setConversationId(mConversationId);
                target.setTime(time);
                target.setEntityGroupType(entityGroupType);
                target.setRead(isRead == 1);
                // setStatus marks SEND_FAIL messages for resend, but the later copy of mIsResend
                // overwrites the flag with this row's stored value.
                target.setStatus(this.getStatus());
                target.mWseq = this.mWseq;
                target.mInBoxMsgId = this.mInBoxMsgId;
                target.mMsgId = this.mMsgId;
                target.mLocalMsgId = this.mLocalMsgId;
                target.mExtValues = this.mExtValues;
                target.mIsNeedAck = this.mIsNeedAck;
                target.mRecallFlag = this.mRecallFlag;
                target.mIsResend = this.mIsResend;
                target.mQosFlag = this.mQosFlag;
                target.mMsgSeq = this.mMsgSeq;
                // Pushes the stored path into the decoded message's upload file when its subclass
                // provides one.
                target.setFilePath(localPath);
                target.setHeader(mHeaderString);
                target.setContentType(contentType);
                target.searchText = searchText;
                target.ext1 = ext1;
                target.ext2 = ext2;
                target.mIsAck = this.mIsAck;
                target.mContentEncoding = this.mContentEncoding;
                target.replaceId = replaceId;
                // A non-empty "compress" extra value, in either store, marks the original picture
                // for compression again.
                if (target instanceof PictureMessageImpl && !TextUtils.isEmpty(this.getExtraValue("compress"))) {
                    PictureMessageImpl pictureMessage = (PictureMessageImpl) (target);
                    pictureMessage.getOriPicture().setNeedCompress();
                }
                // This runs last so that the check sees the fully populated target, including its
                // upload file path.
                setMessageStatus(target);
                break;

            default:
                Logger.e("chatLog", "unknown entity group type:" + mEntityGroupType);
                return null;
        }

        return target;
    }

    /**
     * Acts only on a SEND_SENDING message with a conversation id. An active upload for the file
     * path counts as sending and registers the target, which must implement ICSFileUploadListener,
     * as a listener. Otherwise the core operator is asked about this instance. If nothing is
     * sending, the target is marked SEND_FAIL and saved synchronously.
     */
    private void setMessageStatus(SDPMessageImpl target) {
        if (target != null && getStatus() == MessageStatus.SEND_SENDING && !TextUtils.isEmpty(mConversationId)) {
            SDPFileImpl sdpFile = target.getUploadFile();
            boolean isSending = false;
            CSFileUploadManager manager = UploadManagerFactory.INSTANCE.getUploadManager(mConversationId);
            if (sdpFile == null || !manager.isUploading(sdpFile.getPath())) {
                isSending = _IMManager.instance.getCoreOperator().isMessageSending(this);
            } else {
                isSending = true;
                manager.addUploadListener((ICSFileUploadListener) target);
            }

            if (!isSending) {
                target.setStatus(MessageStatus.SEND_FAIL);
                MessageDbOperator.saveOrUpdate(target);
            }
        }
    }

    @Override
    public int compareTo(ISDPMessage another) {
        if (another == null) {
            return -1;
        }
        if (this.time > another.getTime()) {
            return 1;
        } else {
            if (this.time == another.getTime()) {
                if (this.mMsgId > another.getMsgId()) {
                    return 1;
                } else if (this.mMsgId == another.getMsgId()) {
                    return 0;
                }
            }
            return -1;
        }
    }

    /**
     * Null here. Subclasses that transfer files return their file so that setFilePath and
     * setMessageStatus can use it.
     */
    public SDPFileImpl getUploadFile() {
        return null;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Package-private. unpackMessage uses it to restore the persisted path into both the file
     * object and localPath.
     */
    void setFilePath(String filePath) {
        SDPFileImpl file = getUploadFile();
        if (file != null) {
            file.setPath(filePath);
        }
        this.localPath = filePath;
    }

    public void setFile(SDPFileImpl file) {

    }

    public EntityGroupType getEntityGroupType() {
        return EntityGroupType.getType(mEntityGroupType);
    }

    public void setEntityGroupType(EntityGroupType pEntityGroupType) {
        // A message already marked CNF keeps that type whatever is passed in.
        if (mEntityGroupType != EntityGroupType.CNF.getValue())
            mEntityGroupType = pEntityGroupType.getValue();
    }

    public boolean isAck() {
        return mIsAck == 1;
    }

    public void setIsAck(boolean isAck) {
        this.mIsAck = isAck ? 1 : 0;
    }

    /**
     * Calling toString can have side effects: when rawMessage is null it runs packMessage, which
     * sets rawMessage and the header and may change the QoS flag. The path of an existing transmit
     * file is preferred over the stored localPath.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            /**没有rawmessage字段重新打包*/
            if (rawMessage == null) {
                packMessage();
            }
            json.put(COLUMN_RAW_MESSAGE, rawMessage);
            json.put(COLUMN_CONTENT_TYPE, contentType);
            json.put(COLUMN_CONTENT_ENCODING, mContentEncoding);
            json.put(COLUMN_MSG_ID, mMsgId);
            json.put(COLUMN_TIME, time);
            File file = getTransmitFile();
            if (file != null && file.exists()) {
                json.put(COLUMN_LOCAL_PATH, file.getAbsolutePath());
            } else if (!TextUtils.isEmpty(localPath)) {
                json.put(COLUMN_LOCAL_PATH, localPath);
            }
            json.put("messageStatus", messageStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null here. toString uses an override to report the path of a file that actually exists.
     */
    protected File getTransmitFile() {
        return null;
    }

    /**
     * Reads only rawMessage, contentEncoding, contentType, localPath and messageStatus, with
     * optString giving "" for missing keys. msgId and time, which toString writes, are not
     * restored, and unpackMessage resolves the group type from the field's default value.
     */
    public static SDPMessageImpl parseFromString(String msgString) {
        if (TextUtils.isEmpty(msgString)) {
            return null;
        }

        SDPMessageImpl target = null;
        try {
            JSONObject jsonObject = new JSONObject(msgString);
            SDPMessageImpl message = new SDPMessageImpl();
            message.setRawMessage(jsonObject.optString("rawMessage"));
            message.mContentEncoding = jsonObject.optString("contentEncoding");
            message.contentType = jsonObject.optString("contentType");
            message.localPath = jsonObject.optString("localPath");
            message.messageStatus = jsonObject.optInt("messageStatus");
            target = message.unpackMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return target;
    }

    public String getReplaceId() {
        return this.replaceId;
    }

    /**
     * Compact identity string used in log output, such as the null-status log in setStatus.
     */
    public String getDebugString() {
        return "msgid=" + mMsgId + ",conversationId=" + mConversationId + ",localMsgId=" + mLocalMsgId + ",time=" + time;
    }

    public int getRecallFlag(){return mRecallFlag;}

    public void setRecallFlag(int pRecallFlag){ mRecallFlag = pRecallFlag;}

    public int getPlatformType() {
        return mPlatformType;
    }

    public void setPlatformType(int platformType) {
        this.mPlatformType = platformType;
    }

    public boolean isFromSelf() {
        // Exact, case-sensitive comparison with the current user URI. Returns false when there is
        // no sender.
        return sender != null && sender.equals(IMSDKGlobalVariable.getCurrentUri());
    }

    public boolean isNeedNotify() {
        return mMessageOrigin != MessageOrigin.COMPLETE;
    }

    public boolean isNeedShowInConversation() {
        return isNeedShowInConversation;
    }

    public String getFilePath() {
        return this.localPath;
    }

    public void setMsgId(long id) {
        this.mMsgId = id;
    }

    public void setMessageOrigin(MessageOrigin origin) {
        this.mMessageOrigin = origin;
    }

    public MessageOrigin getMessageOrigin() {
        return this.mMessageOrigin;
    }

    public boolean isNeedAck() {
        return mIsNeedAck;
    }

    public boolean isListen() {
        return mIsListen;
    }

    public void setIsListen(boolean isListen) {
        this.mIsListen = isListen;
    }

    public void setMessageEncoding(String encoding) {
        mContentEncoding = encoding;
    }

    public void setInBoxMsgId(long msgId) {
        this.mInBoxMsgId = msgId;
    }

    public void setContentType(String pContentType) {
        this.contentType = pContentType;
    }

    public void reset() {
        // Uses the same millis-UUID format as the field initializer, giving the message a fresh
        // primary key so it can be saved again as a new row.
        mLocalMsgId = new StringBuffer().append(System.currentTimeMillis()).append("-").append(UUID.randomUUID()).toString();
    }

    /**
     * @return 获取消息的编码数据
     */
    @Override
    public String getSendContent() {
        // Packs only when rawMessage is empty, but rebuilds the header on every call. For example,
        // content type "text" with @ list {"u1","u2"} yields
        // "Content-Type:text\r\nContent-At:u1,u2\r\n\r\n" followed by the body, and the blank line
        // separates header from body.
        if (TextUtils.isEmpty(rawMessage)) {
            packMessage();
        }
        return createSendMessageHeader() + LINE_SEPARATOR + rawMessage;
    }

    /**
     * @return 创建消息头
     */
    protected String createSendMessageHeader() {
        StringBuilder bf = new StringBuilder();
        bf.append(CONTENT_TYPE).append(contentType).append(LINE_SEPARATOR);

        if (!TextUtils.isEmpty(getAtUidsContent())) {
            bf.append(CONTENT_AT).append(getAtUidsContent()).append(LINE_SEPARATOR);
        }


        return bf.toString();
    }

    /**
     * Joins the @ list with commas, for example {"u1","u2"} becomes "u1,u2". It returns null for a
     * null or empty list so that the header line is omitted.
     */
    private String getAtUidsContent() {
        if (mAtUidList == null || mAtUidList.length <= 0) {
            return null;
        }
        final StringBuilder atList = new StringBuilder();
        for (int i = 0, size = mAtUidList.length; i < size; i++) {
            if (i > 0) {
                atList.append(",");
            }
            atList.append(mAtUidList[i]);
        }

        return atList.toString();
    }


    /**
     * @return 消息同步序号
     */
    @Override
    public long getMsgSeq() {
        // The getter assigns a value on first use, so the first call on an unsaved message fixes
        // its sequence number for later saves.
        if (mMsgSeq == 0) {
            mMsgSeq = PubFunction.getMsgSeq();
        }
        return mMsgSeq;
    }

    public void setMsgSeq(long pMsgSeq) {
        mMsgSeq = pMsgSeq;
    }

    /**
     * 将游标中的即时消息内容转换成即时消息对象
     *
     * @param cursor
     * @return
     */
    public static SDPMessageImpl parseFromCursor(Cursor cursor) {
        // The cursor must already be positioned on a row whose projection includes every listed
        // column. The sender is read before setHeader so that isAtMe is computed correctly. The
        // row is returned as the decoded subclass from unpackMessage, or null.
        if (cursor == null) return null;
        SDPMessageImpl message = new SDPMessageImpl();
        message.mWseq = cursor.getInt(cursor.getColumnIndex(COLUMN_SEQ));
        message.mMsgId = cursor.getLong(cursor.getColumnIndex(COLUMN_MSG_ID));
        message.mLocalMsgId = cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_MSG_ID));
        message.localPath = cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_PATH));
        message.mConversationId = cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_ID));
        message.mIsAck = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ACK));
        message.mInBoxMsgId = cursor.getLong(cursor.getColumnIndex(COLUMN_INBOX_MSG_ID));
        message.isRead = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ));
        message.contentType = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TYPE));
        message.mContentEncoding = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_ENCODING));
        message.ext1 = cursor.getString(cursor.getColumnIndex(COLUMN_EXT1));
        message.ext2 = cursor.getString(cursor.getColumnIndex(COLUMN_EXT2));
        message.mEntityGroupType = cursor.getInt(cursor.getColumnIndex(COLUMN_ENTITY_GROUP_TYPE));
        message.mExtValues = cursor.getString(cursor.getColumnIndex(COLUMN_EXT_VALUE));
        message.searchText = cursor.getString(cursor.getColumnIndex(COLUMN_SEARCH_TEXT));
        message.messageStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
        message.mRecallFlag = cursor.getInt(cursor.getColumnIndex(COLUMN_RECALL_FLAG));
        message.replaceId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLACE_ID));
        message.rawMessage = cursor.getString(cursor.getColumnIndex(COLUMN_RAW_MESSAGE));
        message.time = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
        message.sender = cursor.getString(cursor.getColumnIndex(COLUMN_SENDER));
        message.mIsResend = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_RESEND));
        message.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_HEADER)));
        message.mQosFlag = cursor.getInt(cursor.getColumnIndex(COLUMN_QOSFLAG));
        message.mMsgSeq = cursor.getLong(cursor.getColumnIndex(COLUMN_MSG_SEQ));
        return message.unpackMessage();
    }

    @Override
    public boolean isSearch() {
        return mIsSearch;
    }

    public void setIsSearch() {
        mIsSearch = true;
    }

    /**
     * 判断是否上传成功
     *
     * @return
     */
    public boolean isUploadSuccess() {
        // Checks both extra-value stores through getExtraValue.
        return !TextUtils.isEmpty(getExtraValue(KEY_UPLOAD));
    }


    public boolean isAtMe() {
        return mIsAtMe;
    }

    public void setLocalMessageId(@NonNull String localMsgId) {
        this.mLocalMsgId = localMsgId;
    }

    public void setHeader(String pHeader) {
        mHeaderString = pHeader;
        parseHeaders(pHeader);
    }

    /**
     * When the header has no Content-At value, mAtUidList and mIsAtMe keep whatever values they
     * already had. The @ check runs only for messages from other users and stops at the first
     * match.
     */
    protected void parseHeaders(String header) {
        mHeaderMap = IMSDKMessageUtils.getHeaderMap(header);

        String atUids = mHeaderMap.get("Content-At");

        if (!TextUtils.isEmpty(atUids)) {
            mAtUidList = atUids.split(",");
            if (!isFromSelf()) {
                for (String atUid : mAtUidList) {
                    if (atUid != null && atUid.equalsIgnoreCase(IMSDKGlobalVariable.getCurrentUri())) {
                        mIsAtMe = true;
                        break;
                    }
                }
            }
        }
    }

    public boolean isNeedCacheOnEmptyConversationId() {
        return isNeedCacheOnEmptyConversationId;
    }

    public int getDefaultRemainTime() {
        return mDefaultRemainTime;
    }
}
