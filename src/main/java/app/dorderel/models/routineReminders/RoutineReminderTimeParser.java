/*
 * Converts between fixed-width "HH:MM" strings and hour and minute numbers, and between weekday or
 * month-day constants and their positions in fixed orders. The string-to-index methods fall back
 * to 0 for unknown input, while the index-to-string methods expect an index inside their array.
 */
package app.dorderel.models.routineReminders;

import app.dorderel.data.RoutineConstants;

public class RoutineReminderTimeParser {
    /**
     * Reads characters 0 and 1 as the hour, so "07:45" gives 7. Fewer than two characters, or
     * non-digits there, make substring or parseInt throw.
     */
    public static int parseHour(String aTime){
        String hourString = aTime.substring(0,2);
        return Integer.parseInt(hourString);
    }

    /**
     * Reads characters 3 and 4, so "07:45" gives 45. The separator at index 2 is not checked.
     */
    public static int parseMinute(String aTime){
        String minuteString = aTime.substring(3,5);
        return Integer.parseInt(minuteString);
    }

    /**
     * Pads each part to two digits, so (7, 5) gives "07:05" and (14, 30) gives "14:30". Values are
     * not range-checked.
     */
    public static String parseTime(int aHour, int aMinute){
        String hourString = Integer.toString(aHour);
        String minuteString = Integer.toString(aMinute);

        if(hourString.length() == 1){
            hourString = "0" + hourString;
        }

        if(minuteString.length() == 1){
            minuteString = "0" + minuteString;
        }

        return hourString + ":" + minuteString;
    }

    /**
     * Monday is 0 and Sunday is 6. An unknown or differently spelled day also gives 0, the same as
     * Monday.
     */
    public static int parseWeekday(String aWeekday){
        String[] weekDaysArray = {RoutineConstants.sWeekDayMonday ,RoutineConstants.sWeekDayTuesday ,RoutineConstants.sWeekDayWednesday ,RoutineConstants.sWeekDayThursday ,RoutineConstants.sWeekDayFriday ,RoutineConstants.sWeekDaySaturday ,RoutineConstants.sWeekDaySunday};

        for(int i=0; i < 7; i++){
            if(weekDaysArray[i].equals(aWeekday)){
                return i;
            }
        }

        return 0;
    }

    /**
     * Inverse of the string form; an index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public static String parseWeekday(int aWeekdayIndex){
        String[] weekDaysArray = {RoutineConstants.sWeekDayMonday ,RoutineConstants.sWeekDayTuesday ,RoutineConstants.sWeekDayWednesday ,RoutineConstants.sWeekDayThursday ,RoutineConstants.sWeekDayFriday ,RoutineConstants.sWeekDaySaturday ,RoutineConstants.sWeekDaySunday};
        return weekDaysArray[aWeekdayIndex];
    }

    /**
     * Index 0 is the beginning-of-month value and 1 to 7 are Monday to Sunday. Unknown input also
     * gives 0.
     */
    public static int parseMonthDay(String aMonthDay){
        String[] monthDaysArray = {RoutineConstants.sMonthDayBOM ,RoutineConstants.sMonthDayMonday ,RoutineConstants.sMonthDayTuesday ,RoutineConstants.sMonthDayWednesday ,RoutineConstants.sMonthDayThursday ,RoutineConstants.sMonthDayFriday ,RoutineConstants.sMonthDaySaturday ,RoutineConstants.sMonthDaySunday};

        for(int i=0; i < 8; i++){
            if(monthDaysArray[i].equals(aMonthDay)){
                return i;
            }
        }

        return 0;
    }

    /**
     * Valid indexes are 0 to 7, in the same order as parseMonthDay(String).
     */
    public static String parseMonthDay(int aMonthDayIndex){
        String[] monthDaysArray = {RoutineConstants.sMonthDayBOM ,RoutineConstants.sMonthDayMonday ,RoutineConstants.sMonthDayTuesday ,RoutineConstants.sMonthDayWednesday ,RoutineConstants.sMonthDayThursday ,RoutineConstants.sMonthDayFriday ,RoutineConstants.sMonthDaySaturday ,RoutineConstants.sMonthDaySunday};
        return monthDaysArray[aMonthDayIndex];
    }
}
