/*
 * Runs a receiver that listens for screen off and for the package's DISABLED broadcast.
 * KEY_ENABLE_LOCKSCREEN is read at each screen off, not once, so turning the setting off takes
 * effect without restarting the service. DISABLED makes the service stop itself, and onDestroy
 * then unregisters the receiver.
 */
package com.dalnetra.game.SignatureLockScreen.Controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import unnamed.LockPrefs;
import unnamed.NotificationController;

/** While running, locks the screen each time it turns off; the app's DISABLED stops it. */
public class LockStateService extends Service {
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DISABLED".equals(intent.getAction())) {
                stopSelf();
            } else if (LockPrefs.getBoolean("KEY_ENABLE_LOCKSCREEN", false)) {
                startService(new Intent(context, ScreenLockService.class));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LockPrefs.init(getApplicationContext());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction("DISABLED");
        // The receiver is registered with the package's permission and as not exported, so
        // DISABLED is taken only from within the app, while screen off comes from the system.
        registerReceiver(receiver, filter, getPackageName() + NotificationController.RECEIVER_PERMISSION, null, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
