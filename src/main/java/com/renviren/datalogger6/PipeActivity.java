/*
 * Shows and validates the settings of one pipe in a fusion job: size, wall thickness, material,
 * traceability, miter and fuse-to target. The pipe data lives in AppPrefs, not in the activity.
 * onCreateInternal reads the intent extras to pick which stored pipe slot this screen edits (main
 * or outer, dual-containment inner, or second pipe). It then sets visibility for the active modes
 * and resets per-job values on that stored pipe. showPipeSizeString runs on each resume, reloads
 * the slot and redraws every field, so changes made in the editor screens appear on return. The
 * Next button validates the stored pipe, seeds the second-pipe slot when needed and picks the next
 * screen, while onActivityResult saves a material chosen from the list.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renviren.datalogger6.model.MiterDetails;
import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.PipeMaterial;
import com.renviren.datalogger6.model.data.service.AsahiPipeMaterialService;
import com.renviren.datalogger6.model.data.service.PipeMaterialService;
import com.renviren.datalogger6.model.data.service.PvcPipeMaterialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PipeUtils;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.AutoResizeTextView;

import java.text.DecimalFormat;

@SuppressWarnings("EmptyMethod")
public class PipeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code given to startActivityForResult for the material list; onActivityResult acts
	 * only on results carrying this code together with RESULT_OK.
	 */
	static final int MATERIAL_RESULT = 2;

	/**
	 * Zero-suppressed size text of the current pipe, refreshed by showPipeSizeString and joined
	 * with pipeUnit for the large size label; null until a stored pipe supplies it.
	 */
	private String		pipeSizeValue		= null;
	private String		pipeUnit			= null;

	private ImageButton pipeSizeButton;
	private TextView	pipeSizeLabel;
	private TextView	pipeWTValue;
	private AutoResizeTextView pipeSizeText;
	private Button		wallThicknessButton;
	private Button		materialButton;
	private Button		miterButton;
	private Button 		fuseToButton;
	private Button 		traceabilityButton;
	private Button		clearTraceabilityButton;
	private TextView	materialText;
	private TextView	mfgText;
	private TextView	lotText;
	private TextView	dateText;
	private TextView	timeText;
	private TextView 	lengthText;
	private TableRow    lengthRow;
	private TableRow	mfgRow;
	private TextView	miterText;
	private TableRow	miterEntryRow;
	private TableRow	fuseToRow;
	private TextView 	fuseToText;
	private LinearLayout traceabilityInfoLayout;
	private LinearLayout sizeWarningLayout;
	private LinearLayout intermediateFusionLayout;
	private ToggleButton intermediateFusionButton;
	/**
	 * Read once from AppPrefs at creation; its type name decides whether the miter row is shown
	 * and, in Asahi mode, which material index is looked up.
	 */
	private FusionType	fusionType;

	/**
	 * True when this screen edits the inner pipe of a dual containment pipe
	 * ({@link #isDualContainment} == true). This is set on startup from the intent's
	 * "dualContainmentExtra" value ("inner" or "outer").
	 * <p>
	 * If false, the outer (or only) pipe is edited.
	 */
	private boolean		isDualContainmentInner	= false;
	/**
	 * True only when the intent carries secondPipeExtra equal to "secondPipe"; it then selects the
	 * secondary pipe slot and enables the area comparison against the first pipe. Only evaluated
	 * when not in dual containment.
	 */
	private boolean		isSecondPipe			= false;


	/**
	 * Material matched to the stored material name by the service for the current mode (PVC for
	 * UGSi, Asahi, or the general list); it drives the NOVAFUSE label layout and the preselected
	 * id sent to the material list.
	 */
	private PipeMaterial selectedPipeMaterial;


	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);

		// The layout must be set before any findViewById below, or every lookup would return null.
		setContentView(R.layout.activity_pipe);
		
		buttonLeft.setText(R.string.back);
		buttonRight.setText(R.string.next);
		// Only the right button is routed to this class's onClick here; the left button keeps
		// whatever behaviour BaseActivity gives it.
		buttonRight.setOnClickListener(this);
		
		fusionType = AppPrefs.getFusionType();
		
		if (isDualContainment) {
			String dualContainmentExtra = getIntent().getStringExtra("dualContainmentExtra");
			// A missing or blank extra falls back to "outer", so a dual-containment screen opened
			// without extras edits the outer pipe.
			dualContainmentExtra = ScUtils.isBlank(dualContainmentExtra) ? "outer" : dualContainmentExtra;
			this.isDualContainmentInner = dualContainmentExtra.equals("inner");

			if (isDualContainmentInner) {
				titleView.setText(R.string.inner_pipe_settings);
			} else {
				titleView.setText(R.string.outer_pipe_settings);
			}
			
		} else {
			String secondPipeExtra = getIntent().getStringExtra("secondPipeExtra");
			// Null or any value other than exactly "secondPipe" means the first pipe.
			this.isSecondPipe = (secondPipeExtra != null && secondPipeExtra.equals("secondPipe")) ? true : false;
			if (isSecondPipe) {
			   if (AppPrefs.isUgsiMode()) {
				   titleView.setText(R.string.fixed_pipe_settings);
			   } else {
                   titleView.setText(R.string.pipe_settings_second);
			   }
			} else {
			   if (AppPrefs.isUgsiMode()) {
				   titleView.setText(R.string.movable_pipe_settings);
			   } else {
                   titleView.setText(R.string.pipe_settings);
			   }
			}
		}

		subtitleView.setText(R.string.tap_below_set_values);
		
		// The size button gets its click listener only when the button, the label and the resizing
		// text view all exist in the layout.
		if ((pipeSizeButton = (ImageButton) findViewById(R.id.pipeSizeButton)) != null) {
			pipeSizeText = (AutoResizeTextView) findViewById(R.id.pipeSizeText);
			if ((pipeSizeLabel = (TextView) findViewById(R.id.pipeSizeLabel)) != null) {
				if (pipeSizeText != null) {
					pipeSizeText.setMaxLines(1);
					// Single-line size 42 is the default; showPipeSizeString switches between this
					// and two lines at 30 for NOVAFUSE pipe, so line count and text size must
					// always be set together.
					pipeSizeText.setTextSize(42);
					pipeSizeText.enableSizeCache(false);

					pipeSizeButton.setOnClickListener(this);
					pipeSizeLabel.setText(R.string.pipe_size);
				}
			}
		}


		wallThicknessButton = (Button) findViewById(R.id.wallThicknessButton);
		materialButton  = (Button) findViewById(R.id.materialButton);
		pipeWTValue     = (TextView) findViewById(R.id.pipeWTValue);
		materialText    = (TextView) findViewById(R.id.materialText);

		if (wallThicknessButton != null) wallThicknessButton.setOnClickListener(this);
		if (materialButton != null)  materialButton.setOnClickListener(this);


		mfgText			= (TextView) findViewById(R.id.mfgText);
		lotText			= (TextView) findViewById(R.id.lotText);
		dateText		= (TextView) findViewById(R.id.dateText);
		timeText		= (TextView) findViewById(R.id.timeText);
		lengthText		= (TextView) findViewById(R.id.lengthText);
		lengthRow		= (TableRow) findViewById(R.id.lengthRow);
		mfgRow			= (TableRow) findViewById(R.id.mfgRow);
		miterEntryRow   = (TableRow) findViewById(R.id.miterEntryRow);
		miterButton 	= (Button) findViewById(R.id.miterButton);
		miterText 		= (TextView) findViewById(R.id.miterText);
		fuseToRow       = (TableRow) findViewById(R.id.fuseToRow);
		fuseToButton    = (Button) findViewById(R.id.fuseToButton);
		fuseToText      = (TextView) findViewById(R.id.fuseToText);
		traceabilityButton = (Button) findViewById(R.id.traceabilityButton);
		clearTraceabilityButton = (Button) findViewById(R.id.clearTraceabilityButton);
		intermediateFusionButton = (ToggleButton) findViewById(R.id.intermediateFusionButton);

		traceabilityInfoLayout = (LinearLayout) findViewById(R.id.traceabilityInfoLayout);
		sizeWarningLayout      = (LinearLayout) findViewById(R.id.sizeWarningLayout);
		intermediateFusionLayout = (LinearLayout) findViewById(R.id.intermediateFusionLayout);

		// Both sections start hidden: the size warning is shown later by showPipeSizeString, and
		// intermediate fusion only in UGSi mode below. These layouts are used without null checks,
		// so the layout must contain them.
		sizeWarningLayout.setVisibility(View.GONE);
		intermediateFusionLayout.setVisibility(View.GONE);

		if (clearTraceabilityButton != null) clearTraceabilityButton.setOnClickListener(this);

		//set up the miter button (only if miter fusion is possible. otherwise, hide the button)
		if (isFusionType && fusionType.getTypeName().equals("MITER")) {
			if (miterButton != null) miterButton.setOnClickListener(this);
		} else {
			if (miterEntryRow != null) miterEntryRow.setVisibility(View.GONE);
		}

		// The fuse-to row is offered only in special mode for a plain first pipe; any of these
		// modes hides it, and then fuseToButton gets no listener.
		if ((isDualContainment || isSecondPipe || isSidewall ||
				!AppPrefs.getSpecialMode() || AppPrefs.isUgsiMode() || isPressureTest || isElectrofusion || isAsahi)) {
			fuseToRow.setVisibility(View.GONE);
		} else {
			if (fuseToButton != null) fuseToButton.setOnClickListener(this);
		}

		// These modes always fuse to an identical pipe. UGSi is not in this list; the UGSi branch
		// further down sets "other", and it runs after this line, so UGSi ends up with "other".
		if (isDualContainment || isSidewall ||
				!AppPrefs.getSpecialMode() || isPressureTest || isElectrofusion || isAsahi) {
			AppPrefs.setFuseTo("same");
		}

		// Reset per-job values on the stored pipe size.
		PipeSize ps = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
		// Nothing to reset when no pipe has been stored for this slot yet.
		if (ps != null) {

			// UGSi keeps the entered traceability but drops last job's scanned barcode; other
			// modes drop the production time and reset the UGSi-only job flags, pull and project
			// numbers and the jobsite name.
			if (AppPrefs.isUgsiMode()) {
				// clear any barcodes from last job
				ps.setScannedBarcode(false);
				ps.setBarcode(null);
			} else {
				//clear traceability info
				ps.setProductionTime(null);

				// clear values used in UGSi mode
				AppPrefs.setUgsiIntermediateFusionFlag(false);
				AppPrefs.setUgsiInternalDebeadingFlag(false);
				AppPrefs.setPullNumber(0);
				AppPrefs.setProjectNumber(0);
				AppPrefs.setJobsiteName(null);
			}

			if (isSocal) {
				// For SoCal, move a DR of 11 or 13 to 11.5 or 13.5.
				Double wt = ps.getPipeWt();
				// The stored Double is unboxed here, so this step expects the pipe to already have
				// a wall thickness.
				double fudgedWt = wt;
				// Example: a stored value of 11.0 becomes 11.5 and 13.0 becomes 13.5, while 17.0
				// stays 17.0; the Next-button SoCal check accepts 11, 11.5, 13 and 13.5.
				if (wt == 11.0) {
					fudgedWt = 11.5;
				} else if (wt == 13.0) {
					fudgedWt = 13.5;
				}

				// Saves the new value only when the adjustment changed it; the comparison is
				// numeric because the Double is unboxed against the double.
				if (fudgedWt != ps.getPipeWt()) {
					ps.setPipeWt(fudgedWt);
				}
			}

			// Writes the reset pipe back to the same slot it was read from; the same three-way
			// choice of slot recurs wherever this screen saves a pipe.
			if (isDualContainmentInner) {
				// This is the inner pipe so we store it in a separate spot
				AppPrefs.setInnerPipeSize(ps);
			} else if (isSecondPipe) {
				// Store second pipe
				AppPrefs.setSecondaryPipeSize(ps);
			} else {
				// Main or outer pipe
				AppPrefs.setPipeSize(ps);
			}
		}

		// UGSi, Asahi and electrofusion label the traceability button as production data; all
		// other modes use the plain traceability label in the else branch.
		if (AppPrefs.isUgsiMode() || isAsahi || isElectrofusion) {
			if (AppPrefs.isUgsiMode()) {
				intermediateFusionLayout.setVisibility(View.VISIBLE);

				// get state of the button
				intermediateFusionButton.setSelected(AppPrefs.getUgsiIntermediateFusionFlag());
				intermediateFusionButton.setChecked(intermediateFusionButton.isSelected());
				// On the second (fixed) pipe the flag is display-only; only the first pipe's
				// screen registers a listener that can change it.
				if (isSecondPipe) {
					intermediateFusionButton.setEnabled(false);
				} else {
					intermediateFusionButton.setEnabled(true);
					intermediateFusionButton.setOnClickListener(this);
				}

				// UGSi mode always fuses to another pipe
				AppPrefs.setFuseTo("other");

			}

			if (traceabilityButton != null) {
				traceabilityButton.setVisibility(View.VISIBLE);
				traceabilityButton.setOnClickListener(this);
				traceabilityButton.setText(getString(R.string.production_data));
			}


			// UGSi and Asahi lock size, wall thickness and material on both pipes. Electrofusion
			// locks only the second pipe, and then only its size, because wall thickness and
			// material are re-enabled just below. An electrofusion first pipe skips this block
			// entirely.
			if (!isElectrofusion || isSecondPipe) {

				// also disable some buttons
				pipeSizeButton.setEnabled(false);
				wallThicknessButton.setEnabled(false);
				materialButton.setEnabled(false);

				if (isElectrofusion) {
					wallThicknessButton.setEnabled(true);
					materialButton.setEnabled(true);
				}
			}

		} else {
			// traceabilityButton is used without a null check in this branch, so the layout must
			// provide it.
			traceabilityButton.setVisibility(View.VISIBLE);
			traceabilityButton.setOnClickListener(this);
			traceabilityButton.setText(getString(R.string.traceability));
		}

	}


	@Override
	public void onResumeInternal() {

		// Redraws before the base resume runs, so values saved by an editor screen that just
		// closed are shown straight away.
		showPipeSizeString();
		super.onResumeInternal();
	}

	@Override
	protected void onPauseInternal() {
		// Only delegates: each change is already written to AppPrefs when made, so nothing is
		// saved here.
		super.onPauseInternal();
	}


	private void showPipeSizeString() {

		// Every text field is blanked first so values from an earlier pipe never remain when the
		// stored pipe lacks them. The length row reappears only for UGSi traceability with a
		// positive length.
		mfgText.setText("");
		lotText.setText("");
		dateText.setText("");
		timeText.setText("");
		lengthText.setText("");
		materialText.setText("");
		miterText.setText("");

		lengthRow.setVisibility(View.GONE);


		// assign the various values to the display text fields
		PipeSize pipeSize = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
		if (pipeSize != null) {
			// F3372 forces the material to PA12, saves it to this slot and locks the material
			// button each time the screen is drawn.
			if (isF3372) {
				pipeSize.setMaterial("PA12");

				if (isDualContainmentInner) {
					AppPrefs.setInnerPipeSize(pipeSize);
				} else if (isSecondPipe) {
					AppPrefs.setSecondaryPipeSize(pipeSize);
				} else {
					AppPrefs.setPipeSize(pipeSize);
				}
				materialButton.setEnabled(false);
			}

			// Deselect pipe type if it is not valid for the selected fusion machine
			if (ScUtils.isNonBlank(pipeSize.getMaterial())) {
				if (AppPrefs.isUgsiMode()) {
					selectedPipeMaterial = PvcPipeMaterialService.findByName(pipeSize.getMaterial());

				} else if (isAsahi) {
					// Asahi lookups use index 1 for a DUAL fusion type and 0 otherwise.
					int index = isFusionType && fusionType.getTypeName().equals("DUAL") ? 1 : 0;
					selectedPipeMaterial = AsahiPipeMaterialService.findByName(AppPrefs.getFusionMachine(), pipeSize.getMaterial(), index);

				} else {
					selectedPipeMaterial = PipeMaterialService.findByName(pipeSize.getMaterial());
				}

				// A stored material the current service does not know is cleared and saved. The
				// material text then stays blank, and the Next button reports that a material must
				// be selected.
				if (selectedPipeMaterial == null || selectedPipeMaterial.getMaterialName() == null) {
					pipeSize.setMaterial(null);
					if (isDualContainmentInner) {
						AppPrefs.setInnerPipeSize(pipeSize);
					} else if (isSecondPipe) {
						AppPrefs.setSecondaryPipeSize(pipeSize);
					} else {
						AppPrefs.setPipeSize(pipeSize);
					}
				} else {
					materialText.setText(selectedPipeMaterial.getMaterialName());
				}
			}

			// zero-suppress pipe size string
			pipeSizeValue = ScUtils.getZeroSuppress(pipeSize.getPipeSize());

			pipeUnit = pipeSize.getPipeUnits();

			// show wall thickness
			pipeWTValue.setText(PipeUtils.getWallThicknessText(pipeSize.getPipeWt(), pipeSize.getPipeWtUnit()));

			// A scanned barcode takes precedence over manually entered traceability, and the
			// scanned branch never shows a time or length.
			if (pipeSize.getScannedBarcode()) {
				mfgRow.setVisibility(View.VISIBLE);
				mfgText.setText(pipeSize.getCompManufacturer());
				lotText.setText(pipeSize.getMfgLotCode());
				if (AppPrefs.isUgsiMode()) {
					// UGSi shows the Julian form of the production date; other modes show the
					// plain date.
					dateText.setText(pipeSize.getJulianProductionDate());
				} else {
					dateText.setText(pipeSize.getProductionDate());
				}

				timeText.setText("");
				lengthText.setText("");
			} else if (pipeSize.getTraceabilityEntered()) {
				lotText.setText(pipeSize.getMfgLotCode());
				timeText.setText(pipeSize.getProductionTime());

				if (AppPrefs.isUgsiMode()) {
					mfgRow.setVisibility(View.GONE);
					dateText.setText(pipeSize.getJulianProductionDate());

					if (pipeSize.getPipeLengthInFeet() != null && pipeSize.getPipeLengthInFeet() > 0) {
						// The pattern groups thousands and keeps up to two decimals, so 1234.5
						// feet shows as 1,234.5 (separators follow the default locale).
						DecimalFormat df = new DecimalFormat("###,###.##");
						lengthText.setText(df.format(pipeSize.getPipeLengthInFeet()));
						lengthRow.setVisibility(View.VISIBLE);
					}
				} else {
					mfgRow.setVisibility(View.VISIBLE);
					mfgText.setText(pipeSize.getCompManufacturer());
					dateText.setText(pipeSize.getProductionDate());

					lengthRow.setVisibility(View.GONE);
				}
			}
		}


		//warn if the second pipe's area differs from the first pipe's
		boolean showSizeWarning = false;
		// Second-pipe screens compare cross-sectional area with the first pipe, while first-pipe
		// screens instead show the current fuse-to choice.
		if (isSecondPipe) {
			if (!isElectrofusion && pipeSize != null) {
				PipeSize pipeSize1 = AppPrefs.getPipeSize(false, false);
				if (pipeSize1 != null) {
					Double pp1damm = PipeUtils.getPipeODInchesFromPipeSize(pipeSize1);
					Double pp1damm2 = PipeUtils.getPipeODInchesFromPipeSize(pipeSize);
					Double pp1wtmm = PipeUtils.getPipeWTInchesFromPipeSize(pipeSize1, false);
					Double pp1wtmm2 = PipeUtils.getPipeWTInchesFromPipeSize(pipeSize, false);
					Double pp1area = Double.valueOf(PipeUtils.calculatePipeAreaGivenWTinches(pp1wtmm, pp1damm));
					Double pp2area = Double.valueOf(PipeUtils.calculatePipeAreaGivenWTinches(pp1wtmm2, pp1damm2));
					// The comparison is exact, so any difference in computed area shows the
					// warning; electrofusion second pipes are never compared.
					int j = pp1area.compareTo(pp2area);
					if (j != 0) {
						showSizeWarning = true;
					}
				}
			}
		} else {
			//NOW show who this pipe is fused to
			if (AppPrefs.getFuseToIdenticalPipe()) {
				fuseToText.setText(R.string.fuse_to_same);
			} else {
				fuseToText.setText(R.string.fuse_to_other);
			}
		}

		if (showSizeWarning) {
			sizeWarningLayout.setVisibility(View.VISIBLE);
		} else {
			sizeWarningLayout.setVisibility(View.GONE);
		}

		// The traceability panel and its clear button are shown only when the pipe has a scanned
		// barcode or entered traceability.
		if (pipeSize != null && (pipeSize.getScannedBarcode() || pipeSize.getTraceabilityEntered())) {
			// Show info about the pipe if the data is NOT blank
			traceabilityInfoLayout.setVisibility(View.VISIBLE);

			if (pipeSize.getScannedBarcode() || pipeSize.getTraceabilityEntered()) {
				clearTraceabilityButton.setVisibility(View.VISIBLE);
			} else {
				clearTraceabilityButton.setVisibility(View.GONE);
			}

		} else {
			// Hide info about pipe
			traceabilityInfoLayout.setVisibility(View.GONE);
			clearTraceabilityButton.setVisibility(View.GONE);
		}

		// Display the pipe size nice and pretty
		// The pipe size value might be null if the material button is touched first
		if (pipeSizeText != null && ScUtils.isNonBlank(pipeUnit) && ScUtils.isNonBlank(pipeSizeValue)) {

			// NOVAFUSE pipe uses two lines at size 30, with "DN" and the size on the first line
			// and the unit abbreviation on the second; for example a size of 110 gives "DN 110"
			// above the unit. All other pipe shows size and unit on one line at 42.
			if (selectedPipeMaterial != null && selectedPipeMaterial.isNOVAFUSEpipe()) {
                pipeSizeText.setMaxLines(2);
                pipeSizeText.setTextSize(30);

                String metricStr = "";
                if (ScUtils.isNonBlank(pipeSizeValue)) {
                    metricStr = "DN " + pipeSizeValue + "\n";
                }

                pipeSizeText.setText(metricStr + PipeUtils.getPipeUnitAbbrevLabel(pipeUnit));

            } else {

                pipeSizeText.setMaxLines(1);
                pipeSizeText.setTextSize(42);

                pipeSizeText.setText(pipeSizeValue + PipeUtils.getPipeUnitAbbrevLabel(pipeUnit));

            }

		} else {
				// When the unit or size is still blank, the large text prompts the user to select
				// a size.
				pipeSizeText.setText(R.string.select);
		}


		// The miter label and text follow the stored details: the angle when one was specified,
		// otherwise the surface area with its units.
		if (isFusionType && fusionType.getTypeName().equals("MITER")) {
			MiterDetails miterDetails = AppPrefs.getMiterDetails();

			if (miterDetails == null || miterButton == null || miterText == null) {
				miterButton.setText(R.string.miter);
				miterText.setText("");
			} else if (miterDetails.isMiterAngleSpecified()) {
				miterButton.setText(R.string.miter_angle);
				miterText.setText(PipeUtils.getAngleText(miterDetails.getMiterAngle()));
			} else {
				miterButton.setText(R.string.miter_pipe_area);
				miterText.setText(PipeUtils.getSurfaceAreaText(miterDetails.getMiterSurfaceArea(), miterDetails.getMiterSurfaceAreaUnits()));
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		// Next button: checks run in a fixed order and each failure sets one message id. A null id
		// at the end means every check passed.
		if (v.getId() == buttonRight.getId()) {
			Integer errorStringResourceId = null;
			PipeSize pipeSizeObject = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
				// Order of checks: size and size units, then wall thickness and its units, then
				// material, then the range checks; only the first failure is reported.
				if (pipeSizeObject == null
						|| pipeSizeObject.getPipeSize() <= 0
						|| ScUtils.isBlank(pipeSizeObject.getPipeUnits())) {
					errorStringResourceId = R.string.please_enter_pipe_size;

				} else if (pipeSizeObject != null
						&& (pipeSizeObject.getPipeWt() <= 0
						|| ScUtils.isBlank(pipeSizeObject.getPipeWtUnit()))) {
					errorStringResourceId = R.string.please_enter_pipe_wall_thickness;

				} else if (pipeSizeObject != null && ScUtils.isBlank(pipeSizeObject.getMaterial())) {
					errorStringResourceId = R.string.please_select_pipe_material;

				} else if (pipeSizeObject != null) {
					//We have valid pipeSize and WT objects and so we can validate whether or not this is a valid
					//wall thickness and if it is too large

					String wallUnit = pipeSizeObject.getPipeWtUnit();

					// Upper wall-thickness limit for each unit; an unlisted unit keeps 999.0. For
					// example DR 17 passes and DR 120 fails against 100.0.
					Double wt_max = 999.0;

					switch (wallUnit) {
						case "schedule":
							wt_max = 80.0;
							break;
						case "DR":
							wt_max = 100.0;
							break;
						case "PN":
							wt_max = 18.0;
							break;
						case "SN":
							wt_max = 16.0;
							break;
						case "mm":
							wt_max = 203.2;
							break;
						case "inch":
							wt_max = 8.0;
							break;
						default:
							break;
					}

					if (pipeSizeObject.getPipeWt() > wt_max) {
						// bad wall thickness (and material)
						errorStringResourceId = R.string.pipe_wall_thickness_not_valid;

					} else {

						//Also, we need to make sure that we can make a valid pipe wall thickness from what was entered given
						//the entered pipe size (in case user entered a pipe size that is too small for the WT)
						Double pipeIDInches = 0.0;
						// Converts the stored size and wall to inches and derives the inside
						// diameter; an ID of 0.100 inch or less means the wall leaves no usable
						// bore for this size.
						Double pipeOdInches = PipeUtils.getPipeODInchesFromPipeSize(pipeSizeObject);
						Double pipeWTinches = PipeUtils.getPipeWTInchesFromPipeSize(pipeSizeObject, false);
						pipeIDInches = PipeUtils.getPipeIdInches(pipeWTinches, pipeOdInches);
						if (pipeIDInches <= 0.100) {
							//ID is too small - bad wall thickness (and material)
							errorStringResourceId = R.string.pipe_wall_thickness_not_valid_pipe_size;

						//finally, if this is sidewall mode or pressure testing or electrofusion - we're done
						} else if (isSidewall || isPressureTest || isElectrofusion) {
							//we have good values, keep going
						} else {
							//not sidewall fusion, pressure testing, electrofusion, now check based on fusion machine maximum pipe size
							FusionMachine fm = AppPrefs.getFusionMachine();
							if (fm != null) {
								// The machine size range is skipped only when the user's machine
								// has the other-machine flag set and the fusion machine id is
								// 1000.
								Boolean skip = false;
								MyMachine mm = AppPrefs.getMyMachine();
								if (mm != null && mm.getOtherMachineFlag() == 1) {
									if (fm.getId() == 1000) {
										//other machine selected - allow any size, no automatic pipe validation
										skip = true;
									}
								}
								if (!skip) {
									Double ppmin_mm = Double.valueOf(fm.getMinPipe());
									Double ppmax_mm = Double.valueOf(fm.getMaxPipe());
									// Machine limits are in millimetres, so the OD is converted at
									// 25.4 mm per inch; for example an 8.0 inch OD is 203.2 mm,
									// over a 200 mm maximum.
									Double pipeOdMillimeters = pipeOdInches * 25.4;
									if ((pipeOdMillimeters < ppmin_mm) && (!isDualContainmentInner)) {
										//minimum size is not checked for the inner pipe
										errorStringResourceId = R.string.pipe_size_too_small;
									} else if (pipeOdMillimeters > ppmax_mm) {
										//example: 7.91" = 200.914mm vs a maximum of 200mm
										errorStringResourceId = R.string.pipe_size_too_large;
									} else if (isSocal) {
										// SoCal accepts only DR units with a value of 11, 11.5, 13
										// or 13.5; any other unit or value is rejected.
										if (!wallUnit.equals("DR")) {
											errorStringResourceId = R.string.wall_thickness_unit_not_valid;

										} else {
											Double wallThickness = pipeSizeObject.getPipeWt();
											if (wallThickness == 11.0 || wallThickness == 11.5
													|| wallThickness == 13.0 || wallThickness == 13.5) {

												errorStringResourceId = null;

											} else {
												errorStringResourceId = R.string.pipe_wall_thickness_not_valid;

											}
										}
								}
								}
							}
						}

						//if dual containment, we have a couple of other checks possibly
						//first, if we have an inner pipe size an it's larger than the outer pipe size, that's bad
						if (errorStringResourceId == null && isDualContainment) {
							// Only the inner-pipe screen runs this check, against the stored outer
							// pipe; for example an outer ID of 3.5 inches with an inner OD of 4.0
							// inches is rejected.
							if (isDualContainmentInner) {
								//get the outer pipe details and compare the outer pipe ID vs the inner pipe OD
								PipeSize outerPipeSize = AppPrefs.getPipeSize();
								if (outerPipeSize != null) {
									pipeOdInches = PipeUtils.getPipeODInchesFromPipeSize(outerPipeSize);
									pipeWTinches = PipeUtils.getPipeWTInchesFromPipeSize(outerPipeSize, false);
									pipeIDInches = PipeUtils.getPipeIdInches(pipeWTinches, pipeOdInches);
									if (pipeIDInches < PipeUtils.getPipeODInchesFromPipeSize(pipeSizeObject)) {
										//inner pipe too big for outer pipe ID
										errorStringResourceId = R.string.inner_pipe_too_large;
									}
								}
							}
						}

						//for F3372, the pipe OD must be under 9"
						if (errorStringResourceId == null && isF3372) {
							// Uses >=, so an OD of exactly 9.0 inches is rejected.
							Double mythreshold = 9.0;
							pipeOdInches = PipeUtils.getPipeODInchesFromPipeSize(pipeSizeObject);
							if (pipeOdInches >= mythreshold) {
								errorStringResourceId = R.string.pipe_too_large_for_spec;
							}
						}

					}
				}

				// On any error a dialog shows the message, and nothing is saved or launched.
				if (errorStringResourceId != null) {
					showDialogOk(R.string.please_enter_pipe_information, errorStringResourceId);
					return;

				} else {
					// Only the first pipe's screen seeds the second-pipe slot, so the second-pipe
					// screen opens with the first pipe's values.
					if (!isSecondPipe) {
						if (AppPrefs.isUgsiMode()) {
							// keep the fixed pipe's traceability info
							PipeSize temp = AppPrefs.getSecondaryPipeSize();
							String productionDate = temp.getProductionDate();
							String productionTime = temp.getProductionTime();
							Double footage = temp.getPipeLengthInFeet();
							Boolean traceabilityEntered = temp.getTraceabilityEntered();
							String jobsiteName = temp.getMfgLotCode();

							AppPrefs.setSecondaryPipeSize(pipeSizeObject); // reset the 2nd pipe since we're setting 1st pipe values
							// temp is now the copy of the first pipe; the traceability flag
							// tested below is the fixed pipe's flag, read before the reset. Pipe
							// length is restored regardless of that flag.
							temp = AppPrefs.getSecondaryPipeSize();
							temp.setPipeLengthInFeet(footage);

							if (traceabilityEntered != null && traceabilityEntered) {
								temp.setProductionDate(productionDate);
								temp.setProductionTime(productionTime);
								temp.setMfgLotCode(jobsiteName);
							}
							AppPrefs.setSecondaryPipeSize(temp);

						} else if (isElectrofusion) {
							// keep the data from scanning the traceability barcode
							PipeSize temp = AppPrefs.getSecondaryPipeSize();
							String productionDate = temp.getProductionDate();
							String productionTime = temp.getProductionTime();
							String jobsiteName = temp.getMfgLotCode();
							String barcode = temp.getBarcode();
							String compmfg = temp.getCompManufacturer();
							String comptype = temp.getComponentType();
							Boolean scan = temp.getScannedBarcode();
							Double wthickness = temp.getPipeWt();
							String wtunits = temp.getPipeWtUnit();
							String material = temp.getMaterial();

							AppPrefs.setSecondaryPipeSize(pipeSizeObject); // reset the 2nd pipe since we're setting 1st pipe values
							temp = AppPrefs.getSecondaryPipeSize();

							temp.setProductionDate(productionDate);
							temp.setProductionTime(productionTime);
							temp.setMfgLotCode(jobsiteName);
							temp.setBarcode(barcode);
							temp.setCompManufacturer(compmfg);
							temp.setComponentType(comptype);
							temp.setScannedBarcode(scan);

							temp.setPipeWt(wthickness);
							temp.setPipeWtUnit(wtunits);
							temp.setMaterial(material);

							AppPrefs.setSecondaryPipeSize(temp);

						} else {
							// Other modes copy the first pipe into the second slot only when
							// fusing to an identical pipe; otherwise the second slot is left as it
							// was.
							if (AppPrefs.getFuseToIdenticalPipe()) {
								AppPrefs.setSecondaryPipeSize(AppPrefs.getPipeSize());
							}
						}
					}
						
					//pick the next screen
					int launchActivity = 0;
					 if (isDualContainment && !isDualContainmentInner) {
						launchActivity = 1;
					}
					else {
						if (isSidewall) {
							launchActivity = 2;
						} else {
							if (isElectrofusion && isSecondPipe) {
								launchActivity = 3;
							} else {
								if (isPressureTest) {
									// Pressure testing starts from a fresh pressure record with
									// all eight temperatures, A1 to A4 and B1 to B4, set to zero.
									AppPrefs.setPipePressure(new PipePressure());
									AppPrefs.setTempA1(0);
									AppPrefs.setTempA2(0);
									AppPrefs.setTempA3(0);
									AppPrefs.setTempA4(0);
									AppPrefs.setTempB1(0);
									AppPrefs.setTempB2(0);
									AppPrefs.setTempB3(0);
									AppPrefs.setTempB4(0);									
									launchActivity = 4;
								} else {
									// Because && binds tighter than ||, !isElectrofusion applies
									// only to the fuse-to-identical term; for example an Asahi
									// first pipe goes to 11. A UGSi first pipe with none of the
									// other flags gets 10, which opens the second-pipe screen.
									if (isDualContainment || isSecondPipe || isSidewall || isAsahi || (AppPrefs.getFuseToIdenticalPipe() && !AppPrefs.isUgsiMode()) && !isElectrofusion) {
										launchActivity = 11;
									} else {
										launchActivity = 10;
									}
								}
							}
						}
					}

					Intent intent = null;
					if (launchActivity == 1) {
						intent = new Intent(this, PipeActivity.class);
						intent.setAction("android.intent.action.VIEW");
						intent.putExtra("dualContainmentExtra", "inner");
						startActivity(intent);
					}
					else if (launchActivity == 2) {
						intent = new Intent(this, FittingActivity.class);
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
					else if (launchActivity == 3) {
						intent = new Intent(this, EfCharacteristicsActivity.class);
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
					else if (launchActivity == 4) {
						intent = new Intent(this, ReviewActivity.class);
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
					else {
						//launching either the second pipe or moving onto upper summary screen
						if (launchActivity == 10) {
							intent = new Intent(this, PipeActivity.class);
							intent.setAction("android.intent.action.VIEW");
							intent.putExtra("secondPipeExtra", "secondPipe");
						} else {
							//manual machines need a heater temperature next
							boolean isfinished = false;
							// Manual machines need a heater temperature next; all other cases go
							// to the pressure screen.
							MyMachine mm = AppPrefs.getMyMachine();
							if (!isPressureTest && mm != null && mm.isManualMachine()) {
								isfinished = true;
							}
							if (isfinished) {
								intent = new Intent(this, HeaterTemperatureActivity.class);
							} else {
								//else - this is automatic fusion, go to pressure screen next
								intent = new Intent(this, PressureActivity.class);
							}
						}
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
				}
				
		} else if (v.getId() == pipeSizeButton.getId()) {
			// Editors receive the same extras as this screen, so they load and save the same
			// AppPrefs slot.
			Intent intent = new Intent(this, PipeEditActivity.class);
			intent.setAction("android.intent.action.VIEW");
			intent.putExtra("sizeType", "main");
			if (isDualContainmentInner)
				intent.putExtra("dualContainmentExtra", "inner");
			if (isSecondPipe)
				intent.putExtra("secondPipeExtra", "secondPipe");
			startActivity(intent);
			
		} else if (v.getId() == fuseToButton.getId()) {
			Intent intent = new Intent(this, FuseToActivity.class);
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
			
		} else if (v.getId() == wallThicknessButton.getId()) {
			Intent intent = new Intent(this, WallEditActivity.class);
			intent.setAction("android.intent.action.VIEW");
			
			if (isDualContainmentInner)
				intent.putExtra("dualContainmentExtra", "inner");
			if (isSecondPipe)
				intent.putExtra("secondPipeExtra", "secondPipe");
			
			startActivity(intent);			

		} else if (v.getId() == miterButton.getId()) {
			Intent intent = new Intent(this, MiterEditActivity.class);
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
			
		} else if (v.getId() == materialButton.getId()) {
			// -1 means no preselection; only a stored material with a positive id is passed to the
			// list.
			int pipeMaterialId = -1;
			if (selectedPipeMaterial != null && selectedPipeMaterial.getId() != null && selectedPipeMaterial.getId() > 0) {
				pipeMaterialId = selectedPipeMaterial.getId();
			}

			Intent intent = new Intent(this, PipeMaterialListActivity.class);
			intent.setAction("android.intent.action.VIEW");
			intent.putExtra("pipeMaterialId", pipeMaterialId);
			// The chosen id comes back in onActivityResult under MATERIAL_RESULT.
			startActivityForResult(intent, MATERIAL_RESULT);

		} else if (v.getId() == clearTraceabilityButton.getId()) {
			//remove any barcode info! clear out what was previously set and show blank fields
			PipeSize ps = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
			if (ps != null) {

				// The cleared pipe is saved to its own slot and the screen is redrawn at once, so
				// the fields reflect the cleared data.
				ps.clearTraceability();

				if (isDualContainmentInner) {
					// This is the inner pipe so we store it in a separate spot
					AppPrefs.setInnerPipeSize(ps);
				} else if (isSecondPipe) {
					// Store second pipe
					AppPrefs.setSecondaryPipeSize(ps);
				} else {
					// Main or outer pipe
					AppPrefs.setPipeSize(ps);
				}
			}

			showPipeSizeString();

		} else if (v.getId() == traceabilityButton.getId()) {
			Intent intent = new Intent(this, PipeTraceabilityActivity.class);
			intent.setAction("android.intent.action.VIEW");
			if (isSecondPipe) {
				intent.putExtra("secondPipeExtra", "secondPipe");
			}
			if (isDualContainmentInner) {
				// The inner pipe is marked with the key "dualContainmentInnerExtra" here, not the
				// "dualContainmentExtra" key sent to the other editors.
				intent.putExtra("dualContainmentInnerExtra", "dualContainmentInner");
			}
			startActivity(intent);
        }

		// A separate if rather than part of the else-if chain, so this check runs after whichever
		// branch above handled the click.
		if (v.getId() == intermediateFusionButton.getId()) {
			//toggle the state
			intermediateFusionButton.setSelected(!intermediateFusionButton.isSelected());
			intermediateFusionButton.setChecked(intermediateFusionButton.isSelected());

			AppPrefs.setUgsiIntermediateFusionFlag(intermediateFusionButton.isSelected());

		}
	}


	// process the selected pipe material and set material field
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);

		if (requestCode == MATERIAL_RESULT && resultCode == RESULT_OK) {
			// A missing id gives -1, which leaves the previous selection unchanged; otherwise the
			// lookup uses the same mode-specific service as showPipeSizeString.
			Integer pipeMaterialId = extras.getIntExtra("pipeMaterialId", -1);
			if (pipeMaterialId >= 0) {
				if (AppPrefs.isUgsiMode()) {
					selectedPipeMaterial = PvcPipeMaterialService.findById(pipeMaterialId);

				} else if (isAsahi) {
					selectedPipeMaterial = AsahiPipeMaterialService.findById(pipeMaterialId);

				} else {
					selectedPipeMaterial = PipeMaterialService.findById(pipeMaterialId);
				}
			}			

			PipeSize pipeSizeObject = AppPrefs.getPipeSize(isDualContainmentInner, isSecondPipe);
			// Saves only when no material is stored or the name differs ignoring case. A new
			// material clears the scanned-barcode flag, so the barcode details stop being shown as
			// scanned.
			if (pipeSizeObject != null
					&& selectedPipeMaterial != null
					&& selectedPipeMaterial.getMaterialName() != null
					&& (ScUtils.isBlank(pipeSizeObject.getMaterial())
					|| !pipeSizeObject.getMaterial().equalsIgnoreCase(selectedPipeMaterial.getMaterialName()))) {

				pipeSizeObject.setScannedBarcode(false);
				pipeSizeObject.setMaterial(selectedPipeMaterial.getMaterialName());

				if (isDualContainmentInner) {
					// This is the inner pipe so we store it in a separate spot
					AppPrefs.setInnerPipeSize(pipeSizeObject);
				} else if (isSecondPipe) {
					// Store second pipe
					AppPrefs.setSecondaryPipeSize(pipeSizeObject);
				} else {
					// Main or outer pipe
					AppPrefs.setPipeSize(pipeSizeObject);
				}
			}
		}
	}

}
