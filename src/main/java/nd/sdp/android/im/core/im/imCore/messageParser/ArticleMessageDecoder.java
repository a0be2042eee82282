package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.messageImpl.ArticleMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils;
import nd.sdp.android.im.sdk.im.message.ArticleItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 公众号图文消息<br/>
 */
public class ArticleMessageDecoder implements IMessageDecoder {

	/**
	 * The article tags are matched ignoring case.
	 */
	private static final String ARTICLE = "article";

	private static final String ITEM = "item";
	private static final String HREF = "data-href";
	private static final String SUBTITLE = "subtitle";
	private static final String TITLE = "title";
	private static final String SUMMARY = "summary";

	@Override
	public SDPMessageImpl parseMessage(String data) {
		// The raw text is stored before parsing, so it is kept even when parsing fails.
		ArticleMessageImpl sdpMessageImpl = new ArticleMessageImpl();
		sdpMessageImpl.setRawMessage(data);
		analysePublicNumberMessage(data, sdpMessageImpl);
		return sdpMessageImpl;
	}

	/**
	 * 解析公众号的图文消息<br/>
	 */
	public void analysePublicNumberMessage(String data, ArticleMessageImpl messageImpl) {
		// Null data or a null message leaves the items unset. Parse errors are printed and
		// swallowed, so the message keeps whatever the last completed article set.
		if (!(data == null || messageImpl == null)) {
			try {
				XmlPullParser xmlPull = XmlPullParserFactory.newInstance().newPullParser();
				// Relaxed mode lets the parser accept loosely formed markup in message bodies.
				xmlPull.setFeature(Xml.FEATURE_RELAXED, true);
				InputStream inStream = new ByteArrayInputStream(data.getBytes());// 输入要解析的字符流
				xmlPull.setInput(inStream, "UTF-8");
				int eventType = xmlPull.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagName = xmlPull.getName();
							if (tagName != null) {
								// Each article element replaces the item list, so a later article
								// overwrites the items of an earlier one.
								if (tagName.equalsIgnoreCase(ARTICLE)) {
									parseItems(xmlPull, messageImpl);
								}
							}
							break;
					}
					eventType = xmlPull.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void parseItems(XmlPullParser xmlPull, ArticleMessageImpl message) throws XmlPullParserException, IOException {
		// Consumes events up to the article end tag (or the end of a cut-off document), so the
		// outer loop resumes after it. Text events have a null name and are skipped by the null check.
		int eventType = xmlPull.next();
		String tagName = xmlPull.getName();
		ArrayList<ArticleItem> items = new ArrayList<ArticleItem>();
		while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase(ARTICLE))) {
			if (tagName != null) {
				if (eventType != XmlPullParser.END_TAG) {
					if (tagName.equals(ITEM)) {
						ArticleItem item = new ArticleItem();
						// The data-href attribute is URL-decoded, for example "a%2Fb" becomes
						// "a/b" and "+" becomes a space. A missing or empty href, or one with a "%"
						// that starts no escape, is kept as it is.
						item.href = xmlPull.getAttributeValue("", HREF);
						if (!TextUtils.isEmpty(item.href)) {
							try {
								item.href = URLDecoder.decode(item.href, "UTF-8");
							} catch (IllegalArgumentException e) {
								// a malformed escape: the href stays as written
							}
						}
						// parseArticleItem consumes events up to the item end tag (or the end of
						// the document), so the item list stays flat.
						parseArticleItem(xmlPull, item);
						items.add(item);
					}
				}
			}
			eventType = xmlPull.next();
			tagName = xmlPull.getName();
		}
		message.setItems(items);
	}

	private void parseArticleItem(XmlPullParser xmlPull, ArticleItem item) throws XmlPullParserException, IOException {
		int eventType = xmlPull.next();
		String tagName = xmlPull.getName();
		while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && tagName.equals(ITEM))) {
			if (tagName != null) {
				if (eventType != XmlPullParser.END_TAG) {
					if (tagName.equals(TITLE)) {
						// Moves one event forward to read the text. For an empty element this
						// lands on the end tag, whose text is null.
						xmlPull.next();
						item.title = xmlPull.getText();
					} else if (tagName.equals("image") || tagName.equals("img")) {

						// Only the last image or img in an item is kept. Numeric attributes go
						// through StringUtils.getInt.
						PictureFileImpl picFile = new PictureFileImpl();
						picFile.setWidth(StringUtils.getInt(xmlPull.getAttributeValue("", "width")));
						picFile.setUrl(xmlPull.getAttributeValue("", "src"));
						picFile.setMd5(xmlPull.getAttributeValue("", "md5"));
						picFile.setName(xmlPull.getAttributeValue("", "alt"));
						picFile.setHeight(StringUtils.getInt(xmlPull.getAttributeValue("", "height")));
						picFile.setFilesize(StringUtils.getInt(xmlPull.getAttributeValue("", "size")));
						picFile.setMimeType(xmlPull.getAttributeValue("", "mime"));

						item.pictureFile = picFile;
					} else if (tagName.equals(SUMMARY)) {
						xmlPull.next();
						item.summary = xmlPull.getText();
					} else if (tagName.equals(SUBTITLE)) {
						xmlPull.next();
						item.subTitle = xmlPull.getText();
					}
				}
			}
			eventType = xmlPull.next();
			tagName = xmlPull.getName();
		}
	}
}
