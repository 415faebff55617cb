/*
 * Replacement for the JEUS network library's jeus.net.Endpoint, which is not part of this module:
 * an end of connections, reached through the JVM's OnePortServer by its virtual id. Connections
 * to other Endpoints are opened on demand and kept; with an SSLContext they use TLS.
 */
package jeus.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.impl.NodeInfo;
import jeus.util.oneport.OnePortServer;

public class Endpoint {
    private final JeusIOComponentCreator ioCreator;
    private final NodeInfo nodeInfo;
    private final ContentHandlerCreator contentHandlerCreator;
    private final ConnectionListenerFactory listenerFactory;
    private final SSLContext sslContext;
    private final Map<NodeInfo, SocketStream> connections = new ConcurrentHashMap<NodeInfo, SocketStream>();
    private final Set<SocketStream> streams = ConcurrentHashMap.newKeySet();

    public Endpoint(String name, JeusIOComponentCreator ioCreator, NodeInfo nodeInfo,
                    ContentHandlerCreator contentHandlerCreator, ConnectionListenerFactory listenerFactory,
                    SSLContext sslContext) {
        this.ioCreator = ioCreator;
        this.nodeInfo = nodeInfo;
        this.contentHandlerCreator = contentHandlerCreator;
        this.listenerFactory = listenerFactory;
        this.sslContext = sslContext;
    }

    public void export() throws IOException {
        OnePortServer.register(nodeInfo.getVirtualID(), this);
    }

    public void unexport() {
        OnePortServer.deregister(nodeInfo.getVirtualID(), this);
        for (SocketStream stream : streams) {
            stream.close();
        }
    }

    /**
     * Returns the connection to the Endpoint at the target, opening it first if there is none.
     */
    public SocketStream getStream(NodeInfo target, int connectionTimeout, int readTimeout) throws IOException {
        SocketStream stream = connections.get(target);
        if (stream != null && !stream.isClosed()) {
            return stream;
        }
        synchronized (connections) {
            stream = connections.get(target);
            if (stream == null || stream.isClosed()) {
                stream = connect(target, connectionTimeout, readTimeout);
                connections.put(target, stream);
            }
            return stream;
        }
    }

    private SocketStream connect(NodeInfo target, int connectionTimeout, int readTimeout) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(target.getHost(), target.getPort()), connectionTimeout);
            socket.setSoTimeout(readTimeout);
            new DataOutputStream(socket.getOutputStream()).writeUTF(target.getVirtualID());
            if (!new DataInputStream(socket.getInputStream()).readBoolean()) {
                throw new IOException("no endpoint " + target.getVirtualID() + " at " + target.getHost() + ":" + target.getPort());
            }
            return open(socket, true);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Takes a connection that the OnePortServer accepted for this Endpoint.
     */
    public void accept(Socket socket) throws IOException {
        open(socket, false);
    }

    private SocketStream open(Socket socket, boolean client) throws IOException {
        ioCreator.configure(socket);
        if (sslContext != null) {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                    socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            sslSocket.setUseClientMode(client);
            sslSocket.startHandshake();
            socket = sslSocket;
        }
        socket.setSoTimeout(0);
        SocketID socketID = new SocketID(nodeInfo.getVirtualID(), String.valueOf(socket.getRemoteSocketAddress()));
        SocketStream stream = new SocketStream(socket, this, listenerFactory.createConnectionListener(socket, socketID));
        streams.add(stream);
        return stream;
    }

    void removeStream(SocketStream stream) {
        streams.remove(stream);
        connections.values().remove(stream);
    }

    ContentHandlerCreator getContentHandlerCreator() {
        return contentHandlerCreator;
    }

    JeusIOComponentCreator getIOComponentCreator() {
        return ioCreator;
    }
}
