/*
 * Builds a hidden drop down menu inside a caller-supplied ConstraintLayout, made of a full-screen
 * backdrop and a card holding a vertical list of rows, each with a routine type icon and a
 * caption. All views are created once, in the constructor. showDropDownRight or showDropDownLeft
 * then anchors the card to another view and shows both backdrop and card. Tapping the backdrop
 * hides both. Tapping a row highlights only that caption, passes the row's tag to the callback,
 * then hides both. The tag, caption and active arrays are read by the same index, so the captions
 * and flags must be at least as long as the tags.
 */
package app.dorderel.models.views.menusDropDown;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.data.RoutineConstants;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

/**
 * Drop down menu with a routine type icon and a caption for each item.
 */

@Deprecated
public class DropDownMenuTypesIcons
{
    // Designer
    private CardView fDropDownCard;
    /**
     * Parent of both the backdrop and the card; its layout params are cast to
     * ConstraintLayout.LayoutParams, so it must be a ConstraintLayout.
     */
    private ConstraintLayout fContainerLayout;
    private LinearLayout fLayoutCardLinear;
    /**
     * Holds one entry fewer than there are rows; stays null when no rows are built.
     */
    private View[] fSeparators;
    /**
     * This and the icon and caption arrays run parallel to fMenuTags and stay null when tags or
     * captions are null or there are no tags.
     */
    private ConstraintLayout[] fMenuItemLayouts;
    private ImageView[] fIcons;
    private TextView[] fTextViews;
    private View fBackdropView;

    // Variables
    private String[] fMenuTags, fMenuCaptions;
    /**
     * Read only while building the views to set each row's starting highlight; clicks restyle the
     * captions directly and never write back here.
     */
    private boolean[] fActiveMenus;
    /**
     * In dp; converted to pixels when the card's width is set.
     */
    private int fMenuWidth;

    // Callbacks
    private Context fContext;
    /**
     * May be null; onMenuClicked checks before calling it.
     */
    private DropDownMenuCallbacks fDropDownMenuCallbacks;

    /**
     * Stores every argument before building the views, because createViews reads all of these
     * fields; the container gains its new children as soon as an instance exists.
     */
    public DropDownMenuTypesIcons(
            Context context,
            ConstraintLayout containerLayout,
            String[] menuTags,
            String[] menuCaptions,
            boolean[] activeMenus,
            int menuWidth,
            DropDownMenuCallbacks dropDownMenuCallbacks)
    {
        // Variables
        fContext                    = context;
        fContainerLayout            = containerLayout;
        fMenuTags                   = menuTags;
        fMenuCaptions               = menuCaptions;
        fActiveMenus                = activeMenus;
        fMenuWidth                  = menuWidth;
        fDropDownMenuCallbacks      = dropDownMenuCallbacks;

        // Must run after the assignments above, since it reads every field they set.
        createViews();
    }

    /**
     * Adds the backdrop before the card; both get the same elevation, so the card, added later,
     * draws above the backdrop.
     */
    private void createViews()
    {
        // Backdrop
        {
            // Codify
            fBackdropView = new View(fContext);
            // The view is added before its params are read, because ConstraintLayout.addView
            // assigns default ConstraintLayout.LayoutParams, which the cast on the next line
            // relies on.
            fContainerLayout.addView(fBackdropView);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fBackdropView.getLayoutParams();
            params.leftToLeft       = ConstraintSet.PARENT_ID;
            params.topToTop         = ConstraintSet.PARENT_ID;
            params.rightToRight     = ConstraintSet.PARENT_ID;
            params.bottomToBottom   = ConstraintSet.PARENT_ID;
            params.width            = ConstraintLayout.LayoutParams.MATCH_PARENT;
            params.height           = ConstraintLayout.LayoutParams.MATCH_PARENT;
            fBackdropView.setLayoutParams(params);

            // Design
            fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
            // One dp plus one pixel lifts the backdrop over the container's other children; the
            // card uses the same value.
            fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
            fBackdropView.setVisibility(View.INVISIBLE);

            // A tap outside the card lands here and closes the menu without calling the callback
            // or changing any highlight.
            fBackdropView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    fBackdropView.setVisibility(View.INVISIBLE);
                    fDropDownCard.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Drop down
        {
            // Codify
            fDropDownCard = new CardView(fContext);
            fContainerLayout.addView(fDropDownCard);
            fDropDownCard.setId(ViewId.getUniqueId());

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fDropDownCard.getLayoutParams();
            // For example, a menuWidth of 200 gives a card pxFromDP(200) pixels wide. Horizontal
            // and top anchors are left for the show methods to set.
            params.width    = Dimensions.pxFromDP(fMenuWidth);
            params.height   = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            fDropDownCard.setLayoutParams(params);

            // Design
            fDropDownCard.setElevation(Dimensions.pxFromDP(1) + 1);
            fDropDownCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
            fDropDownCard.setVisibility(View.INVISIBLE);
        }

        // Menu layout
        {
            // Codify
            fLayoutCardLinear = new LinearLayout(fContext);
            // CardView is a FrameLayout, so adding the list gives it frame params, which are only
            // edited here through the plain ViewGroup type.
            fDropDownCard.addView(fLayoutCardLinear);
            fLayoutCardLinear.setId(ViewId.getUniqueId());

            ViewGroup.LayoutParams params = fLayoutCardLinear.getLayoutParams();
            params.width    = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height   = ViewGroup.LayoutParams.WRAP_CONTENT;
            fLayoutCardLinear.setLayoutParams(params);

            // Design
            fLayoutCardLinear.setOrientation(LinearLayout.VERTICAL);
        }

        // Menu items and separators
        if (fMenuTags != null && fMenuCaptions != null && fMenuTags.length > 0)
        {
            // Views
            fMenuItemLayouts = new ConstraintLayout[fMenuTags.length];
            fIcons = new ImageView[fMenuTags.length];
            fTextViews = new TextView[fMenuTags.length];

            // Three tags give two separators; one tag gives an empty array, because a single row
            // needs no divider.
            if(fMenuTags.length > 1)
                fSeparators = new View[fMenuTags.length - 1];
            else
                fSeparators = new View[0];

            // Font
            Typeface fontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
            Typeface fontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

            for (int index = 0; index < fMenuTags.length; index++)
            {
                // Menu item
                {
                    // Codify
                    fMenuItemLayouts[index] = new ConstraintLayout(fContext);
                    // Each row is 45dp tall and spans the card. Rows and separators are appended
                    // in turn, so the list's children run row, separator, row, and so on.
                    fMenuItemLayouts[index].setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            Dimensions.pxFromDP(45)));
                    fLayoutCardLinear.addView(fMenuItemLayouts[index]);

                    // Did click listener
                    int finalIndex = index;
                    fMenuItemLayouts[index].setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Call
                            onMenuClicked(finalIndex, fMenuTags[finalIndex]);

                            // Close menu
                            fBackdropView.setVisibility(View.INVISIBLE);
                            fDropDownCard.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                // Icon
                {
                    // Codify
                    fIcons[index] = new ImageView(fContext);
                    fMenuItemLayouts[index].addView(fIcons[index]);
                    // The id is needed because the caption is constrained to the icon's right edge
                    // below.
                    fIcons[index].setId(ViewId.getUniqueId());

                    // The icon sits 4dp from the row's left and is centred vertically. A tag
                    // matching none of the three routine types leaves it blank but still 40dp
                    // wide, so the captions stay aligned.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fIcons[index].getLayoutParams();
                    params.leftToLeft       = ConstraintSet.PARENT_ID;
                    params.leftMargin       = Dimensions.pxFromDP(4);
                    params.topToTop         = ConstraintSet.PARENT_ID;
                    params.bottomToBottom   = ConstraintSet.PARENT_ID;
                    params.width            = Dimensions.pxFromDP(40);
                    params.height           = Dimensions.pxFromDP(40);
                    fIcons[index].setLayoutParams(params);

                    // Design
                    if (fMenuTags[index].equals(RoutineConstants.sTypeDaily))
                        fIcons[index].setBackground(fContext.getDrawable(R.drawable.ic_icontypedaily));
                    else if (fMenuTags[index].equals(RoutineConstants.sTypeMonthly))
                        fIcons[index].setBackground(fContext.getDrawable(R.drawable.ic_icontypemonthly));
                    else if (fMenuTags[index].equals(RoutineConstants.sTypeWeekly))
                        fIcons[index].setBackground(fContext.getDrawable(R.drawable.ic_icontypeweekly));
                }

                // Caption
                {
                    // Codify
                    fTextViews[index] = new TextView(fContext);
                    fMenuItemLayouts[index].addView(fTextViews[index]);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fTextViews[index].getLayoutParams();
                    // The caption starts 4dp right of the icon and is centred vertically in the
                    // 45dp row.
                    params.leftToRight      = fIcons[index].getId();
                    params.leftMargin       = Dimensions.pxFromDP(4);
                    params.rightMargin      = Dimensions.pxFromDP(0);
                    params.topToTop         = ConstraintSet.PARENT_ID;
                    params.bottomToBottom   = ConstraintSet.PARENT_ID;
                    fTextViews[index].setLayoutParams(params);
                    fTextViews[index].setText(fMenuCaptions[index]);

                    // Design
                    fTextViews[index].setTextSize(16);
                    // The same two styles are used by onMenuClicked: accent with the regular font
                    // for highlighted rows, dark text with the light font otherwise. Several rows
                    // may start highlighted if several flags are true.
                    if (fActiveMenus[index]) {
                        fTextViews[index].setTextColor(fContext.getColor(R.color.colorAccent));
                        fTextViews[index].setTypeface(fontRegular);
                    }
                    else
                    {
                        fTextViews[index].setTextColor(fContext.getColor(R.color.colorTextDark));
                        fTextViews[index].setTypeface(fontLight);
                    }
                }

                // A separator goes only between rows, never after the last one, so index always
                // stays within fSeparators.
                if (index < fMenuTags.length - 1)
                {
                    // Separator
                    {
                        // Codify
                        fSeparators[index] = new View(fContext);
                        fSeparators[index].setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        fLayoutCardLinear.addView(fSeparators[index]);

                        // Design
                        fSeparators[index].setBackgroundColor(fContext.getColor(R.color.colorTextLighter));
                    }
                }
            }
        }
    }

    /**
     * This anchors the card's top below topToBottomId and its right edge to rightToRightId.
     * Margins are in dp. The left anchor of an earlier showDropDownLeft is cleared.
     */
    public void showDropDownRight(int topToBottomId, int topMargin, int rightToRightId, int rightMargin)
    {
        // Position right
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fDropDownCard.getLayoutParams();
        // The top margin is given in dp. For example, 8 becomes pxFromDP(8) pixels below the view
        // with id topToBottomId.
        params.topToBottom      = topToBottomId;
        params.topMargin        = Dimensions.pxFromDP(topMargin);
        params.rightToRight     = rightToRightId;
        params.rightMargin      = Dimensions.pxFromDP(rightMargin);
        // Without this, a left anchor left over from showDropDownLeft would pin both sides, and
        // ConstraintLayout would centre the fixed-width card between them.
        params.leftToLeft       = ConstraintLayout.LayoutParams.UNSET;
        fDropDownCard.setLayoutParams(params);

        // Show
        fDropDownCard.setVisibility(View.VISIBLE);
        // The backdrop is shown together with the card so that the next tap outside the card
        // closes the menu.
        fBackdropView.setVisibility(View.VISIBLE);
    }

    /**
     * This anchors the card's top below topToBottomId and its left edge to leftToLeftId. Margins
     * are in dp. The right anchor of an earlier showDropDownRight is cleared.
     */
    public void showDropDownLeft(int topToBottomId, int topMargin, int leftToLeftId, int leftMargin)
    {
        // Position left
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fDropDownCard.getLayoutParams();
        params.topToBottom      = topToBottomId;
        params.topMargin        = Dimensions.pxFromDP(topMargin);
        params.leftToLeft       = leftToLeftId;
        params.leftMargin       = Dimensions.pxFromDP(leftMargin);
        // This clears the right anchor for the same reason the right-hand variant clears the left
        // one: with both sides pinned, the card would be centred rather than aligned left.
        params.rightToRight     = ConstraintLayout.LayoutParams.UNSET;
        fDropDownCard.setLayoutParams(params);

        // Show
        fDropDownCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    //region Actions

    private void onMenuClicked(int fMenuClickedIndex, String fMenuTagClicked)
    {
        // Font
        Typeface fontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        // Fonts are fetched again on each click instead of being kept from createViews.
        Typeface fontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Design
        for (int index = 0; index < fMenuTags.length; index++)
        {
            // Every caption is restyled, so exactly one row ends up highlighted. Clicking index 1
            // of three rows, for example, gives row 1 the accent and regular font, and rows 0 and
            // 2 dark text and the light font. Afterwards the tag goes to the callback only if one
            // was supplied.
            if (index == fMenuClickedIndex)
            {
                fTextViews[index].setTextColor(fContext.getColor(R.color.colorAccent));
                fTextViews[index].setTypeface(fontRegular);
            } else {
                fTextViews[index].setTextColor(fContext.getColor(R.color.colorTextDark));
                fTextViews[index].setTypeface(fontLight);
            }
        }

        // Callback
        if (fDropDownMenuCallbacks != null)
            fDropDownMenuCallbacks.onMenuClicked(fMenuTagClicked);
    }

    // endregion
}
