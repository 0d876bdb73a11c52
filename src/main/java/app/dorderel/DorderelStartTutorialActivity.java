/*
 * Runs a four-page introduction. Back and Next change a page counter, and setTutorialPage clamps
 * it to 1–4 and dispatches to one of four setPage methods. Each setPage method shows one screen
 * layout, highlights the matching page indicator, and tints and enables the arrows for that
 * position. The Start button stores true under SplashScreenActivity's tutorial-shown key in
 * DorderelSharedPrefs, opens MainActivity and closes this activity.
 */
package app.dorderel;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dorderel.data.DorderelSharedPrefs;

public class DorderelStartTutorialActivity extends AppCompatActivity {
    private ConstraintLayout fMainLayout;
    private ConstraintLayout fLayoutScreen1;
    private ConstraintLayout fLayoutScreen2;
    private ConstraintLayout fLayoutScreen3;
    private ConstraintLayout fLayoutScreen4;
    private ImageView fPageIndicator1;
    private ImageView fPageIndicator2;
    private ImageView fPageIndicator3;
    private ImageView fPageIndicator4;
    private ImageView fButtonBack;
    private ImageView fButtonNext;
    private TextView fButtonStart;
    /**
     * Current page, from 1 to 4, and the only state the pages share. It starts at 1 and is never
     * written to the saved-instance bundle, so a recreated activity opens on page 1 again.
     */
    private int fPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorderel_start_tutorial);
        // Views are looked up first because the listeners and the page setters dereference these
        // fields. setTutorialPage then draws page 1 before any click.
        findViews();
        addListeners();
        setTutorialPage();
    }

    private void findViews() {
        fMainLayout = findViewById(R.id.layoutMainRSTA);
        fLayoutScreen1 = findViewById(R.id.layoutScreen1RSTA);
        fLayoutScreen2 = findViewById(R.id.layoutScreen2RSTA);
        fLayoutScreen3 = findViewById(R.id.layoutScreen3RSTA);
        fLayoutScreen4 = findViewById(R.id.layoutScreen4RSTA);
        fPageIndicator1 = findViewById(R.id.imagePage1RSTA);
        fPageIndicator2 = findViewById(R.id.imagePage2RSTA);
        fPageIndicator3 = findViewById(R.id.imagePage3RSTA);
        fPageIndicator4 = findViewById(R.id.imagePage4RSTA);
        fButtonBack = findViewById(R.id.imageBackRSTA);
        fButtonNext = findViewById(R.id.imageNextRSTA);
        fButtonStart = findViewById(R.id.buttonStartScreen4RSTA);
    }

    private void addListeners() {
        // Back and Next only change fPage and leave the drawing to setTutorialPage, so the range
        // check lives in one place.
        fButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fPage--;
                setTutorialPage();
            }
        });

        fButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fPage++;
                setTutorialPage();
            }
        });

        fButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before MainActivity starts. finish() then removes this
                // activity from the back stack, so pressing Back in MainActivity does not return
                // to the tutorial.
                Context context = getApplicationContext();
                DorderelSharedPrefs prefs = new DorderelSharedPrefs(context);
                prefs.writeBoolean(SplashScreenActivity.PREF_KEY_TUTORIAL_SHOWN, true);
                Intent startMainActivity = new Intent(context, MainActivity.class);
                startActivity(startMainActivity);
                finish();
            }
        });
    }

    /**
     * Clamps fPage before dispatching, so the switch needs no default. A Back press that took the
     * counter from 1 to 0 is pulled back to 1, and a Next press from 4 to 5 is pulled back to 4.
     * The end arrows are also disabled, so the clamp is a second guard.
     */
    private void setTutorialPage() {
        if (fPage < 1)
            fPage = 1;
        if (fPage > 4)
            fPage = 4;
        switch (fPage) {
            case 1:
                setPage1();
                break;
            case 2:
                setPage2();
                break;
            case 3:
                setPage3();
                break;
            case 4:
                setPage4();
                break;
        }

    }

    /**
     * Each setPage method sets the full state of all four screens, all four indicators and both
     * arrows, not only what changed, so any page can follow any other. On page 1 Back is greyed
     * with colorTextLighter and disabled, since there is no earlier page.
     */
    private void setPage1() {
        fLayoutScreen1.setVisibility(View.VISIBLE);
        fLayoutScreen2.setVisibility(View.INVISIBLE);
        fLayoutScreen3.setVisibility(View.INVISIBLE);
        fLayoutScreen4.setVisibility(View.INVISIBLE);
        fPageIndicator1.setBackgroundColor(getColor(R.color.colorAccent));
        fPageIndicator2.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator3.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator4.setBackgroundColor(getColor(R.color.colorTextLighter));
        fButtonBack.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorTextLighter)));
        fButtonNext.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
        fButtonBack.setEnabled(false);
        fButtonNext.setEnabled(true);
    }

    /**
     * Pages 2 and 3 are middle pages, so both arrows take the accent tint and stay enabled. Only
     * the visible screen and the highlighted indicator differ between them.
     */
    private void setPage2() {
        fLayoutScreen1.setVisibility(View.INVISIBLE);
        fLayoutScreen2.setVisibility(View.VISIBLE);
        fLayoutScreen3.setVisibility(View.INVISIBLE);
        fLayoutScreen4.setVisibility(View.INVISIBLE);
        fPageIndicator1.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator2.setBackgroundColor(getColor(R.color.colorAccent));
        fPageIndicator3.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator4.setBackgroundColor(getColor(R.color.colorTextLighter));
        fButtonBack.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
        fButtonNext.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
        fButtonBack.setEnabled(true);
        fButtonNext.setEnabled(true);
    }

    private void setPage3() {
        fLayoutScreen1.setVisibility(View.INVISIBLE);
        fLayoutScreen2.setVisibility(View.INVISIBLE);
        fLayoutScreen3.setVisibility(View.VISIBLE);
        fLayoutScreen4.setVisibility(View.INVISIBLE);
        fPageIndicator1.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator2.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator3.setBackgroundColor(getColor(R.color.colorAccent));
        fPageIndicator4.setBackgroundColor(getColor(R.color.colorTextLighter));
        fButtonBack.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
        fButtonNext.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
        fButtonBack.setEnabled(true);
        fButtonNext.setEnabled(true);
    }

    /**
     * Last page: Next is greyed and disabled, which leaves Back and the Start button as the only
     * active controls for leaving this page.
     */
    private void setPage4() {
        fLayoutScreen1.setVisibility(View.INVISIBLE);
        fLayoutScreen2.setVisibility(View.INVISIBLE);
        fLayoutScreen3.setVisibility(View.INVISIBLE);
        fLayoutScreen4.setVisibility(View.VISIBLE);
        fPageIndicator1.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator2.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator3.setBackgroundColor(getColor(R.color.colorTextLighter));
        fPageIndicator4.setBackgroundColor(getColor(R.color.colorAccent));
        fButtonBack.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorAccent)));
        fButtonNext.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorTextLighter)));
        fButtonBack.setEnabled(true);
        fButtonNext.setEnabled(false);
    }
}
