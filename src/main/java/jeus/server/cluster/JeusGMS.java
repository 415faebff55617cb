package jeus.server.cluster;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import jeus.server.cluster.listener.Listener;

/**
 * Interface to LocalGMS
 */
public interface JeusGMS {

    /**
     * Kinds of group member. Cache methods key entries by component, member token and key, and a
     * null token addresses the whole group. DummyJeusGMSImpl maps a null component to a shared
     * name and keeps only entries for its own token. Listener, fence and messaging calls have no
     * effect there, and it reports no CORE members.
     */
    enum MemberType {
        /**
         * Only getCurrentCoreMembers names a subset by kind; the other member lists are not
         * filtered by type.
         */
        CORE, SPECTATOR, WATCHDOG
    }

    /**
     * Registers a Listener  component listening for component-specific notifications
     *
     * @param l        : Listener to register, must be non-null
     * @param strScope : Notification scope to register, must be non-null and non-empty.
     *                 It is the unique name of the component to be listened to.
     */
    void registerListener(Listener l, String strScope);

    /**
     * Removes the given listener from receiving further notifications
     *
     * @param l : Listener to deregister, must be non-null
     */
    void deregisterListener(Listener l, String strScope);

    /**
     * Notifies GMS that the specific component is now ready.
     * The notification is scoped by the component name.
     * It is important to note that this notification takes place on all group members.
     * Recipient components can take action that are localized to the server.
     *
     * @param component : Unique name of the component.
     */
    void notifyReady(String component);

    /**
     * Notifies  GMS that the specific component is shutting down
     * The notification is scoped by the component name.
     * It is important to note that this notification takes place on all group members.
     * Recipient components can take action localized to the server
     *
     * @param strComponent Unique name of the component
     */
    void notifyShutdown(String strComponent);

    /**
     * Adds supplied object to the ReliableCache at a key built by the parameters.
     *
     * @param strComponent String; must be non-null, non-empty
     * @param strToken     member token string; {@code null} for entire group
     * @param oKey         Serializable; must be non-null
     * @param oObject      Serializable; must be non-null
     * @throws JEUSGMSException
     */
    void addToCache(String strComponent, String strToken, final Serializable oKey, final Serializable oObject) throws JEUSGMSException;

    /**
     * Gets an object from the ReliableCache using the given key
     *
     * @param strComponent String; must be non-null, non-empty
     * @param strToken     member token string; {@code null} for entire group
     * @param oKey         Serializable; must be non-null
     * @return object from the reliable cache
     * @throws JEUSGMSException
     */
    Serializable getFromCache(final String strComponent, String strToken, final Serializable oKey) throws JEUSGMSException;

    /**
     * Gets the object Map from the ReliableCache
     *
     * @param strComponent String; must be non-null, non-empty
     * @param strToken     member token string; {@code null} for entire group
     * @return object Map from the reliable cache
     * @throws JEUSGMSException
     */
    Map<Serializable, Serializable> getFromCache(final String strComponent, String strToken) throws JEUSGMSException;

    /**
     * Removes an object from the ReliableCache using the given key
     *
     * @param strComponent String; must be non-null, non-empty
     * @param strToken     member token string; {@code null} for entire group
     * @param oKey         Serializable; must be non-null
     * @throws JEUSGMSException
     */
    void removeFromCache(final String strComponent, String strToken, final Serializable oKey) throws JEUSGMSException;

    /**
     * Raises distributed fence to prevent access to resources.
     *
     * @param strComponent - fence scope, the component name, must be non-null
     * @param strToken     - member token string, must be non-null
     * @throws JEUSGMSException
     */
    void raiseFence(final String strComponent, final String strToken) throws JEUSGMSException;

    /**
     * Lowers previously established fence to allow access to resources.
     *
     * @param strComponent - fence scope, the component name, must be non-null
     * @param strToken     - member token string, must be non-null
     * @throws JEUSGMSException
     */
    void lowerFence(final String strComponent, final String strToken) throws JEUSGMSException;

    /**
     * Checks if the given fence is currently raised.
     *
     * @param strComponent - fence scope, the component name, must be non-null
     * @param strToken     - member token string, must be non-null
     * @return true if the given fence is raised, false otherwise
     */
    boolean isFenced(final String strComponent, final String strToken);

    /**
     * Send the given byte array to all group members except self.
     *
     * @param strComponentName  Identifier of component sending this message that will also receive response when message is processed
     * @param messageAsByteArray Message as byte array
     * @throws JEUSGMSException
     */
    void sendMessage(final String strComponentName, final byte[] messageAsByteArray) throws JEUSGMSException;

    /**
     * Send the given array of bytes to the specified group member.
     *
     * @param strComponentName       Identifier of component sending this message that will also receive response when message is processed
     * @param strReceiverServerToken Name of targeted group member
     * @param messageAsByteArray     Message as byte array
     * @throws JEUSGMSException
     */
    void sendMessage(
            final String strComponentName,
            final String strReceiverServerToken,
            final byte[] messageAsByteArray) throws JEUSGMSException;

    /**
     * Send the given byte array as message to the specified list of group members.
     *
     * @param strComponentName        Identifier of component sending this message that will also receive
     *                                response when message is processed
     * @param receiverServerTokenList Name of targeted server instance. Must be non null and non empty.
     * @param messageAsByteArray      Message as byte array
     * @throws JEUSGMSException
     */
    void sendMessage(
            final String strComponentName,
            final List<String> receiverServerTokenList,
            final byte[] messageAsByteArray) throws JEUSGMSException;

    /**
     * Check if the given member is considered as a live instance
     *
     * @param strMemberToken Member token
     * @return {@code true} if the given member is considered as a live instance, {@code false} otherwise
     */
    boolean isMemberAlive(String strMemberToken);

    /**
     * Gets the list of currently available core group members.
     *
     * @return the list of currently available core group members
     */
    List<String> getCurrentCoreMembers();

    /**
     * Gets the list of currently live (alive or ready) members
     *
     * @return the list of currently live (alive or ready) members
     */
    List<String> getCurrentAliveOrReadyMembers();

    /**
     * Gets the list of currently available group members.
     *
     * @return the list of currently available group members
     */
    List<String> getAllCurrentMembers();

    /**
     * Used by adapters to query the leader of the cluster
     *
     * @return true if this member is the current leader of the group, false otherwise
     */
    boolean isGroupLeader();

    /**
     * Used by adapters to query the leader of the cluster
     *
     * @return The server token of this member current leader
     */
    String getGroupLeader();

    /**
     * Returns Name of this member
     *
     * @return Name of this member
     */
    String getServerToken();

    /**
     * Returns name of group
     *
     * @return name of group
     */
    String getGroupName();

    /**
     * This method is called after the server instance start life cycle service to report joined
     * and ready state to the GMS. When this method called, all the listeners should have been registered to
     * the instance so that any notifications generated are handled.
     *
     * @return True if report joined and ready successfully, false otherwise
     */
    boolean reportJoinedAndReadyState();

    /**
     * Blocks caller until the instance is ready.
     * This readiness is determined by the state of all the registered listeners.
     * When this readiness state is reached, all the listeners are notified.
     *
     * @param timeout time to wait in milliseconds.
     * @return if {@code true} is returned, all listeners are ready. Otherwise {@code false} have timed out.
     * @throws InterruptedException if interrupted while waiting.
     */
    boolean onReady(long timeout) throws InterruptedException;

    /**
     * This is a method used by the direct GMS users (adapters). It tells the gms to volunteer for the
     * leadership of the cluster.
     */
    void assumeGroupLeadership();
}
