/*
 * Stand-in for florent37's ViewAnimator (not served here): slideLeft slides a view in from its
 * right edge while it fades in.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private static final long DURATION = 1000;

    private final View view;
    private final List<Animator> animators = new ArrayList<>();

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator slideLeft() {
        float width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        animators.add(ObjectAnimator.ofFloat(view, "translationX", width, 0f));
        animators.add(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(DURATION);
        set.start();
        return this;
    }
}
