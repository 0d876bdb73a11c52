/*
 * Builds the statistics screen once, in onCreate. It reads every statistics row and, for each of
 * the last fChartDays local days, counts how many rows fall in that day and how many of them are
 * completed. The daily completion ratios, along with animation timings, go to
 * RoutineProgressChart. The totals line shows the counts the data manipulator holds after that
 * read.
 */
package app.dorderel;

import android.os.Bundle;
import android.widget.TextView;

import app.dorderel.charts.RoutineProgressChart;
import app.dorderel.data.routineStatistics.RoutineStatisticsDataManipulator;
import app.dorderel.models.routineStatistics.RoutineStatisticsModel;

import java.util.Calendar;

/**
 * Overall statistics: the progress of the last days as a bar chart, today last, and the totals of
 * every statistics row.
 */
public class RoutineStatisticsActivity extends BaseActivity
{
    /**
     * One bar per day, today included.
     */
    private final int fChartDays = 7;

    @Override  // BaseActivity
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_statistics);

        RoutineStatisticsDataManipulator dataManipulator = new RoutineStatisticsDataManipulator(fContext);
        RoutineStatisticsModel[] statistics = dataManipulator.readStatisticsFromDB();

        RoutineProgressChart.RoutineProgressChartData chartData = new RoutineProgressChart.RoutineProgressChartData();
        chartData.DaysProgress = new float[fChartDays];
        chartData.DaysProgressData = new boolean[fChartDays];

        // Local midnight of the oldest day shown; each row counts for the day its Time falls in.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // With 7 days this steps back 6 days, so the last pass of the loop, i = 6, covers today.
        day.add(Calendar.DATE, 1 - fChartDays);
        for (int i = 0; i < fChartDays; i++)
        {
            // dayStart is taken before the calendar moves on, so each window runs from one
            // midnight to the next. Stepping by calendar date keeps a day correct when a clock
            // change makes it 23 or 25 hours long.
            long dayStart = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            int due = 0;
            int done = 0;
            for (RoutineStatisticsModel statistic : statistics)
            {
                if (statistic.Time >= dayStart && statistic.Time < day.getTimeInMillis())
                {
                    due++;
                    if (statistic.Completed)
                        done++;
                }
            }
            // A day with no rows is flagged as having no data, and its ratio is 0. For example, 3
            // done of 4 due gives 0.75.
            chartData.DaysProgressData[i] = due > 0;
            chartData.DaysProgress[i] = due > 0 ? (float) done / due : 0.0f;
        }

        chartData.MainContext = fContext;
        chartData.LayoutContainer = findViewById(R.id.layoutChartRSA);
        chartData.CurrentBarStartDelay = 200;
        chartData.CurrentBarTime = 600;
        chartData.OtherBarsFixedDelay = 200;
        chartData.OtherBarsStartDelay = 60;
        chartData.OtherBarsTime = 500;
        chartData.AverageLineInitialDelay = 900;
        chartData.AverageLineTime = 500;
        // Only the constructor is called, and no reference to the chart is kept.
        new RoutineProgressChart(chartData);

        TextView textTotals = findViewById(R.id.textTotalsRSA);
        // These totals come from the manipulator's fields, not from the per-day counts above.
        textTotals.setText("Done " + dataManipulator.LastQueryCountDone + " of " + dataManipulator.LastQueryCountDue);
    } // onCreate
} // RoutineStatisticsActivity
