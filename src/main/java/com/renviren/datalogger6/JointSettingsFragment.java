/*
 * Shows the joint settings screen. It has thirteen toggle buttons, each bound to one boolean
 * preference in AppPrefs. It also has four plain buttons that show a current unit, count or
 * language and open a separate picker activity. onCreateView inflates the layout and makes the
 * fragment the click listener for every control it finds. onResume then loads each value from
 * AppPrefs and LocaleUtils into the views, so the labels refresh whenever the fragment resumes,
 * including after a picker activity closes. onClick dispatches on view id: it flips and saves a
 * toggle at once, or it launches the matching activity.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.LocaleUtils;

public class JointSettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Each toggle stands for one boolean in AppPrefs. Its selected state holds the value, and its
     * checked state is kept equal to it for display, because onResume and onClick both set checked
     * from selected.
     */
    private ToggleButton setupPhotoButton;
    private ToggleButton completionPhotoButton;
    private ToggleButton abortJointsButton;
    private ToggleButton allowDiagnosticsButton;
    private ToggleButton reviewReportButton;
    private ToggleButton verifyReportButton;
    private ToggleButton allowReducedCoolingButton;
    private ToggleButton extendedJobButton;
    private ToggleButton setupChecklistButton;
    private ToggleButton efSetupChecklistButton;
    private ToggleButton efInspectionChecklistButton;
    private ToggleButton efInspectionChecklistRequiredButton;
    private ToggleButton numberPerOperatorButton;
    /**
     * These plain buttons only show a value in their text and open a picker when tapped. onResume
     * rewrites their text from AppPrefs or LocaleUtils.
     */
    private Button pressureUomButton;
    private Button temperatureUomButton;
    private Button temperatureCountButton;
    private Button languageButton;

    public JointSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container, so it is not attached here.
        final View view = inflater.inflate(R.layout.fragment_joint_settings, container, false);

        // Every control found gets this fragment as its listener, so onClick has to tell them
        // apart by view id. If an id is missing from the layout, that control is skipped here
        // instead of failing.
        setupPhotoButton = (ToggleButton) view.findViewById(R.id.setupPhotoButton);
        if (setupPhotoButton != null) setupPhotoButton.setOnClickListener(this);

        completionPhotoButton = (ToggleButton) view.findViewById(R.id.completionPhotoButton);
        if (completionPhotoButton != null) completionPhotoButton.setOnClickListener(this);

        abortJointsButton = (ToggleButton) view.findViewById(R.id.abortJointsButton);
        if (abortJointsButton != null) abortJointsButton.setOnClickListener(this);

        allowDiagnosticsButton = (ToggleButton) view.findViewById(R.id.allowDiagnosticsButton);
        if (allowDiagnosticsButton != null) allowDiagnosticsButton.setOnClickListener(this);

        reviewReportButton = (ToggleButton) view.findViewById(R.id.reviewReportButton);
        if (reviewReportButton != null) reviewReportButton.setOnClickListener(this);

        verifyReportButton = (ToggleButton) view.findViewById(R.id.verifyReportButton);
        if (verifyReportButton != null) verifyReportButton.setOnClickListener(this);

        extendedJobButton = (ToggleButton) view.findViewById(R.id.extendedJobButton);
        if (extendedJobButton != null) extendedJobButton.setOnClickListener(this);

        setupChecklistButton = (ToggleButton) view.findViewById(R.id.setupChecklistButton);
        if (setupChecklistButton != null) setupChecklistButton.setOnClickListener(this);

        efSetupChecklistButton = (ToggleButton) view.findViewById(R.id.efSetupChecklistButton);
        if (efSetupChecklistButton != null) efSetupChecklistButton.setOnClickListener(this);

        efInspectionChecklistButton = (ToggleButton) view.findViewById(R.id.efInspectionChecklistButton);
        if (efInspectionChecklistButton != null) efInspectionChecklistButton.setOnClickListener(this);

        efInspectionChecklistRequiredButton = (ToggleButton) view.findViewById(R.id.efInspectionChecklistRequiredButton);
        if (efInspectionChecklistRequiredButton != null) efInspectionChecklistRequiredButton.setOnClickListener(this);

        pressureUomButton = (Button) view.findViewById(R.id.pressureUomButton);
        if (pressureUomButton != null) pressureUomButton.setOnClickListener(this);

        temperatureUomButton = (Button) view.findViewById(R.id.temperatureUomButton);
        if (temperatureUomButton != null) temperatureUomButton.setOnClickListener(this);

        temperatureCountButton = (Button) view.findViewById(R.id.temperatureCountButton);
        if (temperatureCountButton != null) temperatureCountButton.setOnClickListener(this);

        languageButton = (Button) view.findViewById(R.id.languageButton);
        if (languageButton != null) languageButton.setOnClickListener(this);

        allowReducedCoolingButton = (ToggleButton) view.findViewById(R.id.allowReducedCoolingButton);
        if (allowReducedCoolingButton != null) allowReducedCoolingButton.setOnClickListener(this);

        numberPerOperatorButton = (ToggleButton) view.findViewById(R.id.numberPerOperatorButton);
        if (numberPerOperatorButton != null) numberPerOperatorButton.setOnClickListener(this);

        return view;
    }

    /**
     * Runs when the screen is first shown and again each time the user returns from a picker
     * activity launched in onClick. Because of this, every label and toggle state is reread from
     * storage instead of being kept from an earlier pass.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The pressure unit text is uppercased for display. The temperature unit is shown as
        // returned, and the point count is shown through its toString.
        pressureUomButton.setText(AppPrefs.getPresentablePreferredPressureUnit().toUpperCase());
        temperatureCountButton.setText(AppPrefs.getPreferredTemperaturePoints().toString());
        temperatureUomButton.setText(AppPrefs.getPreferredTemperatureUnit());

        // The label defaults to English, so a language that matches none of the prefixes below,
        // such as "fr", still shows English. Matching is by prefix, so "pt_BR" gives Portuguese.
        String localeText = getString(R.string.english);
        String locale = LocaleUtils.getLanguage();
        if (locale.startsWith("en")) {
            localeText = getString(R.string.english);
        } else if (locale.startsWith("es")) {
            localeText = getString(R.string.spanish);
        } else if (locale.startsWith("ru")) {
            localeText = getString(R.string.russian);
        } else if (locale.startsWith("pt")) {
            localeText = getString(R.string.portuguese);
        } else if (locale.startsWith("sv")) {
            localeText = getString(R.string.swedish);
        }
        languageButton.setText(localeText);

        // Selected is loaded first, and checked is copied from it afterwards, so both states start
        // equal to the stored preference.
        setupPhotoButton.setSelected(AppPrefs.getRequireSetupPhotos());
        completionPhotoButton.setSelected(AppPrefs.getRequireCompletionPhotos());
        abortJointsButton.setSelected(AppPrefs.getRetainAbortedJoints());
        allowDiagnosticsButton.setSelected(AppPrefs.getRemoteLogEnabled());
        reviewReportButton.setSelected(AppPrefs.getReviewAfterFusion());
        verifyReportButton.setSelected(AppPrefs.getConfirmAfterFusion());
        extendedJobButton.setSelected(AppPrefs.getExtendedJobDetails());
        setupChecklistButton.setSelected(AppPrefs.getSetupChecklist());
        efSetupChecklistButton.setSelected(AppPrefs.getEfSetupChecklist());
        efInspectionChecklistButton.setSelected(AppPrefs.getEfInspectionChecklist());
        efInspectionChecklistRequiredButton.setSelected(AppPrefs.getEfInspectionChecklistRequired());
        allowReducedCoolingButton.setSelected(AppPrefs.getAllowReducedCooling());
        numberPerOperatorButton.setSelected(AppPrefs.getJointNumberPerOperator());

        // Checked mirrors selected so the toggle's on or off look matches the value that onClick
        // will flip on the next tap.
        setupPhotoButton.setChecked(setupPhotoButton.isSelected());
        completionPhotoButton.setChecked(completionPhotoButton.isSelected());
        abortJointsButton.setChecked(abortJointsButton.isSelected());
        allowDiagnosticsButton.setChecked(allowDiagnosticsButton.isSelected());
        reviewReportButton.setChecked(reviewReportButton.isSelected());
        verifyReportButton.setChecked(verifyReportButton.isSelected());
        extendedJobButton.setChecked(extendedJobButton.isSelected());
        setupChecklistButton.setChecked(setupChecklistButton.isSelected());
        efSetupChecklistButton.setChecked(efSetupChecklistButton.isSelected());
        efInspectionChecklistButton.setChecked(efInspectionChecklistButton.isSelected());
        efInspectionChecklistRequiredButton.setChecked(efInspectionChecklistRequiredButton.isSelected());
        allowReducedCoolingButton.setChecked(allowReducedCoolingButton.isSelected());
        numberPerOperatorButton.setChecked(numberPerOperatorButton.isSelected());
    }

    /**
     * Compares the clicked view's id against each control in turn; the first match wins and the
     * remaining branches are not checked. For a toggle the stored value is flipped. For example, a
     * preference of true gives selected false, then checked false, then false saved. The
     * preference is written on every tap, with no confirm step.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == setupPhotoButton.getId()) {
            // The new value comes from the selected flag, not from the button's own checked
            // toggling. Checked is then forced to match, so the display and the saved value agree.
            setupPhotoButton.setSelected(!setupPhotoButton.isSelected());
            setupPhotoButton.setChecked(setupPhotoButton.isSelected());
            AppPrefs.setRequireSetupPhotos(setupPhotoButton.isSelected());
        } else if (v.getId() == completionPhotoButton.getId()) {
            completionPhotoButton.setSelected(!completionPhotoButton.isSelected());
            completionPhotoButton.setChecked(completionPhotoButton.isSelected());
            AppPrefs.setRequireCompletionPhotos(completionPhotoButton.isSelected());
        } else if (v.getId() == abortJointsButton.getId()) {
            abortJointsButton.setSelected(!abortJointsButton.isSelected());
            abortJointsButton.setChecked(abortJointsButton.isSelected());
            AppPrefs.setRetainAbortedJoints(abortJointsButton.isSelected());
        } else if (v.getId() == allowDiagnosticsButton.getId()) {
            allowDiagnosticsButton.setSelected(!allowDiagnosticsButton.isSelected());
            allowDiagnosticsButton.setChecked(allowDiagnosticsButton.isSelected());
            AppPrefs.setRemoteLogEnabled(allowDiagnosticsButton.isSelected());
        } else if (v.getId() == reviewReportButton.getId()) {
            reviewReportButton.setSelected(!reviewReportButton.isSelected());
            reviewReportButton.setChecked(reviewReportButton.isSelected());
            AppPrefs.setReviewAfterFusion(reviewReportButton.isSelected());
        } else if (v.getId() == verifyReportButton.getId()) {
            verifyReportButton.setSelected(!verifyReportButton.isSelected());
            verifyReportButton.setChecked(verifyReportButton.isSelected());
            AppPrefs.setConfirmAfterFusion(verifyReportButton.isSelected());
        } else if (v.getId() == extendedJobButton.getId()) {
            extendedJobButton.setSelected(!extendedJobButton.isSelected());
            extendedJobButton.setChecked(extendedJobButton.isSelected());
            AppPrefs.setExtendedJobDetails(extendedJobButton.isSelected());
        } else if (v.getId() == setupChecklistButton.getId()) {
            setupChecklistButton.setSelected(!setupChecklistButton.isSelected());
            setupChecklistButton.setChecked(setupChecklistButton.isSelected());
            AppPrefs.setSetupChecklist(setupChecklistButton.isSelected());
        } else if (v.getId() == efSetupChecklistButton.getId()) {
            efSetupChecklistButton.setSelected(!efSetupChecklistButton.isSelected());
            efSetupChecklistButton.setChecked(efSetupChecklistButton.isSelected());
            AppPrefs.setEfSetupChecklist(efSetupChecklistButton.isSelected());
        } else if (v.getId() == efInspectionChecklistButton.getId()) {
            efInspectionChecklistButton.setSelected(!efInspectionChecklistButton.isSelected());
            efInspectionChecklistButton.setChecked(efInspectionChecklistButton.isSelected());
            AppPrefs.setEfInspectionChecklist(efInspectionChecklistButton.isSelected());
        } else if (v.getId() == efInspectionChecklistRequiredButton.getId()) {
            efInspectionChecklistRequiredButton.setSelected(!efInspectionChecklistRequiredButton.isSelected());
            efInspectionChecklistRequiredButton.setChecked(efInspectionChecklistRequiredButton.isSelected());
            AppPrefs.setEfInspectionChecklistRequired(efInspectionChecklistRequiredButton.isSelected());
        } else if (v.getId() == pressureUomButton.getId()) {
            // Picker activities are started without a result callback. Their new value reaches
            // this screen through AppPrefs when onResume runs again.
            Intent intent = new Intent(getContext(), PressureUnitActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (v.getId() == temperatureUomButton.getId()) {
            Intent intent = new Intent(getContext(), TemperatureUnitActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (v.getId() == temperatureCountButton.getId()) {
            Intent intent = new Intent(getContext(), TemperatureCountActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (v.getId() == languageButton.getId()) {
            // LocaleActivity saves the chosen language itself when Done is pressed, and onResume
            // refreshes the label here afterwards.
            Intent intent = new Intent(getContext(), LocaleActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (v.getId() == allowReducedCoolingButton.getId()) {
            // Uses the same flip, mirror and save sequence as the toggles above, applied to the
            // reduced-cooling flag.
            allowReducedCoolingButton.setSelected(!allowReducedCoolingButton.isSelected());
            allowReducedCoolingButton.setChecked(allowReducedCoolingButton.isSelected());
            AppPrefs.setAllowReducedCooling(allowReducedCoolingButton.isSelected());
        } else if (v.getId() == numberPerOperatorButton.getId()) {
            // This is the last branch, so a click from any view not matched above does nothing.
            numberPerOperatorButton.setSelected(!numberPerOperatorButton.isSelected());
            numberPerOperatorButton.setChecked(numberPerOperatorButton.isSelected());
            AppPrefs.setJointNumberPerOperator(numberPerOperatorButton.isSelected());
        }

    }
}
