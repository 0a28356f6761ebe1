/*
 * Shows string values as buttons, marking the one equal to the held selection and labelling each
 * according to the type given at construction. getView lets ArrayAdapter inflate the row and put
 * the raw value in the button, then replaces the text by type and stores the raw value in the
 * button's tag, so click handlers read the value rather than the label. setSelectedValue only
 * stores the value; buttons change state when rows are next drawn.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.renviren.datalogger6.util.PipeUtils;

import java.util.ArrayList;

public class SelectablePipeSizeAdapter extends ArrayAdapter<String>
{
    private ArrayList<String> list;

    private int layoutResourceId;
    private int textViewResourceId;

    private String type;

    private String selectedValue;

    public SelectablePipeSizeAdapter( Context context, int layoutResourceId,
                                      int textViewResourceId, ArrayList<String> list, String type )
    {
        super( context, layoutResourceId, textViewResourceId, list );
        this.layoutResourceId = layoutResourceId;
        this.textViewResourceId = textViewResourceId;
        this.list = list;

        this.type = type;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {

        // The parent inflates layoutResourceId and writes the value into the view with
        // textViewResourceId, which must be a Button for the cast below.
        View view = super.getView( position, convertView, parent );

        // Get the button
        Button button = (Button) view.findViewById( textViewResourceId );

        // Get the value
        String value = list.get( position );

        // Set the selected button
        if (value != null && (selectedValue != null) && value.equals( selectedValue ))
        {
            button.setSelected( true );
        }
        else
        {
            button.setSelected( false );
        }

        // Types not listed keep the raw value set by the parent; for example type "novapipesize"
        // with value "110" shows "DN 110".
        if ( type.equals( "pipeunit" ))
        {
            // For pipe units, use the labels
            button.setText( PipeUtils.getPipeUnitLabel( value ));
        }
        else if (type.equals( "wallunit" ))
        {
            // For SDR units, use the labels
            button.setText( PipeUtils.getSdrUnitLabel( value ));
        }
        else if ( type.equals( "novapipesize" ) )
        {
            // For pipe unit, we show metric only
            button.setText( "DN " + value );
        }
        else if ( type.equals( "novawallseries" ) )
        {
            button.setText( "PN " + value );
        }
        else if ( type.equals( "novawallsewer" ) )
        {
            button.setText( "SN " + value );
        }

        // Set the value as the tag value
        button.setTag( value );

        return view;

    }

    public String getSelectedValue()
    {

        return selectedValue;

    }

    /**
     * Does not redraw anything; call notifyDataSetChanged afterwards for the list to show the new
     * selection.
     */
    public void setSelectedValue( String value )
    {

        selectedValue = value;

    }

}
