/*
 * Shows the two clock formats as a plain list, and the tapped row's position is saved under
 * KEY_CLOCK_FORMAT as an index into FORMATS. ScreenLockService reads that index when it builds its
 * clock.
 */
package com.dalnetra.game.SignatureLockScreen.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import unnamed.BaseActivity;
import unnamed.LockPrefs;

/** Lists the clock formats; a tap makes one the lock screen's. */
public class ClockActivity extends BaseActivity {
    /**
     * The row labels in onCreate must stay in this order, since the saved index points here. For
     * example, tapping row 1, "24-hour", stores 1, which selects "HH:mm", and index 0 is the lock
     * screen's default.
     */
    public static final String[] FORMATS = {"hh:mm a", "HH:mm"};

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // LockPrefs keeps a static reference that must be set before putInt, or prefs would still
        // be null when a row is tapped.
        LockPrefs.init(getApplicationContext());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"12-hour", "24-hour"}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LockPrefs.putInt("KEY_CLOCK_FORMAT", i);
                finish();
            }
        });
        setContentView(list);
    }
}
