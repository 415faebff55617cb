/*
 * Notification of a leadership change, carrying the previous and current views and lists of
 * current members.
 */
package jeus.server.cluster.listener;

import java.util.List;

public interface GroupLeadershipNotification extends Notification {
    List<GMSMember> getPreviousView();

    List<GMSMember> getCurrentView();

    List<String> getCurrentCoreMembers();

    List<String> getAllCurrentMembers();
}
