/*
 * Builds and runs a dropdown editor for choosing on which days of the month a routine resets. It
 * draws a grid of five week numbers by seven weekdays plus a "Beginning of month" option on a
 * card, laid over a dimming backdrop inside the given container. The constructor sets up the week
 * and day keys, builds every view with createViews, then marks the resets the routine model
 * already holds through selectFromRoutineModel. A click on a day cell or on the beginning-of-month
 * option toggles the matching flag, adds or deletes a RoutineResetModel through
 * fRoutineModel.Resets, sends the rebuilt detail text to the callback and recolors the option, but
 * it never removes the last remaining selection. showDropDown or showDropDownUp anchors the card
 * and shows it with the backdrop, and a tap on the backdrop hides both again.
 */
package app.dorderel.models.routineResets.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.data.RoutineConstants;
import app.dorderel.models.routineResets.RoutineResetModel;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

/**
 * The flags in fDaysSelected and fBOMSelected are kept in step with fRoutineModel.Resets by the
 * click handlers, so the grid always reflects what is stored for the routine's type.
 */
public class MonthlyRoutineResetsEditor {
    //Initialization
    private Context fContext;
    /**
     * Backdrop and card are added to this layout as extra children, so it must be a
     * ConstraintLayout that can hold a full-size overlay.
     */
    private ConstraintLayout fContainerLayout;

    //Model
    private RoutineModel fRoutineModel;
    /**
     * May be null; each use is guarded, and the editor still updates the model without it.
     */
    private RoutineResetsEditorCallbacks fRoutineResetsEditorCallback;

    //View
    //  Backdrop
    private View fBackdropView;
    //  Small dropdown
    public final int fEditorHeight = 244;
    /**
     * Holds the whole grid; it starts invisible and only the show methods give it its left, right
     * and vertical anchors.
     */
    private CardView fMainEditorCard;
    private ConstraintLayout fLayoutMainCard;
    /**
     * The three view grids are one row and one column larger than the selection grid: row 0 holds
     * weekday headers, column 0 holds week labels, and view cell [r][c] with r and c above 0
     * stands for fDaysSelected[r - 1][c - 1].
     */
    private ConstraintLayout[][] fMenuItemLayouts;
    private CardView[][] fSelectCards;
    private TextView[][] fTextViews;
    private ConstraintLayout fBOMLayout;
    private CardView fCardBOM;
    private TextView fTextBOM;
    private TextView fTextDescriptionBOM;

    //Properties
    private int[] fMonthWeeks;
    /**
     * Each entry is both the header text of its column and the key compared with
     * RoutineResetModel.MonthDay, so their order fixes the column of each day.
     */
    private String[] fWeekDays;
    /**
     * Indexed [week index][day index], zero-based, one less in each direction than the view grids.
     */
    private boolean[][] fDaysSelected;
    private boolean fBOMSelected;
    /**
     * Top margin in dp of the header row that leaves room for the beginning-of-month row: the
     * header card adds 4dp more, so the visible header starts at 40dp, exactly where the 34dp
     * beginning-of-month row placed 6dp from the top ends.
     */
    private final int fCheckboxAddition = 36;

    /**
     * Adds views to the container at once, so the container must already exist; the routine
     * model's Resets must be usable because selectFromRoutineModel reads it during construction.
     */
    public MonthlyRoutineResetsEditor(Context context, ConstraintLayout containerLayout, RoutineModel routineModel, RoutineResetsEditorCallbacks routineResetsEditorCallback) {
        fContext = context;
        fContainerLayout = containerLayout;
        fRoutineModel = routineModel;
        fRoutineResetsEditorCallback = routineResetsEditorCallback;

        //Properties
        fMonthWeeks = new int[]{
                RoutineConstants.sMonthDayWeek1,
                RoutineConstants.sMonthDayWeek2,
                RoutineConstants.sMonthDayWeek3,
                RoutineConstants.sMonthDayWeek4,
                RoutineConstants.sMonthDayWeek5
        };

        // The week and day arrays must be filled before createViews, whose array sizes and labels
        // are taken from their lengths.
        fWeekDays = new String[]{
                RoutineConstants.sMonthDayMonday,
                RoutineConstants.sMonthDayTuesday,
                RoutineConstants.sMonthDayWednesday,
                RoutineConstants.sMonthDayThursday,
                RoutineConstants.sMonthDayFriday,
                RoutineConstants.sMonthDaySaturday,
                RoutineConstants.sMonthDaySunday
        };

        //Initialize editor
        createViews();
        // Must run after createViews, since marking a selection recolors views that createViews
        // creates.
        selectFromRoutineModel();
    }

    /**
     * Creates the backdrop, the card, the grid of header, label and checkbox cells and the
     * beginning-of-month row, and wires their click handlers.
     */
    private void createViews() {
        //BACKDROP
        fBackdropView = new View(fContext);
        // Added before its params are read: the container then assigns default
        // ConstraintLayout.LayoutParams, so the cast below works.
        fContainerLayout.addView(fBackdropView);
        {
            ConstraintLayout.LayoutParams baseParams = (ConstraintLayout.LayoutParams) fBackdropView.getLayoutParams();
            baseParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            baseParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            baseParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            baseParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            baseParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            baseParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            fBackdropView.setLayoutParams(baseParams);
            fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
            // Raised to the same elevation as the card; the card is added afterwards, so at equal
            // elevation it draws above the backdrop while both sit above the container's other
            // children.
            fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
            // Stays hidden until one of the show methods makes it visible.
            fBackdropView.setVisibility(View.INVISIBLE);

            //FUNCTION
            fBackdropView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing sends no callback; each change was already saved and reported when
                    // its option was clicked.
                    fBackdropView.setVisibility(View.INVISIBLE);
                    fMainEditorCard.setVisibility(View.INVISIBLE);
                }
            });
        }

        //SMALL DROPDOWN
        fMainEditorCard = new CardView(fContext);
        fContainerLayout.addView(fMainEditorCard);
        {
            fMainEditorCard.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams baseParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
            // The left and right anchors are set only in showDropDown and showDropDownUp.
            baseParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            // A fixed height of 244dp; the rows need 36 + 32 + 5 × 34 = 238dp, so the grid fits
            // inside the card.
            baseParams.height = Dimensions.pxFromDP(fEditorHeight);
            fMainEditorCard.setLayoutParams(baseParams);
            fMainEditorCard.setElevation(Dimensions.pxFromDP(1) + 1);
            fMainEditorCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
            fMainEditorCard.setVisibility(View.INVISIBLE);

            //FUNCTION
            fMainEditorCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Consume clicks so they don't reach the backdrop
                }
            });

            //Card main layout
            fLayoutMainCard = new ConstraintLayout(fContext);
            fMainEditorCard.addView(fLayoutMainCard);
            {
                fLayoutMainCard.setId(ViewId.getUniqueId());
                // CardView is a FrameLayout, so its child receives FrameLayout.LayoutParams rather
                // than ConstraintLayout ones.
                FrameLayout.LayoutParams cardMainLayoutParams = (FrameLayout.LayoutParams) fLayoutMainCard.getLayoutParams();
                cardMainLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                cardMainLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                cardMainLayoutParams.leftMargin = Dimensions.pxFromDP(2);
                cardMainLayoutParams.rightMargin = Dimensions.pxFromDP(6);
                fLayoutMainCard.setLayoutParams(cardMainLayoutParams);
            }

            // Loaded once and shared by every text view in the grid and the description.
            Typeface fontUbuntu = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
            //Setup values layout
            {
                //Initialize values
                fDaysSelected = new boolean[fMonthWeeks.length][fWeekDays.length];
                // Every day starts unselected; selectFromRoutineModel sets the stored ones after
                // the views exist.
                for (int weekIndex = 0; weekIndex < fMonthWeeks.length; weekIndex++) {
                    for (int dayIndex = 0; dayIndex < fWeekDays.length; dayIndex++) {
                        fDaysSelected[weekIndex][dayIndex] = false;
                    }
                }

                // The extra row and column hold the weekday headers and week labels.
                fMenuItemLayouts = new ConstraintLayout[fMonthWeeks.length + 1][fWeekDays.length + 1];
                fSelectCards = new CardView[fMonthWeeks.length + 1][fWeekDays.length + 1];
                fTextViews = new TextView[fMonthWeeks.length + 1][fWeekDays.length + 1];

                // Built row by row, left to right, because each cell anchors to the cell above and
                // the cell to its left, whose ids must already be assigned.
                for (int vRow = 0; vRow < fMonthWeeks.length + 1; vRow++) {
                    for (int vColumn = 0; vColumn < fWeekDays.length + 1; vColumn++) {
                        //Menu item general layout
                        fMenuItemLayouts[vRow][vColumn] = new ConstraintLayout(fContext);
                        fLayoutMainCard.addView(fMenuItemLayouts[vRow][vColumn]);
                        {
                            fMenuItemLayouts[vRow][vColumn].setId(ViewId.getUniqueId());
                            ConstraintLayout.LayoutParams menuItemLayoutParams = (ConstraintLayout.LayoutParams) fMenuItemLayouts[vRow][vColumn].getLayoutParams();
                            // Header row cells hang from the top of the card, pushed down by
                            // fCheckboxAddition; the cells of later rows hang from the bottom of
                            // the cell above.
                            if (vRow == 0) {
                                menuItemLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                                if (vColumn == 0) {
                                    menuItemLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                                } else {
                                    menuItemLayoutParams.leftToRight = fMenuItemLayouts[vRow][vColumn - 1].getId();
                                }
                                menuItemLayoutParams.topMargin = Dimensions.pxFromDP(fCheckboxAddition);
                                menuItemLayoutParams.height = Dimensions.pxFromDP(32);
                            } else {
                                menuItemLayoutParams.topToBottom = fMenuItemLayouts[vRow - 1][vColumn].getId();
                                if (vColumn == 0) {
                                    // Column 0 of later rows lines up with column 0 above, which
                                    // chains back to the card's left edge.
                                    menuItemLayoutParams.leftToLeft = fMenuItemLayouts[vRow - 1][vColumn].getId();
                                } else {
                                    menuItemLayoutParams.leftToRight = fMenuItemLayouts[vRow][vColumn - 1].getId();
                                }
                                menuItemLayoutParams.height = Dimensions.pxFromDP(34);
                            }
                            menuItemLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                            // Eight columns each take 1/(7 + 1) = 0.125 of the width, so together
                            // they fill the card.
                            menuItemLayoutParams.matchConstraintPercentWidth = 1f / (fWeekDays.length + 1);
                            fMenuItemLayouts[vRow][vColumn].setLayoutParams(menuItemLayoutParams);
                        }

                        //Select background
                        fSelectCards[vRow][vColumn] = new CardView(fContext);
                        fMenuItemLayouts[vRow][vColumn].addView(fSelectCards[vRow][vColumn]);
                        {
                            ConstraintLayout.LayoutParams selectCardLayoutParams = (ConstraintLayout.LayoutParams) fSelectCards[vRow][vColumn].getLayoutParams();
                            selectCardLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                            selectCardLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                            selectCardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                            selectCardLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                            selectCardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                            selectCardLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                            // Header cards get 4dp at the top instead of 2dp, which keeps them
                            // clear of the beginning-of-month row.
                            if (vRow == 0) {
                                selectCardLayoutParams.topMargin = Dimensions.pxFromDP(4);
                            } else {
                                selectCardLayoutParams.topMargin = Dimensions.pxFromDP(2);
                            }
                            selectCardLayoutParams.bottomMargin = Dimensions.pxFromDP(2);
                            selectCardLayoutParams.leftMargin = Dimensions.pxFromDP(2);
                            selectCardLayoutParams.rightMargin = Dimensions.pxFromDP(2);
                            fSelectCards[vRow][vColumn].setLayoutParams(selectCardLayoutParams);
                            fSelectCards[vRow][vColumn].setRadius(Dimensions.pxFromDP(4));
                            fSelectCards[vRow][vColumn].setElevation(Dimensions.pxFromDP(0));
                        }

                        //Text view
                        fTextViews[vRow][vColumn] = new TextView(fContext);
                        fSelectCards[vRow][vColumn].addView(fTextViews[vRow][vColumn]);
                        {
                            FrameLayout.LayoutParams textViewLayoutParams = (FrameLayout.LayoutParams) fTextViews[vRow][vColumn].getLayoutParams();
                            textViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            textViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            fTextViews[vRow][vColumn].setLayoutParams(textViewLayoutParams);

                            //Text
                            if (vColumn == 0) {
                                if (vRow > 0) {
                                    fTextViews[vRow][vColumn].setText(Integer.toString(fMonthWeeks[vRow - 1]) + ".");
                                }
                            } else {
                                if (vRow == 0) {
                                    fTextViews[vRow][vColumn].setText(fWeekDays[vColumn - 1]);
                                } else {
                                    // Unselected look of a day cell; colorDaySelected switches it
                                    // to the accent colors.
                                    fSelectCards[vRow][vColumn].setCardBackgroundColor(fContext.getColor(R.color.colorBackground));

                                    FrameLayout.LayoutParams checkboxLayoutParams = (FrameLayout.LayoutParams) fTextViews[vRow][vColumn].getLayoutParams();
                                    checkboxLayoutParams.width = Dimensions.pxFromDP(12);
                                    checkboxLayoutParams.height = Dimensions.pxFromDP(12);
                                    checkboxLayoutParams.gravity = Gravity.CENTER;
                                    fTextViews[vRow][vColumn].setLayoutParams(checkboxLayoutParams);
                                    fTextViews[vRow][vColumn].setBackgroundColor(fContext.getColor(R.color.colorBackgroundDark));
                                }
                            }

                            //Text size
                            if (vRow == 0) {
                                fTextViews[vRow][vColumn].setTextSize(13);
                            } else {
                                fTextViews[vRow][vColumn].setTextSize(14);
                            }

                            //Color
                            if (vRow == 0) {
                                // With eight columns the test is vColumn < 6, so the corner and
                                // the first five weekday headers use the dark text color and the
                                // last two columns use the accent color.
                                if (vColumn < fWeekDays.length + 1 - 2) {
                                    fTextViews[vRow][vColumn].setTextColor(fContext.getColor(R.color.colorTextDark));
                                } else {
                                    fTextViews[vRow][vColumn].setTextColor(fContext.getColor(R.color.colorAccent));
                                }
                            } else {
                                fTextViews[vRow][vColumn].setTextColor(fContext.getColor(R.color.colorTextDark));
                            }
                            //Typeface
                            fTextViews[vRow][vColumn].setTypeface(fontUbuntu);
                            //Gravity
                            fTextViews[vRow][vColumn].setGravity(Gravity.CENTER);
                        }

                        //Functionality
                        if (vColumn > 0 && vRow > 0) {
                            final int dayIndex = vColumn - 1;
                            final int weekIndex = vRow - 1;
                            fMenuItemLayouts[vRow][vColumn].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onDaySelected(weekIndex, dayIndex);
                                }
                            });
                        }
                    }
                }
            }

            //Beginning of month
            fBOMLayout = new ConstraintLayout(fContext);
            fLayoutMainCard.addView(fBOMLayout);
            {
                fBOMLayout.setId(ViewId.getUniqueId());
                ConstraintLayout.LayoutParams bomLayoutParams = (ConstraintLayout.LayoutParams) fBOMLayout.getLayoutParams();
                bomLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                bomLayoutParams.topMargin = Dimensions.pxFromDP(6);
                // Spans exactly the width of the first day column in the week-1 row and sits above
                // the header row.
                bomLayoutParams.leftToLeft = fMenuItemLayouts[1][1].getId();
                bomLayoutParams.rightToRight = fMenuItemLayouts[1][1].getId();
                bomLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                bomLayoutParams.height = Dimensions.pxFromDP(34);
                fBOMLayout.setLayoutParams(bomLayoutParams);

                //CardView (same as in main layout)
                fCardBOM = new CardView(fContext);
                fBOMLayout.addView(fCardBOM);
                {
                    fCardBOM.setId(ViewId.getUniqueId());
                    ConstraintLayout.LayoutParams cardLayoutParams = (ConstraintLayout.LayoutParams) fCardBOM.getLayoutParams();
                    cardLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    cardLayoutParams.topMargin = Dimensions.pxFromDP(2);
                    cardLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    cardLayoutParams.leftMargin = Dimensions.pxFromDP(2);
                    cardLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    cardLayoutParams.rightMargin = Dimensions.pxFromDP(2);
                    cardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    cardLayoutParams.bottomMargin = Dimensions.pxFromDP(2);
                    cardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                    cardLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                    fCardBOM.setLayoutParams(cardLayoutParams);
                    fCardBOM.setRadius(Dimensions.pxFromDP(4));
                    fCardBOM.setElevation(Dimensions.pxFromDP(0));
                    // Uses the same unselected card and checkbox colors as a day cell, so
                    // colorBOMSelected can restyle it the same way.
                    fCardBOM.setCardBackgroundColor(fContext.getColor(R.color.colorBackground));
                    {
                        //Text-view
                        fTextBOM = new TextView(fContext);
                        fCardBOM.addView(fTextBOM);
                        {
                            FrameLayout.LayoutParams checkboxLayoutParams = (FrameLayout.LayoutParams) fTextBOM.getLayoutParams();
                            checkboxLayoutParams.width = Dimensions.pxFromDP(12);
                            checkboxLayoutParams.height = Dimensions.pxFromDP(12);
                            checkboxLayoutParams.gravity = Gravity.CENTER;
                            fTextBOM.setLayoutParams(checkboxLayoutParams);
                            fTextBOM.setBackgroundColor(fContext.getColor(R.color.colorBackgroundDark));
                        }
                    }
                }

                //Text
                fTextDescriptionBOM = new TextView(fContext);
                fLayoutMainCard.addView(fTextDescriptionBOM);
                {
                    fTextDescriptionBOM.setId(ViewId.getUniqueId());
                    ConstraintLayout.LayoutParams descriptionLayoutParams = (ConstraintLayout.LayoutParams) fTextDescriptionBOM.getLayoutParams();
                    // Top and bottom both tied to the option box, so the label is vertically
                    // centered beside it.
                    descriptionLayoutParams.topToTop = fBOMLayout.getId();
                    descriptionLayoutParams.leftToRight = fBOMLayout.getId();
                    descriptionLayoutParams.leftMargin = Dimensions.pxFromDP(4);
                    descriptionLayoutParams.bottomToBottom = fBOMLayout.getId();
                    fTextDescriptionBOM.setLayoutParams(descriptionLayoutParams);
                    fTextDescriptionBOM.setText("Beginning of month");
                    fTextDescriptionBOM.setTypeface(fontUbuntu);
                    fTextDescriptionBOM.setTextSize(14);
                    fTextDescriptionBOM.setTextColor(fContext.getColor(R.color.colorTextDark));
                }

                //Function
                fBOMSelected = false;
                fBOMLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBOMSelected();
                    }
                });
            }
        }
    }

    /**
     * Reads the routine's resets for its current type and marks the beginning-of-month option and
     * each matching grid cell, only ever setting flags to true.
     */
    public void selectFromRoutineModel() {
        RoutineResetModel[] allResets = fRoutineModel.Resets.getRoutineResetsForType(fRoutineModel.Type);
        for (int index = 0; index < allResets.length; index++) {
            // The beginning-of-month entry is recognised by its MonthDay key alone; its MonthWeek
            // is not checked here.
            if (allResets[index].MonthDay.equals(RoutineConstants.sMonthDayBOM)) {
                fBOMSelected = true;
                colorBOMSelected();
                break;
            }
        }
        // Each of the 35 cells scans all resets and stops at the first one whose week number and
        // day key both match.
        for (int vRow = 0; vRow < fMonthWeeks.length; vRow++) {
            for (int vColumn = 0; vColumn < fWeekDays.length; vColumn++) {
                for (int index = 0; index < allResets.length; index++) {
                    if (allResets[index].MonthWeek == fMonthWeeks[vRow] && allResets[index].MonthDay.equals(fWeekDays[vColumn])) {
                        fDaysSelected[vRow][vColumn] = true;
                        colorDaySelected(vRow, vColumn);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Toggles one day, with zero-based indices (week 0 to 4, day 0 to 6), updates the stored
     * resets and the callback, then recolors the cell.
     */
    public void onDaySelected(int weekIndex, int dayIndex) {
        if (fDaysSelected[weekIndex][dayIndex] == true) {
            //Day already selected -> deselect
            int selectedCount = 0;
            for (int vRow = 0; vRow < fDaysSelected.length; vRow++) {
                for (int vColumn = 0; vColumn < fDaysSelected[0].length; vColumn++) {
                    if (fDaysSelected[vRow][vColumn] == true) {
                        selectedCount++;
                    }
                }
            }
            if (fBOMSelected == true) {
                selectedCount++;
            }
            if (selectedCount == 1) {
                //There needs to be at least one day selected -> do nothing
                return;
            }

            //Save
            fDaysSelected[weekIndex][dayIndex] = false;

            //Delete routine reset in data base
            RoutineResetModel thisWeekDayRoutineReset = fRoutineModel.Resets.getRoutineReset(fRoutineModel.Type, fMonthWeeks[weekIndex], fWeekDays[dayIndex]);
            if (thisWeekDayRoutineReset != null) {
                fRoutineModel.Resets.deleteRoutineReset(thisWeekDayRoutineReset);
            }
        } else {
            fDaysSelected[weekIndex][dayIndex] = true;

            //Add routine reset to data base
            RoutineResetModel newModel = new RoutineResetModel(fContext, fRoutineModel.Id, fRoutineModel.Type, fMonthWeeks[weekIndex], fWeekDays[dayIndex]);
            fRoutineModel.Resets.addRoutineReset(newModel);
        }

        // The detail text is rebuilt from the model after the change, so the callback always sees
        // the updated set of resets.
        if (fRoutineResetsEditorCallback != null) {
            fRoutineResetsEditorCallback.onWeekdaySelected(fRoutineModel.Resets.getDetailTextFromRoutineResets(fRoutineModel.Type));
        }
        //Color change
        colorDaySelected(weekIndex, dayIndex);
    }

    /**
     * Paints one day cell from its flag, adding 1 to both indices to skip the header row and the
     * label column.
     */
    private void colorDaySelected(int weekIndex, int dayIndex) {
        if (fDaysSelected[weekIndex][dayIndex] == true) {
            //Checkbox colored
            fTextViews[weekIndex + 1][dayIndex + 1].setBackgroundColor(fContext.getColor(R.color.colorAccent));

            //Selection color
            fSelectCards[weekIndex + 1][dayIndex + 1].setCardBackgroundColor(fContext.getColor(R.color.colorAccentLighter));
        } else {
            //Checkbox not colored
            fTextViews[weekIndex + 1][dayIndex + 1].setBackgroundColor(fContext.getColor(R.color.colorBackgroundDark));

            //Remove selection color
            fSelectCards[weekIndex + 1][dayIndex + 1].setCardBackgroundColor(fContext.getColor(R.color.colorBackground));
        }
    }

    /**
     * Toggles the beginning-of-month option, updates the stored resets and the callback, then
     * recolors the option.
     */
    private void onBOMSelected() {
        if (fBOMSelected == false) {
            //Select BOM
            fBOMSelected = true;

            //Add routine reset to data base
            RoutineResetModel newModel = new RoutineResetModel(fContext, fRoutineModel.Id, fRoutineModel.Type, RoutineConstants.sMonthDayWeekBOM, RoutineConstants.sMonthDayBOM);
            fRoutineModel.Resets.addRoutineReset(newModel);
        } else {
            // Only day cells are counted, because the option being removed is itself a selection;
            // with zero days it is the last one, and the click is ignored.
            int selectedCount = 0;
            for (int vRow = 0; vRow < fDaysSelected.length; vRow++) {
                for (int vColumn = 0; vColumn < fDaysSelected[0].length; vColumn++) {
                    if (fDaysSelected[vRow][vColumn] == true) {
                        selectedCount++;
                    }
                }
            }
            if (selectedCount == 0) {
                //There needs to be at least one day selected -> do nothing
                return;
            }

            //Deselect BOM
            fBOMSelected = false;

            //Delete routine reset in data base
            RoutineResetModel thisWeekDayRoutineReset = fRoutineModel.Resets.getRoutineReset(fRoutineModel.Type, RoutineConstants.sMonthDayWeekBOM, RoutineConstants.sMonthDayBOM);
            if (thisWeekDayRoutineReset != null) {
                fRoutineModel.Resets.deleteRoutineReset(thisWeekDayRoutineReset);
            }
        }

        if (fRoutineResetsEditorCallback != null) {
            fRoutineResetsEditorCallback.onWeekdaySelected(fRoutineModel.Resets.getDetailTextFromRoutineResets(fRoutineModel.Type));
        }
        //Update color
        colorBOMSelected();
    }

    /**
     * Only the checkbox and card colors depend on the flag; the description text keeps the same
     * color in both states.
     */
    private void colorBOMSelected() {
        if (fBOMSelected == true) {
            //Checkbox colored
            fTextBOM.setBackgroundColor(fContext.getColor(R.color.colorAccent));

            //Selection color
            fCardBOM.setCardBackgroundColor(fContext.getColor(R.color.colorAccentLighter));
            fTextDescriptionBOM.setTextColor(fContext.getColor(R.color.colorTextDark));
        } else {
            //Checkbox not colored
            fTextBOM.setBackgroundColor(fContext.getColor(R.color.colorBackgroundDark));

            //Selection color
            fCardBOM.setCardBackgroundColor(fContext.getColor(R.color.colorBackground));
            fTextDescriptionBOM.setTextColor(fContext.getColor(R.color.colorTextDark));
        }
    }

    /**
     * Opens the card below an anchor: its top is tied to the top of anchorViewId, its left edge to
     * anchorViewHAlign and its right edge to rightHAlign (view ids or PARENT_ID). anchorViewVAlign
     * is used unchanged as the top margin in pixels, while the side margins are converted from dp.
     */
    public void showDropDown(int anchorViewId, int anchorViewVAlign, int anchorViewHAlign, int leftMarginDP, int rightHAlign, int rightMarginDP) {
        ConstraintLayout.LayoutParams cardLayoutParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
        // Clears any bottom anchor left by showDropDownUp, which would otherwise apply a second
        // vertical constraint to the card.
        cardLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        cardLayoutParams.topToTop = anchorViewId;
        cardLayoutParams.topMargin = anchorViewVAlign;
        // With width MATCH_CONSTRAINT, the card stretches between these left and right anchors
        // minus the margins.
        cardLayoutParams.leftToLeft = anchorViewHAlign;
        cardLayoutParams.leftMargin = Dimensions.pxFromDP(leftMarginDP);
        cardLayoutParams.rightToRight = rightHAlign;
        cardLayoutParams.rightMargin = Dimensions.pxFromDP(rightMarginDP);
        fMainEditorCard.setLayoutParams(cardLayoutParams);
        fMainEditorCard.setVisibility(View.VISIBLE);
        // The backdrop is shown with the card so that a tap outside the card closes both.
        fBackdropView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the card above an anchor: its bottom is tied to the top of anchorViewId, with
     * anchorViewVAlign converted from dp as the gap, and the side anchors work as in showDropDown.
     */
    public void showDropDownUp(int anchorViewId, int anchorViewVAlign, int anchorViewHAlign, int leftMarginDP, int rightHAlign, int rightMarginDP) {
        ConstraintLayout.LayoutParams cardLayoutParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
        // Clears the top anchor left by showDropDown so that only the bottom constraint positions
        // the card.
        cardLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        cardLayoutParams.bottomToTop = anchorViewId;
        cardLayoutParams.bottomMargin = Dimensions.pxFromDP(anchorViewVAlign);
        cardLayoutParams.leftToLeft = anchorViewHAlign;
        cardLayoutParams.leftMargin = Dimensions.pxFromDP(leftMarginDP);
        cardLayoutParams.rightToRight = rightHAlign;
        cardLayoutParams.rightMargin = Dimensions.pxFromDP(rightMarginDP);
        fMainEditorCard.setLayoutParams(cardLayoutParams);
        fMainEditorCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }
}
