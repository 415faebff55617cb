/*
 * Replacement for the JEUS network library's jeus.net.SocketID, which is not part of this module:
 * names one connection of an Endpoint by the virtual id it serves and the remote address.
 */
package jeus.net;

public class SocketID {
    private final String virtualID;
    private final String remoteAddress;

    public SocketID(String virtualID, String remoteAddress) {
        this.virtualID = virtualID;
        this.remoteAddress = remoteAddress;
    }

    @Override
    public String toString() {
        return virtualID + "@" + remoteAddress;
    }
}
