/*
 * Gives a picture message's original picture, whose file carries its pixel size.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * A picture message (image/xml).
 */
public interface IPictureMessage extends ISDPMessage {
    IPictureFile getOriPicture();
}
