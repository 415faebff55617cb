/*
 * Replacement for JEUS's additions to Shoal's GroupManagementService, absent from every published Shoal:
 * DSCUpdatedNotificationActionFactory registration per component and the forced sync of the distributed
 * state cache. Everything else is Shoal 1.5.3's own GroupManagementServiceImpl; GMSFactory finds this
 * subclass first through META-INF/services.
 */
package com.sun.enterprise.ee.cms.impl.base;

import com.sun.enterprise.ee.cms.core.ActionException;
import com.sun.enterprise.ee.cms.core.DSCUpdatedNotificationActionFactory;
import com.sun.enterprise.ee.cms.core.GMSCacheable;
import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.core.GroupHandle;
import com.sun.enterprise.ee.cms.impl.common.DSCUpdatedNotificationSignalImpl;
import com.sun.enterprise.ee.cms.impl.common.GMSContextFactory;
import com.sun.enterprise.ee.cms.impl.common.GroupManagementServiceImpl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JeusGroupManagementServiceImpl extends GroupManagementServiceImpl {
    private static final Logger logger = Logger.getLogger(JeusGroupManagementServiceImpl.class.getName());

    private final Map<String, DSCUpdatedNotificationActionFactory> dscActionFactories =
            new ConcurrentHashMap<String, DSCUpdatedNotificationActionFactory>();

    private String groupName;

    @Override
    public void initialize(final String serverToken, final String groupName,
                           final MemberType membertype, final Properties properties) {
        super.initialize(serverToken, groupName, membertype, properties);
        this.groupName = groupName;
        watchCache();
    }

    public void addActionFactory(final DSCUpdatedNotificationActionFactory dscUpdatedNotificationActionFactory,
                                 final String componentName) {
        dscActionFactories.put(componentName, dscUpdatedNotificationActionFactory);
    }

    public void removeDSCUpdatedNotificationActionFactory(final String componentName) {
        dscActionFactories.remove(componentName);
    }

    /**
     * Asks the group leader for its cache and merges it into this member's copy.
     */
    public void forceDSCSync() {
        final GroupHandle groupHandle = getGroupHandle();
        try {
            ((DistributedStateCacheImpl) groupHandle.getDistributedStateCache()).syncCache(groupHandle.getGroupLeader(), true);
        } catch (GMSException e) {
            logger.log(Level.WARNING, "failed to sync the distributed state cache of " + groupName, e);
        }
    }

    /**
     * Puts a map that reports each added or changed entry in place of the cache map of this group's
     * DistributedStateCacheImpl, which Shoal writes for local and remote updates alike.
     */
    private void watchCache() {
        try {
            final Object dsc = GMSContextFactory.getGMSContext(groupName).getDistributedStateCache();
            final Field field = DistributedStateCacheImpl.class.getDeclaredField("cache");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            final Map<GMSCacheable, Object> current = (Map<GMSCacheable, Object>) field.get(dsc);
            field.set(dsc, new WatchedCache(current));
        } catch (ReflectiveOperationException e) {
            logger.log(Level.WARNING, "cannot watch the distributed state cache of " + groupName, e);
        }
    }

    private void cacheUpdated(final GMSCacheable cKey, final Object value) {
        final DSCUpdatedNotificationActionFactory factory = dscActionFactories.get(cKey.getComponentName());
        if (factory == null) {
            return;
        }
        try {
            factory.produceAction().consumeSignal(new DSCUpdatedNotificationSignalImpl(cKey.getMemberTokenId(),
                    groupName, System.currentTimeMillis(), (Serializable) cKey.getKey(), (Serializable) value,
                    cKey.getComponentName()));
        } catch (ActionException e) {
            logger.log(Level.WARNING, "failed to notify the update of " + cKey, e);
        }
    }

    private class WatchedCache extends ConcurrentHashMap<GMSCacheable, Object> {
        WatchedCache(final Map<GMSCacheable, Object> entries) {
            super(entries);
        }

        @Override
        public Object put(final GMSCacheable cKey, final Object value) {
            final Object previous = super.put(cKey, value);
            if (!value.equals(previous)) {
                cacheUpdated(cKey, value);
            }
            return previous;
        }

        @Override
        public void putAll(final Map<? extends GMSCacheable, ?> entries) {
            for (Map.Entry<? extends GMSCacheable, ?> entry : entries.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }
}
