package jeus.server.cluster.comm;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Contains peer and local peer information.
 */
public class ClusterConfiguration {
    /**
     * The static singleton instance of this class.
     */
    private static ClusterConfiguration instance;

    /**
     * The {@link PeerInfo} that represents this instance.
     */
    private final PeerInfo localPeerInfo;

    /**
     * The map of {@link PeerInfo}s that represents each server instance in the group
     */
    private final Map<String, PeerInfo> peerInfoMap;

    /**
     * The thread pool to send / receive / process messages.
     */
    private ExecutorService threadPool;

    /**
     * Initializes the static instance with the given local and other peer information.
     *
     * @param localPeerInfo  peer info for local instance
     * @param otherPeerInfoMap peer info map for all remote servers
     */
    public static void initialize(PeerInfo localPeerInfo, Map<String, PeerInfo> otherPeerInfoMap) {
        // Each call replaces the instance, and getInstance returns null until the first call.
        ClusterConfiguration.instance = new ClusterConfiguration(localPeerInfo, otherPeerInfoMap);
    }

    /**
     * Returns the static instance.
     *
     * @return the static instance
     */
    public static ClusterConfiguration getInstance() {
        // The instance is null until initialize has been called.
        return ClusterConfiguration.instance;
    }

    /**
     * Constructs a {@link ClusterConfiguration} instance with the given peer and local peer information.
     *
     * @param localPeerInfo peer info for local instance
     * @param peerInfoMap   peer info map for all remote servers
     */
    private ClusterConfiguration(PeerInfo localPeerInfo, Map<String, PeerInfo> peerInfoMap) {
        this.localPeerInfo = localPeerInfo;
        // This is a read-only view, not a copy, so later changes to the caller's map still show
        // through. A null map throws NullPointerException.
        this.peerInfoMap = Collections.unmodifiableMap(peerInfoMap);
    }

    /**
     * Returns the {@link PeerInfo} that represents this instance.
     *
     * @return the {@link PeerInfo} that represents this instance
     */
    PeerInfo getLocalPeerInfo() {
        // Package-private: only classes in comm read the local peer.
        return localPeerInfo;
    }

    /**
     * Returns the {@link PeerInfo}s that represents each server instance in the group
     *
     * @return the {@link PeerInfo}s that represents each server instance in the group
     */
    Map<String, PeerInfo> getPeerInfoMap() {
        return peerInfoMap;
    }

    /**
     * Getter for the thread pool.
     *
     * @return the thread pool
     */
    public ExecutorService getThreadPool() {
        // Null until setThreadPool has been called.
        return threadPool;
    }

    /**
     * Setter for the thread pool.
     *
     * @param threadPool the thread pool to set
     */
    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }
}
