/*
 * Shows every process type from ProcessTypeService in a list and records the row the user taps as
 * the current process type in AppPrefs. The list's cursor is opened in onCreateInternal and
 * released in onDestroy. Next returns RESULT_OK to the caller with no data.
 */
package com.renviren.datalogger6;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renviren.datalogger6.model.data.ProcessTypeCursorAdapter;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.util.AppPrefs;

public class ProcessTypeActivity extends BaseActivity implements View.OnClickListener
{
    private ListView listView = null;
    private ProcessTypeCursorAdapter adapter;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        super.onCreateInternal( savedInstanceState );
        setContentView( R.layout.activity_process_type );

        this.titleView.setText( R.string.process_type );
        this.subtitleView.setText( R.string.select_process_type );
        this.buttonLeft.setText( "" );
        this.buttonLeft.setVisibility( View.GONE );
        this.buttonRight.setText( R.string.next );
        this.buttonRight.setVisibility( View.VISIBLE );
        this.buttonRight.setOnClickListener( this );

        this.listView = (ListView)findViewById( R.id.listView );
        Cursor cursor = ProcessTypeService.getCursorAll();
        this.adapter = new ProcessTypeCursorAdapter( this, cursor, 0 );
        this.listView.setAdapter( this.adapter );
    }

    @Override
    protected void onDestroy()
    {
        // Swapping in a null cursor makes the adapter close the cursor it was given in
        // onCreateInternal.
        if( this.adapter != null )
        {
            this.adapter.changeCursor( null );
        }
        super.onDestroy();
    }

    public void onTypeClick(View view)
    {
        // The tapped row carries its process type id as the view tag. Negative ids and ids that
        // ProcessTypeService cannot find are ignored, and a valid pick makes the list rebind its
        // rows.
        Integer id = (Integer)view.getTag();
        if( id >= 0 )
        {
            if( ProcessTypeService.findById( id ) != null )
            {
                AppPrefs.setProcessTypeID( id );
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick( View v )
    {
        if( v.getId() == this.buttonRight.getId() )
        {
            setResult( RESULT_OK, null );
            finish();
        }
    }
}
