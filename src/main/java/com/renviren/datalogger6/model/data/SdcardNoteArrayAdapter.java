/*
 * Fills each list row with one note string, reusing recycled rows and keeping their two text views
 * in a ViewHolder stored as the row's tag, so a reused row skips the view lookups.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviren.datalogger6.R;

import java.util.List;

/**
 * Shows the notes of a joint report read back from an SD card backup. A backed-up note is only
 * its text, so the row's create-time line is hidden.
 */
public class SdcardNoteArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> data;

    public SdcardNoteArrayAdapter(Context context, List<String> data) {
        super(context, R.layout.listview_item_jointnote, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.listview_item_jointnote, parent, false);

            holder = new ViewHolder();
            holder.textView1 = (TextView) view.findViewById(R.id.noteCreateTimeTextView);
            holder.textView2 = (TextView) view.findViewById(R.id.noteTextView);
            // The hiding happens only when a row is inflated; a recycled row keeps it because
            // nothing here makes the line visible again.
            holder.textView1.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            // A recycled row was inflated in the branch above, so its tag holds a ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        // The position indexes the list given to the constructor.
        holder.textView2.setText(data.get(position));

        return view;
    }

    static class ViewHolder {
        TextView textView1;
        TextView textView2;
    }
}
