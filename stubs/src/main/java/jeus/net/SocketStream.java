/*
 * Replacement for the JEUS network library's jeus.net.SocketStream, which is not part of this module:
 * one connection between two Endpoints. A reader thread hands each received content to the
 * ConnectionListener and tells it when the connection closes.
 */
package jeus.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.ArrayDeque;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;

public class SocketStream {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final ContentHandlerCreator contentHandler;
    private final JeusIOComponentCreator ioCreator;
    private final ConnectionListener listener;
    private final Endpoint endpoint;
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<byte[]>();
    private long queuedBytes;
    private volatile boolean closed;

    SocketStream(Socket socket, Endpoint endpoint, ConnectionListener listener) throws IOException {
        this.socket = socket;
        this.endpoint = endpoint;
        this.contentHandler = endpoint.getContentHandlerCreator();
        this.ioCreator = endpoint.getIOComponentCreator();
        this.listener = listener;
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        String name = ioCreator.getName() + "-" + socket.getRemoteSocketAddress();
        startDaemon(this::readLoop, name + "-reader");
        if (ioCreator.isNonBlocking()) {
            startDaemon(this::writeLoop, name + "-writer");
        }
    }

    private static void startDaemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    public void send(byte[] content) throws IOException {
        if (closed) {
            throw new IOException("the stream is closed: " + this);
        }
        if (!ioCreator.isNonBlocking()) {
            synchronized (out) {
                contentHandler.write(out, content);
            }
            return;
        }
        synchronized (writeQueue) {
            if (queuedBytes > ioCreator.getWriteBufferLimit()) {
                while (!closed && queuedBytes > ioCreator.getWriteBufferRestart()) {
                    try {
                        writeQueue.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException("interrupted while the write buffer is full");
                    }
                }
            }
            writeQueue.add(content);
            queuedBytes += content.length;
            writeQueue.notifyAll();
        }
    }

    private void writeLoop() {
        try {
            while (true) {
                byte[] content;
                synchronized (writeQueue) {
                    while (!closed && writeQueue.isEmpty()) {
                        writeQueue.wait();
                    }
                    if (closed) {
                        return;
                    }
                    content = writeQueue.poll();
                }
                contentHandler.write(out, content);
                synchronized (writeQueue) {
                    queuedBytes -= content.length;
                    writeQueue.notifyAll();
                }
            }
        } catch (IOException | InterruptedException e) {
            close();
        }
    }

    private void readLoop() {
        try {
            while (!closed) {
                listener.receive(this, contentHandler.read(in));
            }
        } catch (IOException e) {
            // the connection is gone
        } finally {
            close();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        synchronized (writeQueue) {
            if (closed) {
                return;
            }
            closed = true;
            writeQueue.notifyAll();
        }
        try {
            socket.close();
        } catch (IOException ignore) {
        }
        endpoint.removeStream(this);
        listener.closed(this);
    }

    @Override
    public String toString() {
        return "SocketStream[" + socket.getLocalSocketAddress() + " -> " + socket.getRemoteSocketAddress() + "]";
    }
}
