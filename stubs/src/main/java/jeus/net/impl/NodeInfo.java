/*
 * Replacement for the JEUS network library's jeus.net.impl.NodeInfo, which is not part of this module:
 * the address of an Endpoint, its host and port plus the virtual id that the one-port server routes by.
 */
package jeus.net.impl;

import java.io.Serializable;
import java.util.Objects;

public class NodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String host;
    private final int port;
    private final String virtualID;

    public NodeInfo(String host, int port, String virtualID) {
        this.host = host;
        this.port = port;
        this.virtualID = virtualID;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getVirtualID() {
        return virtualID;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NodeInfo)) {
            return false;
        }
        NodeInfo node = (NodeInfo) other;
        return port == node.port && Objects.equals(host, node.host) && Objects.equals(virtualID, node.virtualID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, virtualID);
    }

    @Override
    public String toString() {
        return host + ":" + port + "/" + virtualID;
    }
}
