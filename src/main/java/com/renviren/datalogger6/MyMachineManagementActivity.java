/*
 * Lists the stored machines in a grid. Depending on how the screen was started, it either returns
 * the tapped machine's id to the caller or opens an edit screen for that machine. onCreateInternal
 * reads the saved machine from AppPrefs and the intent action, and sets the shared flags
 * isEditing, shouldFinishToParent and selectedMachine. onResumeInternal rebuilds machineList
 * through retrieveMachines and attaches a new adapter. Taps on a row and on a row's edit button
 * both parse the row's hidden "id:class" text, and adds and edits open MyMachineEditActivity under
 * MACHINE_RESULT. onActivityResult forwards any returned "myMachineId" as this screen's result and
 * saves it in AppPrefs.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.renviren.datalogger6.model.AnnotatedImage;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user can select, edit, and create machine records.
 */
public class MyMachineManagementActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AnnotatedGridAdapter.AnnotatedGridAdapterButtonListener
{
	/**
	 * True in the two manage actions: tapping a row then opens the editor, and the right button
	 * finishes without setting a result.
	 */
	private boolean isEditing = false;
	/**
	 * Decides whether this screen closes after an edit screen reports success. It starts from the
	 * "shouldFinishToParent" extra and is replaced by the value the edit screen sends back.
	 */
	private boolean shouldFinishToParent = false;
	/**
	 * Null means no row is highlighted, and retrieveMachines highlights only positive ids.
	 */
	private Integer selectedMachine = null;   // MyMachine.getId()
	/**
	 * Taken from the saved machine. When true, this branch wins over any intent action in
	 * onCreateInternal.
	 */
	private boolean isIseriesConnected = false;

	private AnnotatedGridAdapter adapter;
	/**
	 * The same list backs every adapter. retrieveMachines clears and refills it in place.
	 */
	private ArrayList<AnnotatedImage> machineList;

	private GridView grid;
	ImageButton addButton = null;

	/**
	 * Add and edit both use this request code, so onActivityResult handles their results the same
	 * way.
	 */
	static final int MACHINE_RESULT = 1;

	// --- UTILITY METHODS AND OVERRIDES ------------------------------------------------------------------------------

	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		super.onCreateInternal(savedInstanceState);

		setContentView(R.layout.activity_my_machine_management);

		addButton = (ImageButton)findViewById(R.id.buttonAdd);
		if(addButton != null)
		{
			addButton.setOnClickListener(this);
		}
		
		// By default only the right button shows, labelled Next; the mode branches below change
		// this.
		buttonLeft.setText("");
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setText(R.string.next);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(this);

		// determine if we are accessed GET or EDIT mode and set the selectedMachine instance value.
		// GET mode will return the selected record ID, EDIT mode will ignore this value.
		MyMachine myMachine = AppPrefs.getMyMachine();
			
		// A saved machine counts as selected only if it has a description; otherwise
		// selectedMachine stays null and isIseriesConnected stays false.
		if((myMachine != null) && (myMachine.getMachineDescription() != null))
		{
			selectedMachine = myMachine.getId();
			isIseriesConnected = myMachine.isIseriesConnected();
		}
		
		// Modes are checked in order: a connected machine first, then ACTION_VIEW (select), then
		// ACTION_INSERT_OR_EDIT and ACTION_EDIT (manage). Any other action keeps the defaults,
		// which behave like select mode with Next shown.
		if(isIseriesConnected)
		{
			// Connected serial machine is always SELECTED
			titleView.setText(R.string.connected_fusion_machine);
			subtitleView.setText(R.string.tap_fusion_machine_manage);
			
			buttonRight.setVisibility(View.GONE);
			buttonLeft.setText(R.string.back);
			buttonLeft.setVisibility(View.VISIBLE);
			
			isEditing = false;
			shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
			
			// INVISIBLE hides the add button but keeps its space in the layout.
			addButton.setVisibility(View.INVISIBLE);
		}
		else if(Intent.ACTION_VIEW.equals(getIntent().getAction()))
		{
			titleView.setText(R.string.select_fusion_machine);
			subtitleView.setText(R.string.tap_fusion_machine_select);
			buttonRight.setText(R.string.next);

			isEditing = false;
			shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
		}
		else if(Intent.ACTION_INSERT_OR_EDIT.equals(getIntent().getAction()))
		{
			titleView.setText(R.string.manage_machines);
			subtitleView.setText(R.string.tap_fusion_machine_manage);
			selectedMachine = null;   // ensure that selected machine has no row highlited
			buttonRight.setText(R.string.done);
								
			isEditing = true;
			// Only this mode defaults to true, so after a successful edit the screen closes unless
			// the caller passes false.
			shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", true);
		}
		else if(Intent.ACTION_EDIT.equals(getIntent().getAction()))
		{
			titleView.setText(R.string.manage_machines);
			subtitleView.setText(R.string.tap_fusion_machine_manage);
			selectedMachine = null;   // ensure that selected machine has no row highlighted
			buttonRight.setText(R.string.next);
								
			isEditing = true;
			shouldFinishToParent = getIntent().getBooleanExtra("shouldFinishToParent", false);
		}
		
		grid = (GridView)findViewById(R.id.machineGridView);
	}

	@Override
	public void onResumeInternal()
	{
		// Runs on every resume so that machines added or changed in the editor appear, with the
		// adapter rebuilt around the same list.
		retrieveMachines();
		adapter = new AnnotatedGridAdapter(this, R.layout.annotated_image, machineList, this);
		grid.setAdapter(adapter);
		// retrieveMachines allocates the list when it is absent, so once it has run this check
		// passes.
		if(machineList != null)
		{
			grid.setOnItemClickListener(this);
		}

		super.onResumeInternal();
	}


	@Override
	public void onClick(View v)
	{
		if(v.getId() == buttonRight.getId())
		{
			// done or next
			
			if(!isEditing)
			{
				// Select modes return the highlighted id, which is null if nothing was picked.
				Intent resultData = new Intent();
				resultData.putExtra("myMachineId", selectedMachine);
				setResult(RESULT_OK, resultData);        
			}
			// else edit mode and leave the result blank
			
			finish();
		}
		else if(v.getId() == R.id.buttonAdd)
		{
			// add machine
			
			Intent resultData = new Intent(this, MyMachineEditActivity.class);
			// ACTION_INSERT asks the editor for a new record. Its outcome comes back through
			// onActivityResult.
			resultData.setAction(Intent.ACTION_INSERT);
			resultData.putExtra("shouldFinishToParent", shouldFinishToParent);

			startActivityForResult(resultData, MACHINE_RESULT);
		}
	}

	/**
	 * A tapped machine is opened for editing in edit mode, otherwise it is
	 * selected and returned to the caller.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Rows carry a RecordHolder as their tag. A view with no tag or a different tag is
		// ignored.
		Object vHolder = v.getTag();
		AnnotatedGridAdapter.RecordHolder holder = null;
		String hiddenContent = null;

		if(vHolder != null)
		{
			// VALIDATION TEST - OK TO PROCEED?

			if(AnnotatedGridAdapter.RecordHolder.class.isInstance(vHolder))
			{
				holder = (AnnotatedGridAdapter.RecordHolder)vHolder;
				// The hidden text has the form "id:class". For example, "12:MyMachine" gives
				// id_token "12" and parentClass "MyMachine".
				hiddenContent = (String)holder.hiddenText.getText();
				
				if(ScUtils.isNonBlank(hiddenContent))
				{
					try
					{
						// If there is no colon, indexOf returns -1 and substring throws. If the id
						// is not numeric, Integer.valueOf throws. In both cases the catch swallows
						// the error and the tap does nothing.
						String id_token = hiddenContent.substring(0, hiddenContent.indexOf(":"));
						String parentClass = hiddenContent.substring(hiddenContent.indexOf(":") + 1);
						
						if(ScUtils.isNonBlank(id_token) && ScUtils.isNonBlank(parentClass))
						{
							if(isEditing)
							{
								// edit this machine
								
								Intent resultData = new Intent(MyMachineManagementActivity.this, MyMachineEditActivity.class);
								resultData.setAction(Intent.ACTION_EDIT);
								resultData.putExtra("parentClass", parentClass);
								resultData.putExtra("parentId", Integer.valueOf(id_token));
								resultData.putExtra("shouldFinishToParent", shouldFinishToParent);

								startActivityForResult(resultData, MACHINE_RESULT);
							}
							else
							{
								// select this machine
								selectedMachine = Integer.valueOf(id_token);
								
								// In next-gen mode the tapped machine must match the connected
								// i-series machine. Otherwise an i-series machine, or an id with
								// no record, is refused.
								if(AppState.useNextgenMachine())
								{
									// selectedMachine already holds the tapped id when this check
									// refuses it.
									if(!AppUtils.verifyConnectedIseriesMachine(selectedMachine))
									{
										showDialogOk(R.string.verify_iseries_connection, R.string.iseries_connection_mismatch);
										return;
									}
								}
								else		// Pre-ecu using non-Iseries prevents Iseries machine from being selected.
								{
									MyMachine machine = MyMachineService.findById(selectedMachine);
									
									if(machine == null || machine.isIseriesMachine())
									{
										showDialogOk(R.string.verify_iseries_connection, R.string.iseries_connection_not_found);
										return;
									}
									
								}
								
								// Rebuilds the rows so the highlight moves to the new selection
								// before the id is saved and the screen finishes.
								retrieveMachines();
								if(adapter != null)
								{
									adapter.notifyDataSetChanged();
									grid.setAdapter(adapter);
								}
															
								// Saves the choice so the next onCreateInternal finds it through
								// AppPrefs.getMyMachine.
								AppPrefs.setMyMachineID(selectedMachine);
								
								Intent resultData = new Intent();
								resultData.putExtra("myMachineId", selectedMachine);
								setResult(RESULT_OK, resultData);
								
								finish();
							}
						}
					}
					catch(Exception e1)
					{
						; // ignore malformed row content
					}
				}
			}
		}
	}

	/**
	 * Handles the result of the machine edit screen and passes the chosen machine on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		if (requestCode == MACHINE_RESULT)
		{
			if (resultCode == RESULT_OK)
			{
				// The editor's value replaces this screen's flag, and defaults to false when the
				// editor leaves it out.
				shouldFinishToParent = resultData.getBooleanExtra("shouldFinishToParent", false);
				
				// -1 stands for no id. Only a non-negative id is forwarded, highlighted and saved.
				int passedBackId = resultData.getIntExtra("myMachineId", -1);						
				
				if(passedBackId > -1)
				{
					Intent resultIntent = new Intent();
					resultIntent.putExtra("myMachineId", passedBackId);
					// The result set here is delivered when the screen finishes later, unless a
					// later setResult replaces it.
					setResult(RESULT_OK, resultIntent);
					
					selectedMachine = passedBackId;

					retrieveMachines();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
						grid.setAdapter(adapter);
					}
												
					AppPrefs.setMyMachineID(selectedMachine);
				}
				
				// When false the screen stays open, showing the refreshed grid.
				if(shouldFinishToParent)
				{
					finish();
				}
			}
		}
	}

	/**
	 * This retrieves the list of stored machines.
	 * This list may be empty.
	 */
	private void retrieveMachines()
	{
		// retrieve the list of machines
		
		if(machineList == null)
		{
			// Allocated once and then reused, because the adapter holds this same list.
			machineList = new ArrayList<AnnotatedImage>();
		}
		machineList.clear();

		List<MyMachine> machines = MyMachineService.listAll();
		
		if(!ScUtils.isEmpty(machines))
		{
			boolean isSelected = false;
			boolean isValid = false;
			
			for(MyMachine machine : machines)
			{
				// For example, with selectedMachine 5 only the machine with id 5 is highlighted.
				// With null or 0, no row is.
				isSelected = ((selectedMachine != null) && (selectedMachine > 0) && selectedMachine.equals(machine.getId()));
				
				// isValid is true only outside next-gen mode and only for machines that are not
				// i-series; in next-gen mode every row gets false.
				if(!AppState.useNextgenMachine())
				{
					isValid = (!machine.isIseriesMachine() );
				}
				else
					isValid = false;
				
				machineList.add(new AnnotatedImage(machine, isSelected, isValid));
			}
		}
	}

	
	/**
	 * Click events coming from the buttons associated with the RecordHolder class
	 * are handled here.
	 */
	@Override
	public void onEditRowButtonClick(Button buttonView, String hiddenContent)
	{
		// Parses the same "id:class" text as onItemClick, but always opens the editor, whatever
		// isEditing is.
		if(ScUtils.isNonBlank(hiddenContent))
		{
			try
			{
				String id_token = hiddenContent.substring(0, hiddenContent.indexOf(":"));
				String parentClass = hiddenContent.substring(hiddenContent.indexOf(":") + 1);
				
				if(ScUtils.isNonBlank(id_token) && ScUtils.isNonBlank(parentClass))
				{
					Intent resultData = new Intent(MyMachineManagementActivity.this, MyMachineEditActivity.class);
					resultData.setAction(Intent.ACTION_EDIT);
					resultData.putExtra("parentClass", parentClass);
					resultData.putExtra("parentId", Integer.valueOf(id_token));
					resultData.putExtra("shouldFinishToParent", shouldFinishToParent);

					startActivityForResult(resultData, MACHINE_RESULT);
				}
			}
			catch(Exception e)
			{
				;	// absorb stray or bad data conditions
			}
		}
	}

}
