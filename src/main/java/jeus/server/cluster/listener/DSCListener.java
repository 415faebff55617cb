package jeus.server.cluster.listener;

/**
 * DummyJeusGMSImpl never calls this, since its registerListener keeps no listeners.
 */
public interface DSCListener extends Listener {
    /**
     * Called when a distributed state cache update notification is dispatched by the GMS
     *
     * @param dn The distributed state cache update notification
     */
    void processUpdate(DSCUpdatedNotification dn);
}
