package asynctaskmanager.gedcom;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;

/**
 * Runs a TaskGedExp behind a progress dialog for GedcomExport and reports it to the listener.
 */
public final class AsyncTaskGedExpManager extends AsyncTaskManager<TaskGedExp> implements IProgressTracker {

	private final OnTaskGedExpCompleteListener mTaskCompleteListener;

	public AsyncTaskGedExpManager(Context context, OnTaskGedExpCompleteListener taskCompleteListener) {
		super(context, TaskGedExp.class, 0);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskGedExp task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskGedExp task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
