/*
 * Builds transport properties from the command line and starts a JeusGMSImpl member. Two blocking
 * queues hand join and message notifications from listener threads to main. Main waits for another
 * member to join, stores its own cache entry, and sends that member a message. It then waits for
 * an incoming message and polls the other member's cache entry before stopping.
 */
package jeus.server.cluster.shoal;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jeus.server.cluster.listener.FailureNotification;
import jeus.server.cluster.listener.FailureSuspectedNotification;
import jeus.server.cluster.listener.GroupLeadershipNotification;
import jeus.server.cluster.listener.JoinNotification;
import jeus.server.cluster.listener.JoinedAndReadyNotification;
import jeus.server.cluster.listener.MembershipListener;
import jeus.server.cluster.listener.MessageListener;
import jeus.server.cluster.listener.MessageNotification;
import jeus.server.cluster.listener.PlannedShutdownNotification;

/**
 * Starts one member of the group "example" on 127.0.0.1, finds the other members through the given ports,
 * and shows the join of another member, a message from it and its cache entry.
 * <p>
 * Usage: JeusGMSExample memberName port [port ...]: the first port is this member's, the others those of
 * the members started before it.
 */
public class JeusGMSExample {

	private static final String GROUP = "example";

	private static final String COMPONENT = "ExampleComponent";

	public static void main(String[] args) throws Throwable {
		if (args.length < 2) {
			System.err.println("usage: JeusGMSExample memberName port [port ...]");
			System.exit(2);
		}
		String name = args[0];
		StringBuilder uriList = new StringBuilder();
		for (int i = 1; i < args.length; i++) {
			uriList.append(i > 1 ? "," : "").append("tcp://127.0.0.1:").append(args[i]);
		}
		Properties properties = new Properties();
		properties.put("BIND_INTERFACE_ADDRESS", "127.0.0.1");
		// The start and end port are both the first port, so the port range is that single port.
		properties.put("TCPSTARTPORT", args[1]);
		properties.put("TCPENDPORT", args[1]);
		properties.put("VIRTUAL_MULTICAST_URI_LIST", uriList.toString());

		// Listener threads add to these queues and main takes from them with timeouts, so no extra
		// locking is needed between them.
		final BlockingQueue<String> joined = new LinkedBlockingQueue<String>();
		final BlockingQueue<MessageNotification> messages = new LinkedBlockingQueue<MessageNotification>();
		JeusGMSImpl gms = new JeusGMSImpl(GROUP, name, properties);
		gms.registerListener(new MembershipListener() {
			public void processJoin(JoinNotification joinNotification) {
				joined.add(joinNotification.getMemberToken());
			}

			public void processJoinedAndReady(JoinedAndReadyNotification joinedAndReadyNotification) {
			}

			public void processPlannedShutdown(PlannedShutdownNotification psn) {
			}

			public void processFailureSuspected(FailureSuspectedNotification fsn) {
			}

			public void processFailure(FailureNotification fn) {
			}

			public void processGroupLeadership(GroupLeadershipNotification gln) {
			}
		}, null);
		gms.registerListener(new MessageListener() {
			public void processMessage(MessageNotification m) {
				messages.add(m);
			}
		}, COMPONENT);

		// The order is start, then notifyReady for the component, then the joined-and-ready
		// report.
		gms.start();
		gms.notifyReady(COMPONENT);
		gms.reportJoinedAndReadyState();
		System.out.println(name + " started in the group " + GROUP);

		String other;
		// The loop skips join events for this member's own token. It ends on the first other
		// member, or after 120 s with no join, and each poll starts a new 120 s wait.
		do {
			other = joined.poll(120, TimeUnit.SECONDS);
			if (other == null) {
				System.out.println("no other member joined");
				gms.stop();
				return;
			}
		} while (other.equals(name));
		System.out.println("joined: " + other);

		// The entry is stored under this member's own token, which is where the other run's
		// getFromCache(COMPONENT, other, "greeting") looks for it.
		gms.addToCache(COMPONENT, name, "greeting", "hello from " + name);
		// The text is encoded as UTF-8 here and decoded as UTF-8 when it is received below.
		gms.sendMessage(COMPONENT, other, ("message from " + name).getBytes("UTF-8"));

		// Waits at most 30 s. If no message arrives, nothing is printed.
		MessageNotification message = messages.poll(30, TimeUnit.SECONDS);
		if (message != null) {
			System.out.println("message from " + message.getMemberToken() + ": " + new String(message.getMessage(), "UTF-8"));
		}
		Object entry = null;
		// Polls up to 30 times, one second apart, because the other member may add its entry later
		// than this one. If the entry never appears, null is printed.
		for (int i = 0; entry == null && i < 30; i++) {
			entry = gms.getFromCache(COMPONENT, other, "greeting");
			if (entry == null) {
				Thread.sleep(1000);
			}
		}
		System.out.println("cache entry of " + other + ": " + entry);

		// The pause gives this member's message and cache entry time to reach the other member
		// before stop.
		Thread.sleep(3000);
		gms.stop();
		System.out.println(name + " stopped");
	}
}
