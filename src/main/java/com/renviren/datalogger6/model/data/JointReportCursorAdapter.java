package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renviren.datalogger6.JointReportActivity;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Lists joint reports, loading each row's report by id and showing vault and upload icons.
 * Clicking a row opens that report for editing.
 */
public class JointReportCursorAdapter extends CursorAdapter implements
		View.OnClickListener {

	private Integer selectedJointReportId = -1;
	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss z");
	/**
	 * Stays null when the adapter is built without a context. No row background then equals it in
	 * getView.
	 */
	private Drawable selectionDrawable;

	public JointReportCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, 0); // flags 0, we do not want auto-requery
		if (context != null) {
			selectionDrawable = context
					.getDrawable(R.drawable.vector_textvalue_bordered);
		}
	}

	// the newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.listview_item_jointreport, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.jointReportRowLayout);
		// Clicks on the row layout go to onClick, which reads the tag set at the end of this
		// method.
		layout.setOnClickListener(this);

		// Find fields to populate in inflated template
		TextView jobNameTextView = (TextView) view.findViewById(R.id.jobName);
		TextView operatorNameTextView = (TextView) view
				.findViewById(R.id.operatorName);
		TextView createTimeTextView = (TextView) view
				.findViewById(R.id.createTime);
		TextView jointNumberTextView = (TextView) view
				.findViewById(R.id.jointNumber);
		TextView machineDescriptionTextView = (TextView) view
				.findViewById(R.id.machineDescription);
		TextView vaultStatusTextView = (TextView) view
				.findViewById(R.id.vaultStatus);
		ImageView vaultImageView = (ImageView) view
				.findViewById(R.id.vaultImage);
		ImageView jmImageView = (ImageView) view.findViewById(R.id.jmImage);

		// Extract properties from cursor
		JointReport jointReport = null;
		Integer jointReportId = null;
		try {
			// Only column 0 is read, as the report id. Every other field comes from
			// JointReportService.findById.
			jointReportId = cursor.getInt(0); // Assume only the first item is
												// desired (this may throw an
												// exception)
		} catch (Exception e) {
		}
		if (jointReportId != null) {
			jointReport = JointReportService.findById(jointReportId);
		}
		if (jointReport != null) {
			view.setVisibility(View.VISIBLE);
			// These values are unboxed in the comparisons below, so each getter must return
			// non-null here.
			Long createTime = jointReport.getCreateTime(); // Date when joint
															// report was first
															// created/inserted
			Integer resendVaultFlag = jointReport.getResendVaultFlag(); // 0
																		// if
																		// joint
																		// report
																		// has
																		// been
																		// uploaded
																		// and
																		// not
																		// altered
			Integer vaultId = jointReport.getVaultId(); // Id of joint report on
														// vault
			Long jmLastAttempt = jointReport.getJmLastAttempt();
			Long jmLastSent = jointReport.getJmLastSent();

			// With no attempt recorded the icon is hidden. Green means sent; gray means attempted
			// but not sent.
			if (jmLastAttempt <= 0) {
				jmImageView.setVisibility(View.GONE);
			} else {
				jmImageView.setVisibility(View.VISIBLE);
				if (jmLastSent > 0) {
					jmImageView.setImageResource(R.drawable.cplogo_sm_green);
				} else {
					jmImageView.setImageResource(R.drawable.cplogo_sm_gray);
				}
			}

			jobNameTextView.setText(jointReport.getJobName());
			operatorNameTextView.setText(jointReport.getOperatorName());
			jointNumberTextView
					.setText(jointReport.getJointNumber() != null ? jointReport
							.getJointNumber().toString() : "");
			machineDescriptionTextView.setText(jointReport
					.getMachineDescription());
			if (createTime > 0) {
				createTimeTextView.setText(dateFormat.format(createTime));
			} else {
				createTimeTextView.setText("");
			}
			// vaultId above 0 means uploaded. A resendVaultFlag above 0 then shows the report as
			// edited since upload.
			if (vaultId > 0) {
				if (resendVaultFlag <= 0) // report was uploaded
				{
					vaultImageView.setImageResource(R.drawable.padlock_sm_green);
					vaultStatusTextView.setText(R.string.vault_uploaded);
				} else // report was uploaded and edited
				{
					vaultImageView
							.setImageResource(R.drawable.padlock_sm_yellow);
					vaultStatusTextView.setText(R.string.vault_edited);
				}
			} else // report not yet uploaded
			{
				vaultImageView.setImageResource(R.drawable.padlock_sm_gray);
				vaultStatusTextView.setText(R.string.vault_pending);
			}
			// The tag has the form "id:abortFlag", e.g. "12:1". getView and onClick both parse it.
			layout.setTag(jointReportId + ":" + jointReport.getAbortFlag()); // Tag
																				// joint
																				// layout
																				// with
																				// the
																				// Id
																				// of
																				// joint
																				// report
																				// and
																				// its
																				// abort
																				// flag
		} else {
			// A row whose report cannot be found is hidden.
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * super.getView binds the row first, so the tag read here is the one just set in bindView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view == null) {
			return view;
		}

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.jointReportRowLayout);
		String tagString = (String) layout.getTag();
		Integer tagId = 0;
		Boolean tagAbort = false;
		// "12:1" gives tagId 12 and strAbort ":1", which sets tagAbort. Any suffix other than
		// exactly ":1" leaves it false. Without a colon, tagId stays 0.
		if (tagString != null && tagString.contains(":")) {
			String str = tagString.substring(0, tagString.indexOf(":"));
			String strAbort = tagString.substring(tagString.indexOf(":"));
			if (ScUtils.isNonBlank(str)) {
				tagId = Integer.valueOf(str);
			}
			if (ScUtils.isNonBlank(strAbort) && strAbort.length() == 2) {
				if (strAbort.substring(1).equals("1")) {
					tagAbort = true;
				}
			}
		}
		// A background that is the selectionDrawable instance is left in place on the selected
		// row. Otherwise the border shows the abort state.
		if (layout.getBackground().equals(selectionDrawable) && tagId.equals(selectedJointReportId)) {
			//Already active
		} else if (tagAbort) {
			layout.setBackgroundResource(R.drawable.shape_subtle_alert_border);
		} else {
			layout.setBackgroundResource(R.drawable.shape_subtle_border);
		}
		
		// A row is selected only when its tag is present and the parsed id equals
		// selectedJointReportId.
		if (layout.getTag() == null) {
			layout.setSelected(false);
		} else if (selectedJointReportId == null
				|| selectedJointReportId.compareTo(tagId) != 0) {
			layout.setSelected(false);
		} else {
			layout.setSelected(true);
		}

		return view;
	}

	// When a change is made to data on layout and
	// notifyDataSetChanged is called, adapter will try
	// to refresh each visible row.
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public Integer getSelectedJointReportId() {
		return selectedJointReportId;
	}

	public void setSelectedJointReportId(Integer selectedJointReportId) {
		this.selectedJointReportId = selectedJointReportId;
	}

	/**
	 * The highlight is applied before the tag is checked, so it appears even when no editor opens.
	 */
	@Override
	public void onClick(View v) {
		//Highlight the button
		if (selectionDrawable != null) {
			v.setBackground(selectionDrawable);
		} else {
			v.setBackgroundResource(R.drawable.vector_textvalue_bordered);
		}

		Integer tagId = -1;
		String tagString = (String) v.getTag();
		if (tagString != null && tagString.contains(":")) {
			String str = tagString.substring(0, tagString.indexOf(":"));
			if (ScUtils.isNonBlank(str)) {
				tagId = Integer.valueOf(str);
			}
		}
		// Opens the editor only for a non-negative id that still has a report. The id goes in the
		// "jointReportId" extra with the EDIT action.
		if (tagId >= 0 && JointReportService.findById(tagId) != null) {
			setSelectedJointReportId(tagId);

			Intent newIntent = new Intent(v.getContext(),
					JointReportActivity.class);
			newIntent.setAction("android.intent.action.EDIT");
			newIntent.putExtra("jointReportId", tagId);

			v.getContext().startActivity(newIntent);
		}
	}
}
