package jeus.server.cluster.listener;

/**
 * Payloads come from the sendMessage calls, addressed by component name.
 */
public interface MessageListener extends Listener {
    /**
     * Called when a notification is dispatched by the GMS
     *
     * @param m the notification
     */
    void processMessage(MessageNotification m);
}
