package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.util.AppPrefs;

/**
 * Binds spec rows from a cursor to buttons and highlights the one whose row id equals the spec id
 * stored in AppPrefs.
 */
public class PtestSpecCursorAdapter extends CursorAdapter
{

    public PtestSpecCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the list adds the returned row to the parent itself.
        return inflater.inflate(R.layout.listview_item_spec, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Find fields to populate in inflated template
        Button spec = (Button) view.findViewById(R.id.itemButton);

        // Extract description from cursor
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        spec.setText( description );
        Integer id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        // The row id is kept as the button's tag so getView can compare it with the stored spec
        // id.
        spec.setTag( id );

    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // super.getView runs newView and bindView first, so the tag read below already belongs to
        // this position.
        View view = super.getView( position, convertView, parent );
        // Get the item id
        getItemId( position );

        Button button = (Button) view.findViewById( R.id.itemButton );
        Integer ptestSpecId = AppPrefs.getPtestSpecID();
        // Selection is set both ways because a recycled row may still be selected from another
        // position; a null tag means not selected.
        if (button.getTag() != null && ptestSpecId.compareTo( (Integer) button.getTag() ) == 0)
            button.setSelected( true );
        else
            button.setSelected( false );
        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
