package asynctaskmanager.gedcom;

/**
 * Called by the manager when a TaskGedExp has finished or was cancelled.
 */
public interface OnTaskGedExpCompleteListener {
	void onTaskComplete(TaskGedExp task);
}
