/*
 * Draws a growing pile of error dialogs over a wallpaper, with looping alert sound, until a blue
 * screen ends it. onCreate reads the max count, image type and sound switch from the package-named
 * preferences. It composes the wallpaper plus one centred error image into the bitmap bg through
 * canvas, and sets bg as the layout background. Each touch event other than ACTION_UP stamps
 * another copy at a random spot on the same canvas and starts three staggered loops of one sound;
 * ACTION_UP pauses them. Once the stamp count passes the max, the blue screen covers everything
 * and one ad follows 1.5 s later.
 */
package us.bravidex.xperror;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.StartAppAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MainActivity extends Activity implements View.OnTouchListener {

  /**
   * The three players are created only when the "sounds" preference is on; otherwise they stay
   * null, and every use sits in a try/catch that swallows the resulting exception.
   */
  private MediaPlayer mPlayer;
  private MediaPlayer mSecondPlayer;
  private MediaPlayer mThirdPlayer;
  private SharedPreferences prefs;
  private LinearLayout ll;
  /**
   * error is the stamp drawn on every touch, already scaled to the screen; bluescreen is the
   * full-size final frame.
   */
  private Bitmap error, bluescreen;
  private Bitmap bg;
  /**
   * Draws into bg. Nothing clears bg, so every stamp stays on top of the earlier ones.
   */
  private Canvas canvas;
  private Paint paint;
  /**
   * Once set, touches no longer draw or start sound; ACTION_UP still pauses the players.
   */
  private boolean bluescreenshowed = false;
  private int errortimes = 0;
  private int errorType = 0;
  /**
   * Reference size of the chosen error image, scaled against 900 and 563 in onCreate.
   */
  private int errorH = 0, errorW = 0;
  /**
   * Overwritten in onCreate by the stored "max", whose default is 500.
   */
  private int numberOfMaxErrors = 25;
  private String errorName = "";
  private int screenHeight, screenWidth;
  Context c = this;
  /**
   * Runs the delayed sound starts and the ad on the thread that built the activity. onDestroy
   * clears it.
   */
  Handler handler = new Handler();
  /**
   * Makes the post-blue-screen ad show at most once per activity instance.
   */
  boolean adsShown = false;
  /**
   * Only created on API 14 and above. showAdvertisements tests the same version before touching
   * it.
   */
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
   * Shows a loaded interstitial if there is one, else a StartAppAd. Either way it asks the
   * interstitial to load again, so a later call may find one ready. Below API 14 only StartAppAd
   * is used.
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

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView; Android throws if it is called after
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.main);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      interstitial_Ad = new Interstitial(MainActivity.this, "YOUR_APPNEXT_PLACEMENT_ID");
      interstitial_Ad.loadAd();
    }
    prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    // Keys and defaults match what SettingsActivity writes to the same package-named preferences
    // file.
    numberOfMaxErrors = prefs.getInt("max", 500);
    errorType = prefs.getInt("type", 0);
    // Maps the stored spinner position to an asset name and reference size. Any value other than 0
    // to 3 falls through to error4; for example, type 2 picks error2.png with a reference height
    // of 228 and width of 135.
    if (errorType == 0) {
      errorName = "error0";
      errorH = 256;
      errorW = 187;
    } else if (errorType == 1) {
      errorName = "error1";
      errorH = 256;
      errorW = 157;
    } else if (errorType == 2) {
      errorName = "error2";
      errorH = 228;
      errorW = 135;
    } else if (errorType == 3) {
      errorName = "error3";
      errorH = 300;
      errorW = 126;
    } else {
      errorName = "error4";
      errorH = 282;
      errorW = 258;
    }
    WindowManager w = getWindowManager();
    // Older APIs only offer the per-axis getters on Display.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      w.getDefaultDisplay().getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    } else {
      Display d = w.getDefaultDisplay();
      screenWidth = d.getWidth();
      screenHeight = d.getHeight();
    }
    ll = findViewById(R.id.all);
    paint = new Paint();
    // A blank bitmap that is only a starting point; it is rescaled to screen size next and then
    // painted over.
    bg = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
    // getResizedBitmap takes width then height, but this passes height then width, so bg,
    // wallpaper and bluescreen are all sized screenHeight wide by screenWidth tall.
    bg = getResizedBitmap(bg, screenHeight, screenWidth);
    canvas = new Canvas(bg);
    Bitmap wallpaper = getBitmapFromAsset("xpwallpaper.jpg");
    error = getBitmapFromAsset(errorName + ".png");
    wallpaper = getResizedBitmap(wallpaper, screenHeight, screenWidth);
    // Multiplying before dividing keeps the integer fraction accurate. On a 1080x1920 screen with
    // type 0, this gives 1920*256/900 = 546 and 1080*187/563 = 358, so the stamp is 546 wide and
    // 358 tall.
    error = getResizedBitmap(error, screenHeight * errorH /900, screenWidth * errorW / 563);
    bluescreen = getBitmapFromAsset("bluescreen.jpg");
    bluescreen = getResizedBitmap(bluescreen, screenHeight, screenWidth);
    canvas.drawBitmap(wallpaper, 0, 0, paint);
    // Centres the stamp on bg, whose width is screenHeight. In the same example, x = 960 - 273 =
    // 687 and y = 540 - 179 = 361.
    canvas.drawBitmap(
        error,
        screenHeight / 2 - error.getWidth() / 2,screenWidth / 2 - error.getHeight() / 2, paint);
    // Setting a new drawable wrapping bg makes the layout show the freshly drawn pixels. Each
    // later draw repeats this step.
    ll.setBackgroundDrawable(new BitmapDrawable(bg));
    ll.setOnTouchListener(this);
    // When this is off, no player exists and touches stay silent.
    if (prefs.getBoolean("sounds", true)) {
      mPlayer = MediaPlayer.create(this, R.raw.errorsound);
      mPlayer.setLooping(true);
      mSecondPlayer = MediaPlayer.create(this, R.raw.errorsound);
      mSecondPlayer.setLooping(true);
      mThirdPlayer = MediaPlayer.create(this, R.raw.errorsound);
      mThirdPlayer.setLooping(true);
      // The startup sound plays once, is never paused and is released when it completes.
      MediaPlayer startupPlayer = MediaPlayer.create(this, R.raw.startup);
      // The startup player is released as soon as it finishes.
      startupPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {

          mp.release();
        }
      });
      startupPlayer.start();
    }
  }

  /**
   * Scales with independent x and y factors, so the aspect ratio is not kept. For example,
   * 1024x512 to 1920x1080 uses factors 1.875 and about 2.109. The input is recycled, so callers
   * replace their reference with the return value, as every call here does.
   */
  public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

    int width = bm.getWidth();
    int height = bm.getHeight();
    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;
    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);
    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    bm.recycle();
    return resizedBitmap;
  }

  /**
   * Returns null when the asset cannot be opened, since the IOException is swallowed.
   * BitmapFactory also yields null for data it cannot decode.
   */
  public Bitmap getBitmapFromAsset(String filePath) {

    Bitmap bitmap = null;
    try {
      InputStream stream = getApplicationContext().getAssets().open(filePath);
      bitmap = BitmapFactory.decodeStream(stream);
      stream.close();
    } catch (IOException e) {}
    return bitmap;
  }

  @Override
  protected void onPause() {

    // Each pause has its own try, so a null or stopped player does not keep the others from
    // pausing.
    try {
      mPlayer.pause();
    } catch (Exception e) {}
    try {
      mSecondPlayer.pause();
    } catch (Exception e) {}
    try {
      mThirdPlayer.pause();
    } catch (Exception e) {}
    super.onPause();
  }

  @Override
  protected void onDestroy() {

    // Staggered starts still pending would use the released players, so they are dropped first.
    handler.removeCallbacksAndMessages(null);
    // The three players are created together, so checking the first covers all of them.
    if (mPlayer != null) {
      mPlayer.release();
      mSecondPlayer.release();
      mThirdPlayer.release();
    }
    super.onDestroy();
  }

  @Override
  public boolean onTouch(View v,
                         MotionEvent event) {

    // Lifting the finger pauses every loop without drawing. Because onTouch returns true for the
    // other actions, the view keeps receiving the gesture, and every ACTION_MOVE stamps again
    // while dragging.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      try {
        mPlayer.pause();
      } catch (Exception e) {}
      try {
        mSecondPlayer.pause();
      } catch (Exception e) {}
      try {
        mThirdPlayer.pause();
      } catch (Exception e) {}
      return true;
    }
    if (!bluescreenshowed) {
      // A fresh Random picks each coordinate. In the 1080x1920 example, x is drawn from 0 to 1740
      // (1920 - 358/2) and y from 0 to 806 (1080 - 546/2), so a stamp can hang partly off the
      // edge.
      canvas.drawBitmap(error, new Random().nextInt(screenHeight - error.getHeight() / 2), new Random().nextInt(screenWidth - error.getWidth() / 2), paint);
      ll.setBackgroundDrawable(new BitmapDrawable(bg));
      try {
        // Checking isPlaying first means repeated touches leave a running loop alone instead of
        // restarting it.
        if (!mPlayer.isPlaying()) {
          mPlayer.start();
        }
        if (!mSecondPlayer.isPlaying()) {
          // The second and third loops start 333 and 666 ms later, staggering the same sound into
          // overlapping copies, unless the first was paused in the meantime.
          handler.postDelayed(new Runnable() {
            public void run() {

              if (mPlayer.isPlaying()) {
                mSecondPlayer.start();
              }
            }
          }, 333);
        }
        // The posted starts check mPlayer again when they fire, so a finger lifted within 666 ms
        // keeps the later loops silent.
        if (!mThirdPlayer.isPlaying()) {
          handler.postDelayed(new Runnable() {
            public void run() {

              if (mPlayer.isPlaying()) {
                mThirdPlayer.start();
              }
            }
          }, 666);
        }
      } catch (Exception e) {}
      // The test is strictly greater, so with a max of 500 the blue screen comes on the 501st
      // stamp.
      errortimes++;
      if (errortimes > numberOfMaxErrors) {
        bluescreenshowed = true;
        // bluescreen is the same size as bg, so drawing it at 0,0 hides every stamp.
        canvas.drawBitmap(bluescreen, 0, 0, paint);
        ll.setBackgroundDrawable(new BitmapDrawable(bg));
        try {
          mPlayer.pause();
        } catch (Exception e) {}
        try {
          mSecondPlayer.pause();
        } catch (Exception e) {}
        try {
          mThirdPlayer.pause();
        } catch (Exception e) {}
        // The ad is skipped if the activity is already finishing when the 1.5 s delay ends.
        handler.postDelayed(new Runnable() {
          public void run() {

            if (!adsShown && !isFinishing()) {
              showAdvertisements();
              adsShown = true;
            }
          }
        }, 1500);
        // Reports this event as unhandled; later touches skip drawing because bluescreenshowed is
        // set.
        return false;
      }
    }
    return true;
  }
}
