/*
 * Shows the device's posted notifications as a list on the lock screen, driven entirely by
 * broadcasts inside the app's own package. init wires the lock-screen views, registers
 * notificationReceiver and requests every current notification with SHOW_ALL_NOTIFICATION. ADD,
 * REMOVED and UPDATE broadcasts then change NotificationAdapter, and updateVisibility works out
 * which controls show from its contents. User actions go the other way: swipes and the clear-all
 * button send CLEAR broadcasts, and taps hand the item's PendingIntent to the LockScreenListener.
 * The shared instance keeps the views and adapter from init, which the receiver and callbacks read
 * later.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalnetra.game.SignatureLockScreen.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongConstant")
public class NotificationController {
    // After the package name: the manifest's signature permission that, below Android 13, keeps
    // the app's dynamic receivers to its own broadcasts.
    public static final String RECEIVER_PERMISSION = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    /**
     * Single shared instance returned by getInstance; its fields stay null until init runs.
     */
    public static NotificationController instance = new NotificationController();

    public Context context;
    public View notificationContainer;
    public ImageView showToggleImage;
    public View clearAllButton;
    public ListView listView;
    public NotificationAdapter adapter;

    public static NotificationController getInstance() {
        return instance;
    }

    /**
     * Does nothing below API 18, the level where notification-listener access first exists.
     * Without access, or with KEY_NOTIFICATION off, it hides the toggle and container and returns
     * before registering the receiver.
     */
    public void init(final Context context, View lockScreenView, final LockScreenListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;
        this.context = context;
        notificationContainer = lockScreenView.findViewById(R.id.notifiation_container);
        showToggleImage = lockScreenView.findViewById(R.id.image_show_notification);
        showToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches only between VISIBLE and INVISIBLE; while the container is GONE because
                // there are no items, a tap changes nothing.
                if (notificationContainer.getVisibility() == View.VISIBLE) {
                    /* hide */
                    notificationContainer.setVisibility(View.INVISIBLE);
                    showToggleImage.setImageResource(R.drawable.ic_hide_icon);
                } else
                if (notificationContainer.getVisibility() == View.INVISIBLE) {
                    /* show */
                    notificationContainer.setVisibility(View.VISIBLE);
                    showToggleImage.setImageResource(R.drawable.ic_unhide_icon);
                }
            }
        });
        if (!isNotificationAccessGranted(context) || !LockPrefs.getBoolean("KEY_NOTIFICATION", true)) {
            showToggleImage.setVisibility(View.INVISIBLE);
            notificationContainer.setVisibility(View.GONE);
            return;
        }
        // Starts hidden but still laid out; updateVisibility shows it once an item arrives.
        notificationContainer.setVisibility(View.INVISIBLE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_NOTIFICATION");
        intentFilter.addAction("UPDATE_NOTIFICATION");
        intentFilter.addAction("REMOVED_NOTIFICATION");
        // From API 33 the not-exported flag keeps other apps' broadcasts out; earlier versions
        // rely on the permission built from the package name instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(notificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notificationReceiver, intentFilter, context.getPackageName() + RECEIVER_PERMISSION, null);
        }
        listView = lockScreenView.findViewById(R.id.list_noti);
        clearAllButton = lockScreenView.findViewById(R.id.im_clear_all_notification);
        // Stays hidden until updateVisibility finds a cancelable item.
        clearAllButton.setVisibility(View.INVISIBLE);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setPackage limits the request to receivers inside this app.
                context.sendBroadcast(
                        new Intent("CLEAR_ALL_NOTIFICATION")
                                .setPackage(NotificationController.this.context.getPackageName()));
            }
        });
        // The adapter is attached before SHOW_ALL_NOTIFICATION goes out, because ADD_NOTIFICATION
        // broadcasts handled by notificationReceiver call straight into it.
        adapter = new NotificationAdapter(context);
        listView.setAdapter(adapter);
        adapter.clear();
        context.sendBroadcast(
                new Intent("SHOW_ALL_NOTIFICATION")
                        .setPackage(context.getPackageName()));
        // Touch listener that clears swiped notifications; only cancelable items qualify
        SwipeTouchListener viewTouchListener = new SwipeTouchListener(listView,
                new SwipeTouchListener.DismissCallbacks() {
                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions are handled in the order given. With descending positions such
                        // as [4, 1], removing index 4 first leaves index 1 pointing at the same
                        // item. Each removal is preceded by a CLEAR_NOTIFICATION broadcast
                        // carrying the item's id, key and package.
                        for (int position : reverseSortedPositions) {
                            NotificationItem item = adapter.getItem(position);
                            Intent i = new Intent("CLEAR_NOTIFICATION");
                            i.putExtra("notification_ID", item.id);
                            i.putExtra("notification_KEY", item.key);
                            i.putExtra("notification_package", item.packageName);
                            i.setPackage(NotificationController.this.context.getPackageName());
                            NotificationController.this.context.sendBroadcast(i);
                            adapter.removeItemAt(position);
                        }
                        // Visibility is rechecked once after the whole batch, so the container
                        // hides when the last item goes.
                        updateVisibility();
                    }

                    @Override
                    public boolean canDismiss(int position) {
                        // getItem throws for a position outside the list, and such positions count
                        // as not swipeable.
                        try {
                            return adapter.getItem(position).cancelable;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                });
        listView.setOnTouchListener(viewTouchListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the notification's target only if one was supplied.
                PendingIntent pendingIntent = adapter.getItem(i).pendingIntent;
                if (pendingIntent != null) {
                    listener.openPendingIntent(pendingIntent);
                }
                // Unlocks after a tap unless ENABLE_GESTURE is set (default false).
                if (!LockPrefs.getBoolean("ENABLE_GESTURE", false)) {
                    listener.unlock(true);
                }
            }
        });
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names. Returns true if any entry belongs to this package; a null or
     * empty setting, or entries that fail to parse, give false.
     */
    public static boolean isNotificationAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false;
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Derives control visibility from the adapter: any item shows the container and toggle, and
     * clear-all appears only if at least one item is cancelable. With no items the container
     * becomes GONE, which also stops the toggle's show/hide click.
     */
    public void updateVisibility() {
        if (adapter.getCount() > 0) {
            notificationContainer.setVisibility(View.VISIBLE);
            showToggleImage.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(adapter.hasCancelableItem() ? View.VISIBLE : View.INVISIBLE);
        } else {
            notificationContainer.setVisibility(View.GONE);
            showToggleImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any exception is swallowed, such as the IllegalArgumentException Android throws when the
     * receiver was never registered on this context.
     */
    public void unregister(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;
        if (context != null && notificationReceiver != null) {
            try {
                context.unregisterReceiver(notificationReceiver);
            } catch (Exception ignore) {
            }
        }
    }

    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, and each known action returns after it is
            // handled.
            String action = intent.getAction();
            if (action == null) return;
            // Discards every item and hides the panel; the list is rebuilt from later
            // ADD_NOTIFICATION broadcasts.
            if (action.equals("UPDATE_NOTIFICATION")) {
                adapter.clear();
                notificationContainer.setVisibility(View.GONE);
                showToggleImage.setVisibility(View.INVISIBLE);
                return;
            }
            if (action.equals("ADD_NOTIFICATION")) {
                // Builds the item from the extras, where missing ints default to 0 and missing
                // strings or parcelables to null; addItem then decides whether it replaces an
                // existing entry.
                NotificationItem item = new NotificationItem();
                Bundle extras = intent.getExtras();
                item.packageName = extras.getString("notification_package");
                item.cancelable = extras.getBoolean("notification_cancelable", false);
                item.key = extras.getString("notification_KEY");
                item.id = extras.getInt("notification_ID");
                item.pendingIntent = extras.getParcelable("view_pendingintent");
                item.smallView = extras.getParcelable("view_small");
                item.largeView = extras.getParcelable("view_large");
                adapter.addItem(item);
                updateVisibility();
                return;
            }
            if (action.equals("REMOVED_NOTIFICATION")) {
                Bundle extras = intent.getExtras();
                int id = extras.getInt("notification_ID");
                String pkg = extras.getString("notification_package");
                adapter.removeItemByIdAndPackage(id, pkg);
                updateVisibility();
                return;
            }
        }
    };

    /**
     * Backs listView with items kept newest first; id plus package name identifies a notification.
     */
    public static class NotificationAdapter extends BaseAdapter {

        public final List<NotificationItem> items = new ArrayList<>();
        public LayoutInflater inflater;
        public Context context;

        public NotificationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Collects the indexes of entries with the same id and package, then puts the new item at
         * the top. An update is dropped if a matching entry has a largeView and the new one lacks
         * it. For example, with a stored item (id 7, package p, largeView set), an incoming (7, p,
         * no largeView) leaves the list unchanged.
         */
        public void addItem(final NotificationItem item) {
            List<Integer> removeIndexList = new ArrayList<>();
            int index = 0;
            for (NotificationItem itemR : items) {
                if ((item.id == itemR.id && item.packageName.equals(itemR.packageName))) {
                    if (itemR.largeView != null && item.largeView == null) return;
                    removeIndexList.add(index);
                }
                index++;
            }
            for (Integer i : removeIndexList) items.remove(i.intValue());
            items.add(0, item);
            notifyDataSetChanged();
        }

        public boolean hasCancelableItem() {
            for (NotificationItem item : items) {
                if (item.cancelable) return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NotificationItem getItem(int i) {
            return items.get(i);
        }

        /**
         * The position doubles as the id, so ids shift with every insert or removal.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a recycled row reuses its content container instead of looking it up
            // again.
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_notification_item, parent, false);
                holder = new ViewHolder();
                holder.contentView = view.findViewById(R.id.noti_content_view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            NotificationItem item = getItem(position);
            // Cleared every time because a recycled row still holds the previous item's inflated
            // view.
            holder.contentView.removeAllViews();
            RemoteViews smallView = item.smallView;
            if (smallView != null) {
                // Only the small RemoteViews is shown; it is inflated into the row and then
                // recolored by tintViews.
                View v = smallView.apply(context, holder.contentView);
                holder.contentView.addView(v);
                if (v instanceof ViewGroup) tintViews((ViewGroup) v);
            }
            return view;
        }

        public void removeItemAt(int pos) {
            items.remove(pos);
            notifyDataSetChanged();
        }

        /**
         * Stops after the first removal, since continuing the for-each after removing would throw
         * ConcurrentModificationException.
         */
        public void removeItemByIdAndPackage(int id, String packageName) {
            for (NotificationItem item : items) {
                if (item.id == id && item.packageName.equals(packageName)) {
                    items.remove(item);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
        }

        public static class ViewHolder {
            public ViewGroup contentView;
        }

        /**
         * Walks the inflated tree recursively, forcing text white and tinting clickable images
         * white with SRC_ATOP; anything else except a ViewStub is logged.
         */
        public final void tintViews(ViewGroup view) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof ViewGroup) {
                    tintViews((ViewGroup) child);
                } else if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    tv.setTextColor(Color.WHITE);
                    // Setting the plain string again drops any spans whose colors would otherwise
                    // override the white text color.
                    tv.setText(tv.getText().toString());
                } else if (child instanceof ImageView) {
                    if (child.isClickable()) {
                        ((ImageView) child).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (child instanceof ImageButton) {
                    ((ImageButton) child).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                } else if (!(child instanceof ViewStub)) {
                    Log.e("Change Color", child.toString());
                }
            }
        }
    }

    /**
     * One notification as received over ADD_NOTIFICATION. smallView is what each row displays,
     * while largeView is read only by addItem's replacement check.
     */
    public static class NotificationItem {
        public String packageName;
        public boolean cancelable;
        public String key;
        public int id;
        public RemoteViews smallView;
        public RemoteViews largeView;
        public PendingIntent pendingIntent;
    }
}
