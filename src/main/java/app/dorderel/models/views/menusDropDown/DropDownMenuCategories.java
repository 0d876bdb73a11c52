/*
 * Builds and runs a drop-down list of routine categories inside a given ConstraintLayout. The
 * constructor creates a full-screen backdrop and a card once. The card holds one row per tag, each
 * with an icon, a caption and a count. Both views stay invisible until a show method places the
 * card under an anchor view and makes them visible; that step also recounts routines from
 * RoutineGlobals. Tapping a row highlights it and passes its tag to the callback, and tapping a
 * row or the backdrop hides both views again. The tag, caption and active arrays are read by the
 * same index.
 */
package app.dorderel.models.views.menusDropDown;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

import java.util.HashMap;
import java.util.Map;

public class DropDownMenuCategories {
    private Context fContext;
    private ConstraintLayout fContainerLayout;
    private DropDownMenuCallbacks fDropDownMenuCallbacks;

    /**
     * Parallel arrays: entry i of fMenuCaptions and fActiveMenus describes the item whose tag is
     * fMenuTags[i], so both need at least as many entries as fMenuTags. The tags are what the
     * callback receives.
     */
    private String[] fMenuTags;
    private String[] fMenuCaptions;
    private boolean[] fActiveMenus;
    /**
     * Card width used only by the left- and right-aligned show methods, passed through
     * Dimensions.pxFromDP when applied.
     */
    private int fMenuWidth;

    private View fBackdropView;
    private CardView fDropDownCard;
    private LinearLayout fLayoutCardLinear;
    /**
     * One entry per tag once items are built; these arrays stay null when createViews returns
     * early, which resetRoutinesCount and setMenuSelected check for.
     */
    private ConstraintLayout[] fMenuItemLayouts;
    private ImageView[] fIcons;
    private TextView[] fTextViews;
    private TextView[] fTextViewsNumber;
    /**
     * Holds one view fewer than there are items, one between each pair of neighbouring rows.
     */
    private View[] fSeparators;

    public DropDownMenuCategories(Context pContext, ConstraintLayout pContainerLayout, String[] pMenuTags, String[] pMenuCaptions, boolean[] pActiveMenus, int pMenuWidth,
                                  DropDownMenuCallbacks pDropDownMenuCallbacks) {
        fContext = pContext;
        fContainerLayout = pContainerLayout;
        fMenuTags = pMenuTags;
        fMenuCaptions = pMenuCaptions;
        fActiveMenus = pActiveMenus;
        fMenuWidth = pMenuWidth;
        fDropDownMenuCallbacks = pDropDownMenuCallbacks;
        // Views are created and attached to the container right here, so the container must
        // already exist; nothing is shown until a show method runs.
        createViews();
    }

    private void createViews() {
        // Backdrop view
        fBackdropView = new View(fContext);
        // The backdrop is added before the card. The card gets the same elevation and is added
        // later, so it draws above the backdrop.
        fContainerLayout.addView(fBackdropView);
        // Constrained to all four parent edges and matching the parent, the backdrop covers the
        // whole container and takes taps that land outside the card.
        ConstraintLayout.LayoutParams      vBackdropViewLayoutParams = (ConstraintLayout.LayoutParams)fBackdropView.getLayoutParams();
        vBackdropViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        vBackdropViewLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBackdropView.setLayoutParams(vBackdropViewLayoutParams);
        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
        fBackdropView.setVisibility(View.INVISIBLE);
        // Tapping outside the card closes the menu without changing the selection or calling back.
        fBackdropView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pView) {
                fBackdropView.setVisibility(View.INVISIBLE);
                fDropDownCard.setVisibility(View.INVISIBLE);
            }
        });

        // Drop-down card
        fDropDownCard = new CardView(fContext);
        fContainerLayout.addView(fDropDownCard);
        fDropDownCard.setId(ViewId.getUniqueId());
        ConstraintLayout.LayoutParams      vDropDownCardLayoutParams = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        // MATCH_CONSTRAINT leaves the width to the horizontal constraints that showDropDown sets;
        // the right- and left-aligned show methods give the card the menu width instead.
        vDropDownCardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        vDropDownCardLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fDropDownCard.setLayoutParams(vDropDownCardLayoutParams);
        fDropDownCard.setElevation(Dimensions.pxFromDP(1) + 1);
        fDropDownCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        fDropDownCard.setVisibility(View.INVISIBLE);

        // Drop-down card vertical linear layout
        fLayoutCardLinear = new LinearLayout(fContext);
        fDropDownCard.addView(fLayoutCardLinear);
        fLayoutCardLinear.setId(ViewId.getUniqueId());
        ViewGroup.LayoutParams      vLayoutCardLinearLayoutParams = fLayoutCardLinear.getLayoutParams();
        vLayoutCardLinearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vLayoutCardLinearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fLayoutCardLinear.setLayoutParams(vLayoutCardLinearLayoutParams);
        fLayoutCardLinear.setOrientation(LinearLayout.VERTICAL);

        // Without tags or captions, or with zero tags, the card stays empty and the item arrays
        // stay null; the backdrop and card still exist, so the show methods still work.
        if (fMenuTags == null) return;
        if (fMenuCaptions == null) return;
        if (fMenuTags.length <= 0) return;

        fMenuItemLayouts = new ConstraintLayout[fMenuTags.length];
        fIcons = new ImageView[fMenuTags.length];
        fTextViews = new TextView[fMenuTags.length];
        fTextViewsNumber = new TextView[fMenuTags.length];
        // Separators go between rows: three tags give two separators, and one tag gives an empty
        // array.
        if (fMenuTags.length > 1)
            fSeparators = new View[fMenuTags.length - 1];
        else
            fSeparators = new View[0];

        // Get fonts
        Typeface        vFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        // Fonts are loaded once here and shared by every row built in the loop.
        Typeface        vFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Add menu views
        for (int i = 0; i < fMenuTags.length; i++) {
            // Menu item layout
            fMenuItemLayouts[i] = new ConstraintLayout(fContext);
            // Each row is a ConstraintLayout of fixed height, Dimensions.pxFromDP(45), stretched
            // across the card's vertical LinearLayout.
            fMenuItemLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(      ConstraintLayout.LayoutParams.MATCH_PARENT,
                                                                                    Dimensions.pxFromDP(45)));
            fLayoutCardLinear.addView(fMenuItemLayouts[i]);
            // The index is copied to a final local so each click listener captures its own row's
            // index rather than the loop variable.
            final int      vIndex = i;
            fMenuItemLayouts[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    // Selection and callback run first, then the menu closes.
                    onMenuClicked(fMenuTags[vIndex]);
                    fBackdropView.setVisibility(View.INVISIBLE);
                    fDropDownCard.setVisibility(View.INVISIBLE);
                }
            });
            // Icon
            fIcons[i] = new ImageView(fContext);
            fMenuItemLayouts[i].addView(fIcons[i]);
            fIcons[i].setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams   vIconLayoutParams = (ConstraintLayout.LayoutParams)fIcons[i].getLayoutParams();
            vIconLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            vIconLayoutParams.leftMargin = Dimensions.pxFromDP(0);
            vIconLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            vIconLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            vIconLayoutParams.width = Dimensions.pxFromDP(40);
            vIconLayoutParams.height = Dimensions.pxFromDP(40);
            fIcons[i].setLayoutParams(vIconLayoutParams);
            // The All tag gets its own icon. Other tags share one icon tinted per category, and a
            // tag matching none of the listed categories keeps the untinted icon.
            if (fMenuTags[i].equals(RoutineConstants.sCategoryAll)) {
                fIcons[i].setBackground(fContext.getDrawable(R.drawable.ic_iconcategoryoverview));
            } else {
                fIcons[i].setBackground(fContext.getDrawable(R.drawable.ic_iconcategory));
                if (fMenuTags[i].equals(RoutineConstants.sCategoryPersonal)) {
                    fIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryPersonal)));
                } else if (fMenuTags[i].equals(RoutineConstants.sCategoryWork)) {
                    fIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryWork)));
                } else if (fMenuTags[i].equals(RoutineConstants.sCategoryHealth)) {
                    fIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryHealth)));
                } else if (fMenuTags[i].equals(RoutineConstants.sCategorySocial)) {
                    fIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategorySocial)));
                } else if (fMenuTags[i].equals(RoutineConstants.sCategoryBeauty)) {
                    fIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryBeauty)));
                } else if (fMenuTags[i].equals(RoutineConstants.sCategoryDiet)) {
                    fIcons[i].setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryDiet)));
                }
            }
            // Text
            fTextViews[i] = new TextView(fContext);
            fMenuItemLayouts[i].addView(fTextViews[i]);
            ConstraintLayout.LayoutParams   vTextViewLayoutParams = (ConstraintLayout.LayoutParams)fTextViews[i].getLayoutParams();
            // The caption starts at the icon's right edge, which is why the icon was given an id;
            // top and bottom constraints centre it vertically in the row.
            vTextViewLayoutParams.leftToRight = fIcons[i].getId();
            vTextViewLayoutParams.rightMargin = Dimensions.pxFromDP(0);
            vTextViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            vTextViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            fTextViews[i].setLayoutParams(vTextViewLayoutParams);
            fTextViews[i].setText(fMenuCaptions[i]);
            fTextViews[i].setTextSize(16);
            // The initial highlight comes from fActiveMenus; afterwards setMenuSelected rewrites
            // the same colours and fonts.
            if (fActiveMenus[i]) {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorAccent));
                fTextViews[i].setTypeface(vFontRegular);
            } else {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                fTextViews[i].setTypeface(vFontLight);
            }
            // Number
            fTextViewsNumber[i] = new TextView(fContext);
            fMenuItemLayouts[i].addView(fTextViewsNumber[i]);
            ConstraintLayout.LayoutParams   vTextViewNumberLayoutParams = (ConstraintLayout.LayoutParams)fTextViewsNumber[i].getLayoutParams();
            // The count sits at the row's right edge, centred vertically, and shows 0 until
            // resetRoutinesCount runs when the menu is next shown.
            vTextViewNumberLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            vTextViewNumberLayoutParams.rightMargin = Dimensions.pxFromDP(8);
            vTextViewNumberLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            vTextViewNumberLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            fTextViewsNumber[i].setLayoutParams(vTextViewNumberLayoutParams);
            fTextViewsNumber[i].setText("0");
            fTextViewsNumber[i].setTextSize(14);
            if (fActiveMenus[i]) {
                fTextViewsNumber[i].setTextColor(fContext.getColor(R.color.colorAccent));
            } else {
                fTextViewsNumber[i].setTextColor(fContext.getColor(R.color.colorTextLight));
            }
            fTextViewsNumber[i].setTypeface(vFontLight);

            // Optional separator
            if (i < (fMenuTags.length - 1)) {
                fSeparators[i] = new View(fContext);
                fSeparators[i].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,1));
                fLayoutCardLinear.addView(fSeparators[i]);
                fSeparators[i].setBackgroundColor(fContext.getColor(R.color.colorTextLighter));
            }
        }
    }

    /**
     * Recounts routines per category and writes the totals into the number views. Without a
     * routine list, the numbers already shown stay; without items there is nothing to count.
     */
    private void resetRoutinesCount() {
        if (RoutineGlobals.RoutineList == null || fTextViewsNumber == null) return;
        Map<String,Integer>         vRoutineCounters = new HashMap<>();
        // Init
        vRoutineCounters.put(RoutineConstants.sCategoryAll, 0);
        vRoutineCounters.put(RoutineConstants.sCategoryNone, 0);
        vRoutineCounters.put(RoutineConstants.sCategoryPersonal, 0);
        vRoutineCounters.put(RoutineConstants.sCategoryWork, 0);
        vRoutineCounters.put(RoutineConstants.sCategoryHealth, 0);
        vRoutineCounters.put(RoutineConstants.sCategorySocial, 0);
        vRoutineCounters.put(RoutineConstants.sCategoryBeauty, 0);
        vRoutineCounters.put(RoutineConstants.sCategoryDiet, 0);
        // Count
        for (int r = 0; r < RoutineGlobals.RoutineList.fRoutines.length; r++) {
            vRoutineCounters.put(RoutineConstants.sCategoryAll, vRoutineCounters.get(RoutineConstants.sCategoryAll)+1);
            vRoutineCounters.put(RoutineGlobals.RoutineList.fRoutines[r].Category, vRoutineCounters.get(RoutineGlobals.RoutineList.fRoutines[r].Category)+1);
        }
        // Display in views
        for (int i = 0; i < fMenuTags.length; i++) {
            fTextViewsNumber[i].setText(Integer.toString(vRoutineCounters.get(fMenuTags[i])));
        }
    }

    // Methods
    public void showDropDownRight(int pTopAttach, int pTopMargin, int pRightAttach, int pRightMargin) {
        ConstraintLayout.LayoutParams      vDropDownCardLayoutParams = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        vDropDownCardLayoutParams.topToBottom = pTopAttach;
        vDropDownCardLayoutParams.topMargin = Dimensions.pxFromDP(pTopMargin);
        vDropDownCardLayoutParams.rightToRight = pRightAttach;
        vDropDownCardLayoutParams.rightMargin = Dimensions.pxFromDP(pRightMargin);
        // Clearing the left constraint stops a left anchor set by an earlier showDropDownLeft or
        // showDropDown from still pulling on the card.
        vDropDownCardLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        // A fixed width replaces MATCH_CONSTRAINT, which would need both horizontal constraints to
        // size the card.
        vDropDownCardLayoutParams.width = Dimensions.pxFromDP(fMenuWidth);
        fDropDownCard.setLayoutParams(vDropDownCardLayoutParams);
        // Card and backdrop become visible together. Counts are refreshed on every opening, so
        // they follow the current routine list.
        fDropDownCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
        resetRoutinesCount();
    }

    /**
     * Left-aligned version of showDropDownRight. A right constraint from an earlier call is
     * cleared.
     */
    public void showDropDownLeft(int pTopAttach, int pTopMargin, int pLeftAttach, int pLeftMargin) {
        ConstraintLayout.LayoutParams      vDropDownCardLayoutParams = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        vDropDownCardLayoutParams.topToBottom = pTopAttach;
        vDropDownCardLayoutParams.topMargin = Dimensions.pxFromDP(pTopMargin);
        vDropDownCardLayoutParams.leftToLeft = pLeftAttach;
        vDropDownCardLayoutParams.leftMargin = Dimensions.pxFromDP(pLeftMargin);
        vDropDownCardLayoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
        vDropDownCardLayoutParams.width = Dimensions.pxFromDP(fMenuWidth);
        fDropDownCard.setLayoutParams(vDropDownCardLayoutParams);
        fDropDownCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
        resetRoutinesCount();
    }

    /**
     * Constrains the card on both sides. The MATCH_CONSTRAINT width stretches it between
     * pLeftAttach and pRightAttach less the margins, and replaces any fixed width left by the
     * aligned show methods.
     */
    public void showDropDown(int pTopAttach, int pTopMargin, int pLeftAttach, int pLeftMargin, int pRightAttach, int pRightMargin) {
        ConstraintLayout.LayoutParams      vDropDownCardLayoutParams = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        vDropDownCardLayoutParams.topToBottom = pTopAttach;
        vDropDownCardLayoutParams.topMargin = Dimensions.pxFromDP(pTopMargin);
        vDropDownCardLayoutParams.leftToLeft = pLeftAttach;
        vDropDownCardLayoutParams.leftMargin = Dimensions.pxFromDP(pLeftMargin);
        vDropDownCardLayoutParams.rightToRight = pRightAttach;
        vDropDownCardLayoutParams.rightMargin = Dimensions.pxFromDP(pRightMargin);
        vDropDownCardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        fDropDownCard.setLayoutParams(vDropDownCardLayoutParams);
        fDropDownCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
        resetRoutinesCount();
    }

    /**
     * Shared by every row's click listener. The highlight is set before the callback runs, and a
     * null callback only skips the notification.
     */
    private void onMenuClicked(String pTag) {
        setMenuSelected(pTag);
        if (fDropDownMenuCallbacks != null) fDropDownMenuCallbacks.onMenuClicked(pTag);
    }

    /**
     * Highlights every entry whose tag equals pTag and resets all others. If no tag matches,
     * nothing is highlighted. A menu without items has nothing to highlight.
     */
    public void setMenuSelected(String pTag) {
        if (fTextViews == null) return;
        // Fonts are fetched again on each call rather than kept from createViews.
        Typeface        vFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface        vFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        // Count colours follow the caption, accent when selected and light otherwise; icons are
        // left unchanged.
        for (int i=0; i<fMenuTags.length; i++) {
            if (fMenuTags[i].equals(pTag)) {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorAccent));
                fTextViews[i].setTypeface(vFontRegular);
                fTextViewsNumber[i].setTextColor(fContext.getColor(R.color.colorAccent));
            } else {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                fTextViews[i].setTypeface(vFontLight);
                fTextViewsNumber[i].setTextColor(fContext.getColor(R.color.colorTextLight));
            }
        }
    }
}
