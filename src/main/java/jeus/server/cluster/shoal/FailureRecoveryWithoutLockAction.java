/*
 * A GMS FailureRecoveryAction that hands each consumed signal straight to a stored CallBack, so
 * that callback's type check and listener dispatch decide what happens.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.ActionException;
import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureRecoveryAction;
import com.sun.enterprise.ee.cms.core.Signal;

public class FailureRecoveryWithoutLockAction implements FailureRecoveryAction {
	private final CallBack caller;

	public FailureRecoveryWithoutLockAction(CallBack caller) {
		this.caller = caller;
	}

	/**
	 * Unchecked exceptions from the callback pass through unchanged, and nothing here wraps them
	 * in ActionException.
	 */
	public void consumeSignal(Signal signal) throws ActionException {
		caller.processNotification(signal);
	}
}
