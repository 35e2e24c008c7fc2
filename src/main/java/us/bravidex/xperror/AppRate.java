/*
 * Shows a rate-this-app dialog until the user answers Rate or No thanks, and stops showing it once
 * a crash time has been stored. with() installs an ExceptionHandler as the default
 * uncaught-exception handler, passing it the previous handler, unless one is already installed. It
 * then builds an AppRate bound to the activity's "app_rate_prefs" store. checkAndShow() reads the
 * "dont_show_again" flag and the "last_crash" key from that same store to decide whether to show
 * the dialog.
 */
package us.bravidex.xperror;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Asks the user to rate the app in the store until they rate it or decline, and never after a
 * crash that ExceptionHandler recorded in the same "app_rate_prefs" store.
 */
public class AppRate {

  private final Activity activity;
  private final SharedPreferences settings;

  private AppRate(Activity activity) {

    this.activity = activity;
    settings = activity.getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE);
  }

  public static AppRate with(Activity activity) {

    UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    // The instanceof check means repeated calls, one per activity launch, leave the first
    // registered handler in place instead of stacking a new one on each launch.
    if (!(current instanceof ExceptionHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current, activity));
    }
    return new AppRate(activity);
  }

  public void checkAndShow() {

    // Only the presence of "last_crash" is checked, so any stored value, even 0, blocks the
    // prompt.
    if (settings.getBoolean("dont_show_again", false) || settings.contains("last_crash")) {
      return;
    }
    // "Later" has no listener, so it stores nothing and the next call shows the prompt again.
    new AlertDialog.Builder(activity).setTitle("Rate this app")
        .setMessage("If you enjoy this app, please take a moment to rate it.")
        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {

            // Both answering buttons set the same flag; commit() writes it synchronously before
            // the store page is opened.
            settings.edit().putBoolean("dont_show_again", true).commit();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
          }
        }).setNegativeButton("No thanks", new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {

            settings.edit().putBoolean("dont_show_again", true).commit();
          }
        }).setNeutralButton("Later", null).show();
  }
}
