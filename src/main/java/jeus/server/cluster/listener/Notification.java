package jeus.server.cluster.listener;

/**
 * The generic gms notification interface.
 * <p>
 * This interface is the base marker interface which encapsulates a generic GMS Notification.
 * It encapsulates the lower level details of how actual notification is done.
 * It is only allowed to implement specific sub interfaces of this type.
 */
public interface Notification {
    /**
     * Returns the member token this notification relates to
     *
     * @return member token
     */
    String getMemberToken();

    /**
     * Returns the group name in which this notification took place.
     *
     * @return the group name in which this notification took place.
     */
    String getGroupName();

    /**
     * Returns long value of the time stamp when this notification was created.
     *
     * @return long value of the time stamp when this notification was created.
     */
    long getStartTime();
}
