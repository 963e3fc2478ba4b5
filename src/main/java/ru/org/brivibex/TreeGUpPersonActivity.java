/*
 * Shows one person's descendants as a scrollable, zoomable tree image and exports or shares it as
 * a JPEG. onCreate starts a background task that runs the recursive ParentsChilds layout over the
 * GeneralValues person lists. ParentsChilds appends one record per box through AddInfo to eight
 * parallel lists and widens the minX/maxX/GeneralValues.maxY bounds. When the task finishes,
 * drawTree sizes a bitmap from those bounds, shifts or mirrors every box, and paints boxes,
 * curves, photos and text. The touch listener pans and pinch-zooms the image, and a long press
 * opens the menu, which saves, mails, prints or shares the JPEG that createJPEG writes.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Only ParentsChilds runs off the main thread, inside the background task; drawTree is started
 * from onPostExecute, so it always sees the finished lists and bounds.
 */
public class TreeGUpPersonActivity extends Activity {

	private AdView adView;

	/**
	 * Set only by longPressedRunnable and cleared by the ACTION_UP that consumes it, so one long
	 * press opens the menu once.
	 */
	private boolean isLongPressHandlerActivated = false;
	final Handler longPressHandler = new Handler();
	Runnable longPressedRunnable = new Runnable() {
		@Override
		public void run() {
			isLongPressHandlerActivated = true;
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tree);

		context = this;
		resources =  getResources();
		// treeImage is static and is replaced by each new screen; drawTree always draws into the
		// most recent one.
		treeImage = (ImageView) findViewById(R.id.imageView1);
		treeImage.setOnTouchListener(new treeTouch());

		aMans = new ArrayList<Integer>();
		aFather = new ArrayList<Integer>();
		aMother = new ArrayList<Integer>();
		aSpouse = new ArrayList<Integer>();
		aX1 = new ArrayList<Integer>();
		aY1 = new ArrayList<Integer>();
		aX2 = new ArrayList<Integer>();
		aY2 = new ArrayList<Integer>();

		// The "mans" string is matched against parent entries inside ParentsChilds, while the
		// root's list index comes separately from GeneralValues.selectView.
		Bundle mInputData = getIntent().getExtras();
		sMans = mInputData.getString("mans");
		// The bounds are only widened by ParentsChilds, so each opening starts them anew.
		minX = 0; maxX = 0; GeneralValues.maxX = 0; GeneralValues.maxY = 0;
		// The layout must finish before drawing; onPostExecute calls drawTree only after
		// doInBackground has filled the lists.
		AsyncTaskRunner  runner = new AsyncTaskRunner();
		runner.execute();

		// Create the adView
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

		// The banner is added as the last child of linearLayout, after the tree image's layout
		// content.
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);

		// Add the adView to it
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is paused, resumed and destroyed together with the screen; the null checks
		// cover a lifecycle call arriving before onCreate has built it.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

private void drawTree()
{
	Log.d(TAG, "=== drawTree() = " + GeneralValues.maxX + " : " + GeneralValues.maxY);
    int mX, mY;
    boolean out = true;
    // These bounds come from doInBackground, which already added two box widths to the width and
    // two box heights to the height.
    mX=GeneralValues.maxX;
    mY=GeneralValues.maxY;
    treeBitmap = null;
    // shrink the width until the bitmap fits into memory
    while (out)
    {
    	// Each OutOfMemoryError retries with the width 100 pixels smaller (2000, 1900, 1800, and
    	// so on), while the height never shrinks. Once the width reaches zero the loop ends
    	// with treeBitmap null, and nothing is drawn.
    	try
    	{
    		out = false;
    		treeBitmap = Bitmap.createBitmap(mX, mY, Bitmap.Config.ARGB_8888);
    	}
    	catch (OutOfMemoryError e)
    	{
    		mX = mX - 100;
    		if (mX <= 0 | mY <= 0)
    		{
    			out = false;
    		}
    		else
    		{
    			out = true;
    		}
    		treeBitmap = null;
    	}
    }
    if (treeBitmap == null)
    {
    	return;
    }

	// The canvas draws straight into treeBitmap, which is shown only at the end, once every box
	// has been painted.
	Canvas canvas = new Canvas(treeBitmap);
	canvas.drawColor(Color.WHITE);

	paint = new Paint();
	int X1, Y1, X2, Y2;

	canvas.drawColor(Color.WHITE);

	// This adds a 10-pixel margin. When typeDirectTree is nonzero, each box is mirrored so the
	// root row ends at the bottom: with maxY 200 becoming 210, a box at y 20 (bottom 90) moves to
	// 120 (bottom 190). x is shifted by minX less 10, so with minX -200 becoming -210, a box at
	// -200 lands at 10.
	GeneralValues.maxY=GeneralValues.maxY+10;
	minX=minX-10;
	for (int i=0; i<aMans.size(); i++)
	{
    	if (GeneralValues.typeDirectTree != 0)
    	{
    		aY1.set(i, GeneralValues.maxY-aY1.get(i)-boxH);
    		aY2.set(i, GeneralValues.maxY-aY2.get(i)-boxH);
    	}
    	aX1.set(i, aX1.get(i)-minX);
    	aX2.set(i, aX2.get(i)-minX);
	}

	// Only the global changes here; the bitmap keeps the size it was created with above.
	GeneralValues.maxX=-minX+maxX;

	// Each record holds a person index into the GeneralValues lists, the box's top-left (aX1, aY1)
	// and the point its connector starts from (aX2, aY2).
	for (int i=0; i<aMans.size(); i++)
	{
    	// The branches below treat 0 as male and 1 as female; any other value gets the neutral
    	// avatar and gray text.
    	int iSex = GeneralUtils.SexPerson(aMans.get(i), getResources());
    	String sMan = GeneralValues.listMans.get(aMans.get(i));
    	String sBirth = GeneralValues.listBirth.get(aMans.get(i));
    	String sDeath = GeneralValues.listDeath.get(aMans.get(i));
    	X1 = aX1.get(i);
    	Y1 = aY1.get(i);
    	X2 = aX2.get(i);
    	Y2 = aY2.get(i);

    	paint.setColor(Color.GREEN);
    	paint.setStrokeWidth(3);
    	paint.setStyle(Paint.Style.STROKE);
		// Boxes are boxW by boxH (200 by 70) with 10-pixel rounded corners, drawn from the
		// record's top-left.
		rect = new RectF(0, 0, boxW, boxH);
		rect.offset(X1, Y1);
		canvas.drawRoundRect(rect, 10, 10, paint);
		if (GeneralValues.typeDirectTree == 0)
		{
        	// Record 0 is the root person from the first ParentsChilds call, so it has no
        	// connector.
        	if (i != 0)
        	{
        		// All three link fields at -1 mark a person's own record, placed under a parent;
        		// co-parent and spouse records carry an index in aFather or aSpouse instead.
        		if (aFather.get(i) <= -1 && aMother.get(i) <= -1 && aSpouse.get(i) <= -1)
        		{
                	// The curve runs from the bottom edge at the parent-row point down to this
                	// box's top-left. Swapping the ends keeps the same control points, so the
                	// second call below retraces the same path, and with alpha 127 the overlap
                	// looks darker.
                	bezierDraw(canvas, 3, X2, Y2+boxH, X1, Y1, Color.argb(127,0,100,0), true);
            		if (aX2.get(i) > aX1.get(i))
                	{
            			bezierDraw(canvas, 3, X1, Y1, X2, Y2+boxH, Color.argb(127,0,100,0), true);
                	}
            		else if (aX2.get(i) < aX1.get(i))
            		{
            			bezierDraw(canvas, 3, X1, Y1, X2, Y2+boxH, Color.argb(127,0,100,0), true);
            		}
        		}
        		else
        		{
            		// Co-parent and spouse boxes share a row with the box they link to, so both
            		// ends sit on top edges at the same y, and bezierDraw bends the curve 10
            		// pixels upward. Equal x means no curve is drawn.
            		if (aX2.get(i) > aX1.get(i))
                	{
            			bezierDraw(canvas, 3, X1, Y1, X2, Y2, Color.argb(127,0,100,0), true);
                	}
            		else if (aX2.get(i) < aX1.get(i))
            		{
            			bezierDraw(canvas, 3, X1, Y1, X2, Y2, Color.argb(127,0,100,0), true);
            		}
        		}
        	}
		}
		else
		{
        	if (i != 0)
        	{
        		if (aFather.get(i) <= -1 && aMother.get(i) <= -1 && aSpouse.get(i) <= -1)
        		{
                	// In the mirrored layout parents sit below their children, so the curve goes
                	// from the parent-side point up to this box's bottom edge.
                	bezierDraw(canvas, 3, X2, Y2, X1, Y1+boxH, Color.argb(127,0,100,0), false);
            		if (aX2.get(i) > aX1.get(i))
                	{
            			bezierDraw(canvas, 3, X1, Y1+boxH, X2, Y2, Color.argb(127,0,100,0), false);
                	}
            		else if (aX2.get(i) < aX1.get(i))
            		{
            			bezierDraw(canvas, 3, X1, Y1+boxH, X2, Y2, Color.argb(127,0,100,0), false);
            		}
        		}
        		else
        		{
            		if (aX2.get(i) > aX1.get(i))
                	{
            			// Row links in the mirrored layout join bottom edges, and bRibData false
            			// bends them 10 pixels downward.
            			bezierDraw(canvas, 3, X1, Y1+boxH, X2, Y2+boxH, Color.argb(127,0,100,0), false);
                	}
            		else if (aX2.get(i) < aX1.get(i))
            		{
            			bezierDraw(canvas, 3, X1, Y1+boxH, X2, Y2+boxH, Color.argb(127,0,100,0), false);
            		}
        		}
        	}
		}
		Bitmap scaledBit=null;
		// A blank name never looks for a photo; otherwise fotoPath plus the name plus ".jpg" is
		// loaded as a 64 by 64 picture when the file exists.
		if (sMan.trim().length() > 0)
		{
			String sFileFoto = GeneralValues.fotoPath + sMan +".jpg";
			File f = new File(sFileFoto);
			if (f.exists())
			{
				scaledBit  =  GeneralImage.getResizedBitmap(sFileFoto, 64, 64, 1);
			}
		}
		// The avatar is chosen by sex only when no photo was found or the photo could not be
		// loaded; the paint colors set here are overwritten before any text is drawn.
		if (scaledBit == null)
		{
			if (iSex == 0)
			{
				paint.setColor(Color.CYAN);
	            scaledBit  =  BitmapFactory.decodeResource(getResources(),R.drawable.avatar_man16);
			}
			else
				if (iSex == 1)
				{
					paint.setColor(Color.MAGENTA);
		            scaledBit  =  BitmapFactory.decodeResource(getResources(),R.drawable.avatar_woman16);
				}
				else
				{
					paint.setColor(Color.WHITE);
		            scaledBit  =  BitmapFactory.decodeResource(getResources(),R.drawable.avatar16);
				}
		}
		// The picture sits in the box's top-left corner, so the text starts at x+69, just right of
		// a 64-pixel picture.
		canvas.drawBitmap(scaledBit, X1, Y1, null);

		// bezierDraw leaves the shared paint in STROKE style with the connector color, so the fill
		// style, stroke width and text color must all be set again before the text.
		if (iSex == 0)
		{
			paint.setColor(Color.CYAN);
		}
		else
			if (iSex == 1)
			{
				paint.setColor(Color.MAGENTA);
			}
			else
			{
				paint.setColor(Color.GRAY);
			}
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextSize(12);
		// Four 15-pixel lines at y+15 to y+60 fit inside the 70-pixel box: three pieces that
		// GeneralUtils takes from the name, then the dates built from birth and death.
		canvas.drawText(GeneralUtils.OneName(sMan), X1+69, Y1+15, paint);
		canvas.drawText(GeneralUtils.TwoName(sMan), X1+69, Y1+30, paint);
		canvas.drawText(GeneralUtils.TreName(sMan), X1+69, Y1+45, paint);
		canvas.drawText(GeneralUtils.DateName(sBirth, sDeath), X1+69, Y1+60, paint);
	}
	treeImage.setImageBitmap(treeBitmap);
}
//========================================================

private void bezierDraw(Canvas canvas, int iThick,  int x1,  int y1,  int x2,  int y2, int color, boolean bRibData)
{
	// Draws one cubic Bézier from (x1,y1) to (x2,y2) with the shared paint, each control point
	// taken from its own end.
	Point startPoint;
	Point endPoint;
	Point oneControlPoint;
	Point twoControlPoint;
	Path path = new Path();

	startPoint =  new Point(x1, y1);
	endPoint =  new Point(x2, y2);
	oneControlPoint =  new Point(x1, y1);
	twoControlPoint =  new Point(x2, y2);

	// Every branch gives the same result: both control points sit 10 pixels left of their ends.
	if (x1 == x2)
	{
		oneControlPoint.x = x1 - 10;
		twoControlPoint.x = x2 - 10;
	}
	else
		if (x1 < x2)
	{
		oneControlPoint.x = x1 - 10;
		twoControlPoint.x = x2 - 10;
	}
	else
	{
		oneControlPoint.x = x1 - 10;
		twoControlPoint.x = x2 - 10;
	}

	// When both ends share a row, the control points move 10 pixels up (bRibData true) or down
	// (false), so the link arcs. For example, (100,50) to (320,50) with true uses controls (90,40)
	// and (310,40). With different y values the curve only leans left.
	if (y1 == y2)
	{
		if (bRibData)
		{
			oneControlPoint.y = y1 - 10;
			twoControlPoint.y = y2 - 10;
		}
		else
		{
			oneControlPoint.y = y1 + 10;
			twoControlPoint.y = y2 + 10;
		}
	}
	else
	{
		oneControlPoint.y = y1;
		twoControlPoint.y = y2;
	}

	// paint is the static object drawTree also uses; these settings stay in force after the call
	// returns.
	paint.setStyle(Paint.Style.STROKE);
	paint.setColor(color);
	paint.setStrokeWidth(iThick);

	path.reset();
	path.moveTo(startPoint.x,startPoint.y);
	path.cubicTo(oneControlPoint.x,oneControlPoint.y,twoControlPoint.x,
			twoControlPoint.y,endPoint.x,endPoint.y);
	canvas.drawPath(path, paint);
}
//========================================================
private class treeTouch implements View.OnTouchListener
{
    /**
     * matrix is the transform shown on the image; savedMatrix is its value when a gesture began,
     * so each move is applied to that base and does not build up from one event to the next.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * NONE ignores moves, DRAG pans with one finger, and ZOOM scales with two.
     */
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * The finger distance when the pinch began; the scale is always measured against it.
     */
    float oldDist = 1f;
    
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		ImageView view = (ImageView) v;
		// Dump touch event to log
		dumpEvent(event);
		Log.v("===", "=== onTouch.ACTION == " + event.getAction());
		
		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // Each press saves the current transform and touch point so that the following moves are
        // measured from them.
        case MotionEvent.ACTION_DOWN:
            // The runnable fires after 1000 ms unless ACTION_UP, a drag of more than 20 px or a
            // second finger removes it first.
            longPressHandler.postDelayed(longPressedRunnable, 1000);
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            break;
        case MotionEvent.ACTION_UP:
            longPressHandler.removeCallbacks(longPressedRunnable);
            // A press held past the delay is consumed as a menu request. Returning false leaves
            // the matrix below unchanged, and mode stays DRAG until the next event.
            if (isLongPressHandlerActivated)
            {
                Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
                isLongPressHandlerActivated = false;
                openOptionsMenu();
                return false;
            }
            else
            	mode = NONE;
            break;
		// Lifting either finger ends the gesture; further moves do nothing until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			longPressHandler.removeCallbacks(longPressedRunnable);
			oldDist = spacing(event);
			// Fingers 10 pixels apart or less are too close for a stable ratio, so the zoom does
			// not start and the mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// A move of 20 pixels or less still counts as a long press; for example, moving 12
				// by 16 pixels is exactly 20 and keeps the timer.
				if (Math.hypot(event.getX() - start.x, event.getY() - start.y) > 20) {
					longPressHandler.removeCallbacks(longPressedRunnable);
				}
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
			}
			else if (mode == ZOOM) {
				// For example, fingers 100 pixels apart at the start and 150 now give scale 1.5
				// around the saved midpoint; 50 would give 0.5.
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist); // setting the scaling of the
					// matrix...if scale > 1 means
					// zoom in...if scale < 1 means
					// zoom out
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// The transform is applied on every event, including the ones that leave it unchanged.
		view.setImageMatrix(matrix); // display the transformation on screen
		return true; // indicate event was handled
		}
		
		/** Build a text description of an event for debugging */
		private void dumpEvent(MotionEvent event) {
		// The array is indexed by the masked action code, so codes 0 to 9 have names.
		String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
		"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
		|| actionCode == MotionEvent.ACTION_POINTER_UP) {
		sb.append("(pid " ).append(
				action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		sb.append(")" );
		}
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) {
		sb.append("#" ).append(i);
		sb.append("(pid " ).append(event.getPointerId(i));
		sb.append(")=" ).append((int) event.getX(i));
		sb.append("," ).append((int) event.getY(i));
		if (i + 1 < event.getPointerCount())
		sb.append(";" );
		}
		sb.append("]" );
		}
		
		/** Determine the space between the first two fingers */
		private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so it needs two fingers down; it is called only on pointer down
		// or in ZOOM mode, and ZOOM is left once a finger lifts. For example, (0,0) and (30,40)
		// give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
		}
		
		/** Calculate the mid point of the first two fingers */
		private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
		}
	};

//========================================================
// Places the person, the other parents of his children and his remaining spouses
// in one row, and the children recursively in the row below; returns the last X used
public int ParentsChilds(int X1, int Y1, int X2, int Y2, String sMan, int ii, boolean bRibData)
{
	Log.d(TAG, "=== ParentsChilds = " + X1 + " : " + Y1 + " : " + X2 + " : " + Y2 + " : " + sMan);
	int startX = 0;
    // bRibData chooses the first side for a co-parent. true makes iStep start at 0 (even, right
    // first), and false makes it start at -1 (odd, left first); after that each placement switches
    // side.
    if(bRibData){startX = 0;} else {startX = -1;}
	int iStep = startX;

    // The person's spouse entry is a list of names separated by ":"; each name is cleaned by
    // GeneralUtils.newRzdChar and cut at its first "±". The names left over after the loop below
    // are drawn as spouses without children.
    String sSpouse =GeneralValues.listSpouse.get(ii);
    ArrayList<String> aValuSpouse = new ArrayList<String>();

    if (sSpouse.trim().length()>0)
    {
    	aValuSpouse.clear();
    	String[] spouses = sSpouse.split(":");
		for(int nn=0; nn< spouses.length; nn++)
		{
			String sRzdValu =  GeneralUtils.newRzdChar(spouses[nn]);
			int iPosRz = sRzdValu.indexOf("±");
			if (iPosRz != -1)
			{
				sRzdValu = sRzdValu.substring(0, iPosRz);
			}
			aValuSpouse.add(sRzdValu);
		}
    }

    // The person's own record comes first, so within each call the person precedes everyone placed
    // beside or below them. X2 and Y2 are the point the caller wants the connector to start from.
    AddInfo(ii, -1, -1, -1, X1, Y1, X2, Y2);

	// zX1 is the x of the last box placed in this subtree, zX2 that of the latest co-parent (or
	// the person at first), and XM and XW are the last boxes to the right and left, which the next
	// row link starts from.
	int zX1 = X1;
	int zX2 = X1;
	int XM = X1;
	int XW = X1;
	int YChild = Y1;
	int yNachP = -1;
	int nnStepM = 0;
	int nnStepW = 0;
	boolean bPrev = false;
	boolean bSekond = true;

    // Scans the whole person list for the children of person ii; a person whose gender matches
    // neither string has no children placed.
    for (int i=0; i<GeneralValues.listMans.size(); i++)
    {
    	String sName = null;
    	boolean bMan = false;
    	// A male person's children are those whose father entry GeneralUtils.parentPerson matches
    	// with sMan (a result above -1); their mother entry names the other parent. The female
    	// case is the same with the roles reversed.
    	if (GeneralValues.listGender.get(ii).equalsIgnoreCase(getResources().getString(R.string.gender_male))
    			&& GeneralUtils.parentPerson(sMan, GeneralValues.listFather.get(i)) > -1 && i != ii)
    	{
    		sName = GeneralValues.listMother.get(i);
    		bMan = true;
    	}

    	if (GeneralValues.listGender.get(ii).equalsIgnoreCase(getResources().getString(R.string.gender_female))
    			&& GeneralUtils.parentPerson(sMan, GeneralValues.listMother.get(i)) > -1 && i != ii)
    	{
    		sName = GeneralValues.listFather.get(i);
    		bMan = false;
    	}

    	if (sName != null)
		{
    		String[] sSpl1 = sName.split(":");
    		int iRod = yNachP;
    		for(int k=0; k<sSpl1.length; k++)
    		{
    			int iFind;
    			if (bMan)
    			{
    				iFind=GeneralUtils.iRetrMother(sSpl1[k]);
    			}
    			else
    			{
    				iFind=GeneralUtils.iRetrFather(sSpl1[k]);
    			}
    			// A name that cannot be found, or the same other parent as the previous child,
    			// adds no co-parent box; the child then links to the latest co-parent in zX2.
    			if (iFind <= -1 || yNachP == iFind)
    			{
    				continue;
    			}
    			iRod = iFind;

	    		//есть супруги уже добавлены тогда удаляем
	        	if (aValuSpouse.size()>0)
	        	{
	        		for(int p=0; p<aValuSpouse.size(); p++)
	        		{
	        			if (sSpl1[k].trim().equalsIgnoreCase(aValuSpouse.get(p)))
	        			{
	        				aValuSpouse.remove(p);
	        			}
	        		}
	        	}

   				// Boxes are 220 apart (200 wide plus a 20 gap). For example, with X1 = 30 the
   				// first co-parent goes to 250 when the slot at 470 in this row is free; otherwise
   				// it moves left in 220 steps, each time checking the row below at Y1+90.
   				if (((iStep & 1) == 0))
				{
   					nnStepM++;
					zX2 = X1 + (220 * nnStepM);
					if (EmptyXY(zX2+220, Y1))
					{
						bRibData = true;
					}
					else
					{
						nnStepM=nnStepM-1;
				        do
				        {
				        	nnStepW=nnStepW+1;
					        zX2 = X1 - (220 * nnStepW);
				        }
				        while (!EmptyXY(zX2, Y1+90));
				        bRibData=false;
					}
				}
				else
				{
			        nnStepW=nnStepW+1;
			        zX2 = X1 - (220 * nnStepW);
					if (EmptyXY(zX2-220, Y1))
					{
						bRibData=false;
					}
					else
					{
    			        nnStepW=nnStepW-1;
				        do
				        {
    			        	nnStepM=nnStepM+1;
	    					zX2 = X1 + (220 * nnStepM);
    			        }
				        while (!EmptyXY(zX2, Y1+90));
				        bRibData=true;
					}
				}
				// Switching iStep parity makes the next new co-parent try the other side first.
				iStep=iStep+1;

				if(bRibData)
				{
					// The co-parent's record links back to the last box on the same side (XM or
					// XW), and its aFather field holds ii, which drawTree reads as a row link.
					AddInfo(iRod, ii, -1, -1, zX2, Y1, XM, Y1);
					zX1=zX2;
					XM=zX1;
				}
				else
				{
					AddInfo(iRod, ii, -1, -1, zX2, Y1, XW, Y1);
					zX1=zX2;
					XW=zX1;
				}
				bPrev=false;
				// Only the first new other parent in a child's list gets a box.
				break;
    		}

			//дополнительная строка
			if (bSekond)
			{
				// Children go one row below, 90 pixels down (70 for the box plus a 20 gap), and
				// this step is taken only once for the whole call.
				YChild=YChild+90;
				bSekond=false;
			}

			// The first child after a new co-parent starts right under it. Each further child
			// starts 220 beyond where the last sibling's subtree ended, in the current direction.
			if (bPrev)
			{
				if (bRibData) {zX1=zX1+220;} else {zX1=zX1-220;}
			}
			else
			{
				bPrev=true;
			}

			// The child's connector starts from zX2 on this row. The recursion returns the last x
			// it used, so the next sibling does not overlap the whole subtree.
			zX1=ParentsChilds(zX1, YChild, zX2, Y1, GeneralValues.listMans.get(i), i, bRibData);
			yNachP=iRod;
		}
    }

    for (int j=0; j<aValuSpouse.size(); j++)
    {
    	if (aValuSpouse.get(j).trim().length() > 0)
    	{
    		int iSpouse=-1;
    		// Leftover spouses are looked up among mothers for a man (0) and among fathers for a
    		// woman (1); any other sex value finds none.
    		int iSex = GeneralUtils.SexPerson(ii, getResources());
    		if (iSex == 0) //man
    		{
    			iSpouse = GeneralUtils.iRetrMother(aValuSpouse.get(j));
    		}
    		else
    			if (iSex == 1) //woman
    			{
    				iSpouse = GeneralUtils.iRetrFather(aValuSpouse.get(j));
    			}

    		if (iSpouse > -1)
        	{
    			GeneralUtils.DateName(GeneralValues.listBirth.get(iSpouse), GeneralValues.listDeath.get(iSpouse));
    			// Each spouse is placed 220 beyond the last box, in the direction last used, and
    			// linked to the previous box on that side.
    			if(bRibData)
				{
        			zX1=zX1+220;
        			AddInfo(iSpouse, -1, -1, iSpouse, zX1, Y1, XM, Y1);
					XM=zX1;
				}
				else
				{
					zX1=zX1-220;
        			AddInfo(iSpouse, -1, -1, iSpouse, zX1, Y1, XW, Y1);
					XW=zX1;
				}
        	}
    	}
    }
    aValuSpouse.clear();

	// The bounds grow only from the x this call ends on and from its row; doInBackground turns
	// them into the bitmap size.
	if (minX > zX1){minX=zX1;}
	if (zX1 > maxX){maxX=zX1;}

	if (Y1 > GeneralValues.maxY){GeneralValues.maxY=Y1;}
	return zX1;
}
//========================================================
protected void AddInfo(int Index, int Father, int Mother, int Spouse, int X1, int Y1, int X2, int Y2)
{
// Appends one record to all eight lists together, so they always have the same length and index i
// describes the same box in each.
Log.d(TAG, "=== AddInfo = " + X1 + " : " + Y1 + " : " + X2 + " : " + Y2 + " : " + Index);
aMans.add(Index);
aFather.add(Father);
aMother.add(Mother);
aSpouse.add(Spouse);
aX1.add(X1);
aY1.add(Y1);
aX2.add(X2);
aY2.add(Y2);
}
//=======================================================
public boolean EmptyXY(int X, int Y)
{
// Matches only exact top-left corners. This is enough because every box x is 30 plus or minus a
// multiple of 220 and every row y is 20 plus a multiple of 90.
boolean bEmpty=true;
for (int i=0; i<aMans.size(); i++)
{
	if (X == aX1.get(i) && Y == aY1.get(i))
	{
		bEmpty=false;
		break;
	}
}
return bEmpty;
}
//=========================================================
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menu_tree, menu);
	return true;
}
//=========================================================
@Override
public final boolean onMenuItemSelected(int featureId, MenuItem item) {
	// Below API 18 the condensed title is converted to its String form before the selection is
	// passed on.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
	{
		if (item.getTitleCondensed()!=null) {
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}
	}
	return super.onMenuItemSelected(featureId, item);
}
//=========================================================
/** Handle the tree menu items */
@Override
public boolean onOptionsItemSelected(MenuItem item)
{
    switch (item.getItemId())
    {
	    case R.id.menu_jpeg:
	    	JpegDialog();
	        return true;
	    case R.id.menu_send:
	    	SendDialog();
	        return true;
	    case R.id.menu_prin:
	    	// Print, Facebook, Instagram and Twitter first write the current bitmap to
	    	// GeneralValues.fileJpeg, then go on whatever createJPEG returns.
	    	createJPEG(GeneralValues.fileJpeg);
	    	sendPrintIntent(GeneralValues.fileJpeg);
	    	return true;
	    case R.id.menu_face:
	    	createJPEG(GeneralValues.fileJpeg);
	    	createFacebookIntent(GeneralValues.fileJpeg);
	    	return true;
	    case R.id.menu_inst:
	    	// share to Instagram
	    	createJPEG(GeneralValues.fileJpeg);
	    	createInstagramIntent(GeneralValues.fileJpeg);
	    	return true;
	    case R.id.menu_twit:
	    	createJPEG(GeneralValues.fileJpeg);
	    	share("com.twitter.android",GeneralValues.fileJpeg);
	        return true;
	    }
	return super.onOptionsItemSelected(item);
}
//========================================================
public void JpegDialog()
{
	toast(getResources().getString(R.string.task_runing));
	String[] extensions = new String[]{"jpg"};
	Intent intent1 = new Intent();
	intent1.putExtra("type", 2);
	intent1.putExtra("mask", extensions);
	intent1.putExtra("path", GeneralValues.dlgPath);
	intent1.putExtra("temp", "treeall.jpg");
	intent1.setClass(this, FileBrowser.class);
	// FileBrowser starts at dlgPath with "jpg" files and the default name "treeall.jpg". The
	// chosen path comes back through onActivityResult under request code IDM_SAVE.
	startActivityForResult(intent1, GeneralConst.IDM_SAVE);

}
//========================================================
public void SendDialog()
{
	toast(getResources().getString(R.string.task_runing));
	// The attachment is the JPEG just written to GeneralValues.fileJpeg.
	createJPEG(GeneralValues.fileJpeg);
    ArrayList<Uri> imageUris = new ArrayList<Uri>();
    // The file is shared through a FileProvider content URI with the authority
    // "androidx.multidex.provider", and the read grant below lets the receiving app open it.
    imageUris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.fileJpeg)));
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("text/html");
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
    // The list always holds one URI here, so the intent is always turned into
    // ACTION_SEND_MULTIPLE.
    if(imageUris.size() > 0){
        emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
    }
    startActivity(Intent.createChooser(emailIntent, "Email:"));
}
//========================================================
@Override
protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {

if (resultCode == Activity.RESULT_OK) {
	Bundle extras = data.getExtras();
	String nameFile = extras.getString("file");
	if (data != null) {
		switch (requestCode)
		{
			case GeneralConst.IDM_SAVE:
				// Only the save request is handled: the tree is written to the "file" path that
				// FileBrowser returned.
				createJPEG(nameFile);
				break;
		}
	}
}
}

//=========================================================
public boolean createJPEG(String fileJpg)
{
	// Returns false on success and true when there is no bitmap or the write failed; a failed
	// write is shown as a toast. Any existing file is deleted first, and quality is 90.
	boolean bError=true;

	toast(fileJpg);
	
	if (treeBitmap != null)
	{
		try
		{
			// The write uses try-with-resources, so the stream is closed even when compress
			// throws.
			File f = new File(fileJpg);
			if(f.exists()) f.delete();
			try (OutputStream fOut = new FileOutputStream(f))
			{
				treeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
			}
			bError=false;
		} catch (Exception e) { toast(getResources().getString(R.string.msg_unable_save_file) + fileJpg); }
	}
	return bError;
}
//=========================================================
public void createFacebookIntent(String sFile)
{
	toast(getResources().getString(R.string.task_runing));
	Intent intent = new Intent();
	intent.putExtra("foto", sFile);
	intent.putExtra("video", "");
	intent.setClass(this, MyFacebook.class);
	startActivity(intent);
}
//=========================================================
public void createInstagramIntent(String sFile)
{
	toast(getResources().getString(R.string.task_runing));
	String type = "image/*";
	// Instagram counts as installed when it has a launch intent; otherwise its store page opens in
	// a new task.
	if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null)
	{
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setPackage("com.instagram.android");
		try
		{
			// Inserting the image into MediaStore yields a content URI for Instagram. On
			// FileNotFoundException or a null URI the intent is sent without a stream.
			String path = MediaStore.Images.Media.insertImage(
					getContentResolver(), sFile, getResources().getString(R.string.app_name) , getResources().getString(R.string.app_market));
			if (path != null)
			{
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		share.setType(type);
		startActivity(share);
	}
	else
	{
		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
		startActivity(goToMarket);
	}
}
//=========================================================
public void share(String shareIn, String sFile)
{
	toast(getResources().getString(R.string.task_runing));
    try
    {
	    // A package without a launch intent opens its store page instead.
	    if (getPackageManager().getLaunchIntentForPackage(shareIn) != null)
	    {
	    final List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    final Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("image/*");
	    final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
	    if (!activities.isEmpty())
	    {
	        for (final ResolveInfo resolveInfo : activities)
	        {
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("image/*");
	            if (resolveInfo.activityInfo.packageName.toLowerCase().contains(shareIn)
	                    || resolveInfo.activityInfo.name.toLowerCase().contains(shareIn)) // We found the activity now assign the info....
	            {
	                targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
	                targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
	                targetedShareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(sFile)));
	                targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
	                targetedShareIntents.add(targetedShareIntent);
	            }
	        }
            // The first matching intent becomes the chooser's main target and the rest are offered
            // as initial intents. With no match, remove(0) throws and the empty catch below ends
            // the share without opening anything.
            final Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
	    }
	}
	else
	{
		final Intent goToMkt = new Intent(Intent.ACTION_VIEW);
		goToMkt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMkt.setData(Uri.parse("market://details?id=" + shareIn));
		startActivity(goToMkt);
	    }
    }
    catch (final Exception e1)
    {

    }
}
//=========================================================
public void sendPrintIntent(String jpegFile) {
	toast(getResources().getString(R.string.task_runing));
	Uri uri = Uri.parse("file://"+ jpegFile);
	Intent printDialog = new Intent(this, PrintDialogActivity.class);
	printDialog.setDataAndType(uri, "text/html");
	printDialog.putExtra("print", "FamilyTree");
	startActivity(printDialog);
}
//=========================================================
	public void toast(String text){
		// Uses the application context, so the toast does not hold a reference to this activity.
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
//=========================================================

    private class AsyncTaskRunner extends AsyncTask<String, String, String>
	{
    	/**
    	 * cur is never changed, so the single progress update always reports 1.
    	 */
    	private int cur;
		private String resp;
		 ProgressDialog progressDialog;

		   @Override
		   protected String doInBackground(String... params)
		   {
				Log.d(TAG, "doInBackground");
		    	publishProgress(String.valueOf(cur+1));
		    	// Lays out the whole tree from (30, 20) with root index selectView, placing to the
		    	// right first, and fills the parallel lists.
		    	ParentsChilds(30, 20, 0, 0, sMans, GeneralValues.selectView, true);
		    	// Adds two box widths of margin. For example, minX -410 and maxX 470 give a span
		    	// of 880 and a width of 1280. The height gets two box heights, so a last row at
		    	// 200 becomes 340.
		    	if (GeneralValues.maxX < -minX+maxX)
		    	{
			    	GeneralValues.maxX = -minX+maxX+(boxW*2);
		    	}
		    	GeneralValues.maxY=GeneralValues.maxY+(boxH*2);

				 return resp;
		   }

		   @Override
		   protected void onPostExecute(String result)
		   {
					Log.d(TAG, "onPostExecute");
		      // execution of result of Long time consuming operation
				   GeneralValues.runWork = false;
				   if (progressDialog.isShowing())
				   {
					   progressDialog.dismiss();
				   }
		    	// Drawing needs the finished lists and bounds, so it runs here on the main thread.
		    	drawTree();
		   }

		   @Override
		   protected void onPreExecute()
		   {
					Log.d(TAG, "onPreExecute");
			   GeneralValues.runWork=true;
				// The dialog is cancelable, but cancelling it only closes it; the layout task
				// keeps running and still draws when done.
				progressDialog = new ProgressDialog(TreeGUpPersonActivity.this);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(context.getResources().getString(R.string.task_runing));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(false);
				progressDialog.setProgress(0);
				progressDialog.show();
		   }


		   @Override
		   protected void onProgressUpdate(String... text)
		   {
			  progressDialog.setProgress(Integer.parseInt(text[0]));
		   }
	}

	private static String TAG="=====";
	/**
	 * The static view, bitmap, context, paint and rectangle are shared by all instances of this
	 * screen; each new onCreate or drawTree replaces them.
	 */
	private static ImageView treeImage;
	private static Bitmap treeBitmap;

	private static Context context;
	public static Resources resources;

    /**
     * A single shared paint is reused for boxes, curves and text; each use sets the style, color
     * and stroke it needs.
     */
    private static Paint paint;
    private static RectF rect;

	// Per screen: a layout still running for a screen replaced on rotation keeps its own lists.
	private ArrayList<Integer> aMans;
	private ArrayList<Integer> aFather;
	private ArrayList<Integer> aMother;
	private ArrayList<Integer> aSpouse;
	private ArrayList<Integer> aX1;
	private ArrayList<Integer> aX2;
	private ArrayList<Integer> aY1;
	private ArrayList<Integer> aY2;
	private int minX, maxX;

	/**
	 * Static, so a later opening overwrites it before its layout runs.
	 */
	private static String sMans;

	/**
	 * Box size used by drawTree and by the bounds margins; the 220 and 90 spacings in
	 * ParentsChilds are these plus a 20-pixel gap.
	 */
	private static int boxW = 200;
	private static int boxH = 70;
	private static int deltaW = 15;
	private static int deltaH = 15;

	private static boolean testError=false;

}
