/*
 * Builds and runs a drop-down card, placed in a caller-supplied ConstraintLayout, that lists a
 * routine's timed reminders for the routine's Type. From the card the user can add, delete, toggle
 * and edit reminders, or switch to a single random reminder. The constructor creates all views
 * once and fills the list from fRoutineModel.Reminders. Each change writes through to that
 * reminders object, rebuilds the rows when rows are added or removed, and reports the new summary
 * text through the callback. Placeholder entries are kept in step: a random entry while Random is
 * checked, a none entry added when the last active row goes away, and none entries removed when a
 * row becomes active. Row widgets live in parallel arrays indexed by row position, and their
 * listeners capture that position, so arrays, rows and listeners are replaced together on every
 * rebuild.
 */
package app.dorderel.models.routineReminders.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.data.RoutineConstants;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routineResets.RoutineResetModel;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

/**
 * One instance owns one backdrop and one card, added to the container at construction; no method
 * here removes them, and the show methods only move and reveal that same card.
 */
public class RoutineRemindersListEditor {

    //region GLOBAL VARIABLES

    private Context fContext;
    /**
     * Must be a ConstraintLayout: views are added to it and their layout params are then cast to
     * ConstraintLayout.LayoutParams, which holds because addView without params gives children the
     * container's default params type.
     */
    private ConstraintLayout fContainerLayout;
    /**
     * Its Type selects which reminders are listed, which time editor opens and how a new reminder
     * is seeded; every add, edit and delete goes through its Reminders object.
     */
    private RoutineModel fRoutineModel;

    /**
     * The most recently opened time editor of each kind, or null if none of that kind was opened
     * yet. Each edit builds a new one inside fMainLayout, and the backdrop click reads their
     * cards' visibility to decide whether closing is allowed.
     */
    DailyRoutineReminderEditor fDailyEditor;
    WeeklyRoutineReminderEditor fWeeklyEditor;
    MonthlyRoutineReminderEditor fMonthlyEditor;

    private View fBackdropView;
    private CardView fMainEditorCard;
    private ConstraintLayout fMainLayout;

    private ScrollView fCardScroll;
    private LinearLayout fLayoutMainScroll;

    private CheckBox fCheckRandom;
    private ImageView fAddReminder;
    private TextView fAddReminderToStart;
    /**
     * Overlay over the scroll list, shown while Random is checked; its empty click listener
     * swallows taps so rows, checkboxes and delete icons underneath can't be used.
     */
    private View fListBlocker;

    /**
     * Parallel per-row arrays whose length is the number of reminders with a Time that is neither
     * sTimeNone nor sTimeRandom; slot i of each belongs to row i. They are reallocated on every
     * rebuild, so an index from an older build is only valid until the next
     * populateFromRoutineModel. fSeparators keeps its last slot null because no separator follows
     * the final row.
     */
    private View[] fSeparators;
    private ConstraintLayout[] fReminderLayouts;
    private CheckBox[] fReminderActive;
    private TextView[] fReminderTextsTime;
    private TextView[] fReminderAlarms;
    private ImageView[] fDeleteIcons;

    /**
     * May be null; updateRoutineDetail checks before calling it.
     */
    private RoutineRemindersEditorCallbacks fRoutineResetsEditorCallback;

    /**
     * Default card height, passed through Dimensions.pxFromDP in createViews; showDropDownAdaptive
     * replaces it with a constraint-driven height.
     */
    public final int fEditorHeight = 208;

    /**
     * True from an add click until the opened time editor confirms or cancels; a cancel while it
     * is true deletes the reminder just added, so an abandoned add leaves no row behind.
     */
    private boolean fNewRoutineReminder = false;

    //endregion GLOBAL VARIABLES

    //region CONSTRUCTOR

    public RoutineRemindersListEditor(Context context, ConstraintLayout containerLayout, RoutineModel routineModel,
                                      RoutineRemindersEditorCallbacks routineRemindersEditorCallbacks) {

        fContext = context;
        fContainerLayout = containerLayout;
        fRoutineModel = routineModel;

        // Assigned before createViews because populating may check the Random box, whose listener
        // ends in updateRoutineDetail and can already report text to this callback during
        // construction.
        fRoutineResetsEditorCallback = routineRemindersEditorCallbacks;

        createViews();
    }

    //endregion CONSTRUCTOR

    //region VIEW | Helper

    private void createViews() {

        // Dimmed layer over the whole container behind the card; tapping it closes the drop-down.
        fBackdropView = new View(fContext);
        fContainerLayout.addView(fBackdropView);
        ConstraintLayout.LayoutParams backdropLayoutParams = (ConstraintLayout.LayoutParams) fBackdropView.getLayoutParams();
        backdropLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        backdropLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        backdropLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        backdropLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        backdropLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        backdropLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBackdropView.setLayoutParams(backdropLayoutParams);
        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        // Raised above container children with lower elevation; the card gets the same value and,
        // being added later, is drawn on top of it.
        fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
        // Hidden until a show method runs; the click handler below hides it again.
        fBackdropView.setVisibility(View.INVISIBLE);
        fBackdropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes only when every time editor that exists has an invisible card; a null
                // field means that kind was never opened. While an editor is showing, a backdrop
                // tap does nothing, so the list can't be closed over an open editor.
                if ((fDailyEditor == null || fDailyEditor.fMainEditorCard.getVisibility() == View.INVISIBLE) &&
                        (fWeeklyEditor == null || fWeeklyEditor.fMainEditorCard.getVisibility() == View.INVISIBLE) &&
                        (fMonthlyEditor == null || fMonthlyEditor.fMainEditorCard.getVisibility() == View.INVISIBLE)) {
                    fBackdropView.setVisibility(View.INVISIBLE);
                    fMainEditorCard.setVisibility(View.INVISIBLE);
                }
            }
        });

        //Create main card
        fMainEditorCard = new CardView(fContext);
        fContainerLayout.addView(fMainEditorCard);
        fMainEditorCard.setId(ViewId.getUniqueId());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
        // The width comes from the left and right anchors set by the show methods.
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        // Fixed height until showDropDownAdaptive changes it; the same layout params object is
        // reused by every show method, so that change persists.
        layoutParams.height = Dimensions.pxFromDP(fEditorHeight);
        fMainEditorCard.setLayoutParams(layoutParams);
        fMainEditorCard.setElevation(Dimensions.pxFromDP(1) + 1);
        fMainEditorCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        fMainEditorCard.setVisibility(View.INVISIBLE);
        // The empty listener makes the card consume taps, so taps on its bare areas don't fall
        // through to the backdrop and close it.
        fMainEditorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        fMainLayout = new ConstraintLayout(fContext);
        // Root layout inside the card; the time editors are placed in this layout as well.
        fMainEditorCard.addView(fMainLayout);
        fMainLayout.setId(ViewId.getUniqueId());
        ViewGroup.LayoutParams layoutParamsMainLayout = fMainLayout.getLayoutParams();
        layoutParamsMainLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsMainLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fMainLayout.setLayoutParams(layoutParamsMainLayout);

        Typeface ubuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface ubuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        fCheckRandom = new CheckBox(fContext);
        fMainLayout.addView(fCheckRandom);
        // Needs an id because the scroll view and the list blocker are constrained below it.
        fCheckRandom.setId(ViewId.getUniqueId());
        ConstraintLayout.LayoutParams checkTypeReminderParams = (ConstraintLayout.LayoutParams) fCheckRandom.getLayoutParams();
        checkTypeReminderParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        checkTypeReminderParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        checkTypeReminderParams.topMargin = Dimensions.pxFromDP(8);
        checkTypeReminderParams.leftMargin = Dimensions.pxFromDP(8);
        fCheckRandom.setLayoutParams(checkTypeReminderParams);
        fCheckRandom.setText("Random");
        fCheckRandom.setTextSize(14);
        fCheckRandom.setTypeface(ubuntuLight);
        fCheckRandom.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
        fCheckRandom.setTextColor(fContext.getColor(R.color.colorTextLight));
        // Fires on user taps and also when populateFromRoutineModel checks the box in code; the
        // row arrays are allocated before that happens, so setReminderListDisabled can walk them.
        fCheckRandom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!buttonView.isChecked()) {
                    Typeface ubuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
                    buttonView.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
                    buttonView.setTextColor(fContext.getColor(R.color.colorTextLight));
                    buttonView.setTypeface(ubuntuLight);

                    setReminderListEnabled();
                }
                else {
                    Typeface ubuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
                    buttonView.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccent)));
                    buttonView.setTextColor(fContext.getColor(R.color.colorTextDark));
                    buttonView.setTypeface(ubuntuRegular);

                    setReminderListDisabled();
                }

                // Runs in both directions after the styling, writing the random and none entries
                // and reporting the new summary.
                randomReminderChanged(buttonView.isChecked());
            }
        });

        // Add icon at the card's top right, across from the Random box.
        fAddReminder = new ImageView(fContext);
        fMainLayout.addView(fAddReminder);
        fAddReminder.setId(ViewId.getUniqueId());
        ConstraintLayout.LayoutParams addReminderParams = (ConstraintLayout.LayoutParams) fAddReminder.getLayoutParams();
        addReminderParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        addReminderParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        addReminderParams.topMargin = Dimensions.pxFromDP(8);
        addReminderParams.rightMargin = Dimensions.pxFromDP(8);
        addReminderParams.width = Dimensions.pxFromDP(32);
        addReminderParams.height = Dimensions.pxFromDP(32);
        fAddReminder.setLayoutParams(addReminderParams);
        fAddReminder.setBackground(fContext.getDrawable(R.drawable.ic_iconaddroutine_heavy));
        fAddReminder.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextLighter)));
        fAddReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here because the list blocker only overlays the scroll area; while
                // Random is checked, taps on the icon are ignored.
                if (!fCheckRandom.isChecked()) {
                    onAddRoutineReminderClicked();
                }
            }
        });

        fCardScroll = new ScrollView(fContext);
        fMainLayout.addView(fCardScroll);
        fCardScroll.setId(ViewId.getUniqueId());
        ConstraintLayout.LayoutParams cardScrollParams = (ConstraintLayout.LayoutParams) fCardScroll.getLayoutParams();
        cardScrollParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // Match-constraint height with top and bottom constraints fills the space between the random checkbox
        // and the card bottom.
        cardScrollParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        cardScrollParams.topToBottom = fCheckRandom.getId();
        cardScrollParams.topMargin = Dimensions.pxFromDP(6);
        cardScrollParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        cardScrollParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        cardScrollParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        fCardScroll.setLayoutParams(cardScrollParams);
        fCardScroll.setBackgroundColor(fContext.getColor(R.color.colorBackgroundLight));

        // Added after fCardScroll with the same constraints, so it lies exactly over the list and
        // is drawn above it; starting GONE leaves the list usable until Random is checked.
        fListBlocker = new View(fContext);
        fMainLayout.addView(fListBlocker);
        fListBlocker.setId(ViewId.getUniqueId());
        ConstraintLayout.LayoutParams listBlockerParams = (ConstraintLayout.LayoutParams) fListBlocker.getLayoutParams();
        listBlockerParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        listBlockerParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        listBlockerParams.topToBottom = fCheckRandom.getId();
        listBlockerParams.topMargin = Dimensions.pxFromDP(6);
        listBlockerParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        listBlockerParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        listBlockerParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        fListBlocker.setLayoutParams(listBlockerParams);
        fListBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        fListBlocker.setVisibility(View.GONE);

        fLayoutMainScroll = new LinearLayout(fContext);
        // Vertical holder for rows and separators; its wrap-content height lets the ScrollView
        // scroll once the rows need more space than it has.
        fCardScroll.addView(fLayoutMainScroll);
        fLayoutMainScroll.setId(ViewId.getUniqueId());
        ViewGroup.LayoutParams linearLayoutParams = fLayoutMainScroll.getLayoutParams();
        linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fLayoutMainScroll.setLayoutParams(linearLayoutParams);
        fLayoutMainScroll.setOrientation(LinearLayout.VERTICAL);

        //Populate the list based on model data
        populateFromRoutineModel();
    }

    /**
     * Rebuilds the whole row list from the model, then syncs the Random box. Called at
     * construction and after every add or delete, so any change in row count goes through here.
     */
    private void populateFromRoutineModel() {

        // Fetched once; the counting pass and the building pass walk this same array, so the count
        // and the array sizes agree.
        RoutineReminderModel[] routineReminderModels = fRoutineModel.Reminders.getRoutineRemindersForType(fRoutineModel.Type);

        int cntReminders = 0;
        for(int i = 0; i < routineReminderModels.length; i++) {

            // First pass counts rows; placeholder entries (none and random) get no row. Example:
            // entries [none, 08:00, 20:00] give 2 rows.
            if (!routineReminderModels[i].Time.equals(RoutineConstants.sTimeNone) &&
                    !routineReminderModels[i].Time.equals(RoutineConstants.sTimeRandom)) {

                cntReminders++;
            }
        }

        Typeface ubuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface ubuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Clears the previous rows before building; the per-row arrays are replaced below, so old
        // rows and their listeners drop out together.
        fLayoutMainScroll.removeAllViews();

        // With no timed entries, a tappable hint is shown instead; it triggers an add the same way
        // the add icon does, including the Random guard.
        if (cntReminders == 0) {

            fAddReminderToStart = new TextView(fContext);
            fAddReminderToStart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Dimensions.pxFromDP(45)));
            fLayoutMainScroll.addView(fAddReminderToStart);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fAddReminderToStart.getLayoutParams();
            params.leftMargin = Dimensions.pxFromDP(18);
            fAddReminderToStart.setLayoutParams(params);
            fAddReminderToStart.setText("Add some reminders ...");
            fAddReminderToStart.setTextSize(14);
            fAddReminderToStart.setTypeface(ubuntuLight, Typeface.ITALIC);
            fAddReminderToStart.setTextColor(fContext.getColor(R.color.colorTextLighter));
            fAddReminderToStart.setGravity(Gravity.CENTER_VERTICAL);
            fAddReminderToStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fCheckRandom.isChecked()) {
                        onAddRoutineReminderClicked();
                    }
                }
            });
        }

        // Sized to the count, so a list holding only placeholders leaves every array empty and the
        // loops in the enable and disable helpers do nothing.
        fSeparators = new View[cntReminders];
        fReminderLayouts = new ConstraintLayout[cntReminders];
        fReminderActive = new CheckBox[cntReminders];
        fReminderTextsTime = new TextView[cntReminders];
        fReminderAlarms = new TextView[cntReminders];
        fDeleteIcons = new ImageView[cntReminders];

        int cnt = 0;
        for(int i = 0; i < routineReminderModels.length; i++) {

            if (!routineReminderModels[i].Time.equals(RoutineConstants.sTimeNone) &&
                    !routineReminderModels[i].Time.equals(RoutineConstants.sTimeRandom)) {

                // Final copy lets this row's listeners reach its reminder after the loop moves on.
                final RoutineReminderModel currentReminderModel = routineReminderModels[i];

                fReminderLayouts[cnt] = new ConstraintLayout(fContext);
                fReminderLayouts[cnt].setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(45)));
                // Each row is a fixed-height ConstraintLayout; a tap anywhere on it opens that
                // row's time editor.
                fLayoutMainScroll.addView(fReminderLayouts[cnt]);
                fReminderLayouts[cnt].setId(ViewId.getUniqueId());

                // Row index, not the model index i: rows skip placeholders, so the two differ
                // whenever a placeholder comes before a timed entry. Example: entries [random,
                // 08:00] put 08:00 at i 1 but at row 0.
                final int index = cnt;
                fReminderLayouts[cnt].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRoutineReminderModelEdit(index, currentReminderModel);
                    }
                });

                fReminderActive[cnt] = new CheckBox(fContext);
                fReminderLayouts[cnt].addView(fReminderActive[cnt]);
                fReminderActive[cnt].setId(ViewId.getUniqueId());
                ConstraintLayout.LayoutParams reminderActiveParams = (ConstraintLayout.LayoutParams) fReminderActive[cnt].getLayoutParams();
                reminderActiveParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                reminderActiveParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                reminderActiveParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                reminderActiveParams.leftMargin = Dimensions.pxFromDP(8);
                fReminderActive[cnt].setLayoutParams(reminderActiveParams);
                fReminderActive[cnt].setText("");
                fReminderActive[cnt].setTextSize(14);
                fReminderActive[cnt].setTypeface(ubuntuLight);
                fReminderActive[cnt].setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
                fReminderActive[cnt].setTextColor(fContext.getColor(R.color.colorTextLight));

                //get initial checked value from model
                if (currentReminderModel.Active) {
                    // Set before the listener is attached below, so loading the stored state
                    // doesn't run onRoutineReminderModelActiveChanged; jumpDrawablesToCurrentState
                    // skips the check animation.
                    fReminderActive[cnt].setChecked(true);
                    fReminderActive[cnt].jumpDrawablesToCurrentState();
                }

                final int activeIndex = cnt;
                // User toggles recolor the box and hand off to
                // onRoutineReminderModelActiveChanged, which writes Active and persists it.
                fReminderActive[cnt].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (!buttonView.isChecked()) {
                            buttonView.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
                        }
                        else {
                            buttonView.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccent)));
                        }

                        onRoutineReminderModelActiveChanged(activeIndex, currentReminderModel);
                    }
                });

                fReminderTextsTime[cnt] = new TextView(fContext);
                fReminderLayouts[cnt].addView(fReminderTextsTime[cnt]);
                fReminderTextsTime[cnt].setId(ViewId.getUniqueId());
                ConstraintLayout.LayoutParams reminderLabelTimeParams = (ConstraintLayout.LayoutParams) fReminderTextsTime[cnt].getLayoutParams();
                reminderLabelTimeParams.leftToRight = fReminderActive[cnt].getId();
                reminderLabelTimeParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                reminderLabelTimeParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                reminderLabelTimeParams.leftMargin = Dimensions.pxFromDP(0);
                fReminderTextsTime[cnt].setLayoutParams(reminderLabelTimeParams);
                // Label text comes from the reminders object, the same formatter the confirm
                // callbacks use to refresh it after an edit.
                fReminderTextsTime[cnt].setText(fRoutineModel.Reminders.getDetailTextForRoutineReminder(routineReminderModels[i]));
                fReminderTextsTime[cnt].setTypeface(ubuntuRegular);
                fReminderTextsTime[cnt].setTextColor(fContext.getColor(R.color.colorAccent));
                fReminderTextsTime[cnt].setTextSize(14);

                fReminderAlarms[cnt] = new TextView(fContext);
                fReminderLayouts[cnt].addView(fReminderAlarms[cnt]);
                fReminderAlarms[cnt].setId(ViewId.getUniqueId());
                ConstraintLayout.LayoutParams reminderDescParams = (ConstraintLayout.LayoutParams) fReminderAlarms[cnt].getLayoutParams();
                reminderDescParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                reminderDescParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                reminderDescParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                // Placed by a fixed left margin from the row edge rather than relative to the time
                // label.
                reminderDescParams.leftMargin = Dimensions.pxFromDP(150);
                fReminderAlarms[cnt].setLayoutParams(reminderDescParams);

                // ALARM when Alarm is true, NOTIFICATION otherwise;
                // setTextFromRoutineReminderModelAlarm applies the same rule after edits.
                if (!currentReminderModel.Alarm) {
                    fReminderAlarms[cnt].setText("NOTIFICATION");
                } else {
                    fReminderAlarms[cnt].setText("ALARM");
                }

                fReminderAlarms[cnt].setTextSize(14);
                fReminderAlarms[cnt].setTypeface(ubuntuLight);
                fReminderAlarms[cnt].setTextColor(fContext.getColor(R.color.colorTextDark));

                fDeleteIcons[cnt] = new ImageView(fContext);
                fReminderLayouts[cnt].addView(fDeleteIcons[cnt]);
                fDeleteIcons[cnt].setId(ViewId.getUniqueId());
                ConstraintLayout.LayoutParams deleteIconParams = (ConstraintLayout.LayoutParams) fDeleteIcons[cnt].getLayoutParams();
                deleteIconParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                deleteIconParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                deleteIconParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                deleteIconParams.rightMargin = Dimensions.pxFromDP(8);
                deleteIconParams.width = Dimensions.pxFromDP(32);
                deleteIconParams.height = Dimensions.pxFromDP(32);
                fDeleteIcons[cnt].setLayoutParams(deleteIconParams);
                fDeleteIcons[cnt].setBackground(fContext.getDrawable(R.drawable.ic_icontrash2_light));
                fDeleteIcons[cnt].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextLighter)));
                fDeleteIcons[cnt].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the model object captured for this row, so it doesn't depend
                        // on the row index still matching.
                        onRoutineReminderModelAlarmDeleted(currentReminderModel);
                    }
                });

                // Separators only go between rows: with 3 rows, rows 0 and 1 get one each and
                // fSeparators[2] stays null.
                if (cnt < cntReminders - 1) {
                    fSeparators[cnt] = new View(fContext);
                    fSeparators[cnt].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            1));
                    fLayoutMainScroll.addView(fSeparators[cnt]);
                    fSeparators[cnt].setBackgroundColor(fContext.getColor(R.color.colorTextLighter));
                }

                cnt++;
            }
        }

        // Second pass looks for any random entry. Checking an unchecked box fires its listener,
        // which greys and blocks the list and then, since a random entry exists, adds no new one
        // but deletes any none entries. If the box is already checked, nothing fires.
        boolean randomRemindersExists = false;
        for(int i = 0; i < routineReminderModels.length; i++) {
            if (routineReminderModels[i].Time.equals(RoutineConstants.sTimeRandom)) {
                fCheckRandom.setChecked(true);
                fCheckRandom.jumpDrawablesToCurrentState();
                randomRemindersExists = true;
                break;
            }
        }

        //Enable list if no random reminder exists
        if (!randomRemindersExists) {
            // Without a random entry, applies enabled colors to the fresh rows and hides the
            // blocker.
            setReminderListEnabled();
        }
    }

    /**
     * Greys every row and the add icon and shows the blocker; the models are not touched, so rows
     * keep their Active values.
     */
    private void setReminderListDisabled() {

        for(int i = 0; i < fReminderActive.length; i++) {
            fReminderActive[i].setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextLighter)));
            fReminderTextsTime[i].setTextColor(fContext.getColor(R.color.colorTextLighter));
            fReminderAlarms[i].setTextColor(fContext.getColor(R.color.colorTextLighter));
            fDeleteIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextLighter)));
        }

        fAddReminder.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextLighter)));

        fListBlocker.setVisibility(View.VISIBLE);

        // Null until the list has been built empty at least once.
        if (fAddReminderToStart != null) {
            fAddReminderToStart.setTextColor(fContext.getColor(R.color.colorTextLightest));
        }
    }

    /**
     * Restores row colors, with each checkbox tinted by its own checked state (accent when
     * checked), and hides the blocker so rows take taps again.
     */
    private void setReminderListEnabled() {

        for(int i = 0; i < fReminderActive.length; i++) {

            if (!fReminderActive[i].isChecked()) {
                fReminderActive[i].setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
            }
            else {
                fReminderActive[i].setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccent)));
            }

            fReminderTextsTime[i].setTextColor(fContext.getColor(R.color.colorAccent));
            fReminderAlarms[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fDeleteIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
        }

        fAddReminder.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccent)));

        fListBlocker.setVisibility(View.GONE);

        if (fAddReminderToStart != null) {
            fAddReminderToStart.setTextColor(fContext.getColor(R.color.colorTextLighter));
        }
    }

    //endregion VIEW | Helper

    //region VIEW

    private void randomReminderChanged(boolean status) {

        // Unchecking random deletes every random entry. If no row is then active, a none entry is
        // added. Checking random does the reverse: it adds a random entry when there is none yet
        // and deletes all none entries.
        if (!status) {

            //Delete random remindes from list
            RoutineReminderModel[] routineReminderModels = fRoutineModel.Reminders.getRoutineRemindersForType(fRoutineModel.Type);
            // Deletes every random entry of the type, not just the first.
            for(int i = 0; i < routineReminderModels.length; i++) {
                if (routineReminderModels[i].Time.equals(RoutineConstants.sTimeRandom)) {
                    fRoutineModel.Reminders.deleteRoutineReminder(routineReminderModels[i]);
                }
            }

            //Check if ALL CheckBox are unselected so I add a reminder
            boolean activeExists = false;
            // Reads the row checkboxes rather than the models; their states were loaded from
            // Active in the last rebuild and follow user toggles since.
            for(int i = 0; i < fReminderActive.length; i++) {
                if (fReminderActive[i].isChecked()) {
                    activeExists = true;
                    break;
                }
            }

            //Add no reminder
            if (!activeExists) {
                // With no checked row, a none entry is added; this also happens when the list has
                // no rows at all.
                noReminderChanged(true);
            }
        }
        else {
            //Add a random reminder entry, unless the list was just built from one
            boolean randomExists = false;
            // Rechecks the model because this branch also runs when populateFromRoutineModel
            // checks the box for an existing random entry; without the check that path would add a
            // second one.
            RoutineReminderModel[] routineReminderModels = fRoutineModel.Reminders.getRoutineRemindersForType(fRoutineModel.Type);
            for(int i = 0; i < routineReminderModels.length; i++) {
                randomExists |= routineReminderModels[i].Time.equals(RoutineConstants.sTimeRandom);
            }
            if (!randomExists) {
                RoutineReminderModel routineReminderModel = new RoutineReminderModel(fContext, fRoutineModel.Id,
                        fRoutineModel.Type, RoutineConstants.sTimeRandom);
                fRoutineModel.Reminders.addRoutineReminder(routineReminderModel);
            }

            //Remove no reminder entries
            noReminderChanged(false);
        }

        // noReminderChanged also calls updateRoutineDetail, so one toggle can report to the
        // callback twice.
        updateRoutineDetail();
    }

    /**
     * false deletes the none entries of the type; true adds one new none entry without looking for
     * an existing one. Reports the new summary either way.
     */
    private void noReminderChanged(boolean status) {

        if (!status) {

            //Delete no reminders from list
            RoutineReminderModel[] routineReminderModels = fRoutineModel.Reminders.getRoutineRemindersForType(fRoutineModel.Type);
            // Removes every none entry, not only the first match.
            for(int i = 0; i < routineReminderModels.length; i++) {
                if (routineReminderModels[i].Time.equals(RoutineConstants.sTimeNone)) {
                    fRoutineModel.Reminders.deleteRoutineReminder(routineReminderModels[i]);
                }
            }
        }
        else {

            RoutineReminderModel routineReminderModel = new RoutineReminderModel(fContext, fRoutineModel.Id,
                    fRoutineModel.Type, RoutineConstants.sTimeNone);
            fRoutineModel.Reminders.addRoutineReminder(routineReminderModel);
        }

        updateRoutineDetail();
    }

    /**
     * Seeds a new active reminder, stores it, rebuilds the rows and opens its time editor at once.
     * The editor gets fReminderActive.length - 1 as the row index, so a confirm writes into the
     * last row's labels.
     */
    private void onAddRoutineReminderClicked() {

        //Get the best start values of a new routine reminder entry
        RoutineReminderModel newReminderModel = getBestNextRoutineReminderForType(fRoutineModel.Type);
        // Set before the editor opens so that a cancel there removes this reminder again.
        fNewRoutineReminder = true;

        //Initialy the new reminder gets active
        newReminderModel.Active = true;

        //Add it to the routine models
        fRoutineModel.Reminders.addRoutineReminder(newReminderModel);

        //Refresh list
        populateFromRoutineModel();

        //Check if any CheckBox is selected
        boolean activeExists = false;
        // Runs on the rebuilt arrays, which include the new row with its box checked from Active.
        for(int i = 0; i < fReminderActive.length; i++) {
            if (fReminderActive[i].isChecked()) {
                activeExists = true;
                break;
            }
        }

        //Remove no reminder entries
        if (activeExists) {
            // An active row now exists, so any none entry is removed.
            noReminderChanged(false);
        }

        //Update routine detail text
        updateRoutineDetail();

        //Open the new item
        onRoutineReminderModelEdit(fReminderActive.length - 1, newReminderModel);
    }

    /**
     * Called from a row's checkbox listener with the row index and model captured at build time;
     * keeps Active in step with the box and adds or removes the none entry.
     */
    private void onRoutineReminderModelActiveChanged(int index, RoutineReminderModel routineReminderModel) {

        // The index stays valid here because any rebuild also replaces this listener along with
        // the arrays.
        if (!fReminderActive[index].isChecked()) {

            routineReminderModel.Active = false;

            boolean activeExists = false;
            for (int i = 0; i < fReminderActive.length; i++) {
                if (fReminderActive[i].isChecked()) {
                    activeExists = true;
                    break;
                }
            }

            // Other rows still active: only restyle. Last active row unchecked: add a none entry.
            if (activeExists) {
                setReminderListEnabled();
            } else {
                noReminderChanged(true);
            }
        }
        else {

            routineReminderModel.Active = true;

            // An active row makes the none entry unneeded, so it is deleted before the restyle.
            noReminderChanged(false);
            setReminderListEnabled();
        }

        // Persists the Active change after the none-entry bookkeeping.
        fRoutineModel.Reminders.editRoutineReminder(routineReminderModel);

        updateRoutineDetail();
    }

    /**
     * Opens the time editor matching fRoutineModel.Type inside fMainLayout; a type other than
     * daily, weekly or monthly opens nothing. The three branches differ only in the editor class;
     * each callback refreshes row index on confirm and removes a just-added reminder on cancel.
     */
    private void onRoutineReminderModelEdit(final int index, final RoutineReminderModel routineReminderModel) {

        if (fRoutineModel.Type.equals(RoutineConstants.sTypeDaily)) {

            // A fresh editor per open, stored in the field so the backdrop click can see whether
            // it is showing.
            fDailyEditor = new DailyRoutineReminderEditor(fContext, fMainLayout, routineReminderModel,
                    new RoutineRemindersTimeEditorCallbacks() {
                        @Override
                        public void onTimeEditorConfirmed(RoutineReminderModel routineReminderModel) {

                            // Refreshes this row's time text and alarm label in place instead of
                            // rebuilding the list, then persists the edit.
                            fReminderTextsTime[index].setText(fRoutineModel.Reminders.getDetailTextForRoutineReminder(routineReminderModel));

                            setTextFromRoutineReminderModelAlarm(index, routineReminderModel);

                            fRoutineModel.Reminders.editRoutineReminder(routineReminderModel);

                            // Clearing the flag keeps a later cancel on this reminder from
                            // deleting it.
                            fNewRoutineReminder = false;

                            updateRoutineDetail();
                        }

                        @Override
                        public void onTimeEditorCanceled(RoutineReminderModel routineReminderModel) {
                            // Only an unconfirmed new reminder is deleted on cancel; canceling an
                            // edit of an existing reminder leaves the list as it is here.
                            if (fNewRoutineReminder) {
                                onRoutineReminderModelAlarmDeleted(routineReminderModel);
                            }

                            fNewRoutineReminder = false;
                        }
                    });

            fDailyEditor.showTimeEditor();

        }
        else if (fRoutineModel.Type.equals(RoutineConstants.sTypeWeekly)) {

            // Same handling as the daily branch, with the weekly editor.
            fWeeklyEditor = new WeeklyRoutineReminderEditor(fContext, fMainLayout, routineReminderModel,
                    new RoutineRemindersTimeEditorCallbacks() {
                        @Override
                        public void onTimeEditorConfirmed(RoutineReminderModel routineReminderModel) {

                            fReminderTextsTime[index].setText(fRoutineModel.Reminders.getDetailTextForRoutineReminder(routineReminderModel));

                            setTextFromRoutineReminderModelAlarm(index, routineReminderModel);

                            fRoutineModel.Reminders.editRoutineReminder(routineReminderModel);

                            fNewRoutineReminder = false;

                            updateRoutineDetail();
                        }

                        @Override
                        public void onTimeEditorCanceled(RoutineReminderModel routineReminderModel) {
                            if (fNewRoutineReminder) {
                                onRoutineReminderModelAlarmDeleted(routineReminderModel);
                            }

                            fNewRoutineReminder = false;
                        }
                    });

            fWeeklyEditor.showTimeEditor();

        }
        else if (fRoutineModel.Type.equals(RoutineConstants.sTypeMonthly)) {

            // Same handling as the daily branch, with the monthly editor.
            fMonthlyEditor = new MonthlyRoutineReminderEditor(fContext, fMainLayout, routineReminderModel,
                    new RoutineRemindersTimeEditorCallbacks() {
                        @Override
                        public void onTimeEditorConfirmed(RoutineReminderModel routineReminderModel) {

                            fReminderTextsTime[index].setText(fRoutineModel.Reminders.getDetailTextForRoutineReminder(routineReminderModel));

                            setTextFromRoutineReminderModelAlarm(index, routineReminderModel);

                            fRoutineModel.Reminders.editRoutineReminder(routineReminderModel);

                            fNewRoutineReminder = false;

                            updateRoutineDetail();
                        }

                        @Override
                        public void onTimeEditorCanceled(RoutineReminderModel routineReminderModel) {
                            if (fNewRoutineReminder) {
                                onRoutineReminderModelAlarmDeleted(routineReminderModel);
                            }

                            fNewRoutineReminder = false;
                        }
                    });

            fMonthlyEditor.showTimeEditor();

        }
    }

    /**
     * Same ALARM or NOTIFICATION rule as the row build, applied to one row after an edit.
     */
    private void setTextFromRoutineReminderModelAlarm(int index, RoutineReminderModel routineReminderModel) {
        if (routineReminderModel.Alarm) {
            fReminderAlarms[index].setText("ALARM");
        } else {
            fReminderAlarms[index].setText("NOTIFICATION");
        }
    }

    /**
     * Deletion goes by model object, not by row. The list is then rebuilt because row positions
     * shift. If no remaining row is active and there is no none entry yet, one is added.
     */
    private void onRoutineReminderModelAlarmDeleted(RoutineReminderModel routineReminderModel) {

        //Remove current routine reminder model from routine model
        fRoutineModel.Reminders.deleteRoutineReminder(routineReminderModel);

        //Refresh list
        populateFromRoutineModel();

        //Check if ALL CheckBox are unselected so I add a reminder
        boolean activeExists = false;
        // Checks the rows of the rebuilt list, so the deleted reminder's box no longer counts.
        for(int i = 0; i < fReminderActive.length; i++) {
            if (fReminderActive[i].isChecked()) {
                activeExists = true;
                break;
            }
        }

        //Add no reminder, unless the entry is there already
        if (!activeExists && !fRoutineModel.Reminders.noRemindersForType(fRoutineModel.Type)) {
            noReminderChanged(true);
        }

        //Update routine detail text
        updateRoutineDetail();
    }

    //endregion VIEW

    //region CTR | Update DATA

    private void updateRoutineDetail() {

        // Skips reporting when no callback was given; the model changes stand either way.
        if (fRoutineResetsEditorCallback != null) {
            // The summary for all reminders of the current type comes from the reminders object
            // and is passed on as it is.
            String resetsAsText = fRoutineModel.Reminders.getDetailTextFromRoutineReminders(fRoutineModel.Type);
            fRoutineResetsEditorCallback.onRoutineRemindersChanged(resetsAsText);
        }
    }

    //endregion CTR | Update DATA

    //region HELPER

    private RoutineReminderModel getBestNextRoutineReminderForType(String RoutineReminderType) {

        // Picks a start value for a new reminder: daily always gets 12:00; weekly and monthly take
        // the first reset that no timed reminder matches, at 12:00, and fall back to a fixed
        // default. Any type other than daily or weekly takes the monthly path.
        RoutineReminderModel returnModel = null;

        //First simple version -> No differences between the different resets for daily
        if (RoutineReminderType.equals(RoutineConstants.sTypeDaily)) {
            // The model is built with fRoutineModel.Type rather than the parameter; the only
            // caller passes that same type.
            returnModel = new RoutineReminderModel(fContext, fRoutineModel.Id, fRoutineModel.Type,
                    "12:00");
            return returnModel;
        }

        //Get all resets and reminders for current RoutineReminder type and fill the one that as no reminder yet
        RoutineResetModel[] routineResetModels = fRoutineModel.Resets.getRoutineResetsForType(RoutineReminderType);
        RoutineReminderModel[] routineReminderModels = fRoutineModel.Reminders.getRoutineRemindersForType(RoutineReminderType);

        if (RoutineReminderType.equals(RoutineConstants.sTypeWeekly)) {

            // Example: resets on Monday and Thursday with one timed reminder on Monday. Monday's
            // flag turns false, Thursday's stays true, so the result is a Thursday 12:00 reminder.
            for(int i = 0; i < routineResetModels.length; i++) {

                // Stays true only when no timed reminder shares this reset's WeekDay.
                boolean reminderExistsForReset = true;

                for(int k = 0; k < routineReminderModels.length; k++) {

                    // Placeholder entries are skipped so they never count as covering a reset.
                    if (!routineReminderModels[k].Time.equals(RoutineConstants.sTimeNone) &&
                            !routineReminderModels[k].Time.equals(RoutineConstants.sTimeRandom)) {

                        if (routineResetModels[i].WeekDay.equals(routineReminderModels[k].WeekDay)) {
                            reminderExistsForReset = false;
                            break;
                        }
                    }
                }

                if (reminderExistsForReset) {
                    returnModel = new RoutineReminderModel(fContext, fRoutineModel.Id, fRoutineModel.Type,
                            routineResetModels[i].WeekDay, "12:00");
                    break;
                }
            }

            // Every reset already covered, or no resets at all: Monday at 12:00.
            if (returnModel == null) {
                returnModel = new RoutineReminderModel(fContext, fRoutineModel.Id, fRoutineModel.Type,
                        RoutineConstants.sWeekDayMonday, "12:00");
            }
        }
        else {

            //Monthly resets
            for(int i = 0; i < routineResetModels.length; i++) {

                // As in the weekly loop, true means no timed reminder matches this reset.
                boolean reminderExistsForReset = true;

                for(int k = 0; k < routineReminderModels.length; k++) {

                    if (!routineReminderModels[k].Time.equals(RoutineConstants.sTimeNone) &&
                            !routineReminderModels[k].Time.equals(RoutineConstants.sTimeRandom)) {

                        // Both MonthWeek and MonthDay must match; a reminder on the same day in a
                        // different week doesn't cover the reset.
                        if (routineResetModels[i].MonthWeek == routineReminderModels[k].MonthWeek &&
                                routineResetModels[i].MonthDay.equals(routineReminderModels[k].MonthDay)) {
                            reminderExistsForReset = false;
                            break;
                        }
                    }
                }

                if (reminderExistsForReset) {
                    returnModel = new RoutineReminderModel(fContext, fRoutineModel.Id, fRoutineModel.Type,
                            routineResetModels[i].MonthWeek, routineResetModels[i].MonthDay, "12:00");
                    break;
                }
            }

            // Fallback uses the sMonthDayWeekBOM and sMonthDayBOM constants at 12:00.
            if (returnModel == null) {
                returnModel = new RoutineReminderModel(fContext, fRoutineModel.Id, fRoutineModel.Type,
                        RoutineConstants.sMonthDayWeekBOM, RoutineConstants.sMonthDayBOM, "12:00");
            }
        }

        // Never null: each path either returns early or sets a fallback.
        return returnModel;
    }

    //endregion HELPER

    //region DROP DOWN

    public void showDropDown(int topToDependantID, int topMarginDP, int leftToDependantID, int leftMarginDP,
                             int rightToDependantID, int rightMarginDP) {

        // The card's layout params persist between calls. The upward anchor of showDropDownUp is
        // cleared, but other constraints set by another show method stay in effect, such as the
        // parent-bottom anchor and zero height from showDropDownAdaptive.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        // Top, left and right anchors and margins come from the caller; with the MATCH_CONSTRAINT
        // width the card spans from the left anchor to the right anchor.
        layoutParams.topToTop = topToDependantID;
        layoutParams.topMargin = Dimensions.pxFromDP(topMarginDP);
        layoutParams.leftToLeft = leftToDependantID;
        layoutParams.leftMargin = Dimensions.pxFromDP(leftMarginDP);
        layoutParams.rightToRight = rightToDependantID;
        layoutParams.rightMargin = Dimensions.pxFromDP(rightMarginDP);
        fMainEditorCard.setLayoutParams(layoutParams);

        // Card and backdrop are shown together; the backdrop click hides both.
        fMainEditorCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    /**
     * Like showDropDown, but the card's bottom is anchored to the parent at
     * bottomToDependantMarginDP, so its height follows the space left below the top anchor.
     */
    public void showDropDownAdaptive(int topToDependantID, int topMarginDP, int leftToDependantID, int leftMarginDP,
                                     int rightToDependantID, int rightMarginDP, int bottomToDependantMarginDP) {

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.topToTop = topToDependantID;
        layoutParams.topMargin = Dimensions.pxFromDP(topMarginDP);
        layoutParams.leftToLeft = leftToDependantID;
        layoutParams.leftMargin = Dimensions.pxFromDP(leftMarginDP);
        layoutParams.rightToRight = rightToDependantID;
        layoutParams.rightMargin = Dimensions.pxFromDP(rightMarginDP);
        // Match-constraint height with top and parent-bottom constraints stretches the card down to the bottom
        // margin instead of using fEditorHeight.
        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        layoutParams.bottomMargin = Dimensions.pxFromDP(bottomToDependantMarginDP);
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        fMainEditorCard.setLayoutParams(layoutParams);

        fMainEditorCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens upward: the card's bottom sits above the view given by bottomToDependantID. Its height
     * is whatever the params hold, fEditorHeight unless showDropDownAdaptive ran earlier.
     */
    public void showDropDownUp(int bottomToDependantID, int bottomMarginDP, int leftToDependantID, int leftMarginDP,
                               int rightToDependantID, int rightMarginDP) {

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
        // Top anchor cleared so the card is placed from its bottom anchor.
        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.bottomToTop = bottomToDependantID;
        layoutParams.bottomMargin = Dimensions.pxFromDP(bottomMarginDP);
        layoutParams.leftToLeft = leftToDependantID;
        layoutParams.leftMargin = Dimensions.pxFromDP(leftMarginDP);
        layoutParams.rightToRight = rightToDependantID;
        layoutParams.rightMargin = Dimensions.pxFromDP(rightMarginDP);
        fMainEditorCard.setLayoutParams(layoutParams);

        fMainEditorCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    //endregion DROP DOWN
}
