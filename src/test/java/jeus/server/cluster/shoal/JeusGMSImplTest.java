/*
 * Runs member A in this JVM and member B as a ClusterPeer child, and checks from A's side the
 * leadership notice, B's join and readiness, messages, updates of the distributed cache, fences,
 * member lists and B's planned shutdown. B is driven by text commands, and A's events are taken
 * from Recorders. Listeners that have been deregistered must receive nothing more: rest() must be
 * empty at the end.
 */
package jeus.server.cluster.shoal;

import static jeus.server.cluster.shoal.ClusterPeer.await;
import static jeus.server.cluster.shoal.ClusterPeer.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JeusGMSImplTest {

	@Test
	public void twoMembersShareMembershipMessagesCacheAndFences() throws Throwable {
		int portA = freePort(), portB = freePort();
		JeusGMSImpl a = new JeusGMSImpl("shared", "A", ClusterPeer.properties("" + portA, "" + portA));
		Recorder recorder = new Recorder();
		Recorder deregistered = new Recorder();
		a.registerListener(recorder, "C");
		a.registerListener(deregistered, null);
		a.start();
		a.notifyReady("C");
		assertTrue(a.reportJoinedAndReadyState());
		// While A is alone it is the leader; the view prints each GMSMember as token(type).
		recorder.await("LEADER A [A(CORE)]");
		a.addToCache("C", "A", "k0", "v0");
		recorder.await("UPDATE A C k0=v0");

		try (ClusterPeer b = new ClusterPeer("shared", "B", portB, portA)) {
			assertEquals("GOT v0", b.command("get C A k0", "GOT"));
			// The join line must carry a member state, so it may not end in "null".
			assertNotEquals("JOIN B null", recorder.await("JOIN B"));
			recorder.await("READY B");
			// A listener registered with a null component also gets B's join; it is deregistered
			// right after, and later MESSAGE, UPDATE or SHUTDOWN lines on it fail the rest()
			// check.
			deregistered.await("JOIN B");
			a.deregisterListener(deregistered, null);

			b.command("send C A hello", "DONE");
			// The child's send command sends the text three ways, to one token, to a list of
			// tokens and to the whole group, so three MESSAGE lines are awaited.
			for (int i = 0; i < 3; i++) {
				recorder.await("MESSAGE B C hello");
			}

			b.command("add C B k1 v1", "DONE");
			recorder.await("UPDATE B C k1=v1");
			assertEquals("v1", a.getFromCache("C", "B", "k1"));
			b.command("add D B k2 v2", "DONE");
			// Both component and token are null here; A finds the entry by passing null for both.
			b.command("add null null k3 v3", "DONE");
			await(() -> "v3".equals(a.getFromCache(null, null, "k3")));
			assertEquals("v2", a.getFromCache("D", "B", "k2"));
			assertEquals(Collections.singletonMap("k1", "v1"), a.getFromCache("C", "B"));
			// Adding a null value leaves nothing that can be read back.
			a.addToCache("C", "A", "k4", null);
			assertNull(a.getFromCache("C", "A", "k4"));
			b.command("remove C B k1", "DONE");
			await(() -> a.getFromCache("C", "B", "k1") == null);

			// From here on the cache still updates (k5), but the recorder for C must not record
			// the update or the "late" message.
			a.deregisterListener(recorder, "C");
			b.command("add C B k5 v5", "DONE");
			b.command("send C A late", "DONE");
			await(() -> "v5".equals(a.getFromCache("C", "B", "k5")));

			a.raiseFence("C", "B");
			assertTrue(a.isFenced("C", "B"));
			// await repeats the child command until the fence raised by A shows up in B's copy.
			await(() -> b.command("fenced C B", "FENCED").equals("FENCED true"));
			a.lowerFence("C", "B");
			await(() -> b.command("fenced C B", "FENCED").equals("FENCED false"));

			assertTrue(a.isMemberAlive("B"));
			assertTrue(a.getCurrentCoreMembers().containsAll(Arrays.asList("A", "B")));
			assertTrue(a.getAllCurrentMembers().containsAll(Arrays.asList("A", "B")));
			assertTrue(a.getCurrentAliveOrReadyMembers().contains("B"));
			a.assumeGroupLeadership();
			await(a::isGroupLeader);
			assertEquals("A", a.getGroupLeader());

			// A new listener is needed to see B's shutdown, because the other two have been
			// deregistered.
			Recorder watcher = new Recorder();
			a.registerListener(watcher, null);
			b.command("stop", "STOPPED");
			watcher.await("SHUTDOWN B");
			assertEquals(Collections.emptyList(), recorder.rest());
			assertEquals(Collections.emptyList(), deregistered.rest());
		} finally {
			a.stop();
		}
		assertFalse(a.isStarted());
		assertTrue(a.getAllCurrentMembers().isEmpty());
	}
}
