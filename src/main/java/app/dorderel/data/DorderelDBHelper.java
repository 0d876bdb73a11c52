/*
 * Defines and creates the SQLite schema behind routines, through SQLiteOpenHelper, in four tables:
 * routines, their resets, reminders and statistics. Table and column names are public constants,
 * so query code elsewhere builds its SQL from the same strings this class uses to create the
 * tables. Android calls onCreate when the database file does not exist yet, and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. Upgrading drops every table and rebuilds it, so
 * any version bump discards all stored rows. Each child table holds a routine id column, with an
 * index on it for lookups by routine.
 */
package app.dorderel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DorderelDBHelper extends SQLiteOpenHelper
{
    //DB Info
    private static final int DATABASE_VERSION = 1;
    /**
     * File name handed to SQLiteOpenHelper; changing it opens a new, empty database instead of
     * migrating the old file.
     */
    public static final String DATABASE_NAME = "databaseDorderel";

    //Routines
    public static final String ROUTINES_TABLE_NAME = "routines";
    /**
     * Primary key that the *_ROUTINE_ID columns of the other tables refer to; no foreign key is
     * declared, so SQLite itself never cascades a routine delete to its resets, reminders or
     * statistics.
     */
    public static final String ROUTINES_COLUMN_ID = "routId";
    public static final String ROUTINES_COLUMN_ORDER = "routOrder";
    public static final String ROUTINES_COLUMN_CATEGORY = "routCategory";
    public static final String ROUTINES_COLUMN_TYPE = "routType";
    public static final String ROUTINES_COLUMN_CAPTION = "routCaption";
    public static final String ROUTINES_COLUMN_DESCRIPTION = "routDescription";
    /**
     * Stored as INTEGER because SQLite has no boolean column type.
     */
    public static final String ROUTINES_COLUMN_COMPLETED = "routCompleted";

    //Routine Resets
    public static final String ROUTINERESETS_TABLE_NAME = "routineResets";
    public static final String ROUTINERESETS_COLUMN_ID = "routResId";
    /**
     * Indexed by ROUTINERESETS_INDEX_01 so rows for one routine are found without a full table
     * scan.
     */
    public static final String ROUTINERESETS_COLUMN_ROUTINE_ID = "routResRoutineId";
    public static final String ROUTINERESETS_COLUMN_TYPE = "routResType";
    public static final String ROUTINERESETS_COLUMN_WEEKDAY = "routResWeekDay";
    public static final String ROUTINERESETS_COLUMN_MONTHWEEK = "routResMonthWeek";
    public static final String ROUTINERESETS_COLUMN_MONTHDAY = "routResMonthDay";

    //Routine Resets Indices
    public static final String ROUTINERESETS_INDEX_01 = "routResIdx01";

    //Routine Reminders
    public static final String ROUTINEREMINDERS_TABLE_NAME = "routineReminders";
    public static final String ROUTINEREMINDERS_COLUMN_ID = "routRemId";
    public static final String ROUTINEREMINDERS_COLUMN_ROUTINE_ID = "routRemRoutineId";
    public static final String ROUTINEREMINDERS_COLUMN_TYPE = "routRemType";
    /**
     * Declared INTEGER; RoutineRemindersDataManipulator reads 1 as true and any other number as
     * false, and ALARM follows the same rule.
     */
    public static final String ROUTINEREMINDERS_COLUMN_ACTIVE = "routRemActive";
    public static final String ROUTINEREMINDERS_COLUMN_WEEKDAY = "routRemWeekDay";
    public static final String ROUTINEREMINDERS_COLUMN_MONTHWEEK = "routRemMonthWeek";
    public static final String ROUTINEREMINDERS_COLUMN_MONTHDAY = "routRemMonthDay";
    /**
     * Reminder time is declared TEXT, while statistics time below is declared INTEGER, so the two
     * are not stored in the same form.
     */
    public static final String ROUTINEREMINDERS_COLUMN_TIME = "routRemTime";
    public static final String ROUTINEREMINDERS_COLUMN_ALARM = "routRemAlarm";

    //Routine Reminders Indices
    public static final String ROUTINEREMINDERS_INDEX_01 = "routRemIdx01";

    //Routine Statistics
    public static final String ROUTINESTATISTICS_TABLE_NAME = "routineStatistics";
    public static final String ROUTINESTATISTICS_COLUMN_ID = "routStatId";
    public static final String ROUTINESTATISTICS_COLUMN_ROUTINE_ID = "routStatRoutineId";
    public static final String ROUTINESTATISTICS_COLUMN_TIME = "routStatTime";
    public static final String ROUTINESTATISTICS_COLUMN_COMPLETED = "routStatCompleted";

    //Routine Statistics Indices
    public static final String ROUTINESTATISTICS_INDEX_01 = "routStatIdx01";

    /**
     * No CursorFactory is given, so default cursors are used; the database file is opened only on
     * the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public DorderelDBHelper(Context aContext)
    {
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Called when the database is created the first time
    public void onCreate(SQLiteDatabase db)
    {
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, so an id held in memory
        // cannot silently point at a newer row.
        db.execSQL(
                "CREATE TABLE " + ROUTINES_TABLE_NAME + " (" +
                        ROUTINES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        ROUTINES_COLUMN_ORDER + " INTEGER, " +
                        ROUTINES_COLUMN_CATEGORY + " TEXT, " +
                        ROUTINES_COLUMN_TYPE + " TEXT, " +
                        ROUTINES_COLUMN_CAPTION + " TEXT, " +
                        ROUTINES_COLUMN_DESCRIPTION + " TEXT, " +
                        ROUTINES_COLUMN_COMPLETED + " INTEGER" + ")");

        db.execSQL(
                "CREATE TABLE " + ROUTINERESETS_TABLE_NAME + " (" +
                        ROUTINERESETS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        ROUTINERESETS_COLUMN_ROUTINE_ID + " INTEGER, " +
                        ROUTINERESETS_COLUMN_TYPE + " TEXT, " +
                        ROUTINERESETS_COLUMN_WEEKDAY + " TEXT, " +
                        ROUTINERESETS_COLUMN_MONTHWEEK + " INTEGER, " +
                        ROUTINERESETS_COLUMN_MONTHDAY + " TEXT" + ")");

        // Supports queries that filter resets by routine id; creating the index inside onCreate
        // keeps it present after every rebuild.
        db.execSQL(
                "CREATE INDEX " + ROUTINERESETS_INDEX_01 + " ON " +
                        ROUTINERESETS_TABLE_NAME + "(" + ROUTINERESETS_COLUMN_ROUTINE_ID + ")");

        // A missing space after a comma is accepted by SQLite, so the column list still parses as
        // written.
        db.execSQL(
                "CREATE TABLE " + ROUTINEREMINDERS_TABLE_NAME + " (" +
                        ROUTINEREMINDERS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        ROUTINEREMINDERS_COLUMN_ROUTINE_ID + " INTEGER, " +
                        ROUTINEREMINDERS_COLUMN_TYPE + " TEXT, " +
                        ROUTINEREMINDERS_COLUMN_ACTIVE + " INTEGER, " +
                        ROUTINEREMINDERS_COLUMN_WEEKDAY + " TEXT, " +
                        ROUTINEREMINDERS_COLUMN_MONTHWEEK + " INTEGER, " +
                        ROUTINEREMINDERS_COLUMN_MONTHDAY + " TEXT," +
                        ROUTINEREMINDERS_COLUMN_TIME + " TEXT," +
                        ROUTINEREMINDERS_COLUMN_ALARM + " INTEGER)");

        // Serves the routine id filter used by readRoutineRemindersFromDB.
        db.execSQL(
                "CREATE INDEX " + ROUTINEREMINDERS_INDEX_01 + " ON " +
                        ROUTINEREMINDERS_TABLE_NAME + "(" + ROUTINEREMINDERS_COLUMN_ROUTINE_ID + ")");

        db.execSQL(
                "CREATE TABLE " + ROUTINESTATISTICS_TABLE_NAME + " (" +
                        ROUTINESTATISTICS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        ROUTINESTATISTICS_COLUMN_ROUTINE_ID + " INTEGER, " +
                        ROUTINESTATISTICS_COLUMN_TIME + " INTEGER, " +
                        ROUTINESTATISTICS_COLUMN_COMPLETED + " INTEGER)");

        // Serves lookups of statistics by routine.
        db.execSQL(
                "CREATE INDEX " + ROUTINESTATISTICS_INDEX_01 + " ON " +
                        ROUTINESTATISTICS_TABLE_NAME + "(" + ROUTINESTATISTICS_COLUMN_ROUTINE_ID + ")");
    }

    public void onUpgrade(SQLiteDatabase db, int aDbOldVersion, int aDbNewVersion)
    {
        //In case of a new database version, everything will be deleted and
        //the onCreate() will be called to create the database again
        db.execSQL("DROP TABLE IF EXISTS " + ROUTINES_TABLE_NAME);
        // IF EXISTS lets the drops succeed even when a table is missing; indexes go away with
        // their tables, so onCreate can create them again without a name clash.
        db.execSQL("DROP TABLE IF EXISTS " + ROUTINERESETS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ROUTINEREMINDERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ROUTINESTATISTICS_TABLE_NAME);
        // Rebuilds the current schema empty; the old and new version numbers are not used to
        // migrate anything.
        onCreate(db);
    }
}
