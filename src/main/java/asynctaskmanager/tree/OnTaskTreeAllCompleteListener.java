package asynctaskmanager.tree;

/**
 * Called by the manager when a TaskTreeAll has finished or was cancelled.
 */
public interface OnTaskTreeAllCompleteListener {
	void onTaskComplete(TaskTreeAll task);
}
