/*
 * Exposes a message signal's payload bytes and target component name through the
 * MessageNotification interface.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.MessageSignal;

import jeus.server.cluster.listener.MessageNotification;

public class MessageNotificationImpl extends AbstractNotification implements MessageNotification {
	public MessageNotificationImpl(MessageSignal signal) {
		super(signal);
	}

	/**
	 * The array comes straight from the signal and is not copied here.
	 */
	public byte[] getMessage() {
		return ((MessageSignal) signal).getMessage();
	}

	public String getTargetComponent() {
		return ((MessageSignal) signal).getTargetComponent();
	}
}
