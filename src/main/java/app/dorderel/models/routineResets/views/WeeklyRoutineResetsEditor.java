/*
 * Builds and drives a drop-down panel where the user picks which weekdays a routine resets on. The
 * constructor creates every view once inside the given container and then marks the days that
 * already have a reset in the routine model. Afterwards, showDropDown or showDropDownUp anchors
 * and reveals the panel, and a tap on the backdrop hides it again. A tap on a day cell goes
 * through onDaySelected, which flips the shared fDaysSelected flag, adds or deletes the matching
 * reset in the model, reports the new detail text to the callback and recolors that cell. The flag
 * array and all view arrays are indexed by position in fWeekDays.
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

public class WeeklyRoutineResetsEditor {

    /**
     * One flag per weekday, index-aligned with fWeekDays. It is the editor's own record of the
     * selection, and onDaySelected keeps it in step with the model's resets.
     */
    private boolean[] fDaysSelected;

    /**
     * Top-row cells holding the day labels. They are built before the bottom row because each
     * bottom cell is constrained below the top cell at the same index.
     */
    private ConstraintLayout fMenuItemLayoutsTop[];
    /**
     * Bottom-row cells, the tappable ones; each carries a click listener bound to its day index.
     */
    private ConstraintLayout fMenuItemLayouts[];
    private CardView fSelectCardsTop[], fSelectCards[];
    private TextView fTextViewsTop[], fTextViews[];

    private ConstraintLayout fContainerLayout, fLayoutMainCard;
    private View fBackdropView;
    private CardView fMainEditorCard;

    /**
     * Day names from RoutineConstants, Monday first. These strings are both the visible labels and
     * the keys compared with RoutineResetModel.WeekDay and passed to the resets model.
     */
    private String[] fWeekDays;

    private Context fContext;
    private RoutineModel fRoutineModel;
    private RoutineResetsEditorCallbacks fRoutineResetsEditorCallback;

    /**
     * Card height in dp, converted to pixels when the card is laid out; the two rows inside take
     * 30 dp and 35 dp of it.
     */
    public final int fEditorHeight = 73;

    public WeeklyRoutineResetsEditor(Context context, ConstraintLayout containerLayout, RoutineModel routineModel, RoutineResetsEditorCallbacks routineResetsEditorCallback) {
        fContext = context;
        fContainerLayout = containerLayout;
        fRoutineModel = routineModel;
        fRoutineResetsEditorCallback = routineResetsEditorCallback;

        fWeekDays = new String[] {
                RoutineConstants.sWeekDayMonday,
                RoutineConstants.sWeekDayTuesday,
                RoutineConstants.sWeekDayWednesday,
                RoutineConstants.sWeekDayThursday,
                RoutineConstants.sWeekDayFriday,
                RoutineConstants.sWeekDaySaturday,
                RoutineConstants.sWeekDaySunday
        };

        // fWeekDays must be set before createViews, which sizes every array from its length.
        // createViews must run before selectFromRoutineModel, which writes fDaysSelected and
        // recolors the fTextViews and fSelectCards that createViews allocates.
        createViews();
        selectFromRoutineModel();
    }

    private void createViews() {
        // Backdrop covering the whole container, kept invisible until a show method runs.
        fBackdropView = new View(fContext);
        fContainerLayout.addView(fBackdropView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fBackdropView.getLayoutParams();
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBackdropView.setLayoutParams(layoutParams);
        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        // Backdrop and card get the same elevation. With equal elevation, the card, which is added
        // to the container afterwards, is drawn over the backdrop.
        fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
        fBackdropView.setVisibility(View.INVISIBLE);
        // Tapping outside the card hides both views but leaves the selection and the model as they
        // are.
        fBackdropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fBackdropView.setVisibility(View.INVISIBLE);
                fMainEditorCard.setVisibility(View.INVISIBLE);
            }
        });

        fMainEditorCard = new CardView(fContext);
        fContainerLayout.addView(fMainEditorCard);
        fMainEditorCard.setId(ViewId.getUniqueId());
        ConstraintLayout.LayoutParams layoutParamsCard = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
        // The width comes from the left and right constraints set in showDropDown or
        // showDropDownUp.
        layoutParamsCard.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        layoutParamsCard.height = Dimensions.pxFromDP(fEditorHeight);
        fMainEditorCard.setLayoutParams(layoutParamsCard);
        fMainEditorCard.setElevation(Dimensions.pxFromDP(1) + 1);
        fMainEditorCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        fMainEditorCard.setVisibility(View.INVISIBLE);
        // Consume clicks on the card so they don't close the editor.
        fMainEditorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Inner layout holding both rows; its 6 dp side margins inset the row cells from the card
        // edges.
        fLayoutMainCard = new ConstraintLayout(fContext);
        fMainEditorCard.addView(fLayoutMainCard);
        fLayoutMainCard.setId(ViewId.getUniqueId());
        FrameLayout.LayoutParams layoutMainCardParams = (FrameLayout.LayoutParams)fLayoutMainCard.getLayoutParams();
        layoutMainCardParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutMainCardParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutMainCardParams.leftMargin = Dimensions.pxFromDP(6);
        layoutMainCardParams.rightMargin = Dimensions.pxFromDP(6);
        fLayoutMainCard.setLayoutParams(layoutMainCardParams);

        // Every day starts unselected; selectFromRoutineModel then turns on the ones found in the
        // model.
        fDaysSelected = new boolean[fWeekDays.length];
        for (int iIndex = 0; iIndex < fDaysSelected.length; iIndex++) {
            fDaysSelected[iIndex] = false;
        }

        fMenuItemLayoutsTop = new ConstraintLayout[fWeekDays.length];
        fSelectCardsTop = new CardView[fWeekDays.length];
        fTextViewsTop = new TextView[fWeekDays.length];

        // Font loaded once and reused for all seven labels.
        Typeface typefaceLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);

        for (int iIndex = 0; iIndex < fWeekDays.length; iIndex++) {
            fMenuItemLayoutsTop[iIndex] = new ConstraintLayout(fContext);
            fLayoutMainCard.addView(fMenuItemLayoutsTop[iIndex]);
            // The id must be set here because the next iteration reads it through getId for its
            // leftToRight constraint, chaining the cells from left to right.
            fMenuItemLayoutsTop[iIndex].setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams menuItemLayoutParams = (ConstraintLayout.LayoutParams)fMenuItemLayoutsTop[iIndex].getLayoutParams();
            menuItemLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            if (iIndex == 0) {
                menuItemLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                menuItemLayoutParams.leftToRight = fMenuItemLayoutsTop[iIndex - 1].getId();
            }
            menuItemLayoutParams.height = Dimensions.pxFromDP(30);
            menuItemLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            // Each cell takes a seventh of the parent's width, about 0.143, so the seven cells
            // exactly fill one row.
            menuItemLayoutParams.matchConstraintPercentWidth = 1.0f / (float)fWeekDays.length;
            fMenuItemLayoutsTop[iIndex].setLayoutParams(menuItemLayoutParams);

            fSelectCardsTop[iIndex] = new CardView(fContext);
            fMenuItemLayoutsTop[iIndex].addView(fSelectCardsTop[iIndex]);
            ConstraintLayout.LayoutParams selectCardLayoutParams = (ConstraintLayout.LayoutParams) fSelectCardsTop[iIndex].getLayoutParams();
            selectCardLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            selectCardLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            // Edge cards get 4 dp at the row ends and 2 dp toward their neighbours. Adjacent cards
            // are therefore separated by 2 + 2 = 4 dp, the same as the edge gap.
            if (iIndex == 0) {
                selectCardLayoutParams.leftMargin = Dimensions.pxFromDP(4);
            } else {
                selectCardLayoutParams.leftMargin = Dimensions.pxFromDP(2);
            }
            if (iIndex == fWeekDays.length - 1) {
                selectCardLayoutParams.rightMargin = Dimensions.pxFromDP(4);
            } else {
                selectCardLayoutParams.rightMargin = Dimensions.pxFromDP(2);
            }
            selectCardLayoutParams.topMargin = Dimensions.pxFromDP(4);
            selectCardLayoutParams.bottomMargin = Dimensions.pxFromDP(2);
            fSelectCardsTop[iIndex].setLayoutParams(selectCardLayoutParams);
            fSelectCardsTop[iIndex].setRadius(Dimensions.pxFromDP(4));
            fSelectCardsTop[iIndex].setElevation(Dimensions.pxFromDP(0));

            fTextViewsTop[iIndex] = new TextView(fContext);
            fSelectCardsTop[iIndex].addView(fTextViewsTop[iIndex]);
            FrameLayout.LayoutParams textViewLayoutParams = (FrameLayout.LayoutParams) fTextViewsTop[iIndex].getLayoutParams();
            textViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            textViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            fTextViewsTop[iIndex].setLayoutParams(textViewLayoutParams);
            fTextViewsTop[iIndex].setText(fWeekDays[iIndex]);
            fTextViewsTop[iIndex].setTextSize(13);
            // With seven days the limit is 7 - 2 = 5. Indices 0 to 4 use the dark text color, and
            // indices 5 and 6, the last two entries (Saturday and Sunday), use the accent color.
            if (iIndex < fWeekDays.length - 2) {
                fTextViewsTop[iIndex].setTextColor(fContext.getColor(R.color.colorTextDark));
            } else {
                fTextViewsTop[iIndex].setTextColor(fContext.getColor(R.color.colorAccent));
            }
            fTextViewsTop[iIndex].setTypeface(typefaceLight);
            fTextViewsTop[iIndex].setGravity(Gravity.CENTER);
        }

        fMenuItemLayouts = new ConstraintLayout[fWeekDays.length];
        fSelectCards = new CardView[fWeekDays.length];
        fTextViews = new TextView[fWeekDays.length];

        for (int iIndex = 0; iIndex < fWeekDays.length; iIndex++) {
            fMenuItemLayouts[iIndex] = new ConstraintLayout(fContext);
            fLayoutMainCard.addView(fMenuItemLayouts[iIndex]);
            fMenuItemLayouts[iIndex].setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams menuItemLayoutParams = (ConstraintLayout.LayoutParams)fMenuItemLayouts[iIndex].getLayoutParams();
            // Each bottom cell sits directly under the top cell of the same index, so the two rows
            // line up column by column.
            menuItemLayoutParams.topToBottom = fMenuItemLayoutsTop[iIndex].getId();
            if (iIndex == 0) {
                menuItemLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                menuItemLayoutParams.leftToRight = fMenuItemLayouts[iIndex - 1].getId();
            }
            menuItemLayoutParams.height = Dimensions.pxFromDP(35);
            menuItemLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            menuItemLayoutParams.matchConstraintPercentWidth = 1.0f / (float)fWeekDays.length;
            fMenuItemLayouts[iIndex].setLayoutParams(menuItemLayoutParams);
            // Copied into a final local because the anonymous listener can only capture a final
            // value; each listener keeps its own day index.
            final int dayIndex = iIndex;
            fMenuItemLayouts[iIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDaySelected(dayIndex);
                }
            });

            fSelectCards[iIndex] = new CardView(fContext);
            fMenuItemLayouts[iIndex].addView(fSelectCards[iIndex]);
            ConstraintLayout.LayoutParams selectCardLayoutParams = (ConstraintLayout.LayoutParams) fSelectCards[iIndex].getLayoutParams();
            selectCardLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            selectCardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            selectCardLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            if (iIndex == 0) {
                selectCardLayoutParams.leftMargin = Dimensions.pxFromDP(4);
            } else {
                selectCardLayoutParams.leftMargin = Dimensions.pxFromDP(2);
            }
            if (iIndex == fWeekDays.length - 1) {
                selectCardLayoutParams.rightMargin = Dimensions.pxFromDP(4);
            } else {
                selectCardLayoutParams.rightMargin = Dimensions.pxFromDP(2);
            }
            selectCardLayoutParams.topMargin = Dimensions.pxFromDP(2);
            fSelectCards[iIndex].setLayoutParams(selectCardLayoutParams);
            fSelectCards[iIndex].setRadius(Dimensions.pxFromDP(4));
            fSelectCards[iIndex].setElevation(Dimensions.pxFromDP(0));
            // These initial colors match the unselected branch of colorDaySelected.
            fSelectCards[iIndex].setCardBackgroundColor(fContext.getColor(R.color.colorBackground));

            fTextViews[iIndex] = new TextView(fContext);
            fSelectCards[iIndex].addView(fTextViews[iIndex]);
            FrameLayout.LayoutParams textViewLayoutParams = (FrameLayout.LayoutParams) fTextViews[iIndex].getLayoutParams();
            // This TextView carries no text. It serves as a 12 dp square centred in the card, and
            // its background color shows whether the day is selected.
            textViewLayoutParams.width = Dimensions.pxFromDP(12);
            textViewLayoutParams.height = Dimensions.pxFromDP(12);
            textViewLayoutParams.gravity = Gravity.CENTER;
            fTextViews[iIndex].setLayoutParams(textViewLayoutParams);
            fTextViews[iIndex].setBackgroundColor(fContext.getColor(R.color.colorBackgroundDark));
        }
    }

    /**
     * Reads the resets stored for the routine's current type and marks each weekday that has one.
     * Days with no matching reset keep their current flag, so this method only ever turns flags
     * on. Example: resets for Monday and Friday set indices 0 and 4 and color those two cells.
     */
    public void selectFromRoutineModel() {
        RoutineResetModel[] routineResets = fRoutineModel.Resets.getRoutineResetsForType(fRoutineModel.Type);
        for (int iAt = 0; iAt < fWeekDays.length; iAt++) {
            for (int jAt = 0; jAt < routineResets.length; jAt++) {
                // Weekday strings are compared by value; break stops at the first reset matching
                // this day.
                if (routineResets[jAt].WeekDay.equals(fWeekDays[iAt])) {
                    fDaysSelected[iAt] = true;
                    colorDaySelected(iAt);
                    break;
                }
            }
        }
    }

    /**
     * Toggles one day, where dayIndex runs from 0 to 6 in fWeekDays order; any other index throws
     * from the array access. Deselecting removes the matching reset from the model and selecting
     * creates and adds a new one. In both cases the callback then receives the refreshed detail
     * text before the cell is recolored.
     */
    public void onDaySelected(int dayIndex) {
        if (fDaysSelected[dayIndex]) {
            // Counts the selected days to protect the last one. Example: with Monday and Wednesday
            // selected, tapping Wednesday counts 2 and clears it. Tapping Monday next counts 1 and
            // returns without changing the model, calling the callback or recoloring.
            int numSelected = 0;
            for (int iAt = 0; iAt < fDaysSelected.length; iAt++) {
                if (fDaysSelected[iAt]) numSelected++;
            }
            if (numSelected == 1) return;  //Need at least one selected.

            fDaysSelected[dayIndex] = false;
            // The reset is looked up by type and weekday string; if none is found, only the local
            // flag is cleared.
            RoutineResetModel routineReset = fRoutineModel.Resets.getRoutineReset(fRoutineModel.Type, fWeekDays[dayIndex]);
            if (routineReset != null) fRoutineModel.Resets.deleteRoutineReset(routineReset);
        } else {
            fDaysSelected[dayIndex] = true;
            // The new reset carries the routine's id and type, plus the weekday string as its day
            // key.
            RoutineResetModel routineReset = new RoutineResetModel(fContext, fRoutineModel.Id, fRoutineModel.Type, fWeekDays[dayIndex]);
            fRoutineModel.Resets.addRoutineReset(routineReset);
        }

        // Pass the updated detail text to the callback:
        if (fRoutineResetsEditorCallback != null) fRoutineResetsEditorCallback.onWeekdaySelected(fRoutineModel.Resets.getDetailTextFromRoutineResets(fRoutineModel.Type));
        // Recoloring runs after the model update and reads the flag just written above.
        colorDaySelected(dayIndex);
    }

    /**
     * Only the bottom-row indicator and its card change color; the top-row labels keep their fixed
     * colors.
     */
    private void colorDaySelected(int dayIndex) {
        if (fDaysSelected[dayIndex]) {
            fTextViews[dayIndex].setBackgroundColor(fContext.getColor(R.color.colorAccent));
            fSelectCards[dayIndex].setCardBackgroundColor(fContext.getColor(R.color.colorAccentLighter));
        } else {
            fTextViews[dayIndex].setBackgroundColor(fContext.getColor(R.color.colorBackgroundDark));
            fSelectCards[dayIndex].setCardBackgroundColor(fContext.getColor(R.color.colorBackground));
        }
    }

    /**
     * Anchors the card's top to topConstraintId and its sides to the given left and right views,
     * then shows the card and the backdrop. topMargin is applied as given, in pixels, while
     * leftMargin and rightMarginDP are converted from dp. bottomToTop is cleared first so that a
     * constraint left by an earlier showDropDownUp does not pin the card from both sides.
     */
    public void showDropDown(int topConstraintId, int topMargin, int leftConstraintId, int leftMargin, int rightConstraintId, int rightMarginDP) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.topToTop = topConstraintId;
        layoutParams.topMargin = topMargin;
        layoutParams.leftToLeft = leftConstraintId;
        layoutParams.leftMargin = Dimensions.pxFromDP(leftMargin);
        layoutParams.rightToRight = rightConstraintId;
        layoutParams.rightMargin = Dimensions.pxFromDP(rightMarginDP);
        fMainEditorCard.setLayoutParams(layoutParams);
        fMainEditorCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the card above the anchor: its bottom is placed against the top of topConstraintId,
     * with a gap of bottomMarginDP. topToTop is cleared so that a constraint left by showDropDown
     * does not conflict, and all three margins are converted from dp.
     */
    public void showDropDownUp(int topConstraintId, int bottomMarginDP, int leftConstraintId, int leftMarginDP, int rightConstraintId, int rightMarginDP) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.bottomToTop = topConstraintId;
        layoutParams.bottomMargin = Dimensions.pxFromDP(bottomMarginDP);
        layoutParams.leftToLeft = leftConstraintId;
        layoutParams.leftMargin = Dimensions.pxFromDP(leftMarginDP);
        layoutParams.rightToRight = rightConstraintId;
        layoutParams.rightMargin = Dimensions.pxFromDP(rightMarginDP);
        fMainEditorCard.setLayoutParams(layoutParams);
        fMainEditorCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

}
