package jeus.server.cluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.server.cluster.listener.Listener;
import jeus.server.lifecycle.LifeCycleSupport;

/**
 * In memory only implementation of JeusGMS
 * Works only for a single server instance
 */
public class DummyJeusGMSImpl extends LifeCycleSupport implements JeusGMS {

    private final String groupName;
    private final String serverToken;
    /**
     * Holds at most this server's own token, and nothing when the token is null. Both member-list
     * getters return this list itself, so it is empty for callers after doStop.
     */
    private final ArrayList<String> alone = new ArrayList<String>();
    /**
     * Component name to that component's entries. A null component is stored under
     * SHARED_COMPONENT_NAME.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<Serializable, Serializable>> localCache = new ConcurrentHashMap<>();
    private final static List<String> EMPTY_STRING_LIST = Collections.emptyList();
    private final static String SHARED_COMPONENT_NAME = "SHARED_COMPONENT";

    public DummyJeusGMSImpl(String groupName, String serverToken) {
        this.groupName = groupName;
        this.serverToken = serverToken;
        if (serverToken != null)
            alone.add(serverToken);
    }

    @Override
    protected void doStart(Object[] params) throws Throwable {
    }

    @Override
    protected void doStop(Object[] params) throws Throwable {
        // Stopping empties membership and every component cache. isMemberAlive still answers true
        // for the own token because it compares against the field.
        alone.clear();
        for (ConcurrentHashMap<Serializable, Serializable> componentCache : localCache.values()) {
            componentCache.clear();
        }
        localCache.clear();
    }

    @Override
    public void registerListener(Listener l, String component) {
    }

    @Override
    public void deregisterListener(Listener l, String component) {
    }

    @Override
    public void notifyReady(String component) {
    }

    @Override
    public void notifyShutdown(String component) {
    }

    @Override
    public void addToCache(String component, String memberToken, Serializable key, Serializable value) throws JEUSGMSException {
        // Null token, key or value is ignored without an exception, so a group-wide (null token)
        // write never reaches the cache.
        if (memberToken == null || key == null || value == null) {
            return;
        }
        if (component == null) {
            component = SHARED_COMPONENT_NAME;
        }
        // Only writes addressed to this server's own token are kept; entries for any other member
        // token are dropped.
        if (memberToken.equals(serverToken)) {
            ConcurrentHashMap<Serializable, Serializable> componentCache = localCache.get(component);
            // The first write for a component creates its map, which is put back into localCache
            // after the entry is added.
            if (componentCache == null) {
                componentCache = new ConcurrentHashMap<>();
            }
            componentCache.put(key, value);
            localCache.put(component, componentCache);
        }
    }

    @Override
    public Serializable getFromCache(String component, String memberToken, Serializable key) throws JEUSGMSException {
        // Reads return null both for missing input and for a missing entry, so callers cannot tell
        // the two apart.
        if (memberToken == null || key == null) {
            return null;
        }
        if (component == null) {
            component = SHARED_COMPONENT_NAME;
        }
        if (memberToken.equals(serverToken)) {
            ConcurrentHashMap<Serializable, Serializable> componentCache = localCache.get(component);
            if (componentCache == null) {
                return null;
            }
            return componentCache.get(key);
        }
        return null;
    }

    @Override
    public Map<Serializable, Serializable> getFromCache(String component, String memberToken) throws JEUSGMSException {
        if (memberToken == null) {
            return null;
        }
        if (component == null) {
            component = SHARED_COMPONENT_NAME;
        }
        if (memberToken.equals(serverToken)) {
            ConcurrentHashMap<Serializable, Serializable> componentCache = localCache.get(component);
            if (componentCache == null) {
                return null;
            }
            // A HashMap copy is returned, so caller changes never reach the cache. An unknown
            // component yields null, not an empty map.
            Map<Serializable, Serializable> copy = new HashMap<>();
            copy.putAll(componentCache);
            return copy;
        }
        return null;
    }

    @Override
    public void removeFromCache(String component, String memberToken, Serializable key) throws JEUSGMSException {
        if (memberToken == null || key == null) {
            return;
        }
        if (component == null) {
            component = SHARED_COMPONENT_NAME;
        }
        // Removing from another member's token or an unknown component does nothing.
        if (memberToken.equals(serverToken)) {
            ConcurrentHashMap<Serializable, Serializable> componentCache = localCache.get(component);
            if (componentCache != null) {
                componentCache.remove(key);
            }
        }
    }

    @Override
    public void raiseFence(String component, String memberToken) throws JEUSGMSException {
    }

    @Override
    public void lowerFence(String component, String memberToken) throws JEUSGMSException {
    }

    @Override
    public boolean isFenced(String component, String memberToken) {
        return false;
    }

    @Override
    public void sendMessage(String component, byte[] message) throws JEUSGMSException {
    }

    @Override
    public void sendMessage(String component, String memberToken, byte[] message) throws JEUSGMSException {
    }

    @Override
    public void sendMessage(String component, List<String> members, byte[] message) throws JEUSGMSException {
    }

    @Override
    public boolean isMemberAlive(String memberToken) {
        // Only the own token counts as alive; null and every other token are reported dead.
        return memberToken != null && memberToken.equals(serverToken);
    }

    @Override
    public List<String> getCurrentCoreMembers() {
        // Always empty, even though the own token is listed as alive and current.
        return EMPTY_STRING_LIST;
    }

    @Override
    public List<String> getCurrentAliveOrReadyMembers() {
        return alone;
    }

    @Override
    public List<String> getAllCurrentMembers() {
        return alone;
    }

    @Override
    public boolean isGroupLeader() {
        // A lone server never becomes leader, and getGroupLeader returns null.
        return false;
    }

    @Override
    public String getGroupLeader() {
        return null;
    }

    @Override
    public String getServerToken() {
        return this.serverToken;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    /**
     * This method is called after the server instance start life cycle service to report joined and ready state to the GMS.
     * When this method called, all the listeners should have been registered to the instance
     * so that any notifications generated are handled
     * <p>
     * In this implementation it will return true.
     *
     * @return True if report joined and ready successfully, false otherwise
     */
    @Override
    public boolean reportJoinedAndReadyState() {
        return true;
    }

    /**
     * Blocks caller until the instance is ready
     * This readiness is determined by the state of all the registered listeners
     * When this readiness state is reached, all the listeners are notified.
     *
     * @param timeout : time to wait in milliseconds.
     * @return True if all listeners are ready,false if timed out.
     * In this implementation, it will always returns true.
     */
    @Override
    public boolean onReady(long timeout) throws InterruptedException {
        return true;
    }

    /**
     * This is a method used by the direct gms users (adapters). It tells the gms to
     * volunteer for the leadership of the cluster.
     */
    @Override
    public void assumeGroupLeadership() {
    }

    @Override
    public String toString() {
        // Example: group "g1" and token "s1" give "[Group=g1,ServerToken=s1,LocalOnly]".
        return "[" +
                "Group=" + groupName +
                ",ServerToken=" + serverToken +
                ",LocalOnly]";
    }
}
