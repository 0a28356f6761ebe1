/*
 * Shows a job summary screen where the user sets the job name, process type, joint or
 * pressure-test number, operator, installers and machine before a fusion or pressure-test process
 * starts. Each selector button opens another screen with its own request code, and
 * onActivityResult refreshes the matching label from AppPrefs, the store those screens write to.
 * onResumeInternal reloads every label and uses the isPressureTest flag to choose which of the two
 * layouts is shown. The Next button checks the required values and then routes to the project
 * details, pressure-test or fusion screen. The machine manual button opens a manual already on the
 * device, or asks DocumentService to download it, and onTaskCompleted handles the download result.
 */
package com.renviren.datalogger6;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.DocumentRequestResponse;
import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.DocumentService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.LocaleUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.File;

public class JobActivity extends BaseActivity implements View.OnClickListener, AsyncTaskDelegate {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to pick which
	 * label to refresh. They must stay distinct: JOINTID_RESULT (4) and PTESTID_RESULT (9) both
	 * open JointActivity, and OPERATOR_RESULT (2) and PTEST_OPERATOR_RESULT (8) both open
	 * OperatorManagementActivity, so only the code tells those results apart.
	 */
	static final int OPERATOR_RESULT = 2;
	static final int MACHINE_RESULT = 3;
	static final int PTEST_JOBNAME_RESULT = 7;
	static final int PTEST_OPERATOR_RESULT = 8;
	static final int PTESTID_RESULT = 9;
	static final int PROCESSTYPE_RESULT = 5;
	static final int JOBNAME_RESULT = 1;
	static final int JOINTID_RESULT = 4;
	static final int INSTALLERS_RESULT = 6;

	private LinearLayout jobFusionLayout;
	private LinearLayout jobPtestLayout;
	private Button processTypeButtonFusion = null;
	private Button processTypeButtonPtest = null;
	private Button jointIdButton = null;
	private Button ptestIdButton = null;
	private Button jobButton = null;
	private Button ptestJobButton = null;
	private Button operatorButton = null;
	private Button ptestInstallerButton = null;
	private Button ptestInstallersButton = null;
	private Button machineButton = null;
	private Button machineManualButton = null;
	private TextView processTypeTextFusion = null;
	private TextView processTypeTextPtest = null;
	private TextView jointIdText = null;
	private TextView ptestIdText = null;
	private TextView jobName = null;
	private TextView ptestJobName = null;
	private TextView operatorName = null;
	private TextView machineName = null;
	private TextView ptestInstallerName = null;
	private TextView ptestInstallerNames = null;
	private ToggleButton inDitchButton;
	private TextView inDitchLabel;
	private ToggleButton tieInButton;
	private TextView tieInLabel;

	/**
	 * Created once in onCreateInternal and reused for every manual download; shown before the
	 * download starts and dismissed in onTaskCompleted.
	 */
	private ProgressDialog operatorManualProgress;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_job);

		titleView.setText(R.string.job_summary);
		subtitleView.setText(R.string.tap_below_set_values);
		buttonLeft.setText(R.string.back);
		buttonRight.setText(R.string.next);
		// buttonLeft gets no listener here, so the Back branch in onClick only runs if another
		// class registers this activity for it.
		buttonRight.setOnClickListener(this);

		jobFusionLayout = (LinearLayout) findViewById(R.id.jobFusionLayout);
		jobPtestLayout = (LinearLayout) findViewById(R.id.jobPtestLayout);
		processTypeButtonFusion = (Button) findViewById(R.id.processTypeButtonFusion);
		processTypeButtonPtest = (Button) findViewById(R.id.processTypeButtonPtest);
		jointIdButton = (Button) findViewById(R.id.jointIdButton);
		ptestIdButton = (Button) findViewById(R.id.ptestIdButton);
		jobButton = (Button) findViewById(R.id.jobButton);
		ptestJobButton = (Button) findViewById(R.id.ptestJobButton);
		operatorButton = (Button) findViewById(R.id.operatorButton);
		ptestInstallerButton = (Button) findViewById(R.id.ptestInstallerButton);
		ptestInstallersButton = (Button) findViewById(R.id.ptestInstallersButton);
		machineButton = (Button) findViewById(R.id.machineButton);
		machineManualButton = (Button) findViewById(R.id.machineManualButton);
		jobName = (TextView) findViewById(R.id.jobName);
		ptestJobName = (TextView) findViewById(R.id.ptestJobName);
		processTypeTextFusion = (TextView) findViewById(R.id.processTypeTextFusion);
		processTypeTextPtest = (TextView) findViewById(R.id.processTypeTextPtest);
		jointIdText = (TextView) findViewById(R.id.jointIdText);
		ptestIdText = (TextView) findViewById(R.id.ptestIdText);

		// The title and message are upper-cased from the localized strings, so the wording follows
		// the current locale.
		operatorManualProgress = new ProgressDialog(this);
		operatorManualProgress.setTitle(getString(R.string.downloading_manual).toUpperCase());
		operatorManualProgress.setMessage(getString(R.string.please_wait).toUpperCase());

		operatorName = (TextView) findViewById(R.id.operatorName);
		machineName = (TextView) findViewById(R.id.machineName);
		ptestInstallerName = (TextView) findViewById(R.id.ptestInstallerName);
		ptestInstallerNames = (TextView) findViewById(R.id.ptestInstallerNames);

		// Listeners are attached only to buttons that were found; the two toggles get theirs later
		// in onResumeInternal, and only when their row is made visible.
		if (processTypeButtonFusion != null) {
			processTypeButtonFusion.setOnClickListener(this);
		}
		if (processTypeButtonPtest != null) {
			processTypeButtonPtest.setOnClickListener(this);
		}
		if (jointIdButton != null) {
			jointIdButton.setOnClickListener(this);
		}
		if (ptestIdButton != null) {
			ptestIdButton.setOnClickListener(this);
		}
		if (jobButton != null) {
			jobButton.setOnClickListener(this);
		}
		if (ptestJobButton != null) {
			ptestJobButton.setOnClickListener(this);
		}
		if (operatorButton != null) {
			operatorButton.setOnClickListener(this);
		}
		if (ptestInstallerButton != null) {
			ptestInstallerButton.setOnClickListener(this);
		}
		if (ptestInstallersButton != null) {
			ptestInstallersButton.setOnClickListener(this);
		}
		if (machineButton != null) {
			machineButton.setOnClickListener(this);
		}
		if (machineManualButton != null) {
			machineManualButton.setOnClickListener(this);
		}

		inDitchButton = (ToggleButton) findViewById(R.id.inDitchButton);
		inDitchLabel = (TextView) findViewById(R.id.inDitchLabel);
		if (machineName != null) {
			machineName.setText(this.getMyMachineDescription());
		}

		tieInButton = (ToggleButton) findViewById(R.id.tieInButton);
		tieInLabel = (TextView) findViewById(R.id.tieInLabel);
	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();

		// In UGSI mode the job name row is hidden, and the Next button also skips the job-name
		// check in that mode.
		if (AppPrefs.isUgsiMode()) {
			jobButton.setVisibility(View.GONE);
			jobName.setVisibility(View.GONE);
		} else {
			if (jobName != null) {
				jobName.setText(AppPrefs.getJobName());
			}
			if (ptestJobName != null) {
				ptestJobName.setText(AppPrefs.getJobName());
			}
		}

		if (processTypeTextFusion != null) {
			processTypeTextFusion.setText(AppPrefs.getProcessTypeDescription());
		}
		if (processTypeTextPtest != null) {
			processTypeTextPtest.setText(AppPrefs.getProcessTypeDescription());
		}

		if (jointIdText != null) {
			jointIdText.setText(AppPrefs.getJointNumber().toString());
		}
		if (ptestIdText != null) {
			ptestIdText.setText(AppPrefs.getPtestNumber().toString());
		}
		if (operatorName != null) {
			operatorName.setText(getOperatorName());
		}

		// On each resume in pressure-test mode, the primary installer stored in the ptest details
		// is overwritten with the current operator's name, so the two stay in step; with no
		// operator it becomes an empty string.
		if (isPressureTest) {
			PtestDetails ptestDetails = AppPrefs.getPtestDetails();
			ptestDetails.setInstaller(getOperatorName());
			AppPrefs.setPtestDetails(ptestDetails);
		}

		ptestInstallerName.setText(AppPrefs.getPtestDetails().getInstaller());
		ptestInstallerNames.setText(AppPrefs.getPtestDetails().getInstallers());

		if (machineName != null) {
			machineName.setText(getMyMachineDescription());
		}

		AppPrefs.getProcessType();

		// Both layouts are hidden first and then exactly one is made visible, so switching process
		// type never leaves both shown.
		jobPtestLayout.setVisibility(View.GONE);
		jobFusionLayout.setVisibility(View.GONE);

		if (isPressureTest) {
			jobPtestLayout.setVisibility(View.VISIBLE);

			ptestIdButton.setText(R.string.ptest_number);

			inDitchButton.setVisibility(View.GONE);
			inDitchLabel.setVisibility(View.GONE);
			tieInButton.setVisibility(View.GONE);
			tieInLabel.setVisibility(View.GONE);
			machineButton.setVisibility(View.GONE);
			machineName.setVisibility(View.GONE);
			machineManualButton.setVisibility(View.GONE);
		} else {
			jobFusionLayout.setVisibility(View.VISIBLE);

			jointIdButton.setText(R.string.joint);

			// The manual button is usable only once a machine has been chosen, because the manual
			// lookup in onClick needs the stored machine.
			if (machineManualButton != null) {
				if (AppPrefs.getMyMachine() == null) {
					machineManualButton.setEnabled(false);
				} else {
					machineManualButton.setEnabled(true);
				}
			}

			machineButton.setVisibility(View.VISIBLE);
			machineName.setVisibility(View.VISIBLE);
			machineManualButton.setVisibility(View.VISIBLE);

			MyMachine myMachine = AppPrefs.getMyMachine();
			// For a manual machine the in-ditch row is hidden and its stored flag is cleared, so a
			// true value saved earlier is not carried into a job on that machine.
			boolean isManualMachine = (isPressureTest || myMachine == null) ? false : myMachine.isManualMachine();
			if (isManualMachine) {
				inDitchButton.setVisibility(View.GONE);
				inDitchLabel.setVisibility(View.GONE);

				AppPrefs.setInDitchKitFlag(false);
			} else {
				inDitchButton.setVisibility(View.VISIBLE);
				inDitchLabel.setVisibility(View.VISIBLE);

				// The toggle's selected state mirrors the stored flag, and checked mirrors
				// selected; onClick flips selected and writes it back to AppPrefs.
				inDitchButton.setSelected(AppPrefs.getInDitchKitFlag());
				inDitchButton.setChecked(inDitchButton.isSelected());
				inDitchButton.setOnClickListener(this);
			}

			tieInButton.setVisibility(View.VISIBLE);
			tieInLabel.setVisibility(View.VISIBLE);

			tieInButton.setSelected(AppPrefs.getTieInFlag());
			tieInButton.setChecked(tieInButton.isSelected());
			tieInButton.setOnClickListener(this);
		}

		jobName.setText(AppPrefs.getJobName());
		ptestJobName.setText(AppPrefs.getJobName());
		jointIdText.setText(AppPrefs.getJointNumber().toString());
		ptestIdText.setText(AppPrefs.getPtestNumber().toString());
		operatorName.setText(getOperatorName());
		ptestInstallerName.setText(AppPrefs.getPtestDetails().getInstaller());
		machineName.setText(this.getMyMachineDescription());
		ptestInstallerNames.setText(AppPrefs.getPtestDetails().getInstallers());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonLeft.getId()) {
			finish();

			return;
		}

		if (v.getId() == buttonRight.getId()) {
			Integer errorMessage = null;
			// Stored joint and ptest numbers below 1 are raised to 1 before any check, e.g. a
			// stored 0 becomes 1, so the next screen always starts from a positive number.
			if (AppPrefs.getJointNumber() <= 0) {
				AppPrefs.setJointNumber(1);
			}
			if (AppPrefs.getPtestNumber() <= 0) {
				AppPrefs.setPtestNumber(1);
			}

			// Only the first failing check sets errorMessage. A pressure test needs a job name
			// (unless in UGSI mode) and an operator; a fusion job also needs a machine and a
			// passing iseries connection check.
			if (isPressureTest) {
				if (!AppPrefs.isUgsiMode() && ScUtils.isBlank(AppPrefs.getJobName())) {
					errorMessage = R.string.enter_project_name;
				} else if (AppPrefs.getOperator() == null) {
					errorMessage = R.string.enter_primary_installer;
				}
			} else {
				if (!AppPrefs.isUgsiMode() && ScUtils.isBlank(AppPrefs.getJobName())) {
					errorMessage = R.string.enter_job_name;
				} else if (AppPrefs.getOperator() == null) {
					errorMessage = R.string.please_select_operator;
				} else if (AppPrefs.getMyMachine() == null && !isPressureTest) {
					errorMessage = R.string.select_fusion_machine;
				} else {
					MyMachine myMachine = AppPrefs.getMyMachine();
					if (myMachine != null && !isPressureTest) {
						// With a nextgen machine in use, the connected iseries machine must match
						// the stored machine's id. Otherwise a stored machine that is itself
						// iseries blocks the step. Both cases return at once with their own dialog
						// instead of the generic one.
						if (AppState.useNextgenMachine()) {
							if (!AppUtils.verifyConnectedIseriesMachine(myMachine.getId())) {
								showDialogOk(R.string.verify_iseries_connection, R.string.iseries_connection_mismatch);

								return;
							}
						} else {
							if (myMachine.isIseriesMachine()) {
								showDialogOk(R.string.verify_iseries_connection, R.string.iseries_connection_not_found);

								return;
							}
						}
					}
				}
			}

			// One dialog shows whichever check failed first, and the screen does not advance.
			if (errorMessage != null) {
				showDialogOk(R.string.enter_job_information, errorMessage);

				return;
			}

			Intent nextScreen;
			// UGSI mode or extended job details send both test types to ProjectDetailsActivity
			// first. Only the direct pressure-test route refreshes the installer name before
			// leaving.
			if (AppPrefs.isUgsiMode() || AppPrefs.getExtendedJobDetails()) {
				nextScreen = new Intent(this, ProjectDetailsActivity.class);
			} else if (isPressureTest) {
				PtestDetails ptestDetails = AppPrefs.getPtestDetails();
				ptestDetails.setInstaller(getOperatorName());
				AppPrefs.setPtestDetails(ptestDetails);

				nextScreen = new Intent(this, PtestProcessActivity.class);
			} else {
				nextScreen = new Intent(this, FusionProcessActivity.class);
			}

			nextScreen.setAction(Intent.ACTION_VIEW);
			startActivity(nextScreen);
		} else if (v.getId() == processTypeButtonFusion.getId() ||
				v.getId() == processTypeButtonPtest.getId()) {
			Intent nextScreen = new Intent(this, ProcessTypeActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			startActivityForResult(nextScreen, PROCESSTYPE_RESULT);
		} else if (v.getId() == jointIdButton.getId()) {
			Intent nextScreen = new Intent(this, JointActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			startActivityForResult(nextScreen, JOINTID_RESULT);
		} else if (v.getId() == ptestIdButton.getId()) {
			// JointActivity is reused for the pressure-test number; the numberType extra tells it
			// which number to edit, and the ptest job button passes a nameType extra to
			// JobNameActivity in the same way.
			Intent nextScreen = new Intent(this, JointActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			nextScreen.putExtra("numberType", "ptestNumber");
			startActivityForResult(nextScreen, PTESTID_RESULT);
		} else if (v.getId() == jobButton.getId()) {
			Intent nextScreen = new Intent(this, JobNameActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			startActivityForResult(nextScreen, JOBNAME_RESULT);
		} else if (v.getId() == ptestJobButton.getId()) {
			Intent nextScreen = new Intent(this, JobNameActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			nextScreen.putExtra("nameType", "ptestName");
			startActivityForResult(nextScreen, PTEST_JOBNAME_RESULT);
		} else if (v.getId() == ptestInstallerButton.getId()) {
			// The primary installer is picked from the operator list; PTEST_OPERATOR_RESULT tells
			// onActivityResult to copy the chosen operator into the ptest details as well.
			Intent nextScreen = new Intent(this, OperatorManagementActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			nextScreen.putExtra("operid", AppPrefs.getOperatorID());
			startActivityForResult(nextScreen, PTEST_OPERATOR_RESULT);
		} else if (v.getId() == operatorButton.getId()) {
			Intent nextScreen = new Intent(this, OperatorManagementActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			nextScreen.putExtra("operid", AppPrefs.getOperatorID());
			startActivityForResult(nextScreen, OPERATOR_RESULT);
		} else if (v.getId() == ptestInstallersButton.getId()) {
			Intent nextScreen = new Intent(this, PtestInputActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			nextScreen.putExtra("type", "installers");
			startActivityForResult(nextScreen, INSTALLERS_RESULT);
		} else if (v.getId() == machineButton.getId()) {
			Intent nextScreen = new Intent(this, MyMachineManagementActivity.class);
			nextScreen.setAction(Intent.ACTION_VIEW);
			nextScreen.putExtra("myMachineId", AppPrefs.getMyMachineID());
			startActivityForResult(nextScreen, MACHINE_RESULT);
		} else if (v.getId() == machineManualButton.getId()) {
			// A stored manual name is needed to look for a local copy; without one, downloadFile
			// stays true and a download is attempted.
			String language = LocaleUtils.getLanguage();

			boolean downloadFile = true;
			MyMachine myMachine = AppPrefs.getMyMachine();
			if (myMachine != null) {
				String fileName = myMachine.getManualName();
				if (ScUtils.isNonBlank(fileName)) {
					// Lookup example: language "de" and manual "m.pdf" checks for "de_m.pdf" in
					// the app's external Documents folder, while "en" checks plain "m.pdf".
					File filesDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
					// Non-English manuals are stored with a language prefix
					if (ScUtils.isNonBlank(language) && !language.equalsIgnoreCase("en")) {
						fileName = language + '_' + fileName;
					}

					if (new File(filesDir, fileName).exists()) {
						downloadFile = false;
					}
				}

				if (downloadFile) {
					Integer machineId = myMachine.getMachineId();
					// A download starts only with a positive machine id and a non-blank language;
					// otherwise the tap has no effect.
					if (machineId != null && machineId > 0 && ScUtils.isNonBlank(language)) {
						operatorManualProgress.show();
						// The button stays disabled until onTaskCompleted re-enables it, which
						// stops a second download from starting while one is running.
						machineManualButton.setEnabled(false);

						DocumentService documentService = new DocumentService(JobActivity.this);
						documentService.downloadOperatorManual(machineId, language);
					}
				} else {
					Intent nextScreen = new Intent(this, HelpActivity.class);
					nextScreen.setAction(Intent.ACTION_VIEW);
					nextScreen.putExtra("helpType", "pdf");
					// The unprefixed manual name and the locale are passed separately, so
					// HelpActivity receives the locale along with the name to find the file.
					nextScreen.putExtra("pdfFileName", myMachine.getManualName());
					nextScreen.putExtra("pdfLocale", language);
					startActivity(nextScreen);
				}
			}
		} else if (v.getId() == inDitchButton.getId()) {
			// selected is the source of truth; checked is set to match and the new value is saved
			// at once, so it survives leaving the screen.
			inDitchButton.setSelected(!inDitchButton.isSelected());
			inDitchButton.setChecked(inDitchButton.isSelected());

			AppPrefs.setInDitchKitFlag(inDitchButton.isSelected());
		} else if (v.getId() == tieInButton.getId()) {
			tieInButton.setSelected(!tieInButton.isSelected());
			tieInButton.setChecked(tieInButton.isSelected());

			AppPrefs.setTieInFlag(tieInButton.isSelected());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each case refreshes its label only on RESULT_OK; a cancelled sub-screen leaves the
		// labels as they were, and onResumeInternal reloads them from AppPrefs anyway.
		switch (requestCode) {
			case JOBNAME_RESULT:
				if (resultCode == RESULT_OK) {
					jobName.setText(AppPrefs.getJobName());
				}
				break;
			case PTEST_JOBNAME_RESULT:
				if (resultCode == RESULT_OK) {
					ptestJobName.setText(AppPrefs.getJobName());
				}
				break;
			case PROCESSTYPE_RESULT:
				if (resultCode == RESULT_OK) {
					processTypeTextFusion.setText(AppPrefs.getProcessTypeDescription());
					processTypeTextPtest.setText(AppPrefs.getProcessTypeDescription());

					// With no stored type, the FUSION type is looked up by name. Both flags are
					// cleared before being set, so a type named neither "PTEST" nor "FUSION"
					// leaves both false. Layout visibility is not changed here; onResumeInternal
					// reads these flags.
					processType = AppPrefs.getProcessType();
					if (processType == null) {
						processType = ProcessTypeService.findByName("FUSION");
					}

					isPressureTest = false;
					isFusionType = false;
					if (processType.getTypeName().equals("PTEST")) {
						isPressureTest = true;
					} else if (processType.getTypeName().equals("FUSION")) {
						isFusionType = true;
					}
				}
				break;
			case JOINTID_RESULT:
				if (resultCode == RESULT_OK) {
					jointIdText.setText(AppPrefs.getJointNumber().toString());
				}
				break;
			case PTESTID_RESULT:
				if (resultCode == RESULT_OK) {
					ptestIdText.setText(AppPrefs.getPtestNumber().toString());
				}
				break;
			case OPERATOR_RESULT:
				if (resultCode == RESULT_OK) {
					operatorName.setText(getOperatorName());
				}
				break;
			case PTEST_OPERATOR_RESULT:
				if (resultCode == RESULT_OK) {
					// The installer name is written back into AppPrefs and then read back for the
					// label, so the label shows exactly what was saved.
					PtestDetails ptestDetails = AppPrefs.getPtestDetails();
					ptestDetails.setInstaller(getOperatorName());
					AppPrefs.setPtestDetails(ptestDetails);

					ptestInstallerName.setText(AppPrefs.getPtestDetails().getInstaller());
				}
				break;
			case MACHINE_RESULT:
				if (resultCode == RESULT_OK) {
					machineName.setText(getMyMachineDescription());
				}
				break;
			case INSTALLERS_RESULT:
				if (resultCode == RESULT_OK) {
					ptestInstallerNames.setText(AppPrefs.getPtestDetails().getInstallers());
				}
				break;
		}
	}

	/**
	 * Returns an empty string when there is no operator or no name, so labels and the ptest
	 * installer are never set to null.
	 */
	private String getOperatorName() {
		Operator operator = AppPrefs.getOperator();
		if (operator != null && operator.getOperatorName() != null) {
			return operator.getOperatorName();
		}

		return "";
	}

	/**
	 * Likewise returns an empty string when no machine or description is stored.
	 */
	private String getMyMachineDescription() {
		MyMachine myMachine = AppPrefs.getMyMachine();
		if (myMachine != null && myMachine.getMachineDescription() != null) {
			return myMachine.getMachineDescription();
		}

		return "";
	}

	/**
	 * Callback for the download started in onClick. The button and dialog are restored first, so
	 * the screen recovers even if the result is not a document response.
	 */
	@Override
	public void onTaskCompleted(Object result) {
		machineManualButton.setEnabled(true);
		operatorManualProgress.dismiss();

		// Only an exact DocumentRequestResponse class match is handled; any other result type is
		// ignored after the UI reset.
		if (result.getClass().equals(DocumentRequestResponse.class)) {
			DocumentRequestResponse documentRequestResponse = (DocumentRequestResponse) result;
			// Records whether the document request succeeded as the last known vault connectivity,
			// on both success and failure.
			AppPrefs.setLastKnownVaultConnectivity(documentRequestResponse.getSuccess());
			if (documentRequestResponse.getSuccess()) {
				MyMachine myMachine = AppPrefs.getMyMachine();
				// The downloaded file name is saved on the machine, so the next tap on the manual
				// button finds the local file and does not download again.
				myMachine.setManualName(documentRequestResponse.getFileName());
				MyMachineService.save(myMachine);

				Intent nextScreen = new Intent(this, HelpActivity.class);
				nextScreen.setAction(Intent.ACTION_VIEW);
				nextScreen.putExtra("helpType", "pdf");
				nextScreen.putExtra("pdfFileName", documentRequestResponse.getFileName());
				nextScreen.putExtra("pdfLocale", documentRequestResponse.getLocale());
				startActivity(nextScreen);
			} else if (ScUtils.isNonBlank(documentRequestResponse.getMessage())) {
				Toast.makeText(this, documentRequestResponse.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
