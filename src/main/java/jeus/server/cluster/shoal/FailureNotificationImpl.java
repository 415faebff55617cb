/*
 * Wraps a failure signal as a FailureNotification and adds nothing to the inherited token, group
 * and start-time accessors.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.FailureNotificationSignal;

import jeus.server.cluster.listener.FailureNotification;

/**
 * FailureRecoveryNotificationImpl extends this class, so a recovery notification is also a
 * FailureNotification.
 */
public class FailureNotificationImpl extends AbstractNotification implements FailureNotification {
	public FailureNotificationImpl(FailureNotificationSignal signal) {
		super(signal);
	}
}
