/*
 * Holds one reset rule for a routine as public fields: its Type and the WeekDay or MonthWeek and
 * MonthDay that apply to it. The constructors differ only in which of these fields they set.
 */
package app.dorderel.models.routineResets;

import android.content.Context;

import app.dorderel.data.RoutineConstants;

public class RoutineResetModel {
    private Context fContext;

    /**
     * Stays -1 unless the full constructor supplies one; RoutineResetList matches on it for edits
     * and deletes.
     */
    public int Id = -1;
    public int RoutineId = -1;
    public String Type = RoutineConstants.sTypeDaily;
    /**
     * WeekDay, MonthWeek and MonthDay keep these defaults whenever a constructor doesn't set them,
     * so a weekly reset still carries the month defaults and a monthly one carries the default
     * week day.
     */
    public String WeekDay = RoutineConstants.sWeekDayMonday;
    public int MonthWeek = RoutineConstants.sMonthDayWeekBOM;
    public String MonthDay = RoutineConstants.sMonthDayBOM;

    //Empty Routine Reset Constructor
    public RoutineResetModel(Context iContext, int iRoutineId, String iType){
        fContext = iContext;

        RoutineId = iRoutineId;
        Type = iType;
        //others have defaults...
    }

    //Full Routine Reset Constructor
    public RoutineResetModel(Context iContext, int iId, int iRoutineId, String iType, String iWeekDay, int iMonthWeek, String iMonthDay){
        fContext = iContext;

        Id = iId;
        RoutineId = iRoutineId;
        Type = iType;
        WeekDay = iWeekDay;
        MonthWeek = iMonthWeek;
        MonthDay = iMonthDay;
    }

    //Weekly Reset Constructor
    public RoutineResetModel(Context iContext, int iRoutineId, String iType, String iWeekDay){
        fContext = iContext;

        RoutineId = iRoutineId;
        Type = iType;
        WeekDay = iWeekDay;
    }

    //Monthly Reset Constructor
    public RoutineResetModel(Context iContext, int iRoutineId, String iType, int iMonthWeek, String iMonthDay){
        fContext = iContext;

        RoutineId = iRoutineId;
        Type = iType;
        MonthWeek = iMonthWeek;
        MonthDay = iMonthDay;
    }

    //Routine Reset Constructor without Id
    public RoutineResetModel(Context iContext, int iRoutineId, String iType, String iWeekDay, int iMonthWeek, String iMonthDay){
        fContext = iContext;

        RoutineId = iRoutineId;
        Type = iType;
        WeekDay = iWeekDay;
        MonthWeek = iMonthWeek;
        MonthDay = iMonthDay;
    }
}
