/*
 * Lets the user choose a zip file name through FileBrowser and packs the data folder into that
 * file. The Run button opens FileBrowser for saving. Its answer reaches onActivityResult, which
 * starts an AsyncTask whose background step walks GeneralValues.mainPath recursively with
 * addFolder. The task shows a progress dialog, reports success or failure in a toast, and finishes
 * the screen in both cases.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Screen that picks the name of a .zip file through FileBrowser and packs the whole data folder
 * (mainPath with its subfolders) into it in the background. Entry names are relative to mainPath.
 */
public class ZipExport extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zip_view);
		((TextView) findViewById(R.id.zip_text)).setText(getResources().getString(R.string.prefs_zip));
		Button run = (Button) findViewById(R.id.zip_run);
		run.setText(getResources().getString(R.string.label_zip));
		run.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					String[] mask = { GeneralConst.MASKA_ZIP };
					Intent dlg = new Intent();
					// Type 2 asks FileBrowser for a file to write, with the zip mask and TEMPL_ZIP
					// as the suggested name; IDM_SAVE matches the check in onActivityResult.
					dlg.putExtra(GeneralConst.EXT_TYPE, 2);
					dlg.putExtra(GeneralConst.EXT_MASK, mask);
					dlg.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
					dlg.putExtra(GeneralConst.EXT_TEMP, GeneralConst.TEMPL_ZIP);
					dlg.setClass(ZipExport.this, FileBrowser.class);
					startActivityForResult(dlg, GeneralConst.IDM_SAVE);
				}
		});
		((Button) findViewById(R.id.zip_cancel)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
		});
	}

	/** Result from FileBrowser: the file to write */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == RESULT_OK && requestCode == GeneralConst.IDM_SAVE) {
			// FileBrowser returns the chosen path in the EXT_FILE extra.
			new AsyncTaskRunner().execute(data.getExtras().getString(GeneralConst.EXT_FILE));
		}
	}

	/** Adds every file under dir, except the zip being written, with its path below the data folder. */
	private static void addFolder(ZipOutputStream out, File dir, String prefix, File zip) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null for a path that is not a readable folder; that folder then adds
		// nothing.
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				// The prefix grows by one folder name and a slash per level, so
				// mainPath/photos/a.jpg becomes the entry photos/a.jpg.
				addFolder(out, f, prefix + f.getName() + "/", zip);
			} else if (!f.getCanonicalFile().equals(zip)) {
				out.putNextEntry(new ZipEntry(prefix + f.getName()));
				InputStream in = new FileInputStream(f);
				GeneralUtils.copyStream(in, out);
				in.close();
				// Each entry is closed before the next putNextEntry, and the file stream is closed
				// after its copy.
				out.closeEntry();
			}
		}
	}

	private class AsyncTaskRunner extends AsyncTask<String, String, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ZipExport.this, getResources().getString(R.string.prefs_zip), getResources().getString(R.string.task_runing));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.v("===", "=== ZipExport file = " + params[0]);
			File zip = new File(params[0]);
			// Try-with-resources finishes and closes the archive on success and on error alike.
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				// The zip is passed in canonical form to match the canonical comparison in
				// addFolder.
				addFolder(out, new File(GeneralValues.mainPath), "", zip.getCanonicalFile());
			} catch (IOException e) {
				Log.v("===", "=== ZipExport = " + e.getMessage());
				// On an IOException the task reports failure; entries written so far stay in the
				// file.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// The toast is chosen from the task's result; the screen closes after either outcome.
			Toast.makeText(getApplicationContext(), getResources().getString(result ? R.string.task_completed : R.string.task_failed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
