/*
 * Shared base for the Robolectric tests, with one helper per user action, each acting on a real
 * activity or service that Robolectric builds. Taps go to a check box's parent row, so tests
 * exercise the row's click listener rather than the box itself. Drawing and previewing end with
 * idle(), so delayed work the app posts has run before any assert.
 */
package com.dalnetra.game.SignatureLockScreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.dalnetra.game.SignatureLockScreen.Activity.SettingsActivity;
import com.dalnetra.game.SignatureLockScreen.Controller.ScreenLockService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What a user does in the tests: open the settings, tap rows, draw, preview the lock. */
@RunWith(RobolectricTestRunner.class)
public abstract class UserSteps {
    /**
     * Robolectric creates a fresh application for each test, and this field is set per test
     * instance, so it is always that test's application.
     */
    final Application app = RuntimeEnvironment.getApplication();

    static SettingsActivity open() {
        // setup() runs create, start, post-create, resume and visible, so the returned screen is
        // fully shown.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Assumes the box sits directly inside its row; the row's listener, not the box's, receives
     * the click.
     */
    static void tapRow(Activity activity, int checkId) {
        ((View) activity.findViewById(checkId).getParent()).performClick();
    }

    static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    static void idle() {
        // Moves the paused main looper's clock two seconds ahead and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // One stroke through the corners, then the pad's pause that ends the drawing.
    static void draw(View pad, float[][] corners) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
        for (int i = 1; i < corners.length; i++) {
            for (int step = 1; step <= 10; step++) {
                // Ten evenly spaced points per segment: from (0,0) to (100,50), step 3 gives
                // (30,15), and step 10 lands exactly on the next corner.
                float x = corners[i - 1][0] + (corners[i][0] - corners[i - 1][0]) * step / 10;
                float y = corners[i - 1][1] + (corners[i][1] - corners[i - 1][1]) * step / 10;
                // Only the very last point is sent as ACTION_UP, so all corners form one gesture;
                // an array with a single corner sends a down and never an up.
                boolean last = step == 10 && i == corners.length - 1;
                // Event times advance 10 ms per point, so a three-corner stroke lasts 200 ms.
                t += 10;
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        idle();
    }

    ScreenLockService previewLock(SettingsActivity settings) {
        settings.findViewById(R.id.rel_previewlock).performClick();
        // Robolectric records the started service intent instead of starting it, so the service is
        // built here from that intent and given start id 1.
        ScreenLockService lock = Robolectric.buildService(ScreenLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        idle();
        return lock;
    }
}
