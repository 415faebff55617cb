/*
 * Join event that carries the core and all-member token lists, plus a MemberStates value.
 */
package jeus.server.cluster.listener;

import java.util.List;

public interface JoinNotification extends Notification {
    List<String> getCurrentCoreMembers();

    List<String> getAllCurrentMembers();

    MemberStates getMemberState();
}
