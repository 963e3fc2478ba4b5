package asynctaskmanager.tree;

/**
 * Called by the manager when a TaskTreeDown has finished or was cancelled.
 */
public interface OnTaskTreeDownCompleteListener {
	void onTaskComplete(TaskTreeDown task);
}
