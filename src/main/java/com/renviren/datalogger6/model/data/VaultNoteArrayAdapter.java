/*
 * Lists JointNote records, each row showing the note's creation time and its text. getView
 * inflates listview_item_jointnote only when no view is offered for reuse and keeps the two
 * TextViews in a ViewHolder stored as the view's tag, so reused rows skip the lookups. The time is
 * formatted with one shared pattern of date, 24-hour time and time zone, and a missing creation
 * time shows as empty text.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.model.data.vault.JointNote;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VaultNoteArrayAdapter extends ArrayAdapter<JointNote> {
    private final Context context;
    private final ArrayList<JointNote> data;
    private DateFormat dateFormat;

    public VaultNoteArrayAdapter(Context context, ArrayList<JointNote> data) {
        super(context, R.layout.listview_item_jointnote, data);
        dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Long createMillis;

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.listview_item_jointnote, parent, false);

            holder = new ViewHolder();
            holder.textView1 = (TextView) view.findViewById(R.id.noteCreateTimeTextView);
            holder.textView2 = (TextView) view.findViewById(R.id.noteTextView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null creation time becomes zero, which the check below treats as no time, as do times
        // at or before the epoch.
        JointNote note = data.get(position);
        if ( note.getCreate() != null )
            createMillis = note.getCreate().getTime();
        else
            createMillis = 0L;

        if ( createMillis > 0 )
            holder.textView1.setText( dateFormat.format( createMillis.longValue() ) );
        else
            holder.textView1.setText( "" );

        // Set on every call so a reused row never keeps the previous note's text.
        holder.textView2.setText( note.getNote() );

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView textView1;
        TextView textView2;
    }
}
