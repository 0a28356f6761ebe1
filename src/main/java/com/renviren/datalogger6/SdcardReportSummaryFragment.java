/*
 * Shows the summary of one joint report read from removable media. onCreate finds the report entry
 * in SdcardJointContent.ITEM_MAP by its "sdcardReportId" argument. While the fragment is resumed
 * it binds to RemovableMediaService. fetchReport starts the async listing only once both the
 * service and the entry exist, so it is called from onResume and again from onServiceConnected,
 * whichever comes last. The first listed result fills the views and is reported to the host
 * activity through SdcardReportCallback.
 */
package com.renviren.datalogger6;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.RemovableMediaService;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.SdcardJointContent;
import com.renviren.datalogger6.model.SdcardJointDetail;
import com.renviren.datalogger6.model.data.SdcardNoteArrayAdapter;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.SdcardReportCallback;
import com.renviren.datalogger6.view.ViewUtility;

import java.util.ArrayList;

import us.tordalor.pointlocation6709.Angle;
import us.tordalor.pointlocation6709.Latitude;
import us.tordalor.pointlocation6709.Longitude;
import us.tordalor.pointlocation6709.PointLocation;
import us.tordalor.pointlocation6709.format.FormatterException;
import us.tordalor.pointlocation6709.format.PointLocationFormatType;
import us.tordalor.pointlocation6709.format.PointLocationFormatter;

public class SdcardReportSummaryFragment extends Fragment implements View.OnClickListener, AsyncTaskDelegate {

    /**
     * The host activity, set in onAttach and null after onDetach.
     */
    private SdcardReportCallback sdcardReportCallback;
    private SdcardJointDetail jointDetail;
    private TextView rJointNumber = null;
    private TextView rCreateTime;
    private TextView rOperatorName;
    private TextView rJobName = null;
    private TextView rAbortedJoint = null;
    private ListView rNotesListView = null;
    private ListView rLocationListView = null;
    private TextView rMachineName = null;
    private TextView rMachineModel = null;
    private TextView rCarriageSerial = null;
    private TextView rVehicleSerial = null;
    private TextView rFileName = null;
    private TextView rLatLon = null;
    /**
     * Set when the first listing request is sent and never reset, so each instance requests the
     * report only once.
     */
    private boolean fetching = false;
    /**
     * Holds bindService's answer, so onPause unbinds only when the bind was accepted.
     */
    private boolean isServiceBound = false;
    RemovableMediaService removableMediaService;

    public SdcardReportSummaryFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get identifiers from args
        if (this.getArguments().containsKey("sdcardReportId")) {
            // get item mapped to identifier
            this.jointDetail = SdcardJointContent.ITEM_MAP.get(this.getArguments().getString("sdcardReportId"));
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            isServiceBound = true;
            removableMediaService = ((RemovableMediaService.MediaBinder) service).getService();
            // A fetch that onResume skipped for lack of a service starts here instead.
            fetchReport();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            removableMediaService = null;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(getContext(), RemovableMediaService.class);
        // This reassigns the flag from bindService's return value.
        isServiceBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // This call does nothing until the service reference has been set.
        fetchReport();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unbinds whenever the bind request was accepted; any exception from unbinding is
            // ignored.
            if (isServiceBound) {
                isServiceBound = false;
                getContext().unbindService(serviceConnection);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_joint_report_sdcard_summary, container, false);

        // Without an entry the views are not looked up. fetchReport needs the entry too, so
        // onTaskCompleted only fills views that were found.
        if (this.jointDetail != null) {
            this.rCreateTime = rootView.findViewById(R.id.rCreateTime);
            this.rOperatorName = rootView.findViewById(R.id.rOperatorName);

            this.rJointNumber = rootView.findViewById(R.id.rJointNumber);
            this.rJobName = rootView.findViewById(R.id.rJobName);
            this.rAbortedJoint = rootView.findViewById(R.id.rAbortedJoint);
            this.rNotesListView = rootView.findViewById(R.id.rNotesListView);
            this.rLocationListView = rootView.findViewById(R.id.rLocationListView);
            this.rMachineName = rootView.findViewById(R.id.rMachineName);
            this.rMachineModel = rootView.findViewById(R.id.rMachineModel);
            this.rCarriageSerial = rootView.findViewById(R.id.rCarriageSerial);
            this.rVehicleSerial = rootView.findViewById(R.id.rVehicleSerial);
            this.rFileName = rootView.findViewById(R.id.rFileName);
            this.rLatLon = rootView.findViewById(R.id.rLatLon);
        }

        return rootView;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement SdcardReportCallback, otherwise attaching fails with a
        // RuntimeException.
        if (!(context instanceof SdcardReportCallback)) {
            throw new RuntimeException(context.toString() + " must implement SdcardReportCallback");
        }
        this.sdcardReportCallback = (SdcardReportCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.sdcardReportCallback = null;
    }

    @Override
    public void onClick(final View v) {

    }

    /**
     * Starts the listing once: it needs no request to have been sent, a connected service and a
     * report entry. This fragment is the delegate that receives the result.
     */
    private void fetchReport() {
        if (!this.fetching) {
            if (this.removableMediaService != null) {
                if (this.jointDetail != null) {
                    this.fetching = true;
                    this.removableMediaService.listBackupFilesAsync(this, this.jointDetail.getFileName());
                }
            }
        }
    }

    @Override
    public void onTaskCompleted(final Object result) {
        if (result != null) {
            // Only a result whose class is exactly ArrayList is used. Anything else, or null, is
            // ignored.
            if (result.getClass().equals(ArrayList.class)) {
                final ArrayList<SdcardJointDetail> jointDetails = (ArrayList<SdcardJointDetail>) result;
                if (!ScUtils.isEmpty(jointDetails)) {
                    // Only the first entry is shown, and an entry with a null id ends handling
                    // before any view or the host is touched.
                    final SdcardJointDetail jointDetailResult = jointDetails.get(0);
                    if (jointDetailResult.getId() == null) return;
                    if (this.sdcardReportCallback != null) this.sdcardReportCallback.onSdcardReportSelected(jointDetailResult.getFileName());
                    this.rOperatorName.setText(jointDetailResult.getOperatorId());
                    // The creation time is set only when a fusion date exists. A null joint number
                    // shows as "0".
                    if (jointDetailResult.getFusionDate() != null)
                        this.rCreateTime.setText(jointDetailResult.getFusionDate().toString());
                    this.rJointNumber.setText(jointDetailResult.getJointNumber() != null ? jointDetailResult.getJointNumber().toString() : "0");
                    this.rJobName.setText(jointDetailResult.getJobId());
                    this.rMachineName.setText(jointDetailResult.getMachineId());
                    this.rMachineModel.setText(jointDetailResult.getMachineModel());
                    this.rCarriageSerial.setText(jointDetailResult.getCarriageSerial());
                    this.rVehicleSerial.setText(jointDetailResult.getVehicleSerial());
                    this.rFileName.setText(jointDetailResult.getFileName());
                    // Latitude and longitude in degrees are wrapped into a PointLocation and
                    // formatted as long human-readable text. If formatting throws, the string
                    // stays null and the label keeps its previous text.
                    Angle ltAngle = Angle.fromDegrees(jointDetailResult.getLocLat());
                    Angle lnAngle = Angle.fromDegrees(jointDetailResult.getLocLon());
                    Latitude lat = new Latitude(ltAngle);
                    Longitude lon = new Longitude(lnAngle);
                    PointLocation sloc = new PointLocation(lat, lon);
                    String slocString = null;
                    try {
                        slocString = PointLocationFormatter.formatPointLocation(sloc, PointLocationFormatType.HUMAN_LONG);
                    } catch (FormatterException e) {
                        e.printStackTrace();
                    }
                    if (ScUtils.isNonBlank(slocString)){
                        this.rLatLon.setText(slocString);
                    }
                    this.rAbortedJoint.setText(App.getContext().getString(jointDetailResult.getJointAborted() ? R.string.yes : R.string.no));
                    // The notes adapter is set only when ScUtils.isEmpty reports the notes as
                    // non-empty. The list is then resized to fit its items.
                    if (!ScUtils.isEmpty(jointDetailResult.getNotes())){
                        final SdcardNoteArrayAdapter notesListAdapter = new SdcardNoteArrayAdapter(App.getContext(), jointDetailResult.getNotes());
                        rNotesListView.setAdapter(notesListAdapter);
                        ViewUtility.setListViewHeightBasedOnItems(rNotesListView);
                    }
                }
            }
        }
    }
}
