package asynctaskmanager.gedcom;

/**
 * Called by the manager when a TaskGedImp has finished or was cancelled.
 */
public interface OnTaskGedImpCompleteListener {
	void onTaskComplete(TaskGedImp task);
}
