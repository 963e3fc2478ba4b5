/*
 * Lets the user pick a GEDCOM file in FileBrowser and hands its path to a TaskGedImp run by
 * AsyncTaskGedImpManager, then reports the outcome in a toast. onCreate wires a process button
 * that opens the browser for result and a cancel button. onActivityResult turns the returned path
 * into a task through setupTask, and the manager calls back onTaskComplete. Across configuration
 * changes, the task returned by retainTask goes through onRetainNonConfigurationInstance and back
 * into handleRetainedTask in the new instance.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import asynctaskmanager.gedcom.AsyncTaskGedImpManager;
import asynctaskmanager.gedcom.OnTaskGedImpCompleteListener;
import asynctaskmanager.gedcom.TaskGedImp;

public class GedcomImport extends Activity implements OnTaskGedImpCompleteListener {
	private AsyncTaskGedImpManager mAsyncTaskGedImpManager;
private TextView mTextView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gedcom_view);
        mTextView = (TextView) findViewById(R.id.textview1);
        mTextView.setText(getResources().getString(R.string.pref_gedcom_import));
        ((ImageButton)findViewById(R.id.button_proces)).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                	// The browser is limited to the ged extension, starts in the shared
                	// GeneralValues.dlgPath and gets TEMPL_GED as its template name; its reply
                	// comes back to onActivityResult under request code IDM_OPEN.
                	String[] mask = { GeneralConst.MASKA_GED };
                	Intent dlg = new Intent();
                	dlg.putExtra(GeneralConst.EXT_TYPE, 1);
                	dlg.putExtra(GeneralConst.EXT_MASK, mask);
                	dlg.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
                	dlg.putExtra(GeneralConst.EXT_TEMP, GeneralConst.TEMPL_GED);
                	dlg.setClass(GedcomImport.this, FileBrowser.class);
                	startActivityForResult(dlg, GeneralConst.IDM_OPEN);
                }
        });
        ((ImageButton) findViewById(R.id.button_cancel)).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                }
        });
        // The manager must exist before handleRetainedTask, which receives what the previous
        // instance retained, or null on a first launch.
        mAsyncTaskGedImpManager = new AsyncTaskGedImpManager(this, this);
        mAsyncTaskGedImpManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

    /** Result from FileBrowser */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    	// Only a confirmed pick carries the EXT_FILE extra; a cancelled browser leaves the screen
    	// as it was.
    	if (resultCode == RESULT_OK) {
    		Bundle bundle = data.getExtras();
    		String dataString = bundle.getString(GeneralConst.EXT_FILE);
			if (requestCode == GeneralConst.IDM_OPEN) {
   		           mAsyncTaskGedImpManager.setupTask(new TaskGedImp(getResources(), dataString));
    		}
		}
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskGedImpManager.retainTask();
    }

	@Override
	public void onTaskComplete(TaskGedImp task) {
		// A cancelled task keeps the activity open so another file can be picked; only the other
		// branch calls finish.
		if (task.isCancelled()) {
	        Toast.makeText(this, 
	        		R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			// Only a true result is a completed import; false, or a get() that throws (its trace is
			// printed), is a failed read that left the data file alone.
			Boolean res = null;
			try {
				res = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			toast(getString(Boolean.TRUE.equals(res) ? R.string.task_completed : R.string.task_failed));
			finish();
		}
	}

	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
