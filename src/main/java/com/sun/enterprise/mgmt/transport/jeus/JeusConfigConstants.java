package com.sun.enterprise.mgmt.transport.jeus;

/**
 * Property keys of the JEUS transport, beside Shoal's {@link com.sun.enterprise.mgmt.ConfigConstants}
 */
public enum JeusConfigConstants {
    TCPPORT,
    BIND_INTERFACE_NAME,
    CONNECTION_TIMEOUT, // ms
    READ_TIMEOUT, // ms
    WRITE_BUFFER_LIMIT_BYTE,
    WRITE_BUFFER_RESTART_BYTE,
    USE_NON_BLOCKING_IO,
    USE_SSL,
    SSL_CONTEXT, // a javax.net.ssl.SSLContext
    MAX_POOLSIZE,
    CORE_POOLSIZE,
    KEEP_ALIVE_TIME, // ms

    // comma-separated list of host:port|instanceName
    VIRTUAL_MULTICAST_LIST
}
