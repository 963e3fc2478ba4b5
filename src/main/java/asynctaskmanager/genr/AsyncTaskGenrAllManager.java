package asynctaskmanager.genr;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;

/**
 * Runs a TaskGenrAll behind a progress dialog for GenrAllActivity and reports it to the listener.
 */
public final class AsyncTaskGenrAllManager extends AsyncTaskManager<TaskGenrAll> implements IProgressTracker {

	private final OnTaskGenrAllCompleteListener mTaskCompleteListener;

	public AsyncTaskGenrAllManager(Context context, OnTaskGenrAllCompleteListener taskCompleteListener) {
		super(context, TaskGenrAll.class, 0);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskGenrAll task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskGenrAll task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
