/*
 * Joined-and-ready event that carries the core and all-member lists, but no member state.
 */
package jeus.server.cluster.listener;

import java.util.List;

public interface JoinedAndReadyNotification extends Notification {
    List<String> getCurrentCoreMembers();

    List<String> getAllCurrentMembers();
}
