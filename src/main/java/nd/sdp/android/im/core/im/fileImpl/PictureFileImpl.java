package nd.sdp.android.im.core.im.fileImpl;

import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * A picture file, with its size in pixels; one to be compressed before upload is marked so.
 */
public class PictureFileImpl extends SDPFileImpl implements IPictureFile {

    private int mWidth;
    private int mHeight;
    private boolean mNeedCompress;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setNeedCompress() {
        mNeedCompress = true;
    }
}
