/*
 * Lets the user choose between two fuse-to options, "same" and "other", shown as a pair of
 * mutually exclusive selectable buttons. onResumeInternal restores the choice stored in AppPrefs.
 * Taps on either button swap the selected states, and the Done button writes the selected option
 * back to AppPrefs before closing the screen.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

public class FuseToActivity extends BaseActivity implements View.OnClickListener {

    private Button sameButton = null;
    private Button otherButton = null;
    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_fuse_to);

        titleView.setText(R.string.fuse_to_title);
        subtitleView.setText(R.string.select_fuse_to);

        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);

        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        sameButton = (Button) findViewById(R.id.sameButton);
        if (null != sameButton) {
            sameButton.setOnClickListener(this);
        }
        otherButton = (Button) findViewById(R.id.otherButton);
        if (null != otherButton) {
            otherButton.setOnClickListener(this);
        }
    } /* onCreate */

    protected void onResumeInternal() {
        super.onResumeInternal();

        // A blank stored value leaves both buttons in their layout default state, and any
        // non-blank value other than "same" selects the other button.
        String fuseTo = AppPrefs.getFuseTo();
        if (ScUtils.isNonBlank(fuseTo)) {
            if (fuseTo.equals("same"))
            {
                sameButton.setSelected(true);
                otherButton.setSelected(false);
            }
            else
            {
                sameButton.setSelected(false);
                otherButton.setSelected(true);
            }
        }
    }

    /**
     * Forwards to onClick, which acts only if the view's id matches the Done button or one of the
     * two choice buttons.
     */
    @Override
    public void navLeftClick(View view) {
        onClick(view);
    }

    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            // The saved value comes from the button states, so if neither is selected no
            // preference is written and the previous value stays; the screen finishes either way.
            if (sameButton.isSelected()) {
                AppPrefs.setFuseTo("same");
            } else {
                if (otherButton.isSelected()) {
                    AppPrefs.setFuseTo("other");
                }
            }
            finish();
        } else
        if (v.getId() == sameButton.getId()) {
            // Selecting one choice also clears the other, so at most one of the two is selected
            // after any tap.
            sameButton.setSelected(true);
            otherButton.setSelected(false);
        } else
        if (v.getId() == otherButton.getId()) {
            sameButton.setSelected(false);
            otherButton.setSelected(true);
        }
    }
}
