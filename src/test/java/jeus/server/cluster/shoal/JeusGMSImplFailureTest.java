/*
 * Starts member A in this JVM and member B in a child JVM through ClusterPeer, kills B's process,
 * and waits until A's listeners have reported B as suspected, failed and recovered, both without
 * and with a lock.
 */
package jeus.server.cluster.shoal;

import static jeus.server.cluster.shoal.ClusterPeer.freePort;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jeus.server.cluster.listener.FailureRecoveryListener;

public class JeusGMSImplFailureTest {

	@Test
	public void survivorRecoversForAKilledMember() throws Throwable {
		int portA = freePort(), portB = freePort();
		JeusGMSImpl a = new JeusGMSImpl("failing", "A", ClusterPeer.properties("" + portA, "" + portA));
		Recorder recorder = new Recorder();
		a.registerListener(recorder, "WithoutLock");
		// The WithLock component gets a FailureRecoveryListener lambda that writes into the same
		// events list as the Recorder, so a single await can find either kind of recovery.
		a.registerListener((FailureRecoveryListener) fn ->
				recorder.events.add("RECOVERY " + fn.getMemberToken() + " " + fn.getComponentName()), "WithLock");
		a.start();
		a.notifyReady("WithoutLock");
		a.notifyReady("WithLock");
		assertTrue(a.reportJoinedAndReadyState());
		try (ClusterPeer b = new ClusterPeer("failing", "B", portB, portA)) {
			recorder.await("JOIN B");
			// Killing the process means B never calls stop, so A has to detect the loss through
			// failure detection and not through a planned shutdown.
			b.process.destroyForcibly();
			recorder.await("SUSPECTED B");
			recorder.await("FAILURE B");
			recorder.await("RECOVERY_WITHOUT_LOCK B WithoutLock");
			recorder.await("RECOVERY B WithLock");
		} finally {
			a.stop();
		}
	}
}
