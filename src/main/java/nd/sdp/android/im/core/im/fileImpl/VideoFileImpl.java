package nd.sdp.android.im.core.im.fileImpl;

import nd.sdp.android.im.sdk.im.file.IVideoFile;

/**
 * The video file of a video message: duration (s), encoding and size in pixels.
 */
public class VideoFileImpl extends SDPFileImpl implements IVideoFile {

    private int mDuration;
    private String mEncoding;
    private int mWidth;
    private int mHeight;

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
