/*
 * Forwards failure-suspected signals to a MembershipListener, wrapping each one in a
 * FailureSuspectedNotificationImpl and calling processFailureSuspected.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureSuspectedSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.MembershipListener;

public class FailureSuspectedCallBack implements CallBack {
	private MembershipListener listener;

	public FailureSuspectedCallBack(MembershipListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// Without a listener, or for a null or differently typed signal, this does nothing.
		if (listener != null && notification != null) {
			if (notification instanceof FailureSuspectedSignal) {
				listener.processFailureSuspected(new FailureSuspectedNotificationImpl(
						(FailureSuspectedSignal) notification));
			}
		}
	}
}
