/*
 * Failure notification that adds the component name, and is passed to both failure recovery
 * listener types.
 */
package jeus.server.cluster.listener;

public interface FailureRecoveryNotification extends FailureNotification
{
    String getComponentName();
}
