/*
 * Lists every FittingTypeEnum value through FittingTypeAdapter and stores the tapped type in the
 * shared PipeFitting. onTypeClick matches the tapped button's label to an enum value, clears the
 * scanned-barcode flag, saves the type id through AppPrefs and refreshes the list. Next returns
 * RESULT_OK and closes without checking that a type was chosen.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renviren.datalogger6.model.FittingTypeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.data.FittingTypeAdapter;
import com.renviren.datalogger6.util.AppPrefs;

public class FittingTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Enum values are fetched once and reused for label matching on every tap.
     */
    private static final FittingTypeEnum [] fittingList = FittingTypeEnum.values();
    private FittingTypeAdapter adapter;
    
	@Override
    protected void onCreateInternal(Bundle savedInstanceState) {
    	super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_fitting_type);
		titleView.setText(R.string.fitting_type);
		subtitleView.setText(R.string.select_fitting_type);
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		
		buttonRight.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter( adapter = new FittingTypeAdapter (this, R.layout.listview_item_type, R.id.itemButton) );
	}
	
	public void onTypeClick(final View view) {
		// Ignores any view that is not a Button, because only a Button's label can be matched.
		if (Button.class.isAssignableFrom( view.getClass() )) {
			String label = ((Button) view).getText().toString();
			for (FittingTypeEnum fitting : fittingList) {
				if ( label.equalsIgnoreCase( fitting.toString() ) ) {
					PipeFitting pipeFitting = AppPrefs.getPipeFitting();
					if (pipeFitting != null) {
						Integer typeId = pipeFitting.getFittingTypeId();
						// Saves only when the stored id is missing, non-positive or different;
						// tapping the current type again leaves the barcode flag as it is.
						if (typeId == null || typeId <= 0 || !typeId.equals(fitting.getTypeId() ) ) {
							// A manual type change marks the fitting as not scanned.
							pipeFitting.setScannedBarcode(false);  		//Reset the scanned barcode flag
							pipeFitting.setFittingTypeId(fitting.getTypeId() );
							AppPrefs.setPipeFitting(pipeFitting);
							// Redraws the list after the new id is stored.
							adapter.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == buttonRight.getId() ) {			                //Handle the next button selection
			// Returns RESULT_OK with no data; the type has already been saved in AppPrefs.
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}
}
