/*
 * Builds, entirely in code, a modal time picker for one RoutineReminderModel inside a
 * caller-supplied ConstraintLayout. The picker has a full-screen backdrop, a card with a
 * NOTIFICATION/ALARM toggle, two scrolling hour and minute wheels, and OK/CANCEL buttons. The
 * constructor creates every view hidden and loads the reminder's hour, minute and alarm flag into
 * them; showTimeEditor then centres and reveals the card. While a wheel scrolls, the row under its
 * centre is highlighted and stored as the selected index, and when scrolling stops the wheel snaps
 * to that row. OK writes the selection back into the same model object, and both buttons notify
 * the callbacks and hide the editor.
 */
package app.dorderel.models.routineReminders.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routineReminders.RoutineReminderTimeParser;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

/**
 * The views are added to the container once, in the constructor, and from then on are only shown
 * or hidden through visibility, never removed or rebuilt.
 */
public class DailyRoutineReminderEditor
{
    private Context                       fContext;
    private ConstraintLayout              fContainerLayout;
    private View                          fBackdropView;
    /**
     * Public so callers can reach the card directly. It shares the backdrop's elevation but is
     * added after it, so it draws above the backdrop.
     */
    public CardView                       fMainEditorCard;
    private ConstraintLayout              fMainLayout;
    /**
     * Together with fTextAlarm this forms the mode toggle: the chosen label is drawn in
     * colorTextDark and the other in colorTextLighter, mirroring fAlarm.
     */
    private TextView                      fTextNotification;
    private View                          fUpperSeparator;
    private TextView                      fTextAlarm;

    private ConstraintLayout              fTimeSelectionLayout;
    /**
     * Index i holds the label for hour i, so a row index is directly the hour value (0–23) handed
     * to RoutineReminderTimeParser.parseTime.
     */
    private TextView[]                    fViewsHours;
    private RoutineReminderTimeScrollView fScrollHour;
    private LinearLayout                  fScrollHourLinear;
    /**
     * Two blank spacers, above and below the rows, each three rows tall, so the first and last
     * rows can still be scrolled to the wheel's centre.
     */
    private View[]                        fHourFillers;
    private TextView                      fTimeSeparator;
    private TextView[]                    fViewsMinutes;
    private RoutineReminderTimeScrollView fScrollMinute;
    private LinearLayout                  fScrollMinuteLinear;
    private View[]                        fMinuteFillers;
    /**
     * Gradient drawn over the whole wheel area to mark the centre row; it has no click listener
     * and so does not consume the touches meant for the wheels under it.
     */
    private View                          fOverlaySelector;

    private TextView                      fTextConfirm;
    private View                          fBtnSeparator;
    private TextView                      fTextCancel;

    /**
     * Sizes are in dp and are converted with Dimensions.pxFromDP wherever they are used. The
     * layout in createViews is worked out so that widths add up to exactly 220.
     */
    private int                           fEditorWidth           = 220;
    private int                           fEditorHeight          = 200;

    /**
     * 96 = 3 × 32, so each wheel shows exactly three rows and the middle row spans 32–64 dp from
     * the wheel's top.
     */
    private int                           fSelectorHeight        = 96;
    private int                           fSelectorItemHeight    = 32;

    /**
     * Row currently under the hour wheel's centre. It is updated on every scroll and read by the
     * snap-on-stop listener and by confirmClicked. Before the model is loaded it starts at 12.
     */
    private int                           fSelectedHourIndex     = 12;
    /**
     * Set only after a programmatic scroll has actually been performed, which happens inside the
     * posted runnable, not when positionHourScrollTo is called.
     */
    private int                           fLastHourIndexScrolledTo = 12;
    private int                           fSelectedMinuteIndex   = 0;
    private int                           fLastMinuteIndexScrolledTo = 0;

    /**
     * Current toggle state. It is changed only by notificationSelected and alarmSelected and is
     * copied into the model on OK.
     */
    private boolean                       fAlarm                 = false;

    /**
     * The same instance the caller passed in. confirmClicked writes Time and Alarm straight into
     * it, so the caller sees the change without any copy.
     */
    private RoutineReminderModel               fRoutineReminderModel;
    /**
     * May be null; both button handlers check for null before calling it.
     */
    private RoutineRemindersTimeEditorCallbacks fCallbacks;

    /**
     * Two-digit labels: "00"–"23" for hours and "00"–"59" for minutes. Their lengths fix how many
     * wheel rows are built.
     */
    private String[]                      fHours;
    private String[]                      fMinutes;


    /**
     * All views are built and filled from the model during construction, so the model must already
     * hold a parseable Time. Nothing is shown until showTimeEditor is called.
     */
    public DailyRoutineReminderEditor(Context context, ConstraintLayout containerLayout, RoutineReminderModel routineReminder, RoutineRemindersTimeEditorCallbacks callbacks)
    {
        fContext = context;
        fContainerLayout = containerLayout;
        fRoutineReminderModel = routineReminder;
        fCallbacks = callbacks;

        // Prepare hours
        fHours = new String[24];
        // Single-digit numbers get a leading zero so every label is two characters wide: i = 7
        // gives "7", then "07", while i = 15 stays "15".
        for(int i = 0; i < fHours.length; i++)
        {
            fHours[i] = Integer.toString(i);
            if(fHours[i].length() == 1)
                fHours[i] = "0" + fHours[i];
        }
        // Prepare minutes
        fMinutes = new String[60];
        for(int i = 0; i < fMinutes.length; i++)
        {
            fMinutes[i] = Integer.toString(i);
            if(fMinutes[i].length() == 1)
                fMinutes[i] = "0" + fMinutes[i];
        }

        // Must run after both label arrays exist, because buildTimeSelector sizes and fills the
        // wheels from fHours and fMinutes.
        createViews();
    }


    /**
     * Creates the backdrop and card in the container, then the top toggle and bottom buttons, then
     * the wheels, and finally loads the model. Each later step depends on views made by the
     * earlier ones.
     */
    private void createViews()
    {
        ConstraintLayout.LayoutParams layoutParams;

        // Create a view for the editor backdrop
        fBackdropView = new View(fContext);
        // The view is added before its layout params are read. addView gives it default
        // ConstraintLayout.LayoutParams, so the cast works; read before adding, the params would
        // be null.
        fContainerLayout.addView(fBackdropView);
        layoutParams = (ConstraintLayout.LayoutParams)fBackdropView.getLayoutParams();
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBackdropView.setLayoutParams(layoutParams);
        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        // The backdrop and card are given the same small elevation so both float above the
        // container's other children. Between the two, add order decides which one is drawn on
        // top.
        fBackdropView.setElevation(Dimensions.pxFromDP(1)+1);
        // Created hidden; only showTimeEditor makes it visible, and both button handlers hide it
        // again.
        fBackdropView.setVisibility(View.INVISIBLE);
        // Discard touch events
        fBackdropView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // Create card for the main editor
        fMainEditorCard = new CardView(fContext);
        fContainerLayout.addView(fMainEditorCard);
        fMainEditorCard.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams) fMainEditorCard.getLayoutParams();
        layoutParams.width = Dimensions.pxFromDP(fEditorWidth);
        layoutParams.height = Dimensions.pxFromDP(fEditorHeight);
        fMainEditorCard.setLayoutParams(layoutParams);
        fMainEditorCard.setElevation(Dimensions.pxFromDP(1)+1);
        fMainEditorCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        fMainEditorCard.setVisibility(View.INVISIBLE);
        // Discard touch events
        fMainEditorCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // Create basic layout for the main editor
        fMainLayout = new ConstraintLayout(fContext);
        // CardView is a FrameLayout, so its child gets FrameLayout params. That is why generic
        // ViewGroup.LayoutParams are used here instead of the ConstraintLayout cast.
        fMainEditorCard.addView(fMainLayout);
        fMainLayout.setId(ViewId.getUniqueId());
        ViewGroup.LayoutParams genLayoutParams = fMainLayout.getLayoutParams();
        genLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        genLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fMainLayout.setLayoutParams(genLayoutParams);

        // Get typefaces
        Typeface ubuntuFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface ubuntuFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);


        ///
        // Top layout
        ///

        // Create text for "Notification"
        fTextNotification = new TextView(fContext);
        fMainLayout.addView(fTextNotification);
        // An id is required because fUpperSeparator constrains itself to this view's left edge.
        fTextNotification.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fTextNotification.getLayoutParams();
        layoutParams.rightMargin = Dimensions.pxFromDP(8);
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topMargin = Dimensions.pxFromDP(8);
        layoutParams.height = Dimensions.pxFromDP(32);
        // 220 / 1.626 ≈ 135.3, truncated to 135, minus 8 gives 127 dp. With ALARM's 76 dp, the 1
        // dp separator and two 8 dp margins, the row totals 8 + 76 + 1 + 127 + 8 = 220.
        layoutParams.width = Dimensions.pxFromDP((int)(fEditorWidth / 1.626) - 8);
        fTextNotification.setLayoutParams(layoutParams);
        fTextNotification.setGravity(Gravity.CENTER);
        fTextNotification.setText("NOTIFICATION");
        fTextNotification.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fTextNotification.setTypeface(ubuntuFontLight);
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextDark));
        // Both labels get colorBackground while the card is colorCard, so the 1 dp separator
        // between them, coloured like the card, reads as a gap.
        fTextNotification.setBackgroundColor(fContext.getColor(R.color.colorBackground));
        fTextNotification.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                notificationSelected();
            }
        });

        // Create upper separator
        fUpperSeparator = new View(fContext);
        fMainLayout.addView(fUpperSeparator);
        fUpperSeparator.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams) fUpperSeparator.getLayoutParams();
        // Placed against NOTIFICATION's left edge. ALARM ends at 8 + 76 = 84 dp, so the separator
        // fills 84–85 dp exactly and no other gap is left.
        layoutParams.rightToLeft = fTextNotification.getId();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topMargin = Dimensions.pxFromDP(8);
        layoutParams.height = Dimensions.pxFromDP(32);
        layoutParams.width = Dimensions.pxFromDP(1);
        fUpperSeparator.setLayoutParams(layoutParams);
        fUpperSeparator.setBackgroundColor(fContext.getColor(R.color.colorCard));

        // Create text for "Alarm"
        fTextAlarm = new TextView(fContext);
        fMainLayout.addView(fTextAlarm);
        fTextAlarm.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fTextAlarm.getLayoutParams();
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = Dimensions.pxFromDP(8);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topMargin = Dimensions.pxFromDP(8);
        layoutParams.height = Dimensions.pxFromDP(32);
        // 220 / 2.6 ≈ 84.6, truncated to 84, minus 8 gives 76 dp.
        layoutParams.width = Dimensions.pxFromDP((int)(fEditorWidth / 2.6) - 8);
        fTextAlarm.setLayoutParams(layoutParams);
        fTextAlarm.setGravity(Gravity.CENTER);
        fTextAlarm.setText("ALARM");
        fTextAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fTextAlarm.setTypeface(ubuntuFontLight);
        // Starts in the unselected colour, matching fAlarm = false; setFromRoutineReminderModel
        // switches it if the model has an alarm.
        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextLighter));
        fTextAlarm.setBackgroundColor(fContext.getColor(R.color.colorBackground));
        fTextAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                alarmSelected();
            }
        });


        ///
        // Bottom layout
        ///

        // Create text for "Confirm"
        fTextConfirm = new TextView(fContext);
        fMainLayout.addView(fTextConfirm);
        // An id is required because fBtnSeparator constrains itself to this view's left edge.
        fTextConfirm.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fTextConfirm.getLayoutParams();
        layoutParams.rightMargin = Dimensions.pxFromDP(8);
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomMargin = Dimensions.pxFromDP(8);
        layoutParams.height = Dimensions.pxFromDP(32);
        // 220 / 2 − 8 = 102 dp. CANCEL mirrors this from the left, so 8 + 102 + 102 + 8 = 220 and
        // the two buttons meet at the card's centre.
        layoutParams.width = Dimensions.pxFromDP(fEditorWidth/2 - 8);
        fTextConfirm.setLayoutParams(layoutParams);
        fTextConfirm.setGravity(Gravity.CENTER);
        fTextConfirm.setText("OK");
        fTextConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fTextConfirm.setTypeface(ubuntuFontLight);
        fTextConfirm.setTextColor(fContext.getColor(R.color.colorAccent));
        fTextConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                confirmClicked();
            }
        });

        // Create button separator
        fBtnSeparator = new View(fContext);
        fMainLayout.addView(fBtnSeparator);
        fBtnSeparator.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams) fBtnSeparator.getLayoutParams();
        layoutParams.rightToLeft = fTextConfirm.getId();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomMargin = Dimensions.pxFromDP(8);
        layoutParams.height = Dimensions.pxFromDP(32);
        // Unlike the other sizes this is a raw 1 px, not 1 dp, so the line stays hairline-thin on
        // any screen density.
        layoutParams.width = 1;
        fBtnSeparator.setLayoutParams(layoutParams);
        fBtnSeparator.setBackgroundColor(fContext.getColor(R.color.colorTextLighter));

        // Create text for "Cancel"
        fTextCancel = new TextView(fContext);
        fMainLayout.addView(fTextCancel);
        fTextCancel.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fTextCancel.getLayoutParams();
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = Dimensions.pxFromDP(8);
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomMargin = Dimensions.pxFromDP(8);
        layoutParams.height = Dimensions.pxFromDP(32);
        layoutParams.width = Dimensions.pxFromDP(fEditorWidth/2 - 8);
        fTextCancel.setLayoutParams(layoutParams);
        fTextCancel.setGravity(Gravity.CENTER);
        fTextCancel.setText("CANCEL");
        fTextCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fTextCancel.setTypeface(ubuntuFontLight);
        fTextCancel.setTextColor(fContext.getColor(R.color.colorAccent));
        fTextCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                cancelClicked();
            }
        });

        // The wheels are built after the top and bottom rows and placed 48 dp from the top,
        // between the toggle (8 + 32 = 40 dp) and the buttons (200 − 8 − 32 = 160 dp).
        buildTimeSelector();

        // Must come last: it needs fTextAlarm for alarmSelected and the wheel row views for
        // positioning.
        setFromRoutineReminderModel();
    }


    /**
     * Builds the two wheels side by side with a ":" between them, inside a wrap-content layout
     * centred horizontally, then lays the selector gradient over that layout.
     */
    private void buildTimeSelector()
    {
        // Get typefaces
        Typeface ubuntuFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface ubuntuFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        ConstraintLayout.LayoutParams layoutParams;

        // Create base layout for time selection
        fTimeSelectionLayout = new ConstraintLayout(fContext);
        fMainLayout.addView(fTimeSelectionLayout);
        fTimeSelectionLayout.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fTimeSelectionLayout.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // The wheels take 48–144 dp of the 200 dp card, clear of the 40 dp top row and of the
        // buttons that start at 160 dp.
        layoutParams.topMargin = Dimensions.pxFromDP(48);
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTimeSelectionLayout.setLayoutParams(layoutParams);

        // Create scrollers for time selection
        // ... Hours
        fScrollHour = new RoutineReminderTimeScrollView(fContext);
        fTimeSelectionLayout.addView(fScrollHour);
        fScrollHour.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fScrollHour.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.height = Dimensions.pxFromDP(fSelectorHeight);
        layoutParams.width = Dimensions.pxFromDP(32);
        fScrollHour.setLayoutParams(layoutParams);
        fScrollHour.setVerticalScrollBarEnabled(false);
        // Fires on every scroll step, including scrolls caused by positionHourScrollTo, and
        // updates the highlight and fSelectedHourIndex.
        fScrollHour.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                positionHourScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        // When the user's scroll settles, the wheel snaps to the row last found under the centre.
        // That snap causes one more scroll change, which selects the same row again.
        fScrollHour.setOnScrollStoppedListener(new RoutineReminderTimeScrollView.OnScrollStopListener()
        {
            @Override public void onScrollStopped(int y)
            {
                positionHourScrollTo(fSelectedHourIndex);
            }
        });
        // ... ... Add the linear to the scroller view
        fScrollHourLinear = new LinearLayout(fContext);
        // A scroll container holds a single child, so all rows and fillers go into this one
        // vertical LinearLayout.
        fScrollHour.addView(fScrollHourLinear);
        fScrollHourLinear.setId(ViewId.getUniqueId());
        ViewGroup.LayoutParams layoutParamsGeneric = fScrollHourLinear.getLayoutParams();
        layoutParamsGeneric.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsGeneric.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fScrollHourLinear.setLayoutParams(layoutParamsGeneric);
        fScrollHourLinear.setOrientation(LinearLayout.VERTICAL);
        // ... ... Create top filler
        fHourFillers = new View[2];
        fHourFillers[0] = new View(fContext);
        // 3 × 32 = 96 dp, one full wheel height. Row i therefore starts at 96 + 32·i dp inside the
        // LinearLayout; hour 12, for example, starts at 480 dp.
        fHourFillers[0].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollHourLinear.addView(fHourFillers[0]);
        fHourFillers[0].setId(ViewId.getUniqueId());
        // ... ... ... Create views
        fViewsHours = new TextView[fHours.length];
        for(int i = 0; i < fHours.length; i++)
        {
            fViewsHours[i] = new TextView(fContext);
            // Every row is exactly fSelectorItemHeight tall. The hit test and the centring math
            // both rely on this fixed height.
            fViewsHours[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            fScrollHourLinear.addView(fViewsHours[i]);
            fViewsHours[i].setId(ViewId.getUniqueId());
            fViewsHours[i].setText(fHours[i]);
            fViewsHours[i].setTypeface(ubuntuFontLight);
            fViewsHours[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsHours[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            fViewsHours[i].setGravity(Gravity.CENTER);
            fViewsHours[i].setSingleLine();
        }
        // ... .. Create bottom filler
        fHourFillers[1] = new View(fContext);
        fHourFillers[1].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollHourLinear.addView(fHourFillers[1]);
        fHourFillers[1].setId(ViewId.getUniqueId());

        // ... ":" Separator
        fTimeSeparator = new TextView(fContext);
        fTimeSelectionLayout.addView(fTimeSeparator);
        fTimeSeparator.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fTimeSeparator.getLayoutParams();
        layoutParams.bottomToBottom = fScrollHour.getId();
        layoutParams.leftToRight = fScrollHour.getId();
        layoutParams.leftMargin = Dimensions.pxFromDP(4);
        layoutParams.height = Dimensions.pxFromDP(fSelectorItemHeight);
        // Anchored to the bottom of the 96 dp hour wheel with a 33 dp bottom margin and 32 dp
        // height, so the colon spans about 31–63 dp, level with the middle row (32–64 dp).
        layoutParams.bottomMargin = Dimensions.pxFromDP(fSelectorItemHeight + 1);
        fTimeSeparator.setLayoutParams(layoutParams);
        fTimeSeparator.setText(":");
        fTimeSeparator.setTypeface(ubuntuFontRegular);
        fTimeSeparator.setTextColor(fContext.getColor(R.color.colorAccent));
        fTimeSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        fTimeSeparator.setGravity(Gravity.CENTER);

        // ... Minutes
        fScrollMinute = new RoutineReminderTimeScrollView(fContext);
        fTimeSelectionLayout.addView(fScrollMinute);
        fScrollMinute.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fScrollMinute.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // The minute wheel is chained to the colon's right edge, which is itself right of the hour
        // wheel, giving hour : minute from left to right.
        layoutParams.leftToRight = fTimeSeparator.getId();
        layoutParams.leftMargin = Dimensions.pxFromDP(4);
        layoutParams.height = Dimensions.pxFromDP(fSelectorHeight);
        layoutParams.width = Dimensions.pxFromDP(32);
        fScrollMinute.setLayoutParams(layoutParams);
        fScrollMinute.setVerticalScrollBarEnabled(false);
        fScrollMinute.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                positionMinuteScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        fScrollMinute.setOnScrollStoppedListener(new RoutineReminderTimeScrollView.OnScrollStopListener()
        {
            @Override
            public void onScrollStopped(int y)
            {
                positionMinuteScrollTo(fSelectedMinuteIndex);
            }
        });
        // ... ... Add the linear to the scroller view
        fScrollMinuteLinear = new LinearLayout(fContext);
        fScrollMinute.addView(fScrollMinuteLinear);
        fScrollMinuteLinear.setId(ViewId.getUniqueId());
        layoutParamsGeneric = fScrollMinuteLinear.getLayoutParams();
        layoutParamsGeneric.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsGeneric.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fScrollMinuteLinear.setLayoutParams(layoutParamsGeneric);
        fScrollMinuteLinear.setOrientation(LinearLayout.VERTICAL);
        // ... ... Create top filler
        fMinuteFillers = new View[2];
        fMinuteFillers[0] = new View(fContext);
        fMinuteFillers[0].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMinuteLinear.addView(fMinuteFillers[0]);
        fMinuteFillers[0].setId(ViewId.getUniqueId());
        // ... ... ... Create views
        fViewsMinutes = new TextView[fMinutes.length];
        for(int i = 0; i < fMinutes.length; i++)
        {
            fViewsMinutes[i] = new TextView(fContext);
            fViewsMinutes[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            fScrollMinuteLinear.addView(fViewsMinutes[i]);
            fViewsMinutes[i].setId(ViewId.getUniqueId());
            fViewsMinutes[i].setText(fMinutes[i]);
            fViewsMinutes[i].setTypeface(ubuntuFontLight);
            fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsMinutes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            fViewsMinutes[i].setGravity(Gravity.CENTER);
            fViewsMinutes[i].setSingleLine();
        }
        // ... .. Create bottom filler
        fMinuteFillers[1] = new View(fContext);
        fMinuteFillers[1].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMinuteLinear.addView(fMinuteFillers[1]);
        fMinuteFillers[1].setId(ViewId.getUniqueId());

        // Create current time selection overlay
        fOverlaySelector = new View(fContext);
        // Added to the main layout after the wheel layout, so it is drawn above the wheels.
        fMainLayout.addView(fOverlaySelector);
        fOverlaySelector.setId(ViewId.getUniqueId());
        layoutParams = (ConstraintLayout.LayoutParams)fOverlaySelector.getLayoutParams();
        layoutParams.topToTop = fTimeSelectionLayout.getId();
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = fTimeSelectionLayout.getId();
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        // MATCH_CONSTRAINT stretches it to its constraints: the full card width, and vertically
        // the top and bottom of the wheel layout, 96 dp.
        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        fOverlaySelector.setLayoutParams(layoutParams);
        fOverlaySelector.setBackground(fContext.getDrawable(R.drawable.gradient_time_selector));
    }


    /**
     * Works out which hour row lies under the wheel's vertical centre, highlights it in the accent
     * colour and regular face, and stores its index. The fonts are loaded before posting so the
     * runnable can use them as captured finals.
     */
    private void positionHourScrollToNearest(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Get typefaces
        final Typeface ubuntuFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        final Typeface ubuntuFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Actual call
        fScrollHour.post(new Runnable()
        {
            // Posted to the wheel's queue, so the scan runs after the current scroll event and
            // reads row positions from a completed layout.
            public void run()
            {
                boolean hasChanged = false;
                // Converts the top-of-viewport scroll offset into the content coordinate at the
                // wheel's centre, for example 448 + 96/2 = 496 dp.
                int scrollY_pos = scrollY + Dimensions.pxFromDP(fSelectorHeight)/2;
                int i = 0;

                // Find selected hour from scroll
                for(i = 0; i < fViewsHours.length; i++)
                {
                    // Every row is reset to the unselected look first, so at most the row that
                    // matches below keeps the highlight.
                    fViewsHours[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsHours[i].setTypeface(ubuntuFontLight);

                    // The centre hits row i when it falls in [Y, Y + 32 dp). At a centre of 496 dp
                    // only hour 12 (480–512 dp) matches.
                    if(scrollY_pos >= fViewsHours[i].getY() && scrollY_pos < (fViewsHours[i].getY() + Dimensions.pxFromDP(fSelectorItemHeight)) )
                    {
                        fViewsHours[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsHours[i].setTypeface(ubuntuFontRegular);
                        fSelectedHourIndex = i;
                        hasChanged = true;
                    }
                }

                // Pull up snap for last index
                if(hasChanged == false && (scrollY > fViewsHours[fViewsHours.length-1].getY()))
                {
                    // If no row contains the centre and the scroll is past the last row's top, the
                    // last hour is selected. If neither fallback applies, no row is highlighted
                    // and the previous index is kept.
                    fViewsHours[fViewsHours.length-1].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsHours[fViewsHours.length-1].setTypeface(ubuntuFontRegular);
                    fSelectedHourIndex = fViewsHours.length-1;
                }
                // Pull down snap for first index
                else if(hasChanged == false && (scrollY < fViewsHours[0].getY()))
                {
                    // This branch is taken when the centre sits in the top filler, for example at
                    // scroll 0 (centre 48 dp, first row at 96 dp); hour 0 is then selected.
                    fViewsHours[0].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsHours[0].setTypeface(ubuntuFontRegular);
                    fSelectedHourIndex = 0;
                }
            }
        });
    }

    /**
     * Scrolls the hour wheel so the given row sits in the centre. hourIndex must be 0–23 because
     * it indexes fViewsHours directly.
     */
    private void positionHourScrollTo(final int hourIndex)
    {
        // The selection is recorded right away, before the posted scroll runs, so confirmClicked
        // sees it even if no layout pass has happened yet.
        fSelectedHourIndex = hourIndex;

        // Actual call
        fViewsHours[hourIndex].post(new Runnable()
        {
            public void run()
            {
                // Posting to the row view defers this until the row is attached and laid out;
                // before that, getY would not yet hold its real position.
                int y = (int)fViewsHours[hourIndex].getY();

                // Scroll = Y + 16 − 48 = Y − 32 dp, which puts the row's middle at the viewport's
                // middle. For hour 12, Y = 480 gives scroll 448 and a centre of 496, inside the
                // row.
                fScrollHour.scrollTo(0, y + Dimensions.pxFromDP(fSelectorItemHeight)/2 - Dimensions.pxFromDP(fSelectorHeight)/2);
                fLastHourIndexScrolledTo = hourIndex;
            }
        });
    }

    /**
     * Same algorithm as positionHourScrollToNearest, applied to the minute wheel and its 60 rows.
     */
    private void positionMinuteScrollToNearest(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Get typefaces
        final Typeface ubuntuFontLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        final Typeface ubuntuFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Actual call
        fScrollMinute.post(new Runnable()
        {
            public void run()
            {
                boolean hasChanged = false;
                // Wheel-centre content coordinate; it matches against minute row i, which starts
                // at 96 + 32·i dp.
                int scrollY_pos = scrollY + Dimensions.pxFromDP(fSelectorHeight)/2;
                int i = 0;

                // Find selected minute from scroll
                for(i = 0; i < fViewsMinutes.length; i++)
                {
                    fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsMinutes[i].setTypeface(ubuntuFontLight);

                    // A minute row is selected when the centre falls within its 32 dp band.
                    if(scrollY_pos >= fViewsMinutes[i].getY() && scrollY_pos < (fViewsMinutes[i].getY() + Dimensions.pxFromDP(fSelectorItemHeight)) )
                    {
                        fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMinutes[i].setTypeface(ubuntuFontRegular);
                        fSelectedMinuteIndex = i;
                        hasChanged = true;
                    }
                }

                // Pull up snap for last minute
                if(hasChanged == false && (scrollY > fViewsMinutes[fViewsMinutes.length-1].getY()))
                {
                    // Fallback when the centre is below every row and the scroll passes the last
                    // row's top: minute 59 is chosen.
                    fViewsMinutes[fViewsMinutes.length-1].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsMinutes[fViewsMinutes.length-1].setTypeface(ubuntuFontRegular);
                    fSelectedMinuteIndex = fViewsMinutes.length-1;
                }
                // Pull down snap for first minute
                else if(hasChanged == false && (scrollY < fViewsMinutes[0].getY()))
                {
                    // Fallback when the centre lies in the top filler: minute 0 is chosen.
                    fViewsMinutes[0].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsMinutes[0].setTypeface(ubuntuFontRegular);
                    fSelectedMinuteIndex = 0;
                }
            }
        });
    }

    /**
     * Centres the given minute row, using the same Y − 32 dp scroll as for hours. MinuteIndex must
     * be 0–59.
     */
    private void positionMinuteScrollTo(final int MinuteIndex)
    {
        fSelectedMinuteIndex = MinuteIndex;

        // Actual call
        fViewsMinutes[MinuteIndex].post(new Runnable()
        {
            public void run()
            {
                int y = (int)fViewsMinutes[MinuteIndex].getY();

                // Example: minute 0 starts at 96 dp, so the scroll is 64 dp and the centre is 112
                // dp, inside 96–128.
                fScrollMinute.scrollTo(0, y + Dimensions.pxFromDP(fSelectorItemHeight)/2 - Dimensions.pxFromDP(fSelectorHeight)/2);
                fLastMinuteIndexScrolledTo = MinuteIndex;
            }
        });
    }

    /**
     * Copies the model's alarm flag and time into the toggle and the wheels. When Alarm is false
     * nothing is changed, because the toggle already starts in notification mode.
     */
    private void setFromRoutineReminderModel()
    {
        if(fRoutineReminderModel.Alarm)
            alarmSelected();

        // The parsed hour and minute are used directly as array indexes, so Time must parse to
        // values within 0–23 and 0–59.
        positionHourScrollTo(RoutineReminderTimeParser.parseHour(fRoutineReminderModel.Time));
        positionMinuteScrollTo(RoutineReminderTimeParser.parseMinute(fRoutineReminderModel.Time));
    }


    /**
     * Sets notification mode and swaps the label colours so NOTIFICATION shows as chosen. The
     * model itself is not touched until OK.
     */
    private void notificationSelected()
    {
        fAlarm = false;

        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextLighter));
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextDark));
    }

    /**
     * Sets alarm mode and swaps the label colours so ALARM shows as chosen.
     */
    private void alarmSelected()
    {
        fAlarm = true;

        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextDark));
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextLighter));
    }

    /**
     * Writes the selected hour and minute indexes, joined by RoutineReminderTimeParser.parseTime,
     * and the toggle state into the caller's model, notifies the callbacks, then hides the editor.
     */
    private void confirmClicked()
    {
        // Update model from selected times
        fRoutineReminderModel.Time = RoutineReminderTimeParser.parseTime(fSelectedHourIndex, fSelectedMinuteIndex);
        fRoutineReminderModel.Alarm = fAlarm;

        // Call back parent
        if(fCallbacks != null)
            fCallbacks.onTimeEditorConfirmed(fRoutineReminderModel);

        // Hide editor
        fBackdropView.setVisibility(View.INVISIBLE);
        // Both the backdrop and the card must be hidden; leaving the backdrop visible would keep
        // swallowing every tap on the screen.
        fMainEditorCard.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the model untouched and passes it to the callbacks unchanged. The wheel positions and
     * toggle are not reset, so the next showTimeEditor shows them as the user left them.
     */
    private void cancelClicked()
    {
        // Call back parent
        if(fCallbacks != null)
            fCallbacks.onTimeEditorCanceled(fRoutineReminderModel);

        // Hide editor
        fBackdropView.setVisibility(View.INVISIBLE);
        fMainEditorCard.setVisibility(View.INVISIBLE);
    }


    /**
     * Pins the card to all four edges of the container, which centres its fixed 220×200 dp box,
     * and shows it. The model is not reloaded here.
     */
    public void showTimeEditor()
    {
        // Position and show editor
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        fMainEditorCard.setLayoutParams(layoutParams);
        // The card is made visible before the backdrop; the two share an elevation, and the card,
        // added later, still draws on top.
        fMainEditorCard.setVisibility(View.VISIBLE);

        // Show backdrop
        fBackdropView.setVisibility(View.VISIBLE);
    }
}
