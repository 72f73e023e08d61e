/*
 * Resolves the launcher activity through the package manager, as Android's home screen would,
 * builds it with Robolectric and renders its window into a PNG under target. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.dalnetra.game.SignatureLockScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the launcher activity as Android does and saves a picture of its screen (README: start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws IndexOutOfBoundsException if no launcher activity is declared; with
        // several, the first one returned wins.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Making the intent explicit gives the activity the same intent a launch would deliver.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(type, launch).setup().get().getWindow().getDecorView();
        // Ends pending drawable transitions so the picture shows final states rather than
        // mid-animation frames.
        screen.jumpDrawablesToCurrentState();
        // The decor view has a size only because setup() laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/screen.png");
    }
}
