package asynctaskmanager.load;

/**
 * Called by the manager when a TaskLoading has finished or was cancelled.
 */
public interface OnTaskCompleteListener {
	void onTaskComplete(TaskLoading task);
}
