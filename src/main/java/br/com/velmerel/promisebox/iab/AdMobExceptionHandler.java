/*
 * Installs a process-wide uncaught exception handler that swallows one kind of crash from ad
 * worker threads and hands every other exception to the handler that was the default before it.
 */
package br.com.velmerel.promisebox.iab;

import android.util.Log;

public class AdMobExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static Thread.UncaughtExceptionHandler systemUncaughtExceptionHandler = null;

  /**
   * The new instance is built before the default is replaced, so its constructor captures the
   * previous default and not itself.
   */
  public static void registerExceptionHandler() {
    Thread.setDefaultUncaughtExceptionHandler(new AdMobExceptionHandler());
  }

  public AdMobExceptionHandler() {
    // The static field is filled only once, so a second registration keeps delegating to the first
    // captured handler instead of an earlier instance of this class.
    if (systemUncaughtExceptionHandler == null) {
      systemUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // suppress the known NullPointerException thrown on AdMob worker threads
    if (ex instanceof NullPointerException &&
        thread.getName().contains("AdWorker #")) {
      Log.e("PromiseBox", "AdMobExceptionHandler.uncaughtException from AdMob suppressed: " + thread.getName() + " " + ex);
    }
    else {
      Log.d("PromiseBox", "rethrowing to system handler");
      systemUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
  }
}
