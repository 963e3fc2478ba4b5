package asynctaskmanager.load;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.org.brivibex.GeneralConst;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

/**
 * Reads familytree.csv (one person a line, GeneralConst.CountCol fields joined by ";", UTF-8)
 * and appends the persons to the GeneralValues lists. The file is parsed in the background and
 * the lists are filled in onPostExecute, on the UI thread that shows them.
 */
public final class TaskLoading extends AsyncTask<Void, String, Boolean> {

	protected final Resources mResources;
	private final String mFileCSV;
	private final ArrayList<String[]> mRows = new ArrayList<String[]>();
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
	private Boolean mResult;

	public TaskLoading(Resources resources, String fileCSV) {
		mResources = resources;
		mFileCSV = fileCSV;
		mProgressMessage = mResources.getString(R.string.task_starting);
	}

	/**
	 * The GeneralValues person lists in GeneralConst.fld* order, which is the field order of a
	 * CSV line.
	 */
	public static List<ArrayList<String>> fieldLists() {
		return Arrays.asList(GeneralValues.listBirth, GeneralValues.listDeath, GeneralValues.listMans,
				GeneralValues.listFather, GeneralValues.listMother, GeneralValues.listGender,
				GeneralValues.listPlaceb, GeneralValues.listPlaced, GeneralValues.listSpouse,
				GeneralValues.listNati, GeneralValues.listOccu, GeneralValues.listPlacel,
				GeneralValues.listCall, GeneralValues.listEmail, GeneralValues.listPlacet,
				GeneralValues.listEducat, GeneralValues.listRelig, GeneralValues.listFamily);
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
		mResult = result;
		List<ArrayList<String>> lists = fieldLists();
		for (String[] row : mRows)
			for (int f = 0; f < GeneralConst.CountCol; f++)
				lists.get(f).add(row[f]);
		Log.v("===", "=== TaskLoading = " + mRows.size());
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
		mProgressTracker = null;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(mFileCSV);
		long counter = file.length(), cnt = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (isCancelled()) {
					reader.close();
					return false;
				}
				cnt = cnt + line.getBytes("UTF-8").length + 1;
				publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));
				// A line with no text in any field (blank, or separators only) is no person.
				if (line.replace(GeneralConst.rzd1, "").trim().length() == 0) continue;
				// Short lines are padded with empty fields; fields past the last one are dropped.
				String[] row = new String[GeneralConst.CountCol];
				Arrays.fill(row, "");
				String[] fld = line.split(GeneralConst.rzd1, -1);
				System.arraycopy(fld, 0, row, 0, Math.min(fld.length, GeneralConst.CountCol));
				mRows.add(row);
			}
			reader.close();
		} catch (IOException e) {
			// A missing or unreadable file leaves the lists as they are.
			Log.v("===", "=== TaskLoading = " + e.getMessage());
			return false;
		}
		return true;
	}
}
