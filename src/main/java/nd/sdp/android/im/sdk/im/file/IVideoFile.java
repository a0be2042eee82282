package nd.sdp.android.im.sdk.im.file;

/**
 * A video file, with its duration in seconds.
 */
public interface IVideoFile extends ISDPFile {
    int getDuration();
}
