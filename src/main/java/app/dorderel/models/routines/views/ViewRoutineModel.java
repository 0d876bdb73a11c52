/*
 * Builds and maintains one card view for a single routine, drawn from a RoutineModel that is
 * shared with the caller. The constructor first creates the view tree in code and then styles it
 * from the model's caption, description, type, reminders, category and Completed flag. One of the
 * two place methods then moves the card into a parent ConstraintLayout, anchors it to another
 * view, sizes it from which optional rows are shown, and wires tap and check listeners that write
 * Completed back into the model and notify the callbacks. After the model changes,
 * updateStateFromRoutineModel re-reads it, and colorCheckBox and setRoutineResetsText restyle the
 * card for the completed or open state.
 */
package app.dorderel.models.routines.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.data.RoutineConstants;
import app.dorderel.data.routines.RoutinesDataManipulator;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

/**
 * One instance owns one card. The model object is held by reference, so changes made elsewhere
 * show up only after updateStateFromRoutineModel or a place method runs. Listener writes to
 * Completed are likewise seen by every other holder of the same model.
 */
public class ViewRoutineModel {
    //##############
    // Declarations
    //##############

    // App Context
    private Context fContext;

    // Routine View Calculations
    private final int fOnlyCaptionCardHeight = 50;
    /**
     * Card heights in dp: a base of 50 for a caption alone or 65 with a description, plus 6 when
     * the resets row shows and 8 when the reminders row shows. For example, a non-daily routine
     * with a description and reminders gets 65 + 6 + 8 = 79dp, and a daily routine with neither
     * gets 50dp.
     */
    private final int fCaptionAndDescriptionCardHeight = 65;
    private final int fResetsHeightAddition = 6;
    private final int fRemindersHeightAddition = 8;

    //RoutinesDataManipulator
    private RoutinesDataManipulator fRoutinesDataManipulator;

    // The View Model
    public RoutineModel fRoutineModel;

    // Views
    public CardView CardRoutineCard;
    /**
     * These view fields are filled by createViews and are public, so callers can reach the card
     * and its children directly. The nesting is card > LayoutRoutineCardLayout > (CategoryColor,
     * LayoutText, padding view, checkbox), with the text rows inside LayoutText.
     */
    public ConstraintLayout LayoutRoutineCardLayout;
    public View CategoryColor;
    public View CheckRoutineCompletedLeftPadding;
    public CheckBox CheckRoutineCompleted;
    public ConstraintLayout LayoutText;
    public TextView TextRoutineCaption;
    public TextView TextRoutineDescription;
    public TextView RoutineResets;
    /**
     * An invisible helper that sits between RoutineResets and the caption. Its bottom is pinned
     * 1dp above the bottom of RoutineResets, and the caption's top follows that helper bottom.
     */
    private View RoutineResetsMarginHelper;
    public ImageView IconRoutineReminders;
    public TextView RoutineReminders;

    //##############
    // Constructor
    //##############


    public ViewRoutineModel(Context aContext, RoutineModel aRoutineModel, RoutinesDataManipulator aRoutinesDataManipulator) {
        // The context is used for creating every view and for resolving colors, fonts and
        // drawables through the rest of the class.
        this.fContext = aContext;
        this.fRoutineModel = aRoutineModel;
        this.fRoutinesDataManipulator = aRoutinesDataManipulator;

        // The order matters. placeViews casts each child's getLayoutParams() to
        // ConstraintLayout.LayoutParams, which exist only after createViews has added the child to
        // a ConstraintLayout. Reversing these calls would hit null params.
        createViews();
        placeViews();
    }


    //##############
    // Private Methods
    //##############


    private void createViews() {

        // CardRoutineCard
        CardRoutineCard = new CardView(fContext);
        // Each view gets a generated id because the constraints in placeViews refer to siblings by
        // getId(). The card stays INVISIBLE until a place method shows it.
        CardRoutineCard.setId(ViewId.getUniqueId());
        CardRoutineCard.setVisibility(View.INVISIBLE);

            // LayoutRoutineCardLayout
            LayoutRoutineCardLayout = new ConstraintLayout(fContext);
            // The inner layout is added to the card before anything reads its params. Children
            // added to it below therefore receive ConstraintLayout.LayoutParams, which is what
            // placeViews casts to.
            CardRoutineCard.addView(LayoutRoutineCardLayout);
            LayoutRoutineCardLayout.setId(ViewId.getUniqueId());

                // CategoryColor
                CategoryColor = new View(fContext);
                LayoutRoutineCardLayout.addView(CategoryColor);
                CategoryColor.setId(ViewId.getUniqueId());

                // LayoutText
                LayoutText = new ConstraintLayout(fContext);
                LayoutRoutineCardLayout.addView(LayoutText);
                LayoutText.setId(ViewId.getUniqueId());

                    // RoutineResets
                    RoutineResets = new TextView(fContext);
                    LayoutText.addView(RoutineResets);
                    RoutineResets.setId(ViewId.getUniqueId());

                    // RoutineResetsMarginHelper
                    RoutineResetsMarginHelper = new View(fContext);
                    LayoutText.addView(RoutineResetsMarginHelper);
                    RoutineResetsMarginHelper.setId(ViewId.getUniqueId());

                    // TextRoutineCaption
                    TextRoutineCaption = new TextView(fContext);
                    LayoutText.addView(TextRoutineCaption);
                    TextRoutineCaption.setId(ViewId.getUniqueId());

                    // TextRoutineDescription
                    TextRoutineDescription = new TextView(fContext);
                    LayoutText.addView(TextRoutineDescription);
                    TextRoutineDescription.setId(ViewId.getUniqueId());

                    // IconRoutineReminders
                    IconRoutineReminders = new ImageView(fContext);
                    LayoutText.addView(IconRoutineReminders);
                    IconRoutineReminders.setId(ViewId.getUniqueId());

                    // RoutineReminders
                    RoutineReminders = new TextView(fContext);
                    LayoutText.addView(RoutineReminders);
                    RoutineReminders.setId(ViewId.getUniqueId());

                // CheckRoutineCompletedLeftPadding
                CheckRoutineCompletedLeftPadding = new View(fContext);
                // A blank strip to the left of the checkbox. The place methods give it a click
                // listener that toggles the checkbox, which widens the tap target.
                LayoutRoutineCardLayout.addView(CheckRoutineCompletedLeftPadding);
                CheckRoutineCompletedLeftPadding.setId(ViewId.getUniqueId());

                // CheckRoutineCompleted
                CheckRoutineCompleted = new CheckBox(fContext);
                LayoutRoutineCardLayout.addView(CheckRoutineCompleted);
                CheckRoutineCompleted.setId(ViewId.getUniqueId());
    }

    /**
     * Runs once from the constructor and sets the fixed styling, the initial texts and the initial
     * visibility of each row. The card's own position and height are left to the place methods,
     * because the card has no parent yet.
     */
    public void placeViews() {

        // CardRoutineCard
        CardRoutineCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        CardRoutineCard.setRadius(Dimensions.pxFromDP(8));
        CardRoutineCard.setElevation(Dimensions.pxFromDP(1));

            //CategoryColor
            ConstraintLayout.LayoutParams lCategoryColorParameter = (ConstraintLayout.LayoutParams) CategoryColor.getLayoutParams();
            // The category strip is pinned to the top-left, fills the inner layout's height and is
            // 4dp wide.
            lCategoryColorParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            lCategoryColorParameter.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lCategoryColorParameter.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            lCategoryColorParameter.width = Dimensions.pxFromDP(4);
            CategoryColor.setLayoutParams(lCategoryColorParameter);

            // Color
            colorCategoryColor(fRoutineModel.Category);

            //CheckRoutineCompletedLeftPadding
            ConstraintLayout.LayoutParams lCheckRoutineCompletedLeftPaddingParameter = (ConstraintLayout.LayoutParams) CheckRoutineCompletedLeftPadding.getLayoutParams();
            // The padding strip's right edge meets the checkbox's left edge, and it is 16dp wide,
            // centered vertically by its top and bottom constraints.
            lCheckRoutineCompletedLeftPaddingParameter.rightToLeft = CheckRoutineCompleted.getId();
            lCheckRoutineCompletedLeftPaddingParameter.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            lCheckRoutineCompletedLeftPaddingParameter.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lCheckRoutineCompletedLeftPaddingParameter.width = Dimensions.pxFromDP(16);
            CheckRoutineCompletedLeftPadding.setLayoutParams(lCheckRoutineCompletedLeftPaddingParameter);

        //CheckRoutineCompleted
        ConstraintLayout.LayoutParams lCheckRoutineCompletedParameter = (ConstraintLayout.LayoutParams) CheckRoutineCompleted.getLayoutParams();
        // The checkbox hugs the right edge at full height, with 8dp of right padding.
        lCheckRoutineCompletedParameter.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lCheckRoutineCompletedParameter.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lCheckRoutineCompletedParameter.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lCheckRoutineCompletedParameter.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        CheckRoutineCompleted.setLayoutParams(lCheckRoutineCompletedParameter);
        CheckRoutineCompleted.setPadding(0,0, Dimensions.pxFromDP(8), 0);
        // Both fonts are resolved once here and reused by the caption and by the three lighter
        // text rows.
        Typeface lUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        Typeface lUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);

            //LayoutText
            ConstraintLayout.LayoutParams lLayoutTextParameter = (ConstraintLayout.LayoutParams) LayoutText.getLayoutParams();
            // With top and bottom both tied to the parent and a wrap_content height, the text
            // block is centered vertically in the card.
            lLayoutTextParameter.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lLayoutTextParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            lLayoutTextParameter.leftMargin = Dimensions.pxFromDP(16);
            lLayoutTextParameter.rightToLeft = CheckRoutineCompleted.getId();
            lLayoutTextParameter.rightMargin = Dimensions.pxFromDP(16);
            lLayoutTextParameter.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            lLayoutTextParameter.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            // Match-constraint width stretches the text block between the left edge (+16dp) and the checkbox
            // (-16dp).
            lLayoutTextParameter.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            LayoutText.setLayoutParams(lLayoutTextParameter);

                // RoutineResets
                ConstraintLayout.LayoutParams lRoutineResetsParameter = (ConstraintLayout.LayoutParams) RoutineResets.getLayoutParams();
                // The resets row is the first row, at the top-left of the text block.
                lRoutineResetsParameter.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                lRoutineResetsParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lRoutineResetsParameter.leftMargin = Dimensions.pxFromDP(0);
                RoutineResets.setLayoutParams(lRoutineResetsParameter);
                RoutineResets.setTypeface(lUbuntuLight);
                RoutineResets.setTextSize(12);
                RoutineResets.setSingleLine();

                // Daily routines show no resets row. For every other type the spanned "type +
                // resets detail" text is built and shown. GONE removes the row from layout, so the
                // rows below move up.
                if(!fRoutineModel.Type.equals(RoutineConstants.sTypeDaily)) {
                    setRoutineResetsText();
                    RoutineResets.setVisibility(View.VISIBLE);
                }else{
                    RoutineResets.setVisibility(View.GONE);
                }

                // RoutineResetsMarginHelper
                ConstraintLayout.LayoutParams lRoutineResetsMarginHelperParameter = (ConstraintLayout.LayoutParams) RoutineResetsMarginHelper.getLayoutParams();
                lRoutineResetsMarginHelperParameter.bottomToBottom = RoutineResets.getId();
                lRoutineResetsMarginHelperParameter.leftToLeft = RoutineResets.getId();
                lRoutineResetsMarginHelperParameter.bottomMargin = Dimensions.pxFromDP(1);
                lRoutineResetsMarginHelperParameter.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                lRoutineResetsMarginHelperParameter.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                RoutineResetsMarginHelper.setLayoutParams(lRoutineResetsMarginHelperParameter);

                // TextRoutineCaption
                ConstraintLayout.LayoutParams lTextRoutineCaptionParameter = (ConstraintLayout.LayoutParams) TextRoutineCaption.getLayoutParams();
                // The caption hangs off the helper instead of RoutineResets directly, so the gap
                // is set by the helper's 1dp margin.
                lTextRoutineCaptionParameter.topToBottom = RoutineResetsMarginHelper.getId();
                lTextRoutineCaptionParameter.topMargin = Dimensions.pxFromDP(0);
                lTextRoutineCaptionParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lTextRoutineCaptionParameter.leftMargin = Dimensions.pxFromDP(0);
                TextRoutineCaption.setLayoutParams(lTextRoutineCaptionParameter);
                // setSingleLine keeps long captions to one line.
                TextRoutineCaption.setText(fRoutineModel.Caption);
                TextRoutineCaption.setTypeface(lUbuntuRegular);
                TextRoutineCaption.setTextSize(17);
                TextRoutineCaption.setTextColor(fContext.getColor(R.color.colorTextDark));
                TextRoutineCaption.setSingleLine();

                // TextRoutineDescription
                ConstraintLayout.LayoutParams lTextRoutineDescriptionParameter = (ConstraintLayout.LayoutParams) TextRoutineDescription.getLayoutParams();
                lTextRoutineDescriptionParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lTextRoutineDescriptionParameter.leftMargin = Dimensions.pxFromDP(0);
                lTextRoutineDescriptionParameter.topToBottom = TextRoutineCaption.getId();
                lTextRoutineDescriptionParameter.topMargin = Dimensions.pxFromDP(0);
                TextRoutineDescription.setLayoutParams(lTextRoutineDescriptionParameter);
                // Only the text before the first line separator is shown. For "Buy milk\nand eggs"
                // (with "\n" as the separator) pos is 8, and "Buy milk" is set. When the separator
                // is absent (pos -1) or at index 0, the whole description is set, and
                // setSingleLine keeps it on one visual line.
                int pos = fRoutineModel.Description.indexOf(System.lineSeparator());
                if(pos > 0){
                    TextRoutineDescription.setText(fRoutineModel.Description.substring(0, pos));
                }else{
                    TextRoutineDescription.setText(fRoutineModel.Description);
                }
                TextRoutineDescription.setTypeface(lUbuntuLight);
                TextRoutineDescription.setTextSize(14);
                TextRoutineDescription.setTextColor(fContext.getColor(R.color.colorTextLight));
                TextRoutineDescription.setSingleLine();
                // An empty description removes its row. The card height in the place methods also
                // drops from 65 to 50dp in that case.
                if(!fRoutineModel.Description.equals("")){
                    TextRoutineDescription.setVisibility(View.VISIBLE);
                }else{
                    TextRoutineDescription.setVisibility(View.GONE);
                }

                // IconRoutineReminders
                ConstraintLayout.LayoutParams lIconRoutineRemindersParameter = (ConstraintLayout.LayoutParams) IconRoutineReminders.getLayoutParams();
                // The icon is centered vertically on the reminders text row and starts at 16dp
                // square. Its size is replaced further down.
                lIconRoutineRemindersParameter.topToTop = RoutineReminders.getId();
                lIconRoutineRemindersParameter.bottomToBottom = RoutineReminders.getId();
                lIconRoutineRemindersParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lIconRoutineRemindersParameter.leftMargin = Dimensions.pxFromDP(0);
                lIconRoutineRemindersParameter.width = Dimensions.pxFromDP(16);
                lIconRoutineRemindersParameter.height = Dimensions.pxFromDP(16);
                IconRoutineReminders.setLayoutParams(lIconRoutineRemindersParameter);
                IconRoutineReminders.setBackground(fContext.getDrawable(R.drawable.ic_iconremindersleft));
                IconRoutineReminders.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccent)));

                // RoutineReminders
                ConstraintLayout.LayoutParams lRoutineRemindersParameter = (ConstraintLayout.LayoutParams) RoutineReminders.getLayoutParams();
                // The reminders row sits 1dp below the description, and its left edge is tied to
                // the icon's right edge, so icon and text read as one row.
                lRoutineRemindersParameter.topToBottom = TextRoutineDescription.getId();
                lRoutineRemindersParameter.topMargin = Dimensions.pxFromDP(1);
                lRoutineRemindersParameter.leftToRight = IconRoutineReminders.getId();
                lRoutineRemindersParameter.leftMargin = Dimensions.pxFromDP(0);
                RoutineReminders.setLayoutParams(lRoutineRemindersParameter);
                RoutineReminders.setTypeface(lUbuntuLight);
                RoutineReminders.setTextSize(12);
                RoutineReminders.setTextColor(fContext.getColor(R.color.colorTextLighter));
                RoutineReminders.setSingleLine();
                // The reminders row and its icon are shown or hidden together, depending on
                // whether the model reports reminders for this routine's type.
                if(!fRoutineModel.Reminders.noRemindersForType(fRoutineModel.Type)) {
                    RoutineReminders.setText(fRoutineModel.Reminders.getDetailTextFromRoutineRemindersCompact(fRoutineModel.Type));
                    IconRoutineReminders.setVisibility(View.VISIBLE);
                    RoutineReminders.setVisibility(View.VISIBLE);
                }else{
                    IconRoutineReminders.setVisibility(View.GONE);
                    RoutineReminders.setVisibility(View.GONE);
                }

        // Square reminder icon sized by its constraints
        ConstraintLayout.LayoutParams lVerticalIconRoutineRemindersParameter = (ConstraintLayout.LayoutParams) IconRoutineReminders.getLayoutParams();
        // This replaces the fixed 16dp size set above. Match-constraint width and height with ratio "1" make
        // the icon a square whose height comes from its top/bottom constraints, which are tied to
        // RoutineReminders, so it tracks the reminder text height. It must run after the earlier
        // setLayoutParams, or the 16dp values would win.
        lVerticalIconRoutineRemindersParameter.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        lVerticalIconRoutineRemindersParameter.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        lVerticalIconRoutineRemindersParameter.dimensionRatio = "1";
        IconRoutineReminders.setLayoutParams(lVerticalIconRoutineRemindersParameter);

        // Checkbox
        CheckRoutineCompleted.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
        // No check listener exists yet during construction, so this setChecked does not write back
        // to the model or fire a callback.
        CheckRoutineCompleted.setChecked(fRoutineModel.Completed);
        // This skips the checkmark animation, so the initial state appears at once instead of
        // animating in.
        CheckRoutineCompleted.jumpDrawablesToCurrentState();

        // Colors
        colorCheckBox();
    }

    /**
     * Adds the card to aRoutinesLayout when it is not in it yet, taking it out of any other layout
     * first (such as the one of a recreated screen).
     */
    private void attachCardTo(ConstraintLayout aRoutinesLayout) {
        // A card already inside aRoutinesLayout is left in place. Otherwise it is detached from
        // its old parent first, since addView on a view that still has a parent throws
        // IllegalStateException.
        if(CardRoutineCard.getParent() != aRoutinesLayout){
            if(CardRoutineCard.getParent() != null){
                ((ViewGroup) CardRoutineCard.getParent()).removeView(CardRoutineCard);
            }
            aRoutinesLayout.addView(CardRoutineCard);
        }
    }

    /**
     * Attaches the card under the view with id aVerticalID, spaced by aMargin. The card is moved
     * into aRoutinesLayout when it is not in it yet (see attachCardTo). Later calls just re-anchor
     * it and recompute its height. Each call replaces the previous click and check listeners. A
     * null callbacks object makes taps update only the model.
     */
    public void placeRoutineViewTopToBottom(ConstraintLayout aRoutinesLayout, int aVerticalID, int aMargin, ViewRoutineModelCallbacks aViewRoutineModelCallbacks) {
        // CardRoutineCard
        attachCardTo(aRoutinesLayout);
        // The cast is valid because addView into a ConstraintLayout gave the card
        // ConstraintLayout.LayoutParams.
        ConstraintLayout.LayoutParams lCardRoutineCardParameter = (ConstraintLayout.LayoutParams) CardRoutineCard.getLayoutParams();
        // This clears any top-to-top anchor left by an earlier placeRoutineViewTopToTop call, so
        // only the top-to-bottom anchor applies.
        lCardRoutineCardParameter.topToTop = ConstraintLayout.LayoutParams.UNSET;
        lCardRoutineCardParameter.topToBottom = aVerticalID;
        lCardRoutineCardParameter.topMargin = Dimensions.pxFromDP(aMargin);
        lCardRoutineCardParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lCardRoutineCardParameter.leftMargin = Dimensions.pxFromDP(16);
        lCardRoutineCardParameter.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lCardRoutineCardParameter.rightMargin = Dimensions.pxFromDP(16);
        // With MATCH_PARENT width, the 16dp left and right margins give the card its inset from
        // the parent's sides.
        lCardRoutineCardParameter.width = ConstraintLayout.LayoutParams.MATCH_PARENT;

        // Card height
        int lRoutineHeight = 0;
        // Both rows start as shown and are switched off by the checks below. The height is built
        // from a base value plus a fixed addition for each optional row, using the dp constants
        // declared above.
        boolean lShowRoutineResets = true;
        boolean lShowRoutineReminders = true;

        //Daily Exception
        if(fRoutineModel.Type.equals(RoutineConstants.sTypeDaily)){
            lShowRoutineResets = false;
        }

        //Description Exception
        if(fRoutineModel.Description.equals("")){
            // An empty description gives the 50dp base, and any other description gives 65dp. Only
            // the emptiness of the whole string is checked, not the first line that is actually
            // shown.
            lRoutineHeight = fOnlyCaptionCardHeight;
        }else{
            lRoutineHeight = fCaptionAndDescriptionCardHeight;
        }

        //Reminders Exception
        if(fRoutineModel.Reminders.noRemindersForType(fRoutineModel.Type)){
            lShowRoutineReminders = false;
        }

        //Resets exist
        if(lShowRoutineResets){
            // The resets text is rebuilt on every placement, so a changed type, resets value or
            // Completed state is reflected.
            lRoutineHeight += fResetsHeightAddition;
            setRoutineResetsText();
            RoutineResets.setVisibility(View.VISIBLE);
        }else{
            RoutineResets.setVisibility(View.GONE);
        }

        //Reminders exist
        if(lShowRoutineReminders){
            lRoutineHeight += fRemindersHeightAddition;
            RoutineReminders.setText(fRoutineModel.Reminders.getDetailTextFromRoutineRemindersCompact(fRoutineModel.Type));
            IconRoutineReminders.setVisibility(View.VISIBLE);
            RoutineReminders.setVisibility(View.VISIBLE);
        }else{
            IconRoutineReminders.setVisibility(View.GONE);
            RoutineReminders.setVisibility(View.GONE);
        }

        //Set Layout Parameters
        lCardRoutineCardParameter.height = Dimensions.pxFromDP(lRoutineHeight);
        CardRoutineCard.setLayoutParams(lCardRoutineCardParameter);

        //Events
        CardRoutineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aViewRoutineModelCallbacks != null) {
                    aViewRoutineModelCallbacks.onRoutineCardEditClick(fRoutineModel);
                }
            }
        });
        // Toggling through setChecked fires the checkbox's change listener below, so a tap on this
        // strip has the same effect as tapping the box.
        CheckRoutineCompletedLeftPadding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // CheckRoutineCompleted is assigned in createViews before any place method can
                // run, so this test always passes once the constructor has finished.
                if(CheckRoutineCompleted != null){
                    CheckRoutineCompleted.setChecked(!CheckRoutineCompleted.isChecked());
                }
            }
        });
        // A tap writes the new state into the shared model and forwards it to the callbacks. The
        // colors are not changed here; they change when updateStateFromRoutineModel or a place
        // method reruns colorCheckBox.
        CheckRoutineCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                // Let Model know about the State
                fRoutineModel.Completed = button.isChecked();

                // Callback
                if (aViewRoutineModelCallbacks != null) {
                    aViewRoutineModelCallbacks.onRoutineCheckChanged(fRoutineModel);
                }
            }
        });

        //Visible
        CardRoutineCard.setVisibility(View.VISIBLE);
    }

    /**
     * Same as placeRoutineViewTopToBottom, except that the card's top is aligned with the top of
     * aVerticalID rather than its bottom. For example, it can be stacked at the top of a container
     * whose id is passed in.
     */
    public void placeRoutineViewTopToTop(ConstraintLayout aRoutinesLayout, int aVerticalID, int aMargin, ViewRoutineModelCallbacks aViewRoutineModelCallbacks) {
        // CardRoutineCard
        attachCardTo(aRoutinesLayout);
        ConstraintLayout.LayoutParams lCardRoutineCardParameter = (ConstraintLayout.LayoutParams) CardRoutineCard.getLayoutParams();
        // This sets the top-to-top anchor and clears top-to-bottom, the mirror of the other place
        // method, so switching between the two leaves only one vertical anchor.
        lCardRoutineCardParameter.topToTop = aVerticalID;
        lCardRoutineCardParameter.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        lCardRoutineCardParameter.topMargin = Dimensions.pxFromDP(aMargin);
        lCardRoutineCardParameter.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lCardRoutineCardParameter.leftMargin = Dimensions.pxFromDP(16);
        lCardRoutineCardParameter.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lCardRoutineCardParameter.rightMargin = Dimensions.pxFromDP(16);
        lCardRoutineCardParameter.width = ConstraintLayout.LayoutParams.MATCH_PARENT;

        // Card height
        int lRoutineHeight = 0;
        boolean lShowRoutineResets = true;
        boolean lShowRoutineReminders = true;

        //Daily Exception
        if(fRoutineModel.Type.equals(RoutineConstants.sTypeDaily)){
            lShowRoutineResets = false;
        }

        //Description Exception
        if(fRoutineModel.Description.equals("")){
            lRoutineHeight = fOnlyCaptionCardHeight;
        }else{
            lRoutineHeight = fCaptionAndDescriptionCardHeight;
        }

        //Reminders Exception
        if(fRoutineModel.Reminders.noRemindersForType(fRoutineModel.Type)){
            lShowRoutineReminders = false;
        }

        //Resets exist
        if(lShowRoutineResets){
            lRoutineHeight += fResetsHeightAddition;
            setRoutineResetsText();
            RoutineResets.setVisibility(View.VISIBLE);
        }else{
            RoutineResets.setVisibility(View.GONE);
        }

        //Reminders exist
        if(lShowRoutineReminders){
            lRoutineHeight += fRemindersHeightAddition;
            RoutineReminders.setText(fRoutineModel.Reminders.getDetailTextFromRoutineRemindersCompact(fRoutineModel.Type));
            IconRoutineReminders.setVisibility(View.VISIBLE);
            RoutineReminders.setVisibility(View.VISIBLE);
        }else{
            IconRoutineReminders.setVisibility(View.GONE);
            RoutineReminders.setVisibility(View.GONE);
        }

        //Set Layout Parameters
        lCardRoutineCardParameter.height = Dimensions.pxFromDP(lRoutineHeight);
        CardRoutineCard.setLayoutParams(lCardRoutineCardParameter);

        //Events
        CardRoutineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aViewRoutineModelCallbacks != null) {
                    aViewRoutineModelCallbacks.onRoutineCardEditClick(fRoutineModel);
                }
            }
        });
        CheckRoutineCompletedLeftPadding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(CheckRoutineCompleted != null){
                    CheckRoutineCompleted.setChecked(!CheckRoutineCompleted.isChecked());
                }
            }
        });
        CheckRoutineCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                // Let Model know about the State
                fRoutineModel.Completed = button.isChecked();

                // Callback
                if (aViewRoutineModelCallbacks != null) {
                    aViewRoutineModelCallbacks.onRoutineCheckChanged(fRoutineModel);
                }
            }
        });

        //Visible
        CardRoutineCard.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE hides the card but keeps it in its parent, with its space, constraints and
     * listeners, so a later place call can show it again.
     */
    public void removeRoutineView() {
        CardRoutineCard.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-reads the shared model and refreshes category color, row visibility, texts, checkbox and
     * colors. Position and listeners are left unchanged.
     */
    public void updateStateFromRoutineModel(){
        // Category Color
        colorCategoryColor(fRoutineModel.Category);

        // Description
        int lRoutineHeight = 0;
        if(!fRoutineModel.Description.equals("")){
            TextRoutineDescription.setVisibility(View.VISIBLE);
            // The same base heights as the place methods are used, so a refresh gives the card the
            // height a new placement would.
            lRoutineHeight = fCaptionAndDescriptionCardHeight;
        }else{
            TextRoutineDescription.setVisibility(View.GONE);
            lRoutineHeight = fOnlyCaptionCardHeight;
        }

        //Reminders
        boolean lShowRoutineResets = true;
        boolean lShowRoutineReminders = true;
        if(fRoutineModel.Type.equals(RoutineConstants.sTypeDaily)){
            lShowRoutineResets = false;
        }

        if(fRoutineModel.Reminders.noRemindersForType(fRoutineModel.Type)){
            lShowRoutineReminders = false;
        }

        //Resets exist
        if(lShowRoutineResets){
            lRoutineHeight += fResetsHeightAddition;
            setRoutineResetsText();
            RoutineResets.setVisibility(View.VISIBLE);
        }else{
            RoutineResets.setVisibility(View.GONE);
        }

        //Reminders exist
        if(lShowRoutineReminders){
            lRoutineHeight += fRemindersHeightAddition;
            RoutineReminders.setText(fRoutineModel.Reminders.getDetailTextFromRoutineRemindersCompact(fRoutineModel.Type));
            IconRoutineReminders.setVisibility(View.VISIBLE);
            RoutineReminders.setVisibility(View.VISIBLE);
        }else{
            IconRoutineReminders.setVisibility(View.GONE);
            RoutineReminders.setVisibility(View.GONE);
        }

        // Before the first placement the card has no parent, and its params are not
        // ConstraintLayout ones, so resizing is left to the place methods.
        if(CardRoutineCard.getParent() != null) {
            ConstraintLayout.LayoutParams lCardRoutineCardParameter = (ConstraintLayout.LayoutParams) CardRoutineCard.getLayoutParams();
            lCardRoutineCardParameter.height = Dimensions.pxFromDP(lRoutineHeight);
            CardRoutineCard.setLayoutParams(lCardRoutineCardParameter);
        }

        TextRoutineCaption.setText(fRoutineModel.Caption);
        int pos = fRoutineModel.Description.indexOf(System.lineSeparator());
        // The description is cut at its first line separator, as in placeViews.
        if(pos > 0){
            TextRoutineDescription.setText(fRoutineModel.Description.substring(0, pos));
        }else{
            TextRoutineDescription.setText(fRoutineModel.Description);
        }

        // Checkbox
        CheckRoutineCompleted.setChecked(fRoutineModel.Completed);

        //Colors
        colorCheckBox();
    }

    /**
     * Two color schemes keyed on Completed: completed routines get lighter text, the light
     * background, accent checkbox and light icon tints, while open routines get the normal card
     * colors. Each branch sets all six views, so switching back and forth leaves no stale color.
     */
    private void colorCheckBox() {
        // Routine is completed
        if(fRoutineModel.Completed){
            CheckRoutineCompleted.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccent)));
            TextRoutineCaption.setTextColor(fContext.getColor(R.color.colorTextLighter));
            TextRoutineDescription.setTextColor(fContext.getColor(R.color.colorTextLightest));
            CardRoutineCard.setCardBackgroundColor(fContext.getColor(R.color.colorBackgroundLight));
            RoutineReminders.setTextColor(fContext.getColor(R.color.colorTextLightest));
            IconRoutineReminders.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccentLight)));
        }else{
        // Routine is not Completed
            CheckRoutineCompleted.setButtonTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
            TextRoutineCaption.setTextColor(fContext.getColor(R.color.colorTextDark));
            TextRoutineDescription.setTextColor(fContext.getColor(R.color.colorTextLight));
            CardRoutineCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
            RoutineReminders.setTextColor(fContext.getColor(R.color.colorTextLighter));
            IconRoutineReminders.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorAccent)));
        }
        // Resets style also changes
        setRoutineResetsText();
    }

    /**
     * Each known category paints the 4dp strip with its own color and shows it. "None" hides the
     * strip with INVISIBLE, which keeps its width. A category matching no case leaves the strip as
     * it was, and a null category throws NullPointerException at the first equals.
     */
    private void colorCategoryColor(String aCategory){
        if(aCategory.equals(RoutineConstants.sCategoryNone)){
            CategoryColor.setBackgroundColor(fContext.getColor(R.color.colorTextDark));
            CategoryColor.setVisibility(View.INVISIBLE);
        }else if(aCategory.equals(RoutineConstants.sCategoryPersonal)){
            CategoryColor.setBackgroundColor(fContext.getColor(R.color.colorCategoryPersonal));
            CategoryColor.setVisibility(View.VISIBLE);
        }else if(aCategory.equals(RoutineConstants.sCategoryWork)){
            CategoryColor.setBackgroundColor(fContext.getColor(R.color.colorCategoryWork));
            CategoryColor.setVisibility(View.VISIBLE);
        }else if(aCategory.equals(RoutineConstants.sCategoryHealth)){
            CategoryColor.setBackgroundColor(fContext.getColor(R.color.colorCategoryHealth));
            CategoryColor.setVisibility(View.VISIBLE);
        }else if(aCategory.equals(RoutineConstants.sCategorySocial)){
            CategoryColor.setBackgroundColor(fContext.getColor(R.color.colorCategorySocial));
            CategoryColor.setVisibility(View.VISIBLE);
        }else if(aCategory.equals(RoutineConstants.sCategoryBeauty)){
            CategoryColor.setBackgroundColor(fContext.getColor(R.color.colorCategoryBeauty));
            CategoryColor.setVisibility(View.VISIBLE);
        }else if(aCategory.equals(RoutineConstants.sCategoryDiet)){
            CategoryColor.setBackgroundColor(fContext.getColor(R.color.colorCategoryDiet));
            CategoryColor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a two-part line: the type followed by a space, then the compact resets detail for
     * that type. Open routines use accent and lighter colors, and completed ones use light accent
     * and lightest colors. For a type T and detail D the line reads "T D".
     */
    private void setRoutineResetsText(){
        SpannableStringBuilder lBuilderText = new SpannableStringBuilder();

        if(!fRoutineModel.Completed){
            SpannableString lTextType = new SpannableString(fRoutineModel.Type + ' ');
            // Span flags of 0 are used, with each span covering exactly its own piece before it is
            // appended to the builder.
            lTextType.setSpan(new ForegroundColorSpan(fContext.getColor(R.color.colorAccent)), 0, lTextType.length(), 0);
            lBuilderText.append(lTextType);
            SpannableString lTextResets = new SpannableString(fRoutineModel.Resets.getDetailTextFromRoutineResetsCompact(fRoutineModel.Type));
            lTextResets.setSpan(new ForegroundColorSpan(fContext.getColor(R.color.colorTextLighter)), 0, lTextResets.length(), 0);
            lBuilderText.append(lTextResets);
        }else{
            SpannableString lTextType = new SpannableString(fRoutineModel.Type + ' ');
            lTextType.setSpan(new ForegroundColorSpan(fContext.getColor(R.color.colorAccentLight)), 0, lTextType.length(), 0);
            lBuilderText.append(lTextType);
            SpannableString lTextResets = new SpannableString(fRoutineModel.Resets.getDetailTextFromRoutineResetsCompact(fRoutineModel.Type));
            lTextResets.setSpan(new ForegroundColorSpan(fContext.getColor(R.color.colorTextLightest)), 0, lTextResets.length(), 0);
            lBuilderText.append(lTextResets);
        }

        // BufferType.SPANNABLE keeps the colored spans when the text is stored in the TextView.
        RoutineResets.setText(lBuilderText, TextView.BufferType.SPANNABLE);
    }

}
