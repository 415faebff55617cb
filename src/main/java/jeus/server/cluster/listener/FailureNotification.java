/*
 * Marker notification for a member failure, adding nothing to Notification;
 * FailureRecoveryNotification extends it.
 */
package jeus.server.cluster.listener;

public interface FailureNotification extends Notification
{
}
