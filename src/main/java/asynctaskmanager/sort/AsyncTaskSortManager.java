/*
 * Binds TaskSorting to the shared AsyncTaskManager: the base class runs it behind the progress
 * dialog, track sets or clears the task's IProgressTracker, and report hands the ended task to the
 * listener.
 */
package asynctaskmanager.sort;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;
import ru.org.brivibex.GeneralConst;

/**
 * Runs a TaskSorting behind a progress dialog for FamilyTreeActivityOrg and reports it to the listener.
 */
public final class AsyncTaskSortManager extends AsyncTaskManager<TaskSorting> implements IProgressTracker {

	private final OnTaskCompleteListener mTaskCompleteListener;

	public AsyncTaskSortManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		// From setupTask until finish, the base class keeps DIALOG_SORTING in
		// GeneralValues.numAsyncTask, unless it is 0.
		super(context, TaskSorting.class, GeneralConst.DIALOG_SORTING);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskSorting task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskSorting task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
