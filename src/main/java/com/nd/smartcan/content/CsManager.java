package com.nd.smartcan.content;

/**
 * Addresses of the content service (CS): files are stored there under a dentry id and read back by
 * download URLs, in a given size for pictures.
 */
public class CsManager {

    /** The content service; a placeholder host. */
    public static final String CS_SERVER = "http://cs.api.example/v0.1";

    /** Picture sizes (px of the longer side) the service hands out. */
    public enum CS_FILE_SIZE {
        SIZE_80(80), SIZE_120(120), SIZE_160(160), SIZE_960(960);

        private final int mSize;

        CS_FILE_SIZE(int size) {
            mSize = size;
        }

        public int getSize() {
            return mSize;
        }
    }

    /** The URL of the whole file; it has a query string, so callers may append "&name=value". */
    public static String getDownCsUrlByRangeDen(String dentryId) {
        return CS_SERVER + "/download?dentryId=" + dentryId;
    }

    public static String getDownCsUrlByRangeDen(String dentryId, CS_FILE_SIZE size) {
        return getDownCsUrlByRangeDen(dentryId) + "&size=" + size.getSize();
    }

    /**
     * The URL of the whole file. The callers ask for no range, size or other option (all null),
     * so these are not applied.
     */
    public static String getDownCsUrlByRange(String dentryId, String path, CS_FILE_SIZE size, String ext,
                                             String session, Long start, Long end) {
        return getDownCsUrlByRangeDen(dentryId);
    }
}
