/*
 * Wraps a planned-shutdown signal as a PlannedShutdownNotification and adds nothing to the token,
 * group and start-time accessors it inherits.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.PlannedShutdownSignal;

import jeus.server.cluster.listener.PlannedShutdownNotification;

public class PlannedShutdownNotificationImpl extends AbstractNotification implements PlannedShutdownNotification {
	public PlannedShutdownNotificationImpl(PlannedShutdownSignal signal) {
		super(signal);
	}
}
