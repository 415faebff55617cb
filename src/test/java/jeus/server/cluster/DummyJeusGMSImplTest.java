/*
 * Checks in one test that DummyJeusGMSImpl, once started, caches only entries whose server token
 * is its own, reads a null component back as "SHARED_COMPONENT", lists only itself as a member,
 * and forgets both its cache and its member list on stop.
 */
package jeus.server.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class DummyJeusGMSImplTest {

    @Test
    public void cachesEntriesOfItsOwnServerUntilStopped() throws Throwable {
        DummyJeusGMSImpl gms = new DummyJeusGMSImpl("group", "server1");
        gms.start();
        gms.addToCache("C", "server1", "k1", "v1");
        gms.addToCache(null, "server1", "k2", "v2");
        gms.addToCache("C", "server2", "k3", "v3");

        assertEquals("v1", gms.getFromCache("C", "server1", "k1"));
        assertEquals("v2", gms.getFromCache("SHARED_COMPONENT", "server1", "k2"));
        // The entry added for server2 was not kept, whether it is read by key or as a whole map.
        assertNull(gms.getFromCache("C", "server2", "k3"));
        assertNull(gms.getFromCache("C", "server2"));
        assertEquals(Collections.singletonMap("k1", "v1"), gms.getFromCache("C", "server1"));

        gms.removeFromCache("C", "server1", "k1");
        assertNull(gms.getFromCache("C", "server1", "k1"));
        assertEquals(Collections.singletonList("server1"), gms.getAllCurrentMembers());

        gms.stop();
        assertNull(gms.getFromCache(null, "server1", "k2"));
        assertTrue(gms.getAllCurrentMembers().isEmpty());
    }
}
