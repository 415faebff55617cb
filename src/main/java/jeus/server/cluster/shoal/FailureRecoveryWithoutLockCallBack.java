/*
 * Delivers failure-recovery signals to a FailureRecoveryWithoutLockListener as
 * FailureRecoveryNotificationImpl objects. It suits the CallBack handed to
 * FailureRecoveryWithoutLockActionFactory, whose actions forward every consumed signal here.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureRecoverySignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.FailureRecoveryWithoutLockListener;

public class FailureRecoveryWithoutLockCallBack implements CallBack {
	private final FailureRecoveryWithoutLockListener listener;

	public FailureRecoveryWithoutLockCallBack(FailureRecoveryWithoutLockListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// Null input and signals other than FailureRecoverySignal are dropped without any call.
		if (listener != null && notification != null) {
			if (notification instanceof FailureRecoverySignal) {
				// This uses the same notification type as FailureRecoveryCallBack, and only the
				// listener method called differs.
				listener.processFailureRecoveryWithoutLock(new FailureRecoveryNotificationImpl(
						(FailureRecoverySignal) notification));
			}
		}
	}
}
