/*
 * Reads, saves and deletes rows of the routineReminders table and converts each row to or from a
 * RoutineReminderModel. Every method opens its own DorderelDBHelper connection and closes it,
 * along with any cursor, in finally blocks, so no connection lives past one call. An Id of -1
 * marks a model that has no row yet: saving inserts it and writes the new row id back into the
 * model, and deleting skips it. ACTIVE and ALARM are stored as integers and read back as booleans
 * by comparing with 1.
 */
package app.dorderel.data.routineReminders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dorderel.data.DorderelDBHelper;
import app.dorderel.models.routineReminders.RoutineReminderModel;

public class RoutineRemindersDataManipulator
{
    /**
     * Used to build a new helper on every call and passed into each model this class creates.
     */
    private Context fContext;

    public RoutineRemindersDataManipulator(Context aContext)
    {
        fContext = aContext;
    }

    /**
     * Looks up one reminder by primary key; returns null when no row matches, after both the
     * cursor and the database are closed.
     */
    public RoutineReminderModel getRoutineReminderFromDB(int aReminderId)
    {
        SQLiteDatabase readableDatabase = new DorderelDBHelper(fContext).getReadableDatabase();
        try
        {
            String sqlWhereClause = DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID + " = ?";
            String[] sqlWhereClauseArguments = new String[] { Integer.toString(aReminderId) };

            // This column list and the field reads below must stay in step with
            // readRoutineRemindersFromDB and the schema in DorderelDBHelper.
            Cursor cursor = readableDatabase.query(DorderelDBHelper.ROUTINEREMINDERS_TABLE_NAME,
                                                   new String[] { DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ROUTINE_ID, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TYPE, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ACTIVE, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_WEEKDAY, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHWEEK, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHDAY, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TIME, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ALARM },
                                                   sqlWhereClause,
                                                   sqlWhereClauseArguments,
                                                   null,
                                                   null,
                                                   DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID);
            try
            {
                // An empty result makes moveToFirst return false, so control falls through to the
                // null return.
                if (cursor.moveToFirst())
                {
                    int reminderId      = cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID));
                    int routineId       = cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ROUTINE_ID));
                    String type         = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TYPE));
                    boolean active      = (cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ACTIVE)) == 1);
                    String weekDay      = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_WEEKDAY));
                    int monthWeek       = cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHWEEK));
                    String monthDay     = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHDAY));
                    String time         = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TIME));
                    boolean alarm       = (cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ALARM)) == 1);

                    // Returning inside the try still runs both finally blocks, closing the cursor
                    // first and then the database.
                    return new RoutineReminderModel(fContext, reminderId, routineId, type, active, weekDay, monthWeek, monthDay, time, alarm);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        finally
        {
            readableDatabase.close();
        }
        return null;
    }

    /**
     * Returns every reminder of one routine, ordered by reminder id; when no row matches, the
     * result is an empty array rather than null.
     */
    public RoutineReminderModel[] readRoutineRemindersFromDB(int aRoutineId)
    {
        RoutineReminderModel[] routineReminders;

        SQLiteDatabase readableDatabase = new DorderelDBHelper(fContext).getReadableDatabase();
        try
        {
            String sqlWhereClause = DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ROUTINE_ID + " = ?";
            String[] sqlWhereClauseArguments = new String[] { Integer.toString(aRoutineId) };

            Cursor cursor = readableDatabase.query(DorderelDBHelper.ROUTINEREMINDERS_TABLE_NAME,
                                                   new String[] { DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ROUTINE_ID, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TYPE, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ACTIVE, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_WEEKDAY, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHWEEK, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHDAY, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TIME, DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ALARM },
                                                   sqlWhereClause,
                                                   sqlWhereClauseArguments,
                                                   null,
                                                   null,
                                                   DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID);
            try
            {
                // Sized from getCount before iteration, so each row gets exactly one slot.
                routineReminders = new RoutineReminderModel[cursor.getCount()];

                if (cursor.moveToFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        int reminderId      = cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID));
                        int routineId       = cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ROUTINE_ID));
                        String type         = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TYPE));
                        boolean active      = (cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ACTIVE)) == 1);
                        String weekDay      = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_WEEKDAY));
                        int monthWeek       = cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHWEEK));
                        String monthDay     = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHDAY));
                        String time         = cursor.getString(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TIME));
                        boolean alarm       = (cursor.getInt(cursor.getColumnIndex(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ALARM)) == 1);

                        // getPosition runs from 0 to count minus 1, so the array fills in row
                        // order without a separate counter; for example, three rows land in slots
                        // 0, 1 and 2.
                        routineReminders[cursor.getPosition()] = new RoutineReminderModel(fContext, reminderId, routineId, type, active, weekDay, monthWeek, monthDay, time, alarm);
                        cursor.moveToNext();
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }
        finally
        {
            readableDatabase.close();
        }

        return routineReminders;
    }

    /**
     * Inserts when Id is -1, otherwise updates the row with that id; the id column is never put
     * into values, so on insert SQLite assigns it.
     */
    public void saveRoutineReminderToDB(RoutineReminderModel aRoutineReminderModel)
    {
        SQLiteDatabase writableDatabase = new DorderelDBHelper(fContext).getWritableDatabase();
        try
        {
            ContentValues values = new ContentValues();
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ROUTINE_ID, aRoutineReminderModel.RoutineId);
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TYPE, aRoutineReminderModel.Type);
            // The readers treat a stored 1 as true, so ACTIVE and ALARM must be written as 1 for
            // true.
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ACTIVE, aRoutineReminderModel.Active);
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_WEEKDAY, aRoutineReminderModel.WeekDay);
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHWEEK, aRoutineReminderModel.MonthWeek);
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_MONTHDAY, aRoutineReminderModel.MonthDay);
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_TIME, aRoutineReminderModel.Time);
            values.put(DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ALARM, aRoutineReminderModel.Alarm);
            if (aRoutineReminderModel.Id == -1)
            {
                // insert returns the new row id, or -1 on error, so a failed insert leaves Id at
                // -1 and the next save tries to insert again.
                aRoutineReminderModel.Id = (int)writableDatabase.insert(DorderelDBHelper.ROUTINEREMINDERS_TABLE_NAME, null, values);
            }
            else
            {
                String sqlWhereClause = DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID + " = ?";
                String[] sqlWhereClauseArguments = new String[] { Integer.toString(aRoutineReminderModel.Id) };
                // If no row has this id, the update changes zero rows and nothing is inserted.
                writableDatabase.update(DorderelDBHelper.ROUTINEREMINDERS_TABLE_NAME, values, sqlWhereClause, sqlWhereClauseArguments);
            }
        }
        finally
        {
            writableDatabase.close();
        }
    }

    public void deleteRoutineReminderFromDB(RoutineReminderModel aRoutineReminderModel)
    {
        // A model with no row needs no delete, so the method returns before opening the database.
        if (aRoutineReminderModel.Id == -1)
        {
            return;
        }

        SQLiteDatabase writableDatabase = new DorderelDBHelper(fContext).getWritableDatabase();
        try
        {
            String sqlWhereClause = DorderelDBHelper.ROUTINEREMINDERS_COLUMN_ID + " = ?";
            String[] sqlWhereClauseArguments = new String[] { Integer.toString(aRoutineReminderModel.Id) };
            // The model's Id is left as it was after the delete, so saving the same model again
            // runs an update that matches no row.
            writableDatabase.delete(DorderelDBHelper.ROUTINEREMINDERS_TABLE_NAME, sqlWhereClause, sqlWhereClauseArguments);
        }
        finally
        {
            writableDatabase.close();
        }
    }
}
