/*
 * An animator listener that sets its target view to GONE once the animation ends, so a faded-out
 * view stops taking layout space and touches.
 */
package com.jaldaza.shotclock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnAnimationEnd extends AnimatorListenerAdapter {
    final MainActivity owner;
    final View target;

    HideOnAnimationEnd(MainActivity activity, View view) {
        this.owner = activity;
        this.target = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.target.setVisibility(View.GONE);

        super.onAnimationEnd(animation);
    }
}
