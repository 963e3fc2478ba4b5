/*
 * Binds TaskSaveing to the shared AsyncTaskManager: the base class runs it behind the progress
 * dialog, track sets or clears the task's IProgressTracker, and report hands the ended task to the
 * listener.
 */
package asynctaskmanager.save;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;
import ru.org.brivibex.GeneralConst;

/**
 * Runs a TaskSaveing behind a progress dialog for FamilyTreeActivityOrg and reports it to the listener.
 */
public final class AsyncTaskSaveManager extends AsyncTaskManager<TaskSaveing> implements IProgressTracker {

	private final OnTaskCompleteListener mTaskCompleteListener;

	public AsyncTaskSaveManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		// From setupTask until finish, the base class keeps DIALOG_SAVEING in
		// GeneralValues.numAsyncTask, unless it is 0.
		super(context, TaskSaveing.class, GeneralConst.DIALOG_SAVEING);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskSaveing task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskSaveing task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
