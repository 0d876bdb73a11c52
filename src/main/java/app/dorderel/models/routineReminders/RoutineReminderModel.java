/*
 * Holds one reminder as public fields with defaults. Its constructors and factory fill only the
 * fields that a daily, weekly or monthly reminder needs. Fields not passed keep their defaults, so
 * every constructor except the full one leaves Id at -1 and Active and Alarm false.
 */
package app.dorderel.models.routineReminders;

import android.content.Context;

import app.dorderel.data.RoutineConstants;

public class RoutineReminderModel {
    /**
     * Stays -1 unless set. RoutineReminderList matches reminders by this value when editing or
     * deleting.
     */
    public int Id = -1;
    public int RoutineId = -1;
    public String Type = RoutineConstants.sTypeDaily;
    public boolean Active = false;
    public String WeekDay = RoutineConstants.sWeekDayMonday;
    /**
     * MonthWeek and MonthDay together place a monthly reminder. When MonthDay is sMonthDayBOM, the
     * week number is left out of the detail text.
     */
    public int MonthWeek = RoutineConstants.sMonthDayWeekBOM;
    public String MonthDay = RoutineConstants.sMonthDayBOM;
    /**
     * RoutineReminderList skips sTimeNone reminders when cancelling or scheduling alarms, and
     * gives sTimeRandom priority when rescheduling.
     */
    public String Time = RoutineConstants.sTimeNone;
    public boolean Alarm = false;
    private Context fContext;

    /**
     * Sets every field, including Id, Active, and the alarm flag stored as Alarm.
     */
    public RoutineReminderModel(Context aContext, int aId, int aRoutineId, String aType, boolean aActive, String aWeekDay, int aMonthWeek, String aMonthDay, String aTime, boolean aHasAlarm) {
        fContext = aContext;
        Id = aId;
        RoutineId = aRoutineId;
        Type = aType;
        Active = aActive;
        WeekDay = aWeekDay;
        MonthWeek = aMonthWeek;
        MonthDay = aMonthDay;
        Time = aTime;
        Alarm = aHasAlarm;
    }

    public RoutineReminderModel(Context aContext, int aRoutineId, String aType) {
        fContext = aContext;
        RoutineId = aRoutineId;
        Type = aType;
    }

    public RoutineReminderModel(Context aContext, int aRoutineId, String aType, String aTime) {
        fContext = aContext;
        RoutineId = aRoutineId;
        Type = aType;
        Time = aTime;
    }

    public RoutineReminderModel(Context aContext, int aRoutineId, String aType, int aMonthWeek, String aMonthDay, String aTime) {
        fContext = aContext;
        RoutineId = aRoutineId;
        Type = aType;
        MonthWeek = aMonthWeek;
        MonthDay = aMonthDay;
        Time = aTime;
    }

    public RoutineReminderModel(Context aContext, int aRoutineId, String aType, String aWeekDay, String aTime) {
        fContext = aContext;
        RoutineId = aRoutineId;
        Type = aType;
        WeekDay = aWeekDay;
        Time = aTime;
    }

    public RoutineReminderModel(Context aContext, int aRoutineId, String aType, String aWeekDay, int aMonthWeek, String aMonthDay, String aTime) {
        fContext = aContext;
        RoutineId = aRoutineId;
        Type = aType;
        WeekDay = aWeekDay;
        MonthWeek = aMonthWeek;
        MonthDay = aMonthDay;
        Time = aTime;
    }

    /**
     * Daily reminders take only the time, weekly ones start on Monday and monthly ones at the
     * beginning of the month.
     */
    public static RoutineReminderModel newRoutineReminderModelTime(Context aContext, int aRoutineId, String aType, String aTime){
        // Any type that is neither daily nor weekly is built as monthly.
        if(aType.equals(RoutineConstants.sTypeDaily)){
            return new RoutineReminderModel(aContext, aRoutineId, aType, aTime);
        }
        else{
            if(aType.equals(RoutineConstants.sTypeWeekly)){
                return new RoutineReminderModel(aContext, aRoutineId, aType, RoutineConstants.sWeekDayMonday, aTime);
            }
            else{
                return new RoutineReminderModel(aContext, aRoutineId, aType, RoutineConstants.sMonthDayWeekBOM, RoutineConstants.sMonthDayBOM, aTime);
            }
        }
    }
}
