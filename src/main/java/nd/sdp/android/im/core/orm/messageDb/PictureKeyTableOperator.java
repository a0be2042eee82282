package nd.sdp.android.im.core.orm.messageDb;

import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * The pictures of a conversation's messages, oldest first, as the picture pager shows them.
 */
public final class PictureKeyTableOperator {
    private PictureKeyTableOperator() {
    }

    /**
     * Fills urls (a picture's content-service dentry id, or "file://" and the path of one of the
     * user's own that is still on the device) and their sizes in bytes.
     *
     * @param file a picture of the conversation, or null
     * @return the index of file in urls (0 when it is not among them)
     */
    public static int getPictureKeyList(IPictureFile file, List<String> urls, List<Long> sizes, String conversationId) {
        IConversation conversation = _IMManager.instance.getConversation(conversationId);
        int position = 0;
        if (conversation == null) {
            return position;
        }
        for (ISDPMessage message : conversation.getEarlierMessages(null, Integer.MAX_VALUE)) {
            IPictureFile picture = message instanceof IPictureMessage ? ((IPictureMessage) message).getOriPicture() : null;
            if (picture == null) {
                continue;
            }
            if (file != null && (picture == file || picture.getUrl() != null && picture.getUrl().equals(file.getUrl()))) {
                position = urls.size();
            }
            urls.add(message.isFromSelf() && picture.isFileExists() ? "file://" + picture.getPath() : picture.getUrl());
            sizes.add(picture.getFilesize());
        }
        return position;
    }
}
