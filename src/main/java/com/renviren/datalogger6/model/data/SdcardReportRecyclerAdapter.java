/*
 * Binds a list of SdcardJointDetail records to RecyclerView rows inflated from
 * listview_item_sdcardreport, each showing file name, job, operator, fusion time, joint number and
 * machine. onCreateViewHolder inflates a row and caches its TextViews in a ViewHolder;
 * onBindViewHolder fills them for one position and sets a click listener that opens
 * SdcardReportActivity for that record. The adapter keeps the caller's list and reads it on every
 * bind, so list changes show only after the adapter is notified.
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
import com.renviren.datalogger6.SdcardReportActivity;
import com.renviren.datalogger6.model.SdcardJointDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SdcardReportRecyclerAdapter extends RecyclerView.Adapter<SdcardReportRecyclerAdapter.ViewHolder> {
    private final List<SdcardJointDetail> jointDetailList;
    private DateFormat dateFormat;

    public SdcardReportRecyclerAdapter(List<SdcardJointDetail> items) {
        // One formatter is built here and reused for every bind; the pattern gives year-month-day,
        // 24-hour time and the default time zone's name.
        dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );
        this.jointDetailList = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_sdcardreport, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listener reads whichever record the holder shows at
        // click time.
        holder.jointDetail = jointDetailList.get(position);
        holder.fileNameView.setText(jointDetailList.get(position).getFileName());
        holder.jobNameView.setText(jointDetailList.get(position).getJobId());
        holder.operatorNameView.setText(jointDetailList.get(position).getOperatorId());

        Date fusionDate = jointDetailList.get(position).getFusionDate();
        // A null date clears the text, since a reused holder would otherwise keep the previous
        // row's time.
        if (fusionDate != null)
        {
            String formatted = dateFormat.format( fusionDate );
            holder.createTimeView.setText( formatted );
        }
        else
            holder.createTimeView.setText( "" );

        // The number goes through toString because handing a number to setText would make it look
        // up a string resource with that id.
        holder.jointNumberView.setText(jointDetailList.get(position).getJointNumber().toString());
        holder.machineDescriptionView.setText( jointDetailList.get(position).getMachineId() );

        // A new listener replaces the old one on each bind; the file name is the key
        // SdcardReportActivity receives as "sdcardReportId".
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, SdcardReportActivity.class);
                // Pass the fileName as the id to the activity
                intent.putExtra("sdcardReportId", holder.jointDetail.getFileName());

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jointDetailList.size();
    }

    /**
     * Looks up each row's views once, so binding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView fileNameView;
        public final TextView jobNameView;
        public final TextView operatorNameView;
        public final TextView createTimeView;
        public final TextView jointNumberView;
        public final TextView machineDescriptionView;
        public SdcardJointDetail jointDetail;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            fileNameView = (TextView) view.findViewById(R.id.fileName);
            jobNameView = (TextView) view.findViewById(R.id.jobName);
            operatorNameView = (TextView) view.findViewById(R.id.operatorName);
            createTimeView = (TextView) view.findViewById(R.id.createTime);
            jointNumberView = (TextView) view.findViewById(R.id.jointNumber);
            machineDescriptionView = (TextView) view.findViewById(R.id.machineDescription);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
