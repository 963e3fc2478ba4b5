package asynctaskmanager.genr;

/**
 * Called by the manager when a TaskGenrAll has finished or was cancelled.
 */
public interface OnTaskGenrAllCompleteListener {
	void onTaskComplete(TaskGenrAll task);
}
