/*
 * Adapts a MembershipListener to the GMS CallBack interface for failure signals, wrapping each one
 * in a FailureNotificationImpl before calling processFailure.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureNotificationSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.MembershipListener;

public class FailureCallBack implements CallBack {
	private MembershipListener listener;

	public FailureCallBack(MembershipListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// Signals that are null or of another type are ignored, as is every signal when no
		// listener was given.
		if (listener != null && notification != null) {
			if (notification instanceof FailureNotificationSignal) {
				listener.processFailure(new FailureNotificationImpl((FailureNotificationSignal) notification));
			}
		}
	}
}
