/*
 * Forwards join signals to a MembershipListener, wrapping each one in a JoinNotificationImpl and
 * calling processJoin.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.JoinNotificationSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.MembershipListener;

public class JoinCallBack implements CallBack {
	private MembershipListener listener;

	public JoinCallBack(MembershipListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// The call is skipped when the listener or the signal is null, or when the signal is not a
		// join signal.
		if (listener != null && notification != null) {
			if (notification instanceof JoinNotificationSignal) {
				listener.processJoin(new JoinNotificationImpl((JoinNotificationSignal) notification));
			}
		}
	}
}
