/*
 * Shows the photos of one vault joint report in a grid. onCreate looks up the report detail by the
 * "vaultReportId" argument, and each resume fetches the report, requesting a vault token first if
 * none is cached. The fragment is the delegate both for the report result and for each downloaded
 * picture. The report result resets the image list, tells the host which report is selected, and
 * starts one download per valid photo id. Each downloaded picture is added to the list and the
 * grid is rebuilt. The host activity must implement VaultReportCallback.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renviren.datalogger6.model.AnnotatedImage;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.PictureRequestResponse;
import com.renviren.datalogger6.model.VaultJointContent;
import com.renviren.datalogger6.model.VaultJointDetail;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.service.DocumentService;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.model.data.vault.JointDetail;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.VaultReportCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the photos of a single vault joint report.
 */
public class VaultReportPhotoFragment extends Fragment implements AdapterView.OnItemClickListener, AsyncTaskDelegate {
    // This should be a general callback for any vault report view or action
    private VaultReportCallback vaultReportCallback;

    private AnnotatedGridAdapter annotatedGridAdapter;
    private GridView gridView;
    private TextView noPhotosTextView;
    private ProgressBar loadProgress;
    /**
     * Reset on each report result and grown by one entry per downloaded picture, so the grid fills
     * in as downloads arrive.
     */
    private ArrayList<AnnotatedImage> listOfImages;

    // Declare layouts for adapters
    private int itemLayout = R.layout.annotated_image_large;
    private int fullscreenLayout = R.layout.annotated_image_fullscreen;

    /**
     * Stays null when the argument is missing or has no entry in ITEM_MAP, and in that case
     * onResume fetches nothing.
     */
    private VaultJointDetail jointDetail;

    /**
     * Mandatory empty constructor.
     * The system calls this when recreating the fragment from a saved state.
     */
    public VaultReportPhotoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Look up the joint detail for the report id in the fragment arguments
        if (getArguments().containsKey("vaultReportId")) {
            jointDetail = VaultJointContent.ITEM_MAP.get(getArguments().getInt("vaultReportId"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetch the report
        if (jointDetail != null) {
            // Runs on every resume, so returning to the fragment reloads the report and downloads
            // all its photos again.
            fetchReport(jointDetail.getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_joint_report_vault_photo, container, false);

        gridView = (GridView) rootView.findViewById(R.id.photoGridView);

        noPhotosTextView = (TextView) rootView.findViewById(R.id.noPhotosTextView);

        loadProgress = (ProgressBar) rootView.findViewById(R.id.loadProgress);
        // The progress bar and the "no photos" message both start hidden until a fetch reports its
        // state.
        loadProgress.setVisibility(View.GONE);
        noPhotosTextView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time, so onTaskCompleted can rely on the host receiving report
        // selections while attached.
        if (context instanceof VaultReportCallback) {
            vaultReportCallback = (VaultReportCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement VaultReportCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a report result arriving after detach skips the host callback.
        vaultReportCallback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String notes = "";

        Object tag = view.getTag();

        if (tag != null && AnnotatedGridAdapter.RecordHolder.class.isInstance(tag)) {
            AnnotatedGridAdapter.RecordHolder holder =
                    (AnnotatedGridAdapter.RecordHolder) tag;

            String annotations = (String) holder.hiddenText.getText();

            if (ScUtils.isNonBlank(annotations)) {
                try {
                    String label = annotations.substring(0, annotations.indexOf(":"));
                    String detail = annotations.substring(annotations.indexOf(":") + 1);

                    if (ScUtils.isNonBlank(label)) {
                        if (ScUtils.isNonBlank(detail)) {
                            notes = detail;
                        } else {
                            notes = label;
                        }
                    }
                } catch (Exception e) {
                    // An exception occurred -- no need to display notes
                }
            }
        }
    }

    /**
     * With no cached token, it requests one using the stored credentials; the token delegate
     * caches it and then asks for the report with this fragment as the delegate. A result that is
     * not a token only hides the progress bar.
     */
    private void fetchReport(Integer reportId) {
        String token = AppPrefs.getVaultToken();

        if (token == null) {
            // Request a security token
            VaultService vs = new VaultService(new AsyncTaskDelegate() {
                @Override
                public void onTaskCompleted(Object result) {
                    loadProgress.setVisibility(View.GONE);

                    if (result.getClass().equals(VaultSecurityToken.class)) {
                        VaultSecurityToken vst = (VaultSecurityToken) result;
                        String token = vst.getToken();

                        if (ScUtils.isNonBlank(token)) {
                            // Save the Vault token in prefs
                            AppPrefs.setVaultToken(token, vst.getUserId());

                            new VaultService(VaultReportPhotoFragment.this).getJointReport(
                                    token, reportId);
                        }
                    }
                }
            });

            // The progress bar is shown before the request, and the delegates hide it when a
            // result comes back.
            loadProgress.setVisibility(View.VISIBLE);
            vs.requestSecurityToken(AppPrefs.getVaultUserName(), AppPrefs.getVaultPassword());
        } else {
            loadProgress.setVisibility(View.VISIBLE);
            new VaultService(this).getJointReport(token, reportId);
        }
    }

    @Override
    public void onTaskCompleted(Object result) {
        // Hidden on every result, then shown again if downloads start, so with several pictures
        // the first arrival already hides it.
        loadProgress.setVisibility(View.GONE);

        if (result.getClass().equals(JointDetail.class)) {
            listOfImages = new ArrayList<>();

            JointDetail jd = (JointDetail) result;

            // Lets the host show its Edit button for the report id the service returned.
            if (vaultReportCallback != null) {
                // Let all activities know what vault report is currently selected
                vaultReportCallback.onVaultReportSelected(jd.getId());
            }

            List<Integer> photoIds = jd.getPicIds();

            if (!ScUtils.isEmpty(photoIds)) {
                loadProgress.setVisibility(View.VISIBLE);
                DocumentService ds = new DocumentService(this);

                // Only non-null, positive ids are downloaded; for example [5, 0, null, 7] starts
                // two downloads, all sharing one DocumentService with this fragment as delegate.
                for (Integer photoId : photoIds) {
                    if (photoId != null && photoId.intValue() > 0) {
                        ds.downloadVaultPicture(AppPrefs.getVaultToken(), photoId);
                    }
                }
            } else {
                // A report with no photo ids shows the "no photos" message instead of the grid.
                gridView.setVisibility(View.GONE);
                noPhotosTextView.setVisibility(View.VISIBLE);
            }
        } else if (result.getClass().equals(PictureRequestResponse.class)) {
            // Build a list of images for the grid adapter
            PictureRequestResponse pr = (PictureRequestResponse) result;

            FragmentActivity activ = getActivity();

            // A null bitmap or a detached fragment adds nothing, but the grid is still refreshed
            // below.
            if (pr.getBitmap() != null && activ != null) {
                AnnotatedImage image = new AnnotatedImage(pr.getBitmap(), activ, false);
                listOfImages.add(image);
            }

            Context context = getContext();
            if (!ScUtils.isEmpty(listOfImages) && context != null) {
                // A new adapter is built for each picture, so three downloads rebuild the grid
                // three times, with 1, 2 and then 3 images.
                annotatedGridAdapter = new AnnotatedGridAdapter(context, itemLayout, listOfImages);

                gridView.setVisibility(View.VISIBLE);
                noPhotosTextView.setVisibility(View.GONE);
                gridView.setAdapter(annotatedGridAdapter);
                gridView.setOnItemClickListener(this);
            } else {
                // An empty list, for example after the first download fails, shows "no photos"
                // until a later picture arrives.
                gridView.setVisibility(View.GONE);
                noPhotosTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
