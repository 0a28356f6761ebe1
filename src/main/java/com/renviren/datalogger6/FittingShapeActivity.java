/*
 * Lists every FittingShapeEnum value through FittingShapeAdapter and stores the tapped shape in
 * the shared PipeFitting. onTypeClick matches the tapped button's label to an enum value, saves
 * its shape id through AppPrefs and refreshes the list. The dimensions screen later reads this
 * shape id to choose its panel. Next returns RESULT_OK and closes without checking that a shape
 * was chosen.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renviren.datalogger6.model.FittingShapeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.data.FittingShapeAdapter;
import com.renviren.datalogger6.util.AppPrefs;

public class FittingShapeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Enum values are fetched once and reused for label matching on every tap.
     */
    private static final FittingShapeEnum [] fittingList = FittingShapeEnum.values();
    private FittingShapeAdapter adapter;
    
	@Override
    protected void onCreateInternal(Bundle savedInstanceState) {
    	super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_fitting_shape);
		titleView.setText(R.string.fitting_base);
		subtitleView.setText(R.string.select_fitting_base_shape);
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		
		buttonRight.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter( adapter = new FittingShapeAdapter (this, R.layout.listview_item_type, R.id.itemButton) );
	}
	
	public void onTypeClick(final View view) {
		// Ignores any view that is not a Button, because only a Button's label can be matched.
		if (Button.class.isAssignableFrom( view.getClass() )) {
			String label = ((Button) view).getText().toString();
			for (FittingShapeEnum fitting : fittingList) {
				if ( label.equalsIgnoreCase( fitting.toString() ) ) {
					PipeFitting pipeFitting = AppPrefs.getPipeFitting();
					if (pipeFitting != null) {
						Integer shapeId = pipeFitting.getFittingShapeId();
						// Saves only when the stored id is missing, non-positive or different, so
						// tapping the current shape again changes nothing.
						if (shapeId == null || shapeId <= 0 || !shapeId.equals(fitting.getShapeId() ) ) {
							pipeFitting.setFittingShapeId(fitting.getShapeId() );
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
			// Returns RESULT_OK with no data; the shape has already been saved in AppPrefs.
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}
}
