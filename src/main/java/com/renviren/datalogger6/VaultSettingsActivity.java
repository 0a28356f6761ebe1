/*
 * Lets the user edit and check the vault user name and password stored in AppPrefs.
 * onCreateInternal loads the saved values into the fields and wires the Done button, the Verify
 * button and the show-password box. Done saves both fields and closes the screen without checking
 * them. Verify sends the non-blank fields to VaultService.validateCredentials, with this activity
 * as both the completion delegate and the update delegate. It shows a progress dialog and disables
 * the button until onTaskCompleted records the outcome.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.AsyncTaskUpdateDelegate;
import com.renviren.datalogger6.model.VaultCredentialsResponse;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

public class VaultSettingsActivity extends BaseActivity implements View.OnClickListener,
	AsyncTaskDelegate, AsyncTaskUpdateDelegate {

	private TextView responseTextView;

	private EditText userName;
	private EditText password;
	private Button verifyButton;
	/**
	 * One dialog is created in onCreateInternal and reused for every verification; its message is
	 * replaced by progress updates.
	 */
	private ProgressDialog progress;

	private CheckBox cbShowPwd;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_vault_settings);

		titleView.setText(R.string.vault_settings);
		subtitleView.setText(R.string.edit_vault_settings);

		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.done);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		userName = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.password);
		responseTextView = (TextView) findViewById(R.id.responseTextView);
		if (responseTextView != null) {
			responseTextView.setText("");
		}

		verifyButton = (Button) findViewById(R.id.verifyButton);
		if (verifyButton != null) {
			verifyButton.setOnClickListener(this);
		}
		verifyButton.setText(R.string.verify_vault_account);

		userName.setText(AppPrefs.getVaultUserName());
		password.setText(AppPrefs.getVaultPassword());

		progress = new ProgressDialog(this);
		progress.setTitle(getString(R.string.verifying).toUpperCase());
		progress.setMessage(getString(R.string.please_wait).toUpperCase());

		cbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);
		cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Checking the box empties the field before showing plain text, so the saved
				// password is never displayed and must be retyped.
				if (!isChecked) {
					// hide password
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					// clear the stored password and show typed text
					password.setText("");
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	protected void onResumeInternal() {
		super.onResumeInternal();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes away, in case a verification is still
		// running.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void navLeftClick(View v) {
		// Routes the left navigation button through the same click handling, although that button
		// is hidden in onCreateInternal.
		onClick(v);
	}

	@Override
	public void onClick(View v) {

		if (userName == null || password == null) {
			responseTextView.setText(R.string.please_enter_user_pass);
			return;
		}

		// Done saves whatever is typed, blank or not, and does not wait for verification.
		if (v.getId() == buttonRight.getId()) {
			String user = userName.getText().toString();
			String pass = password.getText().toString();

			AppPrefs.setVaultUserName(user);
			AppPrefs.setVaultPassword(pass);

			finish();
		} else if (v.getId() == verifyButton.getId()) {

			// hide soft keyboard if showing
			hideKeyboard(VaultSettingsActivity.this);

			if (userName == null || password == null) {
				responseTextView.setText(R.string.please_enter_user_pass);
				return;
			}

			if (v.getId() == verifyButton.getId()) {
				String user = userName.getText().toString();
				String pass = password.getText().toString();
				// Blank user or password stops here, before the dialog is shown or the button is
				// disabled.
				if (!ScUtils.isNonBlank(user) || !ScUtils.isNonBlank(pass)) {
					responseTextView.setText(R.string.please_enter_user_pass);
					return;
				}
				progress.show();
				// Stays disabled until onTaskCompleted, which prevents a second request from
				// starting while one is running.
				verifyButton.setEnabled(false);
				// The activity is passed twice: once as the completion delegate and once as the
				// update delegate for onTaskUpdated.
				new VaultService(VaultSettingsActivity.this, this).validateCredentials(user, pass);
			}
		}
	}

	@Override
	public void onTaskCompleted(Object result) {

		verifyButton.setEnabled(true);
		progress.dismiss();

		if (result.getClass().equals(VaultCredentialsResponse.class)) {
			VaultCredentialsResponse response = (VaultCredentialsResponse) result;
			// The connectivity flag is saved whether verification succeeded or failed; a failure
			// shows the server's message instead.
			AppPrefs.setLastKnownVaultConnectivity(response.getVerified());

			if (response.getVerified()) {
				responseTextView.setText(R.string.vault_verification_successful);
			} else {
				responseTextView.setText(response.getMessage());
			}
			// The user id from the response is stored even when verification failed.
			AppPrefs.setVaultUserId(response.getId());
		}
	}

	@Override
	public void onTaskUpdated(Object result) {
		if (result.getClass().equals(VaultCredentialsResponse.class)) {
			VaultCredentialsResponse response = (VaultCredentialsResponse) result;
			String msg = response.getMessage();
			if(ScUtils.isNonBlank(msg)) {
				// Progress text is upper-cased to match the dialog's upper-cased title and
				// message.
				progress.setMessage(msg.toUpperCase());
				responseTextView.setText(msg.toUpperCase());
			}
		}
	}

	public void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null) {
			view = new View(activity);
		}
		// A flags value of 0 requests no special hide behaviour.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
