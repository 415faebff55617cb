/*
 * Replacement for the JEUS network library's jeus.net.ConnectionListenerFactory, which is not part of
 * this module: gives the listener of each new connection of an Endpoint.
 */
package jeus.net;

import java.net.Socket;

public interface ConnectionListenerFactory {
    ConnectionListener createConnectionListener(Socket socket, SocketID socketID);
}
