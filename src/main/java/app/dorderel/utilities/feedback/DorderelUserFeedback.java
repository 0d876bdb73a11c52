/*
 * Shows an in-app rating prompt. Each call to showUserFeedback increments a launch counter in
 * shared preferences. On every 30th stored count, while the agreement flag is unset, it schedules
 * createViews after a delay. createViews builds a dimmed backdrop and a card directly inside the
 * host ConstraintLayout, keeping references in fields so closeCard can remove them. The confirm
 * text starts the Play in-app review flow through the parent Activity and records the agreement
 * flag when that flow completes. Both texts and the backdrop close the card.
 */
package app.dorderel.utilities.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;

import app.dorderel.R;
import app.dorderel.data.DorderelSharedPrefs;
import app.dorderel.utilities.Dimensions;
import app.dorderel.utilities.ViewId;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class DorderelUserFeedback {

    /**
     * Preference key for the launch counter that showUserFeedback reads and then writes back one
     * higher.
     */
    public static String PREF_KEY_TIMES_STARTED
            = "PREF_KEY_TIMES_STARTED";

    /**
     * Preference key for the flag that, once true, stops showUserFeedback from scheduling the
     * prompt.
     */
    public static String PREF_KEY_YES_PRESSED
            = "PREF_KEY_YES_PRESSED";


    /**
     * Kept alongside the application context because launchReviewFlow needs an Activity to show
     * the review UI.
     */
    private Activity fParentActivity;
    private Context fContext;
    /**
     * Host that receives the backdrop and card as direct children. Because it is a
     * ConstraintLayout, addView gives them ConstraintLayout.LayoutParams, which createViews casts
     * and edits.
     */
    private ConstraintLayout fMainLayout;

    /**
     * These view fields are null until createViews runs and are reassigned each time it builds the
     * prompt.
     */
    private View fBackdropView;
    private CardView fMainCard;
    private ConstraintLayout fLayoutCard;
    private TextView fTextCancel;
    private TextView fTextConfirm;
    private TextView fDescription;
    private TextView fCaption;

    private ConstraintLayout fTextsLayout;
    private ImageView fImage;


    public DorderelUserFeedback(Activity parentActivity, ConstraintLayout mainLayout) {
        this.fParentActivity = parentActivity;
        this.fContext = parentActivity.getApplicationContext();
        this.fMainLayout = mainLayout;
    }

    /**
     * The delay is in milliseconds, as passed to Handler.postDelayed. The counter is written on
     * every call, whether or not the prompt is scheduled, and the test uses the value from before
     * this call's write.
     */
    public void showUserFeedback(int delay) {

        DorderelSharedPrefs prefs = new DorderelSharedPrefs(fContext);

        int timesStarted
                = prefs.readInt(PREF_KEY_TIMES_STARTED, 0);

        boolean yesPressed
                = prefs.readBoolean(PREF_KEY_YES_PRESSED, false);


        // Ask every 30th start until the user has agreed to rate
        if(!yesPressed && timesStarted > 0 && timesStarted % 30 == 0)
        {

            // Worked example: the first call reads 0, which the greater-than-zero test skips, and
            // writes 1. The 31st call reads 30, schedules the prompt and writes 31. So the prompt
            // comes on calls 31, 61, 91 and so on until the flag is set. The no-argument Handler
            // uses the calling thread's Looper, so createViews runs on that thread, which has to
            // be the UI thread for view work.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    createViews();
                }
            }, delay);

        }

        prefs.writeInt(PREF_KEY_TIMES_STARTED, timesStarted + 1);

    }

    /**
     * Builds the prompt in code: a full-screen backdrop, then a card pinned to the bottom of the
     * host. Inside the card, from the bottom up, come the cancel text, the confirm text, the
     * caption and description block, and the star image. Each child is added to its parent before
     * its layout params are read, because addView is what supplies the params being cast.
     */
    private void createViews() {

        fBackdropView = new View(fContext);
        fMainLayout.addView(fBackdropView);

        ConstraintLayout.LayoutParams params
                = (ConstraintLayout.LayoutParams) fBackdropView.getLayoutParams();

        // All four sides are constrained to the parent with MATCH_PARENT size, so the backdrop
        // covers the whole host.
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.topToTop = ConstraintSet.PARENT_ID;
        params.rightToRight = ConstraintSet.PARENT_ID;
        params.bottomToBottom = ConstraintSet.PARENT_ID;

        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;

        fBackdropView.setLayoutParams(params);

        fBackdropView.setBackgroundColor(fContext.getColor(R.color.colorDropDownBackdrop));
        // The card gets the same elevation and is added after the backdrop, so it is drawn above
        // it.
        fBackdropView.setElevation(Dimensions.pxFromDP(1) + 1);

        // Tapping the dimmed area outside the card dismisses the prompt without writing any
        // preference.
        fBackdropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCard();
            }
        });

        fMainCard = new CardView(fContext);
        fMainLayout.addView(fMainCard);
        fMainCard.setId(ViewId.getUniqueId());

        params
                = (ConstraintLayout.LayoutParams) fMainCard.getLayoutParams();

        params.bottomToBottom = ConstraintSet.PARENT_ID;
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.rightToRight = ConstraintSet.PARENT_ID;

        params.bottomMargin = Dimensions.pxFromDP(24);

        params.leftMargin = Dimensions.pxFromDP(24);
        params.rightMargin = Dimensions.pxFromDP(24);

        // Match-constraint width with both side constraints stretches the card between the 24dp margins.
        params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        // Fixed 450dp height; the card's contents are stacked inside it from its bottom edge.
        params.height = Dimensions.pxFromDP(450);

        fMainCard.setLayoutParams(params);

        fMainCard.setElevation(Dimensions.pxFromDP(1) + 1);

        fMainCard.setCardBackgroundColor(fContext.getColor(R.color.colorCard));

        // Swallow clicks so they don't reach the backdrop
        fMainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        fLayoutCard = new ConstraintLayout(fContext);
        fMainCard.addView(fLayoutCard);
        fLayoutCard.setId(ViewId.getUniqueId());


        // This layout sits inside a CardView, so it uses plain ViewGroup.LayoutParams instead of a
        // ConstraintLayout cast.
        ViewGroup.LayoutParams layoutParams = fLayoutCard.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fLayoutCard.setLayoutParams(layoutParams);



        // Fonts are loaded from the bundled font resources each time the prompt is built.
        Typeface lightFont
                = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);

        Typeface regularFont
                = ResourcesCompat.getFont(fContext, R.font.ubuntu_regular);

        Typeface boldFont
                = ResourcesCompat.getFont(fContext, R.font.ubuntu_bold);


        fTextCancel = new TextView(fContext);
        fLayoutCard.addView(fTextCancel);
        // Ids are set so sibling views can constrain to this one through getId(), as the confirm
        // text does below.
        fTextCancel.setId(ViewId.getUniqueId());

        params
                = (ConstraintLayout.LayoutParams) fTextCancel.getLayoutParams();

        // With both sides and the bottom constrained, the cancel text sits centered 12dp above the
        // card's bottom and anchors the stack above it.
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.bottomToBottom = ConstraintSet.PARENT_ID;

        params.bottomMargin = Dimensions.pxFromDP(12);

        params.rightToRight = ConstraintSet.PARENT_ID;
        params.bottomToBottom = ConstraintSet.PARENT_ID;

        fTextCancel.setLayoutParams(params);

        fTextCancel.setGravity(Gravity.CENTER);

        fTextCancel.setPadding(Dimensions.pxFromDP(24),
                Dimensions.pxFromDP(12),
                Dimensions.pxFromDP(24),
                Dimensions.pxFromDP(12));

        fTextCancel.setText("NOT NOW");
        fTextCancel.setTextSize(16.0f);
        fTextCancel.setTypeface(lightFont);
        fTextCancel.setTextColor(fContext.getColor(R.color.colorTextLight));

        // Cancel writes no preference, so the prompt returns at the next multiple of 30 in the
        // counter.
        fTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClicked();
                closeCard();
            }
        });

        fTextConfirm = new TextView(fContext);
        fLayoutCard.addView(fTextConfirm);
        fTextConfirm.setId(ViewId.getUniqueId());


        params
                = (ConstraintLayout.LayoutParams) fTextConfirm.getLayoutParams();

        params.rightToRight = ConstraintSet.PARENT_ID;
        params.leftToLeft = ConstraintSet.PARENT_ID;
        // Constraining this bottom to the cancel text's top stacks the confirm text directly above
        // it.
        params.bottomToTop = fTextCancel.getId();

        fTextConfirm.setLayoutParams(params);

        fTextConfirm.setGravity(Gravity.CENTER);

        int margin = 16;

        fTextConfirm.setPadding(Dimensions.pxFromDP(32),
                Dimensions.pxFromDP(margin),
                Dimensions.pxFromDP(32),
                Dimensions.pxFromDP(margin));

        fTextConfirm.setText("SURE, LET'S BEGIN");
        fTextConfirm.setTextSize(16.0f);
        fTextConfirm.setTypeface(lightFont);

        fTextConfirm.setTextColor(fContext.getColor(R.color.colorAccent));

        fTextConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeCard runs as soon as newConfirmClicked returns, without waiting for the
                // asynchronous review request; the result is handled only by the task listeners.
                newConfirmClicked();
                closeCard();
            }
        });

        fTextsLayout = new ConstraintLayout(fContext);
        fLayoutCard.addView(fTextsLayout);
        fTextsLayout.setId(ViewId.getUniqueId());


        params
                = (ConstraintLayout.LayoutParams) fTextsLayout.getLayoutParams();

        params.leftToLeft = ConstraintSet.PARENT_ID;
        // The text block is anchored 16dp above the confirm text, and its wrapped height comes
        // from the caption plus the description.
        params.bottomToTop = fTextConfirm.getId();


        params.rightToRight = ConstraintSet.PARENT_ID;
        params.bottomToTop = fTextConfirm.getId();

        // Match-constraint width fills the card between the 16dp side margins, while the height follows the
        // caption and description.
        params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

        params.rightMargin = Dimensions.pxFromDP(16);
        params.leftMargin = Dimensions.pxFromDP(16);

        params.bottomMargin = Dimensions.pxFromDP(16);

        fTextsLayout.setLayoutParams(params);


        fCaption = new TextView(fContext);
        fTextsLayout.addView(fCaption);
        fCaption.setId(ViewId.getUniqueId());

        params
                = (ConstraintLayout.LayoutParams) fCaption.getLayoutParams();

        params.rightToRight = ConstraintSet.PARENT_ID;
        params.leftToLeft = ConstraintSet.PARENT_ID;
        // The caption is pinned to the top of the text block, and the description hangs below it
        // through topToBottom.
        params.topToTop = ConstraintSet.PARENT_ID;

        params.bottomMargin = Dimensions.pxFromDP(16);

        fCaption.setLayoutParams(params);

        fCaption.setGravity(Gravity.CENTER);

        fCaption.setText("Your opinion matters to me!");
        fCaption.setTextSize(17.0f);
        fCaption.setTypeface(regularFont);
        fCaption.setTextColor(fContext.getColor(R.color.colorTextDark));


        fDescription = new TextView(fContext);
        fTextsLayout.addView(fDescription);
        fDescription.setId(ViewId.getUniqueId());

        params
                = (ConstraintLayout.LayoutParams) fDescription.getLayoutParams();

        params.rightToRight = ConstraintSet.PARENT_ID;
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.topToBottom = fCaption.getId();

        params.topMargin = Dimensions.pxFromDP(8);

        fDescription.setLayoutParams(params);

        fDescription.setGravity(Gravity.CENTER);

        fDescription.setText("If you are enjoying Dorderel, would\n" +
                "you mind rating it?");

        fDescription.setTextSize(16.0f);
        fDescription.setTypeface(lightFont);
        fDescription.setTextColor(fContext.getColor(R.color.colorTextLight));

        fImage = new ImageView(fContext);
        fLayoutCard.addView(fImage);
        fImage.setId(ViewId.getUniqueId());

        params
                = (ConstraintLayout.LayoutParams) fImage.getLayoutParams();

        // Constraining the top to the card and the bottom to the text block, with a fixed 208dp
        // square, centers the image vertically in the space left above the texts.
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.rightToRight = ConstraintSet.PARENT_ID;
        params.topToTop = ConstraintSet.PARENT_ID;

        params.bottomToTop = fTextsLayout.getId();

        params.width = Dimensions.pxFromDP(208);
        params.height = Dimensions.pxFromDP(208);

        fImage.setLayoutParams(params);

        // The artwork is set as the background, so it is scaled to fill the 208dp square.
        fImage.setBackground(fContext.getDrawable(R.drawable.art_feedback_stars));

    }

    /**
     * Removing the backdrop and card also detaches every view nested in the card; the fields keep
     * pointing at them until createViews runs again.
     */
    private void closeCard() {
        fMainLayout.removeView(fBackdropView);
        fMainLayout.removeView(fMainCard);
    }

    /**
     * Opens the store listing for this package through a market URI. The intent is first matched
     * against installed activities, so startActivity and the flag write happen only when something
     * can handle it; otherwise a toast is shown. FLAG_ACTIVITY_NEW_TASK is required because the
     * intent is started from the application context.
     */
    private void confirmClicked() {
        Uri uri = Uri.parse("market://details?id=" + fContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


        if (fContext.getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {

            DorderelSharedPrefs prefs = new DorderelSharedPrefs(fContext);

            prefs.writeBoolean(PREF_KEY_YES_PRESSED, true);

            fContext.startActivity(goToMarket);

        }
        else {

            Toast.makeText(fContext, "Sorry, cannot open your app market!", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Requests ReviewInfo asynchronously and, on success, passes it to launchReviewFlow with the
     * parent Activity. The flag is written when the launched flow's task completes, without
     * checking its outcome, which stops further prompts. If the request fails, only a toast
     * appears and the counter keeps prompting.
     */
    private void newConfirmClicked() {

        ReviewManager manager = ReviewManagerFactory.create(fContext);

        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener( task -> {
            if (task.isSuccessful()) {

                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(fParentActivity, reviewInfo);

                flow.addOnCompleteListener( taskFlow -> {

                    DorderelSharedPrefs prefs = new DorderelSharedPrefs(fContext);

                    prefs.writeBoolean(PREF_KEY_YES_PRESSED, true);

                });


            } else {

                Toast.makeText(fContext, "Sorry, something isn't working.", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Called by the cancel text before closeCard; it writes nothing, so both preferences stay as
     * they were.
     */
    private void cancelClicked() {


    }
}
