/*
 * Every logging method here has an empty body, so calls produce no output.
 */
package com.norralor.tracking.sync;

public class Logger {

  public static void logWithDetail(String req, Object e) {
  }

  public static void logInfo(Object e) {
  }

  public static void logWarning(Object e) {
  }

  public static void logDebug(Object e) {
  }
}
