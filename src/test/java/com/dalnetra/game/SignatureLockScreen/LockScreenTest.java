package com.dalnetra.game.SignatureLockScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    static final float[][] ZIGZAG = {{20, 20}, {220, 20}, {20, 220}, {220, 220}};
    static final float[][] CIRCLE = {{120, 20}, {220, 120}, {120, 220}, {20, 120}, {120, 20}};

    final Application app = RuntimeEnvironment.getApplication();

    static void draw(View pad, float[][] corners) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
        for (int i = 1; i < corners.length; i++) {
            for (int step = 1; step <= 10; step++) {
                float x = corners[i - 1][0] + (corners[i][0] - corners[i - 1][0]) * step / 10;
                float y = corners[i - 1][1] + (corners[i][1] - corners[i - 1][1]) * step / 10;
                t += 10;
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, step == 10 && i == corners.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static void tapRow(Activity activity, int checkId) {
        ((View) activity.findViewById(checkId).getParent()).performClick();
    }

    // Ticks the gesture lock and sets a signature through the security row, as a user would.
    void setSignature(float[][] shape) {
        SettingsActivity settings = settings();
        tapRow(settings, R.id.check_gesture);
        settings.findViewById(R.id.rel_security).performClick();
        Intent verify = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity gestureLock = Robolectric.buildActivity(GestureLockActivity.class, verify).setup().get();
        assertTrue(gestureLock.isFinishing());
        shadowOf(settings).receiveResult(verify, shadowOf(gestureLock).getResultCode(), null);
        Intent secure = shadowOf(settings).getNextStartedActivity();
        assertEquals(SecureActivity.class.getName(), secure.getComponent().getClassName());
        SecureActivity secureActivity = Robolectric.buildActivity(SecureActivity.class, secure).setup().get();
        draw(secureActivity.findViewById(R.id.gesture_pad), shape);
        assertTrue(secureActivity.isFinishing());
    }

    ScreenLockService previewLock() {
        settings().findViewById(R.id.rel_previewlock).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("PREVIEW_LOCK", intent.getAction());
        return Robolectric.buildService(ScreenLockService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void signatureUnlocksOnlyWhenItMatches() {
        setSignature(ZIGZAG);
        ScreenLockService lock = previewLock();
        View pad = lock.lockView.findViewById(R.id.lock_gesture);
        draw(pad, CIRCLE);
        assertNotNull(lock.lockView);
        assertEquals(app.getString(R.string.s_signature_mismatch), ShadowToast.getTextOfLatestToast());
        draw(pad, ZIGZAG);
        assertNull(lock.lockView);
    }

    @Test
    public void unlockButtonUnlocksAndVibratesOnlyWhenVibrationIsOn() {
        tapRow(settings(), R.id.check_vibration);
        ScreenLockService lock = previewLock();
        View view = lock.lockView;
        assertTrue(view.isAttachedToWindow());
        view.findViewById(R.id.btn_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isAttachedToWindow());
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        tapRow(settings(), R.id.check_vibration);
        previewLock().lockView.findViewById(R.id.btn_unlock).performClick();
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void withoutQuickUnlockTheSignatureIsCheckedOnUnlock() {
        setSignature(ZIGZAG);
        tapRow(settings(), R.id.check_rel_emergency);
        ScreenLockService lock = previewLock();
        draw(lock.lockView.findViewById(R.id.lock_gesture), ZIGZAG);
        assertNotNull(lock.lockView);
        lock.lockView.findViewById(R.id.btn_unlock).performClick();
        assertNull(lock.lockView);
    }

    @Test
    public void securityRowAsksForTheSavedSignatureFirst() {
        setSignature(ZIGZAG);
        SettingsActivity settings = settings();
        settings.findViewById(R.id.rel_security).performClick();
        IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(12, verify.requestCode);
        Activity gestureLock = Robolectric.buildActivity(GestureLockActivity.class, verify.intent).setup().get();
        draw(gestureLock.findViewById(R.id.gesture_pad), CIRCLE);
        assertFalse(gestureLock.isFinishing());
        draw(gestureLock.findViewById(R.id.gesture_pad), ZIGZAG);
        assertTrue(gestureLock.isFinishing());
        shadowOf(settings).receiveResult(verify.intent, shadowOf(gestureLock).getResultCode(), null);
        assertEquals(SecureActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningOffTheGestureLockOrTheLockScreenFollowsTheVerification() {
        SettingsActivity settings = settings();
        tapRow(settings, R.id.check_lock);
        tapRow(settings, R.id.check_gesture);
        assertTrue(settings.findViewById(R.id.rel_security).isEnabled());
        for (int check : new int[]{R.id.check_lock, R.id.check_gesture}) {
            tapRow(settings, check);
            IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(check == R.id.check_lock ? 14 : 13, verify.requestCode);
            shadowOf(settings).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
            assertTrue(((CheckBox) settings.findViewById(check)).isChecked());
            tapRow(settings, check);
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            assertFalse(((CheckBox) settings.findViewById(check)).isChecked());
        }
        assertFalse(settings.findViewById(R.id.rel_security).isEnabled());
        SettingsActivity reopened = settings();
        assertFalse(((CheckBox) reopened.findViewById(R.id.check_lock)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.check_gesture)).isChecked());
    }

    @Test
    public void screenOffLocksOnlyWhileTheLockIsOn() {
        SettingsActivity settings = settings();
        tapRow(settings, R.id.check_lock);
        LockStateService state = Robolectric.buildService(LockStateService.class, shadowOf(app).getNextStartedService()).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tapRow(settings, R.id.check_lock);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(state).isStoppedBySelf());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void chosenWallpaperOrThePhonesShowsBehindTheLock() {
        SettingsActivity settings = settings();
        tapRow(settings, R.id.check_livewallpaper);
        ScreenLockService lock = previewLock();
        assertNotEquals(0, ((WindowManager.LayoutParams) lock.lockView.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        lock.unlock(false);
        settings.findViewById(R.id.rel_wallpaper).performClick();
        IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
        WallpaperActivity wallpapers = Robolectric.buildActivity(WallpaperActivity.class, choose.intent).setup().get();
        ViewGroup grid = (ViewGroup) ((ViewGroup) wallpapers.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertTrue(wallpapers.isFinishing());
        shadowOf(settings).receiveResult(choose.intent, shadowOf(wallpapers).getResultCode(), null);
        assertFalse(((CheckBox) settings.findViewById(R.id.check_livewallpaper)).isChecked());
        lock = previewLock();
        assertEquals(0, ((WindowManager.LayoutParams) lock.lockView.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        assertEquals(R.drawable.wallpaper_2, shadowOf(lock.lockView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void lockClockFollowsTheChosenFormat() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.rel_clock).performClick();
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView formats = (ListView) ((ViewGroup) clock.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, formats.getCount());
        shadowOf(formats).performItemClick(1);
        assertTrue(clock.isFinishing());
        assertEquals("HH:mm", ((TextClock) previewLock().lockView.findViewById(R.id.lock_clock)).getFormat12Hour());
    }
}
