package jeus.server.cluster.listener;

/**
 * A member of a group view: its token, type, group, start time and the snapshot of the view it belongs to.
 */
public class GMSMember {
    private final String memberToken;
    private final String memberType;
    private final String groupName;
    private final Long startTime;
    private long snapShotId;

    public GMSMember(String memberToken, String memberType, String groupName, Long startTime) {
        this.memberToken = memberToken;
        this.memberType = memberType;
        this.groupName = groupName;
        this.startTime = startTime;
    }

    public String getMemberToken() {
        return memberToken;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getGroupName() {
        return groupName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getSnapShotId() {
        return snapShotId;
    }

    public void setSnapShotId(long snapShotId) {
        this.snapShotId = snapShotId;
    }

    @Override
    public String toString() {
        return memberToken + "(" + memberType + ")";
    }
}
