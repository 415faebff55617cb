/*
 * Wraps a joined-and-ready signal as a JoinedAndReadyNotification, returning the signal's
 * core-member and all-member name lists on every call.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.JoinedAndReadyNotificationSignal;

import java.util.List;

import jeus.server.cluster.listener.JoinedAndReadyNotification;

public class JoinedAndReadyNotificationImpl extends AbstractNotification implements JoinedAndReadyNotification {
	public JoinedAndReadyNotificationImpl(JoinedAndReadyNotificationSignal signal) {
		super(signal);
	}

	/**
	 * The list comes from the signal, and this class neither copies nor converts it.
	 */
	public List<String> getCurrentCoreMembers() {
		return ((JoinedAndReadyNotificationSignal) signal).getCurrentCoreMembers();
	}

	public List<String> getAllCurrentMembers() {
		return ((JoinedAndReadyNotificationSignal) signal).getAllCurrentMembers();
	}
}
