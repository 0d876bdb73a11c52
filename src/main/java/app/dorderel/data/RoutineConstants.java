/*
 * Holds the string codes and captions for routine categories, recurrence types, day codes and time
 * modes. Each uppercase code has a readable caption beside it. All fields are public static but
 * not final, so any code can reassign them at runtime, and every class that reads them sees the
 * change.
 */
package app.dorderel.data;

public class RoutineConstants
{
    /**
     * Codes are matched by their text; the caption field with the same suffix below gives the
     * label for each code.
     */
    public static String sCategoryNone     = "NONE";
    public static String sCategoryAll      = "ALL";
    public static String sCategoryWork     = "WORK";
    public static String sCategoryHealth   = "HEALTH";
    public static String sCategoryDiet     = "DIET";
    public static String sCategoryPersonal = "PERSONAL";
    public static String sCategorySocial   = "SOCIAL";
    public static String sCategoryBeauty   = "BEAUTY";

    public static String sCatNoneDescription     = "No category";
    /**
     * The ALL code is shown as "Overview", not as "All".
     */
    public static String sCatAllDescription      = "Overview";
    public static String sCatWorkDescription     = "Work";
    public static String sCatHealthDescription   = "Health";
    public static String sCatDietDescription     = "Diet";
    public static String sCatPersonalDescription = "Personal";
    public static String sCatSocialDescription   = "Social";
    public static String sCatBeautyDescription   = "Beauty";

    //Day names
    public static String sWeekDayMonday    = "MON";
    public static String sWeekDayTuesday   = "TUE";
    public static String sWeekDayWednesday = "WED";
    public static String sWeekDayThursday  = "THU";
    public static String sWeekDayFriday    = "FRI";
    public static String sWeekDaySaturday  = "SAT";
    public static String sWeekDaySunday    = "SUN";

    /**
     * Month-day codes repeat the weekday texts exactly, for example "MON", and add "BOM", so a
     * stored value alone does not show which set it came from.
     */
    public static String sMonthDayMonday    = "MON";
    public static String sMonthDayTuesday   = "TUE";
    public static String sMonthDayWednesday = "WED";
    public static String sMonthDayThursday  = "THU";
    public static String sMonthDayFriday    = "FRI";
    public static String sMonthDaySaturday  = "SAT";
    public static String sMonthDaySunday    = "SUN";
    public static String sMonthDayBOM       = "BOM"; //beginning of month

    //Month Days
    public static int sMonthDayWeek1  = 1;
    public static int sMonthDayWeek2  = 2;
    public static int sMonthDayWeek3  = 3;
    public static int sMonthDayWeek4  = 4;
    public static int sMonthDayWeek5  = 5;
    public static int sMonthDayWeekBOM = 1; //beginning of month

    //Types
    public static String sTypeDaily   = "DAILY";
    public static String sTypeWeekly  = "WEEKLY";
    public static String sTypeMonthly = "MONTHLY";
    
    public static String sTypeDailyDescription   = "Daily";
    public static String sTypeWeeklyDescription  = "Weekly";
    public static String sTypeMonthlyDescription = "Monthly";
    
    //Times
    public static String sTimeNone    = "NONE";
    public static String sTimeRandom  = "RANDOM";
}
