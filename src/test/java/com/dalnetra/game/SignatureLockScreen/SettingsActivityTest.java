/*
 * Robolectric tests for the settings screen, each building a fresh SettingsActivity through the
 * UserSteps helpers and checking its views, stored preferences, started intents, dialogs and
 * toasts. Preferences written before open() decide the initial boxes, and a second open() reads
 * back what a tap stored, which is how the tests show that a toggle persists. Connectivity, the
 * secure notification-listener setting and activity results are set through Robolectric shadows to
 * drive the cases the screen reacts to.
 */
package com.dalnetra.game.SignatureLockScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetra.game.SignatureLockScreen.Activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends UserSteps {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * layout has no view with that id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheStoredSettingsAndAsksForABannerOnlyOnline() {
        // commit() writes synchronously, so these values are stored before the activity reads
        // them; vibration and the emergency box get no value here, so their asserts pin the
        // screen's defaults.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_ENABLE_SOUND", false)
                .putBoolean("KEY_QUICK_UNLOCK", false).putBoolean("KEY_SHOW_LIVEWALLPAPER", true).commit();
        SettingsActivity settings = open();
        assertFalse(checked(settings, R.id.check_sound));
        assertEquals("Off", text(settings, R.id.tv_sound_subtitle));
        assertTrue(checked(settings, R.id.check_vibration));
        assertEquals("On", text(settings, R.id.tv_vibration_subtitle));
        assertFalse(checked(settings, R.id.check_rel_emergency));
        assertEquals("Disabled", text(settings, R.id.tv_emergency_subtitle));
        assertTrue(checked(settings, R.id.check_livewallpaper));
        assertFalse(checked(settings, R.id.check_lock));
        // The security row is expected disabled while the lock box is off.
        assertFalse(settings.findViewById(R.id.rel_security).isEnabled());
        // Robolectric reports a connected active network by default, so the banner strip shows and
        // its container holds exactly one child.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.baannnerbottom).getVisibility());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.banner_container)).getChildCount());
        // Clearing the active network affects only screens opened afterwards, so the fresh one
        // hides the banner strip.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open().findViewById(R.id.baannnerbottom).getVisibility());
    }

    @Test
    public void rowTapsToggleBoxSettingAndSubtitleForGood() {
        // Each pair is a check box and its subtitle; 0 marks the live-wallpaper row, which has no
        // subtitle to compare.
        int[][] rows = {{R.id.check_sound, R.id.tv_sound_subtitle}, {R.id.check_vibration, R.id.tv_vibration_subtitle},
                {R.id.check_rel_emergency, R.id.tv_emergency_subtitle}, {R.id.check_livewallpaper, 0},
                {R.id.check_lock, R.id.tv_lock_subtitle}};
        SettingsActivity settings = open();
        // Toggles are cumulative: each open() reads the preferences the earlier rows already
        // changed.
        for (int[] row : rows) {
            boolean was = checked(settings, row[0]);
            String subtitle = row[1] == 0 ? "" : text(settings, row[1]);
            tapRow(settings, row[0]);
            assertEquals(!was, checked(settings, row[0]));
            // The subtitle only has to change, for example from On to Off; its new text is not
            // pinned.
            assertTrue(row[1] == 0 || !subtitle.equals(text(settings, row[1])));
            // A freshly opened screen must show the toggled state, proving the tap was saved and
            // not only drawn.
            assertEquals(!was, checked(open(), row[0]));
        }
    }

    @Test
    public void notificationBoxFollowsTheRealAccess() {
        // Kept as a controller so this same activity can be paused and resumed at the end.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        tapRow(settings, R.id.check_notification);
        IntentForResult listenerSettings = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", listenerSettings.intent.getAction());
        // A cancelled result without listener access leaves the box off, so the box follows the
        // real access, not the result code.
        shadowOf(settings).receiveResult(listenerSettings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(checked(settings, R.id.check_notification));
        tapRow(settings, R.id.check_notification);
        // Grants access by listing this package's service component in the secure setting, as
        // Android records enabled listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Controller.NotificationService");
        // The same cancelled result as before, now arriving with access granted.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(checked(open(), R.id.check_notification));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // Revoking access and then pausing and resuming the same instance must uncheck the box, so
        // the state is rechecked on resume.
        controller.pause().resume();
        assertFalse(checked(settings, R.id.check_notification));
    }

    @Test
    public void accessAlertShowsOnceAndLeadsToTheListenerSettings() {
        SettingsActivity settings = open();
        // Opening the screen alone is expected to show the access alert.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the started activity is read.
        idle();
        assertEquals(18, shadowOf(settings).getNextStartedActivityForResult().requestCode);
        open();
        // A second open must show no new alert, so the once-only state outlives the first activity
        // instance.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adDialogShowsItsGif() {
        SettingsActivity settings = open();
        settings.showAdDialog();
        assertTrue(settings.adDialog.isShowing());
        // Passes only if the gif resource loads into the dialog's image view.
        assertNotNull(((ImageView) settings.adDialog.findViewById(R.id.gifView)).getDrawable());
    }

    @Test
    public void disableSystemLockRowOpensTheSecuritySettings() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.rel_disablesystem).performClick();
        assertEquals("android.settings.SECURITY_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        // The toast text is compared exactly, quotes included.
        assertEquals("Set Screen Lock \"NONE\" to avoid multiple lock", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backControlAndBackFinishTheScreen() {
        SettingsActivity settings = open();
        ((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(settings.isFinishing());
        settings = open();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
