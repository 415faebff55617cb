package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.FailureRecoverySignal;

import jeus.server.cluster.listener.FailureRecoveryNotification;

/**
 * As a FailureNotificationImpl, a recovery notification also fits wherever a failure notification
 * is expected.
 */
public class FailureRecoveryNotificationImpl extends FailureNotificationImpl implements FailureRecoveryNotification {
	public FailureRecoveryNotificationImpl(FailureRecoverySignal signal) {
		super(signal);
	}

	/**
	 * Returns the interested component name for this notification signal.
	 *
	 * @return interested component name for this notification signal.
	 */
	public String getComponentName() {
		// The cast holds because the constructor takes only a FailureRecoverySignal.
		return ((FailureRecoverySignal) signal).getComponentName();
	}
}
