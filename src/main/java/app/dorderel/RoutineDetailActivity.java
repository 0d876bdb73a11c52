/*
 * Runs the add-or-edit screen for the routine held in RoutineGlobals.CurrentRoutineModelData. For
 * a new routine, onCreate makes a fresh model first, taking the list's category filter as its
 * category. It then finds the views, builds the category and type drop-down menus and attaches one
 * shared click listener. A type change goes into the model at once and refreshes the type, resets
 * and reminders texts. A category change stays in fSelectedCategoryTag. When the screen is
 * recreated, the chosen category and the opened type come back from the instance state, while the
 * model lives on in the global. Cancel and back finish with no result, and undo a type change on
 * an edited routine.
 */
package app.dorderel;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dorderel.data.RoutineConstants;
import app.dorderel.data.RoutineGlobals;
import app.dorderel.models.routineReminders.views.RoutineRemindersEditorCallbacks;
import app.dorderel.models.routineReminders.views.RoutineRemindersListEditor;
import app.dorderel.models.routineResets.views.MonthlyRoutineResetsEditor;
import app.dorderel.models.routineResets.views.RoutineResetsEditorCallbacks;
import app.dorderel.models.routineResets.views.WeeklyRoutineResetsEditor;
import app.dorderel.models.routines.RoutineModel;
import app.dorderel.models.views.menusDropDown.DropDownMenuCallbacks;
import app.dorderel.models.views.menusDropDown.DropDownMenuCategories;
import app.dorderel.models.views.menusDropDown.DropDownMenuTypes;

/**
 * Adds or edits RoutineGlobals.CurrentRoutineModelData. The resets and reminders editors write
 * straight to the model's lists; caption, description and category are copied in only on confirm,
 * and MainActivity then stores the routine.
 */
public class RoutineDetailActivity extends BaseActivity
{
    // intent extras and their values
    public static String sExtraActivityPurpose = "RDA_ACTIVITY_PURPOSE";
    /**
     * Value of sExtraActivityPurpose that opens the screen for a new routine. Any other value, or
     * no extra at all, opens it as an edit of whatever model the global already holds.
     */
    public static String seapNew = "RDA_PURPOSE_NEW";
    public static String seapEdit = "RDA_PURPOSE_EDIT";
    /**
     * Read only when a new routine is made. Null and the ALL filter leave the new model's own
     * default category.
     */
    public static String sExtraRoutineListFilterCategoryTag = "RDA_ROUTINE_LIST_FILTER_CATEGORY_TAG";
    /**
     * confirmRoutine puts this key with the searConfirm value on its result. Cancelling sets no
     * result at all.
     */
    public static String sExtraActivityResult = "RDA_ACTIVITY_RESULT";
    public static String searConfirm = "RDA_RESULT_CONFIRM";

    // instance state keys
    private final String STATE_KEY_CATEGORY = "STATE_KEY_CATEGORY";
    private final String STATE_KEY_OPENED_TYPE = "STATE_KEY_OPENED_TYPE";

    /**
     * The seven categories a routine can have, with their texts and tag colours at the same index.
     */
    private final String[] fCategoryTags =
    {
        RoutineConstants.sCategoryNone,
        RoutineConstants.sCategoryPersonal,
        RoutineConstants.sCategoryWork,
        RoutineConstants.sCategoryHealth,
        RoutineConstants.sCategorySocial,
        RoutineConstants.sCategoryBeauty,
        RoutineConstants.sCategoryDiet,
    };
    private final String[] fCategoryDescriptions =
    {
        RoutineConstants.sCatNoneDescription,
        RoutineConstants.sCatPersonalDescription,
        RoutineConstants.sCatWorkDescription,
        RoutineConstants.sCatHealthDescription,
        RoutineConstants.sCatSocialDescription,
        RoutineConstants.sCatBeautyDescription,
        RoutineConstants.sCatDietDescription,
    };
    /**
     * These are colour resource ids, not colour values. routineCategoryChanged resolves them with
     * getColor before tinting the tag icon.
     */
    private final int[] fCategoryColors =
    {
        R.color.colorTextDark,
        R.color.colorCategoryPersonal,
        R.color.colorCategoryWork,
        R.color.colorCategoryHealth,
        R.color.colorCategorySocial,
        R.color.colorCategoryBeauty,
        R.color.colorCategoryDiet,
    };
    /**
     * Type tags and their texts sit at the same index. showTypeTexts finds the model's Type here
     * to pick its text.
     */
    private final String[] fTypeTags = {RoutineConstants.sTypeDaily, RoutineConstants.sTypeWeekly, RoutineConstants.sTypeMonthly};
    private final String[] fTypeDescriptions = {RoutineConstants.sTypeDailyDescription, RoutineConstants.sTypeWeeklyDescription, RoutineConstants.sTypeMonthlyDescription};

    /**
     * This is the same object as the global, so type, resets and reminders changes made through it
     * are seen by anything that reads the global later.
     */
    private RoutineModel fRoutineModel;
    /**
     * True only when the purpose extra equals seapNew. It sets the title and decides whether
     * cancel restores the opened type.
     */
    private boolean fNewRoutine;
    /**
     * The category picked on this screen, kept apart from the model. confirmRoutine copies it in,
     * and onSaveInstanceState keeps it across recreation.
     */
    private String fSelectedCategoryTag;
    /**
     * The type the routine had when the screen opened; cancelling an edit sets it back.
     */
    private String fOpenedType;

    // user interface views
    private ConstraintLayout fMainLayout;
    private EditText fEditCaption;
    private EditText fEditDescription;
    private ImageView fIconCategoryTag;
    private TextView fTextCategory;
    private TextView fTextType;
    private TextView fTextResets;
    private TextView fTextReminders;

    // drop-down menus and editors, built on first use
    private DropDownMenuCategories fMenuCategory;
    private DropDownMenuTypes fMenuType;
    private WeeklyRoutineResetsEditor fWeeklyResetsEditor;
    private MonthlyRoutineResetsEditor fMonthlyResetsEditor;
    private RoutineRemindersListEditor fRemindersEditor;

    @Override  // BaseActivity
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_detail);

        // This is read again on every create, recreation included, so a recreated screen keeps its
        // new-or-edit purpose.
        fNewRoutine = seapNew.equals(getIntent().getStringExtra(sExtraActivityPurpose));
        // A new routine is made once; a recreated screen goes on with the same model.
        if (fNewRoutine && savedInstanceState == null)
        {
            RoutineModel routine = new RoutineModel(fContext);
            String filterCategory = getIntent().getStringExtra(sExtraRoutineListFilterCategoryTag);
            // "ALL" is only a list filter, not a category
            if (filterCategory != null && !filterCategory.equals(RoutineConstants.sCategoryAll))
                routine.Category = filterCategory;
            // The new model is published in the global before it is read back, so everything below
            // and the editors built later work on that one instance.
            RoutineGlobals.CurrentRoutineModelData = routine;
        }
        // For an edit, or a recreated new-routine screen, the global must already hold a model
        // here, because its fields are read at once.
        fRoutineModel = RoutineGlobals.CurrentRoutineModelData;
        fSelectedCategoryTag = fRoutineModel.Category;
        fOpenedType = fRoutineModel.Type;
        // Saved values win over the model. The category was never written into it, and its Type
        // may already have been changed, so taking the opened type from the model would lose the
        // original.
        if (savedInstanceState != null)
        {
            fSelectedCategoryTag = savedInstanceState.getString(STATE_KEY_CATEGORY);
            fOpenedType = savedInstanceState.getString(STATE_KEY_OPENED_TYPE);
        }

        // Views come first, because the menus are anchored to fMainLayout and the listener refers
        // to the menus and the text views.
        findViews();
        createDropDownMenus();
        addListeners();

        ((TextView) findViewById(R.id.textPurposeRDA)).setText(fNewRoutine ? "New routine" : "Edit routine");
        // This runs only on a fresh start. After recreation the EditText widgets restore what was
        // typed, and setText here would overwrite it.
        if (savedInstanceState == null)
        {
            fEditCaption.setText(fRoutineModel.Caption);
            fEditDescription.setText(fRoutineModel.Description);
        }
        // Runs the category handler with the current tag to set the text and the tint. An unknown
        // tag leaves both as laid out.
        routineCategoryChanged(fSelectedCategoryTag);
        showTypeTexts();
    } // onCreate

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_CATEGORY, fSelectedCategoryTag);
        outState.putString(STATE_KEY_OPENED_TYPE, fOpenedType);
    } // onSaveInstanceState

    private void findViews()
    {
        fMainLayout = findViewById(R.id.layoutMainRDA);
        fEditCaption = findViewById(R.id.editCaptionRDA);
        fEditDescription = findViewById(R.id.editDescriptionRDA);
        fIconCategoryTag = findViewById(R.id.imageViewIconCategoryTagRDA);
        fTextCategory = findViewById(R.id.textCategoryRDA);
        fTextType = findViewById(R.id.textTypeRDA);
        fTextResets = findViewById(R.id.textResetsRDA);
        fTextReminders = findViewById(R.id.textRemindersRDA);
    } // findViews

    private void createDropDownMenus()
    {
        // A category click only updates fSelectedCategoryTag and the row. The model's Category is
        // left alone until confirm.
        fMenuCategory = new DropDownMenuCategories(fContext, fMainLayout, fCategoryTags, fCategoryDescriptions,
            new boolean[fCategoryTags.length], 300, new DropDownMenuCallbacks()
            {
                @Override
                public void onMenuClicked(String menuTag)
                {
                    routineCategoryChanged(menuTag);
                }
            });
        // Marks the current category in the menu, so the menu matches the initial or restored
        // choice.
        fMenuCategory.setMenuSelected(fSelectedCategoryTag);

        // Unlike a category click, a type click changes the model at once through
        // routineTypeChanged.
        fMenuType = new DropDownMenuTypes(fContext, fMainLayout, fTypeTags, fTypeDescriptions,
            new boolean[fTypeTags.length], new DropDownMenuCallbacks()
            {
                @Override
                public void onMenuClicked(String menuTag)
                {
                    routineTypeChanged(menuTag);
                }
            });
        fMenuType.setMenuSelected(fRoutineModel.Type);
    } // createDropDownMenus

    /**
     * Every click first passes checkTimeout; when it returns false, the click is dropped.
     */
    private void addListeners()
    {
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // debounced successfully ?
                if (!checkTimeout())
                    return;

                int id = view.getId();
                if (id == R.id.viewIconConfirmRDA)
                    confirmRoutine();
                else if (id == R.id.viewIconCancelRDA)
                    cancelRoutine();
                else if (id == R.id.textTypeRDA || id == R.id.viewDropDownTypeRDA)
                    fMenuType.showDropDown(fTextType.getId(), 8, fMainLayout.getId(), 24, fMainLayout.getId(), 24);
                else if (id == R.id.textResetsRDA)
                    showResetsEditor();
                else if (id == R.id.textRemindersRDA)
                    showRemindersEditor();
                else  // the category tag, text or drop-down icon
                    fMenuCategory.showDropDown(fTextCategory.getId(), 8, fMainLayout.getId(), 24, fMainLayout.getId(), 24);
            } // onClick
        };

        // Each id here must exist in the layout, since the findViewById result is used directly.
        // An id missing from the if-chain in onClick falls to the category menu.
        int[] clickableIds = {R.id.viewIconConfirmRDA, R.id.viewIconCancelRDA, R.id.imageViewIconCategoryTagRDA,
            R.id.textCategoryRDA, R.id.viewDropDownCategoryRDA, R.id.textTypeRDA, R.id.viewDropDownTypeRDA,
            R.id.textResetsRDA, R.id.textRemindersRDA};
        for (int id : clickableIds)
            findViewById(id).setOnClickListener(listener);
    } // addListeners

    private void routineCategoryChanged(String tag)
    {
        // The loop checks every tag. A tag not in the list, or null, matches nothing, so the
        // previous selection and its display stay as they were.
        for (int i = 0; i < fCategoryTags.length; i++)
        {
            if (fCategoryTags[i].equals(tag))
            {
                fSelectedCategoryTag = tag;
                fTextCategory.setText(fCategoryDescriptions[i]);
                fIconCategoryTag.setBackgroundTintList(ColorStateList.valueOf(getColor(fCategoryColors[i])));
            }
        }
    } // routineCategoryChanged

    private void routineTypeChanged(String tag)
    {
        // Writes the new type into the shared model straight away. Only for an edited routine can
        // cancelRoutine undo this.
        fRoutineModel.setType(tag);
        // the reminders editor lists the reminders of one type, so it is built again
        fRemindersEditor = null;
        showTypeTexts();
    } // routineTypeChanged

    /**
     * The type text changes only on a matching tag. The resets and reminders texts are asked of
     * the model's lists for the current type, so both follow every type change.
     */
    private void showTypeTexts()
    {
        for (int i = 0; i < fTypeTags.length; i++)
        {
            if (fTypeTags[i].equals(fRoutineModel.Type))
                fTextType.setText(fTypeDescriptions[i]);
        }
        fTextResets.setText(fRoutineModel.Resets.getDetailTextFromRoutineResets(fRoutineModel.Type));
        fTextReminders.setText(fRoutineModel.Reminders.getDetailTextFromRoutineReminders(fRoutineModel.Type));
    } // showTypeTexts

    /**
     * A daily routine resets every day and has no resets editor.
     */
    private void showResetsEditor()
    {
        // Both reset editors share this callback, which only shows the detail text they report.
        // The editors themselves write to the model.
        RoutineResetsEditorCallbacks callbacks = new RoutineResetsEditorCallbacks()
        {
            @Override
            public void onWeekdaySelected(String routineDetailText)
            {
                fTextResets.setText(routineDetailText);
            }
        };

        if (fRoutineModel.Type.equals(RoutineConstants.sTypeWeekly))
        {
            // Each editor is built once and then kept. Unlike the reminders editor it is not
            // dropped on a type change, and it holds the same model object throughout.
            if (fWeeklyResetsEditor == null)
                fWeeklyResetsEditor = new WeeklyRoutineResetsEditor(fContext, fMainLayout, fRoutineModel, callbacks);
            fWeeklyResetsEditor.showDropDown(fTextResets.getId(), 0, fMainLayout.getId(), 16, fMainLayout.getId(), 16);
        }
        else if (fRoutineModel.Type.equals(RoutineConstants.sTypeMonthly))
        {
            if (fMonthlyResetsEditor == null)
                fMonthlyResetsEditor = new MonthlyRoutineResetsEditor(fContext, fMainLayout, fRoutineModel, callbacks);
            // the tall monthly grid opens upwards from the row
            fMonthlyResetsEditor.showDropDownUp(fTextResets.getId(), 0, fMainLayout.getId(), 16, fMainLayout.getId(), 16);
        }
    } // showResetsEditor

    /**
     * The card opens upwards from the last row. The time editors open inside it, so its 16 dp
     * margins keep it wide enough for the widest of them (260 dp).
     */
    private void showRemindersEditor()
    {
        if (fRemindersEditor == null)
        {
            // The callback only shows the text the editor reports. The reminders themselves are
            // changed in the model by the editor.
            fRemindersEditor = new RoutineRemindersListEditor(fContext, fMainLayout, fRoutineModel,
                new RoutineRemindersEditorCallbacks()
                {
                    @Override
                    public void onRoutineRemindersChanged(String iNewValue)
                    {
                        fTextReminders.setText(iNewValue);
                    }
                });
        }
        fRemindersEditor.showDropDownUp(fTextReminders.getId(), 0, fMainLayout.getId(), 16, fMainLayout.getId(), 16);
    } // showRemindersEditor

    private void confirmRoutine()
    {
        // The EditText contents are taken as typed, empty text included. Nothing is checked here.
        fRoutineModel.Caption = fEditCaption.getText().toString();
        fRoutineModel.Description = fEditDescription.getText().toString();
        fRoutineModel.Category = fSelectedCategoryTag;

        Intent intent = new Intent();
        intent.putExtra(sExtraActivityResult, searConfirm);
        onActivitySetResultAndFinish(intent);
    } // confirmRoutine

    /**
     * Finishes without a result, so MainActivity keeps nothing of a new routine. An edited
     * routine gets back the type it had when the screen opened.
     */
    private void cancelRoutine()
    {
        // For example, an edit that opened as weekly and was switched to monthly is set back to
        // weekly. A new routine is not restored, since nothing of it is kept. The equals check
        // skips setType when the type never changed.
        if (!fNewRoutine && !fRoutineModel.Type.equals(fOpenedType))
            fRoutineModel.setType(fOpenedType);
        onActivityFinish();
    } // cancelRoutine

    @Override
    public void onBackPressed()
    {
        // Back goes through the same cancel path rather than the default finish, so the type
        // rollback happens here too.
        cancelRoutine();
    } // onBackPressed
} // RoutineDetailActivity
