/*
 * Passes group-leadership signals to a MembershipListener as GroupLeadershipNotificationImpl
 * objects through processGroupLeadership, so the listener can read the previous and current
 * membership views.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.GroupLeadershipNotificationSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.MembershipListener;

public class GroupLeadershipCallBack implements CallBack {
	private MembershipListener listener;

	public GroupLeadershipCallBack(MembershipListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// A missing listener, a null signal or any other signal type produces no call.
		if (listener != null && notification != null) {
			if (notification instanceof GroupLeadershipNotificationSignal) {
				listener.processGroupLeadership(new GroupLeadershipNotificationImpl(
						(GroupLeadershipNotificationSignal) notification));
			}
		}
	}
}
