/*
 * Checks the overall statistics screen against rows written straight into the statistics store for
 * several past days. The test stores a routine and its rows, then opens the screen through the
 * main screen's menu. It checks the done-of-total line and the height of each of the last seven
 * days' bars.
 */
package app.dorderel;

import static app.dorderel.TestViews.click;
import static app.dorderel.TestViews.clickText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.data.routineStatistics.RoutineStatisticsDataManipulator;
import app.dorderel.models.routines.RoutineList;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.utilities.Dimensions;

@RunWith(RobolectricTestRunner.class)
public class RoutineStatisticsActivityTest
{
    /**
     * Writes rows for the day daysAgo, stamped 00:01 local time as the daily reset does.
     */
    private void writeDay(RoutineModel routine, int daysAgo, int rows, int completed)
    {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 1);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The time is set to 00:01 first and then moved back whole days, so every row of one call
        // shares one timestamp.
        day.add(Calendar.DATE, -daysAgo);
        for (int i = 0; i < rows; i++)
        {
            // The first completed rows are marked done and the rest are not, so writeDay(routine,
            // 3, 4, 1) gives one done row out of four.
            routine.Completed = i < completed;
            new RoutineStatisticsDataManipulator(TestRoutines.context()).writeStatisticsToDB(routine, day.getTimeInMillis());
        }
    }

    @Test
    public void showsTheTotalsAndOneBarPerDayInProportionToItsProgress()
    {
        TestRoutines.reset();
        RoutineModel routine = TestRoutines.store(RoutineConstants.sTypeDaily, "Walk");
        writeDay(routine, 0, 2, 1);
        writeDay(routine, 1, 1, 1);
        writeDay(routine, 3, 4, 1);
        // Totals: 2+1+4+1 = 8 rows, 1+1+1+1 = 4 done, hence "Done 4 of 8".
        writeDay(routine, 10, 1, 1);  // counts in the totals only
        // The list is built only after the routine and its rows are stored.
        RoutineGlobals.RoutineList = new RoutineList(TestRoutines.context());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(main.findViewById(R.id.viewIconMoreMA));
        clickText(main.getWindow().getDecorView(), "Overall statistics");
        // Robolectric records a started activity instead of launching it, so the statistics screen
        // is built from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        RoutineStatisticsActivity statistics = Robolectric.buildActivity(RoutineStatisticsActivity.class, intent).setup().get();
        // Runs whatever is due on the main looper in the next 3 simulated seconds before the chart
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("Done 4 of 8", ((TextView) statistics.findViewById(R.id.textTotalsRSA)).getText().toString());
        ViewGroup chart = statistics.findViewById(R.id.layoutChartRSA);
        assertEquals(7 + 1, chart.getChildCount());  // the bars, then the average line
        // Today is 1 of 2 (0.5), yesterday 1 of 1 (1.0), three days ago 1 of 4 (0.25). The day ten
        // days back falls outside the seven bars.
        float[] progress = {-1, -1, -1, 0.25f, -1, 1.0f, 0.5f};  // oldest first, -1 for no rows
        int minimum = Dimensions.pxFromDP(2);
        for (int i = 0; i < progress.length; i++)
        {
            // For a chart 202 px high with a 2 px minimum, progress 0.5 gives round(200 * 0.5) + 2
            // = 102.
            int expected = progress[i] < 0 ? minimum : Math.round((chart.getHeight() - minimum) * progress[i]) + minimum;
            assertEquals("bar " + i, expected, chart.getChildAt(i).getLayoutParams().height);
        }
    }
}
