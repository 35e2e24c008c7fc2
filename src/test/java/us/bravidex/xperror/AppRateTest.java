/*
 * Drives AppRate through SettingsActivity launches under Robolectric. It checks which answers
 * silence the prompt, that Rate opens the store page, and that the crash handler is registered
 * once and records crashes. Each launch builds a new activity whose start the tests expect to run
 * the rate check. The tests then read the latest AlertDialog to see whether a new prompt appeared.
 * The "app_rate_prefs" store is what carries answers from one launch to the next.
 */
package us.bravidex.xperror;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.Thread.UncaughtExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

  private SharedPreferences rateStore;
  private SettingsActivity activity;

  @Before
  public void setUp() {

    rateStore = RuntimeEnvironment.getApplication().getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE);
  }

  private AlertDialog launch() {

    activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // This returns the last dialog shown in the test, so an unchanged result means this launch
    // showed no new prompt, and null means no dialog appeared at all.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void click(AlertDialog prompt, int button) {

    prompt.getButton(button).performClick();
    // Idling the main looper runs any work the click posted before the test checks results.
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void promptShowsOnFreshStoreAgainAfterLaterButNotAfterNoThanks() {

    AlertDialog first = launch();
    assertEquals("Rate this app", shadowOf(first).getTitle());
    click(first, AlertDialog.BUTTON_NEUTRAL);
    AlertDialog prompt = launch();
    assertNotSame(first, prompt);
    click(prompt, AlertDialog.BUTTON_NEGATIVE);
    // The third launch shows nothing, so the latest dialog is still the one answered with No
    // thanks.
    assertSame(prompt, launch());
  }

  @Test
  public void rateOpensTheStorePageAndStopsPrompts() {

    AlertDialog prompt = launch();
    click(prompt, AlertDialog.BUTTON_POSITIVE);
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The expected URI embeds the package name that getPackageName() returns.
    assertEquals("market://details?id=us.bravidex.xperror", store.getDataString());
    assertSame(prompt, launch());
  }

  @Test
  public void recordedCrashStopsPrompts() {

    // Any value works here, since AppRate checks only that the key exists.
    rateStore.edit().putLong("last_crash", 1).commit();
    assertNull(launch());
  }

  @Test
  public void registeredHandlerRecordsTheCrashAndHandsItOn() {

    UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    Throwable[] handedOn = new Throwable[1];
    // A capturing handler goes in first so the registered ExceptionHandler has a previous handler
    // to pass the crash to. The finally block puts back the original handler so other tests are
    // unaffected.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
    try {
      launch();
      UncaughtExceptionHandler registered = Thread.getDefaultUncaughtExceptionHandler();
      assertTrue(registered instanceof ExceptionHandler);
      launch();
      // A second launch must keep the same handler rather than wrap it again.
      assertSame(registered, Thread.getDefaultUncaughtExceptionHandler());
      RuntimeException crash = new RuntimeException("crash");
      registered.uncaughtException(Thread.currentThread(), crash);
      assertSame(crash, handedOn[0]);
      // A recorded crash time must be above the 0 default that getLong returns for a missing key.
      assertTrue(rateStore.getLong("last_crash", 0) > 0);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(original);
    }
  }
}
