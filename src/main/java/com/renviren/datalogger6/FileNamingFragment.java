/*
 * Lets the user build a log file naming pattern from four rows, each pairing an element spinner
 * with a separator spinner, and shows a live example name built from those choices. Every
 * selection change or toggle click goes through updateExampleText, which walks the eight spinners
 * in row order, joins each choice's example text and code, and writes the code string to AppPrefs.
 * When the view is created, loadPreference reads that saved code string back into spinner
 * positions and turns custom mode on if it is non-blank. The toggle's selected flag decides custom
 * or default mode, and the date and time used in the example are captured once per view creation.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.renviren.datalogger6.model.FileNamingOption;
import com.renviren.datalogger6.model.data.FileNamingPatternAdapter;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.view.CustomSpinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the item-selected, spinner-event and click listener for its own views, so every callback
 * funnels into the same example refresh.
 */
public class FileNamingFragment extends Fragment implements AdapterView.OnItemSelectedListener, CustomSpinner.OnSpinnerEventsListener, View.OnClickListener {
  private ToggleButton customNamingButton;

  private LinearLayout customLayout;
  private LinearLayout namingRow1;
  private LinearLayout namingRow2;
  private LinearLayout namingRow3;
  private LinearLayout namingRow4;
  private RelativeLayout separatorRow1;
  private RelativeLayout separatorRow2;
  private RelativeLayout separatorRow3;
  private RelativeLayout separatorRow4;

  private TextView exampleView;

  private CustomSpinner spinner1a;
  private CustomSpinner spinner1b;
  private CustomSpinner spinner2a;
  private CustomSpinner spinner2b;
  private CustomSpinner spinner3a;
  private CustomSpinner spinner3b;
  private CustomSpinner spinner4a;
  private CustomSpinner spinner4b;

  /**
   * Positions in these lists are relied on by loadPreference, which selects spinner items by fixed
   * index, so reordering entries here changes how saved patterns load.
   */
  private ArrayList<FileNamingOption> elementList = new ArrayList<>();
  private ArrayList<FileNamingOption> separatorList = new ArrayList<>();

  /**
   * Set once in onCreateView, so the example keeps showing the moment the view was built rather
   * than the current time.
   */
  String dateString = "";
  String timeString = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_file_naming, container, false);
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
    Calendar cal = Calendar.getInstance();
    dateString = dateFormat.format(cal.getTime());
    timeString = timeFormat.format(cal.getTime());

    // onCreateView can run again on the same fragment instance, so clearing first stops the option
    // lists from growing with duplicate entries.
    elementList.clear();
    separatorList.clear();
    elementList.add(new FileNamingOption("PLEASE SELECT", "Clear", "N"));
    // Uses the stored identity, upper-cased, in the label option text, so this call needs AppPrefs
    // to return a non-null identity.
    elementList.add(new FileNamingOption(AppPrefs.getIdentity().toUpperCase() + " LABEL", "L"));
    elementList.add(new FileNamingOption("JOB", "J"));
    elementList.add(new FileNamingOption("OPERATOR", "O"));
    elementList.add(new FileNamingOption("JOINT ID", "I"));

    separatorList.add(new FileNamingOption("", "Clear", "n"));
    separatorList.add(new FileNamingOption("SPACE", "b"));
    separatorList.add(new FileNamingOption("HYPHEN", "-"));
    separatorList.add(new FileNamingOption("UNDERSCORE", "_"));
    separatorList.add(new FileNamingOption("TILDE", "~"));

    customLayout = view.findViewById(R.id.customLayout);

    namingRow1 = view.findViewById((R.id.namingRow1));
    namingRow2 = view.findViewById((R.id.namingRow2));
    namingRow3 = view.findViewById((R.id.namingRow3));
    namingRow4 = view.findViewById((R.id.namingRow4));
    separatorRow1 = view.findViewById(R.id.separatorRow1);
    separatorRow2 = view.findViewById(R.id.separatorRow2);
    separatorRow3 = view.findViewById(R.id.separatorRow3);
    separatorRow4 = view.findViewById(R.id.separatorRow4);

    customNamingButton = view.findViewById(R.id.customNamingButton);
    // The selected flag, not the checked state, is what the rest of the class reads; checked is
    // only kept in step with it for display.
    customNamingButton.setSelected(false);
    customNamingButton.setChecked(customNamingButton.isSelected());
    customNamingButton.setOnClickListener(this);

    exampleView = view.findViewById(R.id.exampleView);

    spinner1a = view.findViewById(R.id.spinner1a);
    spinner1b = view.findViewById(R.id.spinner1b);
    spinner2a = view.findViewById(R.id.spinner2a);
    spinner2b = view.findViewById(R.id.spinner2b);
    spinner3a = view.findViewById(R.id.spinner3a);
    spinner3b = view.findViewById(R.id.spinner3b);
    spinner4a = view.findViewById(R.id.spinner4a);
    spinner4b = view.findViewById(R.id.spinner4b);

    // One adapter per list is shared by all four spinners of that kind, so each row offers the
    // same choices in the same order.
    FileNamingPatternAdapter arrayAdapter = new FileNamingPatternAdapter(getContext(), getResources(), R.layout.listitem_filename, elementList);
    FileNamingPatternAdapter arrayAdapter2 = new FileNamingPatternAdapter(getContext(), getResources(), R.layout.listitem_filename, separatorList);

    spinner1a.setAdapter(arrayAdapter);
    spinner1b.setAdapter(arrayAdapter2);
    spinner2a.setAdapter(arrayAdapter);
    spinner2b.setAdapter(arrayAdapter2);
    spinner3a.setAdapter(arrayAdapter);
    spinner3b.setAdapter(arrayAdapter2);
    spinner4a.setAdapter(arrayAdapter);
    spinner4b.setAdapter(arrayAdapter2);

    spinner1a.setOnItemSelectedListener(this);
    spinner1b.setOnItemSelectedListener(this);
    spinner2a.setOnItemSelectedListener(this);
    spinner2b.setOnItemSelectedListener(this);
    spinner3a.setOnItemSelectedListener(this);
    spinner3b.setOnItemSelectedListener(this);
    spinner4a.setOnItemSelectedListener(this);
    spinner4b.setOnItemSelectedListener(this);

    spinner1a.setSpinnerEventsListener(this);
    spinner1b.setSpinnerEventsListener(this);
    spinner2a.setSpinnerEventsListener(this);
    spinner2b.setSpinnerEventsListener(this);
    spinner3a.setSpinnerEventsListener(this);
    spinner3b.setSpinnerEventsListener(this);
    spinner4a.setSpinnerEventsListener(this);
    spinner4b.setSpinnerEventsListener(this);

    exampleView.setText("");

    // Runs before the visibility line below so that a saved non-blank pattern switches custom mode
    // on and shows the rows.
    loadPreference();

    customLayout.setVisibility(customNamingButton.isSelected() ? View.VISIBLE : View.GONE);

    // Besides filling the example, this writes the pattern rebuilt from the spinners straight back
    // to AppPrefs.
    updateExampleText();
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    updateExampleText();
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
    updateExampleText();
  }

  @Override
  public void onSpinnerOpened(CustomSpinner customSpinner) {
  }

  @Override
  public void onSpinnerClosed(CustomSpinner customSpinner) {
  }

  @Override
  public void onClick(View view) {
    // Only the toggle flips the mode; a click on any other view still refreshes visibility and the
    // example.
    if (view.getId() == customNamingButton.getId()) {
      customNamingButton.setSelected(!customNamingButton.isSelected());
      customNamingButton.setChecked(customNamingButton.isSelected());
    }
    customLayout.setVisibility(customNamingButton.isSelected() ? View.VISIBLE : View.GONE);

    updateExampleText();
  }

  /**
   * Builds the example filename and the stored pattern code together, so the two always describe
   * the same choices. In default mode the saved pattern is set to an empty string, which
   * loadPreference treats as no custom pattern on the next load.
   */
  private void updateExampleText() {
    SpinnerOption spinnerOption = new SpinnerOption();

    if (customNamingButton.isSelected()) {
      spinnerOption = getSpinnerOption(spinner1a, elementList, spinnerOption);
      spinnerOption = getSpinnerOption(spinner1b, separatorList, spinnerOption);
      spinnerOption = getSpinnerOption(spinner2a, elementList, spinnerOption);
      spinnerOption = getSpinnerOption(spinner2b, separatorList, spinnerOption);
      spinnerOption = getSpinnerOption(spinner3a, elementList, spinnerOption);
      spinnerOption = getSpinnerOption(spinner3b, separatorList, spinnerOption);
      spinnerOption = getSpinnerOption(spinner4a, elementList, spinnerOption);
      spinnerOption = getSpinnerOption(spinner4b, separatorList, spinnerOption);

      // Custom mode always ends with the date, time and a dot followed by the identity, after
      // whatever the rows contributed.
      spinnerOption.text += dateString + " at " + timeString + "." + AppPrefs.getIdentity();
    } else {
      spinnerOption.text += AppPrefs.getIdentity().toUpperCase() + " " + dateString + " at " + timeString + " Joint 999." + AppPrefs.getIdentity();
      spinnerOption.pref = "";
    }
    // Trimming removes outer whitespace, for example a leading space from a separator choice
    // before any text.
    exampleView.setText(spinnerOption.text.trim());
    AppPrefs.setPreferredFileNamingFormat(spinnerOption.pref);
  }

  /**
   * Returns a new accumulator instead of changing previousOption, so each step adds this spinner's
   * example text and code to what came before.
   */
  private SpinnerOption getSpinnerOption(CustomSpinner spinner, ArrayList<FileNamingOption> optionList, SpinnerOption previousOption) {
    SpinnerOption spinnerOption = new SpinnerOption(previousOption);

    // A spinner with no selection reports -1; it adds nothing here, which also keeps
    // optionList.get from being called with a bad index.
    if (spinner.getSelectedItemPosition() != -1) {
      FileNamingOption option = optionList.get(spinner.getSelectedItemPosition());
      spinnerOption.text += option.getOptionExample();
      spinnerOption.pref += option.getOptionCode();
    }
    return spinnerOption;
  }

  private void loadPreference() {
    // Each character maps to the list position where that same character is the last constructor
    // argument, so element letters set a row's first spinner and separator characters set its
    // second.
    String pattern = AppPrefs.getPreferredFileNamingFormat();

    if (ScUtils.isNonBlank(pattern)) {
      customNamingButton.setSelected(true);
      int spinner = 1;

      // Example: pattern "JbIn" sets row 1 element to position 2, row 1 separator to position 1
      // and moves to row 2, then sets row 2 element to position 4 and separator to position 0,
      // leaving rows 3 and 4 untouched.
      for (int i = 0; i < pattern.length(); i++) {
        CustomSpinner spinnerA = null;
        CustomSpinner spinnerB = null;

        switch (spinner) {
          case 1:
            spinnerA = spinner1a;
            spinnerB = spinner1b;
            break;
          case 2:
            spinnerA = spinner2a;
            spinnerB = spinner2b;
            break;
          case 3:
            spinnerA = spinner3a;
            spinnerB = spinner3b;
            break;
          case 4:
            spinnerA = spinner4a;
            spinnerB = spinner4b;
            break;
        }

        // Once four separators have been read the row counter reaches 5, both spinners stay null,
        // and any further characters are ignored.
        if (spinnerA != null && spinnerB != null) {
          // Element codes stay on the current row; a separator code finishes the row
          switch(pattern.charAt(i)) {
            case 'I':
              spinnerA.setSelection(4);
              continue;
            case 'L':
              spinnerA.setSelection(1);
              continue;
            case 'J':
              spinnerA.setSelection(2);
              continue;
            case 'O':
              spinnerA.setSelection(3);
              continue;
            case 'N':
              spinnerA.setSelection(0);
              continue;
            case 'n':
              spinnerB.setSelection(0);
              break;
            case '-':
              spinnerB.setSelection(2);
              break;
            case '_':
              spinnerB.setSelection(3);
              break;
            case '~':
              spinnerB.setSelection(4);
              break;
            case 'b':
              spinnerB.setSelection(1);
              break;
            // Unknown characters are skipped without ending the row, so stray text cannot shift
            // later choices onto the wrong row.
            default:
              continue;
          }
          spinner++;
        }
      }
    }
    // Runs in both branches, so the toggle display matches the selected flag whether or not a
    // pattern was loaded.
    customNamingButton.setChecked(customNamingButton.isSelected());
  }

  /**
   * Holds the example text and pattern code built so far; the copy constructor lets
   * getSpinnerOption extend a copy and leave the earlier value as it was.
   */
  private class SpinnerOption {
   String text = "";
   String pref = "";

   SpinnerOption() {}

   SpinnerOption(SpinnerOption previous) {
     text = previous.text;
     pref = previous.pref;
   }
  }
}
