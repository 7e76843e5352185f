package hybrid;

/**
 * Api for ad logger.
 */
public interface LogListener {
    /**
     * Receives AdManager.log messages; none arrive until a listener is passed to init.
     */
    void log(String msg);
}
