/*
 * Collects up to eight temperature readings, four on side A (entries 1 to 4) and four on side B
 * (1b to 4b), shown on a card that flips between its two faces. Tapping an entry stores its
 * TextView in temperatureValue, and the on-screen keypad then edits that text directly, with the
 * unit appended. The number of positions shown comes from the preferred points setting, and the
 * allowed range from FusionCalc when it reports a fusion type. Back and Next read every visible
 * entry, save all eight values to AppPrefs, and find the lowest and highest readings. Next may ask
 * for confirmation when the spread is too wide, then opens ReviewActivity.
 */
package com.renviren.datalogger6;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.TemperatureEntryButton;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class HeaterTemperatureActivity extends BaseActivity implements View.OnClickListener {

    private Button heaterSettingsButton;
    private LinearLayout heaterSettingsLayout;
    private LinearLayout internalTempLayout;
    private TextView internalTempText;
    private LinearLayout tempDeltaLayout;
    private TextView tempDeltaText;

    private AlertDialog alertDialog = null;

    /**
     * Kept so that a fresh reminder cancels the one still on screen, instead of queueing toasts
     * behind each other.
     */
    private Toast reminderToast;

    /**
     * False means the next digit starts a new number rather than being appended. Selecting an
     * entry, Clear, and a digit that would pass 999 all reset it.
     */
    private boolean lastKeypadEntry = false;

    /**
     * Digits being typed, without the unit. Before any keypad handling it is re-read from the
     * selected entry's text, so the initial "450" only matters to the colour check at the end of
     * onClick.
     */
    private String inStr = "450";
    /**
     * Replaced in onCreateInternal by the preferred unit. getTemperatureValue only parses text
     * that contains a degree sign.
     */
    private String unit = "\u00B0F";
    /**
     * TextView of the currently selected entry. It is null until an entry is tapped and again
     * after every flip; keypad presses while it is null only show the reminder toast.
     */
    private TextView temperatureValue = null;

    /**
     * Side A positions 1 to 4; each has an ImageButton and a TemperatureEntryButton, and onClick
     * treats a tap on either as selecting that position.
     */
    private ImageButton temperatureButton1 = null;
    private ImageButton temperatureButton2 = null;
    private ImageButton temperatureButton3 = null;
    private ImageButton temperatureButton4 = null;

    private TemperatureEntryButton temperatureEntry1 = null;
    private TemperatureEntryButton temperatureEntry2 = null;
    private TemperatureEntryButton temperatureEntry3 = null;
    private TemperatureEntryButton temperatureEntry4 = null;

    /**
     * Side B counterparts of the four positions, identified in onClick and toggleButtons by the
     * ids "1b" to "4b".
     */
    private ImageButton temperatureButton1b = null;
    private ImageButton temperatureButton2b = null;
    private ImageButton temperatureButton3b = null;
    private ImageButton temperatureButton4b = null;

    private TemperatureEntryButton temperatureEntry1b = null;
    private TemperatureEntryButton temperatureEntry2b = null;
    private TemperatureEntryButton temperatureEntry3b = null;
    private TemperatureEntryButton temperatureEntry4b = null;

    /**
     * Row containers, all hidden in onCreateInternal and then shown according to points.
     */
    private RelativeLayout temperatureLayout1 = null;
    private RelativeLayout temperatureLayout2 = null;
    private RelativeLayout temperatureLayout3 = null;
    private RelativeLayout temperatureLayout4 = null;

    private RelativeLayout temperatureLayout1b = null;
    private RelativeLayout temperatureLayout2b = null;
    private RelativeLayout temperatureLayout3b = null;
    private RelativeLayout temperatureLayout4b = null;

    /**
     * Disabled when the out animation starts and re-enabled when the in animation ends.
     */
    private Button flipButton = null;
    private TextView rangeValueText = null;

    /**
     * Default range 400..450, replaced by the FusionCalc range when available. Each entry receives
     * it, and the end of onClick uses it to colour the selected value white or red.
     */
    private Integer minTemperature = 400;
    private Integer maxTemperature = 450;
    /**
     * Set to the new side as soon as a flip starts, so the in animation's end callback already
     * sees the side that should stay visible.
     */
    private boolean mIsBackVisible = false;
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    /**
     * Side B and side A faces, looked up in findViews; they must be found before
     * changeCameraDistance and any flip.
     */
    private View mCardBackLayout;
    private View mCardFrontLayout;

    /**
     * Read once when the activity object is built. 1 shows pair 1, 2 adds pair 2, and 4 or more
     * shows all four pairs, while 3 behaves like 2 and 0 shows none.
     */
    private Integer points = AppPrefs.getPreferredTemperaturePoints();
	/**
	 * Formats the rounded reading with no grouping or decimals, so 1234 prints as "1234".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("####");

    @Override
    protected void updateUi() {
        // The base class runs first, then nothing is touched until onCreateInternal has finished
        // and the views exist.
        super.updateUi();

        if (!activityCreated) {
            return;
        }

        // A live reading is shown only for the next-gen machine and only when cbManager is
        // present.
        if (AppState.useNextgenMachine() && cbManager != null) {

                // A null reading leaves the label as it was, which after onResumeInternal is
                // empty.
                BigDecimal temp = cbManager.getMeasuredHeaterTemperatureInUserUnits();

                if (temp != null) {
                    // Math.round returns a long, so 447.6 becomes 448 and shows as "448" plus the
                    // unit, for example "448°F".
                    internalTempText.setText(getFormattedTemp(decimalFormat.format(Math.round(temp.doubleValue()))));
                }
        }
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {

        // Runs before setContentView; titleView, subtitleView, buttonLeft and buttonRight are
        // inherited and only configured here.
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_heater_temperature);

        titleView.setText(R.string.temperatures);
        subtitleView.setText(R.string.tap_enter_temperatures);

        // Back gets text but no listener here; its clicks reach onClick through navLeftClick.
        buttonLeft.setText(R.string.back);

        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        rangeValueText = (TextView)findViewById(R.id.rangeValueText);

        // If FusionCalc cannot be built, or it is not a fusion type, the 400..450 defaults stay
        // and rangeValueText keeps its layout text.
        FusionCalc calc = null;
        try {
            calc = new FusionCalc();
        } catch(Exception e) {
            // calc stays null and the default temperature range is used
        }
        if (calc != null && calc.isFusionType()) {
            // intValue drops the fraction, so 204.9 becomes 204 and 454.9 becomes 454.
            minTemperature = calc.getMinTemperatureInPreferredUnits().intValue();
            maxTemperature = calc.getMaxTemperatureInPreferredUnits().intValue();

            rangeValueText.setText(calc.getHeaterTempRangeAndUnit());

        }

        unit = AppPrefs.getPreferredTemperatureUnit();

        tempDeltaLayout = (LinearLayout) findViewById(R.id.tempDeltaLayout);
        tempDeltaText = (TextView) findViewById(R.id.tempDeltaText);
        // The delta message stays hidden until Next finds a spread over 10 in UGSI mode.
        tempDeltaLayout.setVisibility(View.GONE);

        internalTempText = (TextView) findViewById(R.id.internalTempText);
        internalTempLayout = (LinearLayout) findViewById(R.id.internalTempLayout);
        // The live temperature row and the heater settings row stay hidden unless onResumeInternal
        // finds a next-gen machine.
        internalTempLayout.setVisibility(View.GONE);

        heaterSettingsLayout = (LinearLayout) findViewById(R.id.heaterSettingsLayout);
        heaterSettingsButton = (Button) findViewById(R.id.heaterSettingsButton);
        heaterSettingsButton.setOnClickListener(this);
        heaterSettingsLayout.setVisibility(View.GONE);
            
        ((Button)findViewById(R.id.btnNum0Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum1Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum2Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum3Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum4Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum5Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum6Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum7Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum8Id)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnNum9Id)).setOnClickListener(this);

        ((Button)findViewById(R.id.btnClearId)).setOnClickListener(this);

        temperatureButton1 = (ImageButton)findViewById(R.id.temperatureButton1);
        temperatureButton2 = (ImageButton)findViewById(R.id.temperatureButton2);
        temperatureButton3 = (ImageButton)findViewById(R.id.temperatureButton3);
        temperatureButton4 = (ImageButton)findViewById(R.id.temperatureButton4);

        temperatureEntry1 = (TemperatureEntryButton)findViewById(R.id.temperatureEntry1);
        temperatureEntry2 = (TemperatureEntryButton)findViewById(R.id.temperatureEntry2);
        temperatureEntry3 = (TemperatureEntryButton)findViewById(R.id.temperatureEntry3);
        temperatureEntry4 = (TemperatureEntryButton)findViewById(R.id.temperatureEntry4);

        temperatureButton1b = (ImageButton)findViewById(R.id.temperatureButton1b);
        temperatureButton2b = (ImageButton)findViewById(R.id.temperatureButton2b);
        temperatureButton3b = (ImageButton)findViewById(R.id.temperatureButton3b);
        temperatureButton4b = (ImageButton)findViewById(R.id.temperatureButton4b);

        temperatureEntry1b = (TemperatureEntryButton)findViewById(R.id.temperatureEntry1b);
        temperatureEntry2b = (TemperatureEntryButton)findViewById(R.id.temperatureEntry2b);
        temperatureEntry3b = (TemperatureEntryButton)findViewById(R.id.temperatureEntry3b);
        temperatureEntry4b = (TemperatureEntryButton)findViewById(R.id.temperatureEntry4b);

        temperatureLayout1 = (RelativeLayout)findViewById(R.id.temperatureLayout1);
        temperatureLayout2 = (RelativeLayout)findViewById(R.id.temperatureLayout2);
        temperatureLayout3 = (RelativeLayout)findViewById(R.id.temperatureLayout3);
        temperatureLayout4 = (RelativeLayout)findViewById(R.id.temperatureLayout4);

        temperatureLayout1b = (RelativeLayout)findViewById(R.id.temperatureLayout1b);
        temperatureLayout2b = (RelativeLayout)findViewById(R.id.temperatureLayout2b);
        temperatureLayout3b = (RelativeLayout)findViewById(R.id.temperatureLayout3b);
        temperatureLayout4b = (RelativeLayout)findViewById(R.id.temperatureLayout4b);

        // All eight rows start hidden, so a position is visible only if the points checks below
        // switch it on.
        temperatureLayout1.setVisibility(View.GONE);
        temperatureLayout2.setVisibility(View.GONE);
        temperatureLayout3.setVisibility(View.GONE);
        temperatureLayout4.setVisibility(View.GONE);

        temperatureLayout1b.setVisibility(View.GONE);
        temperatureLayout2b.setVisibility(View.GONE);
        temperatureLayout3b.setVisibility(View.GONE);
        temperatureLayout4b.setVisibility(View.GONE);

        // Each entry gets the TextView it writes into; onClick later fetches that same view
        // through getTemperatureValue and edits it with the keypad.
        temperatureEntry1.setTemperatureValue((TextView)findViewById(R.id.temperatureValue1));
        temperatureEntry1b.setTemperatureValue((TextView)findViewById(R.id.temperatureValue1b));
        temperatureEntry2.setTemperatureValue((TextView)findViewById(R.id.temperatureValue2));
        temperatureEntry2b.setTemperatureValue((TextView)findViewById(R.id.temperatureValue2b));
        temperatureEntry3.setTemperatureValue((TextView)findViewById(R.id.temperatureValue3));
        temperatureEntry3b.setTemperatureValue((TextView)findViewById(R.id.temperatureValue3b));
        temperatureEntry4.setTemperatureValue((TextView)findViewById(R.id.temperatureValue4));
        temperatureEntry4b.setTemperatureValue((TextView)findViewById(R.id.temperatureValue4b));

        // Every entry, visible or not, gets the same unit and range, so the range is always the
        // one settled above.
        temperatureEntry1.setUnit(unit);
        temperatureEntry1.setMinTemp(minTemperature);
        temperatureEntry1.setMaxTemp(maxTemperature);
        temperatureEntry1b.setUnit(unit);
        temperatureEntry1b.setMinTemp(minTemperature);
        temperatureEntry1b.setMaxTemp(maxTemperature);

        temperatureEntry2.setUnit(unit);
        temperatureEntry2.setMinTemp(minTemperature);
        temperatureEntry2.setMaxTemp(maxTemperature);
        temperatureEntry2b.setUnit(unit);
        temperatureEntry2b.setMinTemp(minTemperature);
        temperatureEntry2b.setMaxTemp(maxTemperature);

        temperatureEntry3.setUnit(unit);
        temperatureEntry3.setMinTemp(minTemperature);
        temperatureEntry3.setMaxTemp(maxTemperature);
        temperatureEntry3b.setUnit(unit);
        temperatureEntry3b.setMinTemp(minTemperature);
        temperatureEntry3b.setMaxTemp(maxTemperature);

        temperatureEntry4.setUnit(unit);
        temperatureEntry4.setMinTemp(minTemperature);
        temperatureEntry4.setMaxTemp(maxTemperature);
        temperatureEntry4b.setUnit(unit);
        temperatureEntry4b.setMinTemp(minTemperature);
        temperatureEntry4b.setMaxTemp(maxTemperature);

        // Listeners are attached only to visible positions, and each visible entry starts from its
        // saved reading in AppPrefs.
        if(points >= 1) {
            temperatureButton1.setOnClickListener(this);
            temperatureEntry1.setOnClickListener(this);
            temperatureButton1b.setOnClickListener(this);
            temperatureEntry1b.setOnClickListener(this);
            temperatureEntry1.setTemperature(AppPrefs.getTempA1());
            temperatureEntry1b.setTemperature(AppPrefs.getTempB1());
            temperatureLayout1.setVisibility(View.VISIBLE);
            temperatureLayout1b.setVisibility(View.VISIBLE);
        }

        if(points >= 2) {
            temperatureButton2.setOnClickListener(this);
            temperatureEntry2.setOnClickListener(this);
            temperatureButton2b.setOnClickListener(this);
            temperatureEntry2b.setOnClickListener(this);
            temperatureEntry2.setTemperature(AppPrefs.getTempA2());
            temperatureEntry2b.setTemperature(AppPrefs.getTempB2());
            temperatureLayout2.setVisibility(View.VISIBLE);
            temperatureLayout2b.setVisibility(View.VISIBLE);
        }

        // There is no 3-point layout: positions 3 and 4 appear together only when points is at
        // least 4.
        if(points >= 4) {
            temperatureButton3.setOnClickListener(this);
            temperatureEntry3.setOnClickListener(this);
            temperatureButton4.setOnClickListener(this);
            temperatureEntry4.setOnClickListener(this);
            temperatureButton3b.setOnClickListener(this);
            temperatureEntry3b.setOnClickListener(this);
            temperatureButton4b.setOnClickListener(this);
            temperatureEntry4b.setOnClickListener(this);            
            temperatureEntry3.setTemperature(AppPrefs.getTempA3());
            temperatureEntry3b.setTemperature(AppPrefs.getTempB3());
            temperatureEntry4.setTemperature(AppPrefs.getTempA4());
            temperatureEntry4b.setTemperature(AppPrefs.getTempB4());            
            temperatureLayout3.setVisibility(View.VISIBLE);
            temperatureLayout3b.setVisibility(View.VISIBLE);
            temperatureLayout4.setVisibility(View.VISIBLE);
            temperatureLayout4b.setVisibility(View.VISIBLE);
        }

        flipButton = (Button)findViewById(R.id.flipButton);

        // findViews must come before changeCameraDistance, which uses both faces at once and would
        // fail on null views.
        findViews();
        loadAnimations();
        changeCameraDistance();
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();
        if (AppState.useNextgenMachine()) {
            // Cleared so that no earlier reading shows until updateUi fills in a new one.
            internalTempText.setText("");
            heaterSettingsLayout.setVisibility(View.VISIBLE);
            internalTempLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
    }

    ///////////////////////////////////////////////////////////////
    // Interface methods
    ///////////////////////////////////////////////////////////////

    

    @Override
    public void navLeftClick(View v) {
        // Back is routed through onClick so that it saves the readings before finishing.
        onClick(v);
    }

    @Override
    public void onClick(final View v) {
        // Set only when this click selected an entry; it tells the final colour check to re-read
        // inStr from the newly selected entry.
        String targetControl = "";

        // Positions that points keeps hidden are never read, so they stay 0 and are saved as 0 on
        // Back or Next.
        Integer temperatureValue_1 = 0;
        Integer temperatureValue_2 = 0;
        Integer temperatureValue_3 = 0;
        Integer temperatureValue_4 = 0;
        Integer temperatureValue_1b = 0;
        Integer temperatureValue_2b = 0;
        Integer temperatureValue_3b = 0;
        Integer temperatureValue_4b = 0;

        // Back and Next skip the keypad handling and go to the save path in the else branch.
        if(v.getId() != buttonLeft.getId() && v.getId() != buttonRight.getId()) {

            if(v.getId() == heaterSettingsButton.getId()) {

                Intent intent = new Intent(this, NxHeaterActivity.class);
                intent.setAction("android.intent.action.VIEW");
                startActivity(intent);

            } else if (v.getId() == temperatureButton1.getId() || v.getId() == temperatureEntry1.getId()) {

                // A new selection makes the first digit replace the shown value, and toggleButtons
                // highlights only this entry.
                lastKeypadEntry = false;
                temperatureValue = temperatureEntry1.getTemperatureValue();
                targetControl = "1";
                toggleButtons(targetControl);

            } else if (v.getId() == temperatureButton2.getId() || v.getId() == temperatureEntry2.getId()) {

                lastKeypadEntry = false;
                temperatureValue = temperatureEntry2.getTemperatureValue();
                targetControl = "2";
                toggleButtons(targetControl);

            } else if (v.getId() == temperatureButton3.getId() || v.getId() == temperatureEntry3.getId()) {

                lastKeypadEntry = false;
                temperatureValue = temperatureEntry3.getTemperatureValue();
                targetControl = "3";
                toggleButtons(targetControl);

            } else if (v.getId() == temperatureButton4.getId() || v.getId() == temperatureEntry4.getId()) {

                lastKeypadEntry = false;
                temperatureValue = temperatureEntry4.getTemperatureValue();
                targetControl = "4";
                toggleButtons(targetControl);

            } else if (v.getId() == temperatureButton1b.getId() || v.getId() == temperatureEntry1b.getId()) {

                lastKeypadEntry = false;
                temperatureValue = temperatureEntry1b.getTemperatureValue();
                targetControl = "1b";
                toggleButtons(targetControl);

            } else if (v.getId() == temperatureButton2b.getId() || v.getId() == temperatureEntry2b.getId()) {

                lastKeypadEntry = false;
                temperatureValue = temperatureEntry2b.getTemperatureValue();
                targetControl = "2b";
                toggleButtons(targetControl);

            } else if (v.getId() == temperatureButton3b.getId() || v.getId() == temperatureEntry3b.getId()) {

                lastKeypadEntry = false;
                temperatureValue = temperatureEntry3b.getTemperatureValue();
                targetControl = "3b";
                toggleButtons(targetControl);

            } else if (v.getId() == temperatureButton4b.getId() || v.getId() == temperatureEntry4b.getId()) {

                lastKeypadEntry = false;
                temperatureValue = temperatureEntry4b.getTemperatureValue();
                targetControl = "4b";
                toggleButtons(targetControl);

            } else {

                // A keypad press with no entry selected, for example right after a flip, only
                // shows a reminder.
                if (temperatureValue == null) {
                    if (reminderToast !=null)
                        reminderToast.cancel();

                    reminderToast = Toast.makeText( this, R.string.select_heater_plate_location, Toast.LENGTH_LONG );
                    reminderToast.show();
                    return;
                }

                // The shown text, for example "450°F", gives "450"; a 0 or unreadable value gives
                // "".
                inStr = getTemperatureString((String)temperatureValue.getText());

                switch (v.getId()) {
                    case R.id.btnNum0Id:
                    case R.id.btnNum1Id:
                    case R.id.btnNum2Id:
                    case R.id.btnNum3Id:
                    case R.id.btnNum4Id:
                    case R.id.btnNum5Id:
                    case R.id.btnNum6Id:
                    case R.id.btnNum7Id:
                    case R.id.btnNum8Id:
                    case R.id.btnNum9Id: {

                        Button b = (Button)v;

                        // The first digit after a selection or Clear starts from "0", so it
                        // replaces the old value.
                        if (!lastKeypadEntry) {
                            inStr = "0";
                        }

                        lastKeypadEntry = true;

                        String num = b.getText().toString();
                        // From "0", digit 7 gives "7". With "45" shown, digit 6 gives 456. With
                        // "456" shown, digit 7 gives 4567, which is over 999, so the value stays
                        // 456 and the next digit starts a new number.
                        if (inStr.equals("0")) {
                            inStr = num;
                        } else {
                            // The display shows "" for 0, so after typing 0 the text is blank and
                            // is read as "0" here.
                            if (ScUtils.isBlank(inStr))
                                inStr = "0";
                            if (ScUtils.isBlank(num))
                                num = "0";

                            int value = Integer.parseInt(inStr) * 10 + Integer.parseInt(num);
                            if (value > 0 && value <= 999) {
                                inStr = String.valueOf(value);
                            } else {
                                lastKeypadEntry = false;
                            }
                        }

                        // Writes straight into the selected entry's TextView, for example "456°F".
                        temperatureValue.setText(getFormattedTemp(inStr));
                        break;
                    }

                    case R.id.btnClearId:
                        // Clear shows "0" plus the unit and makes the next digit start a new
                        // number.
                        lastKeypadEntry = false;
                        inStr = "0";
                        temperatureValue.setText(getFormattedTemp(inStr));
                        break;
                }
            }
        } else {
            
            // Hides any delta message from an earlier Next; Next shows it again only if the spread
            // is still over 10.
            tempDeltaLayout.setVisibility(View.GONE);

            // Running lowest and highest readings and the ids of the positions holding them,
            // started from pair 1. With points at 0 both stay 0.
            Integer debugMinTemp = 0;
            Integer debugMaxTemp = 0;
            String debugMinTempControl = "";
            String debugMaxTempControl = "";


            if(points >= 1){
                temperatureValue_1 = temperatureEntry1.getTemperature();
                temperatureValue_1b = temperatureEntry1b.getTemperature();

                // Within a pair, equal readings are credited to the side A id, because its
                // comparison comes first.
                debugMinTemp = Math.min(temperatureValue_1, temperatureValue_1b);
                debugMaxTemp = Math.max(temperatureValue_1, temperatureValue_1b);
                if(debugMinTemp.equals(temperatureValue_1))
                    debugMinTempControl = "1";
                else
                    debugMinTempControl = "1b";

                if(debugMaxTemp.equals(temperatureValue_1))
                    debugMaxTempControl = "1";
                else
                    debugMaxTempControl = "1b";
            }

            if(points >= 2){
                temperatureValue_2 = temperatureEntry2.getTemperature();
                temperatureValue_2b = temperatureEntry2b.getTemperature();

                Integer pairMin = Math.min(temperatureValue_2, temperatureValue_2b);
                Integer pairMax = Math.max(temperatureValue_2, temperatureValue_2b);

                // Strict comparisons mean a later pair replaces the current extreme only if it is
                // lower or higher. On a tie the earlier position is kept.
                if(debugMinTemp.intValue() > pairMin.intValue()) {
                    debugMinTempControl = (pairMin.equals(temperatureValue_2)) ? "2" : "2b";
                    debugMinTemp = pairMin;
                }

                if(debugMaxTemp.intValue() < pairMax.intValue()) {
                    debugMaxTempControl = (pairMax.equals(temperatureValue_2)) ? "2" : "2b";
                    debugMaxTemp = pairMax;
                }
            }

            if(points >= 4){
                temperatureValue_3 = temperatureEntry3.getTemperature();
                temperatureValue_4 = temperatureEntry4.getTemperature();
                temperatureValue_3b = temperatureEntry3b.getTemperature();
                temperatureValue_4b = temperatureEntry4b.getTemperature();

                Integer pairMin = Math.min(temperatureValue_3, temperatureValue_3b);
                Integer pairMax = Math.max(temperatureValue_3, temperatureValue_3b);

                if(debugMinTemp.intValue() > pairMin.intValue()) {
                    debugMinTempControl = (pairMin.equals(temperatureValue_3)) ? "3" : "3b";
                    debugMinTemp = pairMin;
                }

                if(debugMaxTemp.intValue() < pairMax.intValue()) {
                    debugMaxTempControl = (pairMax.equals(temperatureValue_3)) ? "3" : "3b";
                    debugMaxTemp = pairMax;
                }

                pairMin = Math.min(temperatureValue_4, temperatureValue_4b);
                pairMax = Math.max(temperatureValue_4, temperatureValue_4b);

                if(debugMinTemp.intValue() > pairMin.intValue()) {
                    debugMinTempControl = (pairMin.equals(temperatureValue_4)) ? "4" : "4b";
                    debugMinTemp = pairMin;
                }

                if(debugMaxTemp.intValue() < pairMax.intValue()) {
                    debugMaxTempControl = (pairMax.equals(temperatureValue_4)) ? "4" : "4b";
                    debugMaxTemp = pairMax;
                }
            }

            // Next saves all eight values, so hidden positions are overwritten with 0, before any
            // range check.
            if (v.getId() == buttonRight.getId()) {

                /* Save the temperature readings. */
                AppPrefs.setTempA1(temperatureValue_1);
                AppPrefs.setTempA2(temperatureValue_2);
                AppPrefs.setTempA3(temperatureValue_3);
                AppPrefs.setTempA4(temperatureValue_4);
                AppPrefs.setTempB1(temperatureValue_1b);
                AppPrefs.setTempB2(temperatureValue_2b);
                AppPrefs.setTempB3(temperatureValue_3b);
                AppPrefs.setTempB4(temperatureValue_4b);

                // The empty-reading and spread checks run only in UGSI mode; otherwise Next
                // continues directly.
                if(AppPrefs.isUgsiMode()) {

                    // A lowest reading of 0 or less, such as a visible position left blank, only
                    // shows the required dialog and stays on this screen.
                    if(debugMinTemp <= 0){

                        showDialogOk(R.string.heater_temperatures_range, R.string.heater_temperatures_required);

                    } else if ((debugMaxTemp - debugMinTemp) > 10){

                        // Turns the position ids into the labels used in the message; an id not
                        // listed becomes "".
                        switch(debugMinTempControl) {
                            case "1":
                                debugMinTempControl = "A 9";
                                break;
                            case "2":
                                debugMinTempControl = "A 3";
                                break;
                            case "3":
                                debugMinTempControl = "A 12";
                                break;
                            case "4":
                                debugMinTempControl = "A 6";
                                break;
                            case "1b":
                                debugMinTempControl = "B 9";
                                break;
                            case "2b":
                                debugMinTempControl = "B 3";
                                break;
                            case "3b":
                                debugMinTempControl = "B 12";
                                break;
                            case "4b":
                                debugMinTempControl = "B 6";
                                break;
                            default:
                                debugMinTempControl = "";
                        }

                        switch(debugMaxTempControl) {
                            case "1":
                                debugMaxTempControl = "A 9";
                                break;
                            case "2":
                                debugMaxTempControl = "A 3";
                                break;
                            case "3":
                                debugMaxTempControl = "A 12";
                                break;
                            case "4":
                                debugMaxTempControl = "A 6";
                                break;
                            case "1b":
                                debugMaxTempControl = "B 9";
                                break;
                            case "2b":
                                debugMaxTempControl = "B 3";
                                break;
                            case "3b":
                                debugMaxTempControl = "B 12";
                                break;
                            case "4b":
                                debugMaxTempControl = "B 6";
                                break;
                            default:
                                debugMaxTempControl = "";
                        }

                        // Example: "Side B 3 position 440F, Side A 9 position 452F, Delta = 12F".
                        String msg = "Side " + debugMinTempControl + " position " + debugMinTemp + "F, " +
                            "Side " + debugMaxTempControl + " position " + debugMaxTemp + "F, " +
                            "Delta = " + (debugMaxTemp - debugMinTemp) + "F";

                        // The message stays visible behind and after the dialog until the next
                        // Back or Next hides it.
                        tempDeltaLayout.setVisibility(View.VISIBLE);
                        tempDeltaText.setText(msg);

                        // Yes opens the review screen; No only dismisses the dialog, because
                        // onContinueConfirmation(false) does nothing.
                        showDialogYesNo(
                            R.string.heater_temperatures_range,
                            R.string.heater_temperatures_range_confirmation,

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();

                                            onContinueConfirmation(true);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();

                                            onContinueConfirmation(false);
                                            break;
                                    }
                                }
                            }
                        );

                    } else {
                        onContinueConfirmation(true);
                    }
                } else {
                    onContinueConfirmation(true);
                }

            } else if (v.getId() == buttonLeft.getId()) {

                /* Save the temperature readings. */
                AppPrefs.setTempA1(temperatureValue_1);
                AppPrefs.setTempA2(temperatureValue_2);
                AppPrefs.setTempA3(temperatureValue_3);
                AppPrefs.setTempA4(temperatureValue_4);
                AppPrefs.setTempB1(temperatureValue_1b);
                AppPrefs.setTempB2(temperatureValue_2b);
                AppPrefs.setTempB3(temperatureValue_3b);
                AppPrefs.setTempB4(temperatureValue_4b);

                finish();
            }
        }

        // This runs after every click, including Back and Next, using the last value typed, or
        // the newly selected entry's value after a selection. A
        // value outside minTemperature..maxTemperature shows red (with 400..450, 460 is red),
        // while a 0 or blank value leaves the colour as it was.
        if ((temperatureValue != null) && !targetControl.isEmpty()) {
            // Keypad branches already set inStr, so re-reading is needed only after a selection,
            // to colour the newly chosen entry.
            inStr = getTemperatureString((String)temperatureValue.getText());
        }
        if ((temperatureValue != null) && ScUtils.isNonBlank(inStr) && !inStr.equals("0")) {

            // inStr holds only digits here, since it comes from getTemperatureString or from
            // digits typed on the keypad.
            Integer temp = Integer.parseInt(inStr);
            if(temp >= minTemperature && temp <= maxTemperature) {
                temperatureValue.setTextColor(Color.WHITE);
            } else {
                temperatureValue.setTextColor(Color.RED);
            }

        }
    }

    /**
     * Starts ReviewActivity without finishing this screen; when not confirmed, nothing happens and
     * the user stays to correct readings.
     */
    public void onContinueConfirmation(boolean confirmed) {
        if (confirmed) {
            Intent intent = new Intent(this, ReviewActivity.class);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        }
    }

    /**
     * Only the entry whose id matches is selected. A null id, or "0" as used by flipHeaterPlate,
     * matches none and so clears every selection.
     */
    private void toggleButtons(String tappedID) {

        if (tappedID == null)
            tappedID = "0";

        temperatureEntry1.setSelected(tappedID.equals("1"));
        temperatureEntry2.setSelected(tappedID.equals("2"));
        temperatureEntry3.setSelected(tappedID.equals("3"));
        temperatureEntry4.setSelected(tappedID.equals("4"));

        temperatureEntry1b.setSelected(tappedID.equals("1b"));
        temperatureEntry2b.setSelected(tappedID.equals("2b"));
        temperatureEntry3b.setSelected(tappedID.equals("3b"));
        temperatureEntry4b.setSelected(tappedID.equals("4b"));
    }

    ///////////////////////////////////////////////////////////////
    // Animation code
    ///////////////////////////////////////////////////////////////

    private void changeCameraDistance() {
        int distance = 8000;
        // The value scales with screen density, for example 2.0 × 8000 = 16000. A larger camera
        // distance keeps the card's rotation from looking stretched.
        float scale = getResources().getDisplayMetrics().density * distance;
        mCardFrontLayout.setCameraDistance(scale);
        mCardBackLayout.setCameraDistance(scale);
    }

    private void loadAnimations() {

        // The out set rotates the face that is leaving and the in set the face that is arriving;
        // flipHeaterPlate sets their targets before each start.
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);

        mSetLeftIn.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // At the end of the in animation, flipping is allowed again and only the face
                // named by mIsBackVisible stays visible.
                flipButton.setEnabled(true);

                if(!mIsBackVisible) {
                    mCardBackLayout.setVisibility(View.GONE);
                    mCardFrontLayout.setVisibility(View.VISIBLE);
                }else {
                    mCardBackLayout.setVisibility(View.VISIBLE);
                    mCardFrontLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });

        mSetRightOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation)
            {
                // Both faces must be visible while they rotate past each other, and the flip
                // button is disabled so a second flip cannot start mid-animation.
                mCardBackLayout.setVisibility(View.VISIBLE);
                mCardFrontLayout.setVisibility(View.VISIBLE);
                flipButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });
    }

    private void findViews() {
        mCardBackLayout = findViewById(R.id.heaterplateSideB);
        mCardFrontLayout = findViewById(R.id.heaterplateSideA);
    }

    public void flipHeaterPlate(View v)
    {
        // Clearing the selection and temperatureValue stops the keypad from editing an entry on
        // the face being turned away.
        toggleButtons("0");

        temperatureValue = null;

        // Which face goes out depends on the current side; the flag is toggled right after both
        // animations start.
        if(!mIsBackVisible){
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        }else{
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }

    private String getFormattedTemp(String temp) {
        // Appends the unit to the digits, so "450" becomes "450°F" and "" gives the unit alone.
        return (temp + unit);
    }

    private String getTemperatureString(String temperatureValue) {
        // Turns shown text into bare digits: "450°F" gives "450", while "0°F" or unreadable text
        // gives "".
        Integer temperature = getTemperatureValue(temperatureValue);
        String temperatureString;

        if(temperature > 0){
            temperatureString = temperature.toString();
        } else {
            temperatureString ="";
        }

        return temperatureString;
    }

    /**
     * Parses the text before the first degree sign. Text with no degree sign, nothing before it
     * ("°F"), non-numeric text or a value of 0 or less all give 0; for example "-5°F" gives 0.
     */
    private Integer getTemperatureValue(String value) {
        Integer temperature = 0;

        if(!ScUtils.isBlank(value)) {

            if (value.contains("\u00B0")) {
                int i = value.indexOf("\u00B0");

                if (i > 0) {
                    String s = value.substring(0, i);
                    if (!ScUtils.isBlank(s)) {

                        try {
                            temperature = Integer.valueOf(s);
                        } catch (NumberFormatException e) {
                            // A parse failure, for example from " 45°F" with its leading space,
                            // becomes null here and then 0 below.
                            temperature = null;
                        }

                        if (temperature == null || temperature <= 0) {
                            temperature = 0;
                        }
                    }
                }
            }
        }

        return temperature;
    }
}
