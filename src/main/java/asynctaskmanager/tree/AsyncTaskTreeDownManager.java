package asynctaskmanager.tree;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;

/**
 * Runs a TaskTreeDown behind a progress dialog for TreeDownActivity and reports it to the listener.
 */
public final class AsyncTaskTreeDownManager extends AsyncTaskManager<TaskTreeDown> implements IProgressTracker {

	private final OnTaskTreeDownCompleteListener mTaskCompleteListener;

	public AsyncTaskTreeDownManager(Context context, OnTaskTreeDownCompleteListener taskCompleteListener) {
		super(context, TaskTreeDown.class, 0);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskTreeDown task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskTreeDown task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
