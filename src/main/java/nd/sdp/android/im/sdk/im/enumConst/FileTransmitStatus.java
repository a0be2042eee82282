package nd.sdp.android.im.sdk.im.enumConst;

/**
 * The transfer state of a message's file.
 */
public enum FileTransmitStatus {
    TRANSMITTING, TRANSMIT_FAIL, TRANSMIT_SUCCESS
}
