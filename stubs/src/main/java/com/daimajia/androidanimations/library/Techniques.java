// Stand-in for AndroidViewAnimations 1.1.x (daimajia) com.daimajia.androidanimations.library.Techniques,
// which is not served on Maven: the techniques the app names, as nineoldandroids animations with
// the library's keyframes.
package com.daimajia.androidanimations.library;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * This stub defines only seven techniques and leaves out the library's many others, such as Bounce
 * and FadeIn, so naming one of them will not compile against it.
 */
public enum Techniques {

    Flash {
        @Override
        void prepare(AnimatorSet set, View target) {
            set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1, 0, 1, 0, 1));
        }
    },
    Shake {
        @Override
        void prepare(AnimatorSet set, View target) {
            set.playTogether(ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
        }
    },
    Swing {
        @Override
        void prepare(AnimatorSet set, View target) {
            set.playTogether(ObjectAnimator.ofFloat(target, "rotation", 0, 10, -10, 6, -6, 3, -3, 0));
        }
    },
    Tada {
        @Override
        void prepare(AnimatorSet set, View target) {
            set.playTogether(
                    ObjectAnimator.ofFloat(target, "scaleX", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1),
                    ObjectAnimator.ofFloat(target, "scaleY", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1),
                    ObjectAnimator.ofFloat(target, "rotation", 0, -3, -3, 3, -3, 3, -3, 3, -3, 0));
        }
    },
    ZoomIn {
        @Override
        void prepare(AnimatorSet set, View target) {
            set.playTogether(
                    ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1),
                    ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1),
                    ObjectAnimator.ofFloat(target, "alpha", 0, 1));
        }
    },
    ZoomOut {
        @Override
        void prepare(AnimatorSet set, View target) {
            set.playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 1, 0, 0),
                    ObjectAnimator.ofFloat(target, "scaleX", 1, 0.3f, 0),
                    ObjectAnimator.ofFloat(target, "scaleY", 1, 0.3f, 0));
        }
    },
    ZoomOutDown {
        @Override
        void prepare(AnimatorSet set, View target) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int distance = parent.getHeight() - target.getTop();
            set.playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 1, 1, 0),
                    ObjectAnimator.ofFloat(target, "scaleX", 1, 0.475f, 0.1f),
                    ObjectAnimator.ofFloat(target, "scaleY", 1, 0.475f, 0.1f),
                    ObjectAnimator.ofFloat(target, "translationY", 0, -60, distance));
        }
    };

    /** Adds this technique's animators on target to set. */
    abstract void prepare(AnimatorSet set, View target);
}
