package jeus.server.cluster.shoal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second member of a test group, in a child JVM. Its main (args: group, name, own port, the ports of the
 * virtual multicast list) runs the commands that it reads, one a line, and prints what they answer; an
 * instance starts that child and talks to it.
 */
public class ClusterPeer implements AutoCloseable {

	final Process process;
	private final PrintWriter commands;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	ClusterPeer(String group, String name, int port, int firstPort) throws Exception {
		// The child gets this JVM's class path, writes its standard error to
		// target/group-name.log, and is given firstPort then its own port as its multicast list.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.io=ALL-UNNAMED", "-Djava.net.preferIPv4Stack=true",
				"-cp", System.getProperty("java.class.path"), ClusterPeer.class.getName(),
				group, name, "" + port, firstPort + "," + port)
				.redirectError(new File("target", group + "-" + name + ".log")).start();
		commands = new PrintWriter(process.getOutputStream(), true);
		// A daemon thread moves the child's output into a queue, so that awaitLine can time out
		// and the thread never keeps this JVM alive.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (IOException ignore) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// The constructor returns only after the child has started, notified C ready and reported
		// itself joined and ready.
		awaitLine("STARTED");
	}

	String command(String command, String answer) throws InterruptedException {
		commands.println(command);
		return awaitLine(answer);
	}

	/**
	 * Lines that do not start with the prefix are taken and dropped; each wait for the next line
	 * lasts up to 60 s.
	 */
	private String awaitLine(String prefix) throws InterruptedException {
		for (String line; (line = lines.poll(60, TimeUnit.SECONDS)) != null; ) {
			if (line.startsWith(prefix)) {
				return line;
			}
		}
		fail("no " + prefix);
		return null;
	}

	public void close() {
		// Kills the child without a planned shutdown, which the other members see as a failure.
		process.destroyForcibly();
	}

	public static void main(String[] args) throws Throwable {
		JeusGMSImpl gms = new JeusGMSImpl(args[0], args[1], properties(args[2], args[3]));
		gms.start();
		gms.notifyReady("C");
		gms.reportJoinedAndReadyState();
		System.out.println("STARTED");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			// The appended words let shorter commands index c[1] and c[2]: "stop" becomes stop,
			// null, null. The word null stands for a null component or token.
			String[] c = (line + " null null").split(" ");
			String component = "null".equals(c[1]) ? null : c[1];
			String token = "null".equals(c[2]) ? null : c[2];
			switch (c[0]) {
			case "add":
				gms.addToCache(component, token, c[3], c[4]);
				break;
			case "remove":
				gms.removeFromCache(component, token, c[3]);
				break;
			case "get":
				System.out.println("GOT " + gms.getFromCache(component, token, c[3]));
				break;
			case "fenced":
				System.out.println("FENCED " + gms.isFenced(component, token));
				break;
			case "send":
				// Sends the text to the one member, to a list of it, and to the whole group, so a
				// receiver sees it three times.
				gms.sendMessage(component, token, c[3].getBytes());
				gms.sendMessage(component, Collections.singletonList(token), c[3].getBytes());
				gms.sendMessage(component, c[3].getBytes());
				break;
			case "stop":
				gms.stop();
				System.out.println("STOPPED");
				return;
			}
			// Every command but stop ends with DONE and the command, printed after any GOT or
			// FENCED line.
			System.out.println("DONE " + line);
		}
	}

	/**
	 * @param ports the ports of the members started before, then this member's own: a member that is not
	 *              up yet is left out, since Shoal 1.5.3 on Grizzly 1.9.19-beta4 fails on later sends
	 *              to a port that once refused a connection
	 */
	static Properties properties(String port, String ports) {
		Properties properties = new Properties();
		properties.put("BIND_INTERFACE_ADDRESS", "127.0.0.1");
		properties.put("TCPSTARTPORT", port);
		properties.put("TCPENDPORT", port);
		properties.put("VIRTUAL_MULTICAST_URI_LIST", "tcp://127.0.0.1:" + ports.replace(",", ",tcp://127.0.0.1:"));
		properties.put("DISCOVERY_TIMEOUT", "2000");
		properties.put("FAILURE_DETECTION_TIMEOUT", "1000");
		properties.put("FAILURE_DETECTION_RETRIES", "2");
		properties.put("FAILURE_VERIFICATION_TIMEOUT", "1000");
		return properties;
	}

	public static int freePort() throws IOException {
		// The port is free only when this socket closes; another process may take it before the
		// caller binds it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void await(Condition condition) throws Exception {
		// Checks every 100 ms for up to 30 s, then asserts the condition once more.
		for (int i = 0; i < 300 && !condition.holds(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.holds());
	}
}
