/*
 * Checks that JeusGMSImpl gives empty answers before start, and that after start it reports ready
 * only once every registered component has been notified as ready or shut down. Shoal's service is
 * swapped through reflection for one whose updateMemberDetails throws, to show that such a failure
 * makes the report return false. The capture handler records each formatted log line and fails on
 * any message whose placeholders do not match its parameters.
 */
package jeus.server.cluster.shoal;

import static jeus.server.cluster.shoal.ClusterPeer.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.core.GMSFactory;
import com.sun.enterprise.ee.cms.core.GroupManagementService;
import com.sun.enterprise.ee.cms.impl.base.JeusGroupManagementServiceImpl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jeus.util.logging.JeusLogger;

public class JeusGMSImplReadinessTest {

	@Test
	public void answersNothingBeforeStartAndIsReadyOnceEveryComponentIs() throws Throwable {
		int port = freePort();
		JeusGMSImpl gms = new JeusGMSImpl("alone", "solo", ClusterPeer.properties("" + port, "" + port));
		List<String> logged = capture();

		// Before start the calls return null, false or an empty list instead of failing, and the
		// entry added here is not kept.
		gms.addToCache("C", null, "k", "v");
		assertNull(gms.getFromCache("C", null, "k"));
		assertNull(gms.getFromCache("C", null));
		assertFalse(gms.isFenced("C", "solo"));
		assertFalse(gms.isMemberAlive("solo"));
		assertFalse(gms.isGroupLeader());
		assertNull(gms.getGroupLeader());
		assertTrue(gms.getAllCurrentMembers().isEmpty());
		assertFalse(gms.reportJoinedAndReadyState());

		gms.registerListener(new Recorder(), "C");
		gms.registerListener(new Recorder(), "D");
		gms.start();
		try {
			gms.notifyReady("C");
			// Only C has reported ready; the listener registered for D still counts, so the member
			// is not ready yet.
			assertFalse(gms.reportJoinedAndReadyState());
			assertFalse(gms.onReady(100));
			// A shutdown notice for D settles it just as a ready notice would, so the next report
			// can succeed.
			gms.notifyShutdown("D");
			Field field = JeusGMSImpl.class.getDeclaredField("shoalGMS");
			field.setAccessible(true);
			Object joined = field.get(gms);
			field.set(gms, new JeusGroupManagementServiceImpl() {
				public void updateMemberDetails(String member, Serializable key, Serializable value) throws GMSException {
					throw new GMSException("member details not updated");
				}
			});
			boolean reported = gms.reportJoinedAndReadyState();
			// The joined service is put back before the assertion, so the finally block stops the
			// real one even when the assertion fails.
			field.set(gms, joined);
			assertFalse(reported);
			assertTrue(gms.reportJoinedAndReadyState());
			GroupManagementService shoal = GMSFactory.getGMSModule("alone");
			// The details Shoal stores for the member list only C as ready; D, which was shut
			// down, does not appear.
			assertEquals("{C=true}", String.valueOf(shoal.getMemberDetails("solo").get("Components")));

			assertTrue(gms.getAllCurrentMembers().contains("solo"));
			assertTrue(gms.isGroupLeader());
			long start = System.currentTimeMillis();
			assertTrue(gms.onReady(100));
			// onReady returns true but is expected to take at least 2000 ms, even though it is
			// passed 100.
			assertTrue(System.currentTimeMillis() - start >= 2000);
		} finally {
			gms.stop();
		}
		assertTrue(logged.contains("[solo] joining the group alone"));
		assertTrue(logged.contains("the component D is shut down in the group alone"));
	}

	/**
	 * Formats what JeusGMSImpl logs, checking that each message has a place for every parameter passed.
	 */
	private static List<String> capture() {
		// A thread-safe list, since publish runs on whichever thread logs.
		List<String> logged = new CopyOnWriteArrayList<String>();
		SimpleFormatter formatter = new SimpleFormatter();
		Pattern place = Pattern.compile("\\{(\\d+)");
		JeusLogger logger = JeusLogger.getLogger("jeus.clustering");
		logger.setLevel(Level.ALL);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				int places = 0;
				// For "{0} joined {1}" the highest index is 1, so places is 2 and two parameters
				// are required; a message with no placeholder needs null or no parameters.
				for (Matcher m = place.matcher(record.getMessage()); m.find(); ) {
					places = Math.max(places, Integer.parseInt(m.group(1)) + 1);
				}
				int params = record.getParameters() == null ? 0 : record.getParameters().length;
				assertEquals(record.getMessage(), params, places);
				logged.add(formatter.formatMessage(record));
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return logged;
	}
}
