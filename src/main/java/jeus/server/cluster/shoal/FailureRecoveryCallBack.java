/*
 * Routes failure-recovery signals to a FailureRecoveryListener: each one is wrapped in a
 * FailureRecoveryNotificationImpl, which adds the component name, and passed to
 * processFailureRecovery.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureRecoverySignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.FailureRecoveryListener;

public class FailureRecoveryCallBack implements CallBack {
	private FailureRecoveryListener listener;

	public FailureRecoveryCallBack(FailureRecoveryListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// A null listener or signal, or any other signal type, results in no call at all.
		if (listener != null && notification != null) {
			if (notification instanceof FailureRecoverySignal) {
				listener.processFailureRecovery(new FailureRecoveryNotificationImpl((FailureRecoverySignal) notification));
			}
		}
	}
}
