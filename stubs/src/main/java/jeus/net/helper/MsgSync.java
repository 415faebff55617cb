/*
 * Replacement for the JEUS network library's jeus.net.helper.MsgSync, which is not part of this module:
 * waits for the reply to one request, up to a timeout.
 */
package jeus.net.helper;

public class MsgSync {
    private final long timeout;
    private Object reply;

    public MsgSync(long timeout) {
        this.timeout = timeout;
    }

    public synchronized void notifyReply(Object reply) {
        this.reply = reply;
        notifyAll();
    }

    /**
     * @return the reply, or null when none came within the timeout
     */
    public synchronized Object waitReply() throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeout;
        long left = timeout;
        while (reply == null && left > 0) {
            wait(left);
            left = deadline - System.currentTimeMillis();
        }
        return reply;
    }
}
