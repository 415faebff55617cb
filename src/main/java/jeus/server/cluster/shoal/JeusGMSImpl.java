/*
 * Wraps a Shoal group management service for one server token in one group, so JEUS listeners,
 * component readiness, a shared state cache, messaging and fencing all run over that service. The
 * constructor starts the Shoal module, doStart joins the group, and doStop clears local
 * bookkeeping and shuts the instance down. Registered listeners are turned into Shoal action
 * factories and remembered per listener so they can be removed later. A component counts as not
 * ready when it is registered and as ready after notifyReady; reportJoinedAndReadyState publishes
 * the group's readiness once every tracked component is ready, which releases callers blocked in
 * onReady. The cache, messaging, fencing and membership calls return early with nothing, null,
 * false or an empty list until the lifecycle has started, and they get the GMS context and group
 * handle lazily.
 */
package jeus.server.cluster.shoal;

import com.sun.enterprise.ee.cms.core.ActionFactory;
import com.sun.enterprise.ee.cms.core.DSCUpdatedNotificationActionFactory;
import com.sun.enterprise.ee.cms.core.DistributedStateCache;
import com.sun.enterprise.ee.cms.core.FailureNotificationActionFactory;
import com.sun.enterprise.ee.cms.core.FailureRecoveryActionFactory;
import com.sun.enterprise.ee.cms.core.FailureSuspectedActionFactory;
import com.sun.enterprise.ee.cms.core.GMSConstants;
import com.sun.enterprise.ee.cms.core.GMSException;
import com.sun.enterprise.ee.cms.core.GMSFactory;
import com.sun.enterprise.ee.cms.core.GroupHandle;
import com.sun.enterprise.ee.cms.core.GroupLeadershipNotificationActionFactory;
import com.sun.enterprise.ee.cms.core.GroupManagementService;
import com.sun.enterprise.ee.cms.core.JoinNotificationActionFactory;
import com.sun.enterprise.ee.cms.core.JoinedAndReadyNotificationActionFactory;
import com.sun.enterprise.ee.cms.core.MessageActionFactory;
import com.sun.enterprise.ee.cms.core.PlannedShutdownActionFactory;
import com.sun.enterprise.ee.cms.impl.base.JeusGroupManagementServiceImpl;
import com.sun.enterprise.ee.cms.impl.client.DSCUpdatedNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.FailureNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.FailureRecoveryActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.FailureSuspectedActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.GroupLeadershipNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.JoinNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.JoinedAndReadyNotificationActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.MessageActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.client.PlannedShutdownActionFactoryImpl;
import com.sun.enterprise.ee.cms.impl.common.GMSContext;
import com.sun.enterprise.ee.cms.impl.common.GMSContextFactory;
import com.sun.enterprise.mgmt.ConfigConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import jeus.server.cluster.JEUSGMSException;
import jeus.server.cluster.JeusGMS;
import jeus.server.cluster.listener.DSCListener;
import jeus.server.cluster.listener.FailureRecoveryListener;
import jeus.server.cluster.listener.FailureRecoveryWithoutLockListener;
import jeus.server.cluster.listener.Listener;
import jeus.server.cluster.listener.MembershipListener;
import jeus.server.cluster.listener.MessageListener;
import jeus.server.lifecycle.LifeCycleSupport;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_GMS.*;

public class JeusGMSImpl extends LifeCycleSupport implements JeusGMS {

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.clustering");

	/**
	 * Member token used by the cache methods when the caller passes none, so null-addressed
	 * entries from any caller land under the same token.
	 */
	private static final String SHARED_SERVER_TOKEN_NAME = "SHARED_SERVER_TOKEN";

	/**
	 * Component name used by the cache methods when the caller passes none.
	 */
	private static final String SHARED_COMPONENT_NAME = "SHARED_COMPONENT";

	/**
	 * Milliseconds slept in each round of checkSyncCache while the first cache sync is still
	 * pending.
	 */
	private static final long DSC_SYNC_WAIT = 2000;

	/**
	 * Once the round counter in checkSyncCache goes past this value, the loop stops waiting, so
	 * there are at most five sleeps (about ten seconds).
	 */
	private static final int DSC_SYNC_MAX_COUNT = 5;

	/**
	 * Round of checkSyncCache in which a DSC sync is forced, so it happens once, before the second
	 * sleep.
	 */
	private static final int SYNC_DSC_FORCEFULLY_COUNT = 2;

	/**
	 * Returned by the membership queries before start or on failure; Collections.emptyList is
	 * immutable, so callers must not add to it.
	 */
	private static final List<String> EMPTY_STRING_LIST = Collections.emptyList();

	/**
	 * Key under which the components map is published as member details when readiness is
	 * reported.
	 */
	private static final String MEMBER_DETAILS_COMPONENTS_KEY = "Components";

	private final String serverToken;

	private final String groupName;

	private final JeusGroupManagementServiceImpl shoalGMS;

	/**
	 * Component name mapped to its ready flag: false when a listener is registered with that name,
	 * true after notifyReady, and removed by notifyShutdown or on stop.
	 */
	private final ConcurrentHashMap<String, Boolean> components = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Action factories created for each listener, kept so deregisterListener can remove exactly
	 * what registerListener added.
	 */
	private final ConcurrentHashMap<Listener, List<ActionFactory>> registeredListenerList =
	        new ConcurrentHashMap<Listener, List<ActionFactory>>();

	/**
	 * Set only by the first successful readiness report, so the member details update and the
	 * Shoal joined-and-ready report are not repeated.
	 */
	private final AtomicBoolean jeusComponentsOnReady = new AtomicBoolean(false);

	/**
	 * Released by a successful reportJoinedAndReadyState; onReady waits on it.
	 */
	private final CountDownLatch onReadyLatch = new CountDownLatch(1);

	/**
	 * Remembers a successful onReady so later calls return without waiting on the latch or
	 * sleeping again.
	 */
	private boolean onReady;

	private final Properties properties;

	/**
	 * Looked up on first use by getGMSContext and cached after that.
	 */
	private volatile GMSContext ctx;

	/**
	 * Taken from the GMS context on first use by getGroupHandle and cached after that.
	 */
	private volatile GroupHandle groupHandle;

	public JeusGMSImpl(String groupName, String serverToken) {
		this(groupName, serverToken, null);
	}

	public JeusGMSImpl(String groupName, String serverToken, Properties properties) {
		this(groupName, serverToken, MemberType.CORE, properties);
	}

	/**
	 * The JEUS member type is matched to the Shoal type by name, ignoring case; null or an
	 * unmatched name falls back to CORE. The Shoal module is started here, so a constructed
	 * instance already exists in Shoal before doStart joins the group.
	 */
	public JeusGMSImpl(String groupName, String serverToken, MemberType memberType, Properties properties) {
		this.serverToken = serverToken;
		this.groupName = groupName;
		this.properties = properties;

		GroupManagementService.MemberType shoalMemberType;
		if (memberType != null) {
			if (memberType.toString().equalsIgnoreCase(GroupManagementService.MemberType.CORE.toString())) {
				shoalMemberType = GroupManagementService.MemberType.CORE;
			} else if (memberType.toString().equalsIgnoreCase(GroupManagementService.MemberType.SPECTATOR.toString())) {
				shoalMemberType = GroupManagementService.MemberType.SPECTATOR;
			} else if (memberType.toString().equalsIgnoreCase(GroupManagementService.MemberType.WATCHDOG.toString())) {
				shoalMemberType = GroupManagementService.MemberType.WATCHDOG;
			} else {
				shoalMemberType = GroupManagementService.MemberType.CORE;
			}
		} else {
			shoalMemberType = GroupManagementService.MemberType.CORE;
		}

		shoalGMS = (JeusGroupManagementServiceImpl) GMSFactory.startGMSModule(serverToken, groupName, shoalMemberType, properties);
	}

	@Override
	protected void doStart(Object... params) throws Throwable {
		if (logger.isLoggable(_1000_LEVEL)) {
			logger.log(_1000_LEVEL, _1000, new String[] { serverToken, groupName });
		}
		shoalGMS.join();
	}

	@Override
	protected void doStop(Object... params) throws Throwable {
		if (logger.isLoggable(_1001_LEVEL)) {
			logger.log(_1001_LEVEL, _1001, new String[] { serverToken, groupName });
		}
		// Stopping always takes the forceful path, which drops component and listener bookkeeping
		// before the Shoal shutdown.
		shutdownForcefully();
	}

	/**
	 * Logs each component still being tracked, or a single message when none is left, and then
	 * goes through the same forceful shutdown.
	 */
	private void shutdownGracefully() {
		if (logger.isLoggable(_1002_LEVEL)) {
			logger.log(_1002_LEVEL, _1002, new String[] { serverToken, groupName });
		}
		boolean notYet = false;
		for (String componentName : components.keySet()) {
			if (logger.isLoggable(_1004_LEVEL)) {
				logger.log(_1004_LEVEL, _1004, componentName);
			}
			notYet = true;
		}
		if (!notYet && logger.isLoggable(_1005_LEVEL)) {
			logger.log(_1005_LEVEL, _1005, groupName);
		}

		shutdownForcefully();
	}

	private void shutdownForcefully() {
		if (logger.isLoggable(_1003_LEVEL)) {
			logger.log(_1003_LEVEL, _1003, new String[] { serverToken, groupName });
		}
		// Clearing this map drops the tracking lists but does not call Shoal to remove the
		// factories; the instance shutdown follows.
		components.clear();
		registeredListenerList.clear();

		shoalGMS.shutdown(GMSConstants.shutdownType.INSTANCE_SHUTDOWN);
	}

	/**
	 * A listener may implement several listener interfaces, and each one it implements adds its
	 * own factories to the same list. Membership callbacks are group-wide and need no component
	 * name; message, recovery and DSC callbacks are bound to componentName and are skipped when it
	 * is null.
	 */
	public void registerListener(Listener listener, String componentName) {
		if (listener == null) {
			return;
		}

		if (logger.isLoggable(_1006_LEVEL)) {
			logger.log(_1006_LEVEL, _1006, new String[] { componentName, listener.toString(), groupName });
		}

		List<ActionFactory> actionFactoryList = new ArrayList<ActionFactory>();

		// Six factories are added for membership listeners: join, joined-and-ready, planned
		// shutdown, failure suspected, failure and leadership change.
		if (listener instanceof MembershipListener) {
			if (logger.isLoggable(_1007_LEVEL)) {
				logger.log(_1007_LEVEL, _1007, listener.toString());
			}

			JoinNotificationActionFactory jnaf =
			        new JoinNotificationActionFactoryImpl(new JoinCallBack((MembershipListener) listener));
			shoalGMS.addActionFactory(jnaf);
			actionFactoryList.add(jnaf);

			JoinedAndReadyNotificationActionFactory jrnaf =
			        new JoinedAndReadyNotificationActionFactoryImpl(new JoinedAndReadyCallBack((MembershipListener) listener));
			shoalGMS.addActionFactory(jrnaf);
			actionFactoryList.add(jrnaf);

			PlannedShutdownActionFactory psaf =
			        new PlannedShutdownActionFactoryImpl(new PlannedShutdownCallBack((MembershipListener) listener));
			shoalGMS.addActionFactory(psaf);
			actionFactoryList.add(psaf);

			FailureSuspectedActionFactory fsaf =
			        new FailureSuspectedActionFactoryImpl(new FailureSuspectedCallBack((MembershipListener) listener));
			shoalGMS.addActionFactory(fsaf);
			actionFactoryList.add(fsaf);

			FailureNotificationActionFactory fnaf =
			        new FailureNotificationActionFactoryImpl(new FailureCallBack((MembershipListener) listener));
			shoalGMS.addActionFactory(fnaf);
			actionFactoryList.add(fnaf);

			GroupLeadershipNotificationActionFactory glnaf =
			        new GroupLeadershipNotificationActionFactoryImpl(new GroupLeadershipCallBack((MembershipListener) listener));
			shoalGMS.addActionFactory(glnaf);
			actionFactoryList.add(glnaf);
		}

		if (listener instanceof MessageListener && componentName != null) {
			if (logger.isLoggable(_1008_LEVEL)) {
				logger.log(_1008_LEVEL, _1008, listener.toString());
			}

			MessageActionFactory maf = new MessageActionFactoryImpl(new MessageCallBack((MessageListener) listener));
			// The message and DSC factories are added with (factory, componentName), while the
			// recovery factories below use the overload that takes (componentName, factory).
			shoalGMS.addActionFactory(maf, componentName);
			actionFactoryList.add(maf);
		}

		// The lock-free recovery variant is checked first, so a listener that matches both
		// recovery types gets only the lock-free factory.
		if (listener instanceof FailureRecoveryWithoutLockListener && componentName != null) {
			if (logger.isLoggable(_1034_LEVEL)) {
				logger.log(_1034_LEVEL, _1034, listener.toString());
			}

			FailureRecoveryWithoutLockActionFactory frwlaf =
			        new FailureRecoveryWithoutLockActionFactory(new FailureRecoveryWithoutLockCallBack((FailureRecoveryWithoutLockListener) listener));
			shoalGMS.addActionFactory(componentName, frwlaf);
			actionFactoryList.add(frwlaf);
		} else if (listener instanceof FailureRecoveryListener && componentName != null) {
			if (logger.isLoggable(_1009_LEVEL)) {
				logger.log(_1009_LEVEL, _1009, listener.toString());
			}

			FailureRecoveryActionFactory fraf =
			        new FailureRecoveryActionFactoryImpl(new FailureRecoveryCallBack((FailureRecoveryListener) listener));
			shoalGMS.addActionFactory(componentName, fraf);
			actionFactoryList.add(fraf);
		}

		if (listener instanceof DSCListener && componentName != null) {
			if (logger.isLoggable(_1010_LEVEL)) {
				logger.log(_1010_LEVEL, _1010, listener.toString());
			}

			DSCUpdatedNotificationActionFactory dnaf =
			        new DSCUpdatedNotificationActionFactoryImpl(new DSCUpdatedNotificationCallBack((DSCListener) listener));
			shoalGMS.addActionFactory(dnaf, componentName);
			actionFactoryList.add(dnaf);
		}

		// A second registration of the same listener replaces its tracked list with the new one.
		registeredListenerList.put(listener, actionFactoryList);

		// A named component starts out not ready, and a repeat registration sets it back to false.
		// If readiness has already been reported for the group, a message is logged, because the
		// component joins after that report.
		if (componentName != null) {
			if (logger.isLoggable(_1011_LEVEL)) {
				logger.log(_1011_LEVEL, _1011, new String[] { componentName, groupName });
			}
			if (jeusComponentsOnReady.get() && logger.isLoggable(_1012_LEVEL)) {
				logger.log(_1012_LEVEL, _1012, groupName);
			}
			components.put(componentName, false);
		}
	}

	/**
	 * Membership factories are removed by instance, but message, recovery and DSC factories are
	 * removed by component name, so the caller must pass the same componentName it registered
	 * with; with null those removals are skipped. The components readiness map is left as it is;
	 * notifyShutdown removes entries from it.
	 */
	public void deregisterListener(Listener listener, String componentName) {
		if (listener == null) {
			return;
		}
		List<ActionFactory> registeredActionFactoryList = registeredListenerList.remove(listener);
		if (registeredActionFactoryList == null) {
			return;
		}

		// The first matching type wins, in the same order the factories were created.
		for (ActionFactory actionFactory : registeredActionFactoryList) {
			if (actionFactory instanceof JoinNotificationActionFactory) {
				shoalGMS.removeActionFactory((JoinNotificationActionFactory) actionFactory);
			} else if (actionFactory instanceof JoinedAndReadyNotificationActionFactory) {
				shoalGMS.removeActionFactory((JoinedAndReadyNotificationActionFactory) actionFactory);
			} else if (actionFactory instanceof PlannedShutdownActionFactory) {
				shoalGMS.removeActionFactory((PlannedShutdownActionFactory) actionFactory);
			} else if (actionFactory instanceof FailureSuspectedActionFactory) {
				shoalGMS.removeFailureSuspectedActionFactory((FailureSuspectedActionFactory) actionFactory);
			} else if (actionFactory instanceof FailureNotificationActionFactory) {
				shoalGMS.removeActionFactory((FailureNotificationActionFactory) actionFactory);
			} else if (actionFactory instanceof GroupLeadershipNotificationActionFactory) {
				shoalGMS.removeActionFactory((GroupLeadershipNotificationActionFactory) actionFactory);
			} else if (actionFactory instanceof MessageActionFactory && componentName != null) {
				shoalGMS.removeMessageActionFactory(componentName);
			} else if (actionFactory instanceof FailureRecoveryActionFactory && componentName != null) {
				shoalGMS.removeFailureRecoveryActionFactory(componentName);
			} else if (actionFactory instanceof DSCUpdatedNotificationActionFactory && componentName != null) {
				shoalGMS.removeDSCUpdatedNotificationActionFactory(componentName);
			}
		}

		registeredActionFactoryList.clear();
	}

	/**
	 * Marks the component ready for reportJoinedAndReadyState. A name that was never registered is
	 * added here as already ready.
	 */
	public void notifyReady(String componentName) {
		if (componentName == null) {
			return;
		}

		if (logger.isLoggable(_1013_LEVEL)) {
			logger.log(_1013_LEVEL, _1013, new String[] { componentName, groupName });
		}

		components.put(componentName, true);
	}

	/**
	 * Removing the component means it no longer holds back reportJoinedAndReadyState.
	 */
	public void notifyShutdown(String componentName) {
		if (componentName == null) {
			return;
		}

		if (logger.isLoggable(_1018_LEVEL)) {
			logger.log(_1018_LEVEL, _1018, new String[] { componentName, groupName });
		}

		components.remove(componentName);
	}

	/**
	 * Stores a key and value in the distributed state cache under component and member. Null
	 * component or member falls back to the shared names, and a null key or value makes the call
	 * do nothing. A Shoal GMSException is logged and rethrown wrapped in a JEUSGMSException.
	 */
	public void addToCache(String componentName, String memberToken, Serializable key, Serializable value) throws
	        JEUSGMSException {
		if (!isStarted()) {
			return;
		}
		if (memberToken == null) {
			memberToken = SHARED_SERVER_TOKEN_NAME;
		}
		if (componentName == null) {
			componentName = SHARED_COMPONENT_NAME;
		}
		if (key == null || value == null) {
			return;
		}
		DistributedStateCache dsc = getGMSContext().getDistributedStateCache();
		if (dsc == null) {
			return;
		}

		try {
			if (logger.isLoggable(_1019_LEVEL)) {
				logger.log(_1019_LEVEL, _1019, new String[] { memberToken, componentName, key.toString(), value.toString(), groupName });
			}
			dsc.addToCache(componentName, memberToken, key, value);

			if (logger.isLoggable(_1020_LEVEL)) {
				logger.log(_1020_LEVEL, _1020, new String[] { memberToken, componentName, key.toString(), value.toString(), groupName });
			}
			// Writes the whole cache to the log, but only when that log level is enabled.
			dumpCache();
		} catch (GMSException gmse) {
			if (logger.isLoggable(_1021_LEVEL)) {
				logger.log(_1021_LEVEL, _1021, new String[] { memberToken, componentName, key.toString(), value.toString(), groupName }, gmse);
			}
			throw new JEUSGMSException(gmse);
		}
	}

	/**
	 * Returns null when not started, when the key is null or when no cache exists. Before reading,
	 * it may block in checkSyncCache for up to about ten seconds, so a newly joined member does
	 * not read a cache that has not been filled yet.
	 */
	public Serializable getFromCache(String componentName, String memberToken, Serializable key) throws JEUSGMSException {
		if (!isStarted()) {
			return null;
		}
		if (memberToken == null) {
			memberToken = SHARED_SERVER_TOKEN_NAME;
		}
		if (componentName == null) {
			componentName = SHARED_COMPONENT_NAME;
		}
		if (key == null) {
			return null;
		}
		DistributedStateCache dsc = getGMSContext().getDistributedStateCache();
		if (dsc == null) {
			return null;
		}

		checkSyncCache();

		try {
			if (logger.isLoggable(_1022_LEVEL)) {
				logger.log(_1022_LEVEL, _1022, new String[] { memberToken, componentName, key.toString(), groupName });
			}
			Serializable value = (Serializable) dsc.getFromCache(componentName, memberToken, key);

			if (logger.isLoggable(_1023_LEVEL)) {
				logger.log(_1023_LEVEL, _1023, new String[] { memberToken, componentName, key.toString(), value == null ?
				        "null" :
				        value.toString(), groupName });
			}
			return value;
		} catch (GMSException gmse) {
			if (logger.isLoggable(_1024_LEVEL)) {
				logger.log(_1024_LEVEL, _1024, new String[] { memberToken, componentName, key.toString(), groupName }, gmse);
			}
			throw new JEUSGMSException(gmse);
		}
	}

	/**
	 * Returns every entry for the component and member pair through the cache's pattern lookup;
	 * the result may be null. Like the single-key read, it first waits on checkSyncCache.
	 */
	public Map<Serializable, Serializable> getFromCache(String componentName, String memberToken) throws JEUSGMSException {
		if (!isStarted()) {
			return null;
		}
		if (memberToken == null) {
			memberToken = SHARED_SERVER_TOKEN_NAME;
		}
		if (componentName == null) {
			componentName = SHARED_COMPONENT_NAME;
		}
		DistributedStateCache dsc = getGMSContext().getDistributedStateCache();
		if (dsc == null) {
			return null;
		}

		checkSyncCache();

		if (logger.isLoggable(_1025_LEVEL)) {
			logger.log(_1025_LEVEL, _1025, new String[] { memberToken, componentName, groupName });
		}
		Map<Serializable, Serializable> values = dsc.getFromCacheForPattern(componentName, memberToken);
		if (logger.isLoggable(_1026_LEVEL)) {
			logger.log(_1026_LEVEL, _1026,
			        new String[] { memberToken, componentName, values == null ? "null" : values.toString(), groupName });
		}
		return values;
	}

	/**
	 * Waits only while the group has more than one member and the first cache sync has not
	 * finished. Trace: round 1 sleeps, round 2 forces a sync and sleeps, rounds 3 to 5 sleep, and
	 * round 6 breaks, so the wait is at most 5 x 2000 ms. An interrupt ends one sleep early and
	 * the loop goes on.
	 */
	private void checkSyncCache() throws JEUSGMSException {
		DistributedStateCache dsc = getGMSContext().getDistributedStateCache();
		if (dsc == null) {
			return;
		}

		int count = 0;
		while (getAllCurrentMembers().size() > 1 && !dsc.isFirstSyncDone()) {
			if (++count == SYNC_DSC_FORCEFULLY_COUNT) {
				shoalGMS.forceDSCSync();
			}
			if (count > DSC_SYNC_MAX_COUNT) {
				break;
			}
			if (logger.isLoggable(_1030_LEVEL)) {
				logger.log(_1030_LEVEL, _1030, new String[] { String.valueOf(count), String.valueOf(DSC_SYNC_MAX_COUNT), groupName });
			}
			try {
				Thread.sleep(DSC_SYNC_WAIT);
			} catch (InterruptedException ignore) {
				// ignore...
			}
		}
	}

	/**
	 * Same defaults and early exits as addToCache; a null key does nothing, and a Shoal failure is
	 * rethrown wrapped.
	 */
	public void removeFromCache(String componentName, String memberToken, Serializable key) throws JEUSGMSException {
		if (!isStarted()) {
			return;
		}
		if (memberToken == null) {
			memberToken = SHARED_SERVER_TOKEN_NAME;
		}
		if (componentName == null) {
			componentName = SHARED_COMPONENT_NAME;
		}
		if (key == null) {
			return;
		}
		DistributedStateCache dsc = getGMSContext().getDistributedStateCache();
		if (dsc == null) {
			return;
		}

		try {
			if (logger.isLoggable(_1027_LEVEL)) {
				logger.log(_1027_LEVEL, _1027, new String[] { memberToken, componentName, key.toString(), groupName });
			}
			dsc.removeFromCache(componentName, memberToken, key);

			if (logger.isLoggable(_1028_LEVEL)) {
				logger.log(_1028_LEVEL, _1028, new String[] { memberToken, componentName, key.toString(), groupName });
			}
			dumpCache();
		} catch (GMSException gmse) {
			if (logger.isLoggable(_1029_LEVEL)) {
				logger.log(_1029_LEVEL, _1029, new String[] { memberToken, componentName, key.toString(), groupName }, gmse);
			}
			throw new JEUSGMSException(gmse);
		}
	}

	/**
	 * Builds one line per cache entry. Object arrays are printed element by element, and other
	 * values use their toString.
	 */
	private void dumpCache() throws JEUSGMSException {
		if (logger.isLoggable(_1031_LEVEL)) {
			DistributedStateCache dsc = getGMSContext().getDistributedStateCache();
			if (dsc == null) {
				return;
			}

			StringBuilder buffer = new StringBuilder();
			for (Object obj : dsc.getAllCache().entrySet()) {
				Map.Entry entry = (Map.Entry) obj;
				buffer.append("\n\t");
				buffer.append(entry.getKey());
				buffer.append(" => ");
				if (entry.getValue().getClass().isArray()) {
					buffer.append(Arrays.toString((Object[]) entry.getValue()));
				} else {
					buffer.append(entry.getValue());
				}
			}
			logger.log(_1031_LEVEL, _1031, new String[] { groupName, buffer.toString() });
		}
	}

	/**
	 * Sends the message to the named component in the whole group; a null component or message is
	 * dropped without error.
	 */
	public void sendMessage(String componentName, byte[] message) throws JEUSGMSException {
		if (!isStarted()) {
			return;
		}

		if (componentName == null || message == null) {
			return;
		}

		try {
			getGroupHandle().sendMessage(componentName, message);
		} catch (GMSException gmse) {
			throw new JEUSGMSException(gmse);
		}
	}

	/**
	 * Sends to one member. memberToken is not checked here and is passed first, before the
	 * component name, to the group handle.
	 */
	public void sendMessage(String componentName, String memberToken, byte[] message) throws JEUSGMSException {
		if (!isStarted()) {
			return;
		}

		if (componentName == null || message == null) {
			return;
		}

		try {
			getGroupHandle().sendMessage(memberToken, componentName, message);
		} catch (GMSException gmse) {
			throw new JEUSGMSException(gmse);
		}
	}

	/**
	 * Sends the same message to each token in the list; a null list, component or message is
	 * dropped.
	 */
	public void sendMessage(String componentName, List<String> memberTokens, byte[] message) throws JEUSGMSException {
		if (!isStarted()) {
			return;
		}

		if (memberTokens == null || componentName == null || message == null) {
			return;
		}

		try {
			getGroupHandle().sendMessage(memberTokens, componentName, message);
		} catch (GMSException gmse) {
			throw new JEUSGMSException(gmse);
		}
	}

	/**
	 * Raises a fence for the member's component through the group handle; a Shoal failure is
	 * rethrown wrapped.
	 */
	public void raiseFence(String componentName, String memberToken) throws JEUSGMSException {
		if (!isStarted()) {
			return;
		}

		try {
			getGroupHandle().raiseFence(componentName, memberToken);
		} catch (GMSException gmse) {
			throw new JEUSGMSException(gmse);
		}
	}

	public void lowerFence(String componentName, String memberToken) throws JEUSGMSException {
		if (!isStarted()) {
			return;
		}

		try {
			getGroupHandle().lowerFence(componentName, memberToken);
		} catch (GMSException gmse) {
			throw new JEUSGMSException(gmse);
		}
	}

	/**
	 * Only a failure to get the group handle is caught here; it is logged and reported as not
	 * fenced.
	 */
	public boolean isFenced(String componentName, String memberToken) {
		if (!isStarted()) {
			return false;
		}

		try {
			return getGroupHandle().isFenced(componentName, memberToken);
		} catch (JEUSGMSException jge) {
			if (logger.isLoggable(_1037_LEVEL)) {
				logger.log(_1037_LEVEL, _1037, groupName, jge);
			}
		}
		return false;
	}

	/**
	 * A failure to get the group handle is logged and reported as not alive.
	 */
	public boolean isMemberAlive(String memberToken) {
		if (!isStarted()) {
			return false;
		}

		try {
			return getGroupHandle().isMemberAlive(memberToken);
		} catch (JEUSGMSException jge) {
			if (logger.isLoggable(_1038_LEVEL)) {
				logger.log(_1038_LEVEL, _1038, new String[] { memberToken, groupName }, jge);
			}
		}
		return false;
	}

	/**
	 * The membership queries return the shared empty list when not started or when the group
	 * handle cannot be obtained.
	 */
	public List<String> getCurrentCoreMembers() {
		if (!isStarted()) {
			return EMPTY_STRING_LIST;
		}

		try {
			return getGroupHandle().getCurrentCoreMembers();
		} catch (JEUSGMSException jge) {
			if (logger.isLoggable(_1039_LEVEL)) {
				logger.log(_1039_LEVEL, _1039, groupName, jge);
			}
		}
		return EMPTY_STRING_LIST;
	}

	public List<String> getCurrentAliveOrReadyMembers() {
		if (!isStarted()) {
			return EMPTY_STRING_LIST;
		}

		try {
			return getGroupHandle().getCurrentAliveOrReadyMembers();
		} catch (JEUSGMSException jge) {
			if (logger.isLoggable(_1040_LEVEL)) {
				logger.log(_1040_LEVEL, _1040, groupName, jge);
			}
		}
		return EMPTY_STRING_LIST;
	}

	public List<String> getAllCurrentMembers() {
		if (!isStarted()) {
			return EMPTY_STRING_LIST;
		}

		try {
			return getGroupHandle().getAllCurrentMembers();
		} catch (JEUSGMSException jge) {
			if (logger.isLoggable(_1041_LEVEL)) {
				logger.log(_1041_LEVEL, _1041, groupName, jge);
			}
		}
		return EMPTY_STRING_LIST;
	}

	/**
	 * Every Throwable is caught, so any failure is logged and reported as not leader.
	 */
	public boolean isGroupLeader() {
		if (!isStarted()) {
			return false;
		}

		boolean groupLeader = false;
		try {
			groupLeader = getGroupHandle().isGroupLeader();
		} catch (Throwable t) {
			if (logger.isLoggable(_1033_LEVEL)) {
				logger.log(_1033_LEVEL, _1033, groupName, t);
			}
		}
		return groupLeader;
	}

	/**
	 * Returns the leader's token, or null when not started or when the lookup fails.
	 */
	public String getGroupLeader() {
		if (!isStarted()) {
			return null;
		}

		String groupLeaderToken = null;
		try {
			groupLeaderToken = getGroupHandle().getGroupLeader();
		} catch (Throwable t) {
			if (logger.isLoggable(_1033_LEVEL)) {
				logger.log(_1033_LEVEL, _1033, groupName, t);
			}
		}
		return groupLeaderToken;
	}

	/**
	 * Checks the tracked components in map order and stops at the first one that is not ready, so
	 * the log lists only the components checked so far. With no tracked components the check
	 * passes at once. On success the first caller publishes the components map as member details
	 * and reports joined-and-ready to Shoal; later callers only log. In both cases the latch is
	 * released.
	 */
	public boolean reportJoinedAndReadyState() {
		if (!isStarted()) {
			return false;
		}

		boolean completion = true;

		StringBuffer buffer = null;

		// The report buffer is built only when there is something to list and the level is
		// enabled.
		if (!components.isEmpty() && logger.isLoggable(_1904_LEVEL)) {
			buffer = new StringBuffer(512);
		}

		if (buffer != null) {
			buffer.append("\n-----------------\n");
			buffer.append("[check components (").append(groupName).append(")]\n");
		}
		for (String componentName : components.keySet()) {
			if (components.get(componentName) == Boolean.TRUE) {
				if (buffer != null) {
					buffer.append(componentName).append(" = ready\n");
				}
			} else {
				if (buffer != null) {
					buffer.append(componentName).append(" = not ready\n");
				}
				completion = false;
				break;
			}
		}
		if (buffer != null) {
			buffer.append("-----------------\n");
		}
		if (logger.isLoggable(_1904_LEVEL) && buffer != null) {
			logger.log(_1904_LEVEL, _1904, buffer.toString());
		}

		if (completion) {
			// The compare-and-set lets only one caller do the publish.
			if (!jeusComponentsOnReady.compareAndSet(false, true)) {
				if (logger.isLoggable(_1015_LEVEL)) {
					logger.log(_1015_LEVEL, _1015, groupName);
				}
			} else {
				if (logger.isLoggable(_1016_LEVEL)) {
					logger.log(_1016_LEVEL, _1016, groupName);
				}

				try {
					shoalGMS.updateMemberDetails(serverToken, MEMBER_DETAILS_COMPONENTS_KEY, components);
				} catch (GMSException gmse) {
					if (logger.isLoggable(_1032_LEVEL)) {
						logger.log(_1032_LEVEL, _1032, groupName, gmse);
					}
					// Clearing the flag lets a later call retry the publish. The latch stays
					// closed because this path returns before counting down.
					jeusComponentsOnReady.set(false);
					return false;
				}
				shoalGMS.reportJoinedAndReadyState(groupName);
			}

			onReadyLatch.countDown();
			return true;
		} else {
			if (logger.isLoggable(_1017_LEVEL)) {
				logger.log(_1017_LEVEL, _1017, groupName);
			}
		}
		return false;
	}

	/**
	 * Waits up to timeout milliseconds for a successful readiness report. The group leader then
	 * sleeps as well: 3000 + 1000 = 4000 ms by default, or the configured failure detection
	 * timeout plus 1000. The configured value must be a String holding a long, or the cast or
	 * parse throws. Returns false on timeout or when there is no group handle.
	 */
	public boolean onReady(long timeout) throws InterruptedException {
		if (onReady) {
			return true;
		}

		if (onReadyLatch.await(timeout, TimeUnit.MILLISECONDS)) {

			GroupHandle groupHandle = null;
			try {
				groupHandle = getGroupHandle();
			} catch (JEUSGMSException e) {
				return false;
			}
			if (groupHandle.isGroupLeader()) {

				long failTimeout = 3000L;
				long deltaTimeout = 1000L;

				if (properties != null && !properties.isEmpty()) {
					Object ft =
					        properties.get(ConfigConstants.FAILURE_DETECTION_TIMEOUT.toString());
					if (ft != null) {
						failTimeout = Long.parseLong((String) ft);
					}
				}

				// the group leader waits for the failure detection timeout plus a margin
				Thread.sleep(failTimeout + deltaTimeout);
			}
			onReady = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the GMS context to take leadership; a failure to get the context is ignored.
	 */
	public void assumeGroupLeadership() {
		if (!isStarted()) {
			return;
		}

		try {
			getGMSContext().assumeGroupLeadership();
		} catch (JEUSGMSException e) {
			// ignore...
		}
	}

	public String getServerToken() {
		return serverToken;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Fails when groupName is null. A null result from the factory is not cached, so the next call
	 * tries the lookup again.
	 */
	private GMSContext getGMSContext() throws JEUSGMSException {
		if (groupName == null) {
			throw new JEUSGMSException("group name must not be null");
		}

		if (ctx == null) {
			ctx = GMSContextFactory.getGMSContext(groupName);
		}

		if (ctx == null) {
			throw new JEUSGMSException("failed to get a gms context");
		}

		return ctx;
	}

	/**
	 * Like getGMSContext, a missing handle is not cached and causes an exception on each call
	 * until the context provides one.
	 */
	private GroupHandle getGroupHandle() throws JEUSGMSException {
		if (groupHandle == null) {
			groupHandle = getGMSContext().getGroupHandle();
		}

		if (groupHandle == null) {
			throw new JEUSGMSException("failed to get a group handle");
		}

		return groupHandle;
	}

	@Override
	public String toString() {
		String toString = "[Group=" + groupName + ",ServerToken=" + serverToken;
		// The leader status is added only at CONFIG level, because finding it goes through the
		// group handle.
		if (logger.isLoggable(Level.CONFIG)) {
			toString += ",isGroupLeader=" + isGroupLeader() + "]";
		} else {
			toString += "]";
		}
		return toString;
	}
}
