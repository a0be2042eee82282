package nd.sdp.android.im.sdk.im.observer;

/**
 * An observer of the network state that IMStateManager keeps.
 */
public interface INetworkChangedObserver {
}
