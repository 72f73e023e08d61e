/*
 * Implemented by ScreenLockService and handed to NotificationController, so notification rows can
 * open intents and unlock.
 */
package unnamed;

import android.app.PendingIntent;

/** What the lock screen offers the views shown on it. */
public interface LockScreenListener {
    void openPendingIntent(PendingIntent pendingIntent);

    void unlock(boolean feedback);
}
