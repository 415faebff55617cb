package jeus.server.cluster.listener;

/**
 * Unlike FailureRecoveryListener, this is called without the distributed lock being held.
 */
public interface FailureRecoveryWithoutLockListener extends Listener
{
    /**
     * Called when a failure notification is dispatched by the GMS.
     * Can use DistributedState service without having to acquire distributed lock on the resource
     *
     * @param fn The failure notification
     */
    void processFailureRecoveryWithoutLock(FailureRecoveryNotification fn);
}
