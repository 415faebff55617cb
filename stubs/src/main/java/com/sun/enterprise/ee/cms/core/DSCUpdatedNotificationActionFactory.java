/*
 * Replacement for JEUS's addition to Shoal, absent from every published Shoal: produces the action
 * that consumes a DSCUpdatedNotificationSignal.
 */
package com.sun.enterprise.ee.cms.core;

public interface DSCUpdatedNotificationActionFactory extends ActionFactory {
}
