/*
 * Passes planned-shutdown signals to a MembershipListener through processPlannedShutdown, with
 * each one wrapped in a PlannedShutdownNotificationImpl.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.PlannedShutdownSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.MembershipListener;

public class PlannedShutdownCallBack implements CallBack {
	private MembershipListener listener;

	public PlannedShutdownCallBack(MembershipListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// The notification is not created or delivered if the listener or signal is null, or if
		// the signal is of another type.
		if (listener != null && notification != null) {
			if (notification instanceof PlannedShutdownSignal) {
				listener.processPlannedShutdown(new PlannedShutdownNotificationImpl((PlannedShutdownSignal) notification));
			}
		}
	}
}
