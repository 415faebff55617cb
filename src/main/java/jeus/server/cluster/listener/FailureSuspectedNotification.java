/*
 * Marker notification for a suspected failure, passed to
 * MembershipListener.processFailureSuspected with no extra fields.
 */
package jeus.server.cluster.listener;

public interface FailureSuspectedNotification extends Notification
{
}
