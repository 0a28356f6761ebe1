/*
 * Shows the final review screen before a butt fusion, pressure test or electrofusion weld starts,
 * and decides when to move on to DataLoggingActivity. setupResults fills the parameter table from
 * FusionCalc and shows or hides rows for the current mode. updateUi and updateEfState re-read live
 * pressure, carriage substate and electrofusion processor state from cbManager to enable and
 * relabel the start button and drive a status dialog. A start click either sends a start request
 * to the machine and sets startButtonPressed, opens the UGSI confirmation panel, or goes straight
 * to logging. Once onContinueConfirmation runs, startButtonProcessed makes both update methods
 * return early.
 */
package com.renviren.datalogger6;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.renviren.datalogger6.ble.EfProcessorState;
import com.renviren.datalogger6.ble.EfProcessorUserState;
import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.CarriageSubState;
import com.renviren.datalogger6.model.EfPipeFitting;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FittingDims;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ReviewActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Status dialog, built on first use in showStatusDialog and then reused by show/hide;
	 * onDestroy dismisses it and clears the reference.
	 */
	private AlertDialog alertDialog2 = null;
	/**
	 * Keypad image inside carriageKpView; changeTheme swaps its drawable theme and restarts its
	 * blink animation.
	 */
	private ImageView keypadImage = null;

	/**
	 * Keypad layout inflated in onCreateInternal and used as the custom view of alertDialog2.
	 */
	private View carriageKpView;
	private Button startFusionButton = null;
	private ImageView imageViewKeypad;
	/**
	 * True once a start request has been sent to the machine; the update methods then watch for
	 * the state that moves to logging. The UGSI "no" button clears it.
	 */
	private boolean startButtonPressed = false;
	/**
	 * Set by onContinueConfirmation so later updateUi and updateEfState calls return early and
	 * logging is not started a second time.
	 */
	private boolean startButtonProcessed = false;
	/**
	 * Static, so it is shared by every instance; when true the start button is enabled whatever
	 * the heater or substate, and requestStartFusion goes straight to logging.
	 */
	public static boolean isCanDisconnected = false;

	/**
	 * True only for a fusion (not a pressure test) on a machine that reports itself as manual.
	 */
	private boolean isManualFusion = false;
	/**
	 * Starts at 1 and is replaced from AppPrefs only on nextgen machines; compared with the
	 * AppState COACH_ constants.
	 */
	private int coachLevel = 1;
	/**
	 * Set in setupResults; while true, updateUi holds the start button until the heater
	 * temperature is in range.
	 */
	private boolean isUKAuto = false;
	/**
	 * Inclusive heater bounds from FusionCalc; both stay zero until setupResults finds a fusion
	 * type.
	 */
	private BigDecimal minTemperatureInPreferredUnits = BigDecimal.ZERO;
	private BigDecimal maxTemperatureInPreferredUnits = BigDecimal.ZERO;

	private TextView strDimension;
	private TextView voltage;
	private TextView resistance;
	private TextView resistanceVariation;
	private TextView heatingSeconds;
	private TextView coolMinutes;
	private TableLayout socalLayout;
	private TextView socalFootnote;

	private TextView recHeaterTempRange;
	private TextView recBeadPressure;
	private TextView recSoakPressure;
	private TextView recHeatSoakTime;
	private TextView recOpenClosePressure;
	private TextView recOpenCloseTime;
	private TextView recFusePressure;
	private TextView recFuseTime;
	private TextView recCoolPressure;
	private TextView recCoolTime;

	private TextView currentPressureValue;
	private TableRow openCloseRow;
	private TableRow fuseRow;
	private TableRow coolRow;
	private TableRow heatSoakRow;
	private TableRow beadRow;
	private TableRow nextgenBeadRow;
	private TextView nextgenBeadsize;
	private TextView nextgenDisplacement;
	private TextView fuseLabel;
	private TextView coolLabel;
	private TextView beadupLabel;
	private TableRow astmMinBeadRow;
	private TableRow isoSingleHighRow;
	private TableRow heaterRow;
	private TableRow currentPressureRow;
	private TableRow minPipeRow;
	private TableRow ptestSpecRow;
	private TextView astmMinBeadSize;
	private TextView nonAstmMinBeadSize;
	private TextView recFinalBeadSize;

    private Button yesStartLogButton;
    private Button noStartLogButton;

    private LinearLayout prepareLayout;
    private LinearLayout ugsiReviewLayout;
    private LinearLayout pressureLayout;
    private LinearLayout electrofusionLayout;

    private TextView pipeSizeText;
	private TextView ptestSpecText;

    /**
     * Spec name from FusionCalc; selects the ASTM, OTHER, UGSI or ISO layout and the UGSI click
     * path. Null until setupResults finds a fusion type.
     */
    private String specName;
    private TextView finalNoticeMessage;

	// -----------------------------------------------------
	DialogInterface.OnClickListener cancelStartFusion = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
				requestStartFusionCancel();
			}
		}
	};

	@Override
	protected void updateUi() {
		super.updateUi();

		// Nothing is refreshed before onCreate has finished or after logging has been started.
		if (! activityCreated || this.startButtonProcessed) {
			return;
		}

		// Pressure is in psi: from the BLE sensor if one is used, otherwise from cbManager for
		// serial or CAN; a missing reading counts as 0.
		double currentPressure = 0.0d;
		if (AppState.useBtleSensor()) {
			if (MyBluetoothManager.sensor != null) {
				currentPressure = MyBluetoothManager.sensor.pressure; // psi
			}
		} else if (AppState.useSerialSensor() || AppState.useCanbus()) {
            Integer ipsi = (cbManager != null) ? cbManager.getCurrentPressureInPSI() : null;
            if (ipsi == null) ipsi = 0;
            currentPressure = ipsi;	// psi
        }

		// Only FUSION_VERIFY_WAITING supplies a message; in every other substate the dialog keeps
		// the text it already has.
		Integer messageId = null;
		if (AppState.useNextgenMachine()) {
			CarriageState state = (cbManager != null) ? cbManager.getCarriageState() : null;
			if (state != null) {
				CarriageSubState substate = state.getCarriageSubState();
				if (substate != null) {
					switch (substate) {
						case FUSION_VERIFY_WAITING:
							messageId = R.string.waiting_verify_button;
							break;
						default:
					}

					// do we allow start or not?
					boolean heaterReady = true;

					// UK auto fusions: do not allow start until heater temperature is within specification.
					if (this.isUKAuto && ! AppPrefs.getUKAutoHeaterOverrideFlag()) {
						// Bounds are inclusive and a missing reading fails: with min 400 and max
						// 450, 400 and 450 pass, 451 fails, null fails.
						BigDecimal heaterTemp = (cbManager != null) ? cbManager.getMeasuredHeaterTemperatureInUserUnits() : null;
						heaterReady = (heaterTemp != null)
								&& (heaterTemp.compareTo(this.minTemperatureInPreferredUnits) >= 0)
								&& (heaterTemp.compareTo(this.maxTemperatureInPreferredUnits) <= 0);
					}

					// Start needs a ready heater, the FUSION_REQUEST_WAITING substate and no
					// engaged e-stop, unless isCanDisconnected overrides all three.
					boolean allowStart;
					if (this.isCanDisconnected) {
						allowStart = true;
					} else {
						allowStart = heaterReady && (substate == CarriageSubState.FUSION_REQUEST_WAITING) && ! state.isEstopEngaged();
					}

					startFusionButton.setEnabled(allowStart);

					// Label priority is drag wait, then heater wait, then start: any substate
					// other than FUSION_REQUEST_WAITING shows the drag message even when the
					// heater is out of range.
					boolean dragActive = (substate != CarriageSubState.FUSION_REQUEST_WAITING);
					if (dragActive) {
						startFusionButton.setText(R.string.drag_measurement_waiting);
					} else {
						if (! heaterReady) {
							startFusionButton.setText(R.string.heater_temperature_waiting);
						} else {
							startFusionButton.setText(R.string.start_fusion);
						}
					}

					// For UGSI the start button only opens the confirmation panel, and the yes
					// button sends the start, so the yes button copies its enabled state and text.
					if (ScUtils.isNonBlank(specName) && specName.equals("UGSI")) {
						yesStartLogButton.setEnabled(startFusionButton.isEnabled());
						yesStartLogButton.setText(startFusionButton.getText());
					}

					// After a start request, each coach level moves to logging at its own point:
					// auto at HEAT_INIT_DELAY, fusion at any of six heater or bead-up substates,
					// manual at bead-up request or user heat movement.
					if (this.startButtonPressed && this.coachLevel == AppState.COACH_AUTO && substate == CarriageSubState.HEAT_INIT_DELAY) {
						onContinueConfirmation(true);
					} else if (this.startButtonPressed && this.coachLevel == AppState.COACH_FUSION) {
						if (substate == CarriageSubState.BEADUP_REQUEST_WAITING
								|| substate == CarriageSubState.INDEXER_OUT
								|| substate == CarriageSubState.HEATER_IN
								|| substate == CarriageSubState.BEAD_UP_SETUP
								|| substate == CarriageSubState.BEAD_UP_TIME
								|| substate == CarriageSubState.BEAD_UP_DISP1) {
							onContinueConfirmation(true);
						}
					} else if (this.startButtonPressed && this.coachLevel == AppState.COACH_MANUAL) {
						if (substate == CarriageSubState.BEADUP_REQUEST_WAITING
								|| substate == CarriageSubState.USER_HEAT_MOVEMENT_WAITING) {
							onContinueConfirmation(true);
						}
					}

					// Both flags are true only in FUSION_VERIFY_WAITING, so the dialog is shown
					// with the keypad blinking in that substate and hidden in all others.
					showStatusDialog(
							messageId,
							(substate.getState() == (CarriageSubState.FUSION_VERIFY_WAITING.getState())),
							(substate == CarriageSubState.FUSION_VERIFY_WAITING)
					);
				}
			}
		}

		// Readings below -100 psi show as zero; e.g. -150 shows the formatted 0.0 value, while -50
		// is shown as it is.
		if (currentPressure >= -100) {
			currentPressureValue.setText(PressureUtils.getFormattedPressureWithUserUnits(currentPressure));
		} else {
			currentPressureValue.setText(PressureUtils.getFormattedPressureWithUserUnits(0.0d));
			currentPressureValue.setText(PressureUtils.getFormattedPressureWithUserUnits(0.0d));
		}
	}	// updateUi

	// -----------------------------------------------------------------------------
	@Override
	protected void updateEfState() {
		// Runs the base update first; the rest applies only to Highland electrofusion.
		super.updateEfState();

		// Only Highland electrofusion uses the processor state. Once onContinueConfirmation has
		// started the logging screen, later broadcasts stop here, as in updateUi.
		if (! this.isHighlandElectrofusion || this.startButtonProcessed) {
			return;
		}

		// A missing manager, processor state or user state leaves the button and message as they
		// are.
		EfProcessorState state = (cbManager != null) ? cbManager.getEfProcessorState() : null;
		if (state == null) {
			return;
		}

		EfProcessorUserState userState = state.getUserState();
		if (userState == null) {
			return;
		}

		// The button is enabled only in START_READY, where it sends the weld request, and
		// VERIFY_SCRAPED_CLAMPED, where it asks for scrape confirmation.
		this.startFusionButton.setEnabled((userState == EfProcessorUserState.START_READY) || (userState == EfProcessorUserState.VERIFY_SCRAPED_CLAMPED));

		if (userState == EfProcessorUserState.VERIFY_SCRAPED_CLAMPED) {
			this.startFusionButton.setText("continue");
		} else {
			this.startFusionButton.setText(R.string.start);
		}

		// Reads the state from cbManager again and shows its user-facing text in place of the
		// prepare notice.
		String userStateString = cbManager.getEfProcessorState().getUserState().toUserString();
		this.finalNoticeMessage.setText(userStateString);

		// After the weld request, logging starts as soon as the processor reports WELDING.
		if (this.startButtonPressed) {
			if (state.getUserState() == EfProcessorUserState.WELDING) {
				onContinueConfirmation(true);
			}
		}
	}

	/**
	 * Builds the dialog once with a default fusion_status message and title, then on each call
	 * optionally switches the keypad theme, replaces the message and shows or hides it.
	 */
	private void showStatusDialog(Integer id, boolean showDialog, boolean keypadOn) {
		Integer titleId = R.string.fusion_status;
		String message = getString(R.string.fusion_status);

		// Applying KeypadButtonOn repaints the keypad image and restarts its blink on every call
		// with keypadOn set.
		if (keypadOn) {
			Resources.Theme theme = getResources().newTheme();
			theme.applyStyle(R.style.KeypadButtonOn, false);
			changeTheme(theme);
		}

		// Dialog work is skipped while the activity is finishing.
		if (!isFinishing()) {
			if (alertDialog2 == null) {
				alertDialog2 = new AlertDialog.Builder(this, R.style.alertDialog)
						.setIcon(R.drawable.vector_alert)
						.setMessage(message)
						.setView(carriageKpView)
						.setNegativeButton(R.string.cancel_start_fusion, cancelStartFusion)
						.create();

				String title = getResources().getString(titleId);
				if (ScUtils.isNonBlank(title)) {
					alertDialog2.setTitle(title.toUpperCase());
				}

				// The negative button exists only after the dialog is shown, so it is styled in
				// the show listener: green background, 22dp white text, 20px side margins.
				alertDialog2.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// style the negative button
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(20, 0, 20, 0);

						Drawable drawable = ContextCompat.getDrawable(ReviewActivity.this, R.drawable.vector_greenbutton);

						Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
						b.setBackground(drawable);
						b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
						b.setTextColor(Color.WHITE);
						b.setLayoutParams(params);
					}
				});
			}

			// If true, change dialog text
			if (id != null) {
				alertDialog2.setMessage(getString(id));
			}

			// If true, show dialog
			if (showDialog) {
				// Shows only when both flags are true; in every other case the dialog is hidden
				// but kept for reuse.
				if (keypadOn) {
					alertDialog2.show();
				} else {
					alertDialog2.hide();
				}
			} else {
				alertDialog2.hide();
			}
		}
	}

	/**
	 * Sends an abort for a pending start; without a manager it does nothing.
	 */
	private void requestStartFusionCancel() {
		if (cbManager != null) {
			cbManager.sendAbortFusionRequest(null);
		}
	}

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		// Binds views and sets defaults only; the table values are filled by setupResults, which
		// onResumeInternal calls.
		super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_review);

		MyMachine machine = AppPrefs.getMyMachine();
		// A null machine counts as not manual.
		this.isManualFusion = ! isPressureTest && (machine != null) && machine.isManualMachine();

		this.buttonLeft.setText(R.string.back);
		this.startFusionButton = (Button) findViewById(R.id.startButton);
		this.finalNoticeMessage = (TextView) findViewById(R.id.finalNoticeMessage);
		this.titleView.setText(R.string.final_review);
		this.subtitleView.setText(R.string.review_all_fusion_parameters);
		this.buttonRight.setText("");
		this.buttonRight.setVisibility(View.GONE);
		this.startFusionButton.setVisibility(View.VISIBLE);
		this.finalNoticeMessage.setVisibility(View.VISIBLE);
		this.finalNoticeMessage.setText(R.string.prepare_start_fusion);
		this.imageViewKeypad = (ImageView) findViewById(R.id.imageViewKeypad);
		this.imageViewKeypad.setVisibility(View.GONE);

		if (isPressureTest) {
			this.finalNoticeMessage.setText(R.string.prepare_pressure_test);
			this.startFusionButton.setText(R.string.start_pressure_test);
		}

		// events
		if (this.startFusionButton != null) {
			this.startFusionButton.setOnClickListener(this);
		}

		// matrix values
		this.recHeaterTempRange = (TextView) findViewById(R.id.recHeaterTempRange);
		this.recBeadPressure = (TextView) findViewById(R.id.recBeadPressure);
		this.recSoakPressure = (TextView) findViewById(R.id.recSoakPressure);
		this.recHeatSoakTime = (TextView) findViewById(R.id.recHeatSoakTime);
		this.recOpenClosePressure = (TextView) findViewById(R.id.recOpenClosePressure);
		this.recOpenCloseTime = (TextView) findViewById(R.id.recOpenCloseTime);
		this.recFusePressure = (TextView) findViewById(R.id.recFusePressure);
		this.recFuseTime = (TextView) findViewById(R.id.recFuseTime);
		this.recCoolPressure = (TextView) findViewById(R.id.recCoolPressure);
		this.recCoolTime = (TextView) findViewById(R.id.recCoolTime);

		// bounding for open close row
		this.openCloseRow = (TableRow) findViewById(R.id.openCloseRow);
		// bounding for fuse row
		this.fuseRow = (TableRow) findViewById(R.id.fuseRow);
		// bounding for cool row
		this.coolRow = (TableRow) findViewById(R.id.coolRow);
		// bounding for soak row
		this.heatSoakRow = (TableRow) findViewById(R.id.heatSoakRow);
		// bounding for bead row
		this.beadRow = (TableRow) findViewById(R.id.beadRow);

		// bounding for nextgen specific bead row
		this.nextgenBeadRow = (TableRow) findViewById(R.id.nextgenBeadRow);
		this.nextgenBeadsize = (TextView) findViewById(R.id.nextgenBeadsize);
		this.nextgenDisplacement = (TextView) findViewById(R.id.nextgenDisplacement);
		// The nextgen bead row starts hidden.
		this.nextgenBeadRow.setVisibility(View.GONE);

		this.fuseLabel = (TextView) findViewById(R.id.fuseLabel);
		this.coolLabel = (TextView) findViewById(R.id.coolLabel);
		this.beadupLabel = (TextView) findViewById(R.id.beadupLabel);

		this.astmMinBeadRow = (TableRow) findViewById(R.id.astmMinBeadRow);
		this.isoSingleHighRow = (TableRow) findViewById(R.id.isoSingleHighRow);

		// pressure test
		this.heaterRow = (TableRow) findViewById(R.id.heaterRow);
		this.currentPressureRow = (TableRow) findViewById(R.id.currentPressureRow);
		this.minPipeRow = (TableRow) findViewById(R.id.minPipeRow);
		this.ptestSpecRow = (TableRow) findViewById(R.id.ptestSpecRow);
		this.astmMinBeadSize = (TextView) findViewById(R.id.astmMinBeadSize);
		this.nonAstmMinBeadSize = (TextView) findViewById(R.id.nonAstmMinBeadSize);
		this.recFinalBeadSize = (TextView) findViewById(R.id.recFinalBeadSize);
        this.ugsiReviewLayout = (LinearLayout) findViewById(R.id.ugsiReviewLayout);
        this.prepareLayout = (LinearLayout) findViewById(R.id.prepareLayout);
        this.yesStartLogButton = (Button) findViewById(R.id.yesStartLogButton);
        this.noStartLogButton = (Button) findViewById(R.id.noStartLogButton);
        if (this.yesStartLogButton != null) {
			this.yesStartLogButton.setOnClickListener(this);
		}
        if (this.noStartLogButton != null) {
			this.noStartLogButton.setOnClickListener(this);
		}
        this.pressureLayout = (LinearLayout) findViewById(R.id.pressureLayout);
        this.electrofusionLayout = (LinearLayout) findViewById(R.id.electrofusionLayout);
		this.strDimension = (TextView) findViewById(R.id.strDimension);
		this.coolMinutes = (TextView) findViewById(R.id.coolMinutes);
		this.voltage = (TextView) findViewById(R.id.voltage);
		this.resistance = (TextView) findViewById(R.id.resistance);
		this.resistanceVariation = (TextView) findViewById(R.id.resistanceVariation);
		this.heatingSeconds = (TextView) findViewById(R.id.heatingSeconds);
		this.socalLayout = (TableLayout) findViewById(R.id.socalLayout);
		this.socalFootnote = (TextView) findViewById(R.id.socalFootnote);
		this.socalLayout.setVisibility(View.GONE);

		this.ugsiReviewLayout.setVisibility(View.GONE);
		this.electrofusionLayout.setVisibility(View.GONE);

		this.openCloseRow.setVisibility(View.VISIBLE);
		this.isoSingleHighRow.setVisibility(View.GONE);

		// default values if none
		this.currentPressureValue = (TextView) findViewById(R.id.currentPressureValue);
		this.currentPressureValue.setText("");
		this.recFuseTime.setText("");
		this.recCoolTime.setText("");

		// Inflated with no parent because it becomes the custom view of the status dialog.
		this.carriageKpView = getLayoutInflater().inflate(R.layout.carriage_keypad_layout, null);
		this.keypadImage = (ImageView) this.carriageKpView.findViewById(R.id.button1);

		// initial setup for keypad off
		ContextThemeWrapper context = new ContextThemeWrapper(ReviewActivity.this, R.style.KeypadButtonOff);
		Resources.Theme theme = context.getTheme();
		changeTheme(theme);

		this.pipeSizeText = (TextView) findViewById(R.id.pipeSizeText);
		this.ptestSpecText = (TextView) findViewById(R.id.ptestSpecText);
		this.currentPressureValue.setText("");

		if (this.helpButton != null) {
			this.helpButton.setVisibility(View.VISIBLE);
			// Help opens HelpActivity with the shift sequence video type.
			this.helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ReviewActivity.this, HelpActivity.class);
					i.setAction(Intent.ACTION_VIEW);
					i.putExtra("helpType", "shiftSeqVideo");
					ReviewActivity.this.startActivity(i);
				}
			});
		}

		if (AppState.useNextgenMachine()) {
			// Other machines keep the default coach level of 1.
			this.coachLevel = AppPrefs.getCoachLevel();
		}
	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();

		// Asks the welder for fresh state so updateEfState has current data.
		if (this.isHighlandElectrofusion && cbManager != null) {
			cbManager.requestRefreshWelder(null);
		}

		// setupResults runs before updateUi, so the first pass sees the current specName, heater
		// bounds and isUKAuto.
		setupResults();
		updateUi();
		updateEfState();
	}

	@Override
	protected void onPauseInternal() {
		super.onPauseInternal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing during destroy may throw; any exception is ignored so teardown continues.
		try {
			if (this.alertDialog2 != null) {
				this.alertDialog2.dismiss();
				this.alertDialog2 = null;
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * The drawable is resolved against the given theme, so the KeypadButtonOn and KeypadButtonOff
	 * styles change how it looks. Alpha runs 0.5 to 0 over 500 ms, then reverses, with no repeat
	 * limit, so one full blink takes 1 s.
	 */
	private void changeTheme(Resources.Theme theme) {
		Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vector_kpst1, theme);
		this.keypadImage.setImageDrawable(drawable);
		Animation animation = new AlphaAnimation(0.5F, 0.0F);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.REVERSE);
		this.keypadImage.startAnimation(animation);
	}

	/**
	 * If FusionCalc cannot be built, f stays null and the table is left as it is, but the
	 * mode-specific layout below still runs.
	 */
	protected void setupResults() {
		FusionCalc f = null;
		try {
			f = new FusionCalc();
		} catch (Exception e) {
		}
		this.socalLayout.setVisibility(View.GONE);

		if (f != null && f.isFusionType()) {
			this.specName = f.getSpecName();
			this.recHeaterTempRange.setText(f.getHeaterTempRangeAndUnit());

			this.minTemperatureInPreferredUnits = f.getMinTemperatureInPreferredUnits();
			this.maxTemperatureInPreferredUnits = f.getMaxTemperatureInPreferredUnits();

			this.recOpenClosePressure.setText("");
			if (f.getRecBeadPressureFormatted() != null) {
				this.recBeadPressure.setText(f.getRecBeadPressureFormatted());
			}
			if (f.getRecSoakPressureFormatted() != null) {
				this.recSoakPressure.setText(f.getRecSoakPressureFormatted());
				// SoCal marks the soak pressure with an asterisk and shows the footnote table.
				if (isSocal) {
					this.recSoakPressure.setText("* " + f.getRecSoakPressureFormatted());
					this.socalLayout.setVisibility(View.VISIBLE);
					this.socalFootnote.setText ("* HEAT/SOAK PRESSURE SHOWN ON SOCAL FUSION CARD INCLUDES 30 PSI PRESSURE ADJUSTMENT.");
				}
			}

			// hide the fuse row when there is no fuse pressure (unless manual)
			boolean fuseShown = false;
			// Reads as isManualFusion || (fuse pressure present and > 0). If that holds but the
			// fuse time is blank, the row keeps its earlier visibility.
			if (this.isManualFusion || f.getFuseIFPpsi() != null && f.getFuseIFPpsi() > 0.0d) {
				if (ScUtils.isNonBlank(f.getRecFuseTime())) {
					this.fuseRow.setVisibility(View.VISIBLE);
					if (f.getRecFusePressureFormatted() != null) {
						this.recFusePressure.setText(f.getRecFusePressureFormatted());
					}
					this.recFuseTime.setText(f.getRecFuseTime());
					fuseShown = true;
				}
			} else {
				this.fuseRow.setVisibility(View.GONE);
				this.recFusePressure.setText("");
				this.recFuseTime.setText("");
			}
			boolean coolShown = false;
			// Unlike fuse, a cool pressure of exactly 0 still shows the row, provided a cool time
			// exists.
			if (f.getCoolIFPpsi() != null && f.getCoolIFPpsi() >= 0.0 && ScUtils.isNonBlank(f.getRecCoolTime())) {
				if (ScUtils.isNonBlank(f.getRecCoolTime())) {
					this.coolRow.setVisibility(View.VISIBLE);
					if (f.getRecCoolPressureFormatted() != null) {
						this.recCoolPressure.setText(f.getRecCoolPressureFormatted());
					}
					this.recCoolTime.setText(f.getRecCoolTime());
					coolShown = true;
				}
			} else {
				this.coolRow.setVisibility(View.GONE);
				this.recCoolPressure.setText("");
				this.recCoolTime.setText("");
			}

			// When exactly one of fuse and cool is shown, both labels read fuse_cool; when both
			// are shown each gets its own label.
			if ((fuseShown && ! coolShown) || (! fuseShown && coolShown)) {
				this.fuseLabel.setText(R.string.fuse_cool);
				this.coolLabel.setText(R.string.fuse_cool);
			} else {
				if (fuseShown) {
					this.fuseLabel.setText(R.string.fuse);
				}
				if (coolShown) {
					this.coolLabel.setText(R.string.cool);
				}
			}

			this.isoSingleHighRow.setVisibility(View.GONE);
			if (ScUtils.isNonBlank(this.specName)) {
				// ASTM covers the F2620 and F3372 prefixes and the exact PPI_TR_33 name.
				boolean astm = this.specName.startsWith("BUTT_ASTM_F2620") || this.specName.equals("PPI_TR_33") || this.specName.startsWith("BUTT_ASTM_F3372");

				if (astm) {
					this.nonAstmMinBeadSize.setText("");
					this.astmMinBeadRow.setVisibility(View.VISIBLE);
					this.astmMinBeadSize.setVisibility(View.VISIBLE);
					this.astmMinBeadSize.setText(f.getRecBeadSize());
				} else if (this.specName.equals("OTHER")) {
					// OTHER also drops the open/close row and shows no minimum bead size.
					this.openCloseRow.setVisibility(View.GONE);
					this.nonAstmMinBeadSize.setText("");
					this.astmMinBeadRow.setVisibility(View.GONE);
					this.astmMinBeadSize.setVisibility(View.GONE);
				} else if (this.specName.equals("UGSI")) {
					this.nonAstmMinBeadSize.setText("");
					this.astmMinBeadRow.setVisibility(View.GONE);
					this.astmMinBeadSize.setVisibility(View.GONE);
					this.beadRow.setVisibility(View.VISIBLE);
					this.fuseRow.setVisibility(View.VISIBLE);
					this.heatSoakRow.setVisibility(View.GONE);
					this.coolRow.setVisibility(View.GONE);
					this.recFuseTime.setVisibility(View.GONE);
					this.beadupLabel.setText(R.string.heat);
					this.fuseLabel.setText(R.string.fuse_cool);
				} else {
					this.astmMinBeadRow.setVisibility(View.GONE);
					this.astmMinBeadSize.setVisibility(View.GONE);
					// ISO single high IP puts the T1 bead size in the main cell and shows the
					// final bead size in its own row.
					if(this.specName.startsWith("BUTT_ISO21307_SINGLE_HIGH_IP")) {
						this.nonAstmMinBeadSize.setText(f.getRecT1BeadSize());
						this.isoSingleHighRow.setVisibility(View.VISIBLE);
						this.recFinalBeadSize.setText(f.getRecBeadSize());
					} else {
						this.nonAstmMinBeadSize.setText(f.getRecBeadSize());
					}
				}
			}

			// coachLevel was already set in onCreateInternal, so only UK specs on fusion or auto
			// coaching hold the start for heater temperature.
			this.isUKAuto = f.isUKSpecification() && ((this.coachLevel == AppState.COACH_FUSION) || (this.coachLevel == AppState.COACH_AUTO));

			this.recHeatSoakTime.setText(f.getRecSoakTime());
			// not needed for ef
			if (! isElectrofusion) {
				// drop missing pressures or times
				if (ScUtils.isNonBlank(f.getRecFusePressureFormatted())) {
					this.recFuseTime.setText(f.getRecFuseTime());
				}
				if (ScUtils.isNonBlank(f.getRecCoolPressureFormatted())) {
					this.recCoolTime.setText(f.getRecCoolTime());
				}

				// The soak row is hidden when FusionCalc gives no soak time.
				if (ScUtils.isBlank(f.getRecSoakTime())) {
					this.heatSoakRow.setVisibility(View.GONE);
				}
			}
			this.recOpenCloseTime.setText(f.getRecOpenCloseTime());
		}

		this.ptestSpecRow.setVisibility(View.GONE);
		this.minPipeRow.setVisibility(View.GONE);

		// Manual fusion keeps the pressure table without live pressure; the bead row stays only
		// for SoCal.
		if (this.isManualFusion) {
			this.currentPressureRow.setVisibility(View.GONE);
			this.electrofusionLayout.setVisibility(View.GONE);
			this.pressureLayout.setVisibility(View.VISIBLE);

			// bead row only on socal
			if (!isSocal) {
				this.beadRow.setVisibility(View.GONE);
			}

		} else if (isElectrofusion) {	// ef: hide pressure layout and show barcode fields
			this.pressureLayout.setVisibility(View.GONE);
			this.electrofusionLayout.setVisibility(View.VISIBLE);

			EfPipeFitting fitting = AppPrefs.getEfPipeFitting();
			// Fitting values are shown only after a barcode scan. The patterns add literal units,
			// e.g. 40 volts gives "40 V" and 1200 seconds gives "1,200 s".
			if (fitting.getScannedBarcode()) {

				this.strDimension.setText(FittingDims.getDimensionString(fitting));

				DecimalFormat df = new DecimalFormat("### V");
				String s = df.format(fitting.getVoltage());
				this.voltage.setText(s);

				df = new DecimalFormat("### Ohm");
				s = df.format(fitting.getResistance());
				this.resistance.setText(s);

				this.resistanceVariation.setText(fitting.getResistanceVariation());

				df = new DecimalFormat("###,### s");
				s = df.format(fitting.getHeatingSeconds());
				this.heatingSeconds.setText(s);

				df = new DecimalFormat("###,### m");
				s = df.format(fitting.getCoolMinutes());
				this.coolMinutes.setText(s);
			}

		} else {
			this.pressureLayout.setVisibility(View.VISIBLE);
			this.electrofusionLayout.setVisibility(View.GONE);

			// Pressure test uses INVISIBLE for several fusion rows so they keep their space, and
			// GONE for others so those collapse.
			if (isPressureTest) {
				this.currentPressureRow.setVisibility(View.VISIBLE);
				this.minPipeRow.setVisibility(View.VISIBLE);
				this.ptestSpecRow.setVisibility(View.VISIBLE);
				this.heaterRow.setVisibility(View.INVISIBLE);
				this.beadRow.setVisibility(View.INVISIBLE);
				this.recFusePressure.setVisibility(View.INVISIBLE);
				this.recCoolPressure.setVisibility(View.INVISIBLE);
				this.heatSoakRow.setVisibility(View.INVISIBLE);
				this.astmMinBeadRow.setVisibility(View.GONE);
				this.isoSingleHighRow.setVisibility(View.GONE);
				this.fuseRow.setVisibility(View.INVISIBLE);
				this.coolRow.setVisibility(View.GONE);
				this.openCloseRow.setVisibility(View.GONE);

				// Pipe size is shown as the zero-suppressed number followed by the unit
				// abbreviation.
				PipeSize pipeSize = AppPrefs.getPipeSize(false, false);
				String pipeUnits = pipeSize.getPipeUnits();
				String zsp = ScUtils.getZeroSuppress(pipeSize.getPipeSize());
				this.pipeSizeText.setText(zsp + PipeUtils.getPipeUnitAbbrevLabel(pipeUnits));

				this.ptestSpecText.setText(AppPrefs.getPtestSpecDescription());

			} else {
				this.currentPressureRow.setVisibility(View.VISIBLE);
			}
		}
	}	// setupResults

	@Override
	public void onClick(View v) {
		// For the start button, UGSI takes priority over the machine checks: it only swaps in the
		// confirmation panel.
		if (v.getId() == this.startFusionButton.getId()) {
			if (ScUtils.isNonBlank(this.specName) && this.specName.equals("UGSI")) {
				this.ugsiReviewLayout.setVisibility(View.VISIBLE);
				this.prepareLayout.setVisibility(View.GONE);

			} else if (AppState.useNextgenMachine()) {
				requestStartFusion();

			} else if (this.isHighlandElectrofusion) {
				requestStartHighlandWeld();

			} else {
				onContinueConfirmation(true);
			}

		} else if (v.getId() == this.yesStartLogButton.getId()) {
			// Yes on the UGSI panel sends the start on nextgen machines and otherwise goes
			// straight to logging.
			if (AppState.useNextgenMachine()) {
				requestStartFusion();
			} else {
				onContinueConfirmation(true);
			}

		} else if (v.getId() == this.noStartLogButton.getId()) {
			// No cancels a pending start only when one was sent, then restores the prepare panel.
			if (this.startButtonPressed) {
				requestStartFusionCancel();
			}
			this.startButtonPressed = false;
			this.prepareLayout.setVisibility(View.VISIBLE);
			this.ugsiReviewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Continue Confirm Dialog confirm click.
	 */
	public void onContinueConfirmation(boolean confirmed) {
		if (confirmed) {
			// Set before the launch so any later update call returns early.
			this.startButtonProcessed = true;
			Intent i = new Intent(ReviewActivity.this,
					DataLoggingActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	/**
	 * Sends the known parameters, waits briefly with ScUtils.sleep(10), then sends the start
	 * request; the pressed flag is set only when a manager exists.
	 */
	private void requestStartFusion() {
		if (cbManager != null) {
			cbManager.sendKnownParameters();
			ScUtils.sleep(10);
			cbManager.sendStartFusionRequest(null);
			this.startButtonPressed = true;

			if (this.isCanDisconnected) {
				onContinueConfirmation(true);
			}
		}
	}

	// ----------- highland
	private void requestStartHighlandWeld() {
		// VERIFY_SCRAPED_CLAMPED asks for scrape confirmation, START_READY sends the weld request
		// and marks start as pressed, and any other state does nothing.
		if (cbManager == null || ! this.isHighlandElectrofusion) {
			return;
		}

		EfProcessorState state = cbManager.getEfProcessorState();
		if (state == null) {
			return;
		}

		EfProcessorUserState userState = state.getUserState();
		if (userState == null) {
			return;
		}

		if (userState == EfProcessorUserState.VERIFY_SCRAPED_CLAMPED) {
			confirmStartHighlandWeld();

		} else if (userState == EfProcessorUserState.START_READY) {
			this.cbManager.requestStartHighlandWeld(null);
			this.startButtonPressed = true;
		}
	}

	private void confirmStartHighlandWeld() {
		// Yes reports the scrape as verified and calls updateEfState at once to refresh the button
		// and message; No only closes the dialog.
		showDialogYesNo(R.string.verify_ef_scraped, R.string.verify_ef_scraped_message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						cbManager.requestScrapedVerified(null);
						updateEfState();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
				}
			}
		});
	}
}
