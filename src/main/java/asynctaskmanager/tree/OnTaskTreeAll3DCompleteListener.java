package asynctaskmanager.tree;

/**
 * Called by the manager when a TaskTreeAll3D has finished or was cancelled.
 */
public interface OnTaskTreeAll3DCompleteListener {
	void onTaskComplete(TaskTreeAll3D task);
}
