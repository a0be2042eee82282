/*
 * Keeps one registry that maps content-type strings to message decoders. A static block registers
 * the built-in decoders when the enum is initialised. registerMessageParser rejects a null type or
 * one already registered with IMException code 21, so a type can be added but never replaced.
 * getDecoder looks a type up and returns null when nothing is registered for it. The same
 * TextMessageDecoder class serves both text types, and PictureMessageDecoder serves both image
 * types, each through a separate instance.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.sdk.exception.IMException;

/**
 * <b>功能描述：</b><br/>
 * 生成消息解析
 */
public enum MessageDecoderFactory {

    /**
     * The constant is built before the static block runs, so its collections already exist when
     * registration starts.
     */
    instance;

    /**
     * Records the types already registered; isValidType uses it to refuse duplicates.
     */
    private ArrayList<String> mUsingTypes = new ArrayList<String>();

    ConcurrentHashMap<String, IMessageDecoder> mMessageParsers = new ConcurrentHashMap<String, IMessageDecoder>();

    static {
        // One try block covers every registration, so an exception would skip all the
        // registrations after it. The eighteen types listed here are all different, so none of
        // them is rejected as a duplicate.
        try {
            // 注册文本解析器
            instance.registerMessageParser("text/plain", new TextMessageDecoder());
            // 注册文本格式的xml消息
            instance.registerMessageParser("text/xml",
                    new TextMessageDecoder());
            // 注册语音消息解析
            instance.registerMessageParser("audio/xml",
                    new AudioMessageDecoder());
            // 注册图片消息解析
            instance.registerMessageParser("image/xml",
                    new PictureMessageDecoder());
            // 注册图片消息解析2
            instance.registerMessageParser("img/xml",
                    new PictureMessageDecoder());
            // 注册文件消息解析
            instance.registerMessageParser("file/xml",
                    new FileMessageDecoder());
            // 注册系统消息解析
            instance.registerMessageParser("ntf/json",
                    new SystemMessageDecoder());
            // 注册控制消息解析
            instance.registerMessageParser("ctl/json",
                    new ControlMessageDecoder());
            // 注册公众号图文类消息解析
            instance.registerMessageParser("article/xml",
                    new ArticleMessageDecoder());
            // 注册模块事件消息解析
            instance.registerMessageParser("event/json",
                    new ModuleEventMessageDecoder());
            // 注册box消息的解析器
            instance.registerMessageParser("box/xml",
                    new BoxMessageDecoder());
            // 注册folder消息的解析器
            instance.registerMessageParser("folder/xml",
                    new FolderMessageDecoder());
            // 注册doc同步消息的解析器
            instance.registerMessageParser("docsync/json",
                    new SyncMessageDecoder());
            // 注册stream消息的解析器
            instance.registerMessageParser("stream/xml",
                    new StreamMessageDecoder());
            // 注册RICH文本类消息解析
            instance.registerMessageParser("rich/xml",
                    new RichMessageDecoder());
            // 注册fromTel消息的解析器
            instance.registerMessageParser("tel/json",
                    new TelMessageDecoder());
            // 注册链接消息解析
            instance.registerMessageParser("link/xml", new LinkMessageDecoder());

            // 视频消息解析器
            instance.registerMessageParser("video/xml", new VideoMessageDecoder());
        } catch (IMException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册自定义协议的解析器:
     *
     * @param type 消息体类型
     * @param decoder 消息解析
     * @throws IMException
     */
    public void registerMessageParser(String type, IMessageDecoder decoder)
            throws IMException {

        // For example, registering "text/plain" again fails here, because the static block has
        // already added it.
        if (!isValidType(type)) {
            throw new IMException(21, "invalid content type:"
                    + type);
        }
        this.mUsingTypes.add(type);
        this.mMessageParsers.put(type, decoder);
    }

    /**
     * type是否为自定义type:
     *
     * @param type
     * @return false 非法的type
     */
    private boolean isValidType(String type) {
        // Returns true only for a non-null type that is not yet in the list.
        boolean flag = false;
        if (type == null) {
            return flag;
        }
        if (mUsingTypes == null || !mUsingTypes.contains(type)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 根据类型获取消息解析
     * @param type  类型
     * @return 返回对应的消息解析
     */
    public IMessageDecoder getDecoder(String type) {
        IMessageDecoder parser = null;
        // A null or unregistered type leaves parser null, so callers must check the result.
        if (type != null && this.mMessageParsers.containsKey(type)) {
            parser = this.mMessageParsers.get(type);
        }
        return parser;
    }
}
