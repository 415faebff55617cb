/*
 * Replacement for the JEUS platform's jeus.server.lifecycle.LifeCycleSupport, which is not part of
 * this module: the start/stop life cycle that JEUS server components share.
 */
package jeus.server.lifecycle;

public abstract class LifeCycleSupport {

    private volatile boolean started;

    protected abstract void doStart(Object... params) throws Throwable;

    protected abstract void doStop(Object... params) throws Throwable;

    public synchronized void start(Object... params) throws Throwable {
        if (started) {
            return;
        }
        doStart(params);
        started = true;
    }

    public synchronized void stop(Object... params) throws Throwable {
        if (!started) {
            return;
        }
        started = false;
        doStop(params);
    }

    public boolean isStarted() {
        return started;
    }
}
