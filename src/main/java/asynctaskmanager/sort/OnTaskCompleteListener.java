package asynctaskmanager.sort;

/**
 * Called by the manager when a TaskSorting has finished or was cancelled.
 */
public interface OnTaskCompleteListener {
	void onTaskComplete(TaskSorting task);
}
