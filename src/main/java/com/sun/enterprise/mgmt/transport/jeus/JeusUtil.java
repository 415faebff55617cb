/*
 * Keeps the GMS-domain logger in one static field, which the JEUS transport classes obtain through
 * getLogger.
 */
package com.sun.enterprise.mgmt.transport.jeus;

import com.sun.enterprise.ee.cms.logging.GMSLogDomain;

import java.util.logging.Logger;

/**
 * Utility of the JEUS transport
 */
public class JeusUtil {

    private static final Logger LOG = GMSLogDomain.getLogger( GMSLogDomain.GMS_LOGGER );

    public static Logger getLogger() {
        return LOG;
    }
}
