/*
 * Launches the app through AppTest's launcher path and lets queued main-thread work run. It then
 * draws the window's root view into a bitmap of its laid-out size, saves it as a PNG, and prints
 * the text of every visible text view in depth-first order. The class-level qualifiers fix the
 * screen size and density, so the image has the same size on every run.
 */
package com.ixleria.scorecard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as its users do, with Robolectric as the host: the manifest's launcher entry,
 * then whatever screen the app opens. Writes that screen to target/screen.png and prints its text.
 * Not part of the test run: mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity activity = AppTest.startFromLauncher();
        // Runs the posted layout passes first; a root still at 0x0 would make createBitmap throw
        // for a zero width or height.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        printText(root);
    }

    private static void printText(View view) {
        // A hidden or gone view skips its whole subtree, so text inside a collapsed container is
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
