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
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Screen that picks a .zip file through FileBrowser and unpacks it into the data folder (mainPath)
 * in the background; then the main screen reloads the data.
 */
public class ZipImport extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zip_view);
		((TextView) findViewById(R.id.zip_text)).setText(getResources().getString(R.string.prefs_unzip));
		Button run = (Button) findViewById(R.id.zip_run);
		run.setText(getResources().getString(R.string.label_unzip));
		run.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					String[] mask = { GeneralConst.MASKA_ZIP };
					Intent dlg = new Intent();
					dlg.putExtra(GeneralConst.EXT_TYPE, 1);
					dlg.putExtra(GeneralConst.EXT_MASK, mask);
					dlg.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
					dlg.putExtra(GeneralConst.EXT_TEMP, "");
					dlg.setClass(ZipImport.this, FileBrowser.class);
					startActivityForResult(dlg, GeneralConst.IDM_OPEN);
				}
		});
		((Button) findViewById(R.id.zip_cancel)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
		});
	}

	/** Result from FileBrowser: the file to unpack */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == RESULT_OK && requestCode == GeneralConst.IDM_OPEN) {
			new AsyncTaskRunner().execute(data.getExtras().getString(GeneralConst.EXT_FILE));
		}
	}

	private class AsyncTaskRunner extends AsyncTask<String, String, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ZipImport.this, getResources().getString(R.string.prefs_unzip), getResources().getString(R.string.task_runing));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.v("===", "=== ZipImport file = " + params[0]);
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(params[0]))) {
				File base = new File(GeneralValues.mainPath);
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					File out = new File(base, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
					} else {
						out.getParentFile().mkdirs();
						OutputStream os = new FileOutputStream(out);
						GeneralUtils.copyStream(in, os);
						os.close();
					}
				}
			} catch (IOException e) {
				Log.v("===", "=== ZipImport = " + e.getMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Set after a failure as well, since part of the archive may already be unpacked, and
			// before the dialog goes, which may throw when the screen was turned meanwhile.
			GeneralValues.reLoadBase = true;
			GeneralValues.rePaintScreen = true;
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(result ? R.string.task_completed : R.string.task_failed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
