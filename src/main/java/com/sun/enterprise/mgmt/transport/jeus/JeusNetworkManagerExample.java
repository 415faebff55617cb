/*
 * Builds one property map and initializes two network managers, named one and two, from it. The
 * virtual multicast list in that map names both managers. Two gets a listener for cluster manager
 * messages. One then sends two a direct message and a broadcast, and after one second prints
 * isConnected for two, once while two is running and once after it has stopped.
 */
package com.sun.enterprise.mgmt.transport.jeus;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.ConfigConstants;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Does Shoal's part with two JEUS network managers on 127.0.0.1 that share one port:
 * a message sent from one to two, a broadcast, and isConnected before and after two stops.
 * <p>
 * Usage: JeusNetworkManagerExample [port]
 */
public class JeusNetworkManagerExample
{
    private static final String GROUP = "example";
    private static final String TEXT = "text";

    public static void main(String[] args) throws Exception
    {
        // The port defaults to 9400 when no argument is given, and only args[0] is read.
        String port = args.length > 0 ? args[0] : "9400";
        Map <String, Object> properties = new HashMap <String, Object> ();
        properties.put(ConfigConstants.BIND_INTERFACE_ADDRESS.toString(), "127.0.0.1");
        properties.put(JeusConfigConstants.TCPPORT.toString(), port);
        // The value is in milliseconds, the unit that JeusConfigConstants gives for READ_TIMEOUT.
        properties.put(JeusConfigConstants.READ_TIMEOUT.toString(), "2000");
        // Both entries use the host:port|instanceName form with the same host and port, and differ
        // only in the instance name.
        properties.put(JeusConfigConstants.VIRTUAL_MULTICAST_LIST.toString(),
            "127.0.0.1:" + port + "|one,127.0.0.1:" + port + "|two");

        JeusNetworkManager one = new JeusNetworkManager();
        JeusNetworkManager two = new JeusNetworkManager();
        one.initialize(GROUP, "one", properties);
        two.initialize(GROUP, "two", properties);
        one.start();
        two.start();
        // The listener is added after start, so a message arriving before this point would not
        // reach it. Here the sending starts only further down.
        two.addMessageListener(new MessageListener() {
            public void receiveMessageEvent(MessageEvent event) {
                System.out.println("two received from " + event.getSourcePeerID().getInstanceName()
                    + ": " + event.getMessage().getMessageElement(TEXT));
            }

            public int getType() {
                // This matches the type that message() gives both sends below.
                return Message.TYPE_CLUSTER_MANAGER_MESSAGE;
            }
        });

        PeerID peerTwo = two.getLocalPeerID();
        one.send(peerTwo, message("hello two"));
        one.broadcast(message("hello everyone"));
        // The pause gives the receiving executor threads time to print before the connection
        // checks.
        Thread.sleep(1000);

        // The same check is printed before and after two stops, so the two lines can be compared.
        System.out.println("one isConnected(two) = " + one.isConnected(peerTwo));
        two.stop();
        System.out.println("two stopped");
        System.out.println("one isConnected(two) = " + one.isConnected(peerTwo));
        one.stop();
    }

    private static Message message(String text)
    {
        Message message = new MessageImpl(Message.TYPE_CLUSTER_MANAGER_MESSAGE);
        message.addMessageElement(TEXT, text);
        return message;
    }
}
