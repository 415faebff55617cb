package jeus.server.cluster.listener;

/**
 * enum represents internal states for the members in the group
 */
public enum MemberStates {

    /**
     * JoinNotification carries one of these values through getMemberState.
     */
    STARTING,

    READY,

    ALIVE,                 // The member is now alive and received initial configuration info

    ALIVEANDREADY,         // The member is now alive and received initial configuration info and ready for app work

    INDOUBT,               // The member's failure is suspected

    DEAD,                  // The member has failed

    CLUSTERSTOPPING,       // The whole cluster is stopping

    PEERSTOPPING,          // The member is about to stop

    STOPPED,               // The member has properly shutdown

    /**
     * The state of a member that has not yet joined the group.
     */
    UNKNOWN                // The member has not yet joined the group
}
