package app.dorderel;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dorderel.data.DorderelSharedPrefs;
import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.models.routines.views.ViewRoutineModel;
import app.dorderel.models.routines.views.ViewRoutineModelCallbacks;
import app.dorderel.models.views.menusDropDown.DropDownMenu;
import app.dorderel.models.views.menusDropDown.DropDownMenuCallbacks;
import app.dorderel.models.views.menusDropDown.DropDownMenuCategories;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.AutoStartHelper;
import app.dorderel.utilities.DorderelViewGenerator;
import app.dorderel.utilities.feedback.DorderelUserFeedback;

/**
 * Main list screen. Routine cards live in RoutineGlobals.RoutineList and are detached and
 * re-placed in fScrollLayout on each redraw. In delete mode the two top buttons become confirm and
 * cancel, and each visible card gets a check box.
 */
public class MainActivity extends BaseActivity
{
    // drop-down menus
    private final String sMoreOverallStatistics = "OVERALL_STATISTICS";
    private final String sMoreGroupByType = "GROUP_BY_TYPE";
    private final String sMoreHideCompleted = "HIDE_COMPLETED";
    private final String sMoreDeleteRoutines = "DELETE_ROUTINES";
    /**
     * Holds one of the RoutineConstants category tags; sCategoryAll turns the category filter off.
     * It is restored from preferences in onCreate and saved in onStop.
     */
    private String fSelectedCategoryTag = RoutineConstants.sCategoryAll;

    // activity display mode
    private boolean fShowCompleted = true;
    /**
     * fGroupRoutines and fShowCompleted are toggled from the more menu and saved in onStop.
     * fShowCompleted is stored inverted under PREF_KEY_HIDE_COMPLETED.
     */
    private boolean fGroupRoutines = false;
    /**
     * While true, fChecksDeleteRoutines holds one check box per visible card. Anything that would
     * redraw or refilter the cards is blocked, or leaves this mode first.
     */
    private boolean fDeleteRoutinesMode = false;

    // shared preference data keys
    private String PREF_KEY_CATEGORY = "PREF_KEY_CATEGORY";
    private String PREF_KEY_GROUP_BY_TYPE = "PREF_KEY_GROUP_BY_TYPE";
    private String PREF_KEY_HIDE_COMPLETED = "PREF_KEY_HIDE_COMPLETED";

    // user interface views
    private ConstraintLayout fMainLayout;

    private TextView fTextPurpose;                  // title purpose text and icon
    private View fViewButtonMore;
    private View fViewButtonAddUpper;
    private TextView fViewCategory;
    private View fIconCategory;

    private ConstraintLayout fScrollLayout;         // routines scroll list
    private ImageView fIconCategoryTag;
    private TextView fTextNoCategoryRoutines;       // text info about no routines added
    private View fCardAddRoutine;                   // add routine card view
    private View fIconAddRoutine;                   // add routine icon
    private View fTextAddRoutinesToStart;           // let's add some routines ...

    DropDownMenu fMenuMore;
    DropDownMenuCategories fMenuCategory;

    private TextView[] fGroupCaptionsViews;
    private CheckBox[] fChecksDeleteRoutines;

    // routine detail activity result launchers
    private ActivityResultLauncher<Intent> fNewRoutineDetailActivityResultLauncher;
    private ActivityResultLauncher<Intent> fEditRoutineDetailActivityResultLauncher;

    /**
     * The launchers are registered in the constructor because the Activity Result API only allows
     * registration before the activity reaches STARTED. Registering later, for example from a
     * click, throws.
     */
    public MainActivity()
    {
        // new routine }=====================================================================
        fNewRoutineDetailActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    // Both callbacks act on RoutineGlobals.CurrentRoutineModelData as it stands
                    // when the result arrives.
                    Intent intent = result.getData();

                    // launchNewRoutineActivity does not set this global, so while it is null the
                    // result is ignored entirely.
                    if (RoutineGlobals.CurrentRoutineModelData != null)
                    {
                        // output intent expected
                        if (intent == null)
                        {
                            // no result data, discard the new routine data
                            RoutineGlobals.CurrentRoutineModelData.deleteAllRoutineData();
                        }
                        else  // else if intent is not null
                        {
                            // confirmed save request detected ...
                            String resultPurpose = intent.getStringExtra(RoutineDetailActivity.sExtraActivityResult);
                            // Only searConfirm adds the routine to the list; any other value
                            // discards its data, the same way a missing intent does.
                            if (resultPurpose.equals(RoutineDetailActivity.searConfirm))
                            {
                                if (RoutineGlobals.RoutineList != null && RoutineGlobals.CurrentRoutineModelData != null)
                                {
                                    // add new routine model with views ...
                                    RoutineGlobals.RoutineList.addRoutine(RoutineGlobals.CurrentRoutineModelData);
                                    // Redraws at once so the new card shows; onResume redraws
                                    // again when this activity returns to the front.
                                    addViewsRoutines();
                                }
                            }
                            else  // else user cancelled
                                RoutineGlobals.CurrentRoutineModelData.deleteAllRoutineData();
                        }
                    }
                } // onActivityResult
            } // ActivityResultCallback<ActivityResult>
        ); // fNewRoutineDetailActivityResultLauncher
        // new routine }=====================================================================

        // edit routine }====================================================================
        fEditRoutineDetailActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    // Unlike the new-routine path, a null intent leaves the model as it is. No
                    // redraw happens in this callback; onResume rebuilds the list when the
                    // activity returns to the front.
                    Intent intent = result.getData();

                    if (RoutineGlobals.CurrentRoutineModelData != null)
                    {
                        // output intent expected
                        if (intent == null)
                        {
                            // no result data, nothing to apply
                            return;
                        }
                        else  // else if intent is not null
                        {
                            // confirmed save request detected ...
                            String resultPurpose = intent.getStringExtra(RoutineDetailActivity.sExtraActivityResult);
                            // Any result other than searConfirm leaves the list untouched.
                            if (resultPurpose.equals(RoutineDetailActivity.searConfirm))
                            {
                                // edit routine on list with current model data
                                RoutineGlobals.RoutineList.editRoutine(RoutineGlobals.CurrentRoutineModelData);
                            }
                        }
                    }
                } // onActivityResult
            } // ActivityResultCallback<ActivityResult>
        ); // fEditRoutineDetailActivityResultLauncher
        // edit routine }====================================================================
    } // MainActivity

    @Override  // BaseActivity
    protected void onCreate(Bundle savedInstanceState)
    {
        // build activity layout
        super.onCreate(savedInstanceState);
        // Order matters here. Views must be found before listeners and menus use them, and the
        // menus must exist before readDataFromPreferences marks their entries.
        setContentView(R.layout.activity_main);

        // activity views
        findViews();
        addListeners();
        createDropDownMenus();

        // load main activity preferences data
        readDataFromPreferences();

        // once, on the phone brands that need it
        askUserToEnableAppAutoStart();
    } // onCreate

    private void findViews()
    {
        fMainLayout = findViewById(R.id.layoutMainMA);
        fTextPurpose = findViewById(R.id.textPurposeMA);
        fViewButtonMore = findViewById(R.id.viewIconMoreMA);
        fViewButtonAddUpper = findViewById(R.id.viewIconAddUpperMA);
        fScrollLayout = findViewById(R.id.layoutScrollRoutinesMA);
        fTextNoCategoryRoutines = findViewById(R.id.textNoCategoryRoutinesMA);
        fCardAddRoutine = findViewById(R.id.cardAddRoutineMA);
        fIconAddRoutine = findViewById(R.id.viewIconAddRoutineMA);
        fTextAddRoutinesToStart = findViewById(R.id.textAddRoutinesToStartMA);
        fIconCategoryTag = findViewById(R.id.imageViewIconCategoryTagMA);
        fViewCategory = findViewById(R.id.textCategoryMA);
        fIconCategory = findViewById(R.id.viewDropDownCategoryMA);
    } // findViews

    /**
     * Every click handler first passes checkTimeout; when it returns false, the click is dropped.
     */
    public void addListeners()
    {
        // This button adds a routine in normal mode and confirms deletion in delete mode, where
        // enterDeleteRoutinesMode swaps its icon.
        fViewButtonAddUpper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                if (!fDeleteRoutinesMode)
                {
                    // user requests to add a new routine detail activity and launcher
                    launchNewRoutineActivity();
                } // if not in delete routine mode
                else  // else we are in delete routines mode
                {
                    // go ahead and delete selected routines if any
                    deleteSelectedRoutines();
                }
            } // onClick
        });

        // In delete mode this button shows a cancel icon and leaves delete mode instead of opening
        // the menu.
        fViewButtonMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                if (!fDeleteRoutinesMode)
                {
                    // let's see that dropdown menu more ;)
                    showDropDownMore();
                }
                else  // else we are in delete routines mode
                {
                    // exit delete routines mode and reset everything
                    exitDeleteRoutinesMode();
                }
            } // onClick
        });

        fCardAddRoutine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                // user requests to add a new routine detail activity and launcher
                launchNewRoutineActivity();
            } // onClick
        });

        fIconAddRoutine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                // user requests to add a new routine detail activity and launcher
                launchNewRoutineActivity();
            } // onClick
        });

        // The three category views open the same menu and ignore clicks in delete mode. Changing
        // the filter there would redraw the cards that the delete check boxes are anchored to and
        // indexed by.
        fIconCategoryTag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                if (fDeleteRoutinesMode)
                    return;

                // show categories drop-down menu
                showDropDownCategories();
            } // onClick
        });

        fViewCategory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                if (fDeleteRoutinesMode)
                    return;

                // show categories drop-down menu
                showDropDownCategories();
            } // onClick
        });

        fIconCategory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                if (fDeleteRoutinesMode)
                    return;

                // show categories drop-down menu
                showDropDownCategories();
            } // onClick
        });
    } // addListeners

    /**
     * The four more-menu arrays are parallel and must keep the same length and order: entry i of
     * each describes the same menu item.
     */
    private void createDropDownMenus()
    {
        // drop-down main activity menu
        String fMenuMoreIDs[] =         // <string-array
        {
            sMoreOverallStatistics,
            sMoreGroupByType,
            sMoreHideCompleted,
            sMoreDeleteRoutines,
        };

        String fMenuMoreDescriptions[] =        // <string-array
        {
            "Overall statistics",               // sMoreOverallStatistics
            "Group by type",                    // sMoreGroupByType
            "Hide completed",                   // sMoreHideCompleted
            "Delete routines",                  // sMoreDeleteRoutines
        };

        // no menu icons
        boolean fMenuMoreIcons[] = {false, false, false, false};

        // menu separators
        boolean fMenuMoreSeparators[] = {false, true, true, false};

        // drop-down more menu
        fMenuMore = new DropDownMenu(fContext, fMainLayout, fMenuMoreIDs, fMenuMoreDescriptions,
            fMenuMoreIcons, fMenuMoreSeparators, 200, new DropDownMenuCallbacks()
            {
                @Override
                public void onMenuClicked(String menuTag)
                {
                    // user actions for drop down menu
                    menuMoreClicked(menuTag);
                }
            }); // fMenuMore

        // drop-down routine categories menu
        fMenuCategory = new DropDownMenuCategories(fContext, fMainLayout,
            new String[]
            {
                RoutineConstants.sCategoryAll,
                RoutineConstants.sCategoryNone,
                RoutineConstants.sCategoryPersonal,
                RoutineConstants.sCategoryWork,
                RoutineConstants.sCategoryHealth,
                RoutineConstants.sCategorySocial,
                RoutineConstants.sCategoryBeauty,
                RoutineConstants.sCategoryDiet,
            },
            new String[]
            {
                RoutineConstants.sCatAllDescription,
                RoutineConstants.sCatNoneDescription,
                RoutineConstants.sCatPersonalDescription,
                RoutineConstants.sCatWorkDescription,
                RoutineConstants.sCatHealthDescription,
                RoutineConstants.sCatSocialDescription,
                RoutineConstants.sCatBeautyDescription,
                RoutineConstants.sCatDietDescription,
            },
            new boolean[]
            {
                true, false, false, false, false, false, false, false,
            },
            300, new DropDownMenuCallbacks()
            {
                // The category tags, descriptions and flags above are parallel arrays in the same
                // order, with the flag set only for the first entry, sCategoryAll. Picking a
                // category updates the header and redraws the list right away.
                @Override
                public void onMenuClicked(String menuTag)
                {
                    // user actions for drop down menu
                    routineCategoryChanged(menuTag, true);
                }
            }); // fMenuCategory
    } // createDropDownMenus

    /**
     * Does nothing when no captions were ever created. The array itself is kept, so the same
     * captions can be removed more than once.
     */
    private void removeGroupCaptions()
    {
        if (fGroupCaptionsViews == null)
            return;

        for (int i = 0; i < fGroupCaptionsViews.length; i++)
            fScrollLayout.removeView(fGroupCaptionsViews[i]);
    } // removeGroupCaptions

    /**
     * Rebuilds the card list from RoutineGlobals.RoutineList using fGroupRoutines,
     * fSelectedCategoryTag and fShowCompleted. Each placed view is anchored below the previously
     * placed caption or card.
     */
    private void addViewsRoutines()
    {
        // invalid routines list ?
        if (RoutineGlobals.RoutineList == null)
            return;

        // remove any existing group caption views
        removeGroupCaptions();

        // group by routine type or use a single ANY group
        String[] groupTypesIDs = new String[] {"ANY"};
        // Without grouping there is a single pseudo group, "ANY", which is never compared to a
        // routine type, so the outer loop runs exactly once.
        String[] groupTypesNames = new String[] {"ANY"};
        if (fGroupRoutines)
        {
            groupTypesIDs = new String[] {RoutineConstants.sTypeDaily, RoutineConstants.sTypeWeekly, RoutineConstants.sTypeMonthly};
            groupTypesNames = new String[] {RoutineConstants.sTypeDailyDescription, RoutineConstants.sTypeWeeklyDescription, RoutineConstants.sTypeMonthlyDescription};
            // One caption per type, in the order daily, weekly, monthly.
            fGroupCaptionsViews = new TextView[groupTypesIDs.length];
        }
        else  // not group by anything views
            fGroupCaptionsViews = null;

        // any added main routine cards ? and some let's add them anyway from model data
        CardView lastCardView = null;
        // lastCardView tracks the last placed card only. lastCView tracks the last placed card or
        // caption and is the anchor for the next view.
        View lastCView = null;
        // hiddenCounter counts routines that pass the category filter but are skipped as
        // completed.
        int hiddenCounter = 0;
        if (RoutineGlobals.RoutineList.fRoutines.length > 0)
        {
            // loop routines by type or just ANY and on
            for (int it = 0; it < groupTypesIDs.length; it++)
            {
                // add routine category type grouping caption
                if (fGroupRoutines)
                {
                    // With grouping, a caption is placed for every type even when that type has no
                    // matching cards. Empty captions are removed below only when no card at all
                    // was placed.
                    fGroupCaptionsViews[it] = DorderelViewGenerator.routineGroupCaption(fContext, fScrollLayout,
                        groupTypesNames[it]);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                        fGroupCaptionsViews[it].getLayoutParams();
                    if (it == 0)
                        layoutParams.topToTop = fScrollLayout.getId();
                    else
                    {
                        // For it above 0, the previous caption has already set lastCView, so it is
                        // not null here.
                        layoutParams.topToBottom = lastCView.getId();
                        layoutParams.topMargin = Dimensions.pxFromDP(16);
                    }
                    layoutParams.leftToLeft = fScrollLayout.getId();
                    layoutParams.leftMargin = Dimensions.pxFromDP(24);
                    fGroupCaptionsViews[it].setLayoutParams(layoutParams);
                    // Because the caption becomes lastCView, cards in a grouped list always take
                    // the top-to-bottom branch below. The top-to-top branch is used only for the
                    // first card of an ungrouped list.
                    lastCView = fGroupCaptionsViews[it];
                }

                // place routine cards using routine models for this group (or all)
                for (int ri = 0; ri < RoutineGlobals.RoutineList.fRoutines.length; ri++)
                {
                    // group routines ?
                    if (fGroupRoutines)
                    {
                        // routine type not the same, maybe the next group ...
                        if (!RoutineGlobals.RoutineList.fRoutines[ri].Type.equals(groupTypesIDs[it]))
                            continue;

                    } // if grouping routines by type

                    // first routine for this group place it top to top
                    if (lastCView == null)
                    {
                        // first routine view card for this group (or all)
                        RoutineGlobals.RoutineList.fRoutineViews[ri].removeRoutineView();                   //--> else will duplicate
                        // this particular category filter here ?
                        if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryAll) ||               // filter dont care or check
                            fSelectedCategoryTag.equals(RoutineGlobals.RoutineList.fRoutineViews[ri].fRoutineModel.Category))   //... match
                        {
                            // hide completed selected ? check it this particular routine
                            if (!fShowCompleted && RoutineGlobals.RoutineList.fRoutines[ri].Completed)
                            {
                                // count and go next routine please ;)
                                hiddenCounter++;
                                // The view was already detached above, so a hidden routine has no
                                // card in the layout.
                                continue;
                            } // if not showing completed and routine is completed

                            // top to top for the first one in this group (or just the first)
                            RoutineGlobals.RoutineList.fRoutineViews[ri].placeRoutineViewTopToTop(fScrollLayout,
                                fScrollLayout.getId(), 0, new ViewRoutineModelCallbacks()
                                {
                                    @Override
                                    public void onRoutineCheckChanged(RoutineModel routine)
                                    {
                                        // check if routine is completed and update mode along with that ...
                                        RoutineGlobals.RoutineList.routineCheckChanged(routine);
                                    } // onRoutineCheckChanged

                                    @Override
                                    public void onRoutineCardEditClick(RoutineModel routine)
                                    {
                                        if (!checkTimeout())
                                            return;

                                        if (!fDeleteRoutinesMode)
                                        {
                                            // launch edit routine detail
                                            launchEditRoutineActivity(routine);
                                        }
                                        else  // else we are in delete routines mode
                                            checkDeleteRoutineChanged(routine);
                                    } // onRoutineCardEditClick
                                });
                            lastCardView = RoutineGlobals.RoutineList.fRoutineViews[ri].CardRoutineCard;
                            lastCView = RoutineGlobals.RoutineList.fRoutineViews[ri].CardRoutineCard;
                        } // if showing routine category or if user wants to and routine cat matches

                    } // if no other routine card placed for this group

                    // place any more routine cards for this group (or as subsequent routines)
                    else  // else just place other routines below the last one
                    {
                        // next routine view card for this group
                        RoutineGlobals.RoutineList.fRoutineViews[ri].removeRoutineView();                  //--> else will duplicate
                        // this particular category filter here ?
                        if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryAll) ||               // filter dont care or check
                            fSelectedCategoryTag.equals(RoutineGlobals.RoutineList.fRoutineViews[ri].fRoutineModel.Category))   //.. matches
                        {
                            // hide completed selected ? check it this particular routine
                            if (!fShowCompleted && RoutineGlobals.RoutineList.fRoutines[ri].Completed)
                            {
                                // count and go next routine please ;)
                                hiddenCounter++;
                                continue;
                            } // if not showing completed and routine is completed

                            // top to bottom in the same group (or as next routine)
                            // A spacing of 4 below the previous view, against 0 for the first card
                            // at the top of the scroll layout.
                            RoutineGlobals.RoutineList.fRoutineViews[ri].placeRoutineViewTopToBottom(fScrollLayout,
                                lastCView.getId(), 4, new ViewRoutineModelCallbacks()
                                {
                                    @Override
                                    public void onRoutineCheckChanged(RoutineModel routine)
                                    {
                                        // check if routine is completed and update mode along with that ...
                                        RoutineGlobals.RoutineList.routineCheckChanged(routine);
                                    } // onRoutineCheckChanged

                                    @Override
                                    public void onRoutineCardEditClick(RoutineModel routine)
                                    {
                                        if (!checkTimeout())
                                            return;

                                        if (!fDeleteRoutinesMode)
                                        {
                                            // launch edit routine detail
                                            launchEditRoutineActivity(routine);
                                        }
                                        else  // else we are in delete routines mode
                                            checkDeleteRoutineChanged(routine);
                                    } // onRoutineCardEditClick
                                });
                            lastCardView = RoutineGlobals.RoutineList.fRoutineViews[ri].CardRoutineCard;
                            lastCView = RoutineGlobals.RoutineList.fRoutineViews[ri].CardRoutineCard;
                        } //  //.. matches
                    } // else place this card top to bottom for this group (or as subsequent routines)
                } // next routine loop
            } // for loop through all routine types (or as only group ANY) //=========================================

            // hide add routine view (could be already invisible for not first activity resume)
            fIconAddRoutine.setVisibility(View.GONE);
            // As soon as the list holds any routine, even one that fails the filter, the
            // add-routine card is hidden.
            fCardAddRoutine.setVisibility(View.GONE);
            fTextAddRoutinesToStart.setVisibility(View.GONE);

            // place this view just below last routine card (in whatever group existing or anyway)
            if (lastCView != null)
            {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fTextAddRoutinesToStart.getLayoutParams();
                layoutParams.topToBottom = lastCView.getId();
                fTextAddRoutinesToStart.setLayoutParams(layoutParams);
                // INVISIBLE rather than GONE, so the text still takes its space below the last
                // placed view.
                fTextAddRoutinesToStart.setVisibility(View.INVISIBLE);
            }

            // no routine cards for the desired filter ? remark
            if (lastCardView == null)
            {
                // Drops the captions so that a filter with no results shows only the message, not
                // empty group headers.
                removeGroupCaptions();
                // no routines for this filter, not even hidden ones
                if (hiddenCounter == 0)
                {
                    // The message reuses the header text, so routineCategoryChanged must already
                    // have updated fViewCategory. For example, a header reading Work gives "No
                    // work routines ...", and with 3 hidden it gives "Hidden (3) work routines
                    // ...".
                    if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryNone))
                        fTextNoCategoryRoutines.setText("No uncategorized routines ...");
                    else  // else specific category selected
                        fTextNoCategoryRoutines.setText("No " + fViewCategory.getText().toString().toLowerCase() + " routines ...");
                } // if no filtered routines not even hidden
                else  // else we have hidden routines
                {
                    if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryAll))
                        fTextNoCategoryRoutines.setText("All routines (" + hiddenCounter + ") hidden ...");
                    else if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryNone))
                        fTextNoCategoryRoutines.setText("Hidden (" + hiddenCounter + ") uncategorized routines ...");
                    else
                        fTextNoCategoryRoutines.setText("Hidden (" + hiddenCounter + ") " + fViewCategory.getText().toString().toLowerCase() + " routines ...");
                } // else we have hidden routines only
                fTextNoCategoryRoutines.setVisibility(View.VISIBLE);
            } // if no routine cards for the desired filter
            else  // else some really cards exist
                fTextNoCategoryRoutines.setVisibility(View.INVISIBLE);

        } // if has added routines in data model and some have to be added as views
        // no routine cards yet ?
        else  // else we have no added routine
        {
            // show the nice new routine card view
            fIconAddRoutine.setVisibility(View.VISIBLE);
            fCardAddRoutine.setVisibility(View.VISIBLE);

            // layout pointer this view to the add card routine view
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fTextAddRoutinesToStart.getLayoutParams();
            layoutParams.topToBottom = fCardAddRoutine.getId();
            fTextAddRoutinesToStart.setLayoutParams(layoutParams);
            fTextAddRoutinesToStart.setVisibility(View.VISIBLE);
            fTextNoCategoryRoutines.setVisibility(View.INVISIBLE);
        }
    } // addViewsRoutines

    private void showDropDownMore()
    {
        if (fMenuMore == null)
            return;

        fMenuMore.showDropDownRight(fViewButtonMore.getId(), 8, fViewButtonMore.getId(), 8);
    } // showDropDownMore

    private void showDropDownCategories()
    {
        if (fMenuCategory == null)
            return;

        fMenuCategory.showDropDown(fViewCategory.getId(), 8, fMainLayout.getId(), 24,
            fMainLayout.getId(), 24);
    } // showDropDownCategories

    /**
     * Updates the header text and tag icon for the given tag. An unknown tag still becomes
     * fSelectedCategoryTag but leaves the header unchanged. Pass false for addViewsRoutines when
     * the caller redraws afterwards itself.
     */
    private void routineCategoryChanged(String tag, boolean addViewsRoutines)
    {
        fSelectedCategoryTag = tag;
        if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryAll))
        {
            fViewCategory.setText(RoutineConstants.sCatAllDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
            // The tag icon is hidden only for sCategoryAll.
            fIconCategoryTag.setVisibility(View.GONE);
        }
        else if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryNone))
        {
            fViewCategory.setText(RoutineConstants.sCatNoneDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorTextDark)));
            fIconCategoryTag.setVisibility(View.VISIBLE);
        }
        else if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryPersonal))
        {
            fViewCategory.setText(RoutineConstants.sCatPersonalDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryPersonal)));
            fIconCategoryTag.setVisibility(View.VISIBLE);
        }
        else if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryWork))
        {
            fViewCategory.setText(RoutineConstants.sCatWorkDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryWork)));
            fIconCategoryTag.setVisibility(View.VISIBLE);
        }
        else if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryHealth))
        {
            fViewCategory.setText(RoutineConstants.sCatHealthDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryHealth)));
            fIconCategoryTag.setVisibility(View.VISIBLE);
        }
        else if (fSelectedCategoryTag.equals(RoutineConstants.sCategorySocial))
        {
            fViewCategory.setText(RoutineConstants.sCatSocialDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategorySocial)));
            fIconCategoryTag.setVisibility(View.VISIBLE);
        }
        else if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryBeauty))
        {
            fViewCategory.setText(RoutineConstants.sCatBeautyDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryBeauty)));
            fIconCategoryTag.setVisibility(View.VISIBLE);
        }
        else if (fSelectedCategoryTag.equals(RoutineConstants.sCategoryDiet))
        {
            fViewCategory.setText(RoutineConstants.sCatDietDescription);
            fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(fContext.getColor(R.color.colorCategoryDiet)));
            fIconCategoryTag.setVisibility(View.VISIBLE);
        }

        // not needed on activity create
        if (addViewsRoutines)
            addViewsRoutines();
    } // routineCategoryChanged

    /**
     * Each toggle flips its flag and redraws at once; the flags are persisted in onStop.
     */
    private void menuMoreClicked(String tag)
    {
        if (tag.equals(sMoreOverallStatistics))
        {
            Intent intent = new Intent(getApplicationContext(), RoutineStatisticsActivity.class);
            startActivity(intent);
        } // if showing overall statistics
        else if (tag.equals(sMoreGroupByType))
        {
            // toggle grouping by type
            fGroupRoutines = !fGroupRoutines;
            addViewsRoutines();
        } // if grouping routines by type
        else if (tag.equals(sMoreHideCompleted))
        {
            // toggle hiding completed routines
            fShowCompleted = !fShowCompleted;
            addViewsRoutines();
        } // if hiding completed routines
        else if (tag.equals(sMoreDeleteRoutines))
            enterDeleteRoutinesMode();
    } // menuMoreClicked

    /**
     * Enters delete mode only if at least one card is VISIBLE; otherwise nothing changes. Check
     * boxes are created in fRoutineViews order for visible cards only, and deleteSelectedRoutines
     * relies on that same order to map check box i back to a routine.
     */
    private void enterDeleteRoutinesMode()
    {
        // invalid routine list ?
        if (RoutineGlobals.RoutineList == null)
            return;

        // count all visible routine cards
        int counter = 0;
        for (int i = 0; i < RoutineGlobals.RoutineList.fRoutineViews.length; i++)
        {
            if (RoutineGlobals.RoutineList.fRoutineViews[i].CardRoutineCard.getVisibility() == View.VISIBLE)
                counter++;
        }
        if (counter > 0)
        {
            // mutate activity mode ;)
            fDeleteRoutinesMode = true;
            fTextPurpose.setText("Delete");
            fViewButtonAddUpper.setBackground(getDrawable(R.drawable.ic_iconconfirm));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fViewButtonAddUpper.getLayoutParams();
            layoutParams.rightMargin = Dimensions.pxFromDP(16);
            fViewButtonAddUpper.setLayoutParams(layoutParams);
            fViewButtonAddUpper.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorTextLighter)));
            fViewButtonMore.setBackground(getDrawable(R.drawable.ic_iconcancel));
            fViewCategory.setTextColor(getColor(R.color.colorTextLighter));
            fIconCategory.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorTextLighter)));

            // initialize dynamic check box checks array
            fChecksDeleteRoutines = new CheckBox[counter];
            // Reused as the index of the next check box, so it ends equal to the array length.
            counter = 0;
            for (int i = 0; i < RoutineGlobals.RoutineList.fRoutineViews.length; i++)
            {
                ViewRoutineModel cardView = RoutineGlobals.RoutineList.fRoutineViews[i];
                if (cardView.CardRoutineCard.getVisibility() == View.VISIBLE)
                {
                    // hide versus view gone, since view still placed
                    cardView.CheckRoutineCompleted.setVisibility(View.INVISIBLE);

                    // shift routine cards to make room for the check box
                    ConstraintLayout.LayoutParams cParams = (ConstraintLayout.LayoutParams) cardView.CardRoutineCard.getLayoutParams();
                    // A 64 dp left margin, against 16 dp normally (restored in
                    // exitDeleteRoutinesMode), leaves room for the check box anchored to the
                    // card's left edge.
                    cParams.leftMargin = Dimensions.pxFromDP(64);
                    cardView.CardRoutineCard.setLayoutParams(cParams);

                    // place check box ...
                    fChecksDeleteRoutines[counter] = new CheckBox(this);
                    // The check box must be added to fScrollLayout before getLayoutParams is
                    // called. Only then does it carry ConstraintLayout params that can be cast.
                    fScrollLayout.addView(fChecksDeleteRoutines[counter]);
                    ConstraintLayout.LayoutParams layoutParamsDRC = (ConstraintLayout.LayoutParams)
                        fChecksDeleteRoutines[counter].getLayoutParams();
                    // The right edge is tied to the card's left edge, and the box is centered
                    // vertically on the card.
                    layoutParamsDRC.rightToLeft = cardView.CardRoutineCard.getId();
                    layoutParamsDRC.rightMargin = Dimensions.pxFromDP(12);
                    layoutParamsDRC.topToTop = cardView.CardRoutineCard.getId();
                    layoutParamsDRC.bottomToBottom = cardView.CardRoutineCard.getId();
                    fChecksDeleteRoutines[counter].setLayoutParams(layoutParamsDRC);

                    // unchecked tint
                    fChecksDeleteRoutines[counter].setButtonTintList(ColorStateList.valueOf(getColor(R.color.colorTextDark)));
                    fChecksDeleteRoutines[counter].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            // tint by checked state
                            if (buttonView.isChecked())
                                buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
                            else  // else checkbox has to be unchecked
                                buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.colorTextDark)));

                            // highlight the delete action if any routine is selected
                            for (int g = 0; g < fChecksDeleteRoutines.length; g++)
                            {
                                // The confirm button stays highlighted while at least one box is
                                // checked.
                                if (fChecksDeleteRoutines[g].isChecked())
                                {
                                    fViewButtonAddUpper.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
                                    return;
                                }
                            }
                            // no check box checked at all
                            fViewButtonAddUpper.setBackgroundTintList(
                                ColorStateList.valueOf(getColor(R.color.colorTextLighter)));
                        } // onCheckedChanged
                    }); // fChecksDeleteRoutines[counter].setOnCheckedChangeListener

                    counter++;

                } // if routine view visible
            } // routine card view loop
        } // if any visible routines exist
    } // enterDeleteRoutinesMode

    /**
     * The check boxes follow the visible cards in fRoutineViews order, as enterDeleteRoutinesMode
     * built them, which is not the placement order when routines are grouped.
     */
    private void checkDeleteRoutineChanged(RoutineModel routine)
    {
        int cardViewIndex = 0;
        for (int i = 0; RoutineGlobals.RoutineList.fRoutines[i].Id != routine.Id; i++)
        {
            if (RoutineGlobals.RoutineList.fRoutineViews[i].CardRoutineCard.getVisibility() == View.VISIBLE)
                cardViewIndex++;
        }
        // toggle the delete check box of the clicked card
        fChecksDeleteRoutines[cardViewIndex].setChecked(!fChecksDeleteRoutines[cardViewIndex].isChecked());
    } // checkDeleteRoutineChanged

    /**
     * When no box is checked, this does nothing and the screen stays in delete mode.
     */
    private void deleteSelectedRoutines()
    {
        if (!fDeleteRoutinesMode || RoutineGlobals.RoutineList == null)
        {
            // just in case
            exitDeleteRoutinesMode();
            return;
        }

        // get total checks
        int counter = 0;
        for (int k = 0; k < fChecksDeleteRoutines.length; k++)
        {
            if (fChecksDeleteRoutines[k].isChecked())
                counter++;
        }
        if (counter > 0)
        {
            // routines to delete, matched with visible cards check boxes
            RoutineModel[] routinesDeleteArray = new RoutineModel[counter];
            // routinesViewsVisible walks the visible cards in the same order used to build the
            // check boxes, so box i belongs to the i-th visible card. Models are collected first
            // and removed afterwards, so no removal happens while fRoutineViews is being walked.
            int routinesViewsVisible = 0;
            counter = 0;
            for (int i = 0; i < RoutineGlobals.RoutineList.fRoutineViews.length; i++)
            {
                ViewRoutineModel routineViewRVM = RoutineGlobals.RoutineList.fRoutineViews[i];
                if (routineViewRVM.CardRoutineCard.getVisibility() == View.VISIBLE)
                {
                    if (fChecksDeleteRoutines[routinesViewsVisible].isChecked())
                    {
                        // routine to delete matching checkbox and because routine views are visible
                        routinesDeleteArray[counter] = RoutineGlobals.RoutineList.fRoutines[i];
                        counter++;
                    }
                    routinesViewsVisible++;

                } // if view card is visible for delete selection
            } // first pass to cache delete list

            // delete those collected models ...
            for (int i = 0; i < routinesDeleteArray.length; i++)
                RoutineGlobals.RoutineList.removeRoutine(routinesDeleteArray[i]);

            // end delete mode and refresh routine views
            exitDeleteRoutinesMode();
            // Leaves delete mode first so its check boxes and card margins are reset before the
            // list is rebuilt.
            addViewsRoutines();
        } // if some routines have to be deleted
    } // deleteSelectedRoutines

    /**
     * Returns at once when not in delete mode, so repeated cancel clicks do nothing more. This
     * also means fChecksDeleteRoutines is only read after it was built.
     */
    private void exitDeleteRoutinesMode()
    {
        // multiple click detected
        if (!fDeleteRoutinesMode)
            return;

        // all back to normal
        fViewCategory.setTextColor(getColor(R.color.colorTextLight));
        fIconCategory.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorTextLight)));
        fTextPurpose.setText("Routines");
        fViewButtonAddUpper.setBackground(getDrawable(R.drawable.ic_iconaddroutine_heavy));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fViewButtonAddUpper.getLayoutParams();
        // 6 dp here, against 16 dp in delete mode.
        layoutParams.rightMargin = Dimensions.pxFromDP(6);
        fViewButtonAddUpper.setLayoutParams(layoutParams);
        fViewButtonAddUpper.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
        fViewButtonMore.setBackground(getDrawable(R.drawable.ic_iconmoreright));

        // restore routine card margins and show completed check boxes
        for (int i = 0; i < RoutineGlobals.RoutineList.fRoutineViews.length; i++)
        {
            ViewRoutineModel routineView = RoutineGlobals.RoutineList.fRoutineViews[i];
            if (routineView.CardRoutineCard.getVisibility() == View.VISIBLE)
            {
                routineView.CheckRoutineCompleted.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams cParams = (ConstraintLayout.LayoutParams) routineView.CardRoutineCard.getLayoutParams();
                cParams.leftMargin = Dimensions.pxFromDP(16);
                routineView.CardRoutineCard.setLayoutParams(cParams);
            }
        }

        // remove placed delete check boxes
        for (int i = 0; i < fChecksDeleteRoutines.length; i++)
            fScrollLayout.removeView(fChecksDeleteRoutines[i]);

        // Cleared last. The check box array is left as it is and rebuilt on the next entry.
        fDeleteRoutinesMode = false;
    } // exitDeleteRoutinesMode

    // Shared data models ...

    private void readDataFromPreferences()
    {
        // read shared data from stored preferences
        DorderelSharedPrefs prefs = new DorderelSharedPrefs(fContext);

        // select category given stored preference
        boolean renderViews = false;
        // The current tag is the default, so with no stored value the filter stays at
        // sCategoryAll. The header update passes false because the list is drawn once at the end.
        String selectedCategoryTag = prefs.readString(PREF_KEY_CATEGORY, fSelectedCategoryTag);
        if (!fSelectedCategoryTag.equals(selectedCategoryTag))
        {
            routineCategoryChanged(selectedCategoryTag, false);
            fMenuCategory.setMenuSelected(selectedCategoryTag);
            renderViews = true;
        } // if routine category has changed since last time

        // select group routines by type given stored preference
        if (prefs.readBoolean(PREF_KEY_GROUP_BY_TYPE, false))
        {
            fGroupRoutines = true;
            // Keeps the menu entry in step with the restored flag. The flags start as false, so
            // only a stored true needs action.
            fMenuMore.setMenuSelected(sMoreGroupByType);
            renderViews = true;
        } // if grouping routines by type was stored

        // select hide completed given stored preference
        if (prefs.readBoolean(PREF_KEY_HIDE_COMPLETED, false))
        {
            fShowCompleted = false;
            fMenuMore.setMenuSelected(sMoreHideCompleted);
            renderViews = true;
        } // if hiding completed routines was stored

        // force redraw the views for the stored filter
        if (renderViews)
            addViewsRoutines();
    } // readDataFromPreferences

    private void writeDataToPreferences()
    {
        // write main activity data to shared preferences
        DorderelSharedPrefs prefs = new DorderelSharedPrefs(fContext);
        prefs.writeString(PREF_KEY_CATEGORY, fSelectedCategoryTag);
        prefs.writeBoolean(PREF_KEY_GROUP_BY_TYPE, fGroupRoutines);
        // Stored inverted: this key holds whether completed routines are hidden.
        prefs.writeBoolean(PREF_KEY_HIDE_COMPLETED, !fShowCompleted);
    } // writeDataToPreferences

    /**
     * Runs the auto-start helper 500 ms later on the UI thread, through the layout's message
     * queue.
     */
    private void askUserToEnableAppAutoStart()
    {
        // delayed request for the auto start permission
        fMainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                AutoStartHelper autoStartHelper = AutoStartHelper.getInstance(fMainLayout.getContext());
                autoStartHelper.getAutoStartPermission(null);
            }
        }, 500);
    } // askUserToEnableAppAutoStart

    /**
     * Passes the current filter tag to the detail activity. This does not set
     * RoutineGlobals.CurrentRoutineModelData; the result callback uses whatever that global holds
     * when the result arrives.
     */
    private void launchNewRoutineActivity()
    {
        // launch routine detail activity to add a new routine
        Intent intent = new Intent(fContext, RoutineDetailActivity.class);
        intent.putExtra(RoutineDetailActivity.sExtraActivityPurpose, RoutineDetailActivity.seapNew);
        intent.putExtra(RoutineDetailActivity.sExtraRoutineListFilterCategoryTag,
            fSelectedCategoryTag);
        fNewRoutineDetailActivityResultLauncher.launch(intent);
    } // launchNewRoutineActivity

    private void launchEditRoutineActivity(RoutineModel routine)
    {
        // Must be set before launching, because the edit result callback saves whatever this
        // global holds.
        RoutineGlobals.CurrentRoutineModelData = routine;
        Intent intent = new Intent(fContext, RoutineDetailActivity.class);
        intent.putExtra(RoutineDetailActivity.sExtraActivityPurpose,
            RoutineDetailActivity.seapEdit);
        fEditRoutineDetailActivityResultLauncher.launch(intent);
    } // launchEditRoutineActivity

    // show user feedback
    @Override
    protected void onStart()
    {
        super.onStart();
        DorderelUserFeedback userFeedback = new DorderelUserFeedback(this, fMainLayout);
        userFeedback.showUserFeedback(500);
    } // onStart

    /**
     * Redraws on every return, which also shows routines changed in the detail activity. The
     * redraw is skipped in delete mode, where it would re-place the cards that the check boxes are
     * anchored to.
     */
    @Override        // BaseActivity
    public void onResume()
    {
        // user just come back from any interaction
        super.onResume();

        // dont bother resuming activity on delete routines mode
        if (fDeleteRoutinesMode)
            return;

        // add all routine cards yet required after activity mode flags set on ...
        addViewsRoutines();

    } // onResume

    // Persist editable data on activity life cycle «stop» ;)
    @Override
    public void onStop()
    {
        super.onStop();
        // Preferences are written on every stop, so the filter and toggles survive the activity
        // being destroyed while stopped.
        writeDataToPreferences();
    } // onStop

} // MainActivity
