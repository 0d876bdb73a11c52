/*
 * Stores and reads per-routine statistic rows in the routineStatistics table, each holding a
 * routine id, a time and a completed flag. writeStatisticsToDB appends one row per call, and the
 * two read methods turn rows into RoutineStatisticsModel arrays, newest first. The delete methods
 * remove one routine's rows or all of them. Both reads also fill the public counters
 * LastQueryCountDue and LastQueryCountDone, so those values describe whichever read ran last on
 * this instance. Every method opens its own connection and closes it in finally.
 */
package app.dorderel.data.routineStatistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dorderel.data.DorderelDBHelper;
import app.dorderel.models.routineStatistics.RoutineStatisticsModel;
import app.dorderel.models.routines.RoutineModel;

public class RoutineStatisticsDataManipulator {

    private Context fContext;

    /**
     * Row count of the last read, so a read returning 5 rows leaves 5 here; both counters mean
     * something only after a read has run, and the next read overwrites them.
     */
    public int LastQueryCountDue;
    /**
     * Number of rows in the last read whose completed column held exactly 1; with 5 rows of which
     * 3 are completed, this is 3.
     */
    public int LastQueryCountDone;

    public RoutineStatisticsDataManipulator(Context pContext) {

        this.fContext = pContext;
    }

    /**
     * Returns one routine's statistic rows sorted by routStatTime descending, and updates both
     * counters as a side effect.
     */
    public RoutineStatisticsModel[] readRoutineStatisticsFromDB(int pRoutineId) {

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext );

        // get data from database
        SQLiteDatabase sDb = sDbHelper.getReadableDatabase();

        try {
            String[] sProjection = {
                    "routStatId",
                    "routStatRoutineId",
                    "routStatTime",
                    "routStatCompleted"
            };

            String sSortOrder = "routStatTime DESC";

            String sWhereName  = "routStatRoutineId = ?";
            String[] sWhereValues = {Integer.toString(pRoutineId)};

            Cursor sCursor = sDb.query(
                    "routineStatistics",   // The table to query
                    sProjection,           // The columns to return
                    sWhereName,            // The columns for the WHERE clause
                    sWhereValues,          // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sSortOrder             // The sort order
            );

            try {

                // Reset before the loop so counts from an earlier read do not add up; on an empty
                // result it stays 0.
                LastQueryCountDone = 0;

                RoutineStatisticsModel[] sList = new RoutineStatisticsModel[sCursor.getCount()];

                if(sCursor.moveToFirst()) {
                    while(!sCursor.isAfterLast()) {

                        // Only the value 1 counts as completed; any other stored number becomes
                        // false.
                        boolean sIsCompleted =  sCursor.getInt(sCursor.getColumnIndex("routStatCompleted")) == 1;

                        if(sIsCompleted) { LastQueryCountDone++; }

                        RoutineStatisticsModel sModel = new RoutineStatisticsModel(
                                this.fContext,
                                sCursor.getInt(sCursor.getColumnIndex("routStatId")),
                                sCursor.getInt(sCursor.getColumnIndex("routStatRoutineId")),
                                sCursor.getLong(sCursor.getColumnIndex("routStatTime")),
                                sIsCompleted
                        );

                        sList[sCursor.getPosition()] = sModel;

                        sCursor.moveToNext();
                    }
                }

                // Set after the loop from the cursor's row count, which equals the array length.
                LastQueryCountDue = sCursor.getCount();

                return sList;

            } finally {
                sCursor.close();
            }

        } finally {
            sDb.close();
        }
    }

    /**
     * Same mapping and counter updates as the per-routine read, but with no WHERE clause, so rows
     * of every routine come back together, newest first.
     */
    public RoutineStatisticsModel[] readStatisticsFromDB() {

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext );

        // get data from database
        SQLiteDatabase sDb = sDbHelper.getReadableDatabase();

        try {
            String[] sProjection = {
                    "routStatId",
                    "routStatRoutineId",
                    "routStatTime",
                    "routStatCompleted"
            };

            String sSortOrder = "routStatTime DESC";

            String sWhereName  = null;
            String[] sWhereValues = null;

            Cursor sCursor = sDb.query(
                    "routineStatistics",   // The table to query
                    sProjection,           // The columns to return
                    sWhereName,            // The columns for the WHERE clause
                    sWhereValues,          // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sSortOrder             // The sort order
            );

            try {

                LastQueryCountDone = 0;

                RoutineStatisticsModel[] sList = new RoutineStatisticsModel[sCursor.getCount()];

                if(sCursor.moveToFirst()) {
                    while(!sCursor.isAfterLast()) {

                        boolean sIsCompleted =  sCursor.getInt(sCursor.getColumnIndex("routStatCompleted")) == 1;

                        if(sIsCompleted) { LastQueryCountDone++; }

                        RoutineStatisticsModel sModel = new RoutineStatisticsModel(
                                this.fContext,
                                sCursor.getInt(sCursor.getColumnIndex("routStatId")),
                                sCursor.getInt(sCursor.getColumnIndex("routStatRoutineId")),
                                sCursor.getLong(sCursor.getColumnIndex("routStatTime")),
                                sIsCompleted
                        );

                        sList[sCursor.getPosition()] = sModel;

                        sCursor.moveToNext();
                    }
                }

                LastQueryCountDue = sCursor.getCount();

                return sList;

            } finally {
                sCursor.close();
            }

        } finally {
            sDb.close();
        }
    }

    /**
     * Returns each routine id that has at least one statistic row, once and in ascending order;
     * for example, rows for routines 4, 2 and 4 give [2, 4].
     */
    public int[] getStatisticsRoutineIDList() {
        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext );

        // get data from database
        SQLiteDatabase sDb = sDbHelper.getReadableDatabase();

        try {
            // DISTINCT makes the cursor count equal the number of unique ids, and that count sizes
            // the array.
            String sSQL = "SELECT DISTINCT routStatRoutineId FROM routineStatistics ORDER BY routStatRoutineId";

            Cursor sCursor = sDb.rawQuery(sSQL, null);

            try {
                int[] sList = new int[sCursor.getCount()];

                if(sCursor.moveToFirst()) {
                    while(!sCursor.isAfterLast()) {
                        sList[sCursor.getPosition()] = sCursor.getInt(sCursor.getColumnIndex("routStatRoutineId"));
                        sCursor.moveToNext();
                    }
                }

                return sList;

            } finally {
                sCursor.close();
            }

        } finally {
            sDb.close();
        }

    }

    /**
     * Always inserts a new row and never updates, so two calls for the same routine and time store
     * two rows; the completed flag is taken from the routine as it is at call time.
     */
    public void writeStatisticsToDB(RoutineModel pRoutine, long pStatisticalTime) {
        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext);

        SQLiteDatabase sDb = sDbHelper.getWritableDatabase();

        try {
            // Create a new map of values, where column names are the keys
            ContentValues sValues = new ContentValues();
            sValues.put("routStatRoutineId", pRoutine.Id);
            sValues.put("routStatTime", pStatisticalTime);
            // The boolean is stored as 1 or 0, which is what the reads' == 1 test expects.
            sValues.put("routStatCompleted", pRoutine.Completed);

            sDb.insert(
                    "routineStatistics",
                    null,
                    sValues);
        } finally {
            sDb.close();
        }
    }


    public void deleteRoutineStatisticsFromDB(int pRoutineId) {
        // -1 is the id of an unsaved routine, which has no statistic rows to remove.
        if(pRoutineId == -1)
            return;

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext);

        SQLiteDatabase sDb = sDbHelper.getWritableDatabase();

        try {
            sDb.delete("routineStatistics",
                       "routStatRoutineId = ?",
                       new String[] { Integer.toString(pRoutineId) });
        } finally {
            sDb.close();
        }
    }

    public void deleteAllStatisticsFromDB() {
        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext);

        SQLiteDatabase sDb = sDbHelper.getWritableDatabase();

        try {
            // An empty where clause with no arguments removes every row in the table.
            sDb.delete("routineStatistics",
                       "",
                       null);
        } finally {
            sDb.close();
        }
    }
}
