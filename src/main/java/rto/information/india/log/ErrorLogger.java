/*
 * Writes caught exceptions with their stack trace to Logcat under the tag IndiaRTO.
 */
package rto.information.india.log;

import android.util.Log;

public final class ErrorLogger {

    public static void logError(Exception e) {
        Log.e("IndiaRTO", "exception", e);
    }
}
