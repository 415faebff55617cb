/*
 * Implements the listener interfaces the GMS tests use and turns each notification into a line of
 * space-separated fields in events. Tests wait for a line with await, which matches it by prefix
 * and removes it, so repeated lines are consumed one at a time. rest() then shows whether any
 * message, update or shutdown arrived that no test expected.
 */
package jeus.server.cluster.shoal;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.server.cluster.listener.DSCListener;
import jeus.server.cluster.listener.DSCUpdatedNotification;
import jeus.server.cluster.listener.FailureNotification;
import jeus.server.cluster.listener.FailureRecoveryNotification;
import jeus.server.cluster.listener.FailureRecoveryWithoutLockListener;
import jeus.server.cluster.listener.FailureSuspectedNotification;
import jeus.server.cluster.listener.GroupLeadershipNotification;
import jeus.server.cluster.listener.JoinNotification;
import jeus.server.cluster.listener.JoinedAndReadyNotification;
import jeus.server.cluster.listener.MembershipListener;
import jeus.server.cluster.listener.MessageListener;
import jeus.server.cluster.listener.MessageNotification;
import jeus.server.cluster.listener.PlannedShutdownNotification;

/**
 * Records every notification of the listener interfaces as a line.
 */
public class Recorder implements MembershipListener, MessageListener, DSCListener, FailureRecoveryWithoutLockListener {
	/**
	 * Written by GMS notification threads while a test thread iterates and removes; iterating a
	 * CopyOnWriteArrayList works on a snapshot, so these removals do not break the loop.
	 */
	final List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * Waits for an event that starts with the prefix, in any order, and takes it.
	 */
	String await(String prefix) throws InterruptedException {
		// Polls 600 times at 100 ms intervals, about 60 seconds, before failing with the lines
		// seen so far.
		for (int i = 0; i < 600; i++) {
			for (String event : events) {
				// remove returns false when another waiter has already taken the line, and the
				// scan then goes on; it removes only the first equal line, so for three identical
				// MESSAGE lines three awaits are needed.
				if (event.startsWith(prefix) && events.remove(event)) {
					return event;
				}
			}
			Thread.sleep(100);
		}
		fail("no " + prefix + " in " + events);
		return null;
	}

	/**
	 * @return the messages, cache updates and shutdowns recorded and not awaited
	 */
	List<String> rest() {
		List<String> rest = new ArrayList<String>(events);
		// Only MESSAGE, UPDATE and SHUTDOWN lines count as leftovers; membership lines that were
		// not awaited, such as JOIN or LEADER, are dropped.
		rest.removeIf(event -> !event.startsWith("MESSAGE") && !event.startsWith("UPDATE") && !event.startsWith("SHUTDOWN"));
		return rest;
	}

	public void processJoin(JoinNotification n) {
		events.add("JOIN " + n.getMemberToken() + " " + n.getMemberState());
	}

	public void processJoinedAndReady(JoinedAndReadyNotification n) {
		events.add("READY " + n.getMemberToken());
	}

	public void processPlannedShutdown(PlannedShutdownNotification n) {
		events.add("SHUTDOWN " + n.getMemberToken());
	}

	public void processFailureSuspected(FailureSuspectedNotification n) {
		events.add("SUSPECTED " + n.getMemberToken());
	}

	public void processFailure(FailureNotification n) {
		events.add("FAILURE " + n.getMemberToken());
	}

	public void processGroupLeadership(GroupLeadershipNotification n) {
		// The current view is printed as a list of members, for example "LEADER A [A(CORE)]".
		events.add("LEADER " + n.getMemberToken() + " " + n.getCurrentView());
	}

	public void processMessage(MessageNotification n) {
		// The message bytes are decoded with the platform default charset.
		events.add("MESSAGE " + n.getMemberToken() + " " + n.getTargetComponent() + " " + new String(n.getMessage()));
	}

	public void processUpdate(DSCUpdatedNotification n) {
		events.add("UPDATE " + n.getMemberToken() + " " + n.getTargetComponent() + " " + n.getKey() + "=" + n.getValue());
	}

	public void processFailureRecoveryWithoutLock(FailureRecoveryNotification n) {
		events.add("RECOVERY_WITHOUT_LOCK " + n.getMemberToken() + " " + n.getComponentName());
	}
}
