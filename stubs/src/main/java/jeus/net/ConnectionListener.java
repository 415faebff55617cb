/*
 * Replacement for the JEUS network library's jeus.net.ConnectionListener, which is not part of this module:
 * receives what arrives on one SocketStream, and hears when it closes.
 */
package jeus.net;

public interface ConnectionListener {
    void receive(SocketStream stream, byte[] content);

    void closed(SocketStream stream);
}
