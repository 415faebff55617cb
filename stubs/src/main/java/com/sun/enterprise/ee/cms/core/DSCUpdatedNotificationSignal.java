/*
 * Replacement for JEUS's addition to Shoal, absent from every published Shoal: the signal that an entry
 * of a component was added or changed in this member's copy of the distributed state cache.
 */
package com.sun.enterprise.ee.cms.core;

import java.io.Serializable;

public interface DSCUpdatedNotificationSignal extends Signal {
    Serializable getKey();

    Serializable getValue();

    String getComponentName();
}
