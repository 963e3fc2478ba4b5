package asynctaskmanager.sort;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import asynctaskmanager.load.TaskLoading;
import ru.org.brivibex.GeneralUtils;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

/**
 * Sorts the persons by the listsortperson entry chosen: 0 name, 1 birth date, 2 death date. The
 * new order is worked out in the background and applied to all person lists together in
 * onPostExecute, where the selection moves with the selected person.
 */
public final class TaskSorting extends AsyncTask<Void, String, Boolean> {

	protected final Resources mResources;
	private final int mItem;
	/**
	 * mOrder.get(i) is the old index of the person that goes to row i.
	 */
	private final ArrayList<Integer> mOrder = new ArrayList<Integer>();
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
	private Boolean mResult;

	public TaskSorting(Resources resources, int item) {
		mResources = resources;
		mItem = item;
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
		mResult = result;
		for (ArrayList<String> list : TaskLoading.fieldLists()) {
			ArrayList<String> old = new ArrayList<String>(list);
			for (int i = 0; i < mOrder.size(); i++)
				list.set(i, old.get(mOrder.get(i)));
		}
		if (GeneralValues.selectView != null && GeneralValues.selectView >= 0)
			GeneralValues.selectView = mOrder.indexOf(GeneralValues.selectView);
		Log.v("===", "=== TaskSorting = " + mItem + " selectView = " + GeneralValues.selectView);
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
		mProgressTracker = null;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<String> source = mItem == 1 ? GeneralValues.listBirth
				: mItem == 2 ? GeneralValues.listDeath : GeneralValues.listMans;
		int counter = source.size();
		final ArrayList<String> keys = new ArrayList<String>();
		for (int i = 0; i < counter; i++) {
			if (isCancelled()) return false;
			publishProgress(mResources.getString(R.string.task_sorting, 100 * i / counter));
			// ReFormatDate gives yyyyMMdd text, and "99990101" for an empty date, so undated
			// persons come last.
			keys.add(mItem == 0 ? source.get(i) : GeneralUtils.ReFormatDate(source.get(i).trim()));
			mOrder.add(i);
		}
		// A stable sort: persons with equal keys keep their order.
		Collections.sort(mOrder, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return keys.get(a).compareToIgnoreCase(keys.get(b));
			}
		});
		return true;
	}
}
