/*
 * Sends Shoal messages as raw bytes over JEUS socket streams to peers whose unique ID is a JEUS
 * NodeInfo, and keeps at most one pending reply listener per peer. sendWithReplyListener registers
 * a listener and then sends. replyReceived, which JeusGMSConnectionListener calls for pong
 * messages, removes that listener and notifies it. stop drops every listener still waiting.
 */
package com.sun.enterprise.mgmt.transport.jeus;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.AbstractMessageSender;
import com.sun.enterprise.mgmt.transport.Message;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import jeus.net.Endpoint;
import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;

/**
 * Sends Shoal messages to the JEUS Endpoint of a peer
 */
public class JeusEndpointWrapper extends AbstractMessageSender
{
    private final Endpoint endpoint;
    private final int connectionTimeout;
    private final int readTimeout;

    // the listeners waiting for the reply of a peer
    private final ConcurrentHashMap <PeerID, MsgSync> replyListenerMap = new ConcurrentHashMap <PeerID, MsgSync> ();

    public JeusEndpointWrapper(Endpoint endpoint, int connectionTimeout, int readTimeout, PeerID localPeerID)
    {
        this.endpoint = endpoint;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.localPeerID = localPeerID;
    }

    /**
     * Throws an IOException unless the peer's unique ID is a NodeInfo, the only kind of address
     * the endpoint can open a stream to. A stream is requested from the endpoint on every send,
     * with the configured connection and read timeouts.
     */
    protected boolean doSend(PeerID peerID, Message message)
        throws IOException
    {
        if (! (peerID.getUniqueID() instanceof NodeInfo)) {
            throw new IOException("peer id [" + peerID + "] is not a JEUS node");
        }
        endpoint.getStream((NodeInfo)peerID.getUniqueID(), connectionTimeout, readTimeout).send(message.getPlainBytes());
        return true;
    }

    /**
     * sends a message whose reply from the peer is handed to the reply listener.
     */
    public boolean sendWithReplyListener(PeerID peerID, Message message, MsgSync replyListener)
        throws IOException
    {
        // The listener is registered before sending so that a fast reply still finds it. A second
        // call for the same peer replaces the earlier listener.
        replyListenerMap.put(peerID, replyListener);
        try {
            return send(peerID, message);
        } catch (IOException e) {
            // The two-argument remove deletes the entry only if it still maps to this listener, so
            // a listener registered meanwhile by another caller is kept.
            replyListenerMap.remove(peerID, replyListener);
            throw e;
        }
    }

    void replyReceived(PeerID peerID, Message reply)
    {
        // Removing the entry means each listener gets at most one reply. A reply with no listener
        // waiting is dropped.
        MsgSync replyListener = replyListenerMap.remove(peerID);
        if (replyListener != null) {
            replyListener.notifyReply(reply);
        }
    }

    @Override
    public void stop()
        throws IOException
    {
        replyListenerMap.clear();
    }
}
