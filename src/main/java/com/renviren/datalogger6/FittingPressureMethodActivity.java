/*
 * Lists every FittingPressureMethodEnum value through FittingPressureMethodAdapter and stores the
 * tapped choice in the shared PipeFitting. onTypeClick matches the tapped button's label to an
 * enum value, saves its method id through AppPrefs and refreshes the list. Next returns RESULT_OK
 * and closes without checking that a method was chosen.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.data.FittingPressureMethodAdapter;
import com.renviren.datalogger6.util.AppPrefs;

public class FittingPressureMethodActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Enum values are fetched once and reused for label matching on every tap.
     */
    private static final FittingPressureMethodEnum [] fittingList = FittingPressureMethodEnum.values();
    private FittingPressureMethodAdapter adapter;
    
	@Override
    protected void onCreateInternal(Bundle savedInstanceState) {
    	super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_fitting_pressure_method);

		titleView.setText(R.string.fitting_pressure);
		subtitleView.setText(R.string.select_fitting_calc_method);
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		
		buttonRight.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter( adapter = new FittingPressureMethodAdapter (this, R.layout.listview_item_type, R.id.itemButton) );
	}
	
	public void onTypeClick(final View view) {
		// Ignores any view that is not a Button, because only a Button's label can be matched.
		if (Button.class.isAssignableFrom( view.getClass() )) {
			String label = ((Button) view).getText().toString();
			for (FittingPressureMethodEnum fitting : fittingList) {
				// Matching ignores case, comparing the label with the enum's toString.
				if ( label.equalsIgnoreCase( fitting.toString() ) ) {
					PipeFitting pipeFitting = AppPrefs.getPipeFitting();
					if (pipeFitting != null) {
						Integer fittingId = pipeFitting.getFittingPressureMethodId();
						// Saves only when the stored id is missing, non-positive or different, so
						// tapping the current choice again changes nothing.
						if (fittingId == null || fittingId <= 0 || !fittingId.equals( fitting.getMethodId() ) ) {
							pipeFitting.setFittingPressureMethodId( fitting.getMethodId() );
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
			// Returns RESULT_OK with no data; the choice has already been saved in AppPrefs.
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}
}
