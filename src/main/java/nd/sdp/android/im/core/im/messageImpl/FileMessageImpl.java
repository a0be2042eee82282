package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.sdk.im.message.IFileMessage;

/**
 * A file message (&lt;file src name mime md5 size/&gt;), or a folder one (&lt;folder .../&gt;).
 */
public class FileMessageImpl extends SDPMessageImpl implements IFileMessage {

    private SDPFileImpl mFile = new SDPFileImpl();
    private boolean mIsFolder;

    @Override
    public SDPFileImpl getFile() {
        return mFile;
    }

    public void setFolder() {
        mIsFolder = true;
    }
}
