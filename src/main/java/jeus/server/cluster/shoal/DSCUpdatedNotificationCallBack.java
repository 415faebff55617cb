/*
 * Adapts a DSCListener to the GMS CallBack interface: each DSC-update signal is wrapped in a
 * DSCUpdatedNotificationImpl and passed to the listener's processUpdate.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.DSCUpdatedNotificationSignal;
import com.sun.enterprise.ee.cms.core.Signal;

import jeus.server.cluster.listener.DSCListener;

public class DSCUpdatedNotificationCallBack implements CallBack {
	private DSCListener listener;

	public DSCUpdatedNotificationCallBack(DSCListener listener) {
		this.listener = listener;
	}

	public void processNotification(Signal notification) {
		// A null listener, a null signal or a signal of any other type is dropped without error or
		// logging.
		if (listener != null && notification != null) {
			if (notification instanceof DSCUpdatedNotificationSignal) {
				listener.processUpdate(new DSCUpdatedNotificationImpl((DSCUpdatedNotificationSignal) notification));
			}
		}
	}
}
