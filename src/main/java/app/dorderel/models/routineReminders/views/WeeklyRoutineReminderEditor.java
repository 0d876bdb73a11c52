/*
 * Builds and runs a modal editor, placed over a caller-supplied ConstraintLayout, for choosing a
 * reminder's weekday, hour and minute and whether it fires as an alarm or a notification. The
 * constructor prepares the label arrays. createViews then adds a backdrop and a card to the
 * container, and buildTimeSelector fills the card with three scrolling wheels. After that,
 * setFromRoutineReminderModel scrolls each wheel to the model's stored values. While a wheel
 * scrolls, its listener highlights the item under the wheel's centre and records its index, and
 * when scrolling stops the wheel snaps to that index. showTimeEditor reveals the editor; OK writes
 * the selected indices back into the same model object, and both buttons notify the callbacks and
 * hide it.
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
 * One instance owns one set of views inside the container for its whole life. It builds them once
 * in the constructor and afterwards only toggles their visibility, so repeated showTimeEditor
 * calls reuse the same wheels and keep their last scroll positions instead of reloading the model.
 */
public class WeeklyRoutineReminderEditor
{
    private Context fContext;
    /**
     * Parent that receives the backdrop and the card as direct children; the backdrop fills it and
     * showTimeEditor centres the card in it.
     */
    private ConstraintLayout fContainerLayout;

    // Elements
    private View fBackdropView;
    /**
     * Public so outside code can reach the card. It has no constraints until showTimeEditor
     * attaches it to all four parent edges.
     */
    public CardView fMainEditorCard;
    private ConstraintLayout fMainLayout;

    /**
     * The two header texts act as a two-way toggle: the chosen one is drawn with colorTextDark and
     * the other with colorTextLighter, and fAlarm records which one is chosen.
     */
    private TextView fTextAlarm;
    private View fUpperSeparator;
    private TextView fTextNotification;

    private TextView fTextCancel;
    private View fBtnSeparator;
    private TextView fTextConfirm;

    /**
     * Row holding the three wheels and the ':' label. It sits 48 dp below the top of the card, and
     * the overlay selector is stretched to its bounds.
     */
    private ConstraintLayout fTimeSelectionLayout;

    private RoutineReminderTimeScrollView fScrollWeekday;
    private LinearLayout fScrollWeekdayLinear;
    /**
     * For each wheel there are the label strings, the TextViews built from them in the same order,
     * and two spacer views placed before and after the items in the wheel's vertical LinearLayout.
     * A TextView's array index is the value index the wheel reports.
     */
    private TextView[] fViewsWeekdays;
    private String[] fWeekdays;
    private View[] fWeekdayFillers;

    private TextView fTimeSeparator;

    private RoutineReminderTimeScrollView fScrollHour;
    private LinearLayout fScrollHourLinear;
    private TextView[] fViewsHours;
    private String[] fHours;
    private View[] fHourFillers;

    private RoutineReminderTimeScrollView fScrollMinute;
    private LinearLayout fScrollMinuteLinear;
    private TextView[] fViewsMinutes;
    private String[] fMinutes;
    private View[] fMinuteFillers;

    /**
     * Gradient drawn across the wheel row. It is added to the main layout after the row, so it
     * draws above the wheels.
     */
    private View fOverlaySelector;

    /**
     * Sizes in dp, converted with Dimensions.pxFromDP wherever they are used. The wheel height of
     * 96 equals three item heights of 32, so one item shows above and one below the centred item.
     */
    private int fEditorWidth = 240;
    private int fEditorHeight = 200;
    private int fSelectorHeight = 96;
    private int fSelectorItemHeight = 32;

    /**
     * Initial selections. setFromRoutineReminderModel replaces all three selected indices during
     * construction, because each positionXScrollTo assigns its index before posting the scroll.
     */
    private int fSelectedWeekdayIndex = 12;
    private int fLastWeekdayIndexScrolledTo = 12;

    private int fSelectedHourIndex = 12;
    private int fLastHourIndexScrolledTo = 12;

    private int fSelectedMinuteIndex = 0;
    private int fLastMinuteIndexScrolledTo = 0;

    /**
     * True when the alarm header is chosen; copied to the model's Alarm flag on OK.
     */
    private boolean fAlarm = false;

    // Logic
    private RoutineReminderModel fRoutineReminderModel;
    /**
     * Optional listener; both confirm and cancel check it for null before calling it.
     */
    private RoutineRemindersTimeEditorCallbacks fCallbacks;

    /**
     * Stores the references, builds the label arrays and then the full view tree. The model must
     * be non-null, because createViews reads it at once through setFromRoutineReminderModel.
     */
    public WeeklyRoutineReminderEditor(Context context, ConstraintLayout container, RoutineReminderModel reminderModel, RoutineRemindersTimeEditorCallbacks callbacks)
    {
        fContext = context;
        fContainerLayout = container;
        fRoutineReminderModel = reminderModel;
        fCallbacks = callbacks;

        // Generate arrays
        fWeekdays = new String[]
        {
            RoutineConstants.sWeekDayMonday,
            RoutineConstants.sWeekDayTuesday,
            RoutineConstants.sWeekDayWednesday,
            RoutineConstants.sWeekDayThursday,
            RoutineConstants.sWeekDayFriday,
            RoutineConstants.sWeekDaySaturday,
            RoutineConstants.sWeekDaySunday
        };
        // Hour labels for 0 to 23. Single-digit values get a leading zero, so 7 becomes "07" and
        // 13 stays "13", and the array index always equals the hour.
        fHours = new String[24];
        for(int i = 0; i < fHours.length; i++)
        {
            fHours[i] = Integer.toString(i);
            if(fHours[i].length() == 1)
            {
                fHours[i] = "0" + fHours[i];
            }
        }
        // Minute labels 00 to 59, built the same way, so index i always holds minute i.
        fMinutes = new String[60];
        for(int i = 0; i < fMinutes.length; i++)
        {
            fMinutes[i] = Integer.toString(i);
            if(fMinutes[i].length() == 1)
            {
                fMinutes[i] = "0" + fMinutes[i];
            }
        }

        // Create views
        createViews();
    }

    // View Building ---------------------------------------------------------
    private void createViews()
    {
        // Create backdrop
        {
            // Full-size tinted layer behind the card, hidden until showTimeEditor runs.
            fBackdropView = new View(fContext);
            fContainerLayout.addView(fBackdropView);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fBackdropView.getLayoutParams();
            {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            fBackdropView.setLayoutParams(layoutParams);

            fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
            // Backdrop and card get the same elevation, one dp plus one pixel. Because the card is
            // added after the backdrop, it draws on top of it.
            fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);
            fBackdropView.setVisibility(View.INVISIBLE);
            // Swallows clicks so views below the backdrop are not reached
            fBackdropView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                }
            });
        }

        // Create main card
        {
            fMainEditorCard = new CardView(fContext);
            fContainerLayout.addView(fMainEditorCard);
            // Unique ids from ViewId let sibling constraints such as rightToLeft and leftToRight
            // refer to these views.
            fMainEditorCard.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
            {
                layoutParams.width = Dimensions.pxFromDP(fEditorWidth);
                layoutParams.height = Dimensions.pxFromDP(fEditorHeight);
            }
            fMainEditorCard.setLayoutParams(layoutParams);

            fMainEditorCard.setElevation(Dimensions.pxFromDP(1) + 1);
            fMainEditorCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));
            fMainEditorCard.setVisibility(View.INVISIBLE);
            // An empty listener makes the card clickable, so taps on its empty areas are consumed
            // by the card instead of falling through to the backdrop or the container.
            fMainEditorCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
        }

        // Create main layout
        {
            // Inner ConstraintLayout filling the card; all header, button and wheel views are
            // positioned relative to it.
            fMainLayout = new ConstraintLayout(fContext);
            fMainEditorCard.addView(fMainLayout);
            fMainLayout.setId(ViewId.getUniqueId());
            ViewGroup.LayoutParams layoutParams = fMainLayout.getLayoutParams();
            {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            fMainLayout.setLayoutParams(layoutParams);
        }

        // Create texts
        Typeface sFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        {
            // Notification
            fTextNotification = new TextView(fContext);
            fMainLayout.addView(fTextNotification);
            fTextNotification.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fTextNotification.getLayoutParams();
            {
                layoutParams.rightMargin = Dimensions.pxFromDP(8);
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topMargin = Dimensions.pxFromDP(8);
                layoutParams.height = Dimensions.pxFromDP(32);
                // Header widths split the 240 dp card. (int)(240 / 1.626) is 147, minus 8 gives
                // 139 dp here, and (int)(240 / 2.6) is 92, minus 8 gives 84 dp for ALARM. With the
                // 8 dp outer margins and the 1 dp separator, the row spans 8 + 84 + 1 + 139 + 8 =
                // 240 dp.
                layoutParams.width = Dimensions.pxFromDP((int) (fEditorWidth / 1.626) - 8);
            }
            fTextNotification.setLayoutParams(layoutParams);

            fTextNotification.setGravity(Gravity.CENTER);
            fTextNotification.setText("NOTIFICATION");
            fTextNotification.setTextSize(16.0f);
            fTextNotification.setTypeface(sFontRegular);
            fTextNotification.setTextColor(fContext.getColor(R.color.colorTextDark));

            fTextNotification.setBackgroundColor(fContext.getColor(R.color.colorBackground));

            // Tapping a header switches the mode at once; nothing is written to the model until OK
            // is pressed.
            fTextNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    notificationSelected();
                }
            });
        }
        {
            // Upper separator
            fUpperSeparator = new View(fContext);
            fMainLayout.addView(fUpperSeparator);
            fUpperSeparator.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fUpperSeparator.getLayoutParams();
            {
                // Anchored to the left edge of NOTIFICATION, so it fills the 92 to 93 dp slot
                // between the two headers; its colour matches the card.
                layoutParams.rightToLeft = fTextNotification.getId();
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topMargin = Dimensions.pxFromDP(8);
                layoutParams.height = Dimensions.pxFromDP(32);
                layoutParams.width = Dimensions.pxFromDP(1);
            }
            fUpperSeparator.setLayoutParams(layoutParams);

            fUpperSeparator.setBackgroundColor(fContext.getColor(R.color.colorCard));
        }
        {
            // Alarm
            fTextAlarm = new TextView(fContext);
            fMainLayout.addView(fTextAlarm);
            fTextAlarm.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fTextAlarm.getLayoutParams();
            {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.leftMargin = Dimensions.pxFromDP(8);
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topMargin = Dimensions.pxFromDP(8);
                layoutParams.height = Dimensions.pxFromDP(32);
                layoutParams.width = Dimensions.pxFromDP((int)(fEditorWidth / 2.6) - 8);
            }
            fTextAlarm.setLayoutParams(layoutParams);

            fTextAlarm.setGravity(Gravity.CENTER);
            fTextAlarm.setText("ALARM");
            fTextAlarm.setTextSize(16.0f);
            fTextAlarm.setTypeface(sFontRegular);
            // Starts in the unselected colour while NOTIFICATION starts dark, matching fAlarm's
            // default of false.
            fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextLighter));

            fTextAlarm.setBackgroundColor(fContext.getColor(R.color.colorBackground));

            fTextAlarm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    alarmSelected();
                }
            });
        }
        {
            // Confirm
            fTextConfirm = new TextView(fContext);
            fMainLayout.addView(fTextConfirm);
            fTextConfirm.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fTextConfirm.getLayoutParams();
            {
                layoutParams.rightMargin = Dimensions.pxFromDP(8);
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomMargin = Dimensions.pxFromDP(8);
                layoutParams.height = Dimensions.pxFromDP(32);
                // Each button is half the card minus its margin, 240 / 2 - 8 = 112 dp, so CANCEL
                // covers 8 to 120 dp and OK covers 120 to 232 dp.
                layoutParams.width = Dimensions.pxFromDP((fEditorWidth / 2) - 8);
            }
            fTextConfirm.setLayoutParams(layoutParams);

            fTextConfirm.setGravity(Gravity.CENTER);
            fTextConfirm.setText("OK");
            fTextConfirm.setTextSize(16.0f);
            fTextConfirm.setTypeface(sFontRegular);
            fTextConfirm.setTextColor(fContext.getColor(R.color.colorAccent));

            fTextConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    confirmClicked();
                }
            });
        }
        {
            // Button separator
            fBtnSeparator = new View(fContext);
            fMainLayout.addView(fBtnSeparator);
            fBtnSeparator.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fBtnSeparator.getLayoutParams();
            {
                layoutParams.rightToLeft = fTextConfirm.getId();
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomMargin = Dimensions.pxFromDP(8);
                layoutParams.height = Dimensions.pxFromDP(32);
                // Width is a raw 1 pixel, not converted from dp as the upper separator's width is.
                layoutParams.width = 1;
            }
            fBtnSeparator.setLayoutParams(layoutParams);

            fBtnSeparator.setBackgroundColor(fContext.getColor(R.color.colorTextLighter));
        }
        {
            // Cancel
            fTextCancel = new TextView(fContext);
            fMainLayout.addView(fTextCancel);
            fTextCancel.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fTextCancel.getLayoutParams();
            {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.leftMargin = Dimensions.pxFromDP(8);
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomMargin = Dimensions.pxFromDP(8);
                layoutParams.height = Dimensions.pxFromDP(32);
                layoutParams.width = Dimensions.pxFromDP((fEditorWidth / 2) - 8);
            }
            fTextCancel.setLayoutParams(layoutParams);

            fTextCancel.setGravity(Gravity.CENTER);
            fTextCancel.setText("CANCEL");
            fTextCancel.setTextSize(16.0f);
            fTextCancel.setTypeface(sFontRegular);
            fTextCancel.setTextColor(fContext.getColor(R.color.colorAccent));

            fTextCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    cancelClicked();
                }
            });
        }

        // Build for first time
        buildTimeSelector();
        // Order matters here. The wheels must exist before setFromRoutineReminderModel positions
        // them, and its alarmSelected call recolours the header texts created above.
        setFromRoutineReminderModel();
    }

    /**
     * Builds the wheel row. Each wheel is a RoutineReminderTimeScrollView wrapping a vertical
     * LinearLayout of filler, items and filler; the scroll-change listener updates the highlighted
     * item and the stop listener snaps to it.
     */
    private void buildTimeSelector()
    {
        Typeface sFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface sFontBold = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        // Create time selection container
        {
            fTimeSelectionLayout = new ConstraintLayout(fContext);
            fMainLayout.addView(fTimeSelectionLayout);
            fTimeSelectionLayout.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fTimeSelectionLayout.getLayoutParams();
            {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // 48 dp clears the header row: an 8 dp top margin, plus 32 dp headers, plus an 8
                // dp gap.
                layoutParams.topMargin = Dimensions.pxFromDP(48);
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            }
            fTimeSelectionLayout.setLayoutParams(layoutParams);
        }

        // Weekday scroll view
        {
            fScrollWeekday = new RoutineReminderTimeScrollView(fContext);
            fTimeSelectionLayout.addView(fScrollWeekday);
            fScrollWeekday.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fScrollWeekday.getLayoutParams();
            {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                // 96 dp tall, so exactly three 32 dp items are visible and the middle one is the
                // selection.
                layoutParams.height = Dimensions.pxFromDP(fSelectorHeight);
                layoutParams.width = Dimensions.pxFromDP(48);
            }
            fScrollWeekday.setLayoutParams(layoutParams);

            fScrollWeekday.setVerticalScrollBarEnabled(false);
            // Fires on every scroll step, including the scrollTo calls from
            // positionWeekdayScrollTo, so the highlight follows both drags and snaps.
            fScrollWeekday.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    positionWeekdayScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
            // When the scroll view reports that motion has ended, the wheel snaps to centre the
            // item last found under the centre line.
            fScrollWeekday.setOnScrollStoppedListener(new RoutineReminderTimeScrollView.OnScrollStopListener()
            {
                @Override
                public void onScrollStopped(int scrollY)
                {
                    positionWeekdayScrollTo(fSelectedWeekdayIndex);
                }
            });
        }
        {
            fScrollWeekdayLinear = new LinearLayout(fContext);
            fScrollWeekday.addView(fScrollWeekdayLinear);
            fScrollWeekdayLinear.setId(ViewId.getUniqueId());
            ViewGroup.LayoutParams layoutParams = fScrollWeekdayLinear.getLayoutParams();
            {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            fScrollWeekdayLinear.setLayoutParams(layoutParams);

            fScrollWeekdayLinear.setOrientation(LinearLayout.VERTICAL);
        }
        // Fillers three items tall (96 dp) pad both ends so the first and last items can reach the
        // centre row. With the top filler, item i's top is 96 + 32i dp, and centring it needs
        // scrollY = top + 16 - 48. Item 0 therefore needs 64 dp and item 6 needs 256 dp, both
        // within the 320 dp maximum of a 416 dp list in a 96 dp view.
        fWeekdayFillers = new View[2];
        {
            fWeekdayFillers[0] = new View(fContext);
            fWeekdayFillers[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight * 3)));
            fScrollWeekdayLinear.addView(fWeekdayFillers[0]);
            fWeekdayFillers[0].setId(ViewId.getUniqueId());
        }
        // One TextView per label, each exactly one item height; equal heights are what let the
        // centre-line test and the scroll formula locate items from getY.
        fViewsWeekdays = new TextView[fWeekdays.length];
        for(int i = 0; i < fWeekdays.length; i++)
        {
            fViewsWeekdays[i] = new TextView(fContext);
            fViewsWeekdays[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            fScrollWeekdayLinear.addView(fViewsWeekdays[i]);
            fViewsWeekdays[i].setId(ViewId.getUniqueId());
            fViewsWeekdays[i].setText(fWeekdays[i]);
            fViewsWeekdays[i].setTypeface(sFontRegular);
            fViewsWeekdays[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsWeekdays[i].setTextSize(19.0f);
            fViewsWeekdays[i].setGravity(Gravity.CENTER);
            fViewsWeekdays[i].setSingleLine();
        }
        {
            fWeekdayFillers[1] = new View(fContext);
            fWeekdayFillers[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight * 3)));
            fScrollWeekdayLinear.addView(fWeekdayFillers[1]);
            fWeekdayFillers[1].setId(ViewId.getUniqueId());
        }

        // Hour scroll view
        {
            fScrollHour = new RoutineReminderTimeScrollView(fContext);
            fTimeSelectionLayout.addView(fScrollHour);
            fScrollHour.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fScrollHour.getLayoutParams();
            {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                // Hour wheel, placed 4 dp to the right of the weekday wheel; it is wired the same
                // way as the weekday wheel but holds 24 items.
                layoutParams.leftToRight = fScrollWeekday.getId();
                layoutParams.leftMargin = Dimensions.pxFromDP(4);
                layoutParams.height = Dimensions.pxFromDP(fSelectorHeight);
                layoutParams.width = Dimensions.pxFromDP(32);
            }
            fScrollHour.setLayoutParams(layoutParams);

            fScrollHour.setVerticalScrollBarEnabled(false);
            fScrollHour.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    positionHourScrollToNearest(scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
            // On stop, the hour wheel snaps to fSelectedHourIndex, the value last set by
            // positionHourScrollToNearest.
            fScrollHour.setOnScrollStoppedListener(new RoutineReminderTimeScrollView.OnScrollStopListener()
            {
                @Override
                public void onScrollStopped(int scrollY)
                {
                    positionHourScrollTo(fSelectedHourIndex);
                }
            });
        }
        {
            fScrollHourLinear = new LinearLayout(fContext);
            fScrollHour.addView(fScrollHourLinear);
            fScrollHourLinear.setId(ViewId.getUniqueId());
            ViewGroup.LayoutParams layoutParams = fScrollHourLinear.getLayoutParams();
            {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            fScrollHourLinear.setLayoutParams(layoutParams);

            fScrollHourLinear.setOrientation(LinearLayout.VERTICAL);
        }
        fHourFillers = new View[2];
        {
            fHourFillers[0] = new View(fContext);
            fHourFillers[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight * 3)));
            fScrollHourLinear.addView(fHourFillers[0]);
            fHourFillers[0].setId(ViewId.getUniqueId());
        }
        fViewsHours = new TextView[fHours.length];
        for(int i = 0; i < fHours.length; i++)
        {
            fViewsHours[i] = new TextView(fContext);
            fViewsHours[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            fScrollHourLinear.addView(fViewsHours[i]);
            fViewsHours[i].setId(ViewId.getUniqueId());
            fViewsHours[i].setText(fHours[i]);
            fViewsHours[i].setTypeface(sFontRegular);
            fViewsHours[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsHours[i].setTextSize(19.0f);
            fViewsHours[i].setGravity(Gravity.CENTER);
            fViewsHours[i].setSingleLine();
        }
        {
            fHourFillers[1] = new View(fContext);
            fHourFillers[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight * 3)));
            fScrollHourLinear.addView(fHourFillers[1]);
            fHourFillers[1].setId(ViewId.getUniqueId());
        }

        // Time separator
        {
            fTimeSeparator = new TextView(fContext);
            fTimeSelectionLayout.addView(fTimeSeparator);
            fTimeSeparator.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fTimeSeparator.getLayoutParams();
            {
                layoutParams.bottomToBottom = fScrollHour.getId();
                layoutParams.leftToRight = fScrollHour.getId();
                layoutParams.leftMargin = Dimensions.pxFromDP(4);
                layoutParams.height = Dimensions.pxFromDP(fSelectorItemHeight);
                // Bottom-aligned to the hour wheel with a 33 dp bottom margin and a 32 dp height,
                // so the ':' spans 33 to 65 dp up from the wheel's bottom. This lines it up with
                // the middle row (32 to 64 dp), offset by one dp.
                layoutParams.bottomMargin = Dimensions.pxFromDP(fSelectorItemHeight + 1);
            }
            fTimeSeparator.setLayoutParams(layoutParams);

            fTimeSeparator.setText(":");
            fTimeSeparator.setTypeface(sFontBold);
            fTimeSeparator.setTextColor(fContext.getColor(R.color.colorAccent));
            fTimeSeparator.setTextSize(19.0f);
            fTimeSeparator.setGravity(Gravity.CENTER);
        }

        // Minute scroll view
        {
            fScrollMinute = new RoutineReminderTimeScrollView(fContext);
            fTimeSelectionLayout.addView(fScrollMinute);
            fScrollMinute.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fScrollMinute.getLayoutParams();
            {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                // Minute wheel, placed 4 dp to the right of the ':' label, with 60 items and the
                // same listener pair as the other wheels.
                layoutParams.leftToRight = fTimeSeparator.getId();
                layoutParams.leftMargin = Dimensions.pxFromDP(4);
                layoutParams.height = Dimensions.pxFromDP(fSelectorHeight);
                layoutParams.width = Dimensions.pxFromDP(32);
            }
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
                public void onScrollStopped(int scrollY)
                {
                    positionMinuteScrollTo(fSelectedMinuteIndex);
                }
            });
        }
        {
            fScrollMinuteLinear = new LinearLayout(fContext);
            fScrollMinute.addView(fScrollMinuteLinear);
            fScrollMinuteLinear.setId(ViewId.getUniqueId());
            ViewGroup.LayoutParams layoutParams = fScrollMinuteLinear.getLayoutParams();
            {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            fScrollMinuteLinear.setLayoutParams(layoutParams);

            fScrollMinuteLinear.setOrientation(LinearLayout.VERTICAL);
        }
        fMinuteFillers = new View[2];
        {
            fMinuteFillers[0] = new View(fContext);
            fMinuteFillers[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight * 3)));
            fScrollMinuteLinear.addView(fMinuteFillers[0]);
            fMinuteFillers[0].setId(ViewId.getUniqueId());
        }
        fViewsMinutes = new TextView[fMinutes.length];
        for(int i = 0; i < fMinutes.length; i++)
        {
            fViewsMinutes[i] = new TextView(fContext);
            fViewsMinutes[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight)));
            fScrollMinuteLinear.addView(fViewsMinutes[i]);
            fViewsMinutes[i].setId(ViewId.getUniqueId());
            fViewsMinutes[i].setText(fMinutes[i]);
            fViewsMinutes[i].setTypeface(sFontRegular);
            fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorTextDark));
            fViewsMinutes[i].setTextSize(19.0f);
            fViewsMinutes[i].setGravity(Gravity.CENTER);
            fViewsMinutes[i].setSingleLine();
        }
        {
            fMinuteFillers[1] = new View(fContext);
            fMinuteFillers[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimensions.pxFromDP(fSelectorItemHeight * 3)));
            fScrollMinuteLinear.addView(fMinuteFillers[1]);
            fMinuteFillers[1].setId(ViewId.getUniqueId());
        }

        // Overlay selector
        {
            fOverlaySelector = new View(fContext);
            fMainLayout.addView(fOverlaySelector);
            fOverlaySelector.setId(ViewId.getUniqueId());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fOverlaySelector.getLayoutParams();
            {
                layoutParams.topToTop = fTimeSelectionLayout.getId();
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = fTimeSelectionLayout.getId();
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                // Matching its constraints, the overlay spans the full card width and
                // the height of the wheel row.
                layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            }
            fOverlaySelector.setLayoutParams(layoutParams);

            // The gradient covers the full card width across the wheel row. The view has no click
            // listener, so touches reach the wheels beneath it.
            fOverlaySelector.setBackground(fContext.getDrawable(R.drawable.gradient_time_selector));
        }
    }

    // Time Selectors --------------------------------------------------------
    private void positionWeekdayScrollToNearest(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Runs on each scroll step of the weekday wheel. It finds the item whose 32 dp band
        // contains the wheel's centre line, highlights it with the accent colour and the bolder
        // font, and resets all the others. The fonts are loaded here and captured by the posted
        // runnable.
        Typeface sFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface sFontBold = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        fScrollWeekday.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Centre line in content coordinates: the current scroll offset plus half of the
                // 96 dp wheel. At scrollY = 64 dp the centre is 112 dp, inside item 0's band of 96
                // to 128 dp.
                int selectorCenter = scrollY + Dimensions.pxFromDP(fSelectorHeight) / 2;

                boolean weekdaySet = false;
                // Every item is reset to the plain style first. The bands do not overlap, so at
                // most one item ends up highlighted after the loop.
                for(int i = 0; i < fViewsWeekdays.length; i++)
                {
                    fViewsWeekdays[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsWeekdays[i].setTypeface(sFontRegular);
                    if(selectorCenter >= fViewsWeekdays[i].getY() && selectorCenter < fViewsWeekdays[i].getY() + Dimensions.pxFromDP(fSelectorItemHeight))
                    {
                        fViewsWeekdays[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsWeekdays[i].setTypeface(sFontBold);
                        fSelectedWeekdayIndex = i;
                        weekdaySet = true;
                    }
                }
                // Fallback for a centre line inside a filler. Past the end, the last item is
                // chosen only when scrollY exceeds that item's top (288 dp); before the start, the
                // first item is chosen when scrollY is below the first item's top (96 dp). For
                // scrollY between 272 and 288 dp neither branch applies, and fSelectedWeekdayIndex
                // keeps its previous value.
                if(!weekdaySet && scrollY > fViewsWeekdays[fViewsWeekdays.length - 1].getY())
                {
                    fViewsWeekdays[fViewsWeekdays.length - 1].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsWeekdays[fViewsWeekdays.length - 1].setTypeface(sFontBold);
                    fSelectedWeekdayIndex = fViewsWeekdays.length - 1;
                }
                else if(!weekdaySet && scrollY < fViewsWeekdays[0].getY())
                {
                    fViewsWeekdays[0].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsWeekdays[0].setTypeface(sFontBold);
                    fSelectedWeekdayIndex = 0;
                }
            }
        });
    }
    /**
     * Sets the selection at once, then centres the item when the posted runnable runs.
     * weekdayIndex must be 0 to 6 for the array access to succeed.
     */
    private void positionWeekdayScrollTo(int weekdayIndex)
    {
        fSelectedWeekdayIndex = weekdayIndex;
        // Posting to the item view defers reading getY until the runnable runs on the UI thread,
        // instead of reading it right after the views are added and before they are laid out.
        fViewsWeekdays[weekdayIndex].post(new Runnable()
        {
            @Override
            public void run()
            {
                // Centring formula: item top, plus half an item, minus half the wheel. For index 2
                // the top is 96 + 64 = 160 dp, giving 160 + 16 - 48 = 128 dp. The resulting scroll
                // fires the change listener, which highlights the same item.
                int scrollPos = (int)fViewsWeekdays[weekdayIndex].getY();
                scrollPos += Dimensions.pxFromDP(fSelectorItemHeight) / 2;
                scrollPos -= Dimensions.pxFromDP(fSelectorHeight) / 2;
                fScrollWeekday.scrollTo(0, scrollPos);
                fLastWeekdayIndexScrolledTo = weekdayIndex;
            }
        });
    }
    /**
     * Hour counterpart of positionWeekdayScrollToNearest over 24 items. The last hour's top is 96
     * + 23 * 32 = 832 dp, so the past-end fallback needs scrollY above 832 dp.
     */
    private void positionHourScrollToNearest(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        Typeface sFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface sFontBold = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        fScrollHour.post(new Runnable()
        {
            @Override
            public void run()
            {
                int selectorCenter = scrollY + Dimensions.pxFromDP(fSelectorHeight) / 2;

                boolean hourSet = false;
                for(int i = 0; i < fViewsHours.length; i++)
                {
                    fViewsHours[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsHours[i].setTypeface(sFontRegular);
                    if(selectorCenter >= fViewsHours[i].getY() && selectorCenter < fViewsHours[i].getY() + Dimensions.pxFromDP(fSelectorItemHeight))
                    {
                        fViewsHours[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsHours[i].setTypeface(sFontBold);
                        fSelectedHourIndex = i;
                        hourSet = true;
                    }
                }
                if(!hourSet && scrollY > fViewsHours[fViewsHours.length - 1].getY())
                {
                    fViewsHours[fViewsHours.length - 1].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsHours[fViewsHours.length - 1].setTypeface(sFontBold);
                    fSelectedHourIndex = fViewsHours.length - 1;
                }
                else if(!hourSet && scrollY < fViewsHours[0].getY())
                {
                    fViewsHours[0].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsHours[0].setTypeface(sFontBold);
                    fSelectedHourIndex = 0;
                }
            }
        });
    }
    /**
     * Selects hourIndex, which must be 0 to 23, and centres it after posting. Hour 13 has its top
     * at 96 + 13 * 32 = 512 dp, giving scrollY = 512 + 16 - 48 = 480 dp.
     */
    private void positionHourScrollTo(int hourIndex)
    {
        fSelectedHourIndex = hourIndex;
        fViewsHours[hourIndex].post(new Runnable()
        {
            @Override
            public void run()
            {
                int scrollPos = (int)fViewsHours[hourIndex].getY();
                scrollPos += Dimensions.pxFromDP(fSelectorItemHeight) / 2;
                scrollPos -= Dimensions.pxFromDP(fSelectorHeight) / 2;
                fScrollHour.scrollTo(0, scrollPos);
                fLastHourIndexScrolledTo = hourIndex;
            }
        });
    }
    /**
     * Minute counterpart over 60 items, with the same centre-line test and filler fallbacks as the
     * other wheels.
     */
    private void positionMinuteScrollToNearest(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        Typeface sFontRegular = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        Typeface sFontBold = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);
        fScrollMinute.post(new Runnable()
        {
            @Override
            public void run()
            {
                int selectorCenter = scrollY + Dimensions.pxFromDP(fSelectorHeight) / 2;

                boolean minuteSet = false;
                for(int i = 0; i < fViewsMinutes.length; i++)
                {
                    fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorTextDark));
                    fViewsMinutes[i].setTypeface(sFontRegular);
                    if(selectorCenter >= fViewsMinutes[i].getY() && selectorCenter < fViewsMinutes[i].getY() + Dimensions.pxFromDP(fSelectorItemHeight))
                    {
                        fViewsMinutes[i].setTextColor(fContext.getColor(R.color.colorAccent));
                        fViewsMinutes[i].setTypeface(sFontBold);
                        fSelectedMinuteIndex = i;
                        minuteSet = true;
                    }
                }
                if(!minuteSet && scrollY > fViewsMinutes[fViewsMinutes.length - 1].getY())
                {
                    fViewsMinutes[fViewsMinutes.length - 1].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsMinutes[fViewsMinutes.length - 1].setTypeface(sFontBold);
                    fSelectedMinuteIndex = fViewsMinutes.length - 1;
                }
                else if(!minuteSet && scrollY < fViewsMinutes[0].getY())
                {
                    fViewsMinutes[0].setTextColor(fContext.getColor(R.color.colorAccent));
                    fViewsMinutes[0].setTypeface(sFontBold);
                    fSelectedMinuteIndex = 0;
                }
            }
        });
    }
    /**
     * Selects minuteIndex (0 to 59) and centres it. Minute 0 lands at scrollY = 96 + 16 - 48 = 64
     * dp, the same offset as the first item of every wheel.
     */
    private void positionMinuteScrollTo(int minuteIndex)
    {
        fSelectedMinuteIndex = minuteIndex;
        fViewsMinutes[minuteIndex].post(new Runnable()
        {
            @Override
            public void run()
            {
                int scrollPos = (int)fViewsMinutes[minuteIndex].getY();
                scrollPos += Dimensions.pxFromDP(fSelectorItemHeight) / 2;
                scrollPos -= Dimensions.pxFromDP(fSelectorHeight) / 2;
                fScrollMinute.scrollTo(0, scrollPos);
                fLastMinuteIndexScrolledTo = minuteIndex;
            }
        });
    }

    // Callbacks -------------------------------------------------------------
    private void setFromRoutineReminderModel()
    {
        // Only the alarm case needs a call. When Alarm is false, the headers already show
        // notification as chosen and fAlarm is already false from construction.
        if(fRoutineReminderModel.Alarm)
        {
            alarmSelected();
        }

        // RoutineReminderTimeParser turns the model's stored weekday and time into wheel indices
        // here, and confirmClicked uses it to turn indices back into model values. The wheel order
        // must therefore match the parser's indexing.
        positionWeekdayScrollTo(RoutineReminderTimeParser.parseWeekday(fRoutineReminderModel.WeekDay));
        positionHourScrollTo(RoutineReminderTimeParser.parseHour(fRoutineReminderModel.Time));
        positionMinuteScrollTo(RoutineReminderTimeParser.parseMinute(fRoutineReminderModel.Time));
    }
    /**
     * Only fAlarm and the header colours change; the model is untouched until OK is pressed.
     */
    private void notificationSelected()
    {
        fAlarm = false;
        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextLighter));
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextDark));
    }
    private void alarmSelected()
    {
        fAlarm = true;
        fTextAlarm.setTextColor(fContext.getColor(R.color.colorTextDark));
        fTextNotification.setTextColor(fContext.getColor(R.color.colorTextLighter));
    }
    /**
     * Commits the selection into the model object passed to the constructor, so the caller's
     * instance is changed in place before the callback receives it.
     */
    private void confirmClicked()
    {
        // Uses the indices last recorded by the scroll listeners. Each label array index equals
        // the value it shows, so hour index 9 and minute index 5 stand for 09:05.
        fRoutineReminderModel.Time = RoutineReminderTimeParser.parseTime(fSelectedHourIndex, fSelectedMinuteIndex);
        fRoutineReminderModel.WeekDay = RoutineReminderTimeParser.parseWeekday(fSelectedWeekdayIndex);
        fRoutineReminderModel.Alarm = fAlarm;

        // Callbacks may be null; the editor still saves into the model and hides itself.
        if(fCallbacks != null)
        {
            fCallbacks.onTimeEditorConfirmed(fRoutineReminderModel);
        }

        // Hides the views but keeps them in the container, so showTimeEditor can show them again
        // with the wheels where they were left.
        fBackdropView.setVisibility(View.INVISIBLE);
        fMainEditorCard.setVisibility(View.INVISIBLE);
    }
    /**
     * Hides the editor without writing to the model. The wheels are not reset, so a later
     * showTimeEditor shows the abandoned selection.
     */
    private void cancelClicked()
    {
        // The listener receives the same model instance, with values this editor has not changed.
        if(fCallbacks != null)
        {
            fCallbacks.onTimeEditorCanceled(fRoutineReminderModel);
        }

        fBackdropView.setVisibility(View.INVISIBLE);
        fMainEditorCard.setVisibility(View.INVISIBLE);
    }

    // Public Use ------------------------------------------------------------
    public void showTimeEditor()
    {
        // Constrains the card to all four parent edges, which centres it in the container; the
        // card is created without constraints, so this step is what places it.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)fMainEditorCard.getLayoutParams();
        {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        fMainEditorCard.setLayoutParams(layoutParams);

        // Card and backdrop become visible together, and from then on the backdrop's empty click
        // listener absorbs taps around the card.
        fMainEditorCard.setVisibility(View.VISIBLE);
        fBackdropView.setVisibility(View.VISIBLE);
    }
}
