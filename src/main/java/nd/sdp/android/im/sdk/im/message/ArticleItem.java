package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;

/**
 * One item of an article message: its link, texts and picture.
 */
public class ArticleItem {
    public String href;
    public String title;
    public String subTitle;
    public String summary;
    public PictureFileImpl pictureFile;
}
