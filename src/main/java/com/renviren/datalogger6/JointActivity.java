/*
 * Lets the user enter one non-negative whole number chosen by the "numberType" extra: a project,
 * pull or ptest number, or by default a joint number. onCreateInternal loads the current value
 * from AppPrefs and sets matching labels. onClick checks that the text is non-blank and parses as
 * an int of zero or more, then stores it through the matching AppPrefs setter and finishes with
 * RESULT_OK. Blank or invalid input keeps the screen open and shows a dialog whose title and
 * message depend on the same numberType, so all the switches must list the same keys.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

/*
    Used for entering any of the fusion joint numbers or pull/ptest/project numbers.

    Not specific to just joint number because we're reusing this activity just with different labels
    depending what the user clicked.
*/
public class JointActivity extends BaseActivity implements View.OnClickListener
{
    private EditText jointNumberText;
    private TextView jointNumberLabel;
    /**
     * Selects which number is edited. It is set to "" when the extra is missing, so the switches,
     * which would throw on null, fall to the joint number default.
     */
    private String numberType;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_joint);

        titleView.setText(R.string.joint_identification);
        subtitleView.setText(R.string.enter_joint_identification);
        buttonLeft.setText(R.string.cancel);
        buttonRight.setText(R.string.save);
        buttonRight.setOnClickListener(this);

        jointNumberText = (EditText)findViewById(R.id.jointNumberText);
        jointNumberLabel = (TextView)findViewById(R.id.jointNumberLabel);

        numberType = getIntent().getStringExtra("numberType");

        if (numberType == null)
            numberType = "";

        if (jointNumberText != null)
        {
            switch(numberType)
            {
                case "projectNumber":
                    // Calling toString on these getter results requires each AppPrefs number
                    // getter to return a non-null value.
                    jointNumberText.setText(AppPrefs.getProjectNumber().toString());
                    jointNumberLabel.setText(R.string.project_number);
                    titleView.setText(R.string.project_number);
                    break;

                case "pullNumber":
                    jointNumberText.setText(AppPrefs.getPullNumber().toString());
                    titleView.setText(R.string.pull_number);
                    jointNumberLabel.setText(R.string.pull_number);
                    break;

                // Only this case replaces the subtitle; the other kinds keep the joint
                // identification prompt set above.
                case "ptestNumber":
                    jointNumberText.setText(AppPrefs.getPtestNumber().toString());
                    titleView.setText(R.string.ptest_number);
                    subtitleView.setText(R.string.enter_ptest_number);
                    jointNumberLabel.setText(R.string.ptest_number);
                    break;

                default:
                    jointNumberText.setText(AppPrefs.getJointNumber().toString());
                    titleView.setText(R.string.joint_identification);
                    jointNumberLabel.setText(R.string.joint_number);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == buttonRight.getId())
        {
            // The raw text is not trimmed, so surrounding spaces make Integer.valueOf fail and
            // lead to the invalid-number dialog.
            String number = jointNumberText.getText().toString();

            // Check joint number is not blank.
            if (ScUtils.isNonBlank(number))
            {
                // Stays null when parsing fails, and the check below treats that the same as a
                // negative number.
                Integer intNumber = null;

                try
                {
                    // Accepts an optional sign and decimal digits within int range: "12" gives 12,
                    // "-3" parses but is rejected below, and "2147483648" or "1.5" throw and leave
                    // intNumber null.
                    intNumber = Integer.valueOf(number);
                }
                catch(NumberFormatException ignored) {}

                // Check number is an int and not negative.
                if (intNumber != null && intNumber >= 0)
                {
                    // Zero passes the check above, so "0" is stored like any other valid number.
                    switch(numberType)
                    {
                        case "projectNumber":
                            AppPrefs.setProjectNumber(intNumber);
                            break;

                        case "pullNumber":
                            AppPrefs.setPullNumber(intNumber);
                            break;

                        case "ptestNumber":
                            AppPrefs.setPtestNumber(intNumber);
                            break;

                        default:
                            AppPrefs.setJointNumber(intNumber);
                            break;
                    }

                    // The activity closes only after a successful save; both error paths leave it
                    // open so the user can correct the input.
                    setResult(RESULT_OK, null);
                    finish();
                }
                else
                {
                    Integer titleId;
                    Integer messageId;

                    // The text is not a number, is out of int range or is negative, so the 'not
                    // valid' strings for the current kind are chosen.
                    switch(numberType)
                    {
                        case "projectNumber":
                            titleId = R.string.project_number_not_valid;
                            messageId = R.string.enter_valid_project_number;
                            break;

                        case "pullNumber":
                            titleId = R.string.pull_number_not_valid;
                            messageId = R.string.enter_valid_pull_number;
                            break;

                        case "ptestNumber":
                            titleId = R.string.ptest_number_not_valid;
                            messageId = R.string.enter_valid_ptest_number;
                            break;

                        default:
                            titleId = R.string.joint_number_not_valid;
                            messageId = R.string.enter_valid_joint_number;
                            break;
                    }

                    showDialogOk(titleId, messageId);
                }
            }
            else // Joint number is blank, cannot save.
            {
                Integer titleId;
                Integer messageId;

                // For blank input the 'enter ...' string becomes the title and the 'blank' string
                // the message, the reverse of the pairing used in the invalid case above.
                switch(numberType)
                {
                    case "projectNumber":
                        titleId = R.string.enter_project_number;
                        messageId = R.string.project_number_blank;
                        break;

                    case "pullNumber":
                        titleId = R.string.enter_pull_number;
                        messageId = R.string.pull_number_blank;
                        break;

                    case "ptestNumber":
                        titleId = R.string.enter_ptest_number;
                        messageId = R.string.ptest_number_blank;
                        break;

                    default:
                        titleId = R.string.enter_joint_number;
                        messageId = R.string.joint_number_blank;
                        break;
                }

                showDialogOk(titleId, messageId);
            }
        }
    }
}
