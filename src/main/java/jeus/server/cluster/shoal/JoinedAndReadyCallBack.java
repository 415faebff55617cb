/*
 * Delivers joined-and-ready signals to a MembershipListener via processJoinedAndReady, wrapping
 * each one in a JoinedAndReadyNotificationImpl.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.JoinedAndReadyNotificationSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.MembershipListener;

public class JoinedAndReadyCallBack implements CallBack {
	private MembershipListener listener;

	public JoinedAndReadyCallBack(MembershipListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// A null listener, a null signal or another signal type results in nothing being
		// delivered.
		if (listener != null && notification != null) {
			if (notification instanceof JoinedAndReadyNotificationSignal) {
				listener.processJoinedAndReady(new JoinedAndReadyNotificationImpl(
						(JoinedAndReadyNotificationSignal) notification));
			}
		}
	}
}
