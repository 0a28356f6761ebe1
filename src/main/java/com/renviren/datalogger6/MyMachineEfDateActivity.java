/*
 * Edits an electrofusion calibration date and passes it back to the caller through the
 * "myMachineEfDateText" extra. The date field cannot take focus, so tapping it opens a
 * DatePickerDialogTheme fragment instead of the keyboard. The fragment seeds the picker from the
 * field's current text and writes the picked date back into that same field. It finds the field by
 * looking it up on its host activity. Save returns the trimmed field text with RESULT_OK.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.renviren.datalogger6.util.DateUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Calendar;
import java.util.Date;

public class MyMachineEfDateActivity extends BaseActivity implements View.OnClickListener {

    private EditText myMachineEfDateText;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_my_machine_ef_date);

        titleView.setText(R.string.calibration_date);
        subtitleView.setText(R.string.enter_ef_calibration_date);

        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        myMachineEfDateText = (EditText)findViewById(R.id.myMachineEfDateText);

        // Without focus, the field never raises the keyboard, and taps reach onClick through the
        // listener set below.
        myMachineEfDateText.setFocusable(false);
        myMachineEfDateText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        myMachineEfDateText.setOnClickListener(this);

        Intent intent = this.getIntent();
        // The same extra key is used for input and for the result, so an unchanged value
        // round-trips to the caller.
        String purchasedDate = intent.getStringExtra("myMachineEfDateText");

        if(myMachineEfDateText!=null)
        {
            myMachineEfDateText.setText(purchasedDate);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            Intent intent = new Intent();
            if (myMachineEfDateText != null) {
                intent.putExtra("myMachineEfDateText", myMachineEfDateText.getText().toString().trim());
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == myMachineEfDateText.getId()) {
            // Prompt a date picker for the calibration date
            hideKeyboard(this);
            // Because the dialog is not cancelable, back presses and taps outside it do not
            // dismiss it; only the dialog's own buttons close it.
            DialogFragment dialogFragment = new DatePickerDialogTheme();
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), "DateTheme");
        }
    }

    /**
     * Hides the soft keyboard and clears focus from the date field.
     *
     */
    private void hideKeyboard(Activity activity) {
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // no view has focus, so create a new one to grab a window token from
            view = new View(activity);
        }
        // A flags value of 0 hides the keyboard unconditionally for the given window token.
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (myMachineEfDateText != null) {
            myMachineEfDateText.clearFocus();
        }
    }

    /**
     * The nested class is static so the fragment framework can recreate it. It shares no fields
     * with the activity and reaches the date field through getActivity() by view id, so its host
     * layout must contain myMachineEfDateText.
     */
    public static class DatePickerDialogTheme extends androidx.fragment.app.DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The calendar starts at the current date and is overwritten only when the field holds
            // text that multiParse can turn into a Date. A blank or unparseable field opens the
            // picker on today.
            Calendar calendar = Calendar.getInstance();
            EditText myMachineDateText = (EditText)getActivity().findViewById(R.id.myMachineEfDateText);
            String date = myMachineDateText.getText().toString();
            if(ScUtils.isNonBlank(date))
            {
                Date d = new DateUtils().multiParse(date);
                if(d!=null)
                {
                    calendar.setTime(d);
                }
            }
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so March
            // is passed as 2 with no adjustment.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, this, year, month, day);
        }

        @Override
        public void onResume() {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);

            DatePickerDialog dialog = (DatePickerDialog) getDialog();
            if (dialog != null) {
                // getButton returns null until the dialog has been shown, which is why the buttons
                // are styled here rather than in onCreateDialog, and why each is null-checked.
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setBackground(getContext().getDrawable(R.drawable.selectable_button));
                }

                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setBackground(getContext().getDrawable(R.drawable.selectable_button));
                }
            }

            // The window width is set to MATCH_PARENT again on every resume, before the superclass
            // call.
            super.onResume();
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            EditText myMachineDateText = (EditText)getActivity().findViewById(R.id.myMachineEfDateText);
            if (myMachineDateText != null) {
                // The picker reports a zero-based month, and it is passed to getDateString
                // unchanged.
                myMachineDateText.setText(DateUtils.getDateString(year, month, day));
            }
        }
    }
}
