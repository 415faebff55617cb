/*
 * Marker notification for a planned member shutdown, passed to
 * MembershipListener.processPlannedShutdown with no extra fields.
 */
package jeus.server.cluster.listener;

public interface PlannedShutdownNotification extends Notification
{
}
