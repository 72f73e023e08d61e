/*
 * Bridges the system notification listener to the lock screen through broadcasts aimed at this
 * package. Posted notifications go out as ADD_NOTIFICATION with their key, id, owning package,
 * clearability, content intent and views. Removals go out as REMOVED_NOTIFICATION with id and
 * package, and a lost listener connection sends UPDATE_NOTIFICATION. In the other direction, the
 * receiver registered in onCreate replays all active notifications through sendAdded and cancels
 * one by key or all of them on request.
 */
package com.dalnetra.game.SignatureLockScreen.Controller;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import unnamed.NotificationController;

/**
 * The listener that notification access grants: tells the lock screen of posted and removed
 * notifications and carries out its requests. Every broadcast stays in this package.
 */
public class NotificationService extends NotificationListenerService {
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each active notification is sent exactly as if it had just been posted, so a lock
            // screen that appears later can catch up on the current set.
            if ("SHOW_ALL_NOTIFICATION".equals(action)) {
                for (StatusBarNotification sbn : getActiveNotifications()) {
                    sendAdded(sbn);
                }
            } else if ("CLEAR_ALL_NOTIFICATION".equals(action)) {
                // Nothing is broadcast from here; the lock screen only learns of the removals
                // through the later onNotificationRemoved callbacks.
                cancelAllNotifications();
            } else if ("CLEAR_NOTIFICATION".equals(action)) {
                // The key is the one sendAdded placed under notification_KEY, and a missing extra
                // is passed on as null.
                cancelNotification(intent.getStringExtra("notification_KEY"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("SHOW_ALL_NOTIFICATION");
        filter.addAction("CLEAR_ALL_NOTIFICATION");
        filter.addAction("CLEAR_NOTIFICATION");
        registerReceiver(receiver, filter, getPackageName() + NotificationController.RECEIVER_PERMISSION, null, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sendAdded(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // This carries only id and package, not the key sent with ADD_NOTIFICATION, so receivers
        // can match the entry only on that pair.
        sendBroadcast(new Intent("REMOVED_NOTIFICATION").setPackage(getPackageName())
                .putExtra("notification_ID", sbn.getId())
                .putExtra("notification_package", sbn.getPackageName()));
    }

    @Override
    public void onListenerDisconnected() {
        // Sent once the system disconnects this listener, when no further posted or removed
        // callbacks arrive.
        sendBroadcast(new Intent("UPDATE_NOTIFICATION").setPackage(getPackageName()));
    }

    public void sendAdded(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        // Rebuilding a builder from the posted notification lets the standard views be produced
        // when the app supplied no custom RemoteViews.
        Notification.Builder builder = Notification.Builder.recoverBuilder(this, notification);
        // A custom view supplied by the posting app wins. Otherwise the builder's templates are
        // used; for example, a notification built with only a title gets its small view from
        // createContentView.
        RemoteViews small = notification.contentView != null ? notification.contentView : builder.createContentView();
        RemoteViews large = notification.bigContentView != null ? notification.bigContentView : builder.createBigContentView();
        // The content intent is forwarded as it is, so the lock screen can send it when the row is
        // tapped; it may be null.
        sendBroadcast(new Intent("ADD_NOTIFICATION").setPackage(getPackageName())
                .putExtra("notification_package", sbn.getPackageName())
                .putExtra("notification_cancelable", sbn.isClearable())
                .putExtra("notification_KEY", sbn.getKey())
                .putExtra("notification_ID", sbn.getId())
                .putExtra("view_pendingintent", notification.contentIntent)
                .putExtra("view_small", small)
                .putExtra("view_large", large));
    }
}
