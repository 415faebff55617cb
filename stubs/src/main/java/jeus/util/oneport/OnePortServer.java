/*
 * Replacement for the JEUS platform's jeus.util.oneport.OnePortServer, which is not part of this module:
 * the one listening port of the JVM. A connection first names the virtual id of the Endpoint it is for;
 * the server answers whether that Endpoint is exported here and hands the connection to it.
 */
package jeus.util.oneport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import jeus.net.Endpoint;
import jeus.util.PooledExecutorFactory;

public class OnePortServer {
    private static volatile OnePortServer instance;
    private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();

    private final ServerSocket serverSocket;
    private final ThreadPoolExecutor executor;
    private final int readTimeout;

    private OnePortServer(InetSocketAddress address, int backlog, int corePoolSize, int maxPoolSize,
                          long keepAliveTime, int readTimeout) throws IOException {
        this.serverSocket = new ServerSocket();
        this.serverSocket.setReuseAddress(true);
        this.serverSocket.bind(address, backlog);
        this.readTimeout = readTimeout;
        this.executor = PooledExecutorFactory.createThreadPoolExecutor("OnePortServer-" + address.getPort(),
                corePoolSize, maxPoolSize, keepAliveTime);
        Thread acceptor = new Thread(this::acceptLoop, "OnePortServer-" + address + "-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * @param create unused: this server is made by {@link #export}
     * @return the exported server, or null if there is none
     */
    public static OnePortServer getInstance(boolean create) {
        return instance;
    }

    public static synchronized void export(InetSocketAddress address, int backlog, int corePoolSize, int maxPoolSize,
                                           long keepAliveTime, int readTimeout) throws IOException {
        if (instance != null) {
            throw new IOException("the one-port server is already exported on " + instance.serverSocket.getLocalSocketAddress());
        }
        instance = new OnePortServer(address, backlog, corePoolSize, maxPoolSize, keepAliveTime, readTimeout);
    }

    public static synchronized void unexport() {
        if (instance != null) {
            try {
                instance.serverSocket.close();
            } catch (IOException ignore) {
            }
            instance.executor.shutdown();
            instance = null;
        }
    }

    public static void register(String virtualID, Endpoint endpoint) throws IOException {
        if (instance == null) {
            throw new IOException("the one-port server is not exported");
        }
        endpoints.put(virtualID, endpoint);
    }

    public static void deregister(String virtualID, Endpoint endpoint) {
        endpoints.remove(virtualID, endpoint);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> handOver(socket));
            } catch (IOException e) {
                // closed by unexport()
            }
        }
    }

    private void handOver(Socket socket) {
        try {
            socket.setSoTimeout(readTimeout);
            Endpoint endpoint = endpoints.get(new DataInputStream(socket.getInputStream()).readUTF());
            new DataOutputStream(socket.getOutputStream()).writeBoolean(endpoint != null);
            if (endpoint == null) {
                socket.close();
            } else {
                endpoint.accept(socket);
            }
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
