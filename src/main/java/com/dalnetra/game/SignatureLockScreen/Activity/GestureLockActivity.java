/*
 * Makes the user redraw the stored signature before a caller may go on. Each finished gesture is
 * checked with Signature.matches. A match sets RESULT_OK and finishes, while a mismatch shows a
 * toast and keeps the pad open for another try. Callers only look at the result code, which stays
 * at the Activity default unless a match sets it.
 */
package com.dalnetra.game.SignatureLockScreen.Activity;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.widget.Toast;

import com.dalnetra.game.SignatureLockScreen.R;

import unnamed.BaseActivity;
import unnamed.Signature;

/** Verifies the saved signature: RESULT_OK on a match; Back cancels. */
public class GestureLockActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no signature saved there is nothing to verify.
        if (!Signature.isSaved(this)) {
            // Returning OK at once lets a caller go straight on when nothing is stored yet, as
            // when the first signature is set.
            setResult(RESULT_OK);
            finish();
            return;
        }
        setContentView(R.layout.activity_signature);
        ((GestureOverlayView) findViewById(R.id.gesture_pad)).addOnGesturePerformedListener(this);
    }

    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        if (Signature.matches(this, gesture)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.s_signature_mismatch, Toast.LENGTH_SHORT).show();
        }
    }
}
