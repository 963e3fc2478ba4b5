/*
 * Binds TaskLoading to the shared AsyncTaskManager: the base class runs it behind the progress
 * dialog, track sets or clears the task's IProgressTracker, and report hands the ended task to the
 * listener.
 */
package asynctaskmanager.load;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;
import ru.org.brivibex.GeneralConst;

/**
 * Runs a TaskLoading behind a progress dialog for FamilyTreeActivityOrg and reports it to the listener.
 */
public final class AsyncTaskLoadManager extends AsyncTaskManager<TaskLoading> implements IProgressTracker {

	private final OnTaskCompleteListener mTaskCompleteListener;

	public AsyncTaskLoadManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		// From setupTask until finish, the base class keeps DIALOG_LOADING in
		// GeneralValues.numAsyncTask, unless it is 0.
		super(context, TaskLoading.class, GeneralConst.DIALOG_LOADING);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskLoading task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskLoading task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
