/*
 * Maps rows of the routines table to RoutineModel objects and back: one routine by id, all
 * routines in their display order, a save that inserts or updates, and a delete. Each method
 * builds its own DorderelDBHelper from the stored context and closes the database in finally, so
 * cursors and connections never outlive a call. Saving and deleting also act on the model: an
 * insert hands the new row id to setId, an update calls setEdited, and a delete calls
 * deleteAllRoutineData.
 */
package app.dorderel.data.routines;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dorderel.data.DorderelDBHelper;
import app.dorderel.models.routines.RoutineModel;

public class RoutinesDataManipulator {

    private Context fContext;

    public RoutinesDataManipulator(Context pContext) {

        this.fContext = pContext;
    }

    /**
     * Returns the routine whose routId matches, or null when no row matches; if several rows
     * matched, only the first in routId order would be used.
     */
    public RoutineModel getRoutineFromDB(int pRoutineId) {

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext );

        // get data from database
        SQLiteDatabase sDb = sDbHelper.getReadableDatabase();

        try {
            String[] sProjection = {
                    "routId",
                    "routOrder",
                    "routCategory",
                    "routType",
                    "routCaption",
                    "routDescription",
                    "routCompleted"
            };

            String sSortOrder = "routId";

            String sWhereName  = "routId = ?";
            String[] sWhereValues = {Integer.toString(pRoutineId)};

            Cursor sCursor = sDb.query(
                    "routines",            // The table to query
                    sProjection,           // The columns to return
                    sWhereName,            // The columns for the WHERE clause
                    sWhereValues,          // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sSortOrder             // The sort order
            );

            try {

                // moveToFirst is false on an empty result, which falls through to the null return
                // after both finally blocks have closed the cursor and the database.
                if (sCursor.moveToFirst()) {

                    int sRoutineId = sCursor.getInt(sCursor.getColumnIndex("routId"));
                    int sRoutineOrder = sCursor.getInt(sCursor.getColumnIndex("routOrder"));
                    String sRoutineCategory = sCursor.getString(sCursor.getColumnIndex("routCategory"));
                    String sRoutineType = sCursor.getString(sCursor.getColumnIndex("routType"));
                    String sRoutineCaption = sCursor.getString(sCursor.getColumnIndex("routCaption"));
                    String sRoutineDescription = sCursor.getString(sCursor.getColumnIndex("routDescription"));
                    // Any non-zero value reads as completed, matching the 1 or 0 that
                    // saveRoutineToDB writes for the boolean.
                    boolean sRoutineCompleted = (sCursor.getInt(sCursor.getColumnIndex("routCompleted")) != 0);

                    // Returning from inside the try still runs both finally blocks, closing the
                    // cursor and then the database before the caller gets the model.
                    return new RoutineModel(
                            this.fContext,
                            sRoutineId,
                            sRoutineOrder,
                            sRoutineCategory,
                            sRoutineType,
                            sRoutineCaption,
                            sRoutineDescription,
                            sRoutineCompleted);
                }

            } finally {
                sCursor.close();
            }

        } finally {
            sDb.close();
        }

        return null;
    }

    /**
     * Returns all routines sorted by routOrder, or an empty array when the table is empty; slots
     * are filled by cursor position, so the array follows that order.
     */
    public RoutineModel[] readRoutinesFromDB() {

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext );

        // get data from database
        SQLiteDatabase sDb = sDbHelper.getReadableDatabase();

        try {
            String[] sProjection = {
                    "routId",
                    "routOrder",
                    "routCategory",
                    "routType",
                    "routCaption",
                    "routDescription",
                    "routCompleted"
            };

            String sSortOrder = "routOrder";

            String sWhereName  = null;

            Cursor sCursor = sDb.query(
                    "routines",            // The table to query
                    sProjection,           // The columns to return
                    sWhereName,            // The columns for the WHERE clause
                    null,                  // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sSortOrder             // The sort order
            );

            try {
                RoutineModel[] sList = new RoutineModel[sCursor.getCount()];

                if(sCursor.moveToFirst()) {
                    while(!sCursor.isAfterLast()) {

                        int sRoutineId = sCursor.getInt(sCursor.getColumnIndex("routId"));
                        int sRoutineOrder = sCursor.getInt(sCursor.getColumnIndex("routOrder"));
                        String sRoutineCategory = sCursor.getString(sCursor.getColumnIndex("routCategory"));
                        String sRoutineType = sCursor.getString(sCursor.getColumnIndex("routType"));
                        String sRoutineCaption = sCursor.getString(sCursor.getColumnIndex("routCaption"));
                        String sRoutineDescription = sCursor.getString(sCursor.getColumnIndex("routDescription"));
                        boolean sRoutineCompleted = (sCursor.getInt(sCursor.getColumnIndex("routCompleted")) != 0);

                        RoutineModel sModel = new RoutineModel(
                                this.fContext,
                                sRoutineId,
                                sRoutineOrder,
                                sRoutineCategory,
                                sRoutineType,
                                sRoutineCaption,
                                sRoutineDescription,
                                sRoutineCompleted);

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

    /**
     * routId is left out of the values: on insert the new row id comes back from insert, and on
     * update it serves only as the match key.
     */
    public void saveRoutineToDB(RoutineModel pModel) {
        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext);

        SQLiteDatabase sDb = sDbHelper.getWritableDatabase();

        try {
            // Create a new map of values, where column names are the keys
            ContentValues sValues = new ContentValues();
            sValues.put("routOrder", pModel.Order);
            sValues.put("routCategory", pModel.Category);
            sValues.put("routType", pModel.Type);
            sValues.put("routCaption", pModel.Caption);
            sValues.put("routDescription", pModel.Description);
            sValues.put("routCompleted", pModel.Completed);

            // -1 marks a model not yet stored; insert returns the new row id, or -1 if the insert
            // fails, and that value is passed to setId.
            if(pModel.Id == -1) {
                pModel.setId((int)sDb.insert(
                        "routines",
                        null,
                        sValues));
            } else {
                sDb.update("routines",
                        sValues,
                        "routId = ?",
                        new String[] {Integer.toString(pModel.Id)});

                // setEdited runs after the update whether or not any row matched the Id, because
                // the changed-row count is not checked.
                pModel.setEdited();
            }

        } finally {
            sDb.close();
        }
    }

    public void deleteRoutineFromDB(RoutineModel pModel) {
        // A model that was never saved has no row, so the method returns before opening the
        // database, and deleteAllRoutineData is not called either.
        if(pModel.Id == -1)
            return;

        DorderelDBHelper sDbHelper = new DorderelDBHelper(this.fContext);

        SQLiteDatabase sDb = sDbHelper.getWritableDatabase();

        try {
            sDb.delete("routines",
                        "routId = ?",
                        new String[] { Integer.toString(pModel.Id) });

            // also delete connected data
            pModel.deleteAllRoutineData();
        } finally {
            sDb.close();
        }
    }
}
