/*
 * Replacement for JEUS's addition to Shoal, absent from every published Shoal: the signal of one
 * added or changed entry of this member's copy of the distributed state cache.
 */
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.DSCUpdatedNotificationSignal;

import java.io.Serializable;
import java.util.Map;

public class DSCUpdatedNotificationSignalImpl implements DSCUpdatedNotificationSignal {
    private static final String MEMBER_DETAILS = "MEMBERDETAILS";

    private final String memberToken;
    private final String groupName;
    private final long startTime;
    private final Serializable key;
    private final Serializable value;
    private final String componentName;

    public DSCUpdatedNotificationSignalImpl(final String memberToken, final String groupName, final long startTime,
                                            final Serializable key, final Serializable value, final String componentName) {
        this.memberToken = memberToken;
        this.groupName = groupName;
        this.startTime = startTime;
        this.key = key;
        this.value = value;
        this.componentName = componentName;
    }

    public void acquire() {
    }

    public void release() {
    }

    public String getMemberToken() {
        return memberToken;
    }

    public Map<Serializable, Serializable> getMemberDetails() {
        return GMSContextFactory.getGMSContext(groupName).getDistributedStateCache()
                .getFromCacheForPattern(MEMBER_DETAILS, memberToken);
    }

    public String getGroupName() {
        return groupName;
    }

    public long getStartTime() {
        return startTime;
    }

    public Serializable getKey() {
        return key;
    }

    public Serializable getValue() {
        return value;
    }

    public String getComponentName() {
        return componentName;
    }
}
