/*
 * Notification that carries a raw byte-array message and the name of the component it targets.
 */
package jeus.server.cluster.listener;

public interface MessageNotification extends Notification
{
    byte[] getMessage();

    String getTargetComponent();
}
