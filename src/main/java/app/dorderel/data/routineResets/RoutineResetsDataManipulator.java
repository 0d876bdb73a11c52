/*
 * Reads, inserts, updates and deletes rows of the routineResets table, mapping each row to a
 * RoutineResetModel. Each method opens its own DorderelDBHelper connection from the stored context
 * and closes it in a finally block, so no database handle is kept between calls. A model whose Id
 * is -1 counts as not yet stored: saving inserts it and writes the new row id back, and deleting
 * it does nothing.
 */
package app.dorderel.data.routineResets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dorderel.data.DorderelDBHelper;
import app.dorderel.models.routineResets.RoutineResetModel;

public class RoutineResetsDataManipulator {

    /**
     * Context used both to open the database helper and to pass to each model built from a row.
     */
    private Context fContext;

    public RoutineResetsDataManipulator(Context pContext) {

        this.fContext = pContext;
    }

    /**
     * Returns one routine's resets ordered by routResId; when the routine has none, the array has
     * length zero.
     */
    public RoutineResetModel[] readRoutineResetsFromDB(int pRoutineId) {

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext );

        // get data from database
        SQLiteDatabase sDb = sDbHelper.getReadableDatabase();

        try {
            String[] sProjection = {
                    "routResId",
                    "routResRoutineId",
                    "routResType",
                    "routResWeekDay",
                    "routResMonthWeek",
                    "routResMonthDay"
            };

            String sSortOrder = "routResId";

            String sWhereName = "routResRoutineId = ?";
            String[] sWhereValues = {Integer.toString(pRoutineId)};

            Cursor sCursor = sDb.query(
                    "routineResets",   // The table to query
                    sProjection,       // The columns to return
                    sWhereName,        // The columns for the WHERE clause
                    sWhereValues,      // The values for the WHERE clause
                    null,              // don't group the rows
                    null,              // don't filter by row groups
                    sSortOrder         // The sort order
            );

            try {
                // The array is sized from the row count and filled by cursor position, so row 0
                // lands in index 0 and every slot is set once the loop passes the last row.
                RoutineResetModel[] sList = new RoutineResetModel[sCursor.getCount()];

                if(sCursor.moveToFirst()) {
                    while(!sCursor.isAfterLast()) {
                        RoutineResetModel sModel = new RoutineResetModel(
                                this.fContext,
                                sCursor.getInt(sCursor.getColumnIndex("routResId")),
                                sCursor.getInt(sCursor.getColumnIndex("routResRoutineId")),
                                sCursor.getString(sCursor.getColumnIndex("routResType")),
                                sCursor.getString(sCursor.getColumnIndex("routResWeekDay")),
                                sCursor.getInt(sCursor.getColumnIndex("routResMonthWeek")),
                                sCursor.getString(sCursor.getColumnIndex("routResMonthDay"))
                        );

                        sList[sCursor.getPosition()] = sModel;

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

    public void saveRoutineResetToDB(RoutineResetModel pModel) {
        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext);

        SQLiteDatabase sDb = sDbHelper.getWritableDatabase();

        try {
            // Create a new map of values, where column names are the keys
            ContentValues sValues = new ContentValues();
            sValues.put("routResRoutineId", pModel.RoutineId);
            sValues.put("routResType", pModel.Type);
            sValues.put("routResWeekDay", pModel.WeekDay);
            sValues.put("routResMonthWeek", pModel.MonthWeek);
            sValues.put("routResMonthDay", pModel.MonthDay);

            // -1 marks an unsaved model; insert returns the new row id, or -1 on failure, so a
            // failed insert leaves the model still unsaved.
            if(pModel.Id == -1) {
                pModel.Id = (int) sDb.insert(
                        "routineResets",
                        null,
                        sValues);
            } else {
                // Updates the row matching the model's Id with all five value columns; the
                // returned count of changed rows is ignored.
                sDb.update("routineResets",
                        sValues,
                        "routResId = ?",
                        new String[] {Integer.toString(pModel.Id)});

            }
        } finally {
            sDb.close();
        }
    }

    public void deleteRoutineResetFromDB(RoutineResetModel pModel) {
        // An unsaved model has no row, so the database is not opened at all.
        if(pModel.Id == -1)
            return;

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext);

        SQLiteDatabase sDb = sDbHelper.getWritableDatabase();

        try {
            sDb.delete("routineResets",
                       "routResId = ?",
                       new String[] { Integer.toString(pModel.Id) });

        } finally {
            sDb.close();
        }
    }

}
