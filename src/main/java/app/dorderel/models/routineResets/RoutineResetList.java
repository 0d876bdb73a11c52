/*
 * Keeps one routine's reset rules in memory as an array and writes each change through
 * RoutineResetsDataManipulator as it happens. The constructor loads or seeds the array. Add, edit,
 * delete and routine-id updates change the array and save or delete the affected reset. The
 * getters and the detail-text methods only read it, filtering by Type. Add and delete swap in a
 * new array rather than resizing the old one.
 */
package app.dorderel.models.routineResets;

import android.content.Context;

import app.dorderel.data.RoutineConstants;
import app.dorderel.data.routineResets.RoutineResetsDataManipulator;

public class RoutineResetList {
    private Context fContext;
    private int fRoutineId;
    private String fRoutineType;
    private RoutineResetsDataManipulator fRoutineResetsDataManipulator;

    /**
     * Public, but replaced by add and delete, so a reference taken earlier keeps the old contents.
     */
    public RoutineResetModel[] fRoutineResets;

    public RoutineResetList (Context iContext, int iRoutineId, String iRoutineType){
        fContext = iContext;
        fRoutineId = iRoutineId;
        fRoutineType = iRoutineType;

        fRoutineResetsDataManipulator = new RoutineResetsDataManipulator(iContext);
        readRoutineResets(iRoutineId, iRoutineType);
    }

    /**
     * A positive iRoutineId loads from the database and then adds a reset of the type only if one
     * is missing. A zero or negative id, such as -1, starts empty and adds and saves one default
     * reset of the type under that id.
     */
    private void readRoutineResets(int iRoutineId, String iRoutineType){
        if(iRoutineId > 0){
            fRoutineResets = fRoutineResetsDataManipulator.readRoutineResetsFromDB(iRoutineId);
            addRoutineResetForType(iRoutineId, iRoutineType); //Doesn't add the routineReset if already exists one for that type
        }
        else {
            fRoutineResets = new RoutineResetModel[0];
            addRoutineReset(new RoutineResetModel(fContext, iRoutineId, iRoutineType));
        }
    }

    /**
     * Copies into an array one longer, keeps the existing order, puts iRoutineReset last and saves
     * it; duplicates are not checked here.
     */
    public void addRoutineReset (RoutineResetModel iRoutineReset){
        RoutineResetModel[] copy = new RoutineResetModel[fRoutineResets.length];
        for(int i=0; i<fRoutineResets.length; i++){
            copy[i] = fRoutineResets[i];
        }

        fRoutineResets = new RoutineResetModel[copy.length + 1];

        for (int i=0; i<copy.length; i++) {
            fRoutineResets[i] = copy[i];
        }

        fRoutineResets[fRoutineResets.length-1] = iRoutineReset;

        fRoutineResetsDataManipulator.saveRoutineResetToDB(iRoutineReset);
    }

    /**
     * Replaces only the first element with the same Id and saves it; with no match nothing
     * changes, and resets sharing the default Id -1 can't be told apart.
     */
    public void editRoutineReset(RoutineResetModel iRoutineReset){
        for(int i=0; i<fRoutineResets.length; i++) {
            if(fRoutineResets[i].Id == iRoutineReset.Id){
                fRoutineResets[i] = iRoutineReset;
                fRoutineResetsDataManipulator.saveRoutineResetToDB(iRoutineReset);
                break;
            }
        }
    }

    /**
     * Expects exactly one element with a matching Id, because the new array is sized one shorter;
     * the rest keep their order before the database delete.
     */
    public void deleteRoutineReset(RoutineResetModel iRoutineReset){
        RoutineResetModel[] copy = new RoutineResetModel[fRoutineResets.length - 1];
        int j=0;
        for(RoutineResetModel routineReset : fRoutineResets){
            if(routineReset.Id != iRoutineReset.Id) {
                copy[j] = routineReset;
                j++;
            }
        }

        fRoutineResets = new RoutineResetModel[copy.length];
        for(int i=0; i<copy.length; i++){
            fRoutineResets[i] = copy[i];
        }

        fRoutineResetsDataManipulator.deleteRoutineResetFromDB(iRoutineReset);
    }

    /**
     * Rewrites RoutineId on every reset and saves each one, so memory and stored rows agree.
     */
    public void updateAllRoutineResetsRoutineId (int iNewRoutineId){
        for (RoutineResetModel routineReset : fRoutineResets){
            routineReset.RoutineId = iNewRoutineId;
            fRoutineResetsDataManipulator.saveRoutineResetToDB(routineReset); //Save the changed routineId right away
        }
    }

    /**
     * Only the Type is compared: with resets of types Weekly and Weekly, asking for Daily adds one
     * default reset and asking for Weekly adds none.
     */
    public void addRoutineResetForType (int iRoutineId, String iRoutineType){
        boolean hasRoutineTypeParam = false;
        for(RoutineResetModel routineReset : fRoutineResets){
            if(routineReset.Type.equals(iRoutineType)){
                hasRoutineTypeParam = true;
                break;
            }
        }

        if(!hasRoutineTypeParam) {
            addRoutineReset(new RoutineResetModel(fContext, iRoutineId, iRoutineType));
        }
    }

    /**
     * Deletes every reset from the database but leaves fRoutineResets untouched.
     */
    public void deleteAllRoutineResets() {
        for (RoutineResetModel routineReset : fRoutineResets){
            fRoutineResetsDataManipulator.deleteRoutineResetFromDB(routineReset);
        }
    }

    /**
     * The first pass counts matches to size the result and the second fills it in array order. For
     * example, types Weekly, Daily, Weekly asked for Weekly give the first and third. No match
     * gives an empty array.
     */
    public RoutineResetModel[] getRoutineResetsForType(String iRoutineType) {
        int j=0;
        for(int i=0; i < fRoutineResets.length; i++){
            if(fRoutineResets[i].Type.equals(iRoutineType)) {
                j++;
            }
        }

        RoutineResetModel[] result = new RoutineResetModel[j];

        j = 0;
        for(int i=0; i < fRoutineResets.length; i++){
            if(fRoutineResets[i].Type.equals(iRoutineType)) {
                result[j] = fRoutineResets[i];
                j++;
            }
        }

        return result;
    }

    /**
     * Returns the first reset of the type on that WeekDay, else null.
     */
    public RoutineResetModel getRoutineReset(String iRoutineType, String iWeekDay){
        for(int i=0; i < fRoutineResets.length; i++){
            if(fRoutineResets[i].Type.equals(iRoutineType) && fRoutineResets[i].WeekDay.equals(iWeekDay)) {
                return fRoutineResets[i];
            }
        }
        return null;
    }

    /**
     * Type, MonthWeek and MonthDay must all match; returns the first hit or null.
     */
    public RoutineResetModel getRoutineReset(String iRoutineType, int iMonthWeek, String iMonthDay){
        for(int i=0; i < fRoutineResets.length; i++){
            if(fRoutineResets[i].Type.equals(iRoutineType) && fRoutineResets[i].MonthWeek == iMonthWeek && fRoutineResets[i].MonthDay.equals(iMonthDay)) {
                return fRoutineResets[i];
            }
        }
        return null;
    }

    /**
     * Any type that is neither daily nor weekly falls to the monthly branch; entries are joined
     * with two spaces.
     */
    public String getDetailTextFromRoutineResets(String iType){
        String ret = "";

        if(iType.equals(RoutineConstants.sTypeDaily)){
            ret = "EVERYDAY";
        }
        else if(iType.equals(RoutineConstants.sTypeWeekly)){
            ret = getDetailWeeklyText("  ");
        }
        else { //Type Monthly
            ret = getDetailMonthlyText("  ");
        }

        return ret;
    }

    /**
     * Same output, but entries are joined with a single space.
     */
    public String getDetailTextFromRoutineResetsCompact(String iType){
        String ret = "";

        if(iType.equals(RoutineConstants.sTypeDaily)){
            ret = "EVERYDAY";
        }
        else if(iType.equals(RoutineConstants.sTypeWeekly)){
            ret = getDetailWeeklyText(" ");
        }
        else { //Type Monthly
            ret = getDetailMonthlyText(" ");
        }

        return ret;
    }

    /**
     * Joins the WeekDay of each weekly reset in array order, with the separator only between
     * entries: days A and B give "A  B"; no weekly resets give an empty string.
     */
    private String getDetailWeeklyText (String iSplitStr){
        String rez = "";

        boolean isFirst = true;
        for(int i=0; i < fRoutineResets.length; i++){
            if(fRoutineResets[i].Type.equals(RoutineConstants.sTypeWeekly)) {
                if (isFirst) {
                    isFirst = false;
                    rez = fRoutineResets[i].WeekDay;
                } else {
                    rez += iSplitStr + fRoutineResets[i].WeekDay;
                }
            }
        }

        return rez;
    }

    /**
     * A MonthDay equal to sMonthDayBOM is shown alone; any other gets its week prefixed, e.g.
     * MonthWeek 2 with MonthDay D gives "2.D".
     */
    private String getDetailMonthlyText (String iSplitStr){
        String rez = "";

        boolean isFirst = true;
        for(int i=0; i < fRoutineResets.length; i++){
            if(fRoutineResets[i].Type.equals(RoutineConstants.sTypeMonthly)) {
                String temp;
                if (fRoutineResets[i].MonthDay.equals(RoutineConstants.sMonthDayBOM)) {
                    temp = fRoutineResets[i].MonthDay;
                } else {
                    temp = fRoutineResets[i].MonthWeek + "." + fRoutineResets[i].MonthDay;
                }

                if (isFirst) {
                    isFirst = false;
                    rez = temp;
                } else {
                    rez += iSplitStr + temp;
                }
            }
        }

        return rez;
    }
}
