// Stand-in for the StartApp ad network: no ad network is reached here, and each call only logs
// where its ad would show.
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

  private static final String TAG = "StartAppAd";

  public static void showAd(Activity activity) {

    Log.i(TAG, "ad shown over " + activity.getLocalClassName());
  }

  public static void onBackPressed(Activity activity) {

    Log.i(TAG, "back pressed on " + activity.getLocalClassName());
  }

  public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig splashConfig) {

    Log.i(TAG, "splash screen shown over " + activity.getLocalClassName());
  }
}
