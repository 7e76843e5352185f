/*
 * Provides logging entry points; all four bodies are empty, so every call does nothing.
 */
package braneno.util;

public class Logger {

    public static void logTagged(String styleTag,Object object){
    }

    public static void logInfo(Object msgObject) {
    }

    public static void logDebug(Object msgObject) {
    }

    public static void logError(Object msgObject) {
    }



}
