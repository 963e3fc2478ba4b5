package asynctaskmanager.gedcom;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;

/**
 * Runs a TaskGedImp behind a progress dialog for GedcomImport and reports it to the listener.
 */
public final class AsyncTaskGedImpManager extends AsyncTaskManager<TaskGedImp> implements IProgressTracker {

	private final OnTaskGedImpCompleteListener mTaskCompleteListener;

	public AsyncTaskGedImpManager(Context context, OnTaskGedImpCompleteListener taskCompleteListener) {
		super(context, TaskGedImp.class, 0);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskGedImp task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskGedImp task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
