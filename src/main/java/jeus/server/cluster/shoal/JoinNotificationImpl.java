/*
 * Wraps a join signal as a JoinNotification, exposing its core and all-member name lists along
 * with the joining member's state. That state is mapped from the library's MemberStates enum to
 * this package's MemberStates, and the static import makes STARTING and the other bare names refer
 * to the latter.
 */
package jeus.server.cluster.shoal;

import static jeus.server.cluster.listener.MemberStates.*;

import com.sun.enterprise.ee.cms.core.JoinNotificationSignal;

import java.util.List;

import jeus.server.cluster.listener.JoinNotification;
import jeus.server.cluster.listener.MemberStates;

public class JoinNotificationImpl extends AbstractNotification implements JoinNotification {
	public JoinNotificationImpl(JoinNotificationSignal signal) {
		super(signal);
	}

	public List<String> getCurrentCoreMembers() {
		return ((JoinNotificationSignal) signal).getCurrentCoreMembers();
	}

	public List<String> getAllCurrentMembers() {
		return ((JoinNotificationSignal) signal).getAllCurrentMembers();
	}

	/**
	 * Matching is by ordinal, not by name, so it assumes both enums declare their constants in the
	 * same order. For example, a library state whose ordinal equals this package's READY ordinal
	 * maps to READY whatever its own name is.
	 */
	public MemberStates getMemberState() {
		com.sun.enterprise.ee.cms.spi.MemberStates ms = ((JoinNotificationSignal) signal).getMemberState();
		// A null state from the signal throws NullPointerException here.
		if (ms.ordinal() == STARTING.ordinal()) {
			return STARTING;
		}
		if (ms.ordinal() == READY.ordinal()) {
			return READY;
		}
		if (ms.ordinal() == ALIVE.ordinal()) {
			return ALIVE;
		}
		if (ms.ordinal() == ALIVEANDREADY.ordinal()) {
			return ALIVEANDREADY;
		}
		if (ms.ordinal() == INDOUBT.ordinal()) {
			return INDOUBT;
		}
		if (ms.ordinal() == DEAD.ordinal()) {
			return DEAD;
		}
		if (ms.ordinal() == CLUSTERSTOPPING.ordinal()) {
			return CLUSTERSTOPPING;
		}
		if (ms.ordinal() == PEERSTOPPING.ordinal()) {
			return PEERSTOPPING;
		}
		if (ms.ordinal() == STOPPED.ordinal()) {
			return STOPPED;
		}
		if (ms.ordinal() == UNKNOWN.ordinal()) {
			return UNKNOWN;
		}
		// An ordinal that matches none of the ten constants checked above yields null.
		return null;
	}

}
