package asynctaskmanager.tree;

/**
 * Called by the manager when a TaskRingAll has finished or was cancelled.
 */
public interface OnTaskRingAllCompleteListener {
	void onTaskComplete(TaskRingAll task);
}
