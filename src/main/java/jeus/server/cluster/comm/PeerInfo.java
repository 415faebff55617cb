package jeus.server.cluster.comm;

/**
 * The information on one server instance of the group, as {@link ClusterConfiguration} holds it.
 */
public class PeerInfo {
}
