package asynctaskmanager.save;

/**
 * Called by the manager when a TaskSaveing has finished or was cancelled.
 */
public interface OnTaskCompleteListener {
	void onTaskComplete(TaskSaveing task);
}
