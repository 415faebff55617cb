/*
 * Replacement for JEUS's addition to Shoal, absent from every published Shoal: produces an action that
 * hands each DSCUpdatedNotificationSignal to the callback, as Shoal's other action factories do.
 */
package com.sun.enterprise.ee.cms.impl.client;

import com.sun.enterprise.ee.cms.core.Action;
import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.DSCUpdatedNotificationActionFactory;

public class DSCUpdatedNotificationActionFactoryImpl implements DSCUpdatedNotificationActionFactory {
    private final CallBack callBack;

    public DSCUpdatedNotificationActionFactoryImpl(final CallBack callBack) {
        this.callBack = callBack;
    }

    public Action produceAction() {
        return callBack::processNotification;
    }
}
