package app.dorderel.models.routineResets.views;

/**
 * Receives the updated reset summary text after every saved toggle.
 */
public interface RoutineResetsEditorCallbacks {
    //When a day or the beginning of month has been newly selected or deselected
    void onWeekdaySelected(String routineDetailText);
}
