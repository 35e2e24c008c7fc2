/*
 * Checks MainActivity's error screen under Robolectric with native graphics: the sprite and
 * background it draws, how touches add errors and start looping sounds, and the blue screen and ad
 * after the "max" count. Each test writes settings into the "us.bravidex.xperror" preferences
 * before start(). It then reads the background bitmap of the R.id.all view and counts or samples
 * its pixels against the known asset colours. Every MediaPlayer created is collected in creation
 * order. The tests treat indexes 0 to 2 as the touch loops and index 3 as the startup sound.
 */
package us.bravidex.xperror;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.bravidex.xperror.SettingsActivityTest.assertAboutOkShowsInterstitialWhenLoadedElseOtherNetwork;
import static us.bravidex.xperror.SettingsActivityTest.assertBackGoesToAdNetworkThenCloses;
import static us.bravidex.xperror.SettingsActivityTest.logs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

  // The solid colours of assets error0.png to error4.png, xpwallpaper.jpg and bluescreen.jpg.
  private static final int[] ERRORS = {0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF8E24AA, 0xFF00ACC1};
  private static final int WALLPAPER = 0xFF4C9A2A, BLUE = 0xFF0000AA;

  /**
   * Filled by the create listener in setUp, so an index is the order in which the activity created
   * its players.
   */
  private final List<MediaPlayer> players = new ArrayList<>();
  private SharedPreferences prefs;
  private ActivityController<MainActivity> controller;

  @Before
  public void setUp() {

    for (int sound : new int[] {R.raw.errorsound, R.raw.startup}) {
      // Each raw sound's resource URI is registered with a 400 ms duration and no preparation
      // delay so the shadow players can load it.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://us.bravidex.xperror/" + sound), new ShadowMediaPlayer.MediaInfo(400, 0));
    }
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    prefs = RuntimeEnvironment.getApplication().getSharedPreferences("us.bravidex.xperror", Context.MODE_PRIVATE);
  }

  private MainActivity start() {

    controller = Robolectric.buildActivity(MainActivity.class).setup();
    return controller.get();
  }

  private static Bitmap screen(MainActivity activity) {

    // The activity is expected to paint the whole screen into a BitmapDrawable set as this view's
    // background; the cast fails if it is anything else.
    return ((BitmapDrawable) activity.findViewById(R.id.all).getBackground()).getBitmap();
  }

  private static int[] pixels(Bitmap screen) {

    int[] pixels = new int[screen.getWidth() * screen.getHeight()];
    // A stride equal to the width packs the rows one after another, so index y*width+x holds pixel
    // (x, y).
    screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
    return pixels;
  }

  private static int count(Bitmap screen, int colour) {

    int count = 0;
    for (int pixel : pixels(screen)) {
      count += pixel == colour ? 1 : 0;
    }
    return count;
  }

  private static int centre(Bitmap screen) {

    // Integer halves pick the middle pixel, e.g. (540, 960) on a 1080×1920 bitmap, where the error
    // sprite is expected.
    return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
  }

  // JPEG keeps a solid colour only nearly.
  private static void assertNear(int expected, int actual) {

    // This checks blue, green and red one byte at a time (shifts 0, 8, 16), each within 8, and
    // leaves alpha unchecked. For example, an expected byte of 0xAA (170) passes for any actual
    // value from 162 to 178.
    for (int shift = 0; shift < 24; shift += 8) {
      assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
    }
  }

  private static void touch(MainActivity activity, int action) {

    // The touch lands at (10, 10) with time 0, inside the view's bounds.
    activity.findViewById(R.id.all).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
  }

  private static void idle(long millis) {

    // idleFor advances the fake clock and runs every task posted to be due within that time.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private void assertLoopsPaused() {

    // Only the three loop players are checked; the startup player at index 3 may differ.
    for (int i = 0; i < 3; i++) {
      assertFalse(players.get(i).isPlaying());
    }
  }

  @Test
  public void errorScreenShowsWallpaperWithTheErrorInTheMiddleAndPlaysStartup() {

    Bitmap screen = screen(start());
    assertEquals(ERRORS[0], centre(screen));
    // The corner shows wallpaper, which is a JPEG, so only a near match is possible.
    assertNear(WALLPAPER, screen.getPixel(0, 0));
    assertTrue(players.get(3).isPlaying());
  }

  @Test
  public void typePicksTheSprite() {

    for (int type = 0; type < ERRORS.length; type++) {
      prefs.edit().putInt("type", type).commit();
      // A fresh activity is started for each stored type so it picks up the new setting.
      assertEquals(ERRORS[type], centre(screen(start())));
    }
  }

  @Test
  public void soundsOffPlaysNothing() {

    prefs.edit().putBoolean("sounds", false).commit();
    MainActivity activity = start();
    touch(activity, MotionEvent.ACTION_DOWN);
    touch(activity, MotionEvent.ACTION_UP);
    // With sounds off, not even the startup player is created, so the list stays empty.
    assertTrue(players.isEmpty());
  }

  @Test
  public void touchDrawsAnotherErrorAndStaggersTheLoopsUntilLiftedOrLeft() {

    MainActivity activity = start();
    int before = count(screen(activity), ERRORS[0]);
    touch(activity, MotionEvent.ACTION_DOWN);
    // A press stamps another copy of the sprite, so more pixels take its colour.
    assertTrue(count(screen(activity), ERRORS[0]) > before);
    assertTrue(players.get(0).isPlaying());
    assertFalse(players.get(1).isPlaying());
    // The 700 ms idle lets the delayed starts of loops 1 and 2 run.
    idle(700);
    assertTrue(players.get(1).isPlaying() && players.get(2).isPlaying());
    touch(activity, MotionEvent.ACTION_UP);
    assertLoopsPaused();
    // a tap shorter than the stagger leaves no loop running
    touch(activity, MotionEvent.ACTION_DOWN);
    touch(activity, MotionEvent.ACTION_UP);
    // The up event came before the delayed starts ran, so they must not start a loop.
    idle(700);
    assertLoopsPaused();
    touch(activity, MotionEvent.ACTION_DOWN);
    idle(700);
    // Pausing the activity while held must also stop the loops.
    controller.pause();
    assertLoopsPaused();
  }

  @Test
  public void touchAfterMaxShowsTheBlueScreenThenOneAd() {

    prefs.edit().putInt("max", 1).commit();
    MainActivity activity = start();
    touch(activity, MotionEvent.ACTION_DOWN);
    touch(activity, MotionEvent.ACTION_UP);
    // With max 1, the first touch still draws a normal error.
    assertEquals(ERRORS[0], centre(screen(activity)));
    touch(activity, MotionEvent.ACTION_DOWN);
    assertNear(BLUE, centre(screen(activity)));
    assertNear(BLUE, screen(activity).getPixel(0, 0));
    // The ad must not appear within 1400 ms of the blue screen, but must by 1500 ms.
    idle(1400);
    assertEquals(0, logs("Interstitial", "shown"));
    idle(100);
    assertEquals(1, logs("Interstitial", "shown"));
    assertLoopsPaused();
    int[] blue = pixels(screen(activity));
    touch(activity, MotionEvent.ACTION_DOWN);
    idle(2000);
    // Once the blue screen is up, further touches change no pixel and show no second ad.
    assertArrayEquals(blue, pixels(screen(activity)));
    assertEquals(1, logs("Interstitial", "shown"));
    assertLoopsPaused();
  }

  @Test
  public void aboutOkShowsInterstitialWhenLoadedElseOtherNetwork() {

    MainActivity activity = start();
    // Swapping in a never-loaded interstitial makes the second About OK use the other network.
    assertAboutOkShowsInterstitialWhenLoadedElseOtherNetwork(activity, () -> activity.interstitial_Ad = new Interstitial(activity, "unloaded"));
  }

  @Test
  public void backGoesToAdNetworkThenCloses() {

    assertBackGoesToAdNetworkThenCloses(start());
  }
}
