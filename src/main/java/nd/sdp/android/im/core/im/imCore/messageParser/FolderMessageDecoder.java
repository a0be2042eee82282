/*
 * Marks a file message as a folder, then fills it from the attributes of the folder element in its
 * raw text.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageCodec.ChatXmlUtils;
import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;

public class FolderMessageDecoder extends AbstractFileMessageDecoder {

	@Override
	protected void decodeFileMessage(FileMessageImpl message) {
		// The folder flag is set before parsing, so it stays even when the attributes cannot be
		// read.
		message.setFolder();
		final String data = message.getRawMessage();
		final String[] attrs = { "src", "name", "encoding", "md5", "size" };
		String[] attrValues = ChatXmlUtils.getAttributeValueByTag(data, "folder", attrs);
		if (attrValues != null && attrValues.length == attrs.length) {
			final String src = attrValues[0];
			final String name = attrValues[1];
			// The folder's encoding attribute is passed to initData in the mime position.
			final String mime = attrValues[2];
			final String md5 = attrValues[3];
			String size = attrValues[4];
			initData(src, name, mime, md5, size, message);
		}
	}
	
}
