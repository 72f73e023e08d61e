/*
 * Draws the lock screen as an application overlay window and removes it on unlock. onStartCommand
 * calls show only when no view is up, so repeated starts keep one overlay. show reads the clock
 * and wallpaper choices from LockPrefs, wires the gesture pad and the unlock button, adds the
 * window and hands the view to NotificationController. unlock gives optional feedback, detaches
 * the controller, removes the window, clears lockView and stops the service, in that order.
 */
package com.dalnetra.game.SignatureLockScreen.Controller;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextClock;
import android.widget.Toast;

import com.dalnetra.game.SignatureLockScreen.Activity.ClockActivity;
import com.dalnetra.game.SignatureLockScreen.Activity.WallpaperActivity;
import com.dalnetra.game.SignatureLockScreen.R;

import unnamed.LockPrefs;
import unnamed.LockScreenListener;
import unnamed.NotificationController;
import unnamed.Signature;

/** Shows the lock screen as a full-screen overlay until it is unlocked. */
public class ScreenLockService extends Service implements LockScreenListener, GestureOverlayView.OnGesturePerformedListener {
    /**
     * Set in show and cleared in unlock; non-null means the overlay is up, and onStartCommand and
     * unlock both test it.
     */
    public View lockView;
    /**
     * Holds the last gesture so the button can check it when quick unlock is off. It is cleared
     * after a failed check, so a wrong gesture is not tried again.
     */
    public Gesture drawn;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lockView == null) {
            show();
        }
        // Because of START_NOT_STICKY, the system does not recreate the service after its process
        // dies, so no lock is redrawn until the next start.
        return START_NOT_STICKY;
    }

    public void show() {
        LockPrefs.init(getApplicationContext());
        lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
        // The saved index must lie within FORMATS; for example, 1 gives "HH:mm". The same pattern
        // is set for both modes, so the device's 12/24-hour setting does not change what the clock
        // shows.
        String format = ClockActivity.FORMATS[LockPrefs.getInt("KEY_CLOCK_FORMAT", 0)];
        TextClock clock = lockView.findViewById(R.id.lock_clock);
        clock.setFormat12Hour(format);
        clock.setFormat24Hour(format);
        int windowFlags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // With the live wallpaper chosen, the window shows the system wallpaper behind it.
        // Otherwise the bundled drawable at KEY_WALLPAPER, default index 0, becomes the view's
        // background.
        if (LockPrefs.getBoolean("KEY_SHOW_LIVEWALLPAPER", false)) {
            windowFlags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
        } else {
            lockView.setBackgroundResource(WallpaperActivity.WALLPAPERS[LockPrefs.getInt("KEY_WALLPAPER", 0)]);
        }
        ((GestureOverlayView) lockView.findViewById(R.id.lock_gesture)).addOnGesturePerformedListener(this);
        lockView.findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tryUnlock();
            }
        });
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(lockView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, windowFlags, PixelFormat.TRANSLUCENT));
        // This service is passed as the LockScreenListener through which notification rows open
        // their intents and unlock.
        NotificationController.getInstance().init(this, lockView, this);
    }

    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        drawn = gesture;
        // Quick unlock defaults to on. When it is off, the gesture just waits in drawn until the
        // button is pressed.
        if (LockPrefs.getBoolean("KEY_QUICK_UNLOCK", true)) {
            tryUnlock();
        }
    }

    // The signature is asked for only when the gesture lock is on and one is saved.
    public void tryUnlock() {
        // Unlocks when the gesture lock is off, when no signature is saved, or when the kept
        // gesture matches. For example, with the lock on and a signature saved, pressing the
        // button before drawing finds drawn null and shows the mismatch toast.
        if (!LockPrefs.getBoolean("ENABLE_GESTURE", false) || !Signature.isSaved(this)
                || (drawn != null && Signature.matches(this, drawn))) {
            unlock(true);
        } else {
            drawn = null;
            Toast.makeText(this, R.string.s_signature_mismatch, Toast.LENGTH_SHORT).show();
        }
    }

    public void openPendingIntent(PendingIntent pendingIntent) {
        try {
            // A PendingIntent that was already canceled is ignored, so tapping it simply does
            // nothing.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException ignored) {
        }
    }

    public void unlock(boolean feedback) {
        // A second call after the overlay is gone returns here instead of trying to remove a view
        // that is no longer attached.
        if (lockView == null) {
            return;
        }
        // Sound and vibration both default to on, and each also needs feedback to be true.
        if (feedback && LockPrefs.getBoolean("KEY_ENABLE_SOUND", true)) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, -1);
        }
        if (feedback && LockPrefs.getBoolean("KEY_ENABLE_VIBRATION", true)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        // The controller is detached before the view is removed and lockView cleared; the next
        // start then builds a fresh overlay.
        NotificationController.getInstance().unregister(this);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(lockView);
        lockView = null;
        stopSelf();
    }
}
