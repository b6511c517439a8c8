/*
 * Logs the throwable at error level with its stack; a null message logs as null.
 */
package util;

import android.util.Log;

public class ErrorReporter {
  public static void report(Throwable ex) {
    Log.e("ErrorReporter", String.valueOf(ex.getMessage()), ex);
  }
}
