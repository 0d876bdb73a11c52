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

/**
 * Drop-down built in code inside a ConstraintLayout, with a full-size backdrop underneath the
 * card. Both start hidden. Clicking the backdrop or any item hides both. Captions, active flags
 * and switch flags are indexed like fMenuTags, so they need at least as many entries.
 */
public class DropDownMenu {
    private Context fContext;
    private ConstraintLayout fContainerLayout; // The container layout in which the drop-down card will be added

    private CardView fDropDownCard; // The actual drop-down card that will be displayed in the container layout
    private LinearLayout fLayoutCardLinear; // The items of the drop-down menu will be layed out linearly in this linear layout

    private View fBackdropView; // The backdrop view that will display in all of the parent layout when the drop-down is displayed, in order to disable everything but the drop-down and allow a dismissal of the drop-down

    private String[] fMenuTags; // The tags of the different menus that can be selected
    private String[] fMenuCaptions; // The captions of the different menus
    private boolean[] fActiveMenus; // Activated menus
    private boolean[] fSwitchActiveMenus; // Switch menu activations or not
    private ConstraintLayout[] fMenuItemLayouts; // The menu item layouts in which the text views will be
    private TextView[] fTextViews; // The text views corresponding to the menu captions
    private View[] fSeparators; // If we have more than one item in the menu, display separators between the items

    private int fMenuWidth; // The width of the menu, in dp

    private DropDownMenuCallbacks fDropDownMenuCallbacks; // Some callbacks given by the fragment in order to react to the selection of a menu

    public DropDownMenu(Context context, ConstraintLayout containerLayout, String[] menuTags, String[] menuCaptions, boolean[] activeMenus, boolean[] switchActiveMenus, int menuWidth,
                        DropDownMenuCallbacks dropDownMenuCallbacks) {
        // Save the variables given
        fContext = context;
        fContainerLayout = containerLayout;
        fMenuTags = menuTags;
        fMenuCaptions = menuCaptions;
        fActiveMenus = activeMenus;
        fSwitchActiveMenus = switchActiveMenus;
        fMenuWidth = menuWidth;
        fDropDownMenuCallbacks = dropDownMenuCallbacks;

        // Create the card and its linear child from code
        createViews();
    }

    private void createViews() {
        // Create the actual views, creating a view for each of the menu items, and LayoutParams accordingly

        // Backdrop view
        fBackdropView = new View(fContext);
        // The view must be added before getLayoutParams is called, since a new view has no params
        // until its parent assigns them. Because the parent is a ConstraintLayout, the cast is
        // valid.
        fContainerLayout.addView(fBackdropView);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)fBackdropView.getLayoutParams();
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBackdropView.setLayoutParams(params);
        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        fBackdropView.setElevation(Dimensions.pxFromDP(1)+1); // Raise the backdrop above the container's content
        // Hidden until one of the show methods is called.
        fBackdropView.setVisibility(View.INVISIBLE);

        // On clicking the backdrop, close it, we don't want to do anything
        fBackdropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fBackdropView.setVisibility(View.INVISIBLE);
                fDropDownCard.setVisibility((View.INVISIBLE));
            }
        });

        // Card
        fDropDownCard = new CardView(fContext);
        fContainerLayout.addView(fDropDownCard);
        fDropDownCard.setId(ViewId.getUniqueId());
        params = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        params.width = Dimensions.pxFromDP(fMenuWidth);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fDropDownCard.setLayoutParams(params);
        fDropDownCard.setElevation(Dimensions.pxFromDP(1)+1); // Same elevation as the backdrop; the card is added after it, so it is drawn on top
        fDropDownCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        fDropDownCard.setVisibility((View.INVISIBLE));

        // Linear
        fLayoutCardLinear = new LinearLayout(fContext);
        fDropDownCard.addView(fLayoutCardLinear);
        fLayoutCardLinear.setId(ViewId.getUniqueId());
        // The parent here is the CardView, so only the generic width and height are set.
        ViewGroup.LayoutParams layoutParams = fLayoutCardLinear.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fLayoutCardLinear.setLayoutParams(layoutParams);
        fLayoutCardLinear.setOrientation(LinearLayout.VERTICAL);

        // Create the menus layouts and text views, and their layout params, given the menu items found
        if (fMenuTags != null && fMenuCaptions != null && fMenuTags.length > 0) {
            // Create the different layouts
            fMenuItemLayouts = new ConstraintLayout[fMenuTags.length];
            fTextViews = new TextView[fMenuTags.length];
            // For every menu item, we add a separator, except after the last one
            if (fMenuTags.length > 1) {
                // Separators go only between items. For example, 3 items give 2 separators.
                fSeparators = new View[fMenuTags.length-1];
            } else { // If we only have one menu item, no separators will be needed
                fSeparators = new View[0];
            }

            // Load the two different ubuntu fonts (light and regular, which we will alternate, given if the item is selected or not)
            Typeface ubuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
            Typeface ubuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
            // Go through all of the menu items, creating new views for them
            for (int i = 0; i < fMenuTags.length; i++) {
                // Create and add the actual layout, with the layout params, to the linear layout
                fMenuItemLayouts[i] = new ConstraintLayout(fContext);
                // Each row has a fixed height of 45dp.
                fMenuItemLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(45)));
                fLayoutCardLinear.addView(fMenuItemLayouts[i]);

                final int j = i; // Index captured for the click listener, to send back the corresponding menu tag
                fMenuItemLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before the drop-down is hidden.
                        onMenuClicked(fMenuTags[j]); // Send the clicked menu item back
                        // On clicking a menu item, hide the drop-down and its backdrop
                        fBackdropView.setVisibility(View.INVISIBLE);
                        fDropDownCard.setVisibility((View.INVISIBLE));
                    }
                });
                // Create and add the corresponding text view
                fTextViews[i] = new TextView(fContext);
                fMenuItemLayouts[i].addView(fTextViews[i]);
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams)fTextViews[i].getLayoutParams();
                constraintLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                constraintLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                fTextViews[i].setLayoutParams(constraintLayoutParams);
                fTextViews[i].setText(fMenuCaptions[i]);
                fTextViews[i].setTextSize(16);

                // Use alternating colors and fonts to show whether if the menu is selected or not
                if (fActiveMenus[i]) {
                    fTextViews[i].setTextColor(fContext.getColor(R.color.colorAccent));
                    fTextViews[i].setTypeface(ubuntuRegular);
                } else {
                    fTextViews[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fTextViews[i].setTypeface(ubuntuLight);
                }

                // Add a separator under each menu item, except the last one
                if (i < fMenuTags.length-1) {
                    fSeparators[i] = new View(fContext);
                    // The separator height is 1 pixel, not 1dp.
                    fSeparators[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    fLayoutCardLinear.addView(fSeparators[i]);
                    fSeparators[i].setBackgroundColor(fContext.getColor(R.color.colorTextLighter));
                }
            }
        }
    }

    // Show the drop-down menu, under a given below view, and right aligned with a given right view
    public void showDropDownRight(int topView, int topMargin, int rightView, int rightMargin) {
        // Set the layout params in order to display the drop-down card at the appropriate location
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        // Only the top and right constraints are set here, and a left one from showDropDownLeft is
        // cleared. The card's other existing constraints stay as they are.
        layoutParams.topToBottom = topView;
        layoutParams.topMargin = Dimensions.pxFromDP(topMargin);
        layoutParams.rightToRight = rightView;
        layoutParams.rightMargin = Dimensions.pxFromDP(rightMargin);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        fDropDownCard.setLayoutParams(layoutParams);

        // Display the drop-down card, and the corresponding backdrop view
        fDropDownCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    // Show the drop-down menu, under a given below view, and left aligned with a given left view
    public void showDropDownLeft(int topView, int topMargin, int leftView, int leftMargin) {
        // Set the layout params in order to display the drop-down card at the appropriate location
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fDropDownCard.getLayoutParams();
        layoutParams.topToBottom = topView;
        layoutParams.topMargin = Dimensions.pxFromDP(topMargin);
        layoutParams.leftToLeft = leftView;
        layoutParams.leftMargin = Dimensions.pxFromDP(leftMargin);
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
        fDropDownCard.setLayoutParams(layoutParams);

        // Display the drop-down card, and the corresponding backdrop view
        fDropDownCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the item's look first, then notifies the owner. The callback is optional and may be
     * null.
     */
    private void onMenuClicked(String selectedMenuItem) {
        // Perform the appropriate changes on the corresponding caption item
        setMenuSelected(selectedMenuItem);

        // Send the selected menu caption back to the fragment
        if (fDropDownMenuCallbacks != null) {
            fDropDownMenuCallbacks.onMenuClicked(selectedMenuItem);
        }
    }

    /**
     * Toggles the active state and look of the item with this tag, but only if its switch flag is
     * set. Unknown tags, including null, change nothing.
     */
    public void setMenuSelected(String menuItem) {
        // Get the appropriate fonts
        Typeface ubuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface ubuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Find the given menu item from those given in the constructor
        int foundItem = -1;
        for (int i = 0; i < fMenuTags.length; i++) {
            if (fMenuTags[i].equals(menuItem)) {
                foundItem = i;
                break;
            }
        }
        // Unknown menu item, nothing to change
        if (foundItem < 0) {
            return;
        }

        // If we allow the switch of menus, revert the colors for this one
        if (fSwitchActiveMenus[foundItem]) {
            if (fActiveMenus[foundItem]) {
                fTextViews[foundItem].setTextColor(fContext.getColor(R.color.colorTextDark));
                fTextViews[foundItem].setTypeface(ubuntuLight);

                fActiveMenus[foundItem] = false;
            } else {
                fTextViews[foundItem].setTextColor(fContext.getColor(R.color.colorAccent));
                fTextViews[foundItem].setTypeface(ubuntuRegular);

                fActiveMenus[foundItem] = true;
            }
        }
    }
}
