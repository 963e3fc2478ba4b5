/*
 * Binds TaskTreeAll3D to the shared AsyncTaskManager: track sets or clears the task's progress
 * tracker, and report passes the finished or cancelled task to the listener.
 */
package asynctaskmanager.tree;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;

/**
 * Runs a TaskTreeAll3D behind a progress dialog for TreeAll3DActivity and reports it to the listener.
 */
public final class AsyncTaskTreeAll3DManager extends AsyncTaskManager<TaskTreeAll3D> implements IProgressTracker {

	private final OnTaskTreeAll3DCompleteListener mTaskCompleteListener;

	public AsyncTaskTreeAll3DManager(Context context, OnTaskTreeAll3DCompleteListener taskCompleteListener) {
		// The dialog id is 0, so the base class never touches GeneralValues.numAsyncTask for this
		// task.
		super(context, TaskTreeAll3D.class, 0);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskTreeAll3D task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskTreeAll3D task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
