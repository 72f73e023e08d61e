/*
 * Tracks each touch sequence on a ListView. ACTION_DOWN records the start x and the row under the
 * finger and lets the event through. Once horizontal motion passes the touch slop, the list is
 * sent a cancel and the row follows the finger. On release the row snaps back and onDismiss may be
 * called. The fields hold one sequence's state and are reset on each down.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a list row be dragged sideways; let go past a third of its width, a row that may be
 * dismissed is handed to the callbacks, any other goes back. Taps still reach the list.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    public final ListView listView;
    public final DismissCallbacks callbacks;
    public final int touchSlop;
    public float downX;
    /**
     * The adapter position of the row under the first touch, or INVALID_POSITION when the touch
     * landed outside any row.
     */
    public int downPosition;
    public View downView;
    public boolean swiping;

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                // Child views are counted from the first visible row; for example, position 7 with
                // first visible 5 is child 2.
                downView = downPosition == ListView.INVALID_POSITION ? null
                        : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                swiping = false;
                // Returning false lets the list see the down, so a touch that never moves still
                // counts as a tap.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getX() - downX;
                // Only horizontal distance is measured, so vertical motion alone never starts a
                // swipe.
                if (!swiping && Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    // The list no longer takes this gesture for a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                }
                // The move is consumed only while swiping, so movement within the slop still
                // reaches the list.
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    downView = null;
                    return false;
                }
                // For example, a 300-pixel row has to travel more than 100 pixels in either
                // direction.
                boolean far = Math.abs(event.getX() - downX) > downView.getWidth() / 3f;
                downView.setTranslationX(0);
                // A cancel always snaps back without dismissing, even past the threshold.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && far && callbacks.canDismiss(downPosition)) {
                    callbacks.onDismiss(listView, new int[]{downPosition});
                }
                downView = null;
                swiping = false;
                return true;
            default:
                return false;
        }
    }
}
