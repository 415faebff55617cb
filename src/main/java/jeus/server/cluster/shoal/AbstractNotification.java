/*
 * Wraps a GMS Signal so listener-side notification types can read its member token, group name and
 * start time, with each accessor delegating straight to the signal.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.Notification;

public abstract class AbstractNotification implements Notification {
	/**
	 * Subclasses here cast this field back to the narrower signal type that their constructor
	 * accepts.
	 */
	protected Signal signal;

	public AbstractNotification(Signal signal) {
		this.signal = signal;
	}

	public String getMemberToken() {
		return signal.getMemberToken();
	}

	public String getGroupName() {
		return signal.getGroupName();
	}

	public long getStartTime() {
		return signal.getStartTime();
	}
}
