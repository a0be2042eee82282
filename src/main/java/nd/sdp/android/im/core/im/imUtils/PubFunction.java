package nd.sdp.android.im.core.im.imUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared functions of the IM core.
 */
public final class PubFunction {

    private static final AtomicLong sSeq = new AtomicLong(System.currentTimeMillis());

    private PubFunction() {
    }

    /** A new message sequence number, rising and unique in the process: the key of a message in transit. */
    public static long getMsgSeq() {
        return sSeq.incrementAndGet();
    }
}
