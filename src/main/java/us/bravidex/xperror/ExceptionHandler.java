/*
 * Wraps an existing uncaught-exception handler. On any uncaught exception it first stores the
 * current time under "last_crash" in the "app_rate_prefs" preferences, then passes the thread and
 * throwable to the wrapped handler so the usual crash handling still runs.
 */
package us.bravidex.xperror;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.Thread.UncaughtExceptionHandler;

public class ExceptionHandler implements UncaughtExceptionHandler {

  private UncaughtExceptionHandler defaultExceptionHandler;
  private final SharedPreferences settings;

  public ExceptionHandler(UncaughtExceptionHandler pDefaultExceptionHandler, Context context) {

    settings = context.getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE);
    defaultExceptionHandler = pDefaultExceptionHandler;
  }

  public void uncaughtException(Thread t, Throwable e) {

    // commit() writes synchronously, so the timestamp is on disk before the wrapped handler ends
    // the process.
    settings.edit().putLong("last_crash", System.currentTimeMillis()).commit();
    // hand the exception on to the default handler
    defaultExceptionHandler.uncaughtException(t, e);
  }
}
