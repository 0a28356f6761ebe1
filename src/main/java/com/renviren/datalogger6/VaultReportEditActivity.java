/*
 * Offers the edit actions for one vault report: buttons open the notes, photo and location
 * activities, each given the report id. While the activity is resumed, a receiver listens for the
 * note and photo result broadcasts and shows the outcome in resultText. The receiver is registered
 * in onResumeInternal and unregistered in onPauseInternal.
 */
package com.renviren.datalogger6;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.AppUtils;

public class VaultReportEditActivity extends BaseActivity {
    /**
     * Set from the intent in onCreateInternal, to -1 when the extra is missing, and used by the
     * photo check and by every button handler.
     */
    private Integer vaultReportId = null;
    private TextView resultText;

    /**
     * Sets the result text from the action: for notes the reply is tested against the localized
     * "accepted" text, and for photos against the report id.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action) {
                case "com.renviren.datalogger6.content.VAULT_NOTE_UPDATE":
                    String replyText = intent.getStringExtra("noteResult");
                    String acceptedText = App.getContext().getResources().getString(R.string.accepted);

                    // A reply counts as accepted only when it begins with the localized accepted
                    // string; a null reply counts as not added.
                    if (replyText != null && replyText.startsWith(acceptedText)) {
                        resultText.setText(R.string.note_added);
                    } else {
                        resultText.setText(R.string.note_not_added);
                    }
                    break;
                case VaultPhotoActivity.VAULT_PIC_UPDATE:
                    String rText = intent.getStringExtra("photoResult");

                    // Uses the same test as the photo upload: a reply beginning with the report id
                    // counts as added, and the empty string sent on cancel or failure does not.
                    if (rText != null && rText.startsWith(vaultReportId.toString())) {
                        resultText.setText(R.string.photo_added);
                    } else {
                        resultText.setText(R.string.photo_not_added);
                    }
            }
        }
    };

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_vault_report_edit);
        titleView.setText(R.string.edit_report);
        subtitleView.setText(R.string.tap_below_edit_report);
        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);

        // Access the Intent passed to this activity
        Intent intent = getIntent();
        this.vaultReportId = intent.getIntExtra("vaultReportId", -1);

        // Text to explain whether a note or photo have been added
        resultText = (TextView) findViewById(R.id.resultText);
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // Register broadcast receiver so that note and photo results can be shown
        IntentFilter filter = new IntentFilter();
        filter.addAction(VaultPhotoActivity.VAULT_PIC_UPDATE);
        filter.addAction("com.renviren.datalogger6.content.VAULT_NOTE_UPDATE");
        // Pairs with the unregister in onPauseInternal, so results update the text only while this
        // activity is in the foreground.
        AppUtils.registerReceiverOnce(VaultReportEditActivity.this,
                broadcastReceiver, filter);
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        AppUtils.unregisterReceiver(VaultReportEditActivity.this, broadcastReceiver);
    }

    /**
     * Every handler passes vaultReportId under the "vaultReportId" key; VaultPhotoActivity
     * finishes at once if that value is not positive.
     */
    public void jointNotesButtonClick(View view) {
        //Edit the instance of the report
        Intent intent = new Intent(this, VaultNotesActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("vaultReportId", vaultReportId);
        startActivity(intent);
    }

    public void jointPicturesButtonClick(View view) {
        //Edit the instance of the report
        Intent intent = new Intent(this, VaultPhotoActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("vaultReportId", vaultReportId);
        startActivity(intent);
    }

    public void jointLocationButtonClick(View view) {
        //Edit the instance of the report
        Intent intent = new Intent(this, GpsActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("vaultReportId", vaultReportId);
        startActivity(intent);
    }
}
