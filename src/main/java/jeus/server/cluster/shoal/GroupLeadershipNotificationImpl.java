/*
 * Exposes a group-leadership signal to listeners. The previous and current views are copied into
 * this package's GMSMember objects, while the member-name lists come back from the signal as they
 * are.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.GroupLeadershipNotificationSignal;

import java.util.ArrayList;
import java.util.List;

import jeus.server.cluster.listener.GMSMember;
import jeus.server.cluster.listener.GroupLeadershipNotification;

public class GroupLeadershipNotificationImpl extends AbstractNotification implements GroupLeadershipNotification {
	public GroupLeadershipNotificationImpl(GroupLeadershipNotificationSignal signal) {
		super(signal);
	}

	/**
	 * Each call converts again and returns a new list, so results of separate calls are distinct
	 * objects.
	 */
	public List<GMSMember> getPreviousView() {
		return convertShoalGMSMemberIntoJeusGMSMember(((GroupLeadershipNotificationSignal) signal)
				.getPreviousView());
	}

	public List<GMSMember> getCurrentView() {
		return convertShoalGMSMemberIntoJeusGMSMember(((GroupLeadershipNotificationSignal) signal)
				.getCurrentView());
	}

	/**
	 * Builds a new ArrayList in the same order as the input, copying token, member type, group
	 * name and start time into the constructor. A null input list throws NullPointerException at
	 * the loop, and an empty one yields an empty list.
	 */
	private List<GMSMember> convertShoalGMSMemberIntoJeusGMSMember(List<com.sun.enterprise.ee.cms.core.GMSMember> memberList) {
		GMSMember jeusGMSMember;

		List<GMSMember> list = new ArrayList<GMSMember>();
		for (com.sun.enterprise.ee.cms.core.GMSMember shoalGMSMember : memberList) {
			jeusGMSMember = new GMSMember(
					shoalGMSMember.getMemberToken(), shoalGMSMember.getMemberType(),
					shoalGMSMember.getGroupName(), shoalGMSMember.getStartTime());
			// The snapshot id is not a constructor argument, so it is copied separately, and
			// without this step it would be lost.
			jeusGMSMember.setSnapShotId(shoalGMSMember.getSnapShotId());
			list.add(jeusGMSMember);
		}

		return list;
	}

	/**
	 * Unlike the views, these name lists are returned from the signal directly, with no conversion
	 * here.
	 */
	public List<String> getCurrentCoreMembers() {
		return ((GroupLeadershipNotificationSignal) signal).getCurrentCoreMembers();
	}

	public List<String> getAllCurrentMembers() {
		return ((GroupLeadershipNotificationSignal) signal).getAllCurrentMembers();
	}
}
