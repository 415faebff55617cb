package jeus.server.cluster.listener;

/**
 * This interface is the base marker interface which encapsulates a generic GMS Listener.
 * It obviates the lower level details of how actual register/unregister happen.
 * It is only allowed to implement specific sub interfaces of this type.
 */
public interface Listener {
}
