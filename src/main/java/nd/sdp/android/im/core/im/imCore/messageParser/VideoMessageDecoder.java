/*
 * Parses video messages with a relaxed XML pull parser. parseMessage creates the message, stores
 * the raw text and calls the public String overload. That overload scans for a div start tag,
 * matched ignoring case, and hands the same parser to the static overload, which turns image or
 * img elements into a thumbnail and video elements into the file. Scanning continues afterwards,
 * so a later div can replace the thumbnail and file. Parse errors are printed and swallowed.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.core.im.fileImpl.VideoThumb;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <b>功能描述：</b>视频消息解析<br/>
 */
public class VideoMessageDecoder implements IMessageDecoder {

	/**
	 * Only the div tag is matched ignoring case; image, img and video are compared exactly.
	 */
	public final static String DIV = "div";

	@Override
	public SDPMessageImpl parseMessage(String data) {
		VideoMessageImpl sdpMessageImpl = new VideoMessageImpl();
		// The raw text is kept even when parsing finds nothing or fails.
		sdpMessageImpl.setRawMessage(data);
		parseVideoMessage(data, sdpMessageImpl);
		return sdpMessageImpl;
	}

	/**
	 * Reads events until the first div end tag or the end of the document, so a nested div ends
	 * parsing early. An image or img becomes the thumbnail and a video becomes the file. Each is
	 * linked back to the message.
	 */
	private static void parseVideoMessage(XmlPullParser xmlPull, VideoMessageImpl messageImpl) throws XmlPullParserException, IOException {
		// Parsing starts at the event after the div start tag.
		int eventType = xmlPull.next();
		String tagName = xmlPull.getName();
		while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase(DIV))) {
			if (tagName != null) {
				if (eventType != XmlPullParser.END_TAG) {
					// Each image or img element creates a new thumbnail, so the last one in the
					// div wins.
					if (tagName.equals("image") || tagName.equals("img")) {
						VideoThumb file = new VideoThumb();
						file.setUrl(xmlPull.getAttributeValue("", "src"));
						file.setMimeType(xmlPull.getAttributeValue("", "mime"));
						// Width, height and size are converted with StringUtils.getInt; the other
						// attributes are stored as strings.
						file.setWidth(StringUtils.getInt(xmlPull.getAttributeValue("", "width")));
						file.setHeight(StringUtils.getInt(xmlPull.getAttributeValue("", "height")));
						file.setFilesize(StringUtils.getInt(xmlPull.getAttributeValue("", "size")));
						file.setName(xmlPull.getAttributeValue("", "alt"));
						file.setMd5(xmlPull.getAttributeValue("", "md5"));
						messageImpl.setThumb(file);
						// The thumbnail and the message reference each other.
						file.setMessage(messageImpl);
					} else if (tagName.equals("video")) {
						VideoFileImpl file = new VideoFileImpl();
						file.setUrl(xmlPull.getAttributeValue("", "src"));
						file.setMimeType(xmlPull.getAttributeValue("", "mime"));
						// The dura attribute supplies the duration.
						file.setDuration(StringUtils.getInt(xmlPull.getAttributeValue("", "dura")));
						file.setFilesize(StringUtils.getInt(xmlPull.getAttributeValue("", "size")));
						file.setEncoding(xmlPull.getAttributeValue("", "encoding"));
						file.setWidth(StringUtils.getInt(xmlPull.getAttributeValue("", "width")));
						file.setHeight(StringUtils.getInt(xmlPull.getAttributeValue("", "height")));
						file.setMd5(xmlPull.getAttributeValue("", "md5"));
						messageImpl.setFile(file);
						file.setMessage(messageImpl);
					}
				}
			}
			eventType = xmlPull.next();
			tagName = xmlPull.getName();
		}
	}

	public void parseVideoMessage(String data, VideoMessageImpl messageImpl) {
		// Null or empty data, or a null message, leaves the message with only its raw text.
		if (!(TextUtils.isEmpty(data) || messageImpl == null)) {
			try {
				XmlPullParser xmlPull = XmlPullParserFactory.newInstance().newPullParser();
				xmlPull.setFeature(Xml.FEATURE_RELAXED, true);
				InputStream inStream = new ByteArrayInputStream(data.getBytes());// 输入要解析的字符流
				xmlPull.setInput(inStream, "UTF-8");
				int eventType = xmlPull.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagName = xmlPull.getName();
							if (tagName != null) {
								if (tagName.equalsIgnoreCase(DIV)) {
									// After the helper returns at the div end tag, the next()
									// below resumes the scan after it.
									parseVideoMessage(xmlPull, messageImpl);
								}
							}
							break;
					}
					eventType = xmlPull.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
