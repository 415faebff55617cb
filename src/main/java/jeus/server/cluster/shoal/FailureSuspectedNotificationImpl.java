/*
 * Wraps a failure-suspected signal as a FailureSuspectedNotification and adds nothing to the
 * token, group and start-time accessors it inherits.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.FailureSuspectedSignal;

import jeus.server.cluster.listener.FailureSuspectedNotification;

public class FailureSuspectedNotificationImpl extends AbstractNotification implements FailureSuspectedNotification {
	public FailureSuspectedNotificationImpl(FailureSuspectedSignal signal) {
		super(signal);
	}
}
