package hybrid;

/**
 * Timeout of an Ad.
 */
public class AdTimeout {
    /**
     * 45 minutes, 2,700,000 ms; cached entries older than this count as expired.
     */
    public static long getTimeoutMillis() {
        return 45 * 60 * 1000;
    }
}
