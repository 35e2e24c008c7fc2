/*
 * Lets the user set the sound switch, error image type and maximum error count, then opens
 * MainActivity. It writes to the same package-named preferences and keys that MainActivity reads
 * in onCreate. The sound and type choices are saved the moment they change. The max is saved only
 * when the start image is tapped with a value from 1 to 2500; any other input raises a dialog
 * instead. The StartApp SDK is set up here with a splash, and an interstitial starts loading on
 * API 14 and above.
 */
package us.bravidex.xperror;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class SettingsActivity extends Activity {

  private EditText maxErrorsEditText;
  private Spinner errorTypesSpinner;
  private ImageView startImage;
  private CheckBox sounds;
  private SharedPreferences prefs;
  Context c = this;
  Interstitial interstitial_Ad;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

// Handle item selection
    switch (item.getItemId()) {
    // About dialog that cannot be dismissed except by its button, which shows an ad.
    case R.id.action_settings2:
      new AlertDialog.Builder(c).setTitle("About")
          .setMessage("Feel the power of XP! See beautiful and amazing XP errors with highi quality alert sound!")
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

              showAdvertisements();
            }
          }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Prefers a loaded interstitial and falls back to StartAppAd, reloading the interstitial either
   * way. Below API 14 only StartAppAd is used.
   */
  private void showAdvertisements() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (interstitial_Ad.isAdLoaded()) {
        interstitial_Ad.showAd();
        interstitial_Ad.loadAd();
      } else {
        StartAppAd.showAd(this);
        interstitial_Ad.loadAd();
      }
    } else {
      StartAppAd.showAd(this);
    }
  }

  @Override
  public void onBackPressed() {

    StartAppAd.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Initialised here, before the splash and before any other StartAppAd call in this activity.
    StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
    StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.BLAZE));
    setContentView(R.layout.settingsactivity);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
      interstitial_Ad.loadAd();
    }
    // Same file name as MainActivity uses, so both screens share "sounds", "type" and "max".
    prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    AppRate.with(this).checkAndShow();
    errorTypesSpinner = findViewById(R.id.spinner1);
    maxErrorsEditText = findViewById(R.id.editText1);
    startImage = findViewById(R.id.imageView1);
    sounds = findViewById(R.id.checkBox1);
    // The default of true matches the default MainActivity uses.
    sounds.setChecked(prefs.getBoolean("sounds", true));
    sounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      public void onCheckedChanged(CompoundButton buttonView,
                                   boolean isChecked) {

        prefs.edit().putBoolean("sounds", isChecked).commit();
      }
    });
    // A position in this array is stored as "type", and MainActivity maps 0 to 4 onto error0 to
    // error4 in this order, so reordering entries changes which image each label shows.
    String[] arraySpinner = {"No disk space", "Click fix", "Permission denied", "Runtime error", "System shutdown"};
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerrow, arraySpinner);
    errorTypesSpinner.setAdapter(adapter);
    // A Spinner normally reports its first selection once laid out. That call only rewrites the
    // value just restored.
    errorTypesSpinner.setSelection(prefs.getInt("type", 0));
    errorTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      public void onItemSelected(AdapterView<?> parent,
                                 View view,
                                 int position,
                                 long id) {

        prefs.edit().putInt("type", position).commit();
      }

      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // Shows the stored max, with the same default of 500 that MainActivity uses.
    maxErrorsEditText.setText(prefs.getInt("max", 500) + "");
    startImage.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        try {
          // Empty, non-numeric or out-of-int input makes parseInt throw and lands in the catch.
          // For example, "0" or "3000" fails the range check, while "250" is saved and starts
          // MainActivity.
          int max = Integer.parseInt(maxErrorsEditText.getText().toString());
          if (max < 1 || max > 2500) {
            notGoodMax();
          } else {
            // Saving after startActivity still comes first, because MainActivity's onCreate cannot
            // run until this click handler returns.
            startActivity(new Intent(c, MainActivity.class));
            prefs.edit().putInt("max", max).commit();
          }
        } catch (Exception e) {
          notGoodMax();
        }
      }
    });
  }

  /**
   * Blocking dialog for an invalid max. Its only button also shows an ad, so each bad entry brings
   * another ad.
   */
  private void notGoodMax() {

    new AlertDialog.Builder(c).setTitle("Wrong value!").setMessage("Enter max errors value from 1 to 2500!")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {

            showAdvertisements();
          }
        }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
  }
}
