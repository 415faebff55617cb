/*
 * Replacement for the JEUS network library's jeus.io.helper.JeusIOComponentCreator, which is not part of
 * this module: how the streams of an Endpoint write. A blocking stream writes on the sender's thread; a
 * non-blocking one queues the content for its own writer thread, and a sender waits only while more than
 * writeBufferLimit bytes are queued, until they are fewer than writeBufferRestart.
 */
package jeus.io.helper;

import java.net.Socket;
import java.net.SocketException;

public class JeusIOComponentCreator {
    private final String name;
    private final boolean nonBlocking;
    private final int writeBufferLimit;
    private final int writeBufferRestart;
    private final int socketBufferSize;

    private JeusIOComponentCreator(String name, boolean nonBlocking, int writeBufferLimit, int writeBufferRestart,
                                   int socketBufferSize) {
        this.name = name;
        this.nonBlocking = nonBlocking;
        this.writeBufferLimit = writeBufferLimit;
        this.writeBufferRestart = writeBufferRestart;
        this.socketBufferSize = socketBufferSize;
    }

    public static JeusIOComponentCreator createNIOCreator(String name, int writeBufferLimit, int writeBufferRestart) {
        return new JeusIOComponentCreator(name, true, writeBufferLimit, writeBufferRestart, 0);
    }

    /**
     * @param socketBufferSize the send and receive buffer size of each socket, 0 for the system's
     */
    public static JeusIOComponentCreator createBlockingCreator(String name, int socketBufferSize) {
        return new JeusIOComponentCreator(name, false, 0, 0, socketBufferSize);
    }

    public void configure(Socket socket) throws SocketException {
        socket.setTcpNoDelay(true);
        if (socketBufferSize > 0) {
            socket.setSendBufferSize(socketBufferSize);
            socket.setReceiveBufferSize(socketBufferSize);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isNonBlocking() {
        return nonBlocking;
    }

    public int getWriteBufferLimit() {
        return writeBufferLimit;
    }

    public int getWriteBufferRestart() {
        return writeBufferRestart;
    }
}
