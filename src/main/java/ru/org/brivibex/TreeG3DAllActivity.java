package ru.org.brivibex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Full-screen portrait view of the family tree drawn as a rotating 3D tree. Names of people hang
 * on the branch points. A swipe sets the spin speed and direction, and a tap pauses or resumes the
 * spin.
 */
public class TreeG3DAllActivity extends Activity {
	Random random = new Random();
	 
	
	/**
	 * The tag is taken from TreeG3DPersonActivity, so log lines from this screen appear under that
	 * class name.
	 */
	private static final String TAG = TreeG3DPersonActivity.class.getSimpleName();
	private static ArrayList<Integer> aMans;
	private static String sFather;
	private static String sMans;
	private static String sMother;

	public static int W, H;
	private static int iX2 =  40;
	private static int iY2 =  40;
	private static int Sex = 0;
	public static int centerX, centerY;						// Position of the center 
	public static int degree = 1;
	public static double rotate = 2.0 * Math.PI;			// rotation = 360 grad
	public static boolean swing = false;
	public static double incline = Math.PI / 4.0;			// incline = 45 grad
	/**
	 * This runs when the class loads, while H is 0 and degree is 1, so the value is -10 until
	 * onCreate recomputes it.
	 */
	public static double elements = ((double)H/(double)degree)-10;
	private int index;
	private float xx1, xx2, yy1, yy2;						// position
	private int sz, rad, tree, branch, spring;				// size

	List<Integer> II = new ArrayList<Integer>();			// ID of MAN
	List<Integer> AA = new ArrayList<Integer>();
	List<Integer> BB = new ArrayList<Integer>();			// Sorted AA
	List<Integer> IA = new ArrayList<Integer>();
	List<Integer> IB = new ArrayList<Integer>();
	List<Integer> IC = new ArrayList<Integer>();
	List<Integer> XX = new ArrayList<Integer>();
	List<Integer> YY = new ArrayList<Integer>();
	List<Double> ZZ = new ArrayList<Double>();  			// Turn angle
	List<Double> CC = new ArrayList<Double>();  			// rotate
	List<Integer> RR = new ArrayList<Integer>();			// radius
	List<Integer> NN = new ArrayList<Integer>();
	List<Integer> PP = new ArrayList<Integer>();
	List<Integer> LL = new ArrayList<Integer>();
	List<Integer> AX = new ArrayList<Integer>();
	List<Integer> AY = new ArrayList<Integer>();
	List<Boolean> AB = new ArrayList<Boolean>();

	boolean spin = true;
	int sspeed;
	double aspeed = -Math.PI/(8.0*16);
	final int MIN_DISTANCE = 150;
	double pangle = 0.2;
	double turn = 0.0;
	boolean update = false;
	int tsize = 16;			// Line.TreeSize
	int isize = 64;			// CircleSize
	int lsize = 16;			// LineSize
	int fsize = 16;			// SizeText
	int wsize = 16;			// OtstupText
	int hsize = 100;			// h
	private static int level;

	boolean runCalc = false;
	boolean runDraw = false;
	boolean runPaint = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Log.v(TAG, "=== onCreate =1= ");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must come before setContentView, which is called at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		W = metrics.widthPixels;
		H = metrics.heightPixels;
		centerX = W/2;
		centerY = H/2;

		sspeed = 8;
		aspeed = -Math.PI/(8.0*16);
		swing = false;
		rotate = 2.0 * Math.PI;	// rotation = 360 grad
		incline = 60 * (Math.PI / 180.0);		// incline = 60 grad
		degree = 12;
		// This is the segment length in pixels. For example, H = 1920 and degree = 12 give 1920/12
		// + 10 = 170.
		elements = (H/degree)+10;
		// All sizes scale with screen height. With H = 1920: tsize 6, isize 19, lsize 19, fsize
		// 38, wsize 384, hsize 192.
		tsize = (1*H/300)+0;
		isize = H/100;
		lsize = H/100;
		fsize = H/50;
		wsize = H/5;
		hsize = H/10;
		
		// aMans is static, so it must be reset here or entries from an earlier instance would
		// remain.
		aMans = new ArrayList<Integer>();
		GeneralValues.maxX = 0;
		GeneralValues.maxY = 0;

		// Roots are people with neither father nor mother given. treeGender 0 takes both sexes, 1
		// only men and 2 only women. level is set to -1 so that ParentsChilds starts the root at
		// depth 0.
		for (int i=0; i<GeneralValues.listMans.size(); i++) {
		// определяем кого нужно прочитать
		// сначала отцы
		if (GeneralValues.listFather.get(i).trim().length() == 0) {
		// папа не указан
			if (GeneralValues.listMother.get(i).trim().length() == 0) {
			// мама не указана
				if ((GeneralValues.treeGender == 0) || (GeneralValues.treeGender == 1)) {
				// мужчина добавится
					if (GeneralUtils.SexPerson(i, getResources()) == 0) {
						level = -1;
						ParentsChilds(GeneralValues.listMans.get(i), i);
					}
				}
				if ((GeneralValues.treeGender == 0) || (GeneralValues.treeGender == 2)) {
				// женщина добавится
					if (GeneralUtils.SexPerson(i, getResources()) == 1) {
						level = -1;
						ParentsChilds(GeneralValues.listMans.get(i), i);
					}
				}
			}
		}
		}
		// This must run after aMans is filled, since saveLine hands out its entries in order.
		GrowTree();												// make first tree

		// The view is created after GrowTree, so the first frame finds element 0 already present
		// in XX and YY.
		renderView = new TreeRenderView(this);
		setContentView(renderView);
	}

	/** Called when the activity will start interacting with the user. */
	@Override
	protected void onResume() {
		Log.v(TAG, "=== onResume ...");
	    super.onResume();
		renderView.resume();

	};

	/** Called when the system is about to start resuming a previous activity. */
	@Override
	protected void onPause() {
		Log.v(TAG, "=== onPause ...");
	    super.onPause();
		// This blocks until the render thread has seen running == false and left its loop.
		renderView.pause();

	};

	/** Perform any final cleanup before an activity is destroyed. */
	@Override
	protected void onDestroy() {
		Log.v(TAG, "=== onDestroy ...");
	    super.onDestroy();

	};
	
	/** Called when the activity is no longer visible to the user, either because another activity
	has been resumed and is covering this one, a call to the finish() method is made, or when
	an event has occurred that destroyes the instance of this activity. */
	@Override
	protected void onStop() {
		Log.v(TAG, "=== onStop ...");
	    super.onStop();
	};

	TreeRenderView renderView;
	public class TreeRenderView extends SurfaceView implements Runnable {
		Context context;
		SurfaceHolder holder;
		Thread renderThread = null;
		volatile boolean running = false;

		private Paint paint;
		private DiscretePathEffect discretePathEffect;

		private boolean isLongPressHandlerActivated = false;
		private boolean isActionMoveEventStored = false;

		private float lastActionMoveEventBeforeUpX;
		private float lastActionMoveEventBeforeUpY;

	    final Handler longPressHandler = new Handler();
	    Runnable longPressedRunnable = new Runnable() {
	        @Override
	        public void run() {
	            /**
	             * This is where you put the code you want to run on a long press action
	             * it will be triggered every time longPressHandler.postDelayed() is called + the delay below 
	             */
		        isLongPressHandlerActivated = true;
	        }
	    };
	    //define the delay for the long press in millisec
	    private final int DEFAULT_LONG_PRESS_DURATION_IN_MS = 1000;
	    
	    
		public TreeRenderView(Context context){
			super(context);
			Log.v(TAG, "=== in render");
			holder = getHolder();
			paint = new Paint();
			this.context = context;
			
		}

		public void resume() {
			// called in onResume()
			Log.v(TAG, "=== in resume");
			running = true;
			renderThread = new Thread(this);
			renderThread.start();	
		}

		@Override
		public void run() {
			Log.v(TAG, "=== in running");
			while (running){
				// Spins without drawing until the surface exists.
				if (!holder.getSurface().isValid()) continue;
				Canvas canvas = holder.lockCanvas();
				canvas.drawColor(Color.BLACK);

				drawTree3D(canvas);

				holder.unlockCanvasAndPost(canvas);

			}
		}

		public void pause() {
			// called in onPause()
			running = false;
			boolean retry = true;
			Log.v(TAG, "in pause");

			// The join is retried after an interruption, so pause never returns while the old
			// thread may still be drawing.
			while(retry){
				try {
					renderThread.join();
					retry = false;
					Log.v(TAG, "in pause end");
			 	}catch (InterruptedException  e ) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {


				    	/**
				    	 * check for long press events
				    	 */
				    	
							        if(event.getAction() == MotionEvent.ACTION_DOWN)
							        {
										Log.v(TAG, "=== MotionEvent.ACTION_DOWN == " + event.getX() + ":" + event.getY());

										xx1 = event.getX();			// Заполнение начальных координат смахивания
							            yy1 = event.getY();

							            /**
							             * prevent further propagation of the motion event upon detection of a long press
							             */				        
							            longPressHandler.postDelayed(longPressedRunnable, DEFAULT_LONG_PRESS_DURATION_IN_MS);
							        }
							        if(event.getAction() == MotionEvent.ACTION_HOVER_MOVE || event.getAction() == MotionEvent.ACTION_MOVE)
							        {
										// The first move only records a reference point. Later
										// moves cancel the long press once they are more than 20
										// px from that point, not from the down position.
										if (isActionMoveEventStored == false) {
											Log.v(TAG, "===1 Long Press detected; halting propagation of motion event");
											isActionMoveEventStored = true;
											lastActionMoveEventBeforeUpX = event.getX();
											lastActionMoveEventBeforeUpY = event.getY();
										} 
										else {
											Log.v(TAG, "===2 Long Press detected; halting propagation of motion event");
											float curActionMoveEventBeforeUpX = event.getX();
											float curActionMoveEventBeforeUpY = event.getY();

											float diffXSquared = (curActionMoveEventBeforeUpX - lastActionMoveEventBeforeUpX);
											float diffYSquared = (curActionMoveEventBeforeUpY - lastActionMoveEventBeforeUpY);
											
											diffYSquared *= diffYSquared;
											diffXSquared *= diffXSquared;
											
											if(Math.sqrt(diffXSquared + diffYSquared) > 20)
												longPressHandler.removeCallbacks(longPressedRunnable);
										}
								   }							        
					        if(event.getAction() == MotionEvent.ACTION_UP){
					            xx2 = event.getX();
					            yy2 = event.getY();
	
					            float dx = xx2 - xx1;
					            float dy = yy2 - yy1;
					            
					            isActionMoveEventStored = false;
					            longPressHandler.removeCallbacks(longPressedRunnable);

						        if(isLongPressHandlerActivated)
						        {
									Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
									isLongPressHandlerActivated = false;
									return false;		    
						        }

					        	// Movement under 10 px on both axes counts as a tap. A horizontal
					        	// movement over 150 px counts as a swipe. Anything in between is
					        	// ignored.
					        	if ((Math.abs(dx) < 10) && (Math.abs(dy) < 10)) {
									Log.v(TAG, "=== Click detected = 1 =; halting propagation of motion event");
									spin ^= true;
									if (spin == true)
										if (update == true)
											update = false;
					        	} else if (Math.abs(dx) > MIN_DISTANCE) {
									Log.v(TAG, "=== Click detected = 2 =; halting propagation of motion event");
									spin = true;

									if (xx2 > xx1)
									{
										// Each right swipe steps sspeed 8→7→…→1 and then back to
										// 8, and a negative value resets it to 8. Because sspeed
										// stays within ±1..8, the divisor is never 0. For example,
										// sspeed 8 gives a step of -π/128 ≈ -0.0245 rad per frame,
										// and sspeed 1 gives -π/16.
										sspeed = (sspeed>0)?(sspeed==1)?8:sspeed-1:8;
										aspeed = Math.PI/(sspeed*16);
										aspeed = -aspeed;
									}
									else if (xx2 < xx1)
									{
										// This mirrors the right swipe: -8→-7→…→-1 and then back
										// to -8, which gives a positive step.
										sspeed = (sspeed<0)?(sspeed==-1)?-8:sspeed+1:-8;
										aspeed = Math.PI/(sspeed*16);
										aspeed = -aspeed;
									}
					        	}
					        }
						return true;	        
					}



		private void drawTree3D(Canvas canvas) {			// Draw Tree
			Log.v(TAG, "=== drawTree3D(Canvas canvas) ..beg.");
			// runCalc and runDraw keep GrowTree and this method from touching the parallel lists
			// at the same time.
			if (runCalc == true) return;								// If calculation of new tree is running
			runDraw = true;							// lock the modification of data

			// rad cycles between lsize/4 and lsize/2 + 1.
			if (rad > lsize/2) rad = lsize/4; else rad++;			// Blinking the point
			if (spin == true){										// rotate the tree

				turn = 0;
				// Element 0 is the fixed root, so the loops start at 1.
				AX.set(0,XX.get(0));									// x
				AY.set(0,YY.get(0));									// y
				if (aspeed > 0.0) {
					for (int i=1; i<XX.size(); i++) {				// For all elements
						double z;
						z = ZZ.get(i);;
						// ZZ is kept within 0..rotate. A step that would pass rotate restarts the
						// angle at 0.
						if ((aspeed + z) > rotate)
							ZZ.set(i, 0.0);							// z = 0
						else
							ZZ.set(i, z + aspeed);
						if (turn < ZZ.get(i)) {						// Order of Drawing
							turn = ZZ.get(i);
							index = i;
						}
						// set the (x, y) vector of all elements relative to the root node 0
						if (NN.get(i) >= 0) {							// If number for parent element >= 0
							AX.set(i,AX.get(NN.get(i)));				// x
							AY.set(i,AY.get(NN.get(i)));				// y
						} else {										// If there wasn't parent
							// Each element orbits the vertical centre line. pangle 0.2 flattens
							// the circle into an ellipse. For example, R = 100 at Z = π/2 gives x
							// = centerX + 100 and y = YY, while Z = 0 gives x = centerX and y = YY
							// + 20. A negative R puts the element on the other side.
							int x = centerX + (int) ( (RR.get(i)) * Math.sin(ZZ.get(i)) );				// position vector * sin (Z angle) 
							int y = YY.get(i) + (int) ( pangle * RR.get(i) * Math.cos(ZZ.get(i)) ) ;		// position vector * cos (Z angle) 
							AX.set(i, x);								// save x
							AY.set(i, y);								// save Y
						}
						double cr = CC.get(i);
						if (cr > 0.0) {
							// CC runs from 0 up to π, jumps to -π, then climbs back to 0.
							if ((aspeed + cr) > Math.PI)			// wrap around at PI
								CC.set(i, -Math.PI);
							else
								CC.set(i, cr + aspeed);
						} else if (cr < 0.0) {
							if ((aspeed + cr) > 0.0)				// if rotate > 0.0 ..
								CC.set(i, 0.0);
							else
								CC.set(i, cr + aspeed);
						} else
							CC.set(i, cr + aspeed);
					}	// for
				} else {
					for (int i=1; i<XX.size(); i++) {				// For all elements
						double z;
						z = ZZ.get(i);
						// With a negative step, ZZ wraps from below 0 up to rotate.
						if ((aspeed + z) < 0.0)
							ZZ.set(i, rotate);
						else
							ZZ.set(i, z + aspeed);
						if (turn < ZZ.get(i)) {
							turn = ZZ.get(i);
							index = i;
						}
						if (NN.get(i) >= 0) {
							AX.set(i,AX.get(NN.get(i)));
							AY.set(i,AY.get(NN.get(i)));
						} else {
							int x = centerX + (int) ( (RR.get(i)) * Math.sin(ZZ.get(i)) );
							int y = YY.get(i) + (int) ( pangle * RR.get(i) * Math.cos(ZZ.get(i)) ) ;
							AX.set(i, x);
							AY.set(i, y);
						}
						double cr = CC.get(i);
						if (cr > 0.0) {
							if ((aspeed + cr) > Math.PI)
								CC.set(i, -Math.PI);
							else
								CC.set(i, cr + aspeed);
						} else if (cr < 0.0) {
							if ((aspeed + cr) > 0.0)
								CC.set(i, 0.0);
							else
								CC.set(i, cr + aspeed);
						} else
							CC.set(i, cr + aspeed);
					}	// for
				}
				// Sorting follows the angle update so that the draw order matches this frame's
				// angles.
				sortTreeII();
			}

			Log.v(TAG, "=== DrawTree ==");
			// Drawing alternates between the lowest-angle and highest-angle ends of BB and meets
			// in the middle. Position 0, the root, is never drawn.
			int a = 1;
			int b = ZZ.size()-1;
			boolean u = true;
			while (u == true) {
				if (u==true && a<=b) {
					int f = BB.get(a);
					// Twins are not drawn. They only serve as the start point of the next
					// element's line.
					if (NN.get(f)<0) {
						int na = AA.get(a);
						if (NN.get(f)<0)
							drawPerson(canvas, na, f);
					}
					a++;
				} else
					u = false;
				if (u==true && b>=a) {
					int f = BB.get(b);
					if (NN.get(f)<0) {
						int na = AA.get(b);
						drawPerson(canvas, na, f);
					}
					b--;
				} else
					u = false;
			};

			runDraw = false;
			// The rebuild waits until runDraw is cleared, because GrowTree returns without doing
			// anything while runDraw is true.
			if (runPaint == true) {
				Log.v(TAG, "=== GrowTree() ==");
				GrowTree();												// make first tree
				spin = true;
				runPaint = false;
			}
		}
		
		/**
		 * Draws the line from n1 (the element saved just before n2) to n2, then the label of n1's
		 * person at n2.
		 */
		private void drawPerson (Canvas canvas, int n1, int n2) {
			int x1 = AX.get(n1);					// Последовательность линии !!!
			int y1 = AY.get(n1);					// Последовательность линии !!!
			int x2 = AX.get(n2);					// Последовательность линии !!!
			int y2 = AY.get(n2);					// Последовательность линии !!!
			Double turn = CC.get(n2);

			if (turn.doubleValue() < 0)
				turn = Double.valueOf(-turn.doubleValue());

			lineDraw(canvas, paint, LL.get(n2), x1, y1, x2, y2, PP.get(n2));
            paint.setColor(PP.get(n2));
            paint.setStyle(Paint.Style.FILL);
			Log.v(TAG, "=== drawPerson ... "+n1+"+"+n2+"+"+String.valueOf(II.get(n1))+"+"+String.valueOf(II.get(n2)));
			// -1 marks an element with no person, which gets a line but no label.
			if (II.get(n1) != -1) {
				// Text size grows as the angle moves away from 0, peaking near π. With isize 19, Z
				// = 0 gives 10 and Z = π/2 gives 24. At exactly π none of the branches match, so
				// sz keeps its previous value.
				if (ZZ.get(n2) > 3*Math.PI/2.0) {
					sz = (int)((2.0*Math.PI-ZZ.get(n2))*isize)/2+10;
				} else if (ZZ.get(n2) < Math.PI/2.0) {
					sz = (int)((ZZ.get(n2))*isize)/2+10;
				} else if (ZZ.get(n2) > Math.PI) {
					sz = (int)((2.0*Math.PI-ZZ.get(n2))*isize)/2+10;
				} else if (ZZ.get(n2) < Math.PI) {
					sz = (int)((ZZ.get(n2))*isize)/2+10;
				}

				String s = GeneralValues.listMans.get(II.get(n1));
		        Sex = GeneralUtils.SexPerson(II.get(n1), getResources());
		        if (Sex == 0)
		            paint.setColor(Color.CYAN);         // голубой
		        else if (Sex == 1)
		            paint.setColor(Color.MAGENTA);         // пурпурный
		        else 
                    paint.setColor(Color.GRAY);         // серый

				paint.setStrokeWidth(1); // толщина линии
				paint.setTextSize(sz);
				canvas.drawText(s, x2, y2, paint);
        	}
		}

		private void lineDraw(Canvas canvas, Paint paint, int level, int x1, int y1, int x2, int y2, int p) {
			Path path = new Path();
			Point start = new Point(x1, y1);
			Point end = new Point(x2, y2);
			int dx;
			if (x1 > x2)
				dx = x1 - x2;
			else
				dx = x2 - x1;
			int dy;
			if (y1 > y2)
				dy = y1 - y2;
			else
				dy = y2 - y1;
			int shift;											// offset of the control points
			if (dx > dy)
				shift = dx / 4;
			else
				shift = dy / 4;
			// The level offsets are always overwritten below. Each control point moves toward the
			// other end by a quarter of the larger span. For example, (0,0)→(100,40) gives shift
			// 25, ctrl1 (25,25) and ctrl2 (75,15).
			Point ctrl1 = new Point(x1 + level, y1 + level);
			Point ctrl2 = new Point(x2 + level, y2 + level);
			if (x1 > x2) {
				ctrl1.x = x1 - shift;
				ctrl2.x = x2 + shift;
			} else {
				ctrl1.x = x1 + shift;
				ctrl2.x = x2 - shift;
			}
			if (y1 > y2) {
				ctrl1.y = y1 - shift;
				ctrl2.y = y2 + shift;
			} else {
				ctrl1.y = y1 + shift;
				ctrl2.y = y2 - shift;
			}
			paint.setStyle(Paint.Style.STROKE);
			// draw from the widest stroke down, lightening the color each time
			for (int width = tsize * level; width > 1; width--) {
				paint.setColor(p);
				paint.setStrokeWidth(width);
				path.reset();
				path.moveTo(start.x, start.y);
				path.cubicTo(ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, end.x, end.y);
				canvas.drawPath(path, paint);
				p = lighten(p, 1);
			}
		}

	    public int getLightness(int color) {
	        int r = Color.red(color);
	        int g = Color.green(color);
	        int b = Color.blue(color+1);
	        return ColorUtils.XYZToColor(r, g, b);
	    }

	    int darken(int base, int amount) {
	        float[] hsv = new float[3];
	        Color.colorToHSV(base, hsv);

	        float[] hsl = hsv2hsl(hsv);
	        hsl[2] -= amount / 100f;
	        if (hsl[2] < 0) {
	            // Ensure we don't go below 0
	            hsl[2] = 0f;
	        }

	        return Color.HSVToColor(hsl2hsv(hsl));
	    }

	    int lighten(int base, int amount) {
	        float[] hsv = new float[3];
	        Color.colorToHSV(base, hsv);

	        float[] hsl = hsv2hsl(hsv);
	        hsl[2] += amount / 100f;
	        if (hsl[2] > 1f) {
	            // Ensure we don't go above 1
	            hsl[2] = 1f;
	        }

	        return Color.HSVToColor(hsl2hsv(hsl));
	    }

	    /**
	     * L = (2 − s)·v / 2. For example, brown 0x663300 (h 30, s 1, v 0.4) gives HSL (30, 1,
	     * 0.2).
	     */
	    float[] hsv2hsl(float[] hsv) {
	        float h = hsv[0];
	        float s = hsv[1];
	        float v = hsv[2];

	        float newL = (2f - s) * v;
	        s = s * v / (newL < 1f ? newL : 2f - newL);
	        if (s > 1f) {
	            s = 1f;
	        }

	        return new float[]{h, s, newL / 2f};
	    }

	    /**
	     * This is the inverse of hsv2hsl. HSL (30, 1, 0.21) gives HSV (30, 1, 0.42).
	     */
	    float[] hsl2hsv(float[] hsl) {
	        float h = hsl[0];
	        float s = hsl[1];
	        float l = hsl[2];

	        float newL = l < 0.5 ? l : 1f - l;
	        s = s * newL;

	        return new float[]{h, 2f * s / (l + s), l + s};
	    }
	}
	
	
	/**
	 * Depth-first walk that appends to aMans the person, a partner, and then that child's subtree,
	 * for each child found. When the partner changes between children, the person is appended
	 * again before the new partner. Repeated children of the same partner add nothing in between.
	 */
	public void ParentsChilds(String str, int iNum) {
	// функция находит всех детей (включая родителей) для выбранного человека
	// str - имя человека
	// iNum - исходный номер человека
		level++;

		AddInfo(iNum);
		int iBefore = -1;			// последний добавленный супруг
		boolean bBefore = false;

		for (int i=0; i<GeneralValues.listMans.size(); i++) 
		{
			// Если папа
			if (GeneralValues.listGender.get(iNum).equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
				if (GeneralUtils.parentPerson( str, sFather = GeneralValues.listFather.get(i)) > -1 && i != iNum) {

					// определить количество жен
					sMother = GeneralValues.listMother.get(i);
					String[] sArray = sMother.split("\\:");
					for (int j=0; j<sArray.length; j++)
					{
						int nMother = GeneralUtils.iRetrMother(sArray[j]);
						if (iBefore == nMother) {}					// та же мама
						else {
							if (bBefore) {
								AddInfo(iNum);							// добавить родителя ещё раз
							}
							// An unknown mother (-1) is not added, but she still becomes iBefore.
							if (nMother>-1)
							AddInfo(nMother);										// добавить первую маму
							iBefore = nMother;
							break;
						}
					}
					bBefore = true;

					// Детей записать
					ParentsChilds(GeneralValues.listMans.get(i), i);	// взять следующего
				}
			}
			// Если мама
			if (GeneralValues.listGender.get(iNum).equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
				if (GeneralUtils.parentPerson( str, sMother = GeneralValues.listMother.get(i)) > -1 && i != iNum) {
					// определить количество мужей
					sFather = GeneralValues.listFather.get(i);
					String[] sArray = sFather.split("\\:");
					for (int j=0; j<sArray.length; j++)
					{
						int nFather = GeneralUtils.iRetrFather(sArray[j]);
						if (iBefore == nFather) {}									// тот же папа
						else {
							if (bBefore) {
								AddInfo(iNum);											// добавить родителя ещё раз
							}
							if (nFather>-1)
							AddInfo(nFather);										// добавить папу
							iBefore = nFather;
							break;
						}
					}
					bBefore = true;

					// Детей записать
					ParentsChilds(GeneralValues.listMans.get(i), i);								// взять следующего
				}
			}
		}
		 // iY2 is fixed at 40, so maxY ends up at least 40.
		 if (GeneralValues.maxY < iY2) GeneralValues.maxY = iY2;
		level--;
	}

	protected void AddInfo(int index) {
		aMans.add(index);
	}

	/**
	 * Rebuilds all parallel lists from scratch. With degree 12 this makes 1 + 12·13/2 + 12 = 91
	 * elements.
	 */
	public void GrowTree() {

		Log.v(TAG, "=== GrowTree ..."+aMans.size());
		if (runDraw) return;

		runCalc = true;
		II.clear();
		AA.clear();
		BB.clear();
		XX.clear();
		YY.clear();
		ZZ.clear();
		CC.clear();
		RR.clear();
		LL.clear();
		NN.clear();
		PP.clear();
		IA.clear();
		IB.clear();
		IC.clear();
		AX.clear();
		AY.clear();
		AB.clear();

		tree = 0;											// Tree level
		branch = 0;											// Branch level
		spring = 0;											// Spring level
		rad = 5;											// size of center line piont

		int iLevelOfTree = degree;							// Deep of Tree
		int iStartX = centerX;								// X вершины
		int iStartY = H - hsize;							// Y вершины

		double dAngleDegrees = incline;							// Угол поворота ветви
		double dStartAngle = 0.0;							// Сектор поворота ветви
		int prime = Color.argb(127, 0x66, 0x33, 0x00);		// color of Line begin
		saveLine(iLevelOfTree, iStartX, iStartY, dAngleDegrees, 0, 0, prime);
		treeDraw (iLevelOfTree, iStartX, iStartY, dAngleDegrees, dStartAngle);		// Call of function
		runCalc = false;
	}

	/**
	 * Every list gains exactly one entry per call, so index i names the same element in all of
	 * them.
	 */
	private void saveLine (int level, int m, int n, double z, int r, int number, int p) {
		Log.v(TAG, "=== saveLine ..."+II.size()+"+"+aMans.size());
		// Entries of aMans are handed out in order until all have been taken. Later elements get
		// -1. An empty aMans gives -1 everywhere.
		if (II.size() < aMans.size())
			II.add(aMans.get(II.size()));		// ID of MAN
		else
			II.add(-1);
		XX.add(m);
		YY.add(n);
		ZZ.add(z);
		RR.add(r);
		LL.add(level);
		NN.add(number);
		PP.add(p);
		IA.add(tree);
		IB.add(branch);
		IC.add(spring);
		AX.add(0);
		AY.add(0);
		AB.add(false);
		// AA[k] = k − 1 and BB[k] = k, and sortTreeII swaps them together, so this pairing always
		// holds. For element 0 the value is -1, which is never read.
		AA.add(XX.size()-2);							// index of first part of line
		BB.add(XX.size()-1);							// sorted index of first part of line
		z = random.nextDouble() * rotate;			// angle of line element
		CC.add(z);
	}

	/**
	 * Bubble sort by ascending ZZ starting from position 1, so the root stays first.
	 */
	private void sortTreeII() {						// Sort the drop order of line elements
		Log.v(TAG, "=== sortTreeII ...");
		int a = BB.size();
		for (int i=1; i<a-1; i++) {
			for (int j=1; j<a-i; j++) {
				if (ZZ.get(BB.get(j)) > ZZ.get(BB.get(j+1))) {
					int tmp = AA.get(j);
					AA.set(j, AA.get(j+1));
					AA.set(j+1, tmp);
					tmp = BB.get(j);
					BB.set(j, BB.get(j+1));
					BB.set(j+1, tmp);
				}
			}
		}
	}
	
	/**
	 * Each level adds a rotating node and then, after its subtree, a twin pointing back to it. The
	 * twin lets the side branch built by branchDraw start from this same node.
	 */
	private void treeDraw(int level, int m, int n, double z, double r) {		// m=x, n=y, z=angle line(real), r=angle line(drawing)
		Log.v(TAG, "=== treeDraw ...");
		if (level == 0) 
			return;									// When level of deep is 0
		tree++;										// Deep of Tree
		double elem = elements;
		double dX, dY, dR, dA;
		dX = (random.nextDouble() * incline);
		int Sumx = m + (int) (elem * Math.sin( dX ));		// sin
		dY = (random.nextDouble() * incline);
		// With incline 60°, cos ≥ 0.5, so each level rises between elem/2 and elem pixels.
		int SumY = n - (int) (elem * Math.cos( dY ));		// cos
		
		dR = (random.nextDouble() * incline);
		int mmn = (int) ((n - SumY) * Math.sin( dR ));
		dA = random.nextDouble() * rotate;			// angle of line element
		saveLine(level, Sumx, SumY, dA, mmn, -1, Color.argb(127, 0x66, 0x33, 0x00));
		int pos = NN.size()-1;
		treeDraw (level-1, Sumx, SumY, dA, mmn);		// Draw all other lines
		saveLine(level, Sumx, SumY, dA, mmn, pos, Color.argb(127, 0x66, 0x33, 0x00));
		branchDraw (level-1, Sumx, SumY, dA, mmn);		// Draw all other lines
		tree--;
	}
	
	/**
	 * Adds a chain of level elements. All of them keep the angle z, so the branch turns together
	 * with its trunk node.
	 */
	private void branchDraw(int level, int m, int n, double z, double r) {		// m, n - (x, y of begin line), z=angle line(real), r=angle line(drawing)
		Log.v(TAG, "=== branchDraw ...");
		if (level == 0) 
			return;									// When level of deep is 0
		branch++;										// Deep of Tree
		double elem = elements;
		double mm, nn, nx, ny;
		nx = elem * Math.cos( random.nextDouble() * incline );			// X size
		ny = elem *  Math.sin( random.nextDouble() * incline );			// Y size
		int Sumx = m + (int) nx;			// x
		int SumY = n - (int) ny;			// y
		
		nn = (random.nextDouble() * incline);			// incline
		// The radius grows or shrinks by r depending on which side of the centre the start point
		// lies.
		if (m > centerX)
			mm = elem *  Math.sin( nn ) + r;
		else
			mm = elem *  Math.sin( nn ) - r;
		saveLine(level, Sumx, SumY, z, (int)mm, -1, Color.argb(127, 0x66, 0x33, 0x00));
		int pos = NN.size()-1;
		branchDraw (level-1, Sumx, SumY, z, (int)mm);		// Draw all other lines
		branch--;
	}

    private void toast(String str) {
		Toast.makeText(getApplicationContext(),
			str,
            Toast.LENGTH_SHORT).show();
    }

}
