package app.base.sdk.ui.loading;

import android.animation.ValueAnimator;

import com.belretra.esignsdk.h5.view.LoadingCircularRing;

/**
 * Turns the animator's value, 0 to 1, into the ring's gap angle, 0 to 360, and redraws.
 */
public class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public LoadingCircularRing ring;

    public UpdateListener(LoadingCircularRing ring) {
        this.ring = ring;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A value of 0.25 gives 90. The cast fails unless the animator produces Float values.
        ring.startAngle = 360 * (float) animation.getAnimatedValue();
        // Without this the ring keeps its old angle until something else redraws it.
        ring.invalidate();
    }
}
