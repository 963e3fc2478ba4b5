/*
 * Writes every person to the CSV file off the UI thread. doInBackground joins the fields at each
 * index of listMans, in TaskLoading.fieldLists order, into one text and writes it in a single
 * call. Progress strings pass through onProgressUpdate to whichever IProgressTracker is attached.
 * setProgressTracker replays the last message, and also the completion once mResult is set, so a
 * manager that attaches again after a configuration change catches up.
 */
package asynctaskmanager.save;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import asynctaskmanager.load.TaskLoading;
import ru.org.brivibex.GeneralConst;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

/**
 * Writes the GeneralValues person lists to familytree.csv: one person a line, the fields in
 * GeneralConst.fld* order joined by ";", UTF-8, as TaskLoading reads them.
 */
public final class TaskSaveing extends AsyncTask<Void, String, Boolean> {

	protected final Resources mResources;
	private final String mFileCSV;
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
	private Boolean mResult;

	public TaskSaveing(Resources resources, String fileCSV) {
		mResources = resources;
		mFileCSV = fileCSV;
		mProgressMessage = mResources.getString(R.string.task_starting);
	}

	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (mResult != null)
				mProgressTracker.onComplete();
		}
	}

	@Override
	protected void onCancelled() {
		mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		mProgressMessage = values[0];
		if (mProgressTracker != null)
			mProgressTracker.onProgress(mProgressMessage);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// mResult is set before onComplete, so a tracker attached after this point still gets
		// onComplete from setProgressTracker.
		mResult = result;
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
		mProgressTracker = null;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<ArrayList<String>> lists = TaskLoading.fieldLists();
		// The row count comes from listMans, so every list in lists needs at least that many
		// entries or list.get(i) throws.
		int counter = GeneralValues.listMans.size();
		ArrayList<String> row = new ArrayList<String>();
		// The text is built first and written at once, so a cancel leaves the old file whole.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < counter; i++) {
			if (isCancelled()) return false;
			// Percent done before row i: with 4 persons the messages read 0, 25, 50 and 75. With
			// no persons the loop never runs, so there is no division by zero and an empty file is
			// written.
			publishProgress(mResources.getString(R.string.task_working, 100 * i / counter));
			row.clear();
			for (ArrayList<String> list : lists)
				row.add(list.get(i));
			text.append(TextUtils.join(GeneralConst.rzd1, row)).append("\n");
		}
		try {
			// FileOutputStream empties the file when it opens it; an IOException here returns
			// false.
			Writer writer = new OutputStreamWriter(new FileOutputStream(mFileCSV), "UTF-8");
			writer.write(text.toString());
			writer.close();
		} catch (IOException e) {
			Log.v("===", "=== TaskSaveing = " + e.getMessage());
			return false;
		}
		return true;
	}
}
