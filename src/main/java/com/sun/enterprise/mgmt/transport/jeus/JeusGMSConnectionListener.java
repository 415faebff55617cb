/*
 * Takes the byte arrays that JEUS connections deliver and parses each one into a Shoal message on
 * an executor thread. Pong messages go to the reply listeners of the TCP sender, and every other
 * message goes to the network manager together with the socket stream it arrived on. When a
 * connection closes, the network manager is asked to remove the peer behind that stream.
 */
package com.sun.enterprise.mgmt.transport.jeus;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageSender;
import com.sun.enterprise.mgmt.transport.ShoalMessageSender;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.net.ConnectionListener;
import jeus.net.SocketStream;

/**
 * Hands the Shoal messages received on a JEUS connection to the network manager
 */
public class JeusGMSConnectionListener implements ConnectionListener
{
    private static final Logger LOG = JeusUtil.getLogger();

    private final JeusNetworkManager networkManager;
    private final Executor executor;

    public JeusGMSConnectionListener(JeusNetworkManager networkManager, Executor executor)
    {
        this.networkManager = networkManager;
        this.executor = executor;
    }

    public void receive(final SocketStream socketStream, final byte[] content)
    {
        // Parsing and dispatch run on the executor, so the JEUS receive thread returns at once.
        // Any failure in parsing or handling is only logged at WARNING.
        executor.execute(new Runnable() {
            public void run() {
                try {
                    Message message = new MessageImpl();
                    // parseHeader reads the header at offset 0 and returns the body length. The
                    // body is then parsed from the fixed HEADER_LENGTH offset for that many bytes.
                    int messageLength = message.parseHeader(content, 0);
                    message.parseMessage(content, MessageImpl.HEADER_LENGTH, messageLength);
                    if (message.getType() == Message.TYPE_PONG_MESSAGE) {
                        // the reply of a ping, see JeusNetworkManager.isConnected()
                        MessageSender sender = networkManager.getMessageSender(ShoalMessageSender.TCP_TRANSPORT);
                        // If the TCP sender is not a JeusEndpointWrapper, the pong is discarded.
                        // In both cases a pong never reaches receiveMessage.
                        if (sender instanceof JeusEndpointWrapper) {
                            ((JeusEndpointWrapper)sender).replyReceived(
                                (PeerID)message.getMessageElement(Message.SOURCE_PEER_ID_TAG), message);
                        }
                        return;
                    }
                    Map <String, Object> piggyback = new HashMap <String, Object> ();
                    // The stream is passed as piggyback data under MESSAGE_SOCKET_STREAM_KEY_TAG,
                    // so receiveMessage also gets the connection the message came on.
                    piggyback.put(JeusNetworkManager.MESSAGE_SOCKET_STREAM_KEY_TAG, socketStream);
                    networkManager.receiveMessage(message, piggyback);
                } catch (Throwable t) {
                    if (LOG.isLoggable(Level.WARNING)) {
                        LOG.log(Level.WARNING, "failed to receive a message from " + socketStream, t);
                    }
                }
            }
        });
    }

    /**
     * This runs directly on the caller's thread rather than through the executor, so it can run
     * before earlier messages from the same stream have been handed on.
     */
    public void closed(SocketStream socketStream)
    {
        networkManager.removeRemotePeer(socketStream);
    }
}
