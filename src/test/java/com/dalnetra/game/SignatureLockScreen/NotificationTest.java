package com.dalnetra.game.SignatureLockScreen;

import static com.dalnetra.game.SignatureLockScreen.LockScreenTest.tapRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetra.game.SignatureLockScreen.Activity.SettingsActivity;
import com.dalnetra.game.SignatureLockScreen.Controller.NotificationService;
import com.dalnetra.game.SignatureLockScreen.Controller.ScreenLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.NotificationController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    final Application app = RuntimeEnvironment.getApplication();
    NotificationService service;
    SettingsActivity settings;
    ScreenLockService lock;
    ListView list;
    StatusBarNotification clearable;
    StatusBarNotification ongoing;

    // Access granted and the box ticked; another app posts one notification before the lock
    // screen shows and one while it shows.
    @Before
    public void setUp() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        settings = SettingsActivityTest.open();
        tapRow(settings, R.id.check_notification);
        service = Robolectric.setupService(NotificationService.class);
        clearable = post(1, false);
        showLock();
        ongoing = post(2, true);
    }

    StatusBarNotification post(int id, boolean ongoing) {
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Message " + id).setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("OPEN_" + id), PendingIntent.FLAG_IMMUTABLE)).build();
        String key = shadowOf(service).addActiveNotification("com.other.app", id, notification);
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                service.onNotificationPosted(sbn);
                idle();
                return sbn;
            }
        }
        throw new AssertionError(key);
    }

    void showLock() {
        settings.findViewById(R.id.rel_previewlock).performClick();
        lock = Robolectric.buildService(ScreenLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        list = lock.lockView.findViewById(R.id.list_noti);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    int positionOf(StatusBarNotification sbn) {
        for (int i = 0; i < list.getCount(); i++) {
            if (NotificationController.getInstance().adapter.getItem(i).id == sbn.getId()) {
                return i;
            }
        }
        return -1;
    }

    void swipe(int position) {
        list.setSelection(position);
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= list.getWidth() - 10; x += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        idle();
    }

    @Test
    public void postedNotificationsShowTintedAndRemovedOnesGo() {
        assertEquals(2, list.getCount());
        TextView title = (TextView) ((ViewGroup) list.getChildAt(0)).findViewById(android.R.id.title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        service.onNotificationRemoved(ongoing);
        idle();
        assertEquals(1, list.getCount());
        assertEquals(-1, positionOf(ongoing));
    }

    @Test
    public void toggleHidesAndShowsTheList() {
        View container = lock.lockView.findViewById(R.id.notifiation_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        lock.lockView.findViewById(R.id.image_show_notification).performClick();
        assertEquals(View.INVISIBLE, container.getVisibility());
        lock.lockView.findViewById(R.id.image_show_notification).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void clearAllCancelsThemAndLeavesTheOngoingOne() {
        View clearAll = lock.lockView.findViewById(R.id.im_clear_all_notification);
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        clearAll.performClick();
        idle();
        assertEquals(0, service.getActiveNotifications().length);
        service.onNotificationRemoved(clearable);
        idle();
        assertEquals(1, list.getCount());
        assertEquals(View.INVISIBLE, clearAll.getVisibility());
    }

    @Test
    public void swipeDismissesOnlyAClearableOneAndTheListGoesOn() {
        swipe(positionOf(ongoing));
        assertEquals(2, list.getCount());
        assertEquals(0, list.getChildAt(positionOf(ongoing) - list.getFirstVisiblePosition()).getTranslationX(), 0);
        swipe(positionOf(clearable));
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals(1, list.getCount());
        assertEquals(1, list.getChildCount());
        assertEquals(0, list.getChildAt(0).getTranslationX(), 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("OPEN_2", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void tapOpensItsIntentAndUnlocksOnlyWithoutTheGestureLock() {
        tapRow(settings, R.id.check_gesture);
        list.performItemClick(list.getChildAt(positionOf(clearable)), positionOf(clearable), 0);
        assertEquals("OPEN_1", shadowOf(app).getNextStartedActivity().getAction());
        assertNotNull(lock.lockView);
        tapRow(settings, R.id.check_gesture);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, -1, null);
        list.performItemClick(list.getChildAt(positionOf(ongoing)), positionOf(ongoing), 0);
        assertEquals("OPEN_2", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(lock.lockView);
    }

    @Test
    public void withoutAccessTheLockShowsNoList() {
        lock.unlock(false);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        showLock();
        assertEquals(View.GONE, lock.lockView.findViewById(R.id.notifiation_container).getVisibility());
        assertEquals(View.INVISIBLE, lock.lockView.findViewById(R.id.image_show_notification).getVisibility());
    }
}
