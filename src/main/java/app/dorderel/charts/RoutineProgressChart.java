/*
 * Builds an animated bar chart of daily progress inside a ConstraintLayout supplied by the caller.
 * The constructor creates one bar view per DaysProgress entry plus a horizontal average line. It
 * then posts the layout and animation work to the container, so that work runs once the container
 * has been measured. Bars sit side by side along the bottom edge, and the last entry is drawn as
 * the current day with its own timing. The other bars rise in turn from newest to oldest, and the
 * line climbs to the mean progress of the days that have data.
 */
package app.dorderel.charts;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.dorderel.R;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

public class RoutineProgressChart {

    private RoutineProgressChartData fRoutineProgressChartData;
    /**
     * One bar per day, in the same order as DaysProgress. Index length-1 is the current day, and
     * the left-to-right chaining in AppearViews relies on this order.
     */
    private View[] fProgressViews;
    private View fAverageProgressLine;

    /**
     * Views are created right away so they exist in the container, but they are sized only later
     * in the posted runnable. The data object is held by reference, so changes made to it before
     * that runnable runs are what get drawn.
     */
    public RoutineProgressChart(RoutineProgressChartData ParRoutineProgressChartData){
        fRoutineProgressChartData = ParRoutineProgressChartData;
        CreateProgressViews();
        AppearViews();
    }

    /**
     * Each view is added to the container before its layout params are read, so it receives the
     * container's default params, which AppearViews later casts to ConstraintLayout.LayoutParams.
     * The unique ids are needed because each bar is constrained to its left neighbour by id.
     */
    private void CreateProgressViews(){
        {
            fProgressViews = new View[fRoutineProgressChartData.DaysProgress.length];

            for(int ii = 0; ii < fProgressViews.length; ii++){
                fProgressViews[ii] = new View(fRoutineProgressChartData.MainContext);
                fRoutineProgressChartData.LayoutContainer.addView(fProgressViews[ii]);
                fProgressViews[ii].setId(ViewId.getUniqueId());
            }

            fAverageProgressLine = new View(fRoutineProgressChartData.MainContext);
            fRoutineProgressChartData.LayoutContainer.addView(fAverageProgressLine);
            fAverageProgressLine.setId(ViewId.getUniqueId());
        }
    }

    private void AppearViews(){
        {
            // Posting defers the work until after the container's pending layout pass, so getWidth
            // and getHeight return measured sizes instead of zero.
            fRoutineProgressChartData.LayoutContainer.post(new Runnable() {
                @Override
                public void run() {
                    final int ConstraintParentWidth = fRoutineProgressChartData.LayoutContainer.getWidth();
                    final int ConstraintParentHeight = fRoutineProgressChartData.LayoutContainer.getHeight();

                    // Each bar gets an equal, rounded share of the width. For example, 1000 px
                    // over 7 bars gives 143 px each (1001 px in total), so the row can overshoot
                    // or fall short of the container by a few pixels.
                    final int ProgressViewWidth = Math.round((float)ConstraintParentWidth / (float) fProgressViews.length);
                    // Baseline height, shown for days without data and used as the start point of
                    // every bar's growth.
                    final int ProgressViewHeight = Dimensions.pxFromDP(2);

                    for(int ii = 0; ii < fProgressViews.length; ii++){
                        final ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) fProgressViews[ii].getLayoutParams();

                        // The first bar anchors to the container's left edge, and each later bar
                        // attaches to the right of its predecessor, forming a chain along the
                        // bottom.
                        if(ii == 0){
                            constraintParams.leftToLeft = fRoutineProgressChartData.LayoutContainer.getId();
                            constraintParams.bottomToBottom = fRoutineProgressChartData.LayoutContainer.getId();
                            constraintParams.width = ProgressViewWidth;
                            constraintParams.height = ProgressViewHeight;
                        }
                        else{
                            constraintParams.leftToRight = fProgressViews[ii - 1].getId();
                            constraintParams.bottomToBottom = fRoutineProgressChartData.LayoutContainer.getId();
                            constraintParams.width = ProgressViewWidth;
                            constraintParams.height = ProgressViewHeight;
                        }

                        fProgressViews[ii].setLayoutParams(constraintParams);
                        fProgressViews[ii].setBackground(fRoutineProgressChartData.MainContext.getDrawable(R.drawable.gradient_chart_other_days));
                        // Bars start invisible and fade in with their growth animation.
                        fProgressViews[ii].setAlpha(0.0f);
                    }

                    // Special case animator for current day view
                    final int currentIndex = fRoutineProgressChartData.DaysProgress.length - 1;
                    float averageProgress = 0.0f;
                    int totalViews = 0;

                    int tempHeight = ProgressViewHeight;
                    // Days flagged as having no data keep the baseline height and are left out of
                    // the average. With data, progress scales only the space above the baseline: a
                    // 200 px container, 4 px baseline and progress of 0.5 give 98 + 4 = 102 px.
                    if(fRoutineProgressChartData.DaysProgressData[currentIndex]) { // This package has data
                        tempHeight = Math.round((float) (ConstraintParentHeight - ProgressViewHeight) * fRoutineProgressChartData.DaysProgress[currentIndex]) + ProgressViewHeight;
                        averageProgress += fRoutineProgressChartData.DaysProgress[currentIndex];
                        totalViews++;
                    }
                    final int height = tempHeight;

                    // Set the background for the last day as accent
                    fProgressViews[currentIndex].setBackground(fRoutineProgressChartData.MainContext.getDrawable(R.drawable.gradient_chart_current_day));
                    ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
                    anim.setDuration(fRoutineProgressChartData.CurrentBarTime);
                    anim.setStartDelay(fRoutineProgressChartData.CurrentBarStartDelay);
                    anim.setInterpolator(new FastOutSlowInInterpolator());

                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            ConstraintLayout.LayoutParams tempParams = (ConstraintLayout.LayoutParams) fProgressViews[currentIndex].getLayoutParams();
                            // Height grows from the baseline toward the target while the bar fades
                            // in, both driven by the same 0 to 1 animated value.
                            tempParams.height = ProgressViewHeight + Math.round(((float)(valueAnimator.getAnimatedValue())) * ((float)(height - ProgressViewHeight)));
                            fProgressViews[currentIndex].setLayoutParams(tempParams);
                            fProgressViews[currentIndex].setAlpha((float)(valueAnimator.getAnimatedValue()));
                        }
                    });

                    anim.start();

                    // Default case animator for other views, from the newest to the oldest
                    for(int ii = fProgressViews.length - 2; ii >= 0; ii--){
                        // Copied into a final local so the listener keeps this iteration's index
                        // rather than the loop variable.
                        final int ii_fix = ii;

                        int otherHeight = ProgressViewHeight;
                        if(fRoutineProgressChartData.DaysProgressData[ii]) { // This package has data
                            otherHeight = Math.round((float) (ConstraintParentHeight - ProgressViewHeight) * fRoutineProgressChartData.DaysProgress[ii]) + ProgressViewHeight;
                            averageProgress += fRoutineProgressChartData.DaysProgress[ii];
                            totalViews++;
                        }
                        final int viewHeight = otherHeight;

                        ValueAnimator otherAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                        otherAnim.setDuration(fRoutineProgressChartData.OtherBarsTime);
                        // Newer bars start first. With 7 bars, index 5 waits OtherBarsFixedDelay
                        // plus 2 steps, while index 0 waits the fixed delay plus 7 steps.
                        otherAnim.setStartDelay(fRoutineProgressChartData.OtherBarsFixedDelay + (fProgressViews.length - ii) * fRoutineProgressChartData.OtherBarsStartDelay);
                        otherAnim.setInterpolator(new FastOutSlowInInterpolator());

                        otherAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                ConstraintLayout.LayoutParams tempParams = (ConstraintLayout.LayoutParams) fProgressViews[ii_fix].getLayoutParams();
                                tempParams.height = ProgressViewHeight + Math.round(((float)(valueAnimator.getAnimatedValue())) * ((float)(viewHeight - ProgressViewHeight)));
                                fProgressViews[ii_fix].setLayoutParams(tempParams);
                                fProgressViews[ii_fix].setAlpha((float)(valueAnimator.getAnimatedValue()));
                            }
                        });

                        otherAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });

                        otherAnim.start();
                    }

                    // Mean over only the days that have data, used as a fraction of the full
                    // container height.
                    averageProgress /= (float) totalViews;

                    final ConstraintLayout.LayoutParams averageLineParams = (ConstraintLayout.LayoutParams) fAverageProgressLine.getLayoutParams();
                    averageLineParams.leftToLeft = fRoutineProgressChartData.LayoutContainer.getId();
                    averageLineParams.bottomToBottom = fRoutineProgressChartData.LayoutContainer.getId();
                    averageLineParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    // Fixed 3 px thickness, not converted from dp like the bar baseline.
                    averageLineParams.height = 3;
                    averageLineParams.bottomMargin = 0;
                    fAverageProgressLine.setLayoutParams(averageLineParams);
                    final int averageLineHeight = Math.round(ConstraintParentHeight * averageProgress);
                    {
                        // Black only until the first animation frame, since every update switches
                        // it to the accent color.
                        fAverageProgressLine.setBackgroundColor(Color.argb(255, 0, 0, 0));
                        fAverageProgressLine.setAlpha(0.0f);

                        ValueAnimator avg_anim = ValueAnimator.ofFloat(0.0f, 1.0f);
                        avg_anim.setDuration(fRoutineProgressChartData.AverageLineTime);
                        avg_anim.setStartDelay(fRoutineProgressChartData.AverageLineInitialDelay);
                        avg_anim.setInterpolator(new FastOutSlowInInterpolator());

                        avg_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                ConstraintLayout.LayoutParams tempParams = (ConstraintLayout.LayoutParams) fAverageProgressLine.getLayoutParams();
                                // The line is lifted by animating its bottom margin from 0 to the
                                // target while it fades in.
                                tempParams.bottomMargin = Math.round(((float)(valueAnimator.getAnimatedValue())) * ((float)(averageLineHeight)));
                                fAverageProgressLine.setLayoutParams(tempParams);
                                fAverageProgressLine.setBackgroundColor(fRoutineProgressChartData.MainContext.getColor(R.color.colorAccent));
                                fAverageProgressLine.setAlpha((float)(valueAnimator.getAnimatedValue()));
                            }
                        });

                        avg_anim.start();
                    }
                }
            });
        }
    }

    /**
     * Plain settings holder that the caller fills before constructing the chart. No defaults or
     * checks are applied.
     */
    public static class RoutineProgressChartData{
        public Context MainContext;

        public ConstraintLayout LayoutContainer;

        /**
         * One fraction per day, oldest first and current day last; values from 0 to 1 keep bars
         * inside the container. DaysProgressData must be at least as long. At least one entry is
         * needed, because the last index is treated as the current day.
         */
        public float[] DaysProgress;
        public boolean[] DaysProgressData;

        /**
         * Delays and durations are passed straight to ValueAnimator, so they are in milliseconds.
         */
        public int CurrentBarStartDelay;
        public int CurrentBarTime;
        public int OtherBarsStartDelay;
        public int OtherBarsTime;
        public int OtherBarsFixedDelay;
        public int AverageLineInitialDelay;
        public int AverageLineTime;

    }
}
