/*
 * Holds a video message's file and thumbnail, set through setFile and setThumb and read through
 * the IVideoMessage getters. Both start null, so a reader must handle a message whose setters
 * never ran.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.core.im.fileImpl.VideoThumb;
import nd.sdp.android.im.sdk.im.message.IVideoMessage;

/**
 * A video message: &lt;div&gt;&lt;video .../&gt;&lt;img .../&gt;&lt;/div&gt;, the video file and its thumbnail.
 */
public class VideoMessageImpl extends SDPMessageImpl implements IVideoMessage {

    private VideoFileImpl mFile;
    private VideoThumb mThumb;

    @Override
    public VideoFileImpl getVideoFile() {
        return mFile;
    }

    public void setFile(VideoFileImpl file) {
        mFile = file;
    }

    @Override
    public VideoThumb getThumb() {
        return mThumb;
    }

    public void setThumb(VideoThumb thumb) {
        mThumb = thumb;
    }
}
