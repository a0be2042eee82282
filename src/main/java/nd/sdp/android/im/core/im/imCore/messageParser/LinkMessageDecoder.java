/*
 * Parses link messages with a relaxed XML pull parser. parseMessage creates the message, stores
 * the raw text and calls the String overload. That overload scans for a link start tag, reads its
 * href attributes and hands the same parser to the XmlPullParser overload, which reads the child
 * elements. Scanning then continues, so a second link element sets the url and the other fields
 * again. Parse errors are printed and swallowed, and the message is returned with whatever fields
 * were set before the error.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.messageImpl.LinkMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <b>功能描述：</b>链接消息解析<br/>
 */
public class LinkMessageDecoder implements IMessageDecoder {

    /**
     * Only the link tag is matched ignoring case; the child tag names below are compared exactly.
     */
    public final static String LINK = "link";
    public final static String TITLE = "title";
    public final static String IMG = "img";
    public final static String SUMMARY = "summary";
    public final static String HREF = "data-href";
    public final static String PC_HREF = "pc-href";
    public final static String FROM = "from";


    @Override
    public SDPMessageImpl parseMessage(String content) {
        LinkMessageImpl sdpMessageImpl = new LinkMessageImpl();
        // The raw text is stored before parsing, so it is kept even when the data is empty or the
        // XML fails to parse.
        sdpMessageImpl.setRawMessage(content);
        parseLinkMessage(content, sdpMessageImpl);
        return sdpMessageImpl;
    }

    /**
     * 私有方法，解析LinkBody.
     */
    private void parseLinkMessage(XmlPullParser xmlPull, LinkMessageImpl messageImpl) throws XmlPullParserException, IOException {
        // Reads events after the opening link tag until its end tag or the end of the document,
        // filling the title, picture, summary and from fields. A later element of the same kind
        // overwrites an earlier one.
        int eventType = xmlPull.next();
        // getName is null for text events, hence the null check inside. End tags always carry a
        // name, so the equalsIgnoreCase call in the condition gets a non-null name.
        String tagName = xmlPull.getName();
        while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase(LINK))) {
            if (tagName != null) {
                if (eventType != XmlPullParser.END_TAG) {
                    if (tagName.equals(TITLE)) {
                        // Steps one event forward to read the element's text. The loop's own
                        // next() then moves past the title end tag.
                        xmlPull.next();
                        messageImpl.setTitle(xmlPull.getText());
                    } else if (tagName.equals("image") || tagName.equals("img")) {
                        PictureFileImpl picFile = new PictureFileImpl();
                        // Width, height and size are converted with StringUtils.getInt. The other
                        // attributes are stored as strings, with alt becoming the picture name.
                        picFile.setWidth(StringUtils.getInt(xmlPull.getAttributeValue("", "width")));
                        picFile.setUrl(xmlPull.getAttributeValue("", "src"));
                        picFile.setMd5(xmlPull.getAttributeValue("", "md5"));
                        picFile.setName(xmlPull.getAttributeValue("", "alt"));
                        picFile.setHeight(StringUtils.getInt(xmlPull.getAttributeValue("", "height")));
                        picFile.setFilesize(StringUtils.getInt(xmlPull.getAttributeValue("", "size")));
                        picFile.setMimeType(xmlPull.getAttributeValue("", "mime"));

                        messageImpl.setPictureFile(picFile);

                    } else if (tagName.equals(SUMMARY)) {
                        xmlPull.next();
                        messageImpl.setSummary(xmlPull.getText());
                    } else if (tagName.equals(FROM)) {
                        xmlPull.next();
                        messageImpl.setFrom(xmlPull.getText());
                    }
                }
            }
			eventType = xmlPull.next();
			tagName = xmlPull.getName();
		}
	}


    /**
     * Null or empty data, or a null message, skips parsing entirely.
     */
    private void parseLinkMessage(String data, LinkMessageImpl messageImpl) {
        if (!(TextUtils.isEmpty(data) || messageImpl == null)) {

            try {
                XmlPullParser xmlPull = XmlPullParserFactory.newInstance().newPullParser();
                // Relaxed mode lets the parser accept loosely formed markup.
                xmlPull.setFeature(Xml.FEATURE_RELAXED, true);
                InputStream inStream = new ByteArrayInputStream(data.getBytes());// 输入要解析的字符流
                xmlPull.setInput(inStream, "UTF-8");
                int eventType = xmlPull.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tagName = xmlPull.getName();
                            if (tagName != null) {
                                // The link tags are matched ignoring case.
                                if (tagName.equalsIgnoreCase(LINK)) {
                                    // Both attributes are read while the parser is still on the
                                    // link start tag, before the helper moves it forward.
                                    messageImpl.setUrl(xmlPull.getAttributeValue("", HREF));
                                    messageImpl.setPcUrl(xmlPull.getAttributeValue("", PC_HREF));
                                    // The helper returns positioned at the link end tag or the
                                    // document end. The next() below then continues the scan after
                                    // that point.
                                    parseLinkMessage(xmlPull, messageImpl);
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
