package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;

/**
 * A picture message: &lt;img src mime width height size md5 alt/&gt;, the original picture.
 */
public class PictureMessageImpl extends SDPMessageImpl implements IPictureMessage {

    private PictureFileImpl mOriPicture = new PictureFileImpl();

    @Override
    public PictureFileImpl getOriPicture() {
        return mOriPicture;
    }
}
