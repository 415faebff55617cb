/*
 * Registered for ping messages, it answers each ping that has a source peer and targets the local
 * peer by sending a new pong back through the network manager that raised the event. A failed send
 * is logged at WARNING and not rethrown.
 */
package com.sun.enterprise.mgmt.transport.jeus;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageListener;
import com.sun.enterprise.mgmt.transport.NetworkManager;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers a ping message addressed to this peer with a pong message
 */
public class PingMessageListener implements MessageListener
{
    private static final Logger LOG = JeusUtil.getLogger();

    public void receiveMessageEvent(MessageEvent event)
    {
        // The pong is sent through the event's source, so null events and events whose source is
        // not a NetworkManager are ignored.
        if (event == null || ! (event.getSource() instanceof NetworkManager)) {
            return;
        }
        NetworkManager networkManager = (NetworkManager)event.getSource();
        PeerID sourcePeerID = event.getSourcePeerID();
        // Pings with no source peer, or addressed to another peer, get no pong.
        if (sourcePeerID != null && networkManager.getLocalPeerID().equals(event.getTargetPeerID())) {
            try {
                networkManager.send(sourcePeerID, new MessageImpl(Message.TYPE_PONG_MESSAGE));
            } catch (IOException e) {
                if (LOG.isLoggable(Level.WARNING)) {
                    LOG.log(Level.WARNING, "failed to send a pong message", e);
                }
            }
        }
    }

    public int getType()
    {
        return Message.TYPE_PING_MESSAGE;
    }
}
