/*
 * Builds a FileMessageImpl from a received body. parseMessage keeps the body raw and then hands
 * the message to the subclass's decodeFileMessage. That method reads the file's attributes and
 * passes them to initData, which fills the file the message already holds.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils;

/**
 * Decodes a message whose body describes one file into a FileMessageImpl.
 */
public abstract class AbstractFileMessageDecoder implements IMessageDecoder {

    @Override
    public SDPMessageImpl parseMessage(String body) {
        FileMessageImpl message = new FileMessageImpl();
        message.setRawMessage(body);
        decodeFileMessage(message);
        return message;
    }

    /**
     * Called after the raw body is set, so an implementation can read the body from the message it
     * gets.
     */
    protected abstract void decodeFileMessage(FileMessageImpl message);

    protected void initData(String src, String name, String mime, String md5, String size, FileMessageImpl message) {
        SDPFileImpl file = message.getFile();
        file.setUrl(src);
        file.setName(name);
        file.setMimeType(mime);
        file.setMd5(md5);
        file.setFilesize(StringUtils.getLong(size));
        file.setMessage(message);
    }
}
