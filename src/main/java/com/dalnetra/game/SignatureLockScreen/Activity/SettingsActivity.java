/*
 * Shows the lock screen app's settings. In onCreate the checkboxes are loaded from LockPrefs, then
 * each gets a listener that writes its key back and updates its subtitle. Turning off the lock
 * screen or the gesture lock while the gesture lock is on first launches GestureLockActivity, and
 * onActivityResult applies or reverts the change by request code. The same handler also takes
 * results for notification access (18), wallpaper (4) and security (12). Lock changes go out as
 * package-scoped ENABLED or DISABLED broadcasts, and LockStateService is started on enable.
 * Facebook banner and interstitial ads load at start.
 */
package com.dalnetra.game.SignatureLockScreen.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalnetra.game.SignatureLockScreen.Controller.LockStateService;
import com.dalnetra.game.SignatureLockScreen.Controller.ScreenLockService;
import com.dalnetra.game.SignatureLockScreen.R;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BaseActivity;
import unnamed.LoadingDialog;
import unnamed.LockPrefs;
import unnamed.NotificationController;

public class SettingsActivity extends BaseActivity {

    /**
     * Stays null when there was no network in onCreate, which is why onDestroy checks it before
     * destroying.
     */
    public AdView bannerAd;
    public InterstitialAd interstitialAd;
    public TextView lockSubtitle;
    public CheckBox notificationCheck;
    public TextView soundSubtitle;
    public TextView emergencySubtitle;
    public TextView vibrationSubtitle;
    public TextView gestureSubtitle;
    public TextView secTitle;
    public TextView secSubtitle;
    /**
     * Created by showAdDialog and dismissed only by the delayed runnable in onItemClicked.
     */
    public LoadingDialog adDialog;
    /**
     * Row holding the banner; shown only when a network was available at creation.
     */
    public LinearLayout bannerBottom;

    /**
     * A network that is still connecting counts as available; with no active network
     * getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void loadBannerAd() {
        // The view is attached to banner_container before loadAd, so a loaded banner appears
        // without further layout work.
        this.bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.bannerAd);
        this.bannerAd.setAdListener(new AdListener() {
            // Load failures are only logged; the banner row stays visible but empty.
            public void onError(Ad ad, AdError error) {
                Log.e("Banner Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.bannerAd.loadAd();
    }

    /**
     * Loads one interstitial up front so that onItemClicked can check isAdLoaded when the security
     * row is tapped.
     */
    public final void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onError(Ad ad, AdError error) {
                Log.e("Interstitial Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
            }

            public void onInterstitialDismissed(Ad ad) {
                // Reloads right after dismissal so the next tap finds a ready ad.
                interstitialAd.loadAd();
            }

            public void onAdLoaded(Ad ad) {

            }

            public void onAdClicked(Ad ad) {

            }

            public void onLoggingImpression(Ad ad) {

            }

            public void onInterstitialDisplayed(Ad ad) {
            }
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Shows a non-cancelable loading dialog with a transparent background while an interstitial is
     * about to be shown; back presses cannot close it.
     */
    public void showAdDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        builder.setView(view);
        builder.setCancelable(false);
        ((GifView) view.findViewById(R.id.gifView)).setImageResource(R.mipmap.ad);
        adDialog = builder.create();
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.setCancelable(false);
        adDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Gesture lock was verified before opening the security screen; the SecureActivity result
        // comes back under code 3.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                // Opens the security screen only after the gesture check succeeded; on cancel
                // nothing opens.
                startActivityForResult(new Intent(this, SecureActivity.class), 3);
            }
        } else if (requestCode == 14) {
            // Code 14 is the verification for turning the lock screen off. The pref is cleared
            // and DISABLED sent only on success. On cancel, re-checking the box fires its
            // listener, which finds the pref still true and sends ENABLED again.
            if (resultCode == RESULT_OK) {
                LockPrefs.putBoolean("KEY_ENABLE_LOCKSCREEN", false);
                sendBroadcast(new Intent("DISABLED").setPackage(getPackageName()));
            }
            ((CheckBox) findViewById(R.id.check_lock)).setChecked(resultCode != RESULT_OK);
            this.lockSubtitle.setText(resultCode != RESULT_OK ? R.string.s_lockscreen_enabled : R.string.s_lockscreen_disabled);
        } else if (requestCode == 18 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // If the box was checked but access is still missing, unchecking it fires its
            // listener, which stores KEY_NOTIFICATION false; if access was granted the pref is set
            // true here.
            this.notificationCheck.setChecked(NotificationController.isNotificationAccessGranted(this));
            if (this.notificationCheck.isChecked()) LockPrefs.putBoolean("KEY_NOTIFICATION", true);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            ((CheckBox) findViewById(R.id.check_livewallpaper)).setChecked(LockPrefs.getBoolean("KEY_SHOW_LIVEWALLPAPER", false));
        } else if (requestCode == 13) {
            // On success the gesture pref becomes false; on cancel it stays true. It is written
            // before the checkbox so that the listener, fired when a cancel re-checks the box,
            // finds the pref equal to the box and does not launch verification again.
            LockPrefs.putBoolean("ENABLE_GESTURE", resultCode != RESULT_OK);
            applyGestureState(resultCode != RESULT_OK);
            ((CheckBox) findViewById(R.id.check_gesture)).setChecked(resultCode != RESULT_OK);
        }
    }

    /**
     * Delegates to the no-argument onBackPressed, which only finishes the activity.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // LockPrefs must be initialised before any of the getBoolean calls below.
        LockPrefs.init(getApplicationContext());
        setContentView(R.layout.activity_settings);
        bannerBottom=findViewById(R.id.baannnerbottom);

        if(isNetworkAvailable())
        {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        }
        else
        {
            bannerBottom.setVisibility(View.GONE);
        }

        // The interstitial is loaded even without a network; failures only reach the logged
        // onError.
        loadInterstitialAd();
        this.lockSubtitle = findViewById(R.id.tv_lock_subtitle);
        this.soundSubtitle = findViewById(R.id.tv_sound_subtitle);
        this.emergencySubtitle = findViewById(R.id.tv_emergency_subtitle);
        this.vibrationSubtitle = findViewById(R.id.tv_vibration_subtitle);
        this.gestureSubtitle = findViewById(R.id.tv_gesture_subtitle);
        this.secTitle = findViewById(R.id.tv_sec_title);
        this.secSubtitle = findViewById(R.id.tv_sec_subtitle);
        // An enabled lock restarts LockStateService and rebroadcasts ENABLED each time this screen
        // is created.
        boolean enable = LockPrefs.getBoolean("KEY_ENABLE_LOCKSCREEN", false);
        if (enable) {
            startService(new Intent(this, LockStateService.class));
            sendBroadcast(new Intent("ENABLED").setPackage(getPackageName()));
        }
        ((CheckBox) findViewById(R.id.check_lock)).setChecked(enable);
        this.lockSubtitle.setText(enable ? R.string.s_lockscreen_enabled : R.string.s_lockscreen_disabled);
        ((CheckBox) findViewById(R.id.check_sound)).setChecked(LockPrefs.getBoolean("KEY_ENABLE_SOUND", true));
        this.soundSubtitle.setText(LockPrefs.getBoolean("KEY_ENABLE_SOUND", true) ? R.string.s_on : R.string.s_off);

        ((CheckBox) findViewById(R.id.check_rel_emergency)).setChecked(LockPrefs.getBoolean("KEY_QUICK_UNLOCK", true));
        this.emergencySubtitle.setText(LockPrefs.getBoolean("KEY_QUICK_UNLOCK", true) ? R.string.s_enabled : R.string.s_disabled);

        ((CheckBox) findViewById(R.id.check_vibration)).setChecked(LockPrefs.getBoolean("KEY_ENABLE_VIBRATION", true));
        this.vibrationSubtitle.setText(LockPrefs.getBoolean("KEY_ENABLE_VIBRATION", true) ? R.string.s_on : R.string.s_off);

        ((CheckBox) findViewById(R.id.check_livewallpaper)).setChecked(LockPrefs.getBoolean("KEY_SHOW_LIVEWALLPAPER", false));

        boolean gestureEnable = LockPrefs.getBoolean("ENABLE_GESTURE", false);
        ((CheckBox) findViewById(R.id.check_gesture)).setChecked(gestureEnable);
        applyGestureState(gestureEnable);
        ((CheckBox) findViewById(R.id.check_gesture)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                gestureSubtitle.setText(isChecked ? R.string.s_gesture_lock_enabled : R.string.s_gesture_lock_disabled);
                // An unchanged pref means the box was set back to the stored state, for example
                // after a cancelled verification, so only the UI is refreshed.
                if (isChecked == LockPrefs.getBoolean("ENABLE_GESTURE", false)) {
                    findViewById(R.id.rel_security).setEnabled(isChecked);
                    applyGestureState(isChecked);
                } else if (isChecked) {
                    LockPrefs.putBoolean("ENABLE_GESTURE", isChecked);
                    applyGestureState(isChecked);
                } else {
                    // Turning the gesture lock off requires verifying it first
                    startActivityForResult(new Intent(SettingsActivity.this, GestureLockActivity.class), 13);
                }
            }
        });
        ((CheckBox) findViewById(R.id.check_sound)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LockPrefs.putBoolean("KEY_ENABLE_SOUND", isChecked);
                soundSubtitle.setText(isChecked ? R.string.s_on : R.string.s_off);
            }
        });
        ((CheckBox) findViewById(R.id.check_lock)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // lockEnabled holds the lock state in effect after this change, and the broadcasts
                // below follow it.
                boolean lockEnabled = LockPrefs.getBoolean("KEY_ENABLE_LOCKSCREEN", false);
                lockSubtitle.setText(isChecked ? R.string.s_lockscreen_enabled : R.string.s_lockscreen_disabled);
                if (isChecked != lockEnabled) {
                    // Enabling, or disabling while no gesture lock is set, is stored straight
                    // away. Example: with gesture off, unchecking stores false, lockEnabled
                    // becomes false, and DISABLED is sent.
                    if (isChecked || !LockPrefs.getBoolean("ENABLE_GESTURE", false)) {
                        LockPrefs.putBoolean("KEY_ENABLE_LOCKSCREEN", isChecked);
                        lockEnabled = isChecked;
                    } else {
                        // The pref is left true and no broadcast is sent; the result for code 14
                        // decides the outcome.
                        startActivityForResult(new Intent(SettingsActivity.this, GestureLockActivity.class).putExtra("verify_n_create", false), 14);
                        return;
                    }
                }
                if (!lockEnabled) {
                    sendBroadcast(new Intent("DISABLED").setPackage(getPackageName()));
                    return;
                }
                startService(new Intent(SettingsActivity.this, LockStateService.class));
                sendBroadcast(new Intent("ENABLED").setPackage(getPackageName()));
            }
        });
        ((CheckBox) findViewById(R.id.check_livewallpaper)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LockPrefs.putBoolean("KEY_SHOW_LIVEWALLPAPER", isChecked);
            }
        });
        ((CheckBox) findViewById(R.id.check_rel_emergency)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LockPrefs.putBoolean("KEY_QUICK_UNLOCK", isChecked);
                emergencySubtitle.setText(isChecked ? R.string.s_enabled : R.string.s_disabled);
            }
        });
        ((CheckBox) findViewById(R.id.check_vibration)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LockPrefs.putBoolean("KEY_ENABLE_VIBRATION", isChecked);
                vibrationSubtitle.setText(isChecked ? R.string.s_on : R.string.s_off);
            }
        });
        this.notificationCheck = findViewById(R.id.check_notification);
        // Below API 18 the notification rows are hidden and no listener is attached; onResume and
        // onActivityResult repeat the same SDK check before touching this box.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById(R.id.tv_notification).setVisibility(View.GONE);
            findViewById(R.id.rel_notification).setVisibility(View.GONE);
            return;
        }
        // The box is checked only when the user opted in and notification access is still granted.
        this.notificationCheck.setChecked(LockPrefs.getBoolean("KEY_NOTIFICATION", false) && NotificationController.isNotificationAccessGranted(this));
        findViewById(R.id.tv_notification).setVisibility(View.VISIBLE);
        findViewById(R.id.rel_notification).setVisibility(View.VISIBLE);
        this.notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    LockPrefs.putBoolean("KEY_NOTIFICATION", isChecked);
                } else if (NotificationController.isNotificationAccessGranted(getApplicationContext())) {
                    LockPrefs.putBoolean("KEY_NOTIFICATION", isChecked);
                } else {
                    try {
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 18);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Ads are released before super.onDestroy while the activity is still valid.
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    public void onItemClicked(View view) {
        // Rows holding a checkbox just toggle it
        if (view instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                if (relativeLayout.getChildAt(i) instanceof CheckBox) {
                    ((CheckBox) relativeLayout.getChildAt(i)).toggle();
                    return;
                }
            }
        }
        // Reached only for views that are not RelativeLayout rows or that hold no checkbox.
        switch (view.getId()) {

            case R.id.rel_security:
                // With a gesture lock set, the user must verify it first; request 12 then opens
                // SecureActivity with request 3.
                if (LockPrefs.getBoolean("ENABLE_GESTURE", false)) {
                    startActivityForResult(new Intent(this, GestureLockActivity.class).putExtra("verify_n_create", false), 12);
                } else if (!interstitialAd.isAdLoaded()) {
                    startActivityForResult(new Intent(this, SecureActivity.class), 3);
                } else {
                    // The loading dialog covers a fixed 3000 ms wait. The ad is then shown, and
                    // dismissing it opens SecureActivity.
                    showAdDialog();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                // This listener replaces the one from loadInterstitialAd so that
                                // dismissing the ad leads to the security screen.
                                interstitialAd.setAdListener(new InterstitialAdListener() {
                                    public void onAdLoaded(Ad ad) {
                                    }

                                    public void onAdClicked(Ad ad) {

                                    }

                                    public void onLoggingImpression(Ad ad) {

                                    }

                                    public void onError(Ad ad, AdError error) {
                                    }

                                    public void onInterstitialDismissed(Ad ad) {
                                        startActivityForResult(new Intent(getApplicationContext(), SecureActivity.class), 3);
                                    }

                                    public void onInterstitialDisplayed(Ad ad) {
                                    }
                                });
                                adDialog.dismiss();
                                interstitialAd.show();
                            }
                        }
                    }, 3000);
                }
                return;
            case R.id.rel_wallpaper:
                startActivityForResult(new Intent(this, WallpaperActivity.class), 4);
                return;
            case R.id.rel_previewlock:
                // Runs the lock screen service with the PREVIEW_LOCK action so the lock can be
                // seen without locking the device.
                startService(new Intent(this, ScreenLockService.class).setAction("PREVIEW_LOCK"));
                return;
            case R.id.rel_disablesystem:
                try {
                    startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                    // The toast is shown only if the security settings screen started without an
                    // exception.
                    Toast.makeText(this, "Set Screen Lock \"NONE\" to avoid multiple lock", Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
                return;


            case R.id.rel_clock:
                // No branch in onActivityResult handles request 123, so this result is ignored.
                startActivityForResult(new Intent(this, ClockActivity.class), 123);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Runs after onCreate has finished, so the alert appears over a fully built screen.
        showNotificationAlert();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If access was revoked in system settings while the pref still says on, unchecking the
        // box fires its listener, which stores KEY_NOTIFICATION false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && LockPrefs.getBoolean("KEY_NOTIFICATION", false) && !NotificationController.isNotificationAccessGranted(this)) {
            this.notificationCheck.setChecked(false);
        }
    }

    /**
     * The security row and its texts are enabled only while the gesture lock is on, and the
     * gesture subtitle follows the same flag.
     */
    public void applyGestureState(boolean enabled) {
        this.gestureSubtitle.setText(enabled ? R.string.s_gesture_lock_enabled : R.string.s_gesture_lock_disabled);
        findViewById(R.id.rel_security).setEnabled(enabled);
        this.secTitle.setEnabled(enabled);
        this.secSubtitle.setEnabled(enabled);
    }

    public final void showNotificationAlert() {
        // The flag defaults to true on API 18 and up and to false below. Because it is cleared
        // right after showing, the alert appears at most once whichever button is pressed.
        if (LockPrefs.getBoolean("is_notification_alert", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationController.isNotificationAccessGranted(this)) {
            new AlertDialog.Builder(this).setTitle("Enable Notification on LockScreen").setMessage("Allow " + getString(R.string.app_name) + " to Notification Access from setting to view your notification on Lock Screen").setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 18);
                    } catch (Exception ignored) {
                    }
                }
            }).setNegativeButton("Later", null).create().show();
            LockPrefs.putBoolean("is_notification_alert", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling the superclass handler.
        finish();
    }
}
