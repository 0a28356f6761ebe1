/*
 * Shows the setup and completion photos of one joint report in a grid, with a placeholder text
 * when there are none. The report id arrives in the argument bundle that newInstance builds.
 * onCreateView loads the photos and attaches the grid adapter. onResume looks the report up again
 * and refreshes the adapter with a freshly loaded list. The host context must implement
 * OnFragmentInteractionListener, to which onButtonPressed forwards a Uri.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renviren.datalogger6.model.AnnotatedImage;
import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.service.JointCompletionPhotoService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link JointReportPhotoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link JointReportPhotoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JointReportPhotoFragment extends Fragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_JOINT_REPORT_ID = "jointReportId";

    /**
     * Item layout used for each grid cell.
     */
    private int resource1 = R.layout.annotated_image_large;
    private int resource2 = R.layout.annotated_image_fullscreen;

    /**
     * Stays -1 without arguments; only ids above 0 trigger photo loading.
     */
    private Integer jointReportId  = -1;
    private JointReport jointReport  = null;
    private GridView gridView;
    private TextView noPhotosTextView;
    private ArrayList<AnnotatedImage> listOfImages;
    private AnnotatedGridAdapter annotatedGridAdapter;

    private OnFragmentInteractionListener mListener;

    public JointReportPhotoFragment() {
        // Required empty public constructor
    }


    /**
     * The id goes into the argument bundle so it is available again when the system recreates the
     * fragment.
     */
    public static JointReportPhotoFragment newInstance(Integer jointReportId) {
        JointReportPhotoFragment fragment = new JointReportPhotoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_JOINT_REPORT_ID, jointReportId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jointReportId = getArguments().getInt(ARG_JOINT_REPORT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_joint_report_photo, container, false);

        gridView = (GridView) v.findViewById(R.id.photoGridView);
        noPhotosTextView = (TextView) v.findViewById(R.id.noPhotosTextView);

        if (getArguments() != null) {
            jointReportId = getArguments().getInt(ARG_JOINT_REPORT_ID);
            // retrieveCapturedImages returns an empty list rather than null, so for any positive
            // id the grid gets an adapter and a click listener.
            if(jointReportId > 0) {
                listOfImages = retrieveCapturedImages();

                if(listOfImages != null) {
                    annotatedGridAdapter = new AnnotatedGridAdapter(v.getContext(), resource1, listOfImages);
                    gridView.setAdapter(annotatedGridAdapter);
                    gridView.setOnItemClickListener(this);
                }
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The grid and placeholder are switched only once the report itself is found; if the
        // lookup returns null, the views stay as onCreateView left them.
        if(jointReportId > 0) {
            jointReport = JointReportService.findById(jointReportId);
            if(jointReport != null) {
                listOfImages = retrieveCapturedImages();

                if(!ScUtils.isEmpty(listOfImages)) {
                    gridView.setVisibility(View.VISIBLE);
                    noPhotosTextView.setVisibility(View.GONE);
                    if (annotatedGridAdapter != null) {
                        annotatedGridAdapter.refreshData(listOfImages);
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    noPhotosTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the list with all setup photos first, then all completion photos, each wrapped with
     * false as the second argument; returns an empty list when the joint has neither.
     */
    private ArrayList<AnnotatedImage> retrieveCapturedImages() {
        ArrayList<AnnotatedImage> annotatedImages = new ArrayList<AnnotatedImage>();

        List<JointSetupPhoto> jointSetupPhotoList = JointSetupPhotoService.listAllForJoint(jointReportId);

        if(!ScUtils.isEmpty(jointSetupPhotoList)) {
            for(JointSetupPhoto jointSetupPhoto: jointSetupPhotoList) {
                annotatedImages.add(new AnnotatedImage(jointSetupPhoto, false));
            }
        }

        List<JointCompletionPhoto> jointCompletionPhotoList = JointCompletionPhotoService.listAllForJoint(jointReportId);

        if(!ScUtils.isEmpty(jointCompletionPhotoList)) {
            for(JointCompletionPhoto jointCompletionPhoto: jointCompletionPhotoList) {
                annotatedImages.add(new AnnotatedImage(jointCompletionPhoto, false));
            }
        }

        return annotatedImages;
    }

    /**
     * Reads the hidden text from the cell's view holder and splits it at the first colon into a
     * label and a value, so "Depth:12" yields "Depth" and "12". Text without a colon makes indexOf
     * return -1, so substring throws and the exception is swallowed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View root, int position, long id) {
        Object viewHolderObj = root.getTag();
        if (viewHolderObj != null && AnnotatedGridAdapter.RecordHolder.class.isInstance(viewHolderObj)) {
            AnnotatedGridAdapter.RecordHolder viewHolder = (AnnotatedGridAdapter.RecordHolder) viewHolderObj;
            String displayedText = (String)viewHolder.hiddenText.getText();
            if(ScUtils.isNonBlank(displayedText) ) {
                try {
                    String label = displayedText.substring(0, displayedText.indexOf(":"));
                    String value = displayedText.substring(displayedText.indexOf(":") + 1);

                    if(ScUtils.isNonBlank(label)) {
                        ScUtils.isNonBlank(value);
                    }
                } catch(Exception e) { }
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Throws a RuntimeException when the host does not implement the listener, so mListener is
        // set whenever the fragment is attached.
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so onButtonPressed does nothing once the fragment has left its host.
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
