package app.dorderel.models.routineStatistics;

import android.content.Context;

/**
 * Value holder for one completion record of a routine at a given time. The stored context is not
 * read by any member of this class.
 */
public class RoutineStatisticsModel {
    public int StatisticsId; // The ID of the statistic
    public int RoutineId; // The Id of the routine to which this statistic corresponds
    public long Time; // The time to which the statistic corresponds
    public boolean Completed; // The actual value of the statistic. Did we complete it at that time?

    private Context fContext;

    public RoutineStatisticsModel(Context context, int id, int routineId, long time, boolean completed) {
        // Init
        fContext = context;

        // Actual values
        StatisticsId = id;
        RoutineId = routineId;
        Time = time;
        Completed = completed;
    }
}
