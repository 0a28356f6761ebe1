/*
 * Shows one joint report from the vault, first from a locally cached entry and then from a fresh
 * server copy. onCreate picks the cached VaultJointDetail from VaultJointContent.ITEM_MAP using
 * the "vaultReportId" argument, and onCreateView fills the header fields from it. Each onResume
 * calls fetchReport, which obtains a security token if none is stored and then asks VaultService
 * for the report with this fragment as the delegate. onTaskCompleted then overwrites the fields
 * with the returned JointDetail, fills the notes and location lists, and tells the host activity
 * the report id through VaultReportCallback.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.VaultJointContent;
import com.renviren.datalogger6.model.VaultJointDetail;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.VaultCoordinateArrayAdapter;
import com.renviren.datalogger6.model.data.VaultNoteArrayAdapter;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.model.data.vault.JointCoordinate;
import com.renviren.datalogger6.model.data.vault.JointDetail;
import com.renviren.datalogger6.model.data.vault.JointNote;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.VaultReportCallback;
import com.renviren.datalogger6.view.ViewUtility;

import java.util.ArrayList;

public class VaultReportSummaryFragment extends Fragment implements View.OnClickListener, AsyncTaskDelegate {

	/**
	 * Cached entry found by id in onCreate; when it is null no views are bound and no fetch is
	 * made, so onTaskCompleted never runs against unbound views.
	 */
	private VaultJointDetail jointDetail;

	/**
	 * Host activity, set in onAttach and cleared in onDetach; result handling checks it for null
	 * because a fetch may finish after detaching.
	 */
	private VaultReportCallback vaultReportCallback;

	private TextView rCreateTime;

	private TextView rOperatorName;

	private TextView rVaultId;

	private TextView rJointNumber = null;

	private TextView rJobName = null;

	private TextView rAbortedJoint = null;

	private ListView rNotesListView = null;

	private ListView rLocationListView = null;

	private TextView rMachineName = null;

	private TextView rMachineModel = null;

	private TextView rCarriageSerial = null;

	private TextView rVehicleSerial = null;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public VaultReportSummaryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments Bundle, since getArguments() is
		// dereferenced here without a check.
		if (getArguments().containsKey("vaultReportId")) {
			// Load the content specified by the fragment arguments.
			jointDetail = VaultJointContent.ITEM_MAP.get(getArguments().getInt("vaultReportId"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen fetches the report again and refreshes
		// the fields.
		if (jointDetail != null) {
			fetchReport(jointDetail.getId());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_joint_report_vault_summary, container, false);

		if (jointDetail != null) {
			rCreateTime = (TextView) rootView.findViewById(R.id.rCreateTime);

			rOperatorName = (TextView) rootView.findViewById(R.id.rOperatorName);

			rVaultId = (TextView) rootView.findViewById(R.id.rVaultId);

			rJointNumber = (TextView) rootView.findViewById(R.id.rJointNumber);

			rJobName = (TextView) rootView.findViewById(R.id.rJobName);

			rAbortedJoint = (TextView) rootView.findViewById(R.id.rAbortedJoint);

			rNotesListView = (ListView) rootView.findViewById(R.id.rNotesListView);
			rLocationListView = (ListView) rootView.findViewById(R.id.rLocationListView);

			rMachineName = (TextView) rootView.findViewById(R.id.rMachineName);
			rMachineModel = (TextView) rootView.findViewById(R.id.rMachineModel);

			rCarriageSerial = (TextView) rootView.findViewById(R.id.rCarriageSerial);
			rVehicleSerial = (TextView) rootView.findViewById(R.id.rVehicleSerial);

			// Only the cached fields are shown here; model, serials, the aborted flag and the
			// lists wait for the server copy.
			rOperatorName.setText(jointDetail.getOperatorId());
			rVaultId.setText(jointDetail.getId().toString());
			if (jointDetail.getFusionDate() != null) {
				rCreateTime.setText(jointDetail.getFusionDate().toString());
			}
			// A missing joint number is shown as "0", the same fallback the server result uses.
			rJointNumber.setText(jointDetail.getJointNumber() != null ? jointDetail.getJointNumber().toString() : "0");
			rJobName.setText(jointDetail.getJobId());

			//populate machine info
			rMachineName.setText(jointDetail.getMachineId());
		}

		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement VaultReportCallback fails at once instead of
		// at the first report.
		if (context instanceof VaultReportCallback) {
			vaultReportCallback = (VaultReportCallback) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement VaultReportCallback");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		vaultReportCallback = null;
	}

	@Override
	public void onClick(View view) {
	}

	private void fetchReport(final Integer vaultJointId) {
		// The stored vault token is passed to getJointReport as the credential; a null value means
		// no token has been saved yet.
		String urlString = AppPrefs.getVaultToken();
		if(urlString == null) {
			new VaultService(new AsyncTaskDelegate() {
				@Override
				public void onTaskCompleted(Object result) {
					// Only an exact VaultSecurityToken class match is handled; any other result,
					// or a blank token, ends the chain without fetching a report.
					if (result.getClass().equals(VaultSecurityToken.class)) {
						VaultSecurityToken vaultSecurityToken = (VaultSecurityToken) result;
						String securityToken = vaultSecurityToken.getToken();
						if (ScUtils.isNonBlank(securityToken)) {
							AppPrefs.setVaultToken(securityToken, vaultSecurityToken.getUserId());

							// Get report
							new VaultService(VaultReportSummaryFragment.this).getJointReport(securityToken, vaultJointId);

						}
					}
				}
			}).requestSecurityToken(AppPrefs.getVaultUserName(), AppPrefs.getVaultPassword());
		}
		else {
			// Get report
			new VaultService(VaultReportSummaryFragment.this).getJointReport(urlString, vaultJointId);

		}

	}

	@Override
	public void onTaskCompleted(Object result) {
		// Only an exact JointDetail result updates the screen; other result types are ignored.
		if (result.getClass().equals(JointDetail.class)) {
			JointDetail rep = (JointDetail) result;

			// A report with no id is dropped before the callback or any view is touched.
			if(rep.getId()==null){
				return;
			}

			if (vaultReportCallback != null) {
				vaultReportCallback.onVaultReportSelected(rep.getId());
			}

			rOperatorName.setText(rep.getOperatorId());
			rVaultId.setText(rep.getId().toString());
			if (rep.getFusionDate() != null) {
				rCreateTime.setText(rep.getFusionDate().toString());
			}
			// Uses the string form of the joint number, falling back to "0" when it is null.
			rJointNumber.setText(rep.getStrJointNumber() != null ? rep.getStrJointNumber() : "0");
			rJobName.setText(rep.getJobId());

			//populate machine info
			rMachineName.setText(rep.getMachineId());
			rMachineModel.setText(rep.getMachineModel());
			rCarriageSerial.setText(rep.getCarriageSerial());
			rVehicleSerial.setText(rep.getVehicleSerial());

			// getString needs an attached fragment, so while detached the aborted field keeps its
			// earlier text.
			if(isAdded()) rAbortedJoint.setText(getString(rep.isJointAborted() ? R.string.yes : R.string.no));

			// Show Notes
			ArrayList<JointNote> notes = (ArrayList<JointNote>)rep.getNotes();
			// When there are no notes, the list keeps whatever adapter it already had.
			if(!ScUtils.isEmpty(notes)) {
				VaultNoteArrayAdapter notesArrayAdapter = new VaultNoteArrayAdapter(App.getContext(), notes);
				rNotesListView.setAdapter(notesArrayAdapter);
				ViewUtility.setListViewHeightBasedOnItems(rNotesListView);
			}

			// Show Location
			ArrayList<JointCoordinate> coordinates = (ArrayList<JointCoordinate>)rep.getCoordinates();
			if(!ScUtils.isEmpty(coordinates)) {
				VaultCoordinateArrayAdapter coordinateArrayAdapter = new VaultCoordinateArrayAdapter(App.getContext(), coordinates);
				rLocationListView.setAdapter(coordinateArrayAdapter);
				ViewUtility.setListViewHeightBasedOnItems(rLocationListView);
			}
		}
	}
}
