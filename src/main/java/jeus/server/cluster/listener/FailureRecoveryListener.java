package jeus.server.cluster.listener;

/**
 * Receives only recovery notifications, never the failure notifications that MembershipListener
 * gets.
 */
public interface FailureRecoveryListener extends Listener
{
    /**
     * Called when a failure notification is dispatched by the GMS
     *
     * @param fn The failure notification
     */
    void processFailureRecovery(FailureRecoveryNotification fn);
}
