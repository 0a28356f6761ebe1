/*
 * Lets the user pick a wall thickness unit from DR, inch and mm buttons, preselecting the code
 * passed in wtUnitCode. On Next it returns RESULT_OK with the chosen button's tag as wtUnitCode.
 * Selection state lives only on the buttons, and the hideDR extra removes the DR choice.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WallUnitActivity extends BaseActivity implements View.OnClickListener {
    private Button drButton = null;
    private Button inchButton = null;
    private Button mmButton = null;
    /**
     * Caller's unit code, used only to preselect a button.
     */
    private String originalUnit = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_wall_unit);

        titleView.setText(R.string.wall_unit);
        subtitleView.setText(R.string.select_unit_measure);

        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.next);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        Intent intent = getIntent();
        String hideDR = intent.getStringExtra("hideDR");
        boolean doHideDR = hideDR != null && hideDR.equals("hideDR");

        drButton = findViewById(R.id.drButton);
        if (drButton != null) {
            if (doHideDR) {
                titleView.setText(R.string.unit_measure);
                drButton.setVisibility(View.GONE);
            } else {
                drButton.setTag("DR");
                drButton.setOnClickListener(this);
            }
        }
        inchButton = findViewById(R.id.inchButton);
        if (inchButton != null) {
            inchButton.setTag("inch");
            inchButton.setOnClickListener(this);
        }
        mmButton = findViewById(R.id.mmButton);
        if (mmButton != null) {
            mmButton.setTag("mm");
            mmButton.setOnClickListener(this);
        }

        originalUnit = intent.getStringExtra("wtUnitCode");
        selectCurrent();
    }

    /**
     * A code that matches no tag, such as SN, leaves all buttons unselected. A hidden DR button
     * never gets a tag, so it can never match.
     */
    private void selectCurrent() {
        drButton.setSelected(false);
        inchButton.setSelected(false);
        mmButton.setSelected(false);
        if (originalUnit != null) {
            drButton.setSelected(originalUnit.equals(drButton.getTag()));
            inchButton.setSelected(originalUnit.equals(inchButton.getTag()));
            mmButton.setSelected(originalUnit.equals(mmButton.getTag()));
        }
    }

    @Override
    public void navLeftClick(View v) {
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        // Next always returns RESULT_OK; with no selection the extra is simply omitted.
        if (v.getId() == buttonRight.getId()) {
            Intent data = new Intent();
            Button selectedButton = getCurrentSelection();
            if (selectedButton != null) {
                data.putExtra("wtUnitCode", (String) selectedButton.getTag());
            }
            setResult(RESULT_OK, data);
            finish();
        }
        else if (v.getId() == drButton.getId()) {
            drButton.setSelected(true);
            inchButton.setSelected(false);
            mmButton.setSelected(false);
        }
        else if (v.getId() == inchButton.getId()) {
            drButton.setSelected(false);
            inchButton.setSelected(true);
            mmButton.setSelected(false);
        }
        else if (v.getId() == mmButton.getId()) {
            drButton.setSelected(false);
            inchButton.setSelected(false);
            mmButton.setSelected(true);
        }
    }

    /**
     * Checks DR, inch, then mm. The click handlers keep at most one of them selected.
     */
    private Button getCurrentSelection() {
        if (drButton.isSelected())
            return drButton;
        if (inchButton.isSelected())
            return inchButton;
        if (mmButton.isSelected())
            return mmButton;
        return null;
    }
}
