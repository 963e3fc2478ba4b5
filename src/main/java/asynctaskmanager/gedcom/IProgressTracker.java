package asynctaskmanager.gedcom;

/**
 * Receives the progress messages and the completion of a task in this package.
 */
public interface IProgressTracker {
	// Updates progress message
	void onProgress(String message);

	// Notifies about task completeness
	void onComplete();
}
