/*
 * Turns a picture body into a PictureMessageImpl. The raw body is kept, and the first img
 * element's seven attributes are read in one pass to fill the message's original picture.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.messageCodec.ChatXmlUtils;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils;

/**
 * Decoder of picture bodies: &lt;img src mime width height size md5 alt/&gt; is the original picture.
 */
public class PictureMessageDecoder implements IMessageDecoder {

    @Override
    public SDPMessageImpl parseMessage(String body) {
        PictureMessageImpl message = new PictureMessageImpl();
        message.setRawMessage(body);
        // The values come back in the order of this array, so values[0] is src and values[6] is
        // alt. Changing the array means changing the indices below.
        String[] values = ChatXmlUtils.getAttributeValueByTag(body, "img",
                new String[]{"src", "mime", "width", "height", "size", "md5", "alt"});
        // Null when the body has no img element or is not XML. The message is then returned with
        // its raw body and a picture left unfilled.
        if (values != null) {
            PictureFileImpl picture = message.getOriPicture();
            picture.setUrl(values[0]);
            picture.setMimeType(values[1]);
            picture.setWidth(StringUtils.getInt(values[2]));
            picture.setHeight(StringUtils.getInt(values[3]));
            picture.setFilesize(StringUtils.getLong(values[4]));
            picture.setMd5(values[5]);
            picture.setName(values[6]);
            picture.setMessage(message);
        }
        return message;
    }
}
