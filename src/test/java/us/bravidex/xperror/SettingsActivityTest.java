/*
 * Tests SettingsActivity's controls under Robolectric. It also provides helpers that
 * MainActivityTest reuses for the About dialog and the back key. setUp starts a fresh activity for
 * each test, and the controls are expected to write "type", "sounds" and "max" into the
 * "us.bravidex.xperror" preferences. Ad calls are seen only as log lines from the Interstitial and
 * StartAppAd classes, which ShadowLog captures and logs() counts.
 */
package us.bravidex.xperror;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.appnext.ads.interstitial.Interstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  private SharedPreferences prefs;
  private SettingsActivity activity;

  @Before
  public void setUp() {

    prefs = RuntimeEnvironment.getApplication().getSharedPreferences("us.bravidex.xperror", Context.MODE_PRIVATE);
    activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
  }

  static int logs(String tag, String text) {

    int count = 0;
    // This is a substring match, so "shown" counts each "interstitial ad shown for placement" line
    // under the tag.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      count += item.msg.contains(text) ? 1 : 0;
    }
    return count;
  }

  static void clickOk(String title) {

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The title is checked first so the click lands on the intended dialog.
    assertEquals(title, shadowOf(dialog).getTitle());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void launchShowsSplashTypesMaxAndSounds() {

    // Starting the activity must show the splash exactly once.
    assertEquals(1, logs("StartAppAd", "splash"));
    Spinner spinner = activity.findViewById(R.id.spinner1);
    String[] names = {"No disk space", "Click fix", "Permission denied", "Runtime error", "System shutdown"};
    assertEquals(names.length, spinner.getCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], spinner.getItemAtPosition(i));
    }
    // With empty preferences the field shows 500 and sounds start checked.
    assertEquals("500", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
    assertTrue(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
  }

  @Test
  public void spinnerSavesType() {

    ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(3);
    // The spinner's selection callback is posted, so the looper must run before "type" is read.
    shadowOf(getMainLooper()).idle();
    assertEquals(3, prefs.getInt("type", 0));
  }

  @Test
  public void checkBoxSavesSounds() {

    activity.findViewById(R.id.checkBox1).performClick();
    assertFalse(prefs.getBoolean("sounds", true));
  }

  @Test
  public void maxFrom1To2500OpensErrorScreenAndIsSaved() {

    // 1 and 2500 are the two ends of the accepted range.
    for (int max : new int[] {1, 2500}) {
      ((EditText) activity.findViewById(R.id.editText1)).setText(max + "");
      activity.findViewById(R.id.imageView1).performClick();
      // getNextStartedActivity removes the intent it returns, so each loop pass sees only its own
      // launch.
      assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      assertEquals(max, prefs.getInt("max", 500));
    }
  }

  @Test
  public void otherMaxShowsWrongValueWhoseOkShowsAnAd() {

    // An empty field, non-digits, a value just below the range and one just above it.
    String[] wrong = {"", "abc", "0", "2501"};
    for (String max : wrong) {
      ((EditText) activity.findViewById(R.id.editText1)).setText(max);
      activity.findViewById(R.id.imageView1).performClick();
      // A null result means the invalid value opened no screen.
      assertNull(shadowOf(activity).getNextStartedActivity());
      clickOk("Wrong value!");
    }
    // Each "Wrong value!" OK must show exactly one interstitial: four in all.
    assertEquals(wrong.length, logs("Interstitial", "shown"));
    // Rejected values must leave "max" unset, so the 500 default comes back.
    assertEquals(500, prefs.getInt("max", 500));
  }

  // The About item and the back key work alike on both screens.
  static void assertAboutOkShowsInterstitialWhenLoadedElseOtherNetwork(Activity activity, Runnable unloadInterstitial) {

    // The first About OK shows the interstitial the activity already loaded.
    shadowOf(activity).clickMenuItem(R.id.action_settings2);
    clickOk("About");
    assertEquals(1, logs("Interstitial", "shown"));
    unloadInterstitial.run();
    shadowOf(activity).clickMenuItem(R.id.action_settings2);
    clickOk("About");
    // "ad shown over" is logged by StartAppAd.showAd, which is the fallback when the interstitial
    // reports no loaded ad.
    assertEquals(1, logs("StartAppAd", "ad shown over"));
  }

  static void assertBackGoesToAdNetworkThenCloses(Activity activity) {

    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // One back press must reach StartAppAd.onBackPressed once and then finish the activity.
    assertEquals(1, logs("StartAppAd", "back pressed"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aboutOkShowsInterstitialWhenLoadedElseOtherNetwork() {

    assertAboutOkShowsInterstitialWhenLoadedElseOtherNetwork(activity, () -> activity.interstitial_Ad = new Interstitial(activity, "unloaded"));
  }

  @Test
  public void backGoesToAdNetworkThenCloses() {

    assertBackGoesToAdNetworkThenCloses(activity);
  }
}
