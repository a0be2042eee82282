/*
 * Fills a file message from the src, name, mime, md5 and size attributes of the file element in
 * its raw text, and passes them to the inherited initData.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageCodec.ChatXmlUtils;
import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;

/**
 * <b>功能描述：</b>文件消息解析<br/>
 */
public class FileMessageDecoder extends AbstractFileMessageDecoder {

	@Override
	protected void decodeFileMessage(FileMessageImpl message) {
		final String data = message.getRawMessage();
		// Indexes 0 to 4 below follow this attribute order.
		final String[] attrs = { "src", "name", "mime", "md5", "size" };
		String[] attrValues = ChatXmlUtils.getAttributeValueByTag(data, "file", attrs);
		// When the lookup returns null or a different number of values, initData is not called and
		// the file fields stay unset.
		if (attrValues != null && attrValues.length == attrs.length) {
			final String src = attrValues[0];
			final String name = attrValues[1];
			final String mime = attrValues[2];
			final String md5 = attrValues[3];
			String size = attrValues[4];
			initData(src, name, mime, md5, size, message);
		}
	}

}
