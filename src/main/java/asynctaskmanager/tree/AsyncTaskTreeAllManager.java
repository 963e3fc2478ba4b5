package asynctaskmanager.tree;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;

/**
 * Runs a TaskTreeAll behind a progress dialog for TreeAllActivity and reports it to the listener.
 */
public final class AsyncTaskTreeAllManager extends AsyncTaskManager<TaskTreeAll> implements IProgressTracker {

	private final OnTaskTreeAllCompleteListener mTaskCompleteListener;

	public AsyncTaskTreeAllManager(Context context, OnTaskTreeAllCompleteListener taskCompleteListener) {
		super(context, TaskTreeAll.class, 0);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskTreeAll task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskTreeAll task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
