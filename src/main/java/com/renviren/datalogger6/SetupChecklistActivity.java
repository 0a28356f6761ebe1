/*
 * Presents a pre-setup checklist of toggle buttons and, for electrofusion, a decimal continuity
 * field, and writes each toggle answer to AppPrefs as soon as it changes. onCreateInternal shows
 * one of two layouts depending on isElectrofusion and restores that checklist's toggles and
 * continuity value from AppPrefs. onClick flips a toggle's selected flag, copies it into checked
 * and stores it at once. The Next button saves the continuity value and, when AppPrefs requires
 * the electrofusion checklist, checks the stored flags before opening SetupPhotoActivity. Typed
 * continuity text passes through DecimalValueFilter, which caps the fraction at three digits, and
 * through amountTextWatcher, which fixes leading dots and zeros; both rebuild text with
 * getDecimalFormattedString.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

public class SetupChecklistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each ToggleButton's selected flag is the source of truth. A tap first flips checked on its
     * own, and then onClick inverts selected and forces checked to match it, so the visible state
     * always follows selected.
     */
    private ToggleButton piggedButton = null;
    private ToggleButton shavingsButton = null;
    private ToggleButton alignmentButton = null;

    private ToggleButton efPreStoreCoolButton = null;
    private ToggleButton efPreSadWitnessMarksButton = null;
    private ToggleButton efPreSadPeelButton = null;
    private ToggleButton efPreNonsadWitnessMarksButton = null;
    private ToggleButton efPreNonsadPeelButton = null;
    private ToggleButton efPreNoPipeDamageButton = null;
    private ToggleButton efPreNoDamageButton = null;
    /**
     * Continuity value typed by the user. onClick declares a local Double of the same name, so
     * there the widget is reached through this.
     */
    private EditText efPreContinuityValue = null;
    private ToggleButton efPreProtectedShadedButton = null;
    private ToggleButton efPreNonsadCircumferenceButton = null;
    private ToggleButton efPreNonsadSquareButton = null;
    private ToggleButton efPreNonsadMeasurementButton = null;
    private ToggleButton efPreCleanPipeButton = null;
    private ToggleButton efPreAlignmentButton = null;

    /**
     * Only one of these two layouts is made visible, chosen in onCreateInternal. The hidden
     * layout's buttons are still wired to onClick.
     */
    private TableLayout fusionLayout = null;
    private ScrollView efLayout = null;

    /**
     * Normalises the continuity text after each change. It detaches itself before calling setText
     * so its own edits do not re-enter afterTextChanged, and it re-attaches on both the normal
     * path and the exception path.
     */
    TextWatcher amountTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

            // The caret position and the text are captured before any rewrite, so the caret can
            // later be shifted by the change in length.
            int selectionLocation = efPreContinuityValue.getSelectionEnd();
            String priorString = efPreContinuityValue.getText().toString();

            int digitsAfterDecimalPoint = 3;

            // The filter is installed here rather than in onCreateInternal, so it applies only
            // from the first text change on. A fresh three-digit instance replaces the old one on
            // every change.
            InputFilter amountFilter = new DecimalValueFilter(Integer.parseInt(String.valueOf(digitsAfterDecimalPoint)));
            efPreContinuityValue.setFilters(new InputFilter[]{amountFilter});

            try {
                efPreContinuityValue.removeTextChangedListener(this);

                String value = efPreContinuityValue.getText().toString();

                // An empty field skips all rewriting, so clearing the field leaves it empty and
                // leaves the caret where it is.
                if (!value.equals("")) {

                    // A leading dot gets a zero put before it, so "." becomes "0.".
                    if(value.startsWith("."))
                    {
                        efPreContinuityValue.setText("0" + value);
                    }

                    // Any other leading zero clears the field: "05" or a lone "0" becomes empty,
                    // so a value below one has to be started with the dot. The test uses the
                    // original value, so a "." already turned into "0." above is left alone.
                    if(value.startsWith("0") && !value.startsWith("0."))
                    {
                        efPreContinuityValue.setText("");
                    }

                    // The text is read again because either step above may have replaced it.
                    String str = efPreContinuityValue.getText().toString().replaceAll(",", "");

                    efPreContinuityValue.setText(getDecimalFormattedString(str));
                    // For example, a prior "." with the caret at 1 becomes "0.", giving a
                    // difference of 1 and a caret at 2. A prior "05" with the caret at 2 becomes
                    // "", giving -2 and a caret at 0.
                    int difference = efPreContinuityValue.getText().toString().length() - priorString.length();
                    efPreContinuityValue.setSelection(selectionLocation + difference);
                }

                efPreContinuityValue.addTextChangedListener(this);

            } catch (Exception ex) {
                ex.printStackTrace();
                // Re-attaching here keeps later edits formatted even after a pass that threw.
                efPreContinuityValue.addTextChangedListener(this);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Wires every toggle to this activity's onClick, then restores saved state only for the
     * checklist that isElectrofusion selects. Buttons in the hidden checklist keep their layout
     * defaults.
     */
    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_setup_checklist);

        titleView.setText(R.string.setup_checklist);
        subtitleView.setText(R.string.tap_below_set_values);

        buttonLeft.setText(R.string.back);
        buttonRight.setText(R.string.next);
        buttonRight.setOnClickListener(this);

        fusionLayout = (TableLayout) findViewById(R.id.fusionLayout);
        efLayout = (ScrollView) findViewById(R.id.efLayout);

        piggedButton = (ToggleButton) findViewById(R.id.piggedButton);
        shavingsButton = (ToggleButton) findViewById(R.id.shavingsButton);
        alignmentButton = (ToggleButton) findViewById(R.id.alignmentButton);

        piggedButton.setOnClickListener(this);
        shavingsButton.setOnClickListener(this);
        alignmentButton.setOnClickListener(this);

        efPreStoreCoolButton = (ToggleButton) findViewById(R.id.efPreStoreCoolButton);
        efPreSadWitnessMarksButton = (ToggleButton) findViewById(R.id.efPreSadWitnessMarksButton);
        efPreSadPeelButton = (ToggleButton) findViewById(R.id.efPreSadPeelButton);
        efPreNonsadWitnessMarksButton = (ToggleButton) findViewById(R.id.efPreNonsadWitnessMarksButton);
        efPreNonsadPeelButton = (ToggleButton) findViewById(R.id.efPreNonsadPeelButton);
        efPreNoPipeDamageButton = (ToggleButton) findViewById(R.id.efPreNoPipeDamageButton);
        efPreNoDamageButton = (ToggleButton) findViewById(R.id.efPreNoDamageButton);
        efPreContinuityValue = (EditText) findViewById(R.id.efPreContinuityValue);
        efPreContinuityValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The watcher is attached before the saved value is written below, so the restored text
        // also goes through its normalisation and installs the decimal filter.
        efPreContinuityValue.addTextChangedListener(amountTextWatcher);
        efPreProtectedShadedButton = (ToggleButton) findViewById(R.id.efPreProtectedShadedButton);
        efPreNonsadCircumferenceButton = (ToggleButton) findViewById(R.id.efPreNonsadCircumferenceButton);
        efPreNonsadSquareButton = (ToggleButton) findViewById(R.id.efPreNonsadSquareButton);
        efPreNonsadMeasurementButton = (ToggleButton) findViewById(R.id.efPreNonsadMeasurementButton);
        efPreCleanPipeButton = (ToggleButton) findViewById(R.id.efPreCleanPipeButton);
        efPreAlignmentButton = (ToggleButton) findViewById(R.id.efPreAlignmentButton);

        efPreStoreCoolButton.setOnClickListener(this);
        efPreSadWitnessMarksButton.setOnClickListener(this);
        efPreSadPeelButton.setOnClickListener(this);
        efPreNonsadWitnessMarksButton.setOnClickListener(this);
        efPreNonsadPeelButton.setOnClickListener(this);
        efPreNoPipeDamageButton.setOnClickListener(this);
        efPreNoDamageButton.setOnClickListener(this);
        efPreProtectedShadedButton.setOnClickListener(this);
        efPreNonsadCircumferenceButton.setOnClickListener(this);
        efPreNonsadSquareButton.setOnClickListener(this);
        efPreNonsadMeasurementButton.setOnClickListener(this);
        efPreCleanPipeButton.setOnClickListener(this);
        efPreAlignmentButton.setOnClickListener(this);


        if (isElectrofusion) {
            efLayout.setVisibility(View.VISIBLE);
            fusionLayout.setVisibility(View.GONE);

            //Electrofusion Checklist
            efPreStoreCoolButton.setSelected(AppPrefs.getEfPreStoreCoolFlag());
            efPreSadWitnessMarksButton.setSelected(AppPrefs.getEfPreSadWitnessMarksFlag());
            efPreSadPeelButton.setSelected(AppPrefs.getEfPreSadPeelFlag());
            efPreNonsadWitnessMarksButton.setSelected(AppPrefs.getEfPreNonsadWitnessMarksFlag());
            efPreNonsadPeelButton.setSelected(AppPrefs.getEfPreNonsadPeelFlag());
            efPreNoPipeDamageButton.setSelected(AppPrefs.getEfPreNoPipeDamageFlag());
            efPreNoDamageButton.setSelected(AppPrefs.getEfPreNoDamageFlag());
            // A null or non-positive stored value leaves the field blank, so a saved 0 shows as
            // empty.
            if (AppPrefs.getEfPreContinuityValue() != null && AppPrefs.getEfPreContinuityValue() > 0) {
                // Locale.US symbols keep '.' as the separator that the watcher and filter expect.
                // The pattern keeps at most three fraction digits and drops trailing zeros, so
                // 12.50 shows as "12.5" and 3.14159 as "3.142". With no required integer digit,
                // 0.5 formats as ".5", which the watcher then turns into "0.5".
                DecimalFormat nf = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
                efPreContinuityValue.setText(nf.format(AppPrefs.getEfPreContinuityValue()));
            } else {
                efPreContinuityValue.setText("");
            }
            efPreProtectedShadedButton.setSelected(AppPrefs.getEfPreProtectedShadedFlag());
            efPreNonsadCircumferenceButton.setSelected(AppPrefs.getEfPreNonsadCircumferenceFlag());
            efPreNonsadSquareButton.setSelected(AppPrefs.getEfPreNonsadSquareFlag());
            efPreNonsadMeasurementButton.setSelected(AppPrefs.getEfPreNonsadMeasurementFlag());
            efPreCleanPipeButton.setSelected(AppPrefs.getEfPreCleanPipeFlag());
            efPreAlignmentButton.setSelected(AppPrefs.getEfPreAlignmentFlag());

            // checked is copied from selected so the visible state matches the flag that onClick
            // later inverts.
            efPreStoreCoolButton.setChecked(efPreStoreCoolButton.isSelected());
            efPreSadWitnessMarksButton.setChecked(efPreSadWitnessMarksButton.isSelected());
            efPreSadPeelButton.setChecked(efPreSadPeelButton.isSelected());
            efPreNonsadWitnessMarksButton.setChecked(efPreNonsadWitnessMarksButton.isSelected());
            efPreNonsadPeelButton.setChecked(efPreNonsadPeelButton.isSelected());
            efPreNoPipeDamageButton.setChecked(efPreNoPipeDamageButton.isSelected());
            efPreNoDamageButton.setChecked(efPreNoDamageButton.isSelected());
            efPreProtectedShadedButton.setChecked(efPreProtectedShadedButton.isSelected());
            efPreNonsadCircumferenceButton.setChecked(efPreNonsadCircumferenceButton.isSelected());
            efPreNonsadSquareButton.setChecked(efPreNonsadSquareButton.isSelected());
            efPreNonsadMeasurementButton.setChecked(efPreNonsadMeasurementButton.isSelected());
            efPreCleanPipeButton.setChecked(efPreCleanPipeButton.isSelected());
            efPreAlignmentButton.setChecked(efPreAlignmentButton.isSelected());
        } else {
            efLayout.setVisibility(View.GONE);
            fusionLayout.setVisibility(View.VISIBLE);

            //Normal Fusion Checklist
            piggedButton.setSelected(AppPrefs.getPiggedFlag());
            piggedButton.setChecked(piggedButton.isSelected());
            shavingsButton.setSelected(AppPrefs.getShavingsFlag());
            shavingsButton.setChecked(shavingsButton.isSelected());
            alignmentButton.setSelected(AppPrefs.getAlignmentFlag());
            alignmentButton.setChecked(alignmentButton.isSelected());
        }
    }


    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();
    }

    /**
     * Dispatches by view id, handling the two header buttons first and then each toggle. Every
     * toggle branch takes the same three steps: invert selected, copy it to checked, and store it
     * in AppPrefs. The stored flags are what Next validates.
     */
    @Override
    public void onClick(View v) {

        // Toggle answers are already stored, but within this class the continuity text is saved
        // only by the Next branch, so leaving here drops an unsaved continuity edit.
        if (v.getId() == buttonLeft.getId()) {
            finish();
        } else if (v.getId() == buttonRight.getId()) {
            // Stays true outside electrofusion, so the fusion checklist never blocks Next.
            boolean hasValidationPassed = true;

            if(isElectrofusion) {
                //Continuity Value
                Double efPreContinuityValue = 0.0;
                if(ScUtils.isNonBlank(this.efPreContinuityValue.getText().toString())) {
                    try {
                        efPreContinuityValue = Double.valueOf(this.efPreContinuityValue.getText().toString());
                    } catch (NumberFormatException ex) {
                        //ignore malformed numbers and keep 0.0
                    }
                }
                // Only values in [0, 1000000) are kept; anything else, such as 1000000, is stored
                // as 0.0. The check below reads the stored value, not the text.
                if(efPreContinuityValue >= 0 && efPreContinuityValue < 1000000) {
                    AppPrefs.setEfPreContinuityValue(efPreContinuityValue);
                } else {
                    AppPrefs.setEfPreContinuityValue(0.0);
                }


                // Runs only when AppPrefs requires the checklist. It reads every flag back from
                // AppPrefs, which works because each toggle branch below stores its state on the
                // tap. A continuity of 0, including the fallback for blank or out-of-range text,
                // fails just as an unset flag does.
                if (AppPrefs.getEfInspectionChecklistRequired()
                        && (!AppPrefs.getEfPreStoreCoolFlag()
                        || !AppPrefs.getEfPreSadWitnessMarksFlag()
                        || !AppPrefs.getEfPreSadPeelFlag()
                        || !AppPrefs.getEfPreNonsadWitnessMarksFlag()
                        || !AppPrefs.getEfPreNonsadPeelFlag()
                        || !AppPrefs.getEfPreNoPipeDamageFlag()
                        || !AppPrefs.getEfPreNoDamageFlag()
                        || AppPrefs.getEfPreContinuityValue() == null
                        || !(AppPrefs.getEfPreContinuityValue() > 0)
                        || !AppPrefs.getEfPreProtectedShadedFlag()
                        || !AppPrefs.getEfPreNonsadCircumferenceFlag()
                        || !AppPrefs.getEfPreNonsadSquareFlag()
                        || !AppPrefs.getEfPreNonsadMeasurementFlag()
                        || !AppPrefs.getEfPreCleanPipeFlag()
                        || !AppPrefs.getEfPreAlignmentFlag())) {
                    hasValidationPassed = false;
                }
            }

            if(!hasValidationPassed)
            {
                showDialogOk(R.string.please_enter_information, getString(R.string.checklist_items_required));
            }
            else {
                // Reached when validation passed or was skipped; the screen itself stays on the
                // back stack.
                Intent i = new Intent(this, SetupPhotoActivity.class);
                i.setAction(Intent.ACTION_VIEW);
                startActivity(i);
            }
        } else if (v.getId() == piggedButton.getId()) {
            // The same three steps repeat for every toggle below: flip selected, mirror it into
            // checked, store it under that toggle's own AppPrefs flag.
            piggedButton.setSelected(!piggedButton.isSelected());
            piggedButton.setChecked(piggedButton.isSelected());
            AppPrefs.setPiggedFlag(piggedButton.isSelected());
        } else if (v.getId() == shavingsButton.getId()) {
            shavingsButton.setSelected(!shavingsButton.isSelected());
            shavingsButton.setChecked(shavingsButton.isSelected());
            AppPrefs.setShavingsFlag(shavingsButton.isSelected());
        } else if (v.getId() == alignmentButton.getId()) {
            alignmentButton.setSelected(!alignmentButton.isSelected());
            alignmentButton.setChecked(alignmentButton.isSelected());
            AppPrefs.setAlignmentFlag(alignmentButton.isSelected());
        }
        //Electrofusion Checklist
        else if (v.getId() == efPreStoreCoolButton.getId()) {
            efPreStoreCoolButton.setSelected(!efPreStoreCoolButton.isSelected());
            efPreStoreCoolButton.setChecked(efPreStoreCoolButton.isSelected());
            AppPrefs.setEfPreStoreCoolFlag(efPreStoreCoolButton.isSelected());
        } else if (v.getId() == efPreSadWitnessMarksButton.getId()) {
            efPreSadWitnessMarksButton.setSelected(!efPreSadWitnessMarksButton.isSelected());
            efPreSadWitnessMarksButton.setChecked(efPreSadWitnessMarksButton.isSelected());
            AppPrefs.setEfPreSadWitnessMarksFlag(efPreSadWitnessMarksButton.isSelected());
        } else if (v.getId() == efPreSadPeelButton.getId()) {
            efPreSadPeelButton.setSelected(!efPreSadPeelButton.isSelected());
            efPreSadPeelButton.setChecked(efPreSadPeelButton.isSelected());
            AppPrefs.setEfPreSadPeelFlag(efPreSadPeelButton.isSelected());
        } else if (v.getId() == efPreNonsadWitnessMarksButton.getId()) {
            efPreNonsadWitnessMarksButton.setSelected(!efPreNonsadWitnessMarksButton.isSelected());
            efPreNonsadWitnessMarksButton.setChecked(efPreNonsadWitnessMarksButton.isSelected());
            AppPrefs.setEfPreNonsadWitnessMarksFlag(efPreNonsadWitnessMarksButton.isSelected());
        } else if (v.getId() == efPreNonsadPeelButton.getId()) {
            efPreNonsadPeelButton.setSelected(!efPreNonsadPeelButton.isSelected());
            efPreNonsadPeelButton.setChecked(efPreNonsadPeelButton.isSelected());
            AppPrefs.setEfPreNonsadPeelFlag(efPreNonsadPeelButton.isSelected());
        } else if (v.getId() == efPreNoPipeDamageButton.getId()) {
            efPreNoPipeDamageButton.setSelected(!efPreNoPipeDamageButton.isSelected());
            efPreNoPipeDamageButton.setChecked(efPreNoPipeDamageButton.isSelected());
            AppPrefs.setEfPreNoPipeDamageFlag(efPreNoPipeDamageButton.isSelected());
        } else if (v.getId() == efPreNoDamageButton.getId()) {
            efPreNoDamageButton.setSelected(!efPreNoDamageButton.isSelected());
            efPreNoDamageButton.setChecked(efPreNoDamageButton.isSelected());
            AppPrefs.setEfPreNoDamageFlag(efPreNoDamageButton.isSelected());
        } else if (v.getId() == efPreProtectedShadedButton.getId()) {
            efPreProtectedShadedButton.setSelected(!efPreProtectedShadedButton.isSelected());
            efPreProtectedShadedButton.setChecked(efPreProtectedShadedButton.isSelected());
            AppPrefs.setEfPreProtectedShadedFlag(efPreProtectedShadedButton.isSelected());
        } else if (v.getId() == efPreNonsadCircumferenceButton.getId()) {
            efPreNonsadCircumferenceButton.setSelected(!efPreNonsadCircumferenceButton.isSelected());
            efPreNonsadCircumferenceButton.setChecked(efPreNonsadCircumferenceButton.isSelected());
            AppPrefs.setEfPreNonsadCircumferenceFlag(efPreNonsadCircumferenceButton.isSelected());
        } else if (v.getId() == efPreNonsadSquareButton.getId()) {
            efPreNonsadSquareButton.setSelected(!efPreNonsadSquareButton.isSelected());
            efPreNonsadSquareButton.setChecked(efPreNonsadSquareButton.isSelected());
            AppPrefs.setEfPreNonsadSquareFlag(efPreNonsadSquareButton.isSelected());
        } else if (v.getId() == efPreNonsadMeasurementButton.getId()) {
            efPreNonsadMeasurementButton.setSelected(!efPreNonsadMeasurementButton.isSelected());
            efPreNonsadMeasurementButton.setChecked(efPreNonsadMeasurementButton.isSelected());
            AppPrefs.setEfPreNonsadMeasurementFlag(efPreNonsadMeasurementButton.isSelected());
        } else if (v.getId() == efPreCleanPipeButton.getId()) {
            efPreCleanPipeButton.setSelected(!efPreCleanPipeButton.isSelected());
            efPreCleanPipeButton.setChecked(efPreCleanPipeButton.isSelected());
            AppPrefs.setEfPreCleanPipeFlag(efPreCleanPipeButton.isSelected());
        } else if (v.getId() == efPreAlignmentButton.getId()) {
            efPreAlignmentButton.setSelected(!efPreAlignmentButton.isSelected());
            efPreAlignmentButton.setChecked(efPreAlignmentButton.isSelected());
            AppPrefs.setEfPreAlignmentFlag(efPreAlignmentButton.isSelected());
        }
    }


    /**
     * Returns the text before the first dot joined by one dot to the text between the first and
     * second dots. Ordinary input such as "12.5" comes back unchanged, while "1..2" collapses to
     * "1.2". Null or empty input gives "".
     */
    public static String getDecimalFormattedString(String value) {
        if (value == null || value.equalsIgnoreCase("")) {
            return "";
        }
        // StringTokenizer skips empty tokens, so a split happens only when characters stand on
        // both sides of a dot. "1.2.3" keeps only the first two tokens and gives "1.2". ".5" and
        // "12." are single tokens, so integerPart keeps the whole value.
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String integerPart = value;
        String fractionPart = "";
        if (tokenizer.countTokens() > 1) {
            integerPart = tokenizer.nextToken();
            fractionPart = tokenizer.nextToken();
        }
        String result = "";
        int lastIndex = -1 + integerPart.length();
        // integerPart is never empty here, because value is non-empty and StringTokenizer returns
        // no empty tokens. A trailing dot, as in "12.", is put into result first and skipped by
        // the walk, so "12." comes back as "12." and a lone "." returns at once.
        if (integerPart.charAt(-1 + integerPart.length()) == '.') {
            lastIndex--;
            result = ".";
        }
        // Walks integerPart backwards and prepends each character, so the order is preserved. The
        // fraction is appended once the index passes the start.
        for (int k = lastIndex; ; k--) {
            if (k < 0) {
                if (fractionPart.length() > 0)
                    result = result + "." + fractionPart;
                return result;
            }
            result = integerPart.charAt(k) + result;
        }
    }

    /**
     * Limits input to unsigned decimals with at most digits characters after the dot.
     * DigitsKeyListener(false, true) first strips everything except digits and the decimal point,
     * and then the fraction length is checked against the text already in the field.
     */
    class DecimalValueFilter extends DigitsKeyListener {

        private int digits;

        public DecimalValueFilter(int digits) {

            super(false, true);
            this.digits = digits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // super.filter returns null when it keeps the insertion as is; otherwise it returns
            // reduced text, which then replaces source and its range.
            CharSequence out = super.filter(source, start, end, dest, dstart, dend);

            if (out != null) {
                source = out;
                start = 0;
                end = out.length();
            }

            int len = end - start;

            // Deletions and insertions that were fully stripped have length 0 and pass through
            // untouched.
            if (len == 0) {
                return source;
            }

            int dlen = dest.length();

            // A dot before dstart means the insertion lands in the fraction, and dlen - (i + 1)
            // counts every character after that dot. With digits 3 and dest "1.23", inserting "4"
            // gives 2 + 1 = 3 and is kept. Inserting "5" into "1.234" then gives 4, and returning
            // "" rejects it.
            for (int i = 0; i < dstart; i++) {
                if (dest.charAt(i) == '.') {
                    String str = getDecimalFormattedString((dlen - (i + 1)) + len <= digits ? new SpannableStringBuilder(source, start, end).toString() : "");
                    return str;
                }
            }

            // If the insertion itself carries a dot, the characters after that dot plus those in
            // dest after dend become the fraction. Inserting "." at position 1 of "1234" gives 0 +
            // 3 = 3 and yields "1.234", while inserting it at position 0 gives 4 and is rejected.
            for (int i = start; i < end; ++i) {
                if (source.charAt(i) == '.') {
                    int di = i + 1;
                    if ((dlen - dend) + (end - di) > digits) {
                        return "";
                    } else {
                        break;
                    }
                }
            }

            // An accepted insertion is returned after getDecimalFormattedString rebuilds it, so
            // the replacement text is always non-null.
            String stringWithoutCommas = new SpannableStringBuilder(source, start, end).toString();
            String str = getDecimalFormattedString(stringWithoutCommas);
            return str;
        }
    }

}
