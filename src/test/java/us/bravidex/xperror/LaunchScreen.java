/*
 * Renders the settings screen reached through the package's launch intent and saves it as a PNG.
 * It asks the package manager for the launcher intent and sets up SettingsActivity with it. It
 * then draws the window's decor view onto an ARGB_8888 bitmap of the same size and compresses it
 * losslessly into target/settings.png. Native graphics mode lets the draw produce real pixels.
 */
package us.bravidex.xperror;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as the launcher does, in Robolectric, and saves what the settings
 * screen shows as target/settings.png. Run it with mvn test -Dtest=LaunchScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

  @Test
  public void launch() throws IOException {

    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("us.bravidex.xperror");
    Activity activity = Robolectric.buildActivity(SettingsActivity.class, launcher).setup().get();
    View screen = activity.getWindow().getDecorView();
    // setup() has laid out the decor view, so the bitmap takes its measured size; createBitmap
    // rejects a zero width or height.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/settings.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The printed class name comes from the launch intent, which confirms which activity the
    // launcher would open.
    System.out.println("Launched " + launcher.getComponent().getShortClassName() + "; its screen is in " + png.getAbsolutePath());
  }
}
