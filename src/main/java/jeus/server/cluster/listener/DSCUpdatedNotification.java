/*
 * Notification that carries a cache key, its value and the target component name, and is passed to
 * DSCListener.processUpdate.
 */
package jeus.server.cluster.listener;

import java.io.Serializable;

public interface DSCUpdatedNotification extends Notification
{
    Serializable getKey();

    Serializable getValue();

    String getTargetComponent();
}
