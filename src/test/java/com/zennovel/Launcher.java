/*
 * Starts from the manifest's launcher intent and builds each screen through its whole lifecycle.
 * After each screen it polls up to 3 s for the next one it starts; the chain stops at the first
 * screen that starts nothing in that time. That last screen's decor view is drawn into a bitmap
 * and written as a PNG. NATIVE graphics mode makes drawing produce real pixels. The qualifiers fix
 * a 360×640 dp screen at xhdpi, which is twice the base density, so the bitmap is 720×1280 px.
 */
package com.zennovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: opens the manifest's launcher activity as the home screen would, follows the
 * screens it opens, and saves a PNG of what shows (-Dshot=FILE, default target/screen.png).
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and open then throws NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = open(intent);
        for (Intent next; (next = awaitNext(activity)) != null; ) {
            activity = open(next);
        }
        View decor = activity.getWindow().getDecorView();
        // Width and height come from the layout pass that setup ran; createBitmap throws
        // IllegalArgumentException if either is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path is resolved against the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        File file = new File(System.getProperty("shot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shown, screenshot: " + file.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the activity opens by itself within 3 s, or null. */
    private static Intent awaitNext(Activity activity) throws InterruptedException {
        // 30 rounds of about 100 ms make the 3 s limit. Idling before each check lets work the
        // screen posted to the main looper run first.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
