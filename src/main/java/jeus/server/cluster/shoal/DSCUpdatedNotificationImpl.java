/*
 * Presents a DSC-update signal through the listener-side DSCUpdatedNotification interface, reading
 * key, value and component name from the wrapped signal on every call.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.DSCUpdatedNotificationSignal;

import java.io.Serializable;

import jeus.server.cluster.listener.DSCUpdatedNotification;

public class DSCUpdatedNotificationImpl extends AbstractNotification implements DSCUpdatedNotification {
	public DSCUpdatedNotificationImpl(DSCUpdatedNotificationSignal signal) {
		super(signal);
	}

	/**
	 * The cast holds because the constructor takes only DSCUpdatedNotificationSignal and nothing
	 * here reassigns the field.
	 */
	public Serializable getKey() {
		return ((DSCUpdatedNotificationSignal) signal).getKey();
	}

	public Serializable getValue() {
		return ((DSCUpdatedNotificationSignal) signal).getValue();
	}

	/**
	 * The name differs between the two sides: this returns the signal's getComponentName.
	 */
	public String getTargetComponent() {
		return ((DSCUpdatedNotificationSignal) signal).getComponentName();
	}
}
