/*
 * Runs two JeusNetworkManager instances in one JVM on the same property map, so both get the same
 * TCP port from freePort, and checks what one receives from the other. Each manager gets a
 * listener that writes "instance: text" into the shared received queue, and the assertions poll
 * that queue. The first test covers a direct send, a broadcast, peer lookup by instance name and
 * what the survivor sees after the other stops. The second test turns off non-blocking IO, turns
 * on TLS and checks that the given SSLContext was used for a client handshake.
 */
package com.sun.enterprise.mgmt.transport.jeus;

import static jeus.server.cluster.shoal.ClusterPeer.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.mgmt.ConfigConstants;
import com.sun.enterprise.mgmt.transport.Message;
import com.sun.enterprise.mgmt.transport.MessageEvent;
import com.sun.enterprise.mgmt.transport.MessageImpl;
import com.sun.enterprise.mgmt.transport.MessageListener;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class JeusNetworkManagerTest {

    /**
     * Shared by the listeners of both managers, so a poll returns the first line either of them
     * delivered; after 10 seconds with no line, poll gives null and the assertEquals fails.
     */
    private final BlockingQueue <String> received = new LinkedBlockingQueue <String> ();

    @Test
    public void managersSharingOnePortSendBroadcastAndPing() throws Exception
    {
        Map <String, Object> properties = properties();
        JeusNetworkManager one = start("one", properties);
        JeusNetworkManager two = start("two", properties);
        PeerID peerTwo = two.getLocalPeerID();

        two.send(one.getLocalPeerID(), message("hello"));
        assertEquals("two: hello", received.poll(10, TimeUnit.SECONDS));
        // The manager must have learned the name "two" from the traffic and must resolve it to the
        // same PeerID that "two" reports for itself.
        assertEquals(peerTwo, one.getPeerID("two"));

        two.broadcast(message("everyone"));
        assertEquals("two: everyone", received.poll(10, TimeUnit.SECONDS));
        assertTrue(one.isConnected(peerTwo));

        two.stop();
        // Waits up to 100 × 100 ms, about 10 seconds, for the departure to be noticed; the != test
        // compares references, so the loop ends only when the NULL_PEER_ID constant itself is
        // returned.
        for (int i = 0; i < 100 && one.getPeerID("two") != PeerID.NULL_PEER_ID; i++) {
            Thread.sleep(100);
        }
        assertEquals(PeerID.NULL_PEER_ID, one.getPeerID("two"));
        assertFalse(one.isConnected(peerTwo));
        one.stop();
    }

    @Test
    public void blockingConnectionsUseTLSWithTheSSLContext() throws Exception
    {
        SSLContext sslContext = sslContext();
        Map <String, Object> properties = properties();
        // Every value is a string except SSL_CONTEXT, which holds the SSLContext object itself;
        // this is why the map is typed Map<String, Object>.
        properties.put(JeusConfigConstants.USE_NON_BLOCKING_IO.toString(), "false");
        properties.put(JeusConfigConstants.USE_SSL.toString(), "true");
        properties.put(JeusConfigConstants.SSL_CONTEXT.toString(), sslContext);
        JeusNetworkManager one = start("one", properties);
        JeusNetworkManager two = start("two", properties);

        two.send(one.getLocalPeerID(), message("secret"));
        assertEquals("two: secret", received.poll(10, TimeUnit.SECONDS));
        // A session id appears in the client session context only after a TLS handshake in which
        // this context acted as the client; the loop waits up to 50 × 100 ms for it.
        for (int i = 0; i < 50 && ! sslContext.getClientSessionContext().getIds().hasMoreElements(); i++) {
            Thread.sleep(100);
        }
        assertTrue(sslContext.getClientSessionContext().getIds().hasMoreElements());
        two.stop();
        one.stop();
    }

    private Map <String, Object> properties() throws Exception
    {
        // freePort binds port 0 on loopback and closes the socket again, so the port is only
        // likely to be still free when the managers bind it.
        int port = freePort();
        Map <String, Object> properties = new HashMap <String, Object> ();
        properties.put(ConfigConstants.BIND_INTERFACE_ADDRESS.toString(), "127.0.0.1");
        properties.put(JeusConfigConstants.TCPPORT.toString(), "" + port);
        properties.put(JeusConfigConstants.READ_TIMEOUT.toString(), "2000");
        // Entries take the form host:port|instanceName; the third entry has no port, and the
        // managers are still expected to start with it in the list.
        properties.put(JeusConfigConstants.VIRTUAL_MULTICAST_LIST.toString(),
            "127.0.0.1:" + port + "|one,127.0.0.1:" + port + "|two,127.0.0.1|unparsable");
        return properties;
    }

    private JeusNetworkManager start(String instanceName, Map <String, Object> properties) throws Exception
    {
        JeusNetworkManager manager = new JeusNetworkManager();
        // initialize comes before start; the listener is added only after start, and the tests
        // send nothing until both managers have been started.
        manager.initialize("group", instanceName, properties);
        manager.start();
        manager.addMessageListener(new MessageListener() {
            public void receiveMessageEvent(MessageEvent event) {
                // Builds the exact "instance: text" line that the assertions compare, using the
                // instance name of the source peer and the "text" element set by message().
                received.add(event.getSourcePeerID().getInstanceName() + ": " + event.getMessage().getMessageElement("text"));
            }

            public int getType() {
                return Message.TYPE_CLUSTER_MANAGER_MESSAGE;
            }
        });
        return manager;
    }

    private static Message message(String text)
    {
        Message message = new MessageImpl(Message.TYPE_CLUSTER_MANAGER_MESSAGE);
        message.addMessageElement("text", text);
        return message;
    }

    private static SSLContext sslContext() throws Exception
    {
        File keyStoreFile = new File("target", "gms-test.p12");
        // The old keystore is deleted first because keytool -genkeypair fails when the alias
        // already exists in the file; exit code 0 is then required.
        keyStoreFile.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "gms", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", keyStoreFile.getPath(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore is also the trust store, so each side trusts the other's self-signed
        // certificate; the null SecureRandom makes init use the default one.
        trustManagers.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return sslContext;
    }
}
