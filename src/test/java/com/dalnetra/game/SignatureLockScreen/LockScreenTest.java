/*
 * Drives the settings screen, the verification and signature activities and the lock services end
 * to end under Robolectric. The helpers inherited from UserSteps open settings, tap rows, draw
 * strokes and show the lock. Each test reads its outcome from shadows: started activities and
 * their request codes, result codes, broadcasts, toasts, and the lock's overlay view. ZIGZAG
 * serves as the saved signature and CIRCLE as a wrong one.
 */
package com.dalnetra.game.SignatureLockScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextClock;

import com.dalnetra.game.SignatureLockScreen.Activity.ClockActivity;
import com.dalnetra.game.SignatureLockScreen.Activity.GestureLockActivity;
import com.dalnetra.game.SignatureLockScreen.Activity.SecureActivity;
import com.dalnetra.game.SignatureLockScreen.Activity.SettingsActivity;
import com.dalnetra.game.SignatureLockScreen.Activity.WallpaperActivity;
import com.dalnetra.game.SignatureLockScreen.Controller.LockStateService;
import com.dalnetra.game.SignatureLockScreen.Controller.ScreenLockService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LockScreenTest extends UserSteps {
    /**
     * The points are drawn in order as one stroke, and the two shapes must differ enough that
     * CIRCLE scores no match against ZIGZAG.
     */
    static final float[][] ZIGZAG = {{20, 20}, {220, 20}, {20, 220}, {220, 220}};
    static final float[][] CIRCLE = {{120, 20}, {220, 120}, {120, 220}, {20, 120}, {120, 20}};

    // Ticks the signature lock and sets the zigzag through the security row.
    void setSignature(SettingsActivity settings) {
        tapRow(settings, R.id.check_gesture);
        settings.findViewById(R.id.rel_security).performClick();
        // With no signature saved yet, GestureLockActivity returns RESULT_OK at once, so passing
        // its result back lets settings go on to SecureActivity.
        Intent verify = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity gestureLock = Robolectric.buildActivity(GestureLockActivity.class, verify).setup().get();
        shadowOf(settings).receiveResult(verify, shadowOf(gestureLock).getResultCode(), null);
        Activity secure = Robolectric.buildActivity(SecureActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        draw(secure.findViewById(R.id.gesture_pad), ZIGZAG);
        // Finishing shows that the single stroke was taken and saved.
        assertTrue(secure.isFinishing());
    }

    @Test
    public void signatureUnlocksOnlyWhenItMatchesAtOnceOrOnUnlock() {
        SettingsActivity settings = open();
        setSignature(settings);
        ScreenLockService lock = previewLock(settings);
        // Quick unlock starts on, so the wrong stroke is checked at once and raises the mismatch
        // toast.
        draw(lock.lockView.findViewById(R.id.lock_gesture), CIRCLE);
        assertEquals(app.getString(R.string.s_signature_mismatch), ShadowToast.getTextOfLatestToast());
        // The failed try cleared the kept gesture, so the button alone cannot unlock.
        lock.lockView.findViewById(R.id.btn_unlock).performClick();
        assertNotNull(lock.lockView);
        draw(lock.lockView.findViewById(R.id.lock_gesture), ZIGZAG);
        assertNull(lock.lockView);
        tapRow(settings, R.id.check_rel_emergency);
        lock = previewLock(settings);
        // After that row is ticked, a matching stroke no longer unlocks by itself; it waits until
        // the button is pressed.
        draw(lock.lockView.findViewById(R.id.lock_gesture), ZIGZAG);
        assertNotNull(lock.lockView);
        lock.lockView.findViewById(R.id.btn_unlock).performClick();
        assertNull(lock.lockView);
    }

    @Test
    public void securityRowAsksForTheSavedSignatureFirst() {
        SettingsActivity settings = open();
        setSignature(settings);
        settings.findViewById(R.id.rel_security).performClick();
        IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        // Settings asks for verification with request code 12 before it lets the signature be
        // replaced.
        assertEquals(12, verify.requestCode);
        Activity gestureLock = Robolectric.buildActivity(GestureLockActivity.class, verify.intent).setup().get();
        draw(gestureLock.findViewById(R.id.gesture_pad), CIRCLE);
        // A wrong stroke leaves the verifier open for another try.
        assertFalse(gestureLock.isFinishing());
        draw(gestureLock.findViewById(R.id.gesture_pad), ZIGZAG);
        // Settings starts SecureActivity only once the OK result arrives.
        shadowOf(settings).receiveResult(verify.intent, shadowOf(gestureLock).getResultCode(), null);
        assertEquals(SecureActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockButtonUnlocksAndVibratesOnlyWhenVibrationIsOn() {
        SettingsActivity settings = open();
        // The first tap turns vibration off, since the lock treats it as on by default.
        tapRow(settings, R.id.check_vibration);
        ScreenLockService lock = previewLock(settings);
        View view = lock.lockView;
        assertTrue(view.isAttachedToWindow());
        view.findViewById(R.id.btn_unlock).performClick();
        idle();
        assertFalse(view.isAttachedToWindow());
        // unlock ends with stopSelf, which the shadow records.
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        tapRow(settings, R.id.check_vibration);
        previewLock(settings).lockView.findViewById(R.id.btn_unlock).performClick();
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void turningOffTheLockOrTheGestureLockFollowsTheVerification() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.check_lock);
        tapRow(settings, R.id.check_gesture);
        assertTrue(settings.findViewById(R.id.rel_security).isEnabled());
        // Both rows ask for verification before turning off: code 14 for the lock and 13 for the
        // gesture lock. A canceled result leaves the box ticked, and an OK result clears it, which
        // a freshly opened settings screen also shows.
        for (int check : new int[]{R.id.check_lock, R.id.check_gesture}) {
            tapRow(settings, check);
            IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(check == R.id.check_lock ? 14 : 13, verify.requestCode);
            shadowOf(settings).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
            assertTrue(checked(settings, check));
            tapRow(settings, check);
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            assertFalse(checked(open(), check));
        }
        // With the gesture lock off, the security row is disabled.
        assertFalse(settings.findViewById(R.id.rel_security).isEnabled());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Turning the lock off sends DISABLED as the last broadcast, the one LockStateService
        // stops on.
        assertEquals("DISABLED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void screenOffLocksOnlyWhileTheLockIsOn() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.check_lock);
        // Ticking the lock broadcasts ENABLED and starts LockStateService, which is built here
        // from that started intent.
        assertEquals("ENABLED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        LockStateService state = Robolectric.buildService(LockStateService.class, shadowOf(app).getNextStartedService()).create().get();
        // With the lock enabled, a screen-off broadcast makes the state service start
        // ScreenLockService.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tapRow(settings, R.id.check_lock);
        idle();
        // Unticking sends DISABLED, on which the service stops itself.
        assertTrue(shadowOf(state).isStoppedBySelf());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // With the lock turned off, screen off starts no lock service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Picks out the live-wallpaper bit from the overlay's window flags; a nonzero value means the
     * phone's wallpaper shows through.
     */
    static int wallpaperFlag(ScreenLockService lock) {
        return ((WindowManager.LayoutParams) lock.lockView.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
    }

    @Test
    public void chosenWallpaperOrThePhonesShowsBehindTheLock() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.check_livewallpaper);
        ScreenLockService lock = previewLock(settings);
        assertNotEquals(0, wallpaperFlag(lock));
        // Removing the overlay clears lockView, so the next preview builds a new one with the new
        // choice.
        lock.unlock(false);
        settings.findViewById(R.id.rel_wallpaper).performClick();
        IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
        WallpaperActivity wallpapers = Robolectric.buildActivity(WallpaperActivity.class, choose.intent).setup().get();
        ViewGroup grid = (ViewGroup) ((ViewGroup) wallpapers.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getChildCount());
        // The second image is index 1, which the lock maps back to wallpaper_2. Choosing it also
        // unticks the live-wallpaper box.
        grid.getChildAt(1).performClick();
        shadowOf(settings).receiveResult(choose.intent, shadowOf(wallpapers).getResultCode(), null);
        assertFalse(checked(settings, R.id.check_livewallpaper));
        lock = previewLock(settings);
        assertEquals(0, wallpaperFlag(lock));
        assertEquals(R.drawable.wallpaper_2, shadowOf(lock.lockView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void lockClockFollowsTheChosenFormat() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.rel_clock).performClick();
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView formats = (ListView) ((ViewGroup) clock.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, formats.getCount());
        // Row 1 stores index 1, so the lock clock uses "HH:mm" for both modes, and getFormat12Hour
        // returns it as well.
        shadowOf(formats).performItemClick(1);
        assertTrue(clock.isFinishing());
        assertEquals("HH:mm", ((TextClock) previewLock(settings).lockView.findViewById(R.id.lock_clock)).getFormat12Hour());
    }
}
