/*
 * Records a new signature. The first gesture finished on the pad goes to Signature.save, which
 * drops the previous entry before adding this one, and the activity then returns RESULT_OK at
 * once. No second drawing is asked for to confirm it.
 */
package com.dalnetra.game.SignatureLockScreen.Activity;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.widget.TextView;

import com.dalnetra.game.SignatureLockScreen.R;

import unnamed.BaseActivity;
import unnamed.Signature;

/** The user draws a new signature, which replaces the saved one. */
public class SecureActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Uses the same layout as the verification screen and only changes its prompt.
        setContentView(R.layout.activity_signature);
        ((TextView) findViewById(R.id.tv_signature)).setText("Draw your new signature");
        ((GestureOverlayView) findViewById(R.id.gesture_pad)).addOnGesturePerformedListener(this);
    }

    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        Signature.save(this, gesture);
        setResult(RESULT_OK);
        finish();
    }
}
