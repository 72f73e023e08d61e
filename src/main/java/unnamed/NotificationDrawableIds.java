/*
 * Exposes drawable resource ids from the app's generated R class as constants in this package, so
 * code here can name them without importing R. Each field copies the matching R.drawable value.
 */
package unnamed;

import com.dalnetra.game.SignatureLockScreen.R;

/**
 * Holds only static final int copies of resource ids; these numbers can differ between builds, so
 * they belong in resource lookups rather than in stored data.
 */
public final class NotificationDrawableIds {
        public static final int abc_vector_test = R.drawable.abc_vector_test;
        public static final int notification_action_background = R.drawable.notification_action_background;
        public static final int notification_bg = R.drawable.notification_bg;
        public static final int notification_bg_low = R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background = R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
    }
