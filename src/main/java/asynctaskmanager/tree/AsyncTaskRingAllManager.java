package asynctaskmanager.tree;

import android.content.Context;

import asynctaskmanager.AsyncTaskManager;

/**
 * Runs a TaskRingAll behind a progress dialog for RingAllActivity and reports it to the listener.
 */
public final class AsyncTaskRingAllManager extends AsyncTaskManager<TaskRingAll> implements IProgressTracker {

	private final OnTaskRingAllCompleteListener mTaskCompleteListener;

	public AsyncTaskRingAllManager(Context context, OnTaskRingAllCompleteListener taskCompleteListener) {
		super(context, TaskRingAll.class, 0);
		mTaskCompleteListener = taskCompleteListener;
	}

	@Override
	protected void track(TaskRingAll task, boolean attach) {
		task.setProgressTracker(attach ? this : null);
	}

	@Override
	protected void report(TaskRingAll task) {
		mTaskCompleteListener.onTaskComplete(task);
	}
}
