package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * A link message (link/xml): a titled link with a summary, its source and a picture.
 */
public interface ILinkMessage extends ISDPMessage {
    String getUrl();

    String getTitle();

    String getSummary();

    String getFrom();

    IPictureFile getPictureFile();
}
