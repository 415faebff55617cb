/*
 * Adapts a MessageListener to the GMS CallBack interface, wrapping each message signal in a
 * MessageNotificationImpl and calling processMessage.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.MessageSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.MessageListener;

public class MessageCallBack implements CallBack {
	private MessageListener listener;

	public MessageCallBack(MessageListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// Signals that are null or not message signals are skipped, and so is everything when the
		// listener is null.
		if (listener != null && notification != null) {
			if (notification instanceof MessageSignal) {
				listener.processMessage(new MessageNotificationImpl((MessageSignal) notification));
			}
		}
	}
}
