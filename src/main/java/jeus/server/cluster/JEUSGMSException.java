package jeus.server.cluster;

/**
 * Exception class for JEUS LGMS
 */
public class JEUSGMSException extends Exception {
    /**
     * Keeping this value fixed keeps serialized exceptions compatible between builds.
     */
    static final long serialVersionUID = 3146875910273433116L;

    /**
     * Default constructor.
     */
    public JEUSGMSException() {
        // Every constructor only delegates to Exception.
        super();
    }

    /**
     * Parameter constructor.
     *
     * @param message exception message.
     */
    public JEUSGMSException(final String message) {
        super(message);
    }

    /**
     * Parameter constructor.
     *
     * @param message exception message.
     * @param cause   exception cause.
     */
    public JEUSGMSException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Parameter constructor.
     *
     * @param cause exception cause.
     */
    public JEUSGMSException(final Throwable cause) {
        super(cause);
    }
}
