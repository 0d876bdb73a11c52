/*
 * Static fields that hold one shared RoutineList and one RoutineModel for every class.
 */
package app.dorderel.data;

import app.dorderel.models.routines.RoutineList;
import app.dorderel.models.routines.RoutineModel;

public class RoutineGlobals
{
    public static RoutineList RoutineList;
    public static RoutineModel CurrentRoutineModelData;
}
