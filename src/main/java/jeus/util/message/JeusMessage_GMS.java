/*
 * Every log message of the JEUS GMS is a pair of constants: _NNNN holds the pattern and
 * _NNNN_LEVEL the java.util.logging level it is logged at. Joining, leaving and the
 * joined-and-ready report are INFO. Shutdown, registration, readiness and successful cache steps
 * are FINE. Failed cache operations and failed group queries are WARNING. Parameters are
 * positional, so a caller must pass its arguments in the order the placeholders number them, which
 * is not always the order they appear in the text.
 */
package jeus.util.message;

import java.util.logging.Level;

/**
 * Log messages of the JEUS GMS. Each message is a {@link java.text.MessageFormat} text
 * whose {0}, {1}, ... are filled in with the parameters that its log call passes.
 */
public interface JeusMessage_GMS {

    /**
     * This pattern and _1001 take the same two parameters, the bracketed {0} followed by the group
     * {1}.
     */
    String _1000 = "[{0}] joining the group {1}";
    Level _1000_LEVEL = Level.INFO;

    String _1001 = "[{0}] leaving the group {1}";
    Level _1001_LEVEL = Level.INFO;

    String _1002 = "[{0}] shutting down gracefully from the group {1}";
    Level _1002_LEVEL = Level.FINE;

    String _1003 = "[{0}] shutting down from the group {1}";
    Level _1003_LEVEL = Level.FINE;

    String _1004 = "the component {0} has not been shut down yet";
    Level _1004_LEVEL = Level.FINE;

    String _1005 = "all the components of the group {0} have been shut down";
    Level _1005_LEVEL = Level.FINE;

    /**
     * The placeholders are out of textual order: {1} is the listener and {0} the component, so
     * callers pass the component first, the listener second and the group third.
     */
    String _1006 = "registering the listener {1} for the component {0} in the group {2}";
    Level _1006_LEVEL = Level.FINE;

    String _1007 = "registering the membership listener {0}";
    Level _1007_LEVEL = Level.FINE;

    String _1008 = "registering the message listener {0}";
    Level _1008_LEVEL = Level.FINE;

    String _1009 = "registering the failure recovery listener {0}";
    Level _1009_LEVEL = Level.FINE;

    String _1010 = "registering the distributed cache listener {0}";
    Level _1010_LEVEL = Level.FINE;

    String _1011 = "the component {0} is registered in the group {1}";
    Level _1011_LEVEL = Level.FINE;

    /**
     * This is the only registration message at WARNING, and its single parameter {0} is the group.
     */
    String _1012 = "a component is registered after the group {0} was reported joined and ready";
    Level _1012_LEVEL = Level.WARNING;

    String _1013 = "the component {0} is ready in the group {1}";
    Level _1013_LEVEL = Level.FINE;

    /**
     * _1015 and _1016 cover the case where the state was already reported and the case where it is
     * being reported; only the latter is INFO.
     */
    String _1015 = "joined and ready state was already reported to the group {0}";
    Level _1015_LEVEL = Level.FINE;

    String _1016 = "reporting joined and ready state to the group {0}";
    Level _1016_LEVEL = Level.INFO;

    String _1017 = "not all the components are ready in the group {0}";
    Level _1017_LEVEL = Level.FINE;

    String _1018 = "the component {0} is shut down in the group {1}";
    Level _1018_LEVEL = Level.FINE;

    /**
     * The three cache-add texts share one five-parameter order (token, component, key, value,
     * group), so one argument array serves the attempt, the success and the failure.
     */
    String _1019 = "adding to the cache: token={0}, component={1}, key={2}, value={3}, group={4}";
    Level _1019_LEVEL = Level.FINE;

    String _1020 = "added to the cache: token={0}, component={1}, key={2}, value={3}, group={4}";
    Level _1020_LEVEL = Level.FINE;

    String _1021 = "failed to add to the cache: token={0}, component={1}, key={2}, value={3}, group={4}";
    Level _1021_LEVEL = Level.WARNING;

    /**
     * Get and remove texts have no value, so the group moves to {3}. Only the successful get
     * (_1023) puts the value back at {3} and shifts the group to {4}.
     */
    String _1022 = "getting from the cache: token={0}, component={1}, key={2}, group={3}";
    Level _1022_LEVEL = Level.FINE;

    String _1023 = "got from the cache: token={0}, component={1}, key={2}, value={3}, group={4}";
    Level _1023_LEVEL = Level.FINE;

    String _1024 = "failed to get from the cache: token={0}, component={1}, key={2}, group={3}";
    Level _1024_LEVEL = Level.WARNING;

    /**
     * The get-all texts drop the key: the group is {2} while asking and {3} once the values are
     * shown.
     */
    String _1025 = "getting all entries from the cache: token={0}, component={1}, group={2}";
    Level _1025_LEVEL = Level.FINE;

    String _1026 = "got all entries from the cache: token={0}, component={1}, values={2}, group={3}";
    Level _1026_LEVEL = Level.FINE;

    String _1027 = "removing from the cache: token={0}, component={1}, key={2}, group={3}";
    Level _1027_LEVEL = Level.FINE;

    String _1028 = "removed from the cache: token={0}, component={1}, key={2}, group={3}";
    Level _1028_LEVEL = Level.FINE;

    String _1029 = "failed to remove from the cache: token={0}, component={1}, key={2}, group={3}";
    Level _1029_LEVEL = Level.WARNING;

    /**
     * {0} and {1} print as a ratio, for example (1/3), and the group is {2}.
     */
    String _1030 = "waiting for the first cache sync ({0}/{1}) in the group {2}";
    Level _1030_LEVEL = Level.FINE;

    /**
     * This is FINEST, the lowest level in this interface, and {1} follows a colon directly after
     * the group name.
     */
    String _1031 = "the cache of the group {0}:{1}";
    Level _1031_LEVEL = Level.FINEST;

    String _1032 = "failed to update the member details in the group {0}";
    Level _1032_LEVEL = Level.WARNING;

    String _1033 = "failed to get the group leader of the group {0}";
    Level _1033_LEVEL = Level.WARNING;

    String _1034 = "registering the failure recovery listener without lock {0}";
    Level _1034_LEVEL = Level.FINE;

    String _1037 = "failed to check the fence in the group {0}";
    Level _1037_LEVEL = Level.WARNING;

    String _1038 = "failed to check whether the member {0} is alive in the group {1}";
    Level _1038_LEVEL = Level.WARNING;

    String _1039 = "failed to get the current core members of the group {0}";
    Level _1039_LEVEL = Level.WARNING;

    String _1040 = "failed to get the current alive or ready members of the group {0}";
    Level _1040_LEVEL = Level.WARNING;

    String _1041 = "failed to get all the current members of the group {0}";
    Level _1041_LEVEL = Level.WARNING;

    /**
     * The pattern is only {0}, so the message logs its single parameter as the whole text, at
     * FINE.
     */
    String _1904 = "{0}";
    Level _1904_LEVEL = Level.FINE;
}
