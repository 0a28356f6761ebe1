/*
 * Lets the user type a note for a joint report held in the vault and sends it there, keeping a
 * local copy once the vault accepts it. onCreateInternal needs a positive "vaultReportId" extra
 * and finishes otherwise. Save runs saveNotes, which uses the stored vault token or first requests
 * one, then calls VaultService.addJointNote. The activity finishes with RESULT_OK as soon as the
 * request starts. The reply is handled later by the delegate callbacks, which use the application
 * context to broadcast VAULT_NOTE_UPDATE and, when the note is accepted, store a JointNote through
 * saveJointNote.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.dao.JointNote;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointNoteService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Calendar;

public class VaultNotesActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Broadcast action sent when a note request completes; its "noteResult" extra holds the
	 * vault's reply, or an empty string when the note was not accepted.
	 */
	public static final String VAULT_NOTE_UPDATE = "com.renviren.datalogger6.content.VAULT_NOTE_UPDATE";
	
	private EditText notes;
	private Integer vaultReportId = null;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		setContentView(R.layout.activity_vault_notes);
		
		titleView.setText(R.string.fusion_notes);
		subtitleView.setText(R.string.tap_add_notes);

        // Save is labelled and wired only for ACTION_EDIT; other actions leave the right button
        // without this listener.
        String action = getIntent().getAction();
        if (Intent.ACTION_EDIT.equals(action)) {
			buttonLeft.setText(R.string.cancel);
			buttonRight.setText(R.string.save);
			buttonRight.setOnClickListener(this);
		}

		notes = (EditText)findViewById(R.id.jointNotes);
		if (notes != null) {
			notes.setText("");
		}

		// The value is -1 when the extra is missing; only positive ids are kept, so vaultReportId
		// stays null for 0 or negative ids.
		Integer reportId = getIntent().getIntExtra("vaultReportId", -1);
		if (reportId > 0) {
			vaultReportId = reportId;
		}
		
		if ((vaultReportId == null) || (vaultReportId <= 0)) {
			finish();
		}
	}
	
	@Override
	public void onResumeInternal() {
		super.onResumeInternal();
	}
	
	@Override
	public void navLeftClick(View v) {
		// Cancel leaves without setting a result.
		finish();
	}

    @Override
	public void onClick(View v) {
    	
		if(v.getId() == buttonRight.getId()){
			saveNotes();
		}		

    }
    
    private void saveNotes() {

		if (notes != null) {
			String note = notes.getText().toString();
			if(ScUtils.isNonBlank(note)){
				
    	        // One timestamp is captured and passed to both the vault request and the local
    	        // JointNote, so the two copies carry the same time.
    	        final Long createTime = Calendar.getInstance().getTimeInMillis();
    	        
    	        // The blank check above uses the raw text, while the text that is sent and stored
    	        // has emoji and symbols removed.
    	        final String noteString = ScUtils.removeEmojiAndSymbolFromString(notes.getText().toString());
				// If we have a Vault Report Id then try to save corresponding note to vault.
				if (vaultReportId != null && vaultReportId > 0) {
		    		
		    		final AsyncTaskDelegate addNoteDelegate = new AsyncTaskDelegate() {	
			            @Override
			            public void onTaskCompleted(Object result) {
			            	String noteResult = (String)result;
			    			String acceptedString = App.getContext().getResources().getString(R.string.accepted);
			                // A reply counts as accepted only when it starts with the localized
			                // "accepted" string. A null reply or any other reply is broadcast as
			                // an empty noteResult, and no local note is stored.
			                if (noteResult == null || !noteResult.startsWith(acceptedString)) {
			                    // we will send update to activities that care...
			                    try {
			                        Intent iUpdate = new Intent();
			                        iUpdate.setAction(VAULT_NOTE_UPDATE);
			                        iUpdate.putExtra("noteResult", "");
			                        App.getContext().sendBroadcast(iUpdate);
			                    } catch (Exception e) {
			                        // ignore broadcast failures
			                    }
			                } else {
			                    // we will send update to activities that care...
			                    try {
			                        Intent iUpdate = new Intent();
			                        iUpdate.setAction(VAULT_NOTE_UPDATE);
			                        iUpdate.putExtra("noteResult", noteResult);
			                        App.getContext().sendBroadcast(iUpdate);
			                    } catch (Exception e) {
			                        // ignore broadcast failures
			                    }

			                    // The local report is looked up by its vault id; if none exists,
			                    // the note is kept only in the vault.
			                    JointReport jr = JointReportService.findByVaultId(vaultReportId);

			                	if (jr != null) {
									saveJointNote(jr, noteString, createTime, false);
			                	}
			                }
			            }
		    		};
		    		
		    		AsyncTaskDelegate tokenDelegate = new AsyncTaskDelegate() {
						@Override
						public void onTaskCompleted(Object result) {
							// Only a VaultSecurityToken with a non-blank token goes on. The token
							// is stored before the note is sent, so later saves skip the token
							// request.
							if(result.getClass().equals(VaultSecurityToken.class)){
								VaultSecurityToken securityToken = (VaultSecurityToken)result;
								String tokenId = securityToken.getToken();
								if (ScUtils.isNonBlank(tokenId)) {
									AppPrefs.setVaultToken(tokenId, securityToken.getUserId());
		    		       			VaultService vaultService = new VaultService(addNoteDelegate);
		    		       			vaultService.addJointNote(vaultReportId, noteString, createTime, tokenId);
								}
							}
						}
		    		};
		    		
		    		String securityToken = AppPrefs.getVaultToken();
		    		// Only a null stored token triggers a new token request.
		    		if (securityToken == null) {
		    			VaultService vaultService = new VaultService(tokenDelegate);
	    	    		vaultService.requestSecurityToken(AppPrefs.getVaultUserName(),  AppPrefs.getVaultPassword());
		    		} else {
		    			VaultService vaultService = new VaultService(addNoteDelegate);
	    	       		vaultService.addJointNote(vaultReportId,  noteString, createTime, securityToken);
		    		}
				}

			}
		}
		// exit activity
		Intent result = new Intent();
		// This runs whether or not a note was sent, including when the note is blank.
		setResult(RESULT_OK,result);
		finish();
	}

	
    /**
     * When resendToVault is true, the report also gets its resend flag set to 1 and is saved. The
     * only call here passes false, so only the note is written.
     */
    private void saveJointNote(JointReport jr, String noteString, Long createTime, boolean resendToVault) {
		JointNote jn = new JointNote();
		jn.setJointId(jr.getId()); 
		jn.setCreateTime(createTime);
		jn.setNote(noteString);
		JointNoteService.save(jn);
		
		if (resendToVault) {
            jr.setResendVaultFlag(1);
            JointReportService.save(jr);
		}
      
    }

}
