/*
 * Holds the parts of a link message. Each field is filled by its setter, and all but the PC
 * address are read back through the ILinkMessage getters. No field has a default, so a getter
 * returns null until its setter has run.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.sdk.im.message.ILinkMessage;

/**
 * A link message: &lt;link data-href pc-href&gt;&lt;title/&gt;&lt;img/&gt;&lt;summary/&gt;&lt;from/&gt;&lt;/link&gt;.
 */
public class LinkMessageImpl extends SDPMessageImpl implements ILinkMessage {

    private String mUrl;
    private String mPcUrl;
    private String mTitle;
    private String mSummary;
    private String mFrom;
    /**
     * The link's picture; null until setPictureFile is called, so readers must check it.
     */
    private PictureFileImpl mPictureFile;

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setPcUrl(String pcUrl) {
        mPcUrl = pcUrl;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    @Override
    public PictureFileImpl getPictureFile() {
        return mPictureFile;
    }

    public void setPictureFile(PictureFileImpl pictureFile) {
        mPictureFile = pictureFile;
    }
}
