package nd.sdp.android.im.core.im.fileImpl;

/**
 * The thumbnail picture of a video message.
 */
public class VideoThumb extends PictureFileImpl {
}
