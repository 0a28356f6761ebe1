/*
 * Lets the user choose a shelter type during joint setup, either with one of three preset buttons
 * or by typing free text. The buttons carry the tags "none", "indoors" and "tent". The text field
 * and the button highlight are kept in step through originalUnit and selectCurrent. Pressing Next
 * saves the lowercased choice through AppPrefs and finishes with RESULT_OK.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

/**
 * ShelterActivity that handles the shelter type when a joint is setup.
 * 
 */
public class ShelterActivity extends BaseActivity implements View.OnClickListener {

	private Button outdoorButton = null;
	private Button shelterButton = null;
	private Button indoorButton = null;

	private String originalUnit = null;
	private EditText shelterText = null;

	/**
	 * onCreateInternal() is called only when the activity is first created.
	 */
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_shelter);

		titleView.setText(R.string.shelter_type);
		subtitleView.setText(R.string.select_shelter_type);
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		outdoorButton = (Button) findViewById(R.id.outdoorButton);
		if (outdoorButton != null) {
			outdoorButton.setTag("none");
			outdoorButton.setOnClickListener(this);
		}
		indoorButton = (Button) findViewById(R.id.indoorButton);
		if (indoorButton != null) {
			indoorButton.setTag("indoors");
			indoorButton.setOnClickListener(this);
		}
		shelterButton = (Button) findViewById(R.id.shelterButton);
		if (shelterButton != null) {
			shelterButton.setTag("tent");
			shelterButton.setOnClickListener(this);
		}

		shelterText = (EditText) findViewById(R.id.shelterText);
		shelterText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// empty placeholder
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// empty placeholder
			}

			@Override
			public void afterTextChanged(Editable s) {
				// s.replace fires afterTextChanged again. The second call sees text that is
				// already uppercase and skips the replace, which stops the recursion.
				if (!s.toString().equals(s.toString().toUpperCase())) {
					s.replace(0, s.length(), s.toString().toUpperCase());
				}
				// Typing "Tent" becomes "TENT", originalUnit becomes "tent", and selectCurrent
				// then highlights shelterButton.
				originalUnit = shelterText.getText().toString().toLowerCase();
				selectCurrent();
			}
		});

		originalUnit = AppPrefs.getShelterType();
		selectCurrent();
		// setText fires the watcher, which overwrites originalUnit with the lowercased text and
		// runs selectCurrent again.
		shelterText.setText(originalUnit.toUpperCase());
	}

	/**
	 * Highlight the button that corresponds to the last value. If cancelled
	 * then this will re-select the original button.
	 */
	private void selectCurrent() {

		// All three buttons are cleared first, so a typed value that matches no tag leaves no
		// button highlighted.
		outdoorButton.setSelected(false);
		shelterButton.setSelected(false);
		indoorButton.setSelected(false);

		if (this.originalUnit != null) {
			outdoorButton.setSelected(this.originalUnit.equalsIgnoreCase(outdoorButton.getTag().toString()));
			shelterButton.setSelected(this.originalUnit.equalsIgnoreCase(shelterButton.getTag().toString()));
			indoorButton.setSelected(this.originalUnit.equalsIgnoreCase(indoorButton.getTag().toString()));
		}
	}

	/**
	 * Called when a view has been clicked or pressed.
	 */
	@Override
	public void navLeftClick(View view) {
		// The left button is hidden, but any view passed here that is not buttonRight falls into
		// the else branch of onClick and clears all three selections.
		onClick(view);
	}

	/**
	 * Called when a view has been clicked or pressed.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == buttonRight.getId()) {
			Intent intent = new Intent();

			Button selected = getCurrentSelection();

			// Non-blank typed text takes priority over the selected button. If the text is blank
			// and no button is selected, the preference is left unchanged, but the screen still
			// finishes with RESULT_OK.
			if (ScUtils.isNonBlank(shelterText.getText().toString())) {
				AppPrefs.setShelterType(shelterText.getText().toString().toLowerCase());
			} else if (selected != null) {
				AppPrefs.setShelterType((String) selected.getTag());
			}
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// The clicked button becomes the only selected one. Copying its tag into the text then
			// fires the watcher, so tapping indoorButton yields "INDOORS" and sets originalUnit to
			// "indoors".
			outdoorButton.setSelected(view.getId() == outdoorButton.getId());
			shelterButton.setSelected(view.getId() == shelterButton.getId());
			indoorButton.setSelected(view.getId() == indoorButton.getId());

			Button selected = getCurrentSelection();
			if (selected != null && selected.getTag() != null) {
				shelterText.setText(((String) selected.getTag()).toUpperCase());
			}
		}
	}

	/**
	 * Get the currently selected button, or null
	 * 
	 * @return Button - outdoor, tent, indoors or null
	 */
	private Button getCurrentSelection() {
		// The buttons are checked in the order outdoor, shelter, indoor, so the first selected one
		// in that order is returned.
		if (outdoorButton.isSelected()) {
			return outdoorButton;
		} else if (shelterButton.isSelected()) {
			return shelterButton;
		} else if (indoorButton.isSelected()) {
			return indoorButton;
		}
		return null;
	}

}
