/*
 * Replacement for the JEUS platform's jeus.util.logging.JeusLogger, which is not part of this module:
 * a java.util.logging.Logger that also takes message parameters together with a Throwable.
 */
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JeusLogger extends Logger {

    protected JeusLogger(String name) {
        super(name, null);
    }

    public static synchronized JeusLogger getLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        Logger logger = manager.getLogger(name);
        if (logger instanceof JeusLogger) {
            return (JeusLogger) logger;
        }
        JeusLogger jeusLogger = new JeusLogger(name);
        manager.addLogger(jeusLogger);
        return jeusLogger;
    }

    public void log(Level level, String msg, Object param, Throwable thrown) {
        log(level, msg, new Object[] { param }, thrown);
    }

    public void log(Level level, String msg, Object[] params, Throwable thrown) {
        if (!isLoggable(level)) {
            return;
        }
        LogRecord record = new LogRecord(level, msg);
        record.setLoggerName(getName());
        record.setParameters(params);
        record.setThrown(thrown);
        log(record);
    }
}
