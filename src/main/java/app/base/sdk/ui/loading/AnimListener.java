package app.base.sdk.ui.loading;

import android.animation.AnimatorListenerAdapter;

import com.belretra.esignsdk.h5.view.LoadingCircularRing;

/**
 * The ring's animator listener. The ring needs nothing at the animator's start or end.
 */
public class AnimListener extends AnimatorListenerAdapter {
    /**
     * The ring this listener was made for. Nothing in this class acts on it.
     */
    public LoadingCircularRing ring;

    public AnimListener(LoadingCircularRing ring) {
        this.ring = ring;
    }
}
