// Stand-in for the StartApp SDK's start-up: no ad network is reached here; it only logs.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

  public static void init(Activity activity, String appId, boolean returnAds) {

    Log.i("StartAppSDK", "initialised for " + appId);
  }
}
