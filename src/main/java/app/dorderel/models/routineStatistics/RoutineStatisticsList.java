/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package app.dorderel.models.routineStatistics;

public class RoutineStatisticsList {
}
