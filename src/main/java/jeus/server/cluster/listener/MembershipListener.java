/*
 * Receives group membership events through one callback for each notification kind: join,
 * joined-and-ready, planned shutdown, suspected failure, failure and leadership change.
 */
package jeus.server.cluster.listener;

public interface MembershipListener extends Listener
{
    void processJoin(JoinNotification joinNotification);

    void processJoinedAndReady(JoinedAndReadyNotification joinedAndReadyNotification);

    void processPlannedShutdown(PlannedShutdownNotification psn);

    void processFailureSuspected(FailureSuspectedNotification fsn);

    void processFailure(FailureNotification fn);

    void processGroupLeadership(GroupLeadershipNotification gln);
}
