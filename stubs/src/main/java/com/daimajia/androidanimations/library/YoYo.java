// Stand-in for AndroidViewAnimations 1.1.x (daimajia) com.daimajia.androidanimations.library.YoYo,
// which is not served on Maven: YoYo.with(technique).duration(ms).withListener(l).playOn(view)
// plays the technique on the view with nineoldandroids.
package com.daimajia.androidanimations.library;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class YoYo {

    private static final long DURATION = 1000;

    public static AnimationComposer with(Techniques techniques) {
        return new AnimationComposer(techniques);
    }

    /**
     * This stub's composer offers only duration and withListener, while the library's
     * AnimationComposer also offers delay and interpolate.
     */
    public static final class AnimationComposer {
        private Techniques techniques;
        private long duration = DURATION;
        private List<Animator.AnimatorListener> callbacks = new ArrayList<Animator.AnimatorListener>();

        private AnimationComposer(Techniques techniques) {
            this.techniques = techniques;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer withListener(Animator.AnimatorListener listener) {
            callbacks.add(listener);
            return this;
        }

        /** Puts the view back to its plain state, then plays the technique on it. */
        public void playOn(View target) {
            ViewHelper.setAlpha(target, 1);
            ViewHelper.setScaleX(target, 1);
            ViewHelper.setScaleY(target, 1);
            ViewHelper.setTranslationX(target, 0);
            ViewHelper.setTranslationY(target, 0);
            ViewHelper.setRotation(target, 0);
            ViewHelper.setPivotX(target, target.getMeasuredWidth() / 2.0f);
            ViewHelper.setPivotY(target, target.getMeasuredHeight() / 2.0f);
            AnimatorSet set = new AnimatorSet();
            techniques.prepare(set, target);
            set.setDuration(duration);
            for (Animator.AnimatorListener callback : callbacks) {
                set.addListener(callback);
            }
            set.start();
        }
    }
}
