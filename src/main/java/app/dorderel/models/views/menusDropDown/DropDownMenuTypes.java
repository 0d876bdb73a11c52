/*
 * Builds a drop-down card inside a given ConstraintLayout that lays its type entries side by side
 * as equal-width text cells, over a full-screen backdrop. The views are created once in the
 * constructor and stay invisible until showDropDown places the card below an anchor view and
 * between a left and a right anchor. Tapping a cell highlights it, passes its tag to the callback
 * and closes the menu, while tapping the backdrop only closes it. Unlike the category menu, cells
 * carry no icons or counts.
 */
package app.dorderel.models.views.menusDropDown;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

public class DropDownMenuTypes {
    private Context fContext;
    private ConstraintLayout fContainerLayout;
    private DropDownMenuCallbacks fDropDownMenuCallbacks;

    /**
     * Parallel arrays read by the same index, so fMenuCaptions and fActiveMenus need at least as
     * many entries as fMenuTags.
     */
    private String[] fMenuTags;
    private String[] fMenuCaptions;
    private boolean[] fActiveMenus;

    private View fBackdropView;
    private CardView fDropDownCard;
    private LinearLayout fLayoutCardLinear;
    /**
     * Built only when tags and captions are present and non-empty; otherwise they stay null, which
     * setMenuSelected checks.
     */
    private ConstraintLayout[] fMenuItemLayouts;
    private TextView[] fTextViews;
    private View[] fSeparators;

    public DropDownMenuTypes(Context pContext, ConstraintLayout pContainerLayout, String[] pMenuTags, String[] pMenuCaptions, boolean[] pActiveMenus,
                             DropDownMenuCallbacks pDropDownMenuCallbacks) {
        fContext = pContext;
        fContainerLayout = pContainerLayout;
        fMenuTags = pMenuTags;
        fMenuCaptions = pMenuCaptions;
        fActiveMenus = pActiveMenus;
        fDropDownMenuCallbacks = pDropDownMenuCallbacks;
        // All views are created and attached immediately, so the container must already exist.
        createViews();
    }

    private void createViews() {
        // Backdrop view
        fBackdropView = new View(fContext);
        fContainerLayout.addView(fBackdropView);
        ConstraintLayout.LayoutParams      vBackdropViewLayoutParams = (ConstraintLayout.LayoutParams)fBackdropView.getLayoutParams();
        vBackdropViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        vBackdropViewLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        vBackdropViewLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBackdropView.setLayoutParams(vBackdropViewLayoutParams);
        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        // Backdrop and card share one elevation; the card, added later, draws above the backdrop.
        fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
        fBackdropView.setVisibility(View.INVISIBLE);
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
        // No method here sets a fixed width, so MATCH_CONSTRAINT stays and the card spans between
        // the left and right anchors given to showDropDown.
        vDropDownCardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        vDropDownCardLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fDropDownCard.setLayoutParams(vDropDownCardLayoutParams);
        fDropDownCard.setElevation(Dimensions.pxFromDP(1) + 1);
        fDropDownCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        fDropDownCard.setVisibility(View.INVISIBLE);

        // Drop-down card horizontal linear layout
        fLayoutCardLinear = new LinearLayout(fContext);
        fDropDownCard.addView(fLayoutCardLinear);
        fLayoutCardLinear.setId(ViewId.getUniqueId());
        ViewGroup.LayoutParams      vLayoutCardLinearLayoutParams = fLayoutCardLinear.getLayoutParams();
        vLayoutCardLinearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vLayoutCardLinearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fLayoutCardLinear.setLayoutParams(vLayoutCardLinearLayoutParams);
        // Horizontal orientation puts all items in one row across the card.
        fLayoutCardLinear.setOrientation(LinearLayout.HORIZONTAL);

        // With no tags or captions, or zero tags, the card stays empty and the item arrays stay
        // null.
        if (fMenuTags == null) return;
        if (fMenuCaptions == null) return;
        if (fMenuTags.length <= 0) return;

        fMenuItemLayouts = new ConstraintLayout[fMenuTags.length];
        fTextViews = new TextView[fMenuTags.length];
        // A count of n cells gets n - 1 separators.
        if (fMenuTags.length > 1)
            fSeparators = new View[fMenuTags.length - 1];
        else
            fSeparators = new View[0];

        // Get fonts
        Typeface        vFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface        vFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Add menu views
        for (int i = 0; i < fMenuTags.length; i++) {
            // Menu item layout
            fMenuItemLayouts[i] = new ConstraintLayout(fContext);
            // Zero width plus a weight lets the LinearLayout share out the space. Every cell gets
            // weight 1/n, so equal weights give equal cells: with 4 tags each has weight 0.25 and
            // gets a quarter of the width left after the three 1-pixel separators.
            fMenuItemLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(      0,
                                                                                    Dimensions.pxFromDP(45)));
            fLayoutCardLinear.addView(fMenuItemLayouts[i]);
            LinearLayout.LayoutParams   vMenuItemLayoutParams = (LinearLayout.LayoutParams)fMenuItemLayouts[i].getLayoutParams();
            vMenuItemLayoutParams.weight = 1.0f/(float)fMenuTags.length;
            fMenuItemLayouts[i].setLayoutParams(vMenuItemLayoutParams);
            // A final copy, so each listener keeps its own index rather than the loop variable.
            final int      vIndex = i;
            fMenuItemLayouts[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    onMenuClicked(fMenuTags[vIndex]);
                    fBackdropView.setVisibility(View.INVISIBLE);
                    fDropDownCard.setVisibility(View.INVISIBLE);
                }
            });
            // Text
            fTextViews[i] = new TextView(fContext);
            fMenuItemLayouts[i].addView(fTextViews[i]);
            ConstraintLayout.LayoutParams   vTextViewLayoutParams = (ConstraintLayout.LayoutParams)fTextViews[i].getLayoutParams();
            // Constrained to all four parent edges, the caption is centred in its cell.
            vTextViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            vTextViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            vTextViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            vTextViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            fTextViews[i].setLayoutParams(vTextViewLayoutParams);
            fTextViews[i].setText(fMenuCaptions[i]);
            fTextViews[i].setTextSize(16);
            // The initial highlight comes from fActiveMenus; setMenuSelected later overwrites it.
            if (fActiveMenus[i]) {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorAccent));
                fTextViews[i].setTypeface(vFontRegular);
            } else {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                fTextViews[i].setTypeface(vFontLight);
            }

            // Optional separator
            if (i < (fMenuTags.length - 1)) {
                fSeparators[i] = new View(fContext);
                // One pixel wide and as tall as the row, so it draws a vertical divider between
                // neighbouring cells.
                fSeparators[i].setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                fLayoutCardLinear.addView(fSeparators[i]);
                fSeparators[i].setBackgroundColor(fContext.getColor(R.color.colorTextLighter));
            }
        }
    }

    // Methods
    public void showDropDown(int pTopAttach, int pTopMargin, int pLeftAttach, int pLeftMargin, int pRightAttach, int pRightMargin) {
        ConstraintLayout.LayoutParams      vDropDownCardLayoutParams = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        vDropDownCardLayoutParams.topToBottom = pTopAttach;
        vDropDownCardLayoutParams.topMargin = Dimensions.pxFromDP(pTopMargin);
        vDropDownCardLayoutParams.leftToLeft = pLeftAttach;
        vDropDownCardLayoutParams.leftMargin = Dimensions.pxFromDP(pLeftMargin);
        vDropDownCardLayoutParams.rightToRight = pRightAttach;
        vDropDownCardLayoutParams.rightMargin = Dimensions.pxFromDP(pRightMargin);
        fDropDownCard.setLayoutParams(vDropDownCardLayoutParams);
        fDropDownCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    /**
     * Highlight first, then notify; a null callback just skips the notification.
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
        // Fonts are reloaded on each call. Only captions change, since these cells have no count
        // views.
        Typeface        vFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface        vFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        for (int i=0; i<fMenuTags.length; i++) {
            if (fMenuTags[i].equals(pTag)) {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorAccent));
                fTextViews[i].setTypeface(vFontRegular);
            } else {
                fTextViews[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                fTextViews[i].setTypeface(vFontLight);
            }
        }
    }
}
