package nd.sdp.android.im.sdk.fileTransmit;

/**
 * A message whose file is uploading to the content service, waiting for the upload to end.
 */
public interface ICSFileUploadListener {
}
