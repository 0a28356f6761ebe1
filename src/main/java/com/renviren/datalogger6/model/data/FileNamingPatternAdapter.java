/*
 * Builds spinner rows for a list of file-naming options, with one look for the closed spinner and
 * another for its drop-down list. Both Android entry points, getView for the closed spinner and
 * getDropDownView for the open list, pass through getCustomView with a flag that picks the layout
 * and which of the option's two texts to show. The first entry is drawn smaller and slightly faded
 * compared with the rest.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.model.FileNamingOption;

import java.util.ArrayList;

public class FileNamingPatternAdapter extends ArrayAdapter<FileNamingOption> {

    public Resources res;
    FileNamingOption currRowVal = null;
    LayoutInflater inflater;
    private Context context;
    private ArrayList<FileNamingOption> patterns;

    public FileNamingPatternAdapter(Context context, Resources resources, int resource, ArrayList<FileNamingOption> names) {
        super(context, android.R.layout.simple_spinner_item, names);
        this.context = context;
        this.patterns = names;
        res = resources;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    /**
     * Inflates a new row on every call and does not reuse convertView, so each row's size and
     * alpha are set from scratch.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent, boolean bIsExpanded) {
        View row;
        if (bIsExpanded) {
            row = inflater.inflate(R.layout.listitem_filename, parent, false);
        } else {
            row = inflater.inflate(R.layout.listitem_filename_collapsed, parent, false);
        }
        // currRowVal is shared by all calls and holds only the option for the row built most
        // recently.
        currRowVal = null;
        currRowVal = patterns.get(position);
        var description = (TextView) row.findViewById(R.id.spinnerItem);
        // Position 0 gets 16sp text at alpha 0.9, and every later position gets 26sp at full
        // alpha; for example, position 3 shows 26sp text.
        if (position == 0) {
            description.setAlpha(0.9f);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            description.setAlpha(1.0f);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        // The expanded drop-down row shows the option's expanded text, and the closed spinner
        // shows its collapsed text.
        if (bIsExpanded) {
            description.setText(currRowVal.getExpandedOption());
        } else {
            description.setText(currRowVal.getCollapsedOption());
        }
        return row;
    }

}
