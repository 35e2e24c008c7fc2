// Stand-in for the StartApp splash settings: it only holds the chosen theme.
package com.startapp.android.publish.splash;

public class SplashConfig {

  public enum Theme {
    BLAZE
  }

  private Theme theme;

  public SplashConfig setTheme(Theme theme) {

    this.theme = theme;
    return this;
  }
}
