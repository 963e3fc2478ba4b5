package core;

/**
 * Long-press runnable of the bitmap tree screens. TreeTouchListener posts it when a finger goes
 * down and removes it when the finger comes up, so it runs only for a press held that long; it
 * then marks the press as long, as RingGAllActivity's longPressedRunnable does.
 */
public class RefreshRunnable implements Runnable {

	public boolean activated = false;

	@Override
	public void run() {
		activated = true;
	}
}
