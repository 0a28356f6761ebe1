/*
 * A unit picker started by MiterEditActivity. It receives the current unit in the "miterUnitCode"
 * extra and highlights the matching button. Tapping a unit button moves the highlight, and the
 * back button returns the highlighted button's tag in the same extra with RESULT_OK.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MiterUnitActivity extends BaseActivity implements View.OnClickListener {
  private Button inchButton = null;
  private Button mmButton = null;
  private String originalUnit = null;

  @Override
  protected void onCreateInternal(Bundle savedInstanceState) {
    super.onCreateInternal(savedInstanceState);

    setContentView(R.layout.activity_miter_unit);

    titleView.setText(R.string.miter_pipe_area_unit);
    subtitleView.setText(R.string.select_unit_measure);
    buttonLeft.setText(R.string.back);
    buttonRight.setText("");
    buttonRight.setVisibility(View.GONE);
    Intent intent = getIntent();

    inchButton = (Button) findViewById(R.id.inchButton);
    if (inchButton != null) {
      // The tag is also the unit code returned to the caller and matched against the incoming one.
      inchButton.setTag("in2");
      inchButton.setOnClickListener(this);
    }
    mmButton = (Button) findViewById(R.id.mmButton);
    if (mmButton != null) {
      mmButton.setTag("mm2");
      mmButton.setOnClickListener(this);
    }
    originalUnit = intent.getStringExtra("miterUnitCode");
    selectCurrent();
  }

  /**
   * Clears both buttons, then selects the one whose tag equals the incoming code. A missing or
   * unknown code leaves neither selected.
   */
  private void selectCurrent() {
    inchButton.setSelected(false);
    mmButton.setSelected(false);
    if (originalUnit != null) {
      inchButton.setSelected(originalUnit.equals(inchButton.getTag()));
      mmButton.setSelected(originalUnit.equals(mmButton.getTag()));
    }
  }

  @Override
  public void navLeftClick(View v) {
    onClick(v);
  }

  /**
   * Click handler for the unit buttons and the back button
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == buttonLeft.getId()) {
      Intent mIntent = new Intent();
      Button checked = getCurrentSelection();
      // With nothing selected, the result is still OK but carries no unit, and the caller then
      // keeps its current unit.
      if (checked != null) {
        mIntent.putExtra("miterUnitCode", (String) checked.getTag());
      }
      setResult(RESULT_OK, mIntent);
      finish();
    } else if (view.getId() == inchButton.getId()) {
      inchButton.setSelected(true);
      mmButton.setSelected(false);
    } else if (view.getId() == mmButton.getId()) {
      inchButton.setSelected(false);
      mmButton.setSelected(true);
    }
  }

  private Button getCurrentSelection() {
    if (inchButton.isSelected()) {
      return inchButton;
    } else if (mmButton.isSelected()) {
      return mmButton;
    } else {
      return null;
    }
  }
}
