// Stand-in for the Appnext interstitial ad: no ad network is reached here. loadAd() readies a
// stand-in ad at once, and showAd() logs where the ad would show and uses it up.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

public class Interstitial {

  private final String placementId;
  private boolean loaded;

  public Interstitial(Context context, String placementId) {

    this.placementId = placementId;
  }

  public void loadAd() {

    loaded = true;
  }

  public boolean isAdLoaded() {

    return loaded;
  }

  public void showAd() {

    Log.i("Interstitial", "interstitial ad shown for placement " + placementId);
    loaded = false;
  }
}
