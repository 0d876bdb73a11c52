/*
 * Fades views from transparent to opaque with ValueAnimator, deferring each animation through
 * View.post so it runs later on the view's UI thread. AppearView fades one view after a fixed
 * delay, AppearViews staggers a group by index, and AppearCard also keeps the card's elevation at
 * zero during the fade and restores it afterwards. Each method returns at once for a null
 * argument. Delays and durations are in milliseconds.
 */
package app.dorderel.utilities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class SimpleViewAnimator {


    private Context fContext;

    public SimpleViewAnimator(Context aContext) {
        fContext = aContext;
    }

    /**
     * Animate appearance of a view
     */
    public void AppearView(View aView, final int aDelayTime, final int aAnimateTime) {
        if (aView==null) return;

        final View viewToAnimate = aView;
        //wait for the view to be ready
        viewToAnimate.post(new Runnable() {
            @Override
            public void run() {
                // Alpha is zeroed inside the posted runnable, so the view keeps its current alpha
                // until the runnable runs.
                viewToAnimate.setAlpha(0);
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(aAnimateTime);
                animator.setStartDelay(aDelayTime);
                // The fade starts quickly and eases into full opacity.
                animator.setInterpolator(new FastOutSlowInInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value arrives as a boxed Float because the animator was
                        // built with ofFloat.
                        viewToAnimate.setAlpha((Float) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Animate appearance of a group of views
     */
    public void AppearViews(View[] aViewsToAppear, final int aDelayTime, final int aAnimateTime) {
        // Only a null array is skipped; each element is dereferenced, so the array must not
        // contain null entries.
        if (aViewsToAppear==null) return;
        for (int i = 0; i < aViewsToAppear.length; i++) {
            // A final copy of the loop counter lets the anonymous Runnable and listener capture
            // it.
            final int index = i;
            //wait for the view to be ready
            aViewsToAppear[index].post(new Runnable() {
                @Override
                public void run() {
                    aViewsToAppear[index].setAlpha(0);
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(aAnimateTime);
                    // With aDelayTime 100, views 0, 1 and 2 start after 0, 100 and 200 ms, so the
                    // first view starts without delay.
                    animator.setStartDelay(index * aDelayTime); // delay grows with the position in the sequence
                    animator.setInterpolator(new FastOutSlowInInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            aViewsToAppear[index].setAlpha((Float) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                }
            });
        }
    }

    /**
     * Animate appearance of a card view
     */
    public void AppearCard(CardView aCard, final int aDelayTime, final int aAnimateTime) {
        if (aCard==null) return;
        final CardView card = aCard;
        //wait for the view to be ready
        card.post(new Runnable() {
            @Override
            public void run() {
                // Elevation is read when the runnable runs, before the animation changes it, so
                // the end and cancel handlers can restore the original value.
                final float elevation = card.getElevation();
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(aAnimateTime);
                animator.setStartDelay(aDelayTime);
                animator.setInterpolator(new FastOutSlowInInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        card.setAlpha((Float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Elevation stays at zero for the whole fade, so no elevation shadow is
                        // drawn until the card is back to full opacity.
                        card.setAlpha(0);
                        card.setElevation(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        card.setAlpha(1);
                        card.setElevation(elevation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Cancelling restores the same end state as a normal finish, so a
                        // cancelled fade never leaves the card invisible or without its elevation.
                        card.setAlpha(1);
                        card.setElevation(elevation);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
            }
        });
    }
}
