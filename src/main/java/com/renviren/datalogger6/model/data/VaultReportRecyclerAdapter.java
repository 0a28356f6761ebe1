/*
 * Binds a list of VaultJointDetail records to RecyclerView rows inflated from
 * listview_item_vaultreport, each showing the record id, job, operator, fusion time, joint number
 * and machine. onCreateViewHolder inflates a row and caches its views in a ViewHolder;
 * onBindViewHolder fills them for one position and sets a click listener that opens
 * VaultReportActivity with the record's id. The adapter keeps the caller's list and reads it on
 * each bind, so changes appear only after the adapter is notified.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.VaultReportActivity;
import com.renviren.datalogger6.model.VaultJointDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VaultReportRecyclerAdapter extends RecyclerView.Adapter<VaultReportRecyclerAdapter.ViewHolder> {
    private final List<VaultJointDetail> jointDetailList;
    private DateFormat dateFormat;

    public VaultReportRecyclerAdapter(List<VaultJointDetail> items) {
        // Built once and reused for all binds; the pattern gives year-month-day, 24-hour time and
        // the default time zone's name.
        dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );
        this.jointDetailList = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_vaultreport, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored so the click listener reads the record this holder shows when the click happens.
        holder.jointDetail = jointDetailList.get(position);
        // The id is shown through toString, since a number passed to setText would be read as a
        // string resource id.
        holder.vaultReference.setText(jointDetailList.get(position).getId().toString());
        holder.jobNameView.setText(jointDetailList.get(position).getJobId());
        holder.operatorNameView.setText(jointDetailList.get(position).getOperatorId());

        Date fusionDate = jointDetailList.get(position).getFusionDate();
        jointDetailList.get(position).getLastUpdate();

        // A null date clears the text so a reused holder does not keep the last row's time.
        if (fusionDate != null)
        {
            String formatted = dateFormat.format( fusionDate );
            holder.createTimeView.setText( formatted );
        }
        else
            holder.createTimeView.setText( "" );

        // Converted to text for the same reason as the id above.
        holder.jointNumberView.setText(jointDetailList.get(position).getJointNumber().toString());
        holder.machineDescriptionView.setText( jointDetailList.get(position).getMachineId() );

        // Replaced on each bind; VaultReportActivity must read "vaultReportId" using the same type
        // that getId returns, because the extra holds that value as is rather than its text.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, VaultReportActivity.class);
                // Pass the joint id to the activity
                intent.putExtra("vaultReportId", holder.jointDetail.getId());

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jointDetailList.size();
    }

    /**
     * Finds each row's views once at creation, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView vaultReference;
        public final TextView jobNameView;
        public final TextView operatorNameView;
        public final TextView createTimeView;
        public final TextView jointNumberView;
        public final TextView machineDescriptionView;
        public final TextView vaultStatusView;
        public VaultJointDetail jointDetail;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            vaultReference = (TextView) view.findViewById(R.id.vaultReference);
            jobNameView = (TextView) view.findViewById(R.id.jobName);
            operatorNameView = (TextView) view.findViewById(R.id.operatorName);
            createTimeView = (TextView) view.findViewById(R.id.createTime);
            jointNumberView = (TextView) view.findViewById(R.id.jointNumber);
            machineDescriptionView = (TextView) view.findViewById(R.id.machineDescription);
            vaultStatusView = (TextView) view.findViewById(R.id.vaultStatus);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
