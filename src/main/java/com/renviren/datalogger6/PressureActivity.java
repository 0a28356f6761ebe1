/*
 * Drives the pressure setup screen of a fusion workflow: it shows and stores bead, soak, fuse and
 * cool pressures plus the drag pressure, and on nextgen machines it runs drag measurement with the
 * carriage. onCreateInternal picks ifp or force mode, sets up rows for the fusion specification
 * and saves an initial PipePressure to AppPrefs. onResumeInternal sizes the carriage bar for the
 * carriage model and refreshes the pressure labels. updateUi reads the live sensor or carriage
 * state, switches between the normal and manual drag layouts, and shows or hides the drag status
 * dialogs. Clicks and manual seek changes send drag requests through cbManager and write the
 * chosen drag back to AppPrefs, which holds the state shared across these steps.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.CarriageSubState;
import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.FittingShapeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.FusionSpecRule;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.CircularSeekBar;
import com.renviren.datalogger6.view.SmartButton;

import java.text.DecimalFormat;

/**
 * Implements both the view click listener and the circular seek listener, so one onClick serves
 * every button and one onProgressChanged serves the manual seek.
 */
public class PressureActivity extends BaseActivity implements
		View.OnClickListener, CircularSeekBar.OnCircularSeekBarChangeListener {

	@SuppressWarnings("unused")
	private static final String TAG = PressureActivity.class.getSimpleName();

	/**
	 * Starts true and is cleared in onCreateInternal for sidewall fittings that use the label
	 * method, or for manual-fusion machines; it decides whether labels, stored pressures and the
	 * Next validation use ifp or force values.
	 */
	private boolean isIfp = true;

	private TextView pressureLabel;
	private LinearLayout linearPressureLayout;
	private LinearLayout pressureLayout;
	private FrameLayout dragLayout;
	private TableRow beadRow;
	private TableRow soakRow;
	private TableRow fuseRow;
	private TableRow coolRow;
	private TableRow measureDragRow;
	private TableRow measuredDragRow;
	private TableRow previousDragRow;
	private TableRow measureManualDragRow;
	private Button beadButton;
	private Button soakButton;
	private Button fuseButton;
	private Button coolButton;
	private ImageView keypadImage;
	private LinearLayout manualDragLayout;
	private LinearLayout manualDragMessageLayout;
	private TextView recenterMessage;
	private TextView confirmButtonMessage;
	private CircularSeekBar manualDragSeek;
	private SmartButton measureDragButton;
	private SmartButton measureManualDragButton;
	private Button measuredDragButton;
	private Button previousDragButton;
	private Button adjustDragButton;
	private Button zeroDragButton;
	private Button confirmManualDragButton;
	private Button pressureBtnDown;
	private Button pressureBtnUp;
	private Button manualBtnDown;
	private Button manualBtnUp;
	private SeekBar carriageBar;
	private TextView dragSeekValue;
	private TextView carriageBarValue;
	private TextView measuredDragValue;
	private TextView previousDragValue;
	private TextView selectedDragValue;
	private TextView fusePressureValue;

	private View carriageKpView;
	/**
	 * alertDialog1 is the plain drag status dialog and alertDialog2 is the same dialog with the
	 * keypad graphic as its body; both are built lazily in showStatusDialog, reused across
	 * refreshes, and dismissed in onPauseInternal and onDestroy.
	 */
	private AlertDialog alertDialog1 = null;
	private AlertDialog alertDialog2 = null;
	private ImageView imageViewKeypad;
	private TextView beadPressureValue;
	private TextView soakPressureValue;
	private TextView coolPressureValue;

	/**
	 * Thumb drawables for the carriage bar, chosen in updateUi: L while the carriage is closing, R
	 * while it is opening, N otherwise.
	 */
	private Drawable carriageL, carriageN, carriageR;

	private int prevBarProgress;
	private RelativeLayout parentPressureLayout;
	/**
	 * Padding values read from dimensions in onCreateInternal; updateUi switches the top value
	 * between parentLayoutTop and parentLayoutTopNoSubtitle depending on whether the subtitle is
	 * hidden.
	 */
	private int parentLayoutTop;
	private int parentLayoutTopNoSubtitle;
	private int parentLayoutBottom;
	private int parentLayoutLeft;
	private int parentLayoutRight;

	/**
	 * Latest sensor reading set by updateUi, with readings below -100 replaced by 0; the measured
	 * drag button copies it into the selected drag.
	 */
	private Double measuredPressurePSI = 0.0d; // in PSI
	/**
	 * Drag stored in AppPrefs from an earlier run, loaded in onCreateInternal and used by the
	 * previous drag button.
	 */
	private Double previousPressurePSI = 0.0d; // in PSI
	/**
	 * Drag the user has chosen; onClick and updateUi write it into the stored PipePressure, and
	 * measurement requests reset it to 0 until the carriage reports a value.
	 */
	private Double selectedDragPressurePSI = 0.0d; // in PSI: pipePressure.getDragPsi()
	
	private FusionType fusionType;
	private boolean isManualFusion = false;
	
	/**
	 * Carriage travel range in machine position units; onResumeInternal sets both values per
	 * carriage model, and the bar max becomes their difference. An unlisted model keeps min 0 and
	 * max 100, which gives a bar of 100.
	 */
	private int carriageBarMax = 100;
	private int carriageBarMin;
	/**
	 * Manual drag display: updateUi divides a raw value such as 1525 by 100, so it shows as 15.25;
	 * the pattern allows at most two decimals and adds grouping commas, so 1500.5 shows as
	 * 1,500.5.
	 */
	private final DecimalFormat dragSeekFormat = new DecimalFormat("###,##0.##");
	/**
	 * Formats the carriage bar progress, which is an offset from carriageBarMin rather than the
	 * absolute position, as whole millimetres such as 115 mm.
	 */
	private final DecimalFormat carriageBarFormat = new DecimalFormat("###,##0 mm");

	/**
	 * Refreshes the screen from live hardware and returns early while activityCreated is false.
	 * The measured drag comes from the BLE sensor pressure when BLE is selected, or from
	 * cbManager's current PSI for serial or CAN bus, and stays 0 if neither source is present.
	 * Only nextgen machines with a non-null carriage state and sub-state get the carriage bar,
	 * manual drag controls and status dialog updates.
	 */
	@Override
	protected void updateUi() {
		super.updateUi();
		if (!activityCreated) {
			return;
		}

		double curPipeDragPressure = 0.0d;
		if (AppState.useBtleSensor()) {
			if (MyBluetoothManager.sensor != null) {
				// Have BLE sensor, so use it
				curPipeDragPressure = MyBluetoothManager.sensor.pressure;
			}
		} else if (AppState.useSerialSensor() || AppState.useCanbus()) {
			// A missing manager and a null reading both give 0, so a lost reading overwrites the
			// measured value with 0 instead of keeping the last one.
			Integer fp = (cbManager != null) ? cbManager
					.getCurrentPressureInPSI() : null;
			if (fp == null) {
				fp = 0;
			}
			curPipeDragPressure = fp.doubleValue();
		}

		if (AppState.useNextgenMachine()) {
			CarriageState cs = (cbManager != null) ? cbManager
					.getCarriageState() : null;
			if (cs != null) {
				CarriageSubState carriageSubState = cs.getCarriageSubState();
				if (carriageSubState != null) {
					// Both verify-waiting sub-states replace the sub-state text with a prompt to
					// press the verify button; every other sub-state shows its own user string.
					String dragStatusMessage = carriageSubState == CarriageSubState.DRAG_VERIFY_WAITING || carriageSubState == CarriageSubState.MANUAL_DRAG_VERIFY_WAITING ?
							getString(R.string.waiting_verify_button) : carriageSubState.toUserString();

					// The manual drag layout replaces the normal pressure layout only in
					// MANUAL_DRAG_INIT or MANUAL_DRAG while the estop is not engaged; the right
					// nav button becomes invisible rather than gone, so it keeps its place in the
					// layout.
					boolean showManualDragLayout = (  carriageSubState == CarriageSubState.MANUAL_DRAG_INIT || 
							carriageSubState == CarriageSubState.MANUAL_DRAG) && !cs.isEstopEngaged();
					// hide "normal" layout if manual drag layout visible
					linearPressureLayout.setVisibility(showManualDragLayout ? View.GONE : View.VISIBLE); 
					manualDragLayout.setVisibility(showManualDragLayout ? View.VISIBLE:View.GONE); 
					buttonRight.setVisibility(showManualDragLayout ? View.INVISIBLE:View.VISIBLE); 

					if (cbManager.getCarriageState().isCarriageClosing()) {
						carriageBar.setThumb(carriageL);
					} else if (cbManager.getCarriageState().isCarriageOpening()) {
						carriageBar.setThumb(carriageR);
					} else {
						carriageBar.setThumb(carriageN);
					}
					if (cbManager.getCarriageState().getCarriagePosition() != null) {
						// Example with a 630 carriage (min 485, bar max 485): position 600 gives
						// 115, position 400 gives -85 and is clamped to 0, and position 1000 gives
						// 515 and is clamped to 485. A null position leaves the bar and its label
						// unchanged.
						int carriageBarProgress = cbManager.getCarriageState().getCarriagePosition() - carriageBarMin;
						if (carriageBarProgress < 0) {
							carriageBarProgress = 0;
						}
						if (carriageBarProgress > carriageBar.getMax()) {
							carriageBarProgress = carriageBar.getMax();
						}
						carriageBar.setProgress(carriageBarProgress);
						carriageBarValue.setText(carriageBarFormat.format(carriageBarProgress));
					}
					// All of these rules are blocked while the estop is engaged. Auto measure is
					// allowed only in DRAG_REQUEST_WAITING. Manual measure is allowed in
					// DRAG_REQUEST_WAITING or FUSION_REQUEST_WAITING with the carriage toggle
					// centred. Confirm is allowed in MANUAL_DRAG with the toggle centred. The seek
					// and step buttons work only while the toggle is off centre, which is also
					// when the recenter message shows.
					boolean newAutoMeasureEnabled = carriageSubState == CarriageSubState.DRAG_REQUEST_WAITING
							&& !cs.isEstopEngaged(); 
					boolean newManualMeasureEnabled = (carriageSubState == CarriageSubState.DRAG_REQUEST_WAITING || 
							carriageSubState == CarriageSubState.FUSION_REQUEST_WAITING)
							&& cs.isCarriageToggleCentered()
							&& !cs.isEstopEngaged(); 
					boolean newManualConfirmDragVisible = carriageSubState == CarriageSubState.MANUAL_DRAG
							&& cs.isCarriageToggleCentered()
							&& !cs.isEstopEngaged(); 
					boolean newSeekEnable = !cs.isCarriageToggleCentered() && !cs.isEstopEngaged(); 
					
					measureDragButton.setEnabled(newAutoMeasureEnabled);
					measureManualDragButton.setEnabled(newManualMeasureEnabled);
					confirmManualDragButton.setEnabled(newManualConfirmDragVisible);
					recenterMessage.setVisibility(newSeekEnable ? View.VISIBLE : View.GONE);
					confirmButtonMessage.setVisibility(newManualConfirmDragVisible ? View.VISIBLE : View.GONE);

					// Do the separation aesthetics to make room for the manual seekbar
					if (showManualDragLayout) {
						// The top padding follows the subtitle: parentLayoutTopNoSubtitle while it
						// is gone and parentLayoutTop while it is visible.
						titleView.setText(R.string.manual_drag_title);
						subtitleLayout.setVisibility(View.GONE); 
						parentPressureLayout.setPadding(parentLayoutLeft, parentLayoutTopNoSubtitle, parentLayoutRight, parentLayoutBottom);
					} else {
						titleView.setText(R.string.pressures);
						subtitleLayout.setVisibility(View.VISIBLE); 
						parentPressureLayout.setPadding(parentLayoutLeft, parentLayoutTop, parentLayoutRight, parentLayoutBottom);
					}

		            // Set/clear the manual drag button states
					manualDragSeek.setEnabled(newSeekEnable);
					manualDragSeek.setIsTouchEnabled(newSeekEnable);
					manualBtnUp.setEnabled(newSeekEnable);
					manualBtnDown.setEnabled(newSeekEnable);

					// update the seek control with actual pressure setting from the machine
					if (newManualMeasureEnabled || newManualConfirmDragVisible) {
						// Syncing needs the toggle centred, and in that case the seek and step
						// buttons are disabled, so the machine value never moves the seek while
						// the user can adjust it.
						int dragPressure = cbManager.getCarriageState().getLowPrvDC();
						manualDragSeek.setProgress(dragPressure, false);
		                dragSeekValue.setText(dragSeekFormat.format((double) dragPressure / 100.0));
					}
					
					// Set the zero based on auto drag button
					if (!measureDragButton.isEnabled()) {
						// The zero button follows the auto measure button: while measuring is not
						// allowed it shows as reset, and while measuring is allowed it is hidden
						// but keeps its space.
						zeroDragButton.setVisibility(View.VISIBLE);
						zeroDragButton.setText(R.string.reset);
					} else {
						zeroDragButton.setVisibility(View.INVISIBLE);
					}
					
					// Update the selected drag pressure from the carriage
					if (carriageSubState == CarriageSubState.PIPES_NO_SLIP ||
							carriageSubState == CarriageSubState.FUSION_REQUEST_WAITING ) {
						PipePressure pipePressure = AppPrefs.getPipePressure();

						// Save the drag reported by the carriage
						int dragPressurePSI = cs.getDragPressure();
						selectedDragPressurePSI = (double) dragPressurePSI; 
						pipePressure.setDragPsi(selectedDragPressurePSI);
						AppPrefs.setPipePressure(pipePressure);

						selectedDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(selectedDragPressurePSI));
						// Clear the previous drag on the machine
						cbManager.sendPreviousDrag(null, false, 0);
						ScUtils.sleep(20);
					} else {
						// Any other sub-state hides the manual pressure adjust buttons and shows
						// both measure buttons; their enabled state was already set above.
						adjustDragButton.setVisibility(View.GONE);
						pressureBtnDown.setVisibility(View.GONE);
						pressureBtnUp.setVisibility(View.GONE);
						measureDragButton.setVisibility((View.VISIBLE));
						measureManualDragButton.setVisibility((View.VISIBLE));
					}
					
					// Java binds && tighter than ||, so this is true for sub-states numbered from
					// DRAG_VERIFY_WAITING up to but not including FUSION_REQUEST_WAITING, and for
					// MANUAL_DRAG_VERIFY_WAITING, MANUAL_DRAG_PRESSURE_CALC and NEXT_STATE_5 by
					// exact value.
					boolean isDragStatus = carriageSubState.getState() >= CarriageSubState.DRAG_VERIFY_WAITING.getState() &&
							carriageSubState.getState() < CarriageSubState.FUSION_REQUEST_WAITING.getState() ||
							carriageSubState.getState() == CarriageSubState.MANUAL_DRAG_VERIFY_WAITING.getState() ||
							carriageSubState.getState() == CarriageSubState.MANUAL_DRAG_PRESSURE_CALC.getState() ||
							carriageSubState.getState() == CarriageSubState.NEXT_STATE_5.getState() ;
					// Called on every refresh: a false second argument hides both dialogs, and the
					// third argument picks the dialog with the keypad graphic for the two
					// verify-waiting sub-states.
					showStatusDialog(dragStatusMessage,
							isDragStatus, // show the dialog if in this range of states
							carriageSubState == CarriageSubState.DRAG_VERIFY_WAITING ||
							carriageSubState == CarriageSubState.MANUAL_DRAG_VERIFY_WAITING
							);
				}
			}
		}

		// Readings below -100 are treated as invalid and shown as zero
		if (curPipeDragPressure >=-100){
			// Example: a reading of -100 is kept and shown, while -100.5 is replaced by 0.
			measuredPressurePSI = curPipeDragPressure;
			measuredDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(measuredPressurePSI));
		}
		else{
			measuredPressurePSI = 0.0d;
			measuredDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(measuredPressurePSI));
		}
	}

	/**
	 * The drag status string is both the starting message and the upper-cased title of both
	 * dialogs.
	 */
	private static final int TITLE_DIALOG = R.string.drag_status;
	/**
	 * Shows one of the two cached drag status dialogs or hides both. A non-null msg replaces the
	 * message on both dialogs. When showDialog is false both are hidden; otherwise alternateDialog
	 * picks alertDialog2 with the keypad view and hides alertDialog1, or the reverse. Hiding keeps
	 * each dialog object, so repeated refreshes reuse them instead of building new ones.
	 */
	private void showStatusDialog(String msg, boolean showDialog, boolean alternateDialog)
	{
		AlertDialog alertDialog = null;
		int idx = showDialog ? 0 : 1; // show or cancel dialog
    	String dialogMsg = getString(TITLE_DIALOG);
    	// When the keypad dialog is about to show, the keypad graphic is redrawn with the on
    	// theme; onCreateInternal starts it with the off theme.
    	if (alternateDialog && showDialog) {
	        Resources.Theme theme = this.getResources().newTheme();
	        theme.applyStyle(R.style.KeypadButtonOn, false);
	        changeTheme(theme);
	    }
		// Nothing is built, shown or hidden once the activity is finishing, because showing a
		// dialog on a finishing activity's window can fail.
		if (!isFinishing()) {
			if (alertDialog1 == null) {
				alertDialog1 = new AlertDialog.Builder(this,R.style.alertDialog)
					.setIcon(R.drawable.vector_alert)
					.setMessage(dialogMsg)
					.setNegativeButton(R.string.cancel_drag, cancelDrag)
					.create();
		        String dialogTitle = this.getResources().getString(TITLE_DIALOG);
		        if (ScUtils.isNonBlank(dialogTitle)) 
					alertDialog1.setTitle(dialogTitle.toUpperCase());
				// Runs each time the dialog shows and styles its cancel button with a green
				// background, white 22dp text and 20 pixel side margins.
				alertDialog1.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						
						llParams.setMargins(20, 0, 20, 0);
						Drawable greenVector = ContextCompat.getDrawable(PressureActivity.this, R.drawable.vector_greenbutton);
						Button negativeButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
						negativeButton.setBackground(greenVector);
						negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
						negativeButton.setTextColor(Color.WHITE);
						negativeButton.setLayoutParams(llParams);
					}
				});
			}
			if (alertDialog2 == null) {
				// Same setup as alertDialog1, except that the body is the keypad view inflated
				// once in onCreateInternal; because this dialog is built only once, the view gets
				// a single parent.
				alertDialog2 = new AlertDialog.Builder(this,R.style.alertDialog)
					.setIcon(R.drawable.vector_alert)
					.setMessage(dialogMsg)
					.setView(carriageKpView)
					.setNegativeButton(R.string.cancel_drag, cancelDrag)
					.create();
		        String dialogTitle = this.getResources().getString(TITLE_DIALOG);
		        if (ScUtils.isNonBlank(dialogTitle)) 
					alertDialog2.setTitle(dialogTitle.toUpperCase());
				alertDialog2.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						
						llParams.setMargins(20, 0, 20, 0);
						Drawable greenVector = ContextCompat.getDrawable(PressureActivity.this, R.drawable.vector_greenbutton);
						Button negativeButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
						negativeButton.setBackground(greenVector);
						negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
						negativeButton.setTextColor(Color.WHITE);
						negativeButton.setLayoutParams(llParams);
					}
				});
			}
			if (msg != null) {
				alertDialog1.setMessage(msg);
				alertDialog2.setMessage(msg);
			}
			switch (idx)
			{
				case 0:
					if (alternateDialog) {
						alertDialog = alertDialog2;
						alertDialog1.hide();
					} else {
						alertDialog = alertDialog1;
						alertDialog2.hide();
					}
					TextView textView;
					alertDialog.show();
					// The message view is looked up after show, and its text is enlarged to 20
					// when it is found.
					textView = (TextView) alertDialog.findViewById(android.R.id.message);
					if (textView != null) {
						textView.setTextSize(20);
					}
					break;
				case 1:
					alertDialog1.hide();
					alertDialog2.hide();
					break;
			}
		}
	}
	
	/**
	 * Cancel handler shared by both status dialogs: it dismisses the dialog and asks the machine
	 * to cancel the drag; a dismissed dialog object can still be shown again by showStatusDialog.
	 */
	DialogInterface.OnClickListener cancelDrag = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// Cancel pressed
					dialog.dismiss();
					requestDragCancel();
					break;
			}
		}
	};
	DialogInterface.OnClickListener dragAcknowledged = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// Acknowledge pressed
					dialog.dismiss();
					break;
			}
		}
	};

	/**
	 * Starts an automatic drag measurement on the carriage. Parameters come from a new FusionCalc,
	 * and nothing is sent if building it throws or it is not a fusion type. Messages go out in
	 * this order, with a ScUtils.sleep(20) between them: bead request, fuse and cool parameters,
	 * optional previous drag, then the measure request. Pressures are converted to PSI from the
	 * user drag unit and truncated to int, and times are converted from strings to seconds.
	 */
	private void requestMeasureDrag(Double prevDragPressurePSI) {
		if (cbManager != null) {
			// Get the latest fusion calculations
			FusionCalc fusionCalc = null;
			try {
				fusionCalc = new FusionCalc();
			} catch (Exception e) {
			}

			if (fusionCalc != null && fusionCalc.isFusionType()) {
				// Send the latest fusion parameters to the carriage
    			int fusePressure = PressureUtils.convertPressureToPSI(fusionCalc.getRecFusePressure(),
    					fusionCalc.getUserDragUnitInx()).intValue();
    			
    			int recFuseTimeSec = ScUtils.getSecondsFromTimeString(fusionCalc.getRecFuseTime());
    			
        		int coolPressure = PressureUtils.convertPressureToPSI(fusionCalc.getRecCoolPressure(),
        				fusionCalc.getUserDragUnitInx()).intValue();
    			
    			int recCoolTimeSec = ScUtils.getSecondsFromTimeString(fusionCalc.getRecCoolTime());
        		
        		cbManager.sendBeadRequest(null, 0);
                ScUtils.sleep(20);
                cbManager.sendFuseCoolParameters(null,
            			fusePressure, recFuseTimeSec, coolPressure, recCoolTimeSec);
                ScUtils.sleep(20);

				// Send the previous drag to initialize the drag pressure range
				if (prevDragPressurePSI != null && prevDragPressurePSI > 0) {
					cbManager.sendPreviousDrag(null, true, prevDragPressurePSI.intValue());
					ScUtils.sleep(20);
				}

				cbManager.sendMeasureDragRequest(null);
			}
		}
	}

	/**
	 * Sends a manual drag message when cbManager exists. Callers pass start true to begin manual
	 * drag, end true after the user confirms the end, and neither flag for target updates from the
	 * seek bar.
	 */
	private void requestManualMeasureDrag(boolean start, boolean end, int targetDragPressureDC) {
		if (cbManager != null) {
			cbManager.sendManualMeasureDragRequest(null, start, end, targetDragPressureDC);
		}
	}

    /**
     * Clears the previous drag on the machine, pauses, then sends the abort. It is used by the
     * dialog cancel, the zero button on nextgen and a confirmed manual abort.
     */
    private void requestDragCancel() {
    	if (cbManager != null) {
			cbManager.sendPreviousDrag(null, false, 0);
            ScUtils.sleep(20);
    		cbManager.sendAbortDragRequest(null);
    	}
    }

	/**
	 * Builds the screen in a fixed order. The ifp mode is decided before the label text is set and
	 * before stored pressures are compared. A FusionSpecRule that fails to build finishes the
	 * activity before any drag or pressure setup. Fusion flows then set row visibility from the
	 * spec name, wire the drag buttons and save a PipePressure. Finally, updateUi draws the live
	 * state.
	 */
	@Override
	protected void onCreateInternal(Bundle savedState) {
		super.onCreateInternal(savedState);
		setContentView(R.layout.activity_pressure);
		
    	titleView.setText(R.string.pressures);
		subtitleView.setText(R.string.tap_button_below_set_value);

		// Save the layout params for later changing the layout spacing
		parentPressureLayout = (RelativeLayout) findViewById(R.id.parentPressureLayout);
		parentLayoutTopNoSubtitle = getResources().getDimensionPixelSize(R.dimen.top_bar_size);
		parentLayoutTop = getResources().getDimensionPixelSize(R.dimen.top_bar_with_subtitle_size);
		parentLayoutBottom = getResources().getDimensionPixelSize(R.dimen.bottom_bar_size);
		parentLayoutLeft = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		parentLayoutRight = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

		buttonLeft.setText(R.string.back);
		buttonRight.setText(R.string.next);
		buttonRight.setOnClickListener(this);

		fusionType = AppPrefs.getFusionType();
		MyMachine machine = AppPrefs.getMyMachine();
		// Pressure tests never count as manual fusion, even on a manual machine.
		isManualFusion = !isPressureTest && machine != null && machine.isManualMachine(); 
		// Ifp mode is turned off for sidewall fusion whose fitting uses the label method. When the
		// fusion is not sidewall, it is turned off for manual-fusion machines. Every other case
		// keeps ifp.
		if (isFusionType && fusionType.getTypeName().equals("SIDEWALL")) {
			FittingPressureMethodEnum fittingPressureMethodEnum = FittingPressureMethodEnum
					.getByMethodId(AppPrefs.getPipeFitting()
							.getFittingPressureMethodId());
			if (fittingPressureMethodEnum != null
					&& fittingPressureMethodEnum == FittingPressureMethodEnum.METHOD_LABEL) {
				// use force data since ifp is not used
				isIfp = false;
			}
		}
		// Special case for manual machines unless for pressure tests
		else if( isManualFusion ) {
			isIfp = false;
		}

		// set the label textview id correctly according to whether ifp or force
		pressureLabel = (TextView) findViewById(R.id.pressureLabel);
		if (isIfp)
		{
			pressureLabel.setText(getString(R.string.interfacial_pressures));
		} else
		{
			pressureLabel.setText(getString(R.string.forces));
		}
		
		
		// ///////////////////////////////////////////////////////////////////////////////
		// Common initialization

		linearPressureLayout = (LinearLayout) findViewById(R.id.linearPressureLayout);
		manualDragLayout = (LinearLayout) findViewById(R.id.manualDragLayout);
		manualDragMessageLayout = (LinearLayout) findViewById(R.id.manualDragMessageLayout);
		recenterMessage = (TextView) findViewById(R.id.recenterMessage);
		confirmButtonMessage = (TextView) findViewById(R.id.confirmButtonMessage);
		manualBtnUp = (Button) findViewById(R.id.manualBtnUp);
		manualBtnDown = (Button) findViewById(R.id.manualBtnDown);
		manualBtnUp.setOnClickListener(this);
		manualBtnDown.setOnClickListener(this);
		linearPressureLayout.setVisibility(View.VISIBLE);
		manualDragLayout.setVisibility(View.GONE);
		pressureLayout = (LinearLayout) findViewById(R.id.pressureLayout);
		dragLayout = (FrameLayout) findViewById(R.id.dragLayout);
		beadRow = (TableRow) findViewById(R.id.beadRow);
		soakRow = (TableRow) findViewById(R.id.soakRow);
		fuseRow = (TableRow) findViewById(R.id.fuseRow);
		coolRow = (TableRow) findViewById(R.id.coolRow);
		measureDragRow = (TableRow) findViewById(R.id.measureDragRow);
		measuredDragRow = (TableRow) findViewById(R.id.measuredDragRow);
		previousDragRow = (TableRow) findViewById(R.id.previousDragRow);
		measureManualDragRow = (TableRow) findViewById(R.id.measureManualDragRow);
		beadButton = (Button) findViewById(R.id.beadButton);
		soakButton = (Button) findViewById(R.id.soakButton);
		fuseButton = (Button) findViewById(R.id.fuseButton);
		coolButton = (Button) findViewById(R.id.coolButton);
		//
		// initialize the layout variable specific to this activity
		//

		// initialize the carriageKpView used by the alert dialog for the carriage keypad graphic
		carriageKpView = getLayoutInflater().inflate(R.layout.carriage_keypad_layout, null);
		keypadImage = (ImageView) carriageKpView.findViewById(R.id.button1);
		// Start with the "off" keypad theme
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( this, R.style.KeypadButtonOff );
		changeTheme(contextThemeWrapper.getTheme());

		if (helpButton != null) {
			helpButton.setVisibility(View.VISIBLE);
			helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the help screen with the drag video help type.
					Intent launchIntent = new Intent(PressureActivity.this, HelpActivity.class);
					launchIntent.setAction(Intent.ACTION_VIEW);
					launchIntent.putExtra("helpType", "dragVideo");
					startActivity(launchIntent);

				}
			});
		}

		// Each phase button gets the click listener only when its value text view is also present;
		// onResumeInternal fills those text views.
		if (beadButton != null) {
			this.beadPressureValue = (TextView) findViewById(R.id.beadPressureValue);
			if (this.beadPressureValue != null) {
				beadButton.setOnClickListener(this);
			}
		}
		if (soakButton != null) {
			this.soakPressureValue = (TextView) findViewById(R.id.soakPressureValue);
			if (this.soakPressureValue != null) {
				soakButton.setOnClickListener(this);
			}
		}
		if (fuseButton != null) {
			this.fusePressureValue = (TextView) findViewById(R.id.fusePressureValue);
			if (this.fusePressureValue != null) {
				fuseButton.setOnClickListener(this);
			}
		}
		if (coolButton != null) {
			this.coolPressureValue = (TextView) findViewById(R.id.coolPressureValue);
			if (this.coolPressureValue != null) {
				coolButton.setOnClickListener(this);
			}
		}

		// /////////////////////////////////////////////////////////////////////////////////////////////////
		// Common fusion specification rules
		FusionSpecRule rule;
		// The rule supplies the standard ifp pressures used further down; if it cannot be built,
		// the screen closes and updateUi is not reached.
		try {
			rule = new FusionSpecRule(null);
		} catch (Exception e) {
			finish();
			return;
		}

		selectedDragValue = (TextView) findViewById(R.id.selectedDragValue);
		measuredDragButton = (Button) findViewById(R.id.measuredDragButton);
		measuredDragValue = (TextView) findViewById(R.id.measuredDragValue);
		previousDragButton = (Button) findViewById(R.id.previousDragButton);
		previousDragValue = (TextView) findViewById(R.id.previousDragValue);
		zeroDragButton = (Button) findViewById(R.id.zeroDragButton);
		pressureBtnDown = (Button) findViewById(R.id.pressureBtnDown);
		pressureBtnDown.setOnClickListener(this);
		pressureBtnUp = (Button) findViewById(R.id.pressureBtnUp);
		pressureBtnUp.setOnClickListener(this);
		adjustDragButton = (Button) findViewById(R.id.adjustDragButton);
		adjustDragButton.setOnClickListener(this);
		
		// The carriage bar is display only; updateUi moves it and swaps the thumb.
		carriageL = getDrawable(R.drawable.carriagel);
		carriageN = getDrawable(R.drawable.carriagen);
		carriageR = getDrawable(R.drawable.carriager);
		carriageBar = (SeekBar) findViewById(R.id.carriageBar);
		carriageBar.setEnabled(false);
		carriageBar.setThumb(carriageN);
		
		dragSeekValue = (TextView) findViewById(R.id.dragSeekValue);
		dragSeekValue.setVisibility(View.GONE);
		carriageBarValue = (TextView) findViewById(R.id.carriageBarValue);
		// The manual seek starts disabled; updateUi enables it only while the carriage toggle is
		// off centre and the estop is not engaged.
		manualDragSeek = (CircularSeekBar) findViewById(R.id.manualDragSeek);
		manualDragSeek.setEnabled(false);
		manualDragSeek.setOnSeekBarChangeListener(this);
		confirmManualDragButton = (Button) findViewById(R.id.confirmManualDragButton);
		confirmManualDragButton.setOnClickListener(this);
		
		pressureBtnDown.setVisibility(View.GONE);
		pressureBtnUp.setVisibility(View.GONE);
		adjustDragButton.setVisibility(View.GONE);
		if (measuredDragButton != null) {
			measuredDragButton.setOnClickListener(this);
		}
		if (previousDragButton != null) {
			previousDragButton.setOnClickListener(this);
		}
		if (zeroDragButton != null) {
			zeroDragButton.setOnClickListener(this);
		}

		// The selected drag starts at this stored value rather than at 0.
		previousPressurePSI = AppPrefs.getDragPressurePSI(); 

		measuredDragValue.setText("");
		previousDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(previousPressurePSI));
		selectedDragPressurePSI = previousPressurePSI;

		// Only fusion flows show and configure the pressure rows and fusion drag buttons and save
		// a PipePressure here; other flows keep the settings made above.
		if (isFusionType) {
			String fusionSpecName = AppPrefs.getFusionSpecification().getSpecName();
			// show the drag values page by default.
			dragLayout.setVisibility(View.VISIBLE);
			if (ScUtils.isNonBlank(fusionSpecName)) {
				// F2620 and F3372 specs show the bead, soak and fuse rows with only fuse editable;
				// the bead value is tied to fuse further down.
				if (fusionSpecName.startsWith("BUTT_ASTM_F2620")
						|| fusionSpecName.startsWith("BUTT_ASTM_F3372")
						) {
					pressureLayout.setVisibility(View.VISIBLE);
					beadRow.setVisibility(View.VISIBLE);
					fuseRow.setVisibility(View.VISIBLE);
					soakRow.setVisibility(View.VISIBLE);
					coolRow.setVisibility(View.GONE);
					beadButton.setEnabled(false);
					fuseButton.setEnabled(true);
					soakButton.setEnabled(false);
					coolButton.setEnabled(false);
				}
				// if the current/new spec is "other", we are using customized pressures
				// and should alter the enabled/disabled state of the 4 pressure buttons
				// accordingly.
				else if (fusionSpecName.equals("OTHER"))
				{
					beadRow.setVisibility(View.VISIBLE);
					soakRow.setVisibility(View.VISIBLE);
					fuseRow.setVisibility(View.VISIBLE);
					coolRow.setVisibility(View.VISIBLE);
					beadButton.setEnabled(true);
					soakButton.setEnabled(true);
					fuseButton.setEnabled(true);
					coolButton.setEnabled(true);
					
					// Make some special button adjustments for sidewall fusion
					if ( isFusionType && fusionType.getTypeName().equals("SIDEWALL") ) {
						dragLayout.setVisibility(View.VISIBLE);
						coolRow.setVisibility(View.GONE);
						coolButton.setEnabled(false);

						PipeFitting pipeFitting = AppPrefs.getPipeFitting();
						FittingShapeEnum fittingShapeEnum = FittingShapeEnum.getByShapeId(pipeFitting.getFittingShapeId());
						FittingPressureMethodEnum fittingPressureMethodEnum = FittingPressureMethodEnum.getByMethodId(pipeFitting.getFittingPressureMethodId());
						if ( fittingShapeEnum != null && fittingPressureMethodEnum != null ) {
							if (FittingShapeEnum.BASE_RECT == fittingShapeEnum) {
								if (FittingPressureMethodEnum.METHOD_CALC == fittingPressureMethodEnum) {
									
								} else {//others...
									
								}
							} else if (FittingShapeEnum.BASE_ROUND == fittingShapeEnum) {
								if (FittingPressureMethodEnum.METHOD_CALC == fittingPressureMethodEnum) {
									
								}  else {//others...
									
								}
							}
						}
					} else {
						pressureLayout.setVisibility(View.VISIBLE);
						beadRow.setVisibility(View.VISIBLE);
						soakRow.setVisibility(View.VISIBLE);
						fuseRow.setVisibility(View.VISIBLE);
						coolRow.setVisibility(View.VISIBLE);
						beadButton.setEnabled(true);
						soakButton.setEnabled(true);
						fuseButton.setEnabled(true);
						coolButton.setEnabled(true);
					}
				}
				else if (fusionSpecName.equals("UGSI")) {
					// UGSI hides the pressure layout, keeps the bead and fuse rows visible with
					// new labels, and disables all four buttons.
					pressureLayout.setVisibility(View.GONE);
					beadRow.setVisibility(View.VISIBLE);
					fuseRow.setVisibility(View.VISIBLE);
					soakRow.setVisibility(View.GONE);
					coolRow.setVisibility(View.GONE);
					beadButton.setEnabled(false);
					fuseButton.setEnabled(false);
					soakButton.setEnabled(false);
					coolButton.setEnabled(false);
					beadButton.setText(R.string.heat);
					fuseButton.setText(R.string.fuse_cool);
				}
				// if the current/new spec is is some version of socal, show all 4 pressure buttons
				// and set their enable and displayed text accordingly.
				else if (isSocal)
				{
					pressureLayout.setVisibility(View.VISIBLE);
					beadRow.setVisibility(View.VISIBLE);
					fuseRow.setVisibility(View.VISIBLE);
					soakRow.setVisibility(View.VISIBLE);
					coolRow.setVisibility(View.VISIBLE);
					beadButton.setEnabled(false);
					fuseButton.setEnabled(false);
					soakButton.setEnabled(false);
					coolButton.setEnabled(false);
					beadButton.setText(R.string.bead);
					soakButton.setText(R.string.soak);
					fuseButton.setText(R.string.fuse);
					coolButton.setText(R.string.cool);
				}
				// default to disabling all 4 pressure buttons
				else
				{
					beadButton.setEnabled(false);
					soakButton.setEnabled(false);
					fuseButton.setEnabled(false);
					coolButton.setEnabled(false);
				}
			}
			
			// /////////////////////////////////////////////////////////////////////////////////////////////////
			// Common fusion drag
			selectedDragValue = (TextView) findViewById(R.id.selectedDragValue);
			// measureDragButton and measureManualDragButton are assigned only here, so outside
			// fusion flows they stay null; onClick checks them for null before comparing ids.
			measureDragButton = (SmartButton) findViewById(R.id.measureDragButton);
			measureManualDragButton = (SmartButton) findViewById(R.id.measureManualDragButton);
			measuredDragButton = (Button) findViewById(R.id.measuredDragButton);
			measuredDragValue = (TextView) findViewById(R.id.measuredDragValue);
			previousDragButton = (Button) findViewById(R.id.previousDragButton);
			previousDragValue = (TextView) findViewById(R.id.previousDragValue);
			zeroDragButton = (Button) findViewById(R.id.zeroDragButton);
			imageViewKeypad = (ImageView) findViewById(R.id.imageViewKeypad);
			imageViewKeypad.setVisibility(View.GONE);

			if (measureDragButton != null) {
				measureDragButton.setOnClickListener(this);
			}
			if (measureManualDragButton != null) {
				measureManualDragButton.setOnClickListener(this);
			}
			if (measuredDragButton != null) {
				measuredDragButton.setOnClickListener(this);
			}
			if (previousDragButton != null) {
				previousDragButton.setOnClickListener(this);
			}
			if (zeroDragButton != null) {
				zeroDragButton.setOnClickListener(this);
			}

			// tie the dynamic visibility of the drag rows to nextgen machines
			if ( AppState.useNextgenMachine() ) {
				previousPressurePSI = AppPrefs.getDragPressurePSI();

				measuredDragRow.setVisibility(View.GONE);
				measureDragRow.setVisibility(View.VISIBLE);
				// The manual measure row appears only when the iSeries manual drag flag is set.
				measureManualDragRow.setVisibility(AppPrefs.getISeriesManualDragFlag() ? View.VISIBLE:View.GONE);
			} else {
				// Older machines get no measure request, so they show the live measured drag row
				// and the zero button instead.
				previousPressurePSI = AppPrefs.getDragPressurePSI();

				zeroDragButton.setVisibility(View.VISIBLE);
				measuredDragRow.setVisibility(View.VISIBLE);
				measureDragRow.setVisibility(View.GONE);
				measureManualDragRow.setVisibility(View.GONE);
			}
			previousDragRow.setVisibility(View.VISIBLE);
			measuredDragValue.setText("");
			previousDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(previousPressurePSI));
			selectedDragPressurePSI = previousPressurePSI;

			// /////////////////////////////////////////////////////////////////////////////////////////////////
			// Common pipe pressures initialization
			PipePressure pipePressure = new PipePressure();
			// Stored pressures are kept only when all of these hold: the spec is in the F2620,
			// F3372 or OTHER family; the stored ifp flag matches the current mode; and the stored
			// spec name is in that family with non-default values. Every other case rebuilds from
			// the rule. For example, a stored force set opened in ifp mode is replaced.
			boolean changeToStandardPressures = false;
			PipePressure pipePressureDbValue = AppPrefs.getPipePressure();
			if (ScUtils.isNonBlank(fusionSpecName) && (fusionSpecName.startsWith("BUTT_ASTM_F2620") || 
					fusionSpecName.equals("OTHER") ||
							fusionSpecName.startsWith("BUTT_ASTM_F3372"))) {
				if(pipePressureDbValue.isIfp() == isIfp)
				{
					String availableFusionSpecName = pipePressureDbValue.getSpecName();
					if (availableFusionSpecName != null
							&& !pipePressureDbValue.isDefaultPressureValues()
							&& (availableFusionSpecName.startsWith("BUTT_ASTM_F2620") ||
									availableFusionSpecName.equals("OTHER") ||
											availableFusionSpecName.startsWith("BUTT_ASTM_F3372")
								)) 
					{
						pipePressure = pipePressureDbValue;
					}
					else
					{
						changeToStandardPressures = true;
					}
				}
				else
				{
					changeToStandardPressures = true;
				}
							
			} else
			{
				changeToStandardPressures = true;
			}
			
			if(changeToStandardPressures)
			{
				pipePressure = new PipePressure();
				pipePressure.setIfp(isIfp);
				pipePressure.setBeadIfpPsi(rule.getBeadIFPpsi());
				pipePressure.setSoakIfpPsi(rule.getSoakIFPpsi());
				pipePressure.setFuseIfpPsi(rule.getFuseIFPpsi());
				pipePressure.setCoolIfpPsi(rule.getCoolIFPpsi());
				// The facing pressure is carried over from the stored value even when the other
				// pressures are reset.
				pipePressure.setFacingPsi(pipePressureDbValue.getFacingPsi());
			}
			
			if (ScUtils.isNonBlank(fusionSpecName) && (fusionSpecName.startsWith("BUTT_ASTM_F2620") || fusionSpecName.startsWith("BUTT_ASTM_F3372"))) {
				// unconditionally default bead pressure to fuse pressure as if it is locked together
				pipePressure.setBeadIfpPsi(pipePressure.getFuseIfpPsi());
				// For F2620 and F3372, the cool value always comes from the rule, even when the
				// stored pressures were kept.
				pipePressure.setCoolIfpPsi(rule.getCoolIFPpsi());
			}
			
			// Common drag pressure set up
			pipePressure.setDragPsi(selectedDragPressurePSI);
			pipePressure.setSpecName(fusionSpecName);
			AppPrefs.setPipePressure(pipePressure);
		}
		updateUi();
	}

	/**
	 * Sizes the carriage bar from the connected model and syncs the manual seek and its label to
	 * the machine's current value. It then rewrites the phase and drag labels from AppPrefs.
	 * Because this runs on each resume, values changed in AppPrefs while the screen was away are
	 * shown.
	 */
	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();
		
		if (cbManager != null && cbManager.getCarriageState() != null) {
		    int carriageModelCode = cbManager.getCarriageState().getCarriageModelCode();
			// Example: a 1200 carriage uses 585 to 965, so the bar max is 380; the other listed
			// models use 485 to 970, a max of 485. An unlisted model keeps the previous min and
			// max.
			if (AppUtils.isCarriage630(carriageModelCode) ||
					AppUtils.isCarriage900(carriageModelCode)) {
				carriageBarMin = 485;
				carriageBarMax = 970;
			} else if (AppUtils.isCarriage1200(carriageModelCode)) {
				carriageBarMin = 585;
				carriageBarMax = 965;
			} else if (AppUtils.isCarriage412(carriageModelCode) ||
					AppUtils.isCarriage618(carriageModelCode)) {
				carriageBarMin = 485;
				carriageBarMax = 970;
			} else if (AppUtils.isTritan560(carriageModelCode)) {
				carriageBarMin = 485;
				carriageBarMax = 970;
			}
			carriageBar.setMax(carriageBarMax - carriageBarMin);

			int dragPressure = cbManager.getCarriageState().getLowPrvDC();
			manualDragSeek.setProgress(dragPressure, false);
            dragSeekValue.setText(dragSeekFormat.format((double) dragPressure / 100.0));
		} else {
			// Assume the existing "normal mode" operations
			carriageBar.setProgress(50); 
			manualDragSeek.setProgress(1500.0, false);
		}
		
		if (isFusionType) {
			String fusionSpecName = AppPrefs.getFusionSpecification().getSpecName();

			// Make sure the bead and fuse are always the same value for f2620
			if(ScUtils.isNonBlank(fusionSpecName) && (fusionSpecName.startsWith("BUTT_ASTM_F2620") || 
					fusionSpecName.startsWith("BUTT_ASTM_F3372") ))
			{
				PipePressure pressure = AppPrefs.getPipePressure();
				// Writes only when bead and fuse differ, copying fuse into bead and storing the
				// spec name with it.
				if(!pressure.getBeadIfpPsi().equals(pressure.getFuseIfpPsi()))
				{
					pressure.setBeadIfpPsi(pressure.getFuseIfpPsi());
					pressure.setSpecName(fusionSpecName);
					AppPrefs.setPipePressure(pressure);
				}
			}
		}
		
		// Selects which stored values getFormattedPressureWithUserUnits reads; any value other
		// than ifp reads force.
		String pFormat = isIfp ? "ifp":"force";

		if (this.beadPressureValue != null) {
			this.beadPressureValue.setText(this.getFormattedPressureWithUserUnits("bead", pFormat));
		}
		if (this.soakPressureValue != null) {
			this.soakPressureValue.setText(this.getFormattedPressureWithUserUnits("soak", pFormat));
		}
		if (this.fusePressureValue != null) {
			this.fusePressureValue.setText(this.getFormattedPressureWithUserUnits("fuse", pFormat));
		}
		if (this.coolPressureValue != null) {
			this.coolPressureValue.setText(this.getFormattedPressureWithUserUnits("cool", pFormat));
		}
		if (this.selectedDragValue != null) {
			this.selectedDragValue.setText(this.getFormattedDragWithUserUnits());
		}
	}

	/**
	 * Dismisses both status dialogs when leaving; the references stay, so updateUi can show them
	 * again on return if the sub-state still calls for it.
	 */
	@Override
	protected void onPauseInternal() {
		super.onPauseInternal();
		if(this.alertDialog1 != null) 
			this.alertDialog1.dismiss(); 
		if(this.alertDialog2 != null) 
			this.alertDialog2.dismiss(); 
	}

	/**
	 * Clears a dialog reference only when that dialog was still showing, so a hidden or already
	 * dismissed dialog keeps its reference. Errors while dismissing are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (this.alertDialog1 != null && this.alertDialog1.isShowing())
			{
				this.alertDialog1.dismiss();
				this.alertDialog1 = null;
			}
			if (this.alertDialog2 != null && this.alertDialog2.isShowing())
			{
				this.alertDialog2.dismiss();
				this.alertDialog2 = null;
			}
		} catch (Exception e) { /* Squish unimportant errors */ }
	}
	
	// change the theme used by the carriage keypad graphic
	private void changeTheme(Resources.Theme theme) {
        // The keypad vector is resolved against the given theme, so the on or off style decides
        // how it is drawn. The image then fades between 0.5 and 0 alpha over 500 ms, reversing
        // forever, and each call starts a new animation.
        Drawable vdAwesomeVector = ResourcesCompat.getDrawable(getResources(), R.drawable.vector_kpst1, theme);
        keypadImage.setImageDrawable(vdAwesomeVector);
    	Animation anim = new AlphaAnimation(0.5f, 0.0f);
    	anim.setDuration(500);
    	anim.setInterpolator(new LinearInterpolator());
    	anim.setRepeatCount(Animation.INFINITE);
    	anim.setRepeatMode(Animation.REVERSE); 
    	keypadImage.startAnimation(anim);  // set animation to flash
    }

	protected String getFormattedDragWithUserUnits() {
		// Text for the selected drag label, delegated to PressureUtils and used on resume.
		return PressureUtils.getFormattedDragWithUserUnits();
	}

	@Override
	public void navLeftClick(View v) {
		// On nextgen machines in any manual drag sub-state with the estop not engaged, Back asks
		// to abort the manual drag and stays on the screen; otherwise it runs the base class back
		// handling.
		if (AppState.useNextgenMachine()) {
	        CarriageState cs = (cbManager != null) ? cbManager.getCarriageState() : null;
	        if (cs != null) {
				CarriageSubState carriageSubState = cs.getCarriageSubState();
				if (carriageSubState != null) {
					boolean isManualDrag = (carriageSubState == CarriageSubState.MANUAL_DRAG_INIT || 
							carriageSubState == CarriageSubState.MANUAL_DRAG ||
							carriageSubState == CarriageSubState.MANUAL_DRAG_PRESSURE_CALC ||
							carriageSubState == CarriageSubState.MANUAL_DRAG_VERIFY_WAITING) && !cs.isEstopEngaged();
					if( isManualDrag ) {
			        	confirmManualDragAbort();
			        	return;
					}
				}
	        }
		}
		
		// Otherwise do the normal stuff
		super.navLeftClick(v);
	}

	@Override
	public void onClick(View v) {
		// Handles every click on this screen. Next validates, saves the stored pressures and moves
		// on; the phase buttons open PressureEntryActivity for their phase; drag buttons set
		// selectedDragPressurePSI and may send requests; the step buttons move the manual seek.
		// Every handled branch, including Next, falls through to the end, which stores the
		// selected drag with the current spec name. Unknown views return without saving.
		PipePressure pipePressure = AppPrefs.getPipePressure();
		if (v.getId() == this.buttonRight.getId()) {
			Integer valError = null;
			// A negative fuse value, ifp or force depending on mode, is rejected, while 0 passes.
			// The drag check runs only after the fuse check passes, so one error shows at a time.
			if (isIfp) 
			{
				if (pipePressure.getFuseIfpPsi() < 0) {
					valError = R.string.please_enter_pipe_ifp;
				}
			} else 
			{
				if (pipePressure.getFuseForcePounds() < 0) {
					valError = R.string.please_enter_fuse_force;
				}
			}

			// Validate the drag pressure requirement
			if (valError == null) {
				if (pipePressure.getDragPsi() < 0) {
					valError = R.string.please_select_drag;
				}
			}
			if (valError != null) {
				this.showDialogOk(R.string.please_enter_fusion_pressures,
						valError);
				return;
			}
			
			pipePressure.setSpecName(isFusionType ? AppPrefs.getFusionSpecification().getSpecName() : null);
			AppPrefs.setPipePressure(pipePressure);

			// if HDPE UGSI and a non-Nextgen device, show pressure entry
			if (AppPrefs.isUgsiMode() && !AppState.useNextgenMachine()) {
				Intent launchIntent = new Intent(
						PressureActivity.this, PressureEntryActivity.class);
				launchIntent.setAction(Intent.ACTION_VIEW);
				launchIntent.putExtra("pressurePhase", "face");
				startActivity(launchIntent);
			}
			// otherwise go to the prepare or heater temperature activity
			else {
				// Non-manual older machines go to PrepareActivity; manual machines and nextgen
				// machines go to HeaterTemperatureActivity.
				Intent launchIntent = !isManualFusion && !AppState.useNextgenMachine() ?
    					new Intent(PressureActivity.this, PrepareActivity.class) :
    					new Intent(PressureActivity.this, HeaterTemperatureActivity.class);
				launchIntent.setAction(Intent.ACTION_VIEW);
				startActivity(launchIntent);
			}
		} else if (v.getId() == this.beadButton.getId()
				|| v.getId() == this.soakButton.getId()
				|| v.getId() == this.fuseButton.getId()
				|| v.getId() == this.coolButton.getId()) {
			Intent launchIntent = new Intent(PressureActivity.this, PressureEntryActivity.class); 
			launchIntent.setAction(Intent.ACTION_VIEW);
			String pressurePhase = null;
			if (v.getId() == this.beadButton.getId()) {
				pressurePhase = "bead";
			}
			else if (v.getId() == this.soakButton.getId()) {
				pressurePhase = "soak";
			}
			else if (v.getId() == this.fuseButton.getId()) {
				pressurePhase = "fuse";
			}
			else if (v.getId() == this.coolButton.getId()) {
				pressurePhase = "cool";
			}
			launchIntent.putExtra("pressurePhase", pressurePhase);
			startActivity(launchIntent);
		} else if (v.getId() == this.measuredDragButton.getId()) {
			// Selects the live reading from the last updateUi.
			selectedDragPressurePSI = measuredPressurePSI;
		} else if (this.measureDragButton != null && v.getId() == this.measureDragButton.getId() && AppState.useNextgenMachine()) {
			// The selection is zeroed until the carriage reports a measured value, which updateUi
			// saves in the PIPES_NO_SLIP and FUSION_REQUEST_WAITING sub-states.
			selectedDragPressurePSI = 0.0d;
			requestMeasureDrag(null);
		} else if (this.measureManualDragButton != null && v.getId() == this.measureManualDragButton.getId() && AppState.useNextgenMachine()) {
			// send a special request pressure to the machine with 0 drag so it will start manually adjusting the drag pressure
			selectedDragPressurePSI = 0.0d;
			this.requestManualMeasureDrag(true, false, 0);
		} else if (v.getId() == this.confirmManualDragButton.getId() && AppState.useNextgenMachine()) {
			confirmManualDragEnd();
		} else if (v.getId() == this.previousDragButton.getId()) {
			if (!AppState.useNextgenMachine()) {
				// Only applies to older machines since the nextgen measures drag
				selectedDragPressurePSI = previousPressurePSI;
			} else {
				// Tell the nextgen to measure drag and use the previous as a baseline
				selectedDragPressurePSI = 0.0d;
				this.requestMeasureDrag(previousPressurePSI);
			}
		} else if (v.getId() == this.zeroDragButton.getId()) {
			// Zero resets the selection; on nextgen it also cancels the drag on the machine.
			selectedDragPressurePSI = 0.0d;
			if (AppState.useNextgenMachine()) {
				this.requestDragCancel();
			}
		}
		else if (v.getId() == this.manualBtnUp.getId()) {
			if (cbManager != null && cbManager.getCarriageState() != null) {
				// Steps 100 raw units from the machine's current value, not from the seek's own
				// position: 1525 becomes 1625, which the updateUi display format shows as 16.25.
				// The down button subtracts 100 the same way.
				int pDragPresssure = cbManager.getCarriageState().getLowPrvDC() + 100;
				manualDragSeek.setProgress(pDragPresssure, true);
			}
		}
		else if (v.getId() == this.manualBtnDown.getId()) {
			if (cbManager != null && cbManager.getCarriageState() != null) {
				int pDragPresssure = cbManager.getCarriageState().getLowPrvDC() - 100;
				manualDragSeek.setProgress(pDragPresssure, true);
			}
		}
		else { 
			return;
		}
		// Reached by every handled click: the drag may be unchanged, but it is written back with
		// the current spec name and its label is refreshed each time.
		pipePressure.setDragPsi(selectedDragPressurePSI);
		pipePressure.setSpecName(AppPrefs.getFusionSpecification().getSpecName());
		AppPrefs.setPipePressure(pipePressure);
		selectedDragValue.setText(PressureUtils.getFormattedPressureWithUserUnits(selectedDragPressurePSI));
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Pressures
	private String getFormattedPressureWithUserUnits(String phaseId, String pFormat) {
		// Reads the phase value from the stored PipePressure as ifp or force, then appends a space
		// and the preferred unit text; a blank value gives an empty string, so a unit never shows
		// on its own.
		String value = "";
		PipePressure pipePressure = AppPrefs.getPipePressure();
		if(pFormat.equals("ifp"))
		{
			value = pipePressure.getIfpInUserUnits(phaseId);
		} else
		{
			value = pipePressure.getForceInUserUnits(phaseId);
		}
		if( ScUtils.isNonBlank(value) ) {
			return value + " " + AppPrefs.getPresentablePreferredPressureUnit();
		}
		return "";
	}
	
    /**
     * Asks the user to confirm ending manual drag; only Yes sends the end message.
     */
    private void confirmManualDragEnd() {
    	showDialogYesNo(R.string.confirm_end_manual_drag, R.string.confirm_end_manual_drag_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                	dialog.dismiss();
                	onManualDragEndConfirmation(true);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                	dialog.dismiss();
                	onManualDragEndConfirmation(false);
                    break;
            	}
            }
        });
    }

    public void onManualDragEndConfirmation(boolean isConfirmed) {
    	// Yes zeroes the selection and sends the end message with target 0; No sends nothing,
    	// leaving the machine in manual drag.
    	if (isConfirmed) {
			selectedDragPressurePSI = 0d;
			// tell the machine the manual drag has ended
			this.requestManualMeasureDrag(false, true, 0);
    	}
    }

    /**
     * Confirmation shown when Back is pressed during manual drag; only Yes cancels the drag.
     */
    private void confirmManualDragAbort() {
    	showDialogYesNo(R.string.cancel_drag, R.string.confirm_cancel_manual_drag, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                	dialog.dismiss();
                	onManualDragAbortConfirmation(true);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                	dialog.dismiss();
                	onManualDragAbortConfirmation(false);
                    break;
            	}
            }
        });
    }

    public void onManualDragAbortConfirmation(boolean isConfirmed) {
    	// Yes zeroes the selection and cancels through requestDragCancel; No does nothing.
    	if (isConfirmed) {
			selectedDragPressurePSI = 0d;
			// cancel the drag on the machine
			this.requestDragCancel();
    	}
    }

	@Override
	public void onProgressChanged(CircularSeekBar circularSeekBar,
			int progress, int progressPercent, boolean fromUser) {
		// Turns a seek position into a target and sends it on each callback, because fromUser is
		// not checked. progress and progressPercent combine as progress × 100 + progressPercent,
		// so 15 and 25 give 1525. That value is multiplied by the seek scale cast to int, sent,
		// and divided by the scale again for the label, which gives 1525 back when the scale is a
		// whole number. Negative inputs send nothing and set prevBarProgress to 0.
		int dragPressure = 0;
		if (progress >= 0 && progressPercent >= 0) {
			// Convert to PSI number for the seek bar
			dragPressure = (progress * 100 + progressPercent);
			// Convert to drag pressure DC % value
			dragPressure = dragPressure * (int)circularSeekBar.getScale();
			this.requestManualMeasureDrag(false, false, dragPressure);
            dragSeekValue.setText(dragSeekFormat.format((double) dragPressure / (double)circularSeekBar.getScale()));
		}	
		prevBarProgress = dragPressure;
	}

	/**
	 * Touch start and stop need no action, because every change is already sent from
	 * onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
	}
}
