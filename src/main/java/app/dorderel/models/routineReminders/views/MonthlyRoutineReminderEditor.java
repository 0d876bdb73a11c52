/*
 * Builds and runs a modal editor for a monthly routine reminder, made entirely in code inside a
 * given ConstraintLayout: a full-size backdrop, and a card holding an alarm/notification toggle,
 * OK and CANCEL buttons, and four snapping scroll wheels for week of month, month day, hour and
 * minute. The constructor builds the label arrays, creates every view while both backdrop and card
 * are still invisible, and moves the wheels to the values held in the RoutineReminderModel;
 * showTimeEditor then reveals them. While a wheel scrolls, its scroll-change handler finds the row
 * under the wheel's centre line, highlights it and stores its index in a selected-index field;
 * when scrolling stops, the wheel snaps back onto that row. Selecting the sMonthDayBOM day greys
 * out the week wheel. OK writes the selected indices back into the same model object and reports
 * it through the callbacks, while CANCEL only reports; both hide the editor again.
 */
package app.dorderel.models.routineReminders.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.data.RoutineConstants;
import app.dorderel.models.routineReminders.RoutineReminderModel;
import app.dorderel.models.routineReminders.RoutineReminderTimeParser;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

/**
 * The views are created once, in the constructor, and the same instance is hidden and shown again,
 * so wheel positions and the toggle state carry over between openings.
 */
public class MonthlyRoutineReminderEditor
{
    private Context fContext;
    /**
     * May be null; both confirmClicked and cancelClicked check before calling it.
     */
    private RoutineRemindersTimeEditorCallbacks fCallbacks;
    private ConstraintLayout fContainerLayout;
    /**
     * Read once when the views are built and written back to on OK; it must not be null, because
     * setFromRoutineReminderModel reads it during construction.
     */
    private RoutineReminderModel fRoutineReminderModel;

    /**
     * Sizes are in dp and go through Dimensions.pxFromDP wherever they are applied; the child
     * widths in createViews are worked out from fEditorWidth, so changing it also resizes the
     * toggles and the buttons.
     */
    private int fEditorWidth = 260;
    private int fEditorHeight = 200;
    /**
     * One wheel is 96 dp tall, exactly three 32 dp rows, so the selected row sits in the middle
     * with one row visible above it and one below.
     */
    private int fSelectorHeight = 96;
    private int fSelectorItemHeight = 32;

    /**
     * Row i of each wheel shows entry i of the matching array, and every selected index below is
     * an index into one of these arrays.
     */
    private String[] fMonthWeeks;
    private String[] fMonthDays;
    private String[] fHours;
    private String[] fMinutes;

    /**
     * Each selected index is updated while a wheel scrolls and also as soon as a positionXScrollTo
     * call is made; confirmClicked turns the four of them into model values.
     */
    private int fSelectedMonthWeekIndex = 0;
    /**
     * The LastXScrolledTo fields are written only when a posted snap has actually been performed.
     */
    private int fLastMonthWeekIndexScrolledTo = 0;
    /**
     * Month-day index for which the week wheel's styling was last brought into line. Any month-day
     * index that differs from it makes the code call adjustMonthWeeksScrollForBOM. It starts at 1,
     * the Monday entry, so loading a model whose day maps to index 0 greys the week wheel straight
     * away.
     */
    private int fLastMonthDayIndexBOM = 1;
    private int fSelectedMonthDayIndex = 0;
    private int fLastMonthDayIndexScrolledTo = 0;
    private int fSelectedHourIndex = 12; //Start centered
    private int fLastHourIndexScrolledTo = 12; //Start centered
    private int fSelectedMinuteIndex = 0;
    private int fLastMinuteIndexScrolledTo = 0;

    /**
     * false means notification mode; this matches the starting colours set in createViews (alarm
     * text lighter, notification text dark).
     */
    private boolean fAlarm = false;

    //VIEWS
    private View fBackdropView;
    /**
     * Public, so callers can reach the card; its position constraints are only filled in by
     * showTimeEditor.
     */
    public CardView fMainEditorCard;
    private ConstraintLayout fMainLayout;

    private TextView fTextAlarm;
    private TextView fTextNotification;
    private View fUpperSeparator;
    private TextView fTextConfirm;
    private TextView fTextCancel;
    private View fBtnSeparator;

    private ConstraintLayout fTimeSelectionLayout;
    private RoutineReminderTimeScrollView fScrollMonthWeek;
    private LinearLayout fScrollMonthWeekLinear;
    /**
     * Each filler array holds two spacers, [0] above the rows and [1] below them.
     */
    private View[] fMonthWeekFillers;
    private TextView[] fViewsMonthWeeks;
    private RoutineReminderTimeScrollView fScrollMonthDay;
    private LinearLayout fScrollMonthDayLinear;
    private View[] fMonthDayFillers;
    private TextView[] fViewsMonthDays;
    private RoutineReminderTimeScrollView fScrollHour;
    private LinearLayout fScrollHourLinear;
    private View[] fHourFillers;
    private TextView[] fViewsHours;
    private TextView fTimeSeparator;
    private RoutineReminderTimeScrollView fScrollMinute;
    private LinearLayout fScrollMinuteLinear;
    private View[] fMinuteFillers;
    private TextView[] fViewsMinutes;
    private View fOverlaySelector;

    /**
     * context, containerLayout and model are used straight away and must not be null; callbacks
     * may be null.
     */
    public MonthlyRoutineReminderEditor(Context context, ConstraintLayout containerLayout,
                                        RoutineReminderModel model,
                                        RoutineRemindersTimeEditorCallbacks callbacks)
    {
        fContext = context;
        fContainerLayout = containerLayout;
        fRoutineReminderModel = model;
        fCallbacks = callbacks;

        // Five entries, where index i stands for week i+1; the model keeps MonthWeek 1-based, and
        // the conversion happens in setFromRoutineReminderModel and confirmClicked.
        fMonthWeeks = new String[]{
                RoutineConstants.sMonthDayWeek1+".",
                RoutineConstants.sMonthDayWeek2+".",
                RoutineConstants.sMonthDayWeek3+".",
                RoutineConstants.sMonthDayWeek4+".",
                RoutineConstants.sMonthDayWeek5+".",
        };

        // Index 0 is the sMonthDayBOM entry and indices 1 to 7 run Monday to Sunday. Indices go to
        // and from the model through RoutineReminderTimeParser.parseMonthDay, so this order and
        // the parser's mapping have to agree.
        fMonthDays = new String[]{
                RoutineConstants.sMonthDayBOM,
                RoutineConstants.sMonthDayMonday,
                RoutineConstants.sMonthDayTuesday,
                RoutineConstants.sMonthDayWednesday,
                RoutineConstants.sMonthDayThursday,
                RoutineConstants.sMonthDayFriday,
                RoutineConstants.sMonthDaySaturday,
                RoutineConstants.sMonthDaySunday
        };

        // Hour labels are zero-padded to two digits, so 7 becomes "07" while 13 stays "13"; index
        // i is hour i.
        fHours = new String[24];
        for (int i=0; i<fHours.length; i++)
        {
            fHours[i] = Integer.toString(i);
            if (fHours[i].length() == 1)
            {
                fHours[i] = "0"+fHours[i];
            }
        }

        // Minute labels are padded in the same way, with index i being minute i from 0 to 59.
        fMinutes = new String[60];
        for (int i=0; i<fMinutes.length; i++)
        {
            fMinutes[i] = Integer.toString(i);
            if (fMinutes[i].length() == 1)
            {
                fMinutes[i] = "0"+fMinutes[i];
            }
        }

        // Runs last, because createViews needs all four label arrays and ends by reading the
        // model.
        createViews();
    }

    /**
     * Builds backdrop, card and card contents, then the wheels, then loads the model. Both
     * top-level views start INVISIBLE and are shown only by showTimeEditor.
     */
    private void createViews()
    {
        //Create views
        fBackdropView = new View(fContext);
        // The backdrop is added before the card. Both get the same elevation, so insertion order
        // keeps the card drawn above the backdrop.
        fContainerLayout.addView(fBackdropView);
        //Position backdrop in container
        ConstraintLayout.LayoutParams p
                = (ConstraintLayout.LayoutParams)fBackdropView.getLayoutParams();
        // Constrained on all four sides and MATCH_PARENT, so it covers the whole container.
        p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        p .bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        p.height  = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBackdropView.setLayoutParams(p);
        //Style
        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        // An elevation of one dp plus one pixel lifts the backdrop above container children that
        // have a lower elevation, so it shades them.
        fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
        //Behavior
        fBackdropView.setVisibility(View.INVISIBLE);
        // With an empty handler, a tap on the backdrop does nothing; the editor can only be closed
        // through OK or CANCEL.
        fBackdropView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Intercepts clicks so they do not reach the views behind the backdrop
            }
        });

        //Create Main
        fMainEditorCard = new CardView(fContext);
        // No constraints are set here. showTimeEditor adds them later to centre the card.
        fContainerLayout.addView(fMainEditorCard);
        //Id
        fMainEditorCard.setId(ViewId.getUniqueId());
        //Position in container
        p = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
        // 260 by 200 dp once converted to pixels.
        p.width = Dimensions.pxFromDP(fEditorWidth);
        p.height  = Dimensions.pxFromDP(fEditorHeight);
        fMainEditorCard.setLayoutParams(p);
        //Style
        fMainEditorCard.setElevation(Dimensions.pxFromDP(1) + 1);
        fMainEditorCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
        fMainEditorCard.setVisibility(View.INVISIBLE);
        fMainEditorCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Intercepts click for Main Editor card
                //Prevents propagation to container
            }
        });

        //Create Main Layout
        fMainLayout = new ConstraintLayout(fContext);
        // The inner ConstraintLayout fills the card, and every control below is positioned inside
        // it.
        fMainEditorCard.addView(fMainLayout);
        //Id
        fMainLayout.setId(ViewId.getUniqueId());
        //Position in card
        ViewGroup.LayoutParams lp = fMainLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        fMainLayout.setLayoutParams(lp);

        //Fonts
        Typeface tfUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface tfUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        //Create Text Notification
        fTextNotification = new TextView(fContext);
        // The view is added before its params are read, because the cast to
        // ConstraintLayout.LayoutParams only works once the parent has given it params of that
        // type.
        fMainLayout.addView(fTextNotification);
        fTextNotification.setId(ViewId.getUniqueId());
        p = (ConstraintLayout.LayoutParams)fTextNotification.getLayoutParams();
        p.rightMargin = Dimensions.pxFromDP(8);
        p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.topMargin = Dimensions.pxFromDP(8);
        p.height = Dimensions.pxFromDP(32);
        // 260/1.626 is about 159.9, truncated to 159, minus 8 gives 151 dp. Together with the
        // alarm text's 92 dp, its 8 dp margin, this 8 dp margin and the 1 dp separator, the toggle
        // row spans the full 260 dp.
        p.width = Dimensions.pxFromDP((int)((float)fEditorWidth/1.626)-8);
        fTextNotification.setLayoutParams(p);
        //Style
        fTextNotification.setGravity(Gravity.CENTER);
        fTextNotification.setText("NOTIFICATION");
        fTextNotification.setTextSize(16);
        fTextNotification.setTypeface(tfUbuntuLight);
        // The chosen mode is drawn dark and the other one lighter; notification is chosen at
        // start, matching fAlarm being false.
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextDark));
        fTextNotification.setBackgroundColor(fContext.getColor(R.color.colorBackground));
        //Behaviors
        fTextNotification.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notificationSelected();
            }
        });
        //Create upper separator View
        fUpperSeparator = new View(fContext);
        fMainLayout.addView(fUpperSeparator);
        fUpperSeparator.setId(ViewId.getUniqueId());
        p = (ConstraintLayout.LayoutParams)fUpperSeparator.getLayoutParams();
        // Anchored to the left edge of the notification text, so the separator fills the 1 dp left
        // between the two toggles.
        p.rightToLeft = fTextNotification.getId();
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.topMargin = Dimensions.pxFromDP(8);
        p.height = Dimensions.pxFromDP(32);
        p.width = Dimensions.pxFromDP(1);
        fUpperSeparator.setLayoutParams(p);
        //Style
        fUpperSeparator.setBackgroundColor(fContext.getColor(R.color.colorCard));
        //Create Text Alarm
        fTextAlarm = new TextView(fContext);
        fMainLayout.addView(fTextAlarm);
        fTextAlarm.setId(ViewId.getUniqueId());
        p = (ConstraintLayout.LayoutParams)fTextAlarm.getLayoutParams();
        p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftMargin = Dimensions.pxFromDP(8);
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.topMargin = Dimensions.pxFromDP(8);
        p.height = Dimensions.pxFromDP(32);
        // (float)260/2.6 comes out at 100, so this is 100 - 8 = 92 dp, ending at 100 dp from the
        // card's left edge, where the separator starts.
        p.width = Dimensions.pxFromDP((int)((float)fEditorWidth/2.6)-8);
        fTextAlarm.setLayoutParams(p);
        //Style
        fTextAlarm.setGravity(Gravity.CENTER);
        fTextAlarm.setText("ALARM");
        fTextAlarm.setTextSize(16);
        fTextAlarm.setTypeface(tfUbuntuLight);
        // Starts in the lighter, unchosen colour; alarmSelected darkens it.
        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextLighter));
        fTextAlarm.setBackgroundColor(fContext.getColor(R.color.colorBackground));
        //Behaviors
        fTextAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alarmSelected();
            }
        });

        //Create Text Confirm
        fTextConfirm = new TextView(fContext);
        fMainLayout.addView(fTextConfirm);
        fTextConfirm.setId(ViewId.getUniqueId());
        p = (ConstraintLayout.LayoutParams)fTextConfirm.getLayoutParams();
        p.rightMargin = Dimensions.pxFromDP(8);
        p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomMargin = Dimensions.pxFromDP(8);
        p.height = Dimensions.pxFromDP(32);
        // (260/2)-8 = 122 dp; the two 122 dp buttons plus the two 8 dp outer margins make up the
        // full 260 dp width.
        p.width = Dimensions.pxFromDP((fEditorWidth/2)-8);
        fTextConfirm.setLayoutParams(p);
        //Style
        fTextConfirm.setGravity(Gravity.CENTER);
        fTextConfirm.setText("OK");
        fTextConfirm.setTextSize(16);
        fTextConfirm.setTypeface(tfUbuntuLight);
        fTextConfirm.setTextColor(fContext.getColor(R.color.colorAccent));
        //Behaviors
        fTextConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmClicked();
            }
        });
        //Create btn separator View
        fBtnSeparator = new View(fContext);
        fMainLayout.addView(fBtnSeparator);
        fBtnSeparator.setId(ViewId.getUniqueId());
        p = (ConstraintLayout.LayoutParams)fBtnSeparator.getLayoutParams();
        // Placed against the left edge of OK, between the two buttons.
        p.rightToLeft = fTextConfirm.getId();
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomMargin = Dimensions.pxFromDP(8);
        p.height = Dimensions.pxFromDP(32);
        // One raw pixel wide, set without dp conversion, unlike the sizes around it.
        p.width = 1;
        fBtnSeparator.setLayoutParams(p);
        //Style
        fBtnSeparator.setBackgroundColor(fContext.getColor(R.color.colorTextLighter));
        //Create Text Cancel
        fTextCancel = new TextView(fContext);
        fMainLayout.addView(fTextCancel);
        fTextCancel.setId(ViewId.getUniqueId());
        p = (ConstraintLayout.LayoutParams)fTextCancel.getLayoutParams();
        p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftMargin = Dimensions.pxFromDP(8);
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomMargin = Dimensions.pxFromDP(8);
        p.height = Dimensions.pxFromDP(32);
        // Same 122 dp as OK, anchored to the opposite edge.
        p.width = Dimensions.pxFromDP((fEditorWidth/2)-8);
        fTextCancel.setLayoutParams(p);
        //Style
        fTextCancel.setGravity(Gravity.CENTER);
        fTextCancel.setText("CANCEL");
        fTextCancel.setTextSize(16);
        fTextCancel.setTypeface(tfUbuntuLight);
        fTextCancel.setTextColor(fContext.getColor(R.color.colorAccent));
        //Behaviors
        fTextCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelClicked();
            }
        });

        // Must come before setFromRoutineReminderModel, because positioning the wheels indexes
        // into the row-view arrays built here.
        buildTimeSelector();

        setFromRoutineReminderModel();
    }

    /**
     * Builds four wheels, side by side in one ConstraintLayout. Each is a
     * RoutineReminderTimeScrollView wrapping a vertical LinearLayout of a top spacer, one 32 dp
     * row per label and a bottom spacer. It also builds the ":" label and a gradient overlay
     * across the row.
     */
    private void buildTimeSelector()
    {
        //Fonts
        Typeface tfUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface tfUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        //Create Main Time Selection Layout
        fTimeSelectionLayout = new ConstraintLayout(fContext);
        fMainLayout.addView(fTimeSelectionLayout);
        //Id
        fTimeSelectionLayout.setId(ViewId.getUniqueId());
        //Position in parent
        ConstraintLayout.LayoutParams p
                = (ConstraintLayout.LayoutParams)fTimeSelectionLayout.getLayoutParams();
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // 48 dp = the 8 dp top margin plus the 32 dp toggle row plus an 8 dp gap, so the wheels
        // start just below the toggles.
        p.topMargin = Dimensions.pxFromDP(48);
        p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        // WRAP_CONTENT with both left and right tied to the parent centres the row of wheels
        // horizontally in the card.
        p.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        p.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTimeSelectionLayout.setLayoutParams(p);

        //--Create MONTH WEEK scroll--
        fScrollMonthWeek = new RoutineReminderTimeScrollView(fContext);
        fTimeSelectionLayout.addView(fScrollMonthWeek);
        //Id
        fScrollMonthWeek.setId(ViewId.getUniqueId());
        //Position in parent
        p = (ConstraintLayout.LayoutParams)fScrollMonthWeek.getLayoutParams();
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        p.height = Dimensions.pxFromDP(fSelectorHeight);
        // Only 24 dp wide, enough for the short week labels.
        p.width = Dimensions.pxFromDP(24);
        fScrollMonthWeek.setLayoutParams(p);
        //Style
        fScrollMonthWeek.setVerticalScrollBarEnabled(false);
        //Behaviors
        fScrollMonthWeek.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                positionMonthWeekScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        // When the wheel comes to rest, it is snapped so that the row chosen by the scroll-change
        // handler sits exactly on the centre line.
        fScrollMonthWeek.setOnScrollStoppedListener(
                new RoutineReminderTimeScrollView.OnScrollStopListener()
        {
            @Override
            public void onScrollStopped(int scrollY)
            {
                positionMonthWeekScrollTo(fSelectedMonthWeekIndex);
            }
        });

        //Create Layout for Month Weeks
        fScrollMonthWeekLinear = new LinearLayout(fContext);
        // One vertical column holds spacers and rows, and its children's getY values are what the
        // selection code compares against the scroll offset.
        fScrollMonthWeek.addView(fScrollMonthWeekLinear);
        //Id
        fScrollMonthWeekLinear.setId(ViewId.getUniqueId());
        //Position in parent
        ViewGroup.LayoutParams lp = fScrollMonthWeekLinear.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        fScrollMonthWeekLinear.setLayoutParams(lp);
        //Style
        fScrollMonthWeekLinear.setOrientation(LinearLayout.VERTICAL);

        //Create top filler View for Month Weeks
        fMonthWeekFillers = new View[2];
        // Three rows (96 dp) of empty space above the first label. Row 0 therefore starts at y =
        // 96 dp and can be brought to the centre with a positive scroll offset of 96 + 16 - 48 =
        // 64 dp.
        fMonthWeekFillers[0] = new View(fContext);
        fMonthWeekFillers[0].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMonthWeekLinear.addView(fMonthWeekFillers[0]);
        fMonthWeekFillers[0].setId(ViewId.getUniqueId());

        //Create one text for each Month Week
        fViewsMonthWeeks = new TextView[fMonthWeeks.length];
        // Every row is fSelectorItemHeight tall, so row i's top sits at 96 + 32*i dp, which the
        // hit test and the snap offset rely on.
        for (int i=0; i<fMonthWeeks.length; i++)
        {
            //Create view
            fViewsMonthWeeks[i] = new TextView(fContext);
            //Set layout params
            fViewsMonthWeeks[i].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            //Add to scroll linear
            fScrollMonthWeekLinear.addView(fViewsMonthWeeks[i]);
            //Id
            fViewsMonthWeeks[i].setId(ViewId.getUniqueId());
            //Text
            fViewsMonthWeeks[i].setText(fMonthWeeks[i]);
            //Style
            fViewsMonthWeeks[i].setTypeface(tfUbuntuLight);
            fViewsMonthWeeks[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsMonthWeeks[i].setTextSize(19);
            fViewsMonthWeeks[i].setGravity(Gravity.CENTER);
            // Single line keeps each row at its fixed 32 dp height no matter how long the label
            // is.
            fViewsMonthWeeks[i].setSingleLine();
        }

        //Create bottom filler View for Month Weeks
        fMonthWeekFillers[1] = new View(fContext);
        fMonthWeekFillers[1].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMonthWeekLinear.addView(fMonthWeekFillers[1]);
        fMonthWeekFillers[1].setId(ViewId.getUniqueId());

        //--Create MONTH DAY scroll--
        fScrollMonthDay = new RoutineReminderTimeScrollView(fContext);
        fTimeSelectionLayout.addView(fScrollMonthDay);
        //Id
        fScrollMonthDay.setId(ViewId.getUniqueId());
        //Position in parent
        p = (ConstraintLayout.LayoutParams)fScrollMonthDay.getLayoutParams();
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftToRight = fScrollMonthWeek.getId();
        p.leftMargin = Dimensions.pxFromDP(4);
        p.height = Dimensions.pxFromDP(fSelectorHeight);
        p.width = Dimensions.pxFromDP(48);
        fScrollMonthDay.setLayoutParams(p);
        //Style
        fScrollMonthDay.setVerticalScrollBarEnabled(false);
        //Behaviors
        fScrollMonthDay.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                positionMonthDayScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        fScrollMonthDay.setOnScrollStoppedListener(
                new RoutineReminderTimeScrollView.OnScrollStopListener()
        {
            @Override
            public void onScrollStopped(int scrollY)
            {
                positionMonthDayScrollTo(fSelectedMonthDayIndex);
            }
        });

        //Create Layout for Month Days
        fScrollMonthDayLinear = new LinearLayout(fContext);
        fScrollMonthDay.addView(fScrollMonthDayLinear);
        //Id
        fScrollMonthDayLinear.setId(ViewId.getUniqueId());
        //Position in parent
        lp = fScrollMonthDayLinear.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        fScrollMonthDayLinear.setLayoutParams(lp);
        //Style
        fScrollMonthDayLinear.setOrientation(LinearLayout.VERTICAL);

        //Create top filler View for Month Days
        fMonthDayFillers = new View[2];
        fMonthDayFillers[0] = new View(fContext);
        fMonthDayFillers[0].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMonthDayLinear.addView(fMonthDayFillers[0]);
        fMonthDayFillers[0].setId(ViewId.getUniqueId());

        //Create one text for each Month Day
        fViewsMonthDays = new TextView[fMonthDays.length];
        for (int i=0; i<fMonthDays.length; i++)
        {
            //Create view
            fViewsMonthDays[i] = new TextView(fContext);
            //Set layout params
            fViewsMonthDays[i].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            //Add to scroll linear
            fScrollMonthDayLinear.addView(fViewsMonthDays[i]);
            //Id
            fViewsMonthDays[i].setId(ViewId.getUniqueId());
            //Text
            fViewsMonthDays[i].setText(fMonthDays[i]);
            //Style
            fViewsMonthDays[i].setTypeface(tfUbuntuLight);
            fViewsMonthDays[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsMonthDays[i].setTextSize(19);
            fViewsMonthDays[i].setGravity(Gravity.CENTER);
            fViewsMonthDays[i].setSingleLine();
        }

        //Create bottom filler View for Month Days
        fMonthDayFillers[1] = new View(fContext);
        fMonthDayFillers[1].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMonthDayLinear.addView(fMonthDayFillers[1]);
        fMonthDayFillers[1].setId(ViewId.getUniqueId());

        //--Create HOUR scroll--
        fScrollHour = new RoutineReminderTimeScrollView(fContext);
        fTimeSelectionLayout.addView(fScrollHour);
        //Id
        fScrollHour.setId(ViewId.getUniqueId());
        //Position in parent
        p = (ConstraintLayout.LayoutParams)fScrollHour.getLayoutParams();
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftToRight = fScrollMonthDay.getId();
        p.leftMargin = Dimensions.pxFromDP(4);
        p.height = Dimensions.pxFromDP(fSelectorHeight);
        p.width = Dimensions.pxFromDP(32);
        fScrollHour.setLayoutParams(p);
        //Style
        fScrollHour.setVerticalScrollBarEnabled(false);
        //Behaviors
        fScrollHour.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                positionHourScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        fScrollHour.setOnScrollStoppedListener(
                new RoutineReminderTimeScrollView.OnScrollStopListener()
        {
            @Override
            public void onScrollStopped(int scrollY)
            {
                positionHourScrollTo(fSelectedHourIndex);
            }
        });

        //Create Layout for Hours
        fScrollHourLinear = new LinearLayout(fContext);
        fScrollHour.addView(fScrollHourLinear);
        //Id
        fScrollHourLinear.setId(ViewId.getUniqueId());
        //Position in parent
        lp = fScrollHourLinear.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        fScrollHourLinear.setLayoutParams(lp);
        //Style
        fScrollHourLinear.setOrientation(LinearLayout.VERTICAL);

        //Create top filler View for hours
        fHourFillers = new View[2];
        fHourFillers[0] = new View(fContext);
        fHourFillers[0].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollHourLinear.addView(fHourFillers[0]);
        fHourFillers[0].setId(ViewId.getUniqueId());

        //Create one text for each hour
        fViewsHours = new TextView[fHours.length];
        for (int i=0; i<fHours.length; i++)
        {
            //Create view
            fViewsHours[i] = new TextView(fContext);
            //Set layout params
            fViewsHours[i].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            //Add to scroll linear
            fScrollHourLinear.addView(fViewsHours[i]);
            //Id
            fViewsHours[i].setId(ViewId.getUniqueId());
            //Text
            fViewsHours[i].setText(fHours[i]);
            //Style
            fViewsHours[i].setTypeface(tfUbuntuLight);
            fViewsHours[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsHours[i].setTextSize(19);
            fViewsHours[i].setGravity(Gravity.CENTER);
            fViewsHours[i].setSingleLine();
        }

        //Create bottom filler View for hours
        fHourFillers[1] = new View(fContext);
        fHourFillers[1].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollHourLinear.addView(fHourFillers[1]);
        fHourFillers[1].setId(ViewId.getUniqueId());

        //--Create TIME SEPARATOR View--
        fTimeSeparator = new TextView(fContext);
        fTimeSelectionLayout.addView(fTimeSeparator);
        //Id
        fTimeSeparator.setId(ViewId.getUniqueId());
        //Position in parent
        p = (ConstraintLayout.LayoutParams)fTimeSeparator.getLayoutParams();
        // Bottom-aligned to the hour wheel with a 33 dp bottom margin and 32 dp height, so the ":"
        // spans 31 to 63 dp from the wheel's top, one dp above the middle row (32 to 64 dp).
        p.bottomToBottom = fScrollHour.getId();
        p.leftToRight = fScrollHour.getId();
        p.leftMargin = Dimensions.pxFromDP(4);
        p.height = Dimensions.pxFromDP(fSelectorItemHeight);
        p.bottomMargin = Dimensions.pxFromDP(fSelectorItemHeight+1);
        fTimeSeparator.setLayoutParams(p);
        //Style
        fTimeSeparator.setText(":");
        fTimeSeparator.setTypeface(tfUbuntuRegular);
        fTimeSeparator.setTextColor(fContext.getColor(R.color.colorAccent));
        fTimeSeparator.setTextSize(19);
        fTimeSeparator.setGravity(Gravity.CENTER);

        //--Create MINUTE scroll--
        fScrollMinute = new RoutineReminderTimeScrollView(fContext);
        fTimeSelectionLayout.addView(fScrollMinute);
        //Id
        fScrollMinute.setId(ViewId.getUniqueId());
        //Position in parent
        p = (ConstraintLayout.LayoutParams)fScrollMinute.getLayoutParams();
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftToRight = fTimeSeparator.getId();
        p.leftMargin = Dimensions.pxFromDP(4);
        p.height = Dimensions.pxFromDP(fSelectorHeight);
        p.width = Dimensions.pxFromDP(32);
        fScrollMinute.setLayoutParams(p);
        //Style
        fScrollMinute.setVerticalScrollBarEnabled(false);
        //Behaviors
        fScrollMinute.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                positionMinuteScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        fScrollMinute.setOnScrollStoppedListener(
                new RoutineReminderTimeScrollView.OnScrollStopListener()
        {
            @Override
            public void onScrollStopped(int scrollY)
            {
                positionMinuteScrollTo(fSelectedMinuteIndex);
            }
        });

        //Create Layout for Minutes
        fScrollMinuteLinear = new LinearLayout(fContext);
        fScrollMinute.addView(fScrollMinuteLinear);
        //Id
        fScrollMinuteLinear.setId(ViewId.getUniqueId());
        //Position in parent
        lp = fScrollMinuteLinear.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        fScrollMinuteLinear.setLayoutParams(lp);
        //Style
        fScrollMinuteLinear.setOrientation(LinearLayout.VERTICAL);

        //Create top filler View for Minutes
        fMinuteFillers = new View[2];
        fMinuteFillers[0] = new View(fContext);
        fMinuteFillers[0].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMinuteLinear.addView(fMinuteFillers[0]);
        fMinuteFillers[0].setId(ViewId.getUniqueId());

        //Create one text for each Minute
        fViewsMinutes = new TextView[fMinutes.length];
        for (int i=0; i<fMinutes.length; i++)
        {
            //Create view
            fViewsMinutes[i] = new TextView(fContext);
            //Set layout params
            fViewsMinutes[i].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            //Add to scroll linear
            fScrollMinuteLinear.addView(fViewsMinutes[i]);
            //Id
            fViewsMinutes[i].setId(ViewId.getUniqueId());
            //Text
            fViewsMinutes[i].setText(fMinutes[i]);
            //Style
            fViewsMinutes[i].setTypeface(tfUbuntuLight);
            fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsMinutes[i].setTextSize(19);
            fViewsMinutes[i].setGravity(Gravity.CENTER);
            fViewsMinutes[i].setSingleLine();
        }

        //Create bottom filler View for Minutes
        fMinuteFillers[1] = new View(fContext);
        fMinuteFillers[1].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight*3)));
        fScrollMinuteLinear.addView(fMinuteFillers[1]);
        fMinuteFillers[1].setId(ViewId.getUniqueId());

        //--Create OVERLAY SELECTOR View--
        fOverlaySelector = new View(fContext);
        fMainLayout.addView(fOverlaySelector);
        //Id
        fOverlaySelector.setId(ViewId.getUniqueId());
        //Position
        p = (ConstraintLayout.LayoutParams)fOverlaySelector.getLayoutParams();
        p.topToTop = fTimeSelectionLayout.getId();
        p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = fTimeSelectionLayout.getId();
        p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        // Match-constraint sizes with constraints on both sides give the full main layout
        // width and the height of the wheel row. It is added after fTimeSelectionLayout, so it
        // draws over the wheels.
        p.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        p.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        fOverlaySelector.setLayoutParams(p);
        //Style
        fOverlaySelector.setBackground(fContext.getDrawable(R.drawable.gradient_time_selector));
    }

    /**
     * Called on each scroll step of the week wheel, to work out which row is under the centre
     * line, store its index and, unless the month day is the sMonthDayBOM entry, highlight it.
     * Only scrollY is used.
     */
    private void positionMonthWeekScrollToNearest(final int scrollX,
                                                  final int scrollY,
                                                  final int oldScrollX,
                                                  final int oldScrollY)
    {
        // Taken at call time from the currently selected month day. While it is true the week rows
        // keep the greyed styling from adjustMonthWeeksScrollForBOM, yet the index still follows
        // the scroll.
        final boolean BOMSelected = fMonthDays[fSelectedMonthDayIndex]
                .equals(RoutineConstants.sMonthDayBOM);

        Typeface tfUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        final Typeface tfUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // The work is posted to the wheel, so it runs on the UI thread after this call returns
        // rather than inside the scroll callback.
        fScrollMonthWeek.post(new Runnable()
        {
            @Override
            public void run()
            {
                // scrollY is the top edge of the visible window, and adding half the 96 dp window
                // height gives the centre line. For example, scrollY 64 dp puts the centre at 112
                // dp, inside row 0 (96 to 128 dp), while scrollY 100 dp puts it at 148 dp, inside
                // row 1 (128 to 160 dp).
                final int scrollYCorrected = scrollY + Dimensions.pxFromDP(fSelectorHeight)/2;

                boolean positionFound = false;
                // Every row is reset to the plain style first, and only the row whose [top, top+32
                // dp) range holds the centre line is restyled, so at most one row ends up
                // highlighted.
                for (int i=0; i<fViewsMonthWeeks.length; i++)
                {
                    if (!BOMSelected)
                    {
                        fViewsMonthWeeks[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                        fViewsMonthWeeks[i].setTypeface(tfUbuntuLight);
                    }
                    if (scrollYCorrected >= fViewsMonthWeeks[i].getY() &&
                            scrollYCorrected < fViewsMonthWeeks[i].getY()
                                    + Dimensions.pxFromDP(fSelectorItemHeight))
                    {
                        //Location found
                        if (!BOMSelected)
                        {
                            fViewsMonthWeeks[i].setTextColor(
                                    fContext.getColor(R.color.colorAccent));
                            fViewsMonthWeeks[i].setTypeface(tfUbuntuRegular);
                        }
                        fSelectedMonthWeekIndex = i;

                        positionFound = true;
                    }
                }

                // If no row was hit, the centre line is in a spacer. These two checks compare the
                // raw scrollY (not the centre line) against the top of the last and the first row
                // to pick an end row; for example, scrollY 0 is below row 0's top at 96 dp, which
                // selects index 0.
                if (!positionFound)
                {
                    if (scrollY > fViewsMonthWeeks[fViewsMonthWeeks.length-1].getY())
                    {
                        //Is at bottom
                        if (!BOMSelected)
                        {
                            fViewsMonthWeeks[fViewsMonthWeeks.length-1]
                                    .setTextColor(fContext.getColor(R.color.colorAccent));
                            fViewsMonthWeeks[fViewsMonthWeeks.length-1]
                                    .setTypeface(tfUbuntuRegular);
                        }
                        fSelectedMonthWeekIndex = fViewsMonthWeeks.length-1;
                    }
                    else if (scrollY < fViewsMonthWeeks[0].getY())
                    {
                        //Is at top
                        if (!BOMSelected)
                        {
                            fViewsMonthWeeks[0].setTextColor(fContext.getColor(R.color.colorAccent));
                            fViewsMonthWeeks[0].setTypeface(tfUbuntuRegular);
                        }
                        fSelectedMonthWeekIndex = 0;
                    }
                }
            }
        });
    }

    /**
     * Sets the selected week at once and snaps the wheel to centre that row. monthWeekIndex must
     * be 0 to 4, since it indexes the five row views directly.
     */
    private void positionMonthWeekScrollTo(int monthWeekIndex)
    {
        final int finalMonthWeekIndex = monthWeekIndex;

        //Update selected month week index
        fSelectedMonthWeekIndex = monthWeekIndex;

        //Update scroll
        fViewsMonthWeeks[monthWeekIndex].post(new Runnable()
        {
            @Override
            public void run()
            {
                int scrollTo = (int)fViewsMonthWeeks[finalMonthWeekIndex].getY()
                        + Dimensions.pxFromDP(fSelectorItemHeight)/2
                        - Dimensions.pxFromDP(fSelectorHeight)/2;
                // This scroll fires the wheel's scroll-change listener whenever the offset
                // changes, which re-runs the nearest-row check and applies the highlight.
                fScrollMonthWeek.scrollTo(0, scrollTo);

                fLastMonthWeekIndexScrolledTo = finalMonthWeekIndex;
            }
        });
    }

    /**
     * Works like the week version, always styling the hit row, and afterwards keeps the week
     * wheel's styling in step with whether the sMonthDayBOM entry is chosen.
     */
    private void positionMonthDayScrollToNearest(final int scrollX,
                                                 final int scrollY,
                                                 final int oldScrollX,
                                                 final int oldScrollY)
    {
        Typeface tfUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        final Typeface tfUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        fScrollMonthDay.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int scrollYCorrected = scrollY + Dimensions.pxFromDP(fSelectorHeight)/2;

                boolean positionFound = false;
                for (int i=0; i<fViewsMonthDays.length; i++)
                {
                    // No BOM exception on this wheel; its own rows are always reset and
                    // highlighted.
                    fViewsMonthDays[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsMonthDays[i].setTypeface(tfUbuntuLight);
                    if (scrollYCorrected >= fViewsMonthDays[i].getY() &&
                            scrollYCorrected < fViewsMonthDays[i].getY()
                                    + Dimensions.pxFromDP(fSelectorItemHeight))
                    {
                        //Location found
                        fViewsMonthDays[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMonthDays[i].setTypeface(tfUbuntuRegular);
                        fSelectedMonthDayIndex = i;

                        positionFound = true;
                    }
                }

                if (!positionFound)
                {
                    // Same fallback as the week wheel: raw scrollY beyond the last row's top picks
                    // the last day (Sunday), and raw scrollY above row 0's top picks index 0, the
                    // sMonthDayBOM entry.
                    if (scrollY > fViewsMonthDays[fViewsMonthDays.length - 1].getY())
                    {
                        //Is at bottom
                        fViewsMonthDays[fViewsMonthDays.length - 1]
                                .setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMonthDays[fViewsMonthDays.length - 1].setTypeface(tfUbuntuRegular);
                        fSelectedMonthDayIndex = fViewsMonthDays.length - 1;
                    }
                    else if (scrollY < fViewsMonthDays[0].getY())
                    {
                        //Is at top
                        fViewsMonthDays[0].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMonthDays[0].setTypeface(tfUbuntuRegular);
                        fSelectedMonthDayIndex = 0;
                    }
                }

                // Runs whenever the chosen day differs from the one last handled, not only when
                // crossing the sMonthDayBOM entry. Moving from Monday to Tuesday re-applies the
                // normal week styling, with no visible change, while moving onto index 0 greys
                // every week row.
                if (fSelectedMonthDayIndex != fLastMonthDayIndexBOM)
                {
                    fLastMonthDayIndexBOM = fSelectedMonthDayIndex;
                    adjustMonthWeeksScrollForBOM(fMonthDays[fSelectedMonthDayIndex]
                            .equals(RoutineConstants.sMonthDayBOM));
                }
            }
        });
    }

    /**
     * Sets the selected day, brings the week wheel's styling in line at once and then snaps the
     * day wheel. monthDayIndex must be 0 to 7.
     */
    private void positionMonthDayScrollTo(int monthDayIndex)
    {
        final int finalMonthDayIndex = monthDayIndex;

        //Update selected month day index
        fSelectedMonthDayIndex = monthDayIndex;

        //Check for BOM
        if (monthDayIndex != fLastMonthDayIndexBOM)
        {
            fLastMonthDayIndexBOM = monthDayIndex;
            adjustMonthWeeksScrollForBOM(fMonthDays[monthDayIndex].equals(RoutineConstants.sMonthDayBOM));
        }

        //Update scroll
        fViewsMonthDays[monthDayIndex].post(new Runnable()
        {
            @Override
            public void run()
            {
                // Same centring formula as the week wheel. Index 0 (the sMonthDayBOM entry) gives
                // 96 + 16 - 48 = 64 dp.
                int scrollTo = (int)fViewsMonthDays[finalMonthDayIndex].getY()
                        + Dimensions.pxFromDP(fSelectorItemHeight)/2
                        - Dimensions.pxFromDP(fSelectorHeight)/2;
                fScrollMonthDay.scrollTo(0, scrollTo);

                fLastMonthDayIndexScrolledTo = finalMonthDayIndex;
            }
        });
    }

    /**
     * Recolours all week rows. With true, every row is drawn in the lightest text colour with the
     * light font, so no week looks selected. With false, the row at fSelectedMonthWeekIndex gets
     * the accent colour and the regular font, and the others the dark colour.
     * fSelectedMonthWeekIndex must already hold the intended week when this runs.
     */
    private void adjustMonthWeeksScrollForBOM(boolean BOMselected)
    {
        Typeface tfUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface tfUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        if (BOMselected)
        {
            // The week index itself is left alone, so switching away from the sMonthDayBOM entry
            // highlights the week that was chosen before.
            for (int i=0; i<fViewsMonthWeeks.length; i++)
            {
                fViewsMonthWeeks[i].setTextColor(
                        fContext.getColor(R.color.colorTextLightest));
                fViewsMonthWeeks[i].setTypeface(tfUbuntuLight);
            }
        }
        else
        {
            for (int i=0; i<fViewsMonthWeeks.length; i++)
            {
                if (i == fSelectedMonthWeekIndex)
                {
                    fViewsMonthWeeks[i].setTextColor(
                            fContext.getColor(R.color.colorAccent));
                    fViewsMonthWeeks[i].setTypeface(tfUbuntuRegular);
                }
                else
                {
                    fViewsMonthWeeks[i].setTextColor(
                            fContext.getColor(R.color.colorTextDark));
                    fViewsMonthWeeks[i].setTypeface(tfUbuntuLight);
                }
            }
        }
    }

    /**
     * Finds the hour row under the centre line, the same way the month-day wheel does, and stores
     * its index in fSelectedHourIndex.
     */
    private void positionHourScrollToNearest(final int scrollX,
                                             final int scrollY,
                                             final int oldScrollX,
                                             final int oldScrollY)
    {
        Typeface tfUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        final Typeface tfUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        fScrollHour.post(new Runnable()
        {
            @Override
            public void run()
            {
                // For example, scrollY 448 dp gives a centre of 496 dp, inside row 12 (480 to 512
                // dp), so fSelectedHourIndex becomes 12.
                final int scrollYCorrected = scrollY + Dimensions.pxFromDP(fSelectorHeight)/2;

                boolean positionFound = false;
                for (int i=0; i<fViewsHours.length; i++)
                {
                    fViewsHours[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsHours[i].setTypeface(tfUbuntuLight);
                    if (scrollYCorrected >= fViewsHours[i].getY() &&
                            scrollYCorrected < fViewsHours[i].getY()
                                    + Dimensions.pxFromDP(fSelectorItemHeight))
                    {
                        //Location found
                        fViewsHours[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsHours[i].setTypeface(tfUbuntuRegular);
                        fSelectedHourIndex = i;

                        positionFound = true;
                    }
                }

                if (!positionFound)
                {
                    // The bottom fallback picks hour 23 and the top one hour 0.
                    if (scrollY > fViewsHours[fViewsHours.length-1].getY())
                    {
                        //Is at bottom
                        fViewsHours[fViewsHours.length-1]
                                .setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsHours[fViewsHours.length-1].setTypeface(tfUbuntuRegular);
                        fSelectedHourIndex = fViewsHours.length-1;
                    }
                    else if (scrollY < fViewsHours[0].getY())
                    {
                        //Is at top
                        fViewsHours[0].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsHours[0].setTypeface(tfUbuntuRegular);
                        fSelectedHourIndex = 0;
                    }
                }
            }
        });
    }

    /**
     * Sets fSelectedHourIndex and snaps the hour wheel to it; hourIndex must be 0 to 23.
     */
    private void positionHourScrollTo(int hourIndex)
    {
        final int finalHourIndex = hourIndex;

        //Update selected hour index
        fSelectedHourIndex = hourIndex;

        //Update scroll
        fViewsHours[hourIndex].post(new Runnable()
        {
            @Override
            public void run()
            {
                // For hour 12: top 96 + 12*32 = 480 dp, offset 480 + 16 - 48 = 448 dp, which is
                // the offset the hour example above maps back to row 12.
                int scrollTo = (int)fViewsHours[finalHourIndex].getY()
                        + Dimensions.pxFromDP(fSelectorItemHeight)/2
                        - Dimensions.pxFromDP(fSelectorHeight)/2;
                fScrollHour.scrollTo(0, scrollTo);

                fLastHourIndexScrolledTo = finalHourIndex;
            }
        });
    }

    /**
     * Same nearest-row logic for the minute wheel, writing fSelectedMinuteIndex.
     */
    private void positionMinuteScrollToNearest(final int scrollX,
                                                 final int scrollY,
                                                 final int oldScrollX,
                                                 final int oldScrollY)
    {
        Typeface tfUbuntuLight = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        final Typeface tfUbuntuRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        fScrollMinute.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int scrollYCorrected = scrollY + Dimensions.pxFromDP(fSelectorHeight)/2;

                boolean positionFound = false;
                for (int i=0; i<fViewsMinutes.length; i++)
                {
                    fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsMinutes[i].setTypeface(tfUbuntuLight);
                    if (scrollYCorrected >= fViewsMinutes[i].getY() &&
                            scrollYCorrected < fViewsMinutes[i].getY()
                                    + Dimensions.pxFromDP(fSelectorItemHeight))
                    {
                        //Location found
                        fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMinutes[i].setTypeface(tfUbuntuRegular);
                        fSelectedMinuteIndex = i;

                        positionFound = true;
                    }
                }

                if (!positionFound)
                {
                    // The bottom fallback picks minute 59 and the top one minute 0.
                    if (scrollY > fViewsMinutes[fViewsMinutes.length-1].getY())
                    {
                        //Is at bottom
                        fViewsMinutes[fViewsMinutes.length-1]
                                .setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMinutes[fViewsMinutes.length-1].setTypeface(tfUbuntuRegular);
                        fSelectedMinuteIndex = fViewsMinutes.length-1;
                    }
                    else if (scrollY < fViewsMinutes[0].getY())
                    {
                        //Is at top
                        fViewsMinutes[0].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMinutes[0].setTypeface(tfUbuntuRegular);
                        fSelectedMinuteIndex = 0;
                    }
                }
            }
        });
    }

    /**
     * Sets fSelectedMinuteIndex and snaps the minute wheel; minuteIndex must be 0 to 59.
     */
    private void positionMinuteScrollTo(int minuteIndex)
    {
        final int finalMinuteIndex = minuteIndex;

        //Update selected minute index
        fSelectedMinuteIndex = minuteIndex;

        //Update scroll
        fViewsMinutes[minuteIndex].post(new Runnable()
        {
            @Override
            public void run()
            {
                // For minute 30: top 96 + 960 = 1056 dp, offset 1056 + 16 - 48 = 1024 dp.
                int scrollTo = (int)fViewsMinutes[finalMinuteIndex].getY()
                        + Dimensions.pxFromDP(fSelectorItemHeight)/2
                        - Dimensions.pxFromDP(fSelectorHeight)/2;
                fScrollMinute.scrollTo(0, scrollTo);

                fLastMinuteIndexScrolledTo = finalMinuteIndex;
            }
        });
    }

    /**
     * Copies the model into the toggle and the four wheels. It is only called once, from
     * createViews, after the row views exist.
     */
    private void setFromRoutineReminderModel()
    {
        // Only the alarm case needs a call: the starting state already shows notification mode.
        if (fRoutineReminderModel.Alarm)
        {
            alarmSelected();
        }
        // MonthWeek is 1-based and must be 1 to 5. The week is positioned before the day so that,
        // if the day turns out to be the sMonthDayBOM entry or any other day,
        // adjustMonthWeeksScrollForBOM styles the week wheel using the model's week and not the
        // default 0.
        positionMonthWeekScrollTo(fRoutineReminderModel.MonthWeek - 1);
        positionMonthDayScrollTo(RoutineReminderTimeParser.parseMonthDay(fRoutineReminderModel.MonthDay));
        // Hour and minute both come from the single Time value, through RoutineReminderTimeParser.
        positionHourScrollTo(RoutineReminderTimeParser.parseHour(fRoutineReminderModel.Time));
        positionMinuteScrollTo(RoutineReminderTimeParser.parseMinute(fRoutineReminderModel.Time));
    }

    /**
     * Switches to notification mode: clears fAlarm and swaps the two toggle colours so the chosen
     * label is dark. Nothing is written to the model here.
     */
    private void notificationSelected()
    {
        //Behavior
        fAlarm = false;
        //Style
        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextLighter));
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextDark));
    }

    /**
     * Mirror of notificationSelected: sets fAlarm and darkens the alarm label.
     */
    private void alarmSelected()
    {
        //Behavior
        fAlarm = true;
        //Style
        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextDark));
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextLighter));
    }

    /**
     * Writes the four selected indices and the toggle into the model object passed to the
     * constructor, reports it, then hides the editor.
     */
    private void confirmClicked()
    {
        //Set routine reminder model
        fRoutineReminderModel.Time
                = RoutineReminderTimeParser.parseTime(fSelectedHourIndex, fSelectedMinuteIndex);
        fRoutineReminderModel.MonthDay
                = RoutineReminderTimeParser.parseMonthDay(fSelectedMonthDayIndex);
        // The week goes back to the model's 1-based form, so index 0 is stored as 1.
        fRoutineReminderModel.MonthWeek = fSelectedMonthWeekIndex + 1;
        // The model is changed even when fCallbacks is null, since the writes come before the null
        // check.
        fRoutineReminderModel.Alarm = fAlarm;

        //Callback
        if (fCallbacks != null)
        {
            fCallbacks.onTimeEditorConfirmed(fRoutineReminderModel);
        }

        //Hide editor
        fBackdropView.setVisibility(View.INVISIBLE);
        fMainEditorCard.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports the model unchanged and hides the editor. The wheels keep whatever the user scrolled
     * to, and showTimeEditor does not reload them from the model.
     */
    private void cancelClicked()
    {
        //Callback
        if (fCallbacks != null)
        {
            // Passes the same model object; it only holds values from the constructor or from an
            // earlier OK.
            fCallbacks.onTimeEditorCanceled(fRoutineReminderModel);
        }

        //Hide editor
        fBackdropView.setVisibility(View.INVISIBLE);
        fMainEditorCard.setVisibility(View.INVISIBLE);
    }

    /**
     * Centres the card in the container and shows it over the backdrop. The wheels and toggle are
     * not reset from the model, so they show the state left by the last OK or CANCEL.
     */
    public void showTimeEditor()
    {
        //Position editor at correct location
        ConstraintLayout.LayoutParams p
                = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
        // With all four sides tied to the parent and a fixed 260 by 200 dp size, the card ends up
        // centred in the container.
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        fMainEditorCard.setLayoutParams(p);

        //Make editor and backdrop visible
        fMainEditorCard.setVisibility(View.VISIBLE);
        // The backdrop becomes visible along with the card and, with its empty click handler,
        // keeps taps from reaching the views beneath until OK or CANCEL hides it.
        fBackdropView.setVisibility(View.VISIBLE);
    }
}
