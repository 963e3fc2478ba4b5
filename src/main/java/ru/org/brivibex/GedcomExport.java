/*
 * Lets the user pick a target .ged file through FileBrowser in save mode and passes the chosen
 * path to a TaskGedExp run by AsyncTaskGedExpManager. Control runs from the export button to
 * FileBrowser, back through onActivityResult into the manager, and ends in onTaskComplete, which
 * reports the outcome in a toast. The manager is created in onCreate, before any result can
 * arrive. The task it holds leaves through onRetainNonConfigurationInstance and is handed back on
 * the next onCreate.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import asynctaskmanager.gedcom.AsyncTaskGedExpManager;
import asynctaskmanager.gedcom.OnTaskGedExpCompleteListener;
import asynctaskmanager.gedcom.TaskGedExp;

/**
 * Screen that picks the name of a .ged file through FileBrowser and writes the persons into it
 * with a TaskGedExp run by AsyncTaskGedExpManager.
 */
public class GedcomExport extends Activity implements OnTaskGedExpCompleteListener {
	private AsyncTaskGedExpManager mAsyncTaskGedExpManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gedcom_view);
		((TextView) findViewById(R.id.textview1)).setText(getResources().getString(R.string.prefs_gedcom_export));
		((TextView) findViewById(R.id.label_proces)).setText(getResources().getString(R.string.label_export));
		findViewById(R.id.button_proces).setContentDescription(getResources().getString(R.string.label_export));
		((ImageButton) findViewById(R.id.button_proces)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					String[] mask = { GeneralConst.MASKA_GED };
					Intent dlg = new Intent();
					// Type 2 is FileBrowser's save mode: the shown folder plus the name in the
					// edit field, which starts as TEMPL_GED. An empty dlgPath makes FileBrowser
					// start in mainPath.
					dlg.putExtra(GeneralConst.EXT_TYPE, 2);
					dlg.putExtra(GeneralConst.EXT_MASK, mask);
					dlg.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
					dlg.putExtra(GeneralConst.EXT_TEMP, GeneralConst.TEMPL_GED);
					dlg.setClass(GedcomExport.this, FileBrowser.class);
					startActivityForResult(dlg, GeneralConst.IDM_SAVE);
				}
		});
		((ImageButton) findViewById(R.id.button_cancel)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
		});
		mAsyncTaskGedExpManager = new AsyncTaskGedExpManager(this, this);
		// Gives the manager the object that onRetainNonConfigurationInstance returned before the
		// last configuration change, or null on a first start.
		mAsyncTaskGedExpManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

	/** Result from FileBrowser: the file to write */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Data is read only under RESULT_OK, because FileBrowser's cancel returns no intent.
		if (resultCode == RESULT_OK && requestCode == GeneralConst.IDM_SAVE) {
			Log.v("===", "=== GedcomExport file = " + data.getExtras().getString(GeneralConst.EXT_FILE));
			mAsyncTaskGedExpManager.setupTask(new TaskGedExp(getResources(), data.getExtras().getString(GeneralConst.EXT_FILE)));
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskGedExpManager.retainTask();
	}

	@Override
	public void onTaskComplete(TaskGedExp task) {
		// A cancelled task only shows a toast and leaves the screen open; a finished one closes it
		// whether or not the file was written.
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			// The task gives true when the file was written; false, or a failed get(), when it was not.
			Boolean res = null;
			try {
				res = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(getApplicationContext(), getString(Boolean.TRUE.equals(res) ? R.string.task_completed : R.string.task_failed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
