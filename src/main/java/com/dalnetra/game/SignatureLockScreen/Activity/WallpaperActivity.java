/*
 * Lays the bundled wallpapers side by side in one row and stores the tapped one's position under
 * KEY_WALLPAPER. ScreenLockService later turns that position back into a background drawable
 * through WALLPAPERS. Picking a still wallpaper also clears KEY_SHOW_LIVEWALLPAPER, so the lock
 * stops showing the phone's wallpaper.
 */
package com.dalnetra.game.SignatureLockScreen.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetra.game.SignatureLockScreen.R;

import unnamed.BaseActivity;
import unnamed.LockPrefs;

/** Shows the bundled wallpapers; a tap makes one the lock screen's. */
public class WallpaperActivity extends BaseActivity {
    /**
     * The saved index refers to this order, so reordering or removing entries changes what a
     * stored choice points to.
     */
    public static final int[] WALLPAPERS = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3};

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LockPrefs.init(getApplicationContext());
        LinearLayout layout = new LinearLayout(this);
        for (int i = 0; i < WALLPAPERS.length; i++) {
            // Each listener needs its own final copy of the position, because the loop variable
            // keeps changing.
            final int index = i;
            ImageView image = new ImageView(this);
            image.setImageResource(WALLPAPERS[i]);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setPadding(8, 8, 8, 8);
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LockPrefs.putInt("KEY_WALLPAPER", index);
                    LockPrefs.putBoolean("KEY_SHOW_LIVEWALLPAPER", false);
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // A zero width with weight 1 splits the row evenly among the images.
            layout.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        setContentView(layout);
    }
}
