package core;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drag and pinch zoom of a tree bitmap in an ImageView whose scale type is matrix. A press held
 * for 1000 ms opens the activity's options menu when the finger is lifted; a drag of more than
 * 20 px or a second finger cancels it first. This is
 * RingGAllActivity's inner treeTouch, shared by the screens that keep no copy of their own.
 */
public class TreeTouchListener implements View.OnTouchListener {

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	private final Activity activity;
	private final Handler longPressHandler;
	private final RefreshRunnable longPressedRunnable;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	public TreeTouchListener(Activity activity, Handler longPressHandler, RefreshRunnable longPressedRunnable) {
		this.activity = activity;
		this.longPressHandler = longPressHandler;
		this.longPressedRunnable = longPressedRunnable;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		Log.v("===", "=== onTouch.ACTION == " + event.getAction());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			longPressHandler.postDelayed(longPressedRunnable, 1000);
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			longPressHandler.removeCallbacks(longPressedRunnable);
			if (longPressedRunnable.activated) {
				Log.v("===", "=== Long press detected; halting propagation of motion event");
				longPressedRunnable.activated = false;
				activity.openOptionsMenu();
				return false;
			}
			// fall through
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			longPressHandler.removeCallbacks(longPressedRunnable);
			oldDist = spacing(event);
			// A pinch starts only when the fingers are more than 10 px apart, which keeps oldDist,
			// the divisor of the scale, away from zero.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move starts again from the matrix saved at gesture start.
			if (mode == DRAG) {
				if (Math.hypot(event.getX() - start.x, event.getY() - start.y) > 20) {
					longPressHandler.removeCallbacks(longPressedRunnable);
				}
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		return true;
	}

	/** Distance between the first two fingers. */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Mid point of the first two fingers. */
	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
