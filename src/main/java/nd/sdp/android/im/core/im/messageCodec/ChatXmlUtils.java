package nd.sdp.android.im.core.im.messageCodec;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Reads message bodies in XML.
 */
public final class ChatXmlUtils {

    private ChatXmlUtils() {
    }

    /**
     * The values of the given attributes of the first element named tag (any case), in the order asked,
     * null for a missing one; null when there is no such element or the text is not XML.
     */
    public static String[] getAttributeValueByTag(String xml, String tag, String[] attrs) {
        if (xml == null || tag == null || attrs == null) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(Xml.FEATURE_RELAXED, true);
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase(parser.getName())) {
                    String[] values = new String[attrs.length];
                    for (int i = 0; i < attrs.length; i++) {
                        values[i] = parser.getAttributeValue("", attrs[i]);
                    }
                    return values;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
