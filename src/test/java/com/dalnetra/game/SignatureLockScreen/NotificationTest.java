/*
 * Exercises the lock screen's notification list with a NotificationService built by Robolectric
 * and notifications posted under another package. setUp grants listener access through the secure
 * setting and ticks the notification box. It then posts a clearable notification before the lock
 * shows and an ongoing one after, so the list is fed both before and while it is on screen. The
 * helpers find a notification's list position by id, scroll its row into view, and swipe it across
 * nearly the whole list width.
 */
package com.dalnetra.game.SignatureLockScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetra.game.SignatureLockScreen.Activity.SettingsActivity;
import com.dalnetra.game.SignatureLockScreen.Controller.NotificationService;
import com.dalnetra.game.SignatureLockScreen.Controller.ScreenLockService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.NotificationController;

public class NotificationTest extends UserSteps {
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
        // The listener counts as enabled when its flattened component name is in this setting; the
        // last test empties the setting to check the no-access layout.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        settings = open();
        tapRow(settings, R.id.check_notification);
        service = Robolectric.setupService(NotificationService.class);
        // Posted before the lock exists; the tests still expect it in the list next to the later
        // one.
        clearable = post(1, false);
        showLock();
        ongoing = post(2, true);
    }

    StatusBarNotification post(int id, boolean ongoing) {
        // Each content intent carries its own OPEN_ action and uses the id as request code, so a
        // started activity can be traced back to its notification.
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Message " + id).setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("OPEN_" + id), PendingIntent.FLAG_IMMUTABLE)).build();
        shadowOf(service).addActiveNotification("com.other.app", id, notification);
        StatusBarNotification[] active = service.getActiveNotifications();
        // The newest active notification is the one just added, and delivering it by hand stands
        // in for the system callback.
        service.onNotificationPosted(active[active.length - 1]);
        idle();
        return active[active.length - 1];
    }

    void showLock() {
        lock = previewLock(settings);
        list = lock.lockView.findViewById(R.id.list_noti);
    }

    int positionOf(StatusBarNotification sbn) {
        for (int i = 0; i < list.getCount(); i++) {
            // The match is on id alone, which is unique here because every post uses a different
            // id.
            if (NotificationController.getInstance().adapter.getItem(i).id == sbn.getId()) {
                return i;
            }
        }
        return -1;
    }

    View row(StatusBarNotification sbn) {
        // The row is scrolled on screen first, because getChildAt only reaches visible rows.
        list.setSelection(positionOf(sbn));
        idle();
        return list.getChildAt(positionOf(sbn) - list.getFirstVisiblePosition());
    }

    void swipe(StatusBarNotification sbn) {
        View row = row(sbn);
        float y = row.getTop() + row.getHeight() / 2f;
        // The stroke runs from 10 pixels in to 10 pixels short of the right edge, well past a
        // third of the row's width.
        draw(list, new float[][]{{10, y}, {list.getWidth() - 10, y}});
    }

    @Test
    public void postedNotificationsShowTintedAndRemovedOnesGo() {
        assertEquals(2, list.getCount());
        post(3, false);
        assertEquals(1, positionOf(ongoing));
        // Titles on the lock screen's rows are shown in white.
        assertEquals(Color.WHITE, ((TextView) row(ongoing).findViewById(android.R.id.title)).getCurrentTextColor());
        service.onNotificationRemoved(ongoing);
        idle();
        // Removal is matched on id and package, which takes the list from three entries back to
        // two.
        assertEquals(2, list.getCount());
        assertEquals(-1, positionOf(ongoing));
    }

    @Test
    public void toggleHidesAndShowsTheList() {
        View container = lock.lockView.findViewById(R.id.notifiation_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        lock.lockView.findViewById(R.id.image_show_notification).performClick();
        // INVISIBLE rather than GONE, so the container keeps its space while hidden.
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
        // The request reached the service and cancelled its notifications, but the list only
        // changes on removal callbacks.
        assertEquals(0, service.getActiveNotifications().length);
        service.onNotificationRemoved(clearable);
        idle();
        // Only the clearable one's removal is delivered, so the ongoing row stays. With nothing
        // clearable left, the clear-all button hides.
        assertEquals(1, list.getCount());
        assertEquals(View.INVISIBLE, clearAll.getVisibility());
    }

    @Test
    public void swipeDismissesOnlyAClearableOneAndTheListGoesOn() {
        // The ongoing row cannot be dismissed: it stays listed and snaps back to zero offset.
        swipe(ongoing);
        assertEquals(2, list.getCount());
        assertEquals(0, row(ongoing).getTranslationX(), 0);
        swipe(clearable);
        // Dismissing the clearable one cancels it in the service and drops it from the list at
        // once, without waiting for a removal callback.
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals(1, list.getCount());
        assertEquals(1, list.getChildCount());
        assertEquals(View.INVISIBLE, lock.lockView.findViewById(R.id.im_clear_all_notification).getVisibility());
        // The remaining row is not left shifted by the earlier swipe, and a tap on it still opens
        // its own intent.
        assertEquals(0, list.getChildAt(0).getTranslationX(), 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("OPEN_2", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void tapOpensItsIntentAndUnlocksOnlyWithoutTheGestureLock() {
        // With the gesture lock on, a tap opens the notification's intent but leaves the lock up.
        tapRow(settings, R.id.check_gesture);
        list.performItemClick(row(clearable), positionOf(clearable), 0);
        assertEquals("OPEN_1", shadowOf(app).getNextStartedActivity().getAction());
        assertNotNull(lock.lockView);
        tapRow(settings, R.id.check_gesture);
        // Turning the gesture lock off goes through verification; -1 is RESULT_OK, after which a
        // tap both opens the intent and unlocks.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, -1, null);
        list.performItemClick(row(ongoing), positionOf(ongoing), 0);
        assertEquals("OPEN_2", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(lock.lockView);
    }

    @Test
    public void withoutAccessTheLockShowsNoList() {
        // Removing the current overlay lets showLock build a new one under the changed access
        // setting.
        lock.unlock(false);
        // An empty setting names no listener, so notification access counts as not granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        showLock();
        assertEquals(View.GONE, lock.lockView.findViewById(R.id.notifiation_container).getVisibility());
        assertEquals(View.INVISIBLE, lock.lockView.findViewById(R.id.image_show_notification).getVisibility());
    }
}
