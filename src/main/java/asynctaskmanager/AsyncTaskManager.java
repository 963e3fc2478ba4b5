package asynctaskmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import ru.org.brivibex.GeneralValues;

/**
 * Common part of the AsyncTask*Manager classes. It shows the task's progress messages in a
 * cancelable ProgressDialog, reports the finished or cancelled task to the screen, and hands a
 * running task across a configuration change. Each manager names its task type, attaches itself
 * as the task's IProgressTracker (onProgress and onComplete below serve that interface) and calls
 * its screen's listener.
 */
public abstract class AsyncTaskManager<T extends AsyncTask<Void, String, Boolean>> implements DialogInterface.OnCancelListener {

	private final ProgressDialog mProgressDialog;
	private final Class<T> mTaskClass;
	/**
	 * GeneralConst.DIALOG_* value kept in GeneralValues.numAsyncTask while the task works, or 0.
	 */
	private final int mDialogId;
	private T mAsyncTask;

	protected AsyncTaskManager(Context context, Class<T> taskClass, int dialogId) {
		mTaskClass = taskClass;
		mDialogId = dialogId;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	/** Attaches this manager to the task as its progress tracker, or detaches it. */
	protected abstract void track(T task, boolean attach);

	/** Hands the finished or cancelled task to the screen's listener. */
	protected abstract void report(T task);

	public void setupTask(T asyncTask) {
		Log.v("===", "=== setupTask() = " + asyncTask.getClass().getSimpleName());
		mAsyncTask = asyncTask;
		if (mDialogId != 0) GeneralValues.numAsyncTask = mDialogId;
		track(mAsyncTask, true);
		mAsyncTask.execute();
	}

	public void onProgress(String message) {
		if (!mProgressDialog.isShowing()) mProgressDialog.show();
		mProgressDialog.setMessage(message);
	}

	public void onComplete() {
		mProgressDialog.dismiss();
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mAsyncTask.cancel(true);
		finish();
	}

	private void finish() {
		T task = mAsyncTask;
		track(task, false);
		mAsyncTask = null;
		if (mDialogId != 0) GeneralValues.numAsyncTask = 0;
		report(task);
	}

	public boolean isWorking() {
		return mAsyncTask != null;
	}

	public Object retainTask() {
		if (mAsyncTask != null) {
			track(mAsyncTask, false);
			mProgressDialog.dismiss();
		}
		return mAsyncTask;
	}

	public void handleRetainedTask(Object instance) {
		if (!mTaskClass.isInstance(instance)) return;
		mAsyncTask = mTaskClass.cast(instance);
		if (mDialogId != 0) GeneralValues.numAsyncTask = mDialogId;
		// A task that finished while detached is reported here at once; it is not attached again,
		// so its own replay in setProgressTracker (onComplete once a result is set) is not needed.
		if (mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) finish();
		else track(mAsyncTask, true);
	}
}
