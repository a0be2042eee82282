package nd.sdp.android.im.core.im.messageImpl;

import java.util.List;

import nd.sdp.android.im.sdk.im.message.ArticleItem;

/**
 * An article message: a list of items, each a link with title, subtitle, summary and picture.
 */
public class ArticleMessageImpl extends SDPMessageImpl {

    private List<ArticleItem> mItems;

    public List<ArticleItem> getItems() {
        return mItems;
    }

    public void setItems(List<ArticleItem> items) {
        mItems = items;
    }
}
