package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * A video message (video/xml): the video file and its thumbnail.
 */
public interface IVideoMessage extends ISDPMessage {
    VideoFileImpl getVideoFile();

    IPictureFile getThumb();
}
