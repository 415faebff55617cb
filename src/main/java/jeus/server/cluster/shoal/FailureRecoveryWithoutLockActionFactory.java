/*
 * Builds a FailureRecoveryWithoutLockAction each time one is requested, and every action gets the
 * single CallBack supplied at construction.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.Action;
import com.sun.enterprise.ee.cms.core.CallBack;
import com.sun.enterprise.ee.cms.core.FailureRecoveryActionFactory;

public class FailureRecoveryWithoutLockActionFactory implements FailureRecoveryActionFactory {
	private final CallBack cb;

	public FailureRecoveryWithoutLockActionFactory(CallBack cb) {
		this.cb = cb;
	}

	public Action produceAction() {
		return new FailureRecoveryWithoutLockAction(cb);
	}
}
