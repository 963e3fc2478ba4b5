/*
 * Builds a ring chart of descendants for every person with no recorded parents, then lets the user
 * pan, pinch-zoom, save and share it as a JPEG. On create, a background task walks the shared
 * GeneralValues lists. For each parentless root it calls ParentsHi recursively, collecting person
 * indices per generation into aPeoples. It flattens these into one allPeoples string per root and
 * grows GeneralValues.maxX and maxY to fit. When the task ends, drawRing renders every root's
 * rings into one bitmap on the UI thread, and createJPEG writes nothing until that bitmap exists.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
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

public class RingGAllActivity extends Activity {

	private static String TAG = "=====";
	Context context;
	/**
	 * Side length in pixels that photos are resized to before the root's photo is drawn.
	 */
	private static final int sizeIcon = 64;
	/**
	 * Text size in pixels. Only textDraw sets it on the shared paint, and drawRing calls textDraw
	 * for each root before any ring text, so the later measureText calls on ring names use this
	 * size too.
	 */
	private static final int sizeText = 14;
	private static final int boxH  = 70;   // Высота кружка
	private static final int boxW  = 200;  // Ширина прямоуголника
	/**
	 * Ring spacing: generation j is drawn on a circle of radius 35*j + 70, e.g. 105 for children
	 * and 140 for grandchildren.
	 */
	private static final int radius  = boxH/2;  // Radius
	private static ImageView treeImage;
	/**
	 * Result of drawRing and the source of every JPEG written by createJPEG; null until a bitmap
	 * of positive size has been created.
	 */
	private static Bitmap treeBitmap;
	private static Paint paint;
	private static RectF rect;
	/**
	 * Current generation depth during ParentsHi recursion. doInBackground resets it to 0 before
	 * each root; each call raises it before visiting children and lowers it on return.
	 */
	private static int level;
	// Per screen: a task still walking for a screen replaced on rotation keeps its own lists.
	private ArrayList<String> aPeoples;
	/**
	 * One entry per root, generations joined by ':' and indices within a generation by ';', e.g.
	 * "3;:5;7;:9;:" for root 3, children 5 and 7 and grandchild 9.
	 */
	private ArrayList<String> allPeoples;

	private static String sMans;

	/**
	 * Set by longPressedRunnable once a touch has been held long enough; the touch listener reads
	 * and clears it on release.
	 */
	private boolean isLongPressHandlerActivated = false;
	/**
	 * Created with the activity, so it posts to the main thread, where the touch listener also
	 * runs.
	 */
	final Handler longPressHandler = new Handler();

	private AdView adView;

	Runnable longPressedRunnable = new Runnable() {
		@Override
		public void run() {
			isLongPressHandlerActivated = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.view_tree); 
        setTitle(getResources().getString(R.string.title_ring));

		context = this;
		treeImage = (ImageView) findViewById(R.id.imageView1);
		treeImage.setOnTouchListener(new treeTouch());
		// Both lists must exist before the task starts, since doInBackground and ParentsHi fill
		// them.
		aPeoples = new ArrayList<String>();
		allPeoples = new ArrayList<String>();

		// The scan runs off the UI thread; drawing happens in onPostExecute.
		new AsyncTaskRunner().execute();

		//--- AdMob -----------------------------
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
 
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout); 
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		final AdRequest request = new AdRequest.Builder().build();
	    adView.loadAd(request);

	}
	
	@Override
	public void onResume() {
		super.onResume();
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

	/**
	 * drawRing
	 * рисуем генеалогическое дерево
	 */
	private void drawRing() {
		// Canvas size is the widest root and the summed band heights computed by doInBackground.
		int sizeW   = GeneralValues.maxX;
		int sizeH   = GeneralValues.maxY;

		// create bitmap screen capture, shrinking the height while memory runs out; with no root
		// drawn (size 0) or no height left there is no bitmap and nothing to draw
		treeBitmap = null;
		Boolean error = sizeW > 0 && sizeH > 0;
		// Each OutOfMemoryError drops 100 px of height and retries, e.g. 400x1000 then 400x900;
		// bands below the cut are clipped.
		while (error) {
			try {
				error = false;
				treeBitmap = Bitmap.createBitmap(sizeW, sizeH, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError ex) {
				sizeH = sizeH - 100;
				error = sizeW > 0 && sizeH > 0;
				treeBitmap = null;
			}
		}
		if (treeBitmap == null) {
			return;
		}


		Canvas canvas = new Canvas(treeBitmap);
		String name;
		int sex;
		paint = new Paint();
		canvas.drawColor(Color.WHITE);

		Rect bounds = new Rect();

		int xS;
		int yS = 50; // ofset Y
		// Each allPeoples entry is one root's band, stacked below the previous one.
		for (int i = 0; i < allPeoples.size(); i++) {
			Log.d(TAG, "=== allPeoples = " + allPeoples.get(i));
			if (allPeoples.get(i).trim().length() > 0) {
				String[] arrStr = allPeoples.get(i).split(":");
				// split drops trailing empty strings, so a root with no descendants ("3;:") yields
				// one group and is skipped here, although doInBackground already reserved space
				// for it.
				if (arrStr.length > 1) {
					// Ring centre: for n generations xS = 35n + 70, and yS moves down by the same
					// amount, so the outer ring of radius 35(n-1) + 70 stays inside. E.g. n = 3
					// gives centre x 175, rings at 105 and 140, and a 350 px band after the second
					// step below.
					xS = (arrStr.length * radius) + boxH;
					yS = yS + (arrStr.length * radius) + boxH;
					float xF = 0;

					for (int j = 0; j < arrStr.length; j++) {
						Log.d(TAG, "=== peoples = " + arrStr[j]);
						if (arrStr[j].trim().length() > 0) {
							xF = 0;
							int ofX = 0;
							int ofY = 0;

							String[] arrDist = arrStr[j].split(";");
							for (int k = 0; k < arrDist.length; k++) {
								if (arrDist[k].trim().length() > 0) {
									int m = 0;
									// A non-numeric index falls back to person 0.
									try {
										m = Integer.parseInt(arrDist[k]);
									} catch (NumberFormatException nfe) {
									}
									name = GeneralValues.listMans.get(m);
									String datePers = GeneralUtils.DateName(GeneralValues.listBirth.get(m),

											GeneralValues.listDeath.get(m));
									// Sex 0 draws in cyan, 1 in magenta, anything else in gray.
									int color = Color.GRAY;
									sex = GeneralUtils.SexPerson(m, getResources());
									if (sex == 0) {
										color = Color.CYAN;
									}
									if (sex == 1) {
										color = Color.MAGENTA;
									}
									Bitmap bitmapLoad = null;
									// The photo is loaded from fotoPath + name + ".jpg" when that
									// file exists, but only the root (j == 0) draws it.
									if (name.trim().length() > 0) {   // read foto
										String fileJpeg = GeneralValues.fotoPath + name + ".jpg";
										File file = new File(fileJpeg);
										if (file.exists()) {
											bitmapLoad = GeneralImage.getResizedBitmap(fileJpeg, sizeIcon, sizeIcon, 1);
										}
									}
									if (j==0) {
										ofX = xS;
										ofY = yS;
										if (bitmapLoad != null) {
											// Top-left of the photo sits 35 px left of and 70 px
											// above the centre.
											canvas.drawBitmap(bitmapLoad, xS-(boxH/2), yS-(boxH), paint);
										}

										String fio1 = GeneralUtils.OneName(name);
										String fio2 = GeneralUtils.TwoName(name);
										String fio3 = GeneralUtils.TreName(name);
										textDraw(canvas, fio1, ofX, ofY, color);
										textDraw(canvas, fio2, ofX, ofY + sizeText, color);
										textDraw(canvas, fio3, ofX, ofY + sizeText + sizeText, color);
										textDraw(canvas, datePers , ofX, ofY + sizeText + sizeText + sizeText, color);
									} else {
										// Descendants go along their generation's circle. xF is
										// the distance along the circle where this name starts; it
										// resets to 0 per generation, so names of one generation
										// follow each other round the ring.
										textRDraw(canvas, name, xS, yS, radius*j+boxH, color, xF, 10);
										// Date on the same circle at the same start, with a larger
										// offset (30 against 10) so it sits on its own line apart
										// from the name.
										textR1Draw(canvas, datePers, xS, yS, radius*j+boxH, color, xF, 30);
										name = name + "   ";
										paint.getTextBounds(name, 0, name.length(), bounds);
										// Advance by the width of the name plus three spaces so
										// the next name starts after a gap.
										xF = xF + paint.measureText(name);
									}

								}
							}
						}
					}
				  	// Second half of the band height, so the next root's centre lands below this
				  	// root's rings.
				  	yS = yS + (arrStr.length * radius) + boxH;
				}
			}
		}
		treeImage.setImageBitmap(treeBitmap);
	}

	/**
	 * Encodes one person index as a generation-list item, e.g. 7 gives "7;".
	 */
	public static String DrawMenRingG(int m) {
		return m+";";
	}

    /** Draw text
     * @param canvas
     * @param name
     * @param x
     * @param y
     * @param color
     */
    private void textDraw(Canvas canvas, String name, int x, int y, int color) {
		// Centres text horizontally on x by shifting it left by half its measured width, and
		// vertically by adding half its bound height; e.g. a 60 px wide name at x 175 starts at
		// 145.
		Rect bounds = new Rect();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1f);
		paint.setTextSize(sizeText);
		paint.getTextBounds(name, 0, name.length(), bounds);
		canvas.drawText(name, x - ((paint.measureText(name) / 2.0f )), y + (bounds.height() / 2.0f), paint);
    }

    /**
     * Draws text along a clockwise circle centred at (x1, y1), starting xF along the path and
     * shifted off the ring by vOffset, then strokes the circle itself in green at 3 px. Each
     * descendant's name calls this, so a ring is stroked once per name on it.
     */
    private void textRDraw(Canvas canvas, String text, int x1, int y1, int ringRadius, int color, float xF, float vOffset) {
		Path arcPath = new Path();
		paint.setStrokeWidth(1f);
		arcPath.addCircle(x1,y1,ringRadius, Path.Direction.CW);
		arcPath.offset(0, 0);
		// paint is shared: each text draw sets FILL, and the STROKE below is for the ring only.
		paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
		canvas.drawTextOnPath(text, arcPath,xF, vOffset, paint);

		// Leaves the paint in green STROKE; every text draw sets FILL and its colour again.
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(3f);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(arcPath, paint);


	}

	/**
	 * Same text placement as textRDraw without stroking the ring; used for dates.
	 */
	private void textR1Draw(Canvas canvas, String text, int x1, int y1, int ringRadius, int color, float xF, float vOffset) {
		Path arcPath = new Path();
		paint.setStrokeWidth(1f);
		arcPath.addCircle(x1,y1,ringRadius, Path.Direction.CW);
		arcPath.offset(0, 0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawTextOnPath(text, arcPath,xF, vOffset, paint);
	}

	/**
	 * Records person m at the current level, then recurses one level deeper into each person whose
	 * father list (when m has sex 0) or mother list (sex 1) names namePerson. List entries can
	 * hold several names split on ':' and are compared ignoring case. A person with any other sex
	 * value gets no descendants. Precondition: aPeoples has an element at level, which the caller
	 * ensures by adding "" first. The i != m check keeps a person from being counted as their own
	 * child.
	 */
	public void ParentsHi(String namePerson, int m) {
		String sMen;
		String[] arrStr = null;

		// ===== correct array ======
		aPeoples.set(level,(aPeoples.get(level) + DrawMenRingG(m)));
		level++;
		// Each call adds the slot for the next level, so the deepest slot created stays empty.
		if (aPeoples.size() <= level) {
			aPeoples.add("");
		}
		for (int i = 0; i < GeneralValues.listMans.size(); i++) {

			// linkTree
			if (GeneralUtils.SexPerson(m, getResources()) == 0) {
				sMen = GeneralValues.listFather.get(i);
				arrStr = sMen.split(":");
				for (int j = 0; j < arrStr.length; j++) {
					if (arrStr[j].equalsIgnoreCase(namePerson) && i != m) {
						ParentsHi(GeneralValues.listMans.get(i), i);
					}
				}
			}
			if (GeneralUtils.SexPerson(m,getResources()) == 1) {
				sMen = GeneralValues.listMother.get(i);
				arrStr = sMen.split(":");
				for (int j = 0; j < arrStr.length; j++) {
					if (arrStr[j].equalsIgnoreCase(namePerson) && i != m) {
						ParentsHi(GeneralValues.listMans.get(i), i);
					}
				}
			}
		}
		// Restores the depth so the caller's later children are appended at the caller's level.
		level--;
		return;
	}

	@Override   //Создастся меню
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);
		return true;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Below API 18, the condensed title is replaced by its String form before normal handling.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (item.getTitleCondensed() != null) {
				item.setTitleCondensed(item.getTitleCondensed().toString());
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override  // обработка событий меню
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Share items first write the bitmap to GeneralValues.fileJpeg so the target receives
			// the current chart.
			case R.id.menu_face:
				createJPEG(GeneralValues.fileJpeg);
				createFacebookIntent(GeneralValues.fileJpeg);
				return true;
			case R.id.menu_inst:
				createJPEG(GeneralValues.fileJpeg);
				createInstagramIntent(GeneralValues.fileJpeg);
				return true;
			case R.id.menu_jpeg:
				JpegDialog();
				return true;
			case R.id.menu_prin:
				createJPEG(GeneralValues.fileJpeg);
				sendPrintIntent(GeneralValues.fileJpeg);
				return true;
			case R.id.menu_send:
				SendDialog();
				return true;
			case R.id.menu_twit:
				createJPEG(GeneralValues.fileJpeg);
				share("com.twitter.android", GeneralValues.fileJpeg);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * JpegDialog
	 */
	public void JpegDialog() {
		// Opens FileBrowser with type 2, a .jpg mask, start folder dlgPath and suggested name
		// treeall.jpg; the chosen path comes back to onActivityResult, which writes the JPEG
		// there.
		toast(getResources().getString(R.string.task_runing));
		String[] maskName = {"jpg"};
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		intent.putExtra("mask", maskName);
		intent.putExtra("path",GeneralValues.dlgPath);
		intent.putExtra("temp","treeall.jpg");
		intent.setClass(RingGAllActivity.this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	/** SendDialog
	 */
	public void SendDialog() {
		toast(getResources().getString(R.string.task_runing));
		createJPEG(GeneralValues.fileJpeg);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Content URI from FileProvider with authority androidx.multidex.provider; the read-grant
		// flag below lets the receiving app open it.
		uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.fileJpeg)));
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"FamilyTree");
		// The list holds one URI here, so the intent is sent as ACTION_SEND_MULTIPLE with an
		// ArrayList stream.
		if(uris.size()>0){
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
		}
		startActivity(Intent.createChooser(intent,"Email:"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code IDM_SAVE is the one JpegDialog starts the file browser with.
		if (resultCode == RESULT_OK) {
			// On RESULT_OK, the result must carry a "file" extra with the target path.
			Bundle extras = data.getExtras();
			String temp = extras.getString("file");
			if (requestCode == GeneralConst.IDM_SAVE) {
				createJPEG(temp);
			}
		}
	}
	
	/**
	 * Saves the tree bitmap as JPEG
	 * @param fileJpeg
	 * @return true on failure
	 */
	public boolean createJPEG(String fileJpeg) {

		// Starts as failure, so a null bitmap returns true without touching the file.
		boolean error = true;
		toast(fileJpeg);
		if (treeBitmap != null) {
			
			// create local file JPEG screen capture
			try {
				File file = new File(fileJpeg);
				// An existing file is removed before writing; if deleting or writing throws, a
				// toast names the path and true is returned.
				if (file.exists()) {
					file.delete();				
				}
		        try (OutputStream outStream = new FileOutputStream(file)) {
		        	// JPEG quality 90; try-with-resources closes the stream even if compress
		        	// throws.
		        	treeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
		        	outStream.flush();
		        }
				error = false;
				
			} catch (Exception ex) {
				toast(getResources().getString(R.string.msg_unable_save_file) + fileJpeg);
			}
		}
		return error;
	}

	public void createFacebookIntent(String fileJpeg) {
		toast(getResources().getString(R.string.task_runing));
		// Passes the JPEG path as "foto" and an empty "video" to MyFacebook.
		Intent facebook = new Intent();
		facebook.putExtra("foto",fileJpeg);
		facebook.putExtra("video","");
		facebook.setClass(this, MyFacebook.class);
		startActivity(facebook);
	}

	public void createInstagramIntent(String fileJpeg) {   
		toast(getResources().getString(R.string.task_runing));
        boolean installed_app = false;
	    // If Instagram can be launched, the image is copied into the media store and sent straight
	    // to that package; otherwise its market page opens.
	    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
	    if (launchIntent != null) {	    	
	    	// Create the Intent from our image id
	    	Intent share = new Intent();
	    	share.setAction(Intent.ACTION_SEND);

	    	share.setPackage("com.instagram.android");
	    	try {
	    		String link = MediaStore.Images.Media.insertImage(getContentResolver(), fileJpeg, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
	    		// insertImage gives null when the media store takes no image; then no stream is sent.
	    		if (link != null) {
	    			share.putExtra(Intent.EXTRA_STREAM, Uri.parse(link));
	    		}
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    	}
	    	// Marks that the share was started, so the store fallback below runs only when no
	    	// launch intent was found.
	    	installed_app = true;
	    	share.setType("image/*");
	    	startActivity(share);
	    }
	    if (installed_app == false) { 
			String pkg = "com.instagram.android";
			Intent intents = new Intent(Intent.ACTION_VIEW);
			intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intents.setData(Uri.parse("market://details?id=" + pkg));
			startActivity(intents);
	    }
	}
	
	/**
	 * If app Name can be launched, this keeps only the image ACTION_SEND handlers whose lowercased
	 * package or activity name contains Name, so Name must be lowercase to match. It offers them
	 * in a chooser, the first as main intent and the rest as initial intents. If the app is
	 * missing, its market page opens instead.
	 */
	public void share(String Name,String temp){
		toast(getResources().getString(R.string.task_runing));
		try {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(Name);
			if (launchIntent != null) {
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/*");
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
						targetedShare.setType("image/*");
						if (info.activityInfo.packageName.toLowerCase().contains(Name) || info.activityInfo.name.toLowerCase().contains(Name)) {
							targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
							targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(temp)));
							targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							targetedShare.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targetedShare);
						}
					}
					// With no matching handler, remove(0) throws and the outer catch ends the
					// method without starting anything.
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
					startActivity(chooserIntent);
				}
			} else {
				Intent intents = new Intent(Intent.ACTION_VIEW);
				intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setData(Uri.parse("market://details?id=" + Name));
				startActivity(intents);
			}
		} catch (Exception cnfe) { }
	}

	/** Create print intent
	 * 
	 * @param fJpeg
	 */
	public void sendPrintIntent(String fJpeg) {
		toast(getResources().getString(R.string.task_runing));
		Uri uri =  Uri.parse("file://"+fJpeg);
		Intent print = new Intent(this, PrintDialogActivity.class);
		print.setDataAndType(uri,"text/html");
        print.putExtra("print", "FamilyTree");
        startActivity(print);
	}
	
	/**
	 * Shows a short toast
	 * @param strMessage
	 */
	public void toast(String strMessage) {
		Toast toast = Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT);
		toast.show();
	}


	/**
	 * Pans and pinch-zooms the tree image by rebuilding its image matrix on every event, and turns
	 * a long press into the options menu.
	 */
	private class treeTouch implements View.OnTouchListener
    {
		/**
		 * matrix is the current transform and savedMatrix a snapshot taken when a drag or pinch
		 * starts. Each move rebuilds from the snapshot plus the total change since then, so steps
		 * do not accumulate.
		 */
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();

		// We can be in one of these 3 states
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		int mode = NONE;

		// Remember some things for zooming
		PointF start = new PointF();
		PointF mid = new PointF();
		/**
		 * Finger distance when the pinch started; the divisor for the scale.
		 */
		float oldDist = 1f;

		@Override
		public boolean onTouch(View v, MotionEvent event)
        {
        	ImageView view = (ImageView) v;
			dumpEvent(event);
			Log.v("===", "=== onTouch.ACTION == " + event.getAction());

			// Handle touch events here...
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					// A press held 1000 ms sets the flag. On release it opens the options menu
					// instead of ending a drag. A drag of more than 20 px or a second finger
					// cancels it first.
					longPressHandler.postDelayed(longPressedRunnable, 1000);
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;

				case MotionEvent.ACTION_UP:
					longPressHandler.removeCallbacks(longPressedRunnable);
					if (isLongPressHandlerActivated) {
						Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
						isLongPressHandlerActivated = false;
						openOptionsMenu();
						return false; // halt the motion event
					}
					// fall through
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					longPressHandler.removeCallbacks(longPressedRunnable);
					oldDist = spacing(event);
					// A pinch starts only when the fingers are more than 10 px apart, which keeps
					// oldDist away from zero.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// Moving more than 20 px from the touch-down point, e.g. 15 and 16 px on
						// the axes (hypot 21.9), cancels the pending long press.
						if (Math.hypot(event.getX() - start.x, event.getY() - start.y) > 20) {
							longPressHandler.removeCallbacks(longPressedRunnable);
						}
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
					} else if (mode == ZOOM) {
						// pinch zooming
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// E.g. fingers 100 px apart at the start and 150 now give scale 1.5
							// around the midpoint.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
			}

			// Runs after every event except a long-press release, which returns before this.
			view.setImageMatrix(matrix); // display the transformation on screen

			return true;
			// indicate event was handled
		}

		/**
		 * Describe an event as text
		 * @param event
		 */
		private void dumpEvent(MotionEvent event) {
			// Builds text like "event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=120,300;#1(pid
			// 1)=200,310]", naming the masked action code and listing every pointer's index, id
			// and position.
			String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
					"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
			StringBuilder sb = new StringBuilder();
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			sb.append("event ACTION_" ).append(names[actionCode]);
			if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
				sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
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

		/**
		 * Determine the space between the first two fingers
		 * @param event
		 * @return
		 */
		private float spacing(MotionEvent event) {
			// Needs two pointers; e.g. fingers at (0,0) and (30,40) are 50 px apart.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float)Math.sqrt(x * x + y * y);
		}

		/**
		 * Calculate the mid point of the first two fingers
		 * @param point
		 * @param event
		 */
		private void midPoint(PointF point, MotionEvent event) {
			// Average of the first two pointers' coordinates, the fixed point of the pinch scale.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
    }


	/**
	 * Scans people into aPeoples and allPeoples and computes the canvas size off the UI thread,
	 * behind a spinner; onPostExecute then draws on the UI thread. GeneralValues.runWork is true
	 * while the scan runs.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		private String resp;
		private int cur;
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "=== doInBackground");
			// Sizes start over on each run: width grows to the widest root, and height sums every
			// root's band.
			GeneralValues.maxX   = 0;
			// drawRing's first band starts at y 50.
			GeneralValues.maxY   = 50;
			int xMaxL;
			for (int i = 0; i < GeneralValues.listMans.size(); i++)
			{
				publishProgress("" + i);
				// Only people whose father and mother lists are both blank become roots.
				if ((GeneralValues.listFather.get(i).trim().length() == 0) &&
						(GeneralValues.listMother.get(i).trim().length() == 0))
				{
					// --- set tree DB --------------------------------
					String sAPeoples;
					// treeGender 0 takes roots of both sex values, 1 only sex 0, and 2 only sex 1.
					if (GeneralValues.treeGender == 0 || GeneralValues.treeGender == 1) {
						if (GeneralUtils.SexPerson(i, getResources())  == 0) {
							level = 0;
							sMans = GeneralValues.listMans.get(i);
							// Slot for level 0, which ParentsHi appends the root to.
							aPeoples.add("");
							ParentsHi(sMans, i);
	
							// Non-empty generations are joined with ':'. Width and band height are
							// both aPeoples.size()*70 + 70; e.g. size 4 (three generations plus
							// the empty deepest slot) gives 350 px.
							if (aPeoples.size() > 1) {
								sAPeoples = "";
								for (int j = 0; j < aPeoples.size(); j++) {
									if (aPeoples.get(j).trim().length() > 0) {
										sAPeoples = (sAPeoples + aPeoples.get(j) + ":");
									}
								}
								allPeoples.add(sAPeoples);
								xMaxL = (aPeoples.size()*radius)*2+boxH;
								if (GeneralValues.maxX < xMaxL) {
									GeneralValues.maxX = xMaxL;
								}
								GeneralValues.maxY = GeneralValues.maxY + (aPeoples.size()*radius)*2+boxH;
							}
							// Cleared so the next root starts from an empty list.
							aPeoples.clear();
						}
					}
					// --- set tree DB --------------------------------
					if (GeneralValues.treeGender == 0 || GeneralValues.treeGender == 2) {
						if ( GeneralUtils.SexPerson(i, getResources())  == 1) {
							level = 0;
							sMans = GeneralValues.listMans.get(i);
							aPeoples.add("");
							ParentsHi(sMans, i);
	
							if (aPeoples.size() > 1) {
								sAPeoples = "";
								for (int j = 0; j < aPeoples.size(); j++) {
									if (aPeoples.get(j).trim().length() > 0) {
										sAPeoples = (sAPeoples + aPeoples.get(j) + ":");
									}
								}
								allPeoples.add(sAPeoples);
								xMaxL = (aPeoples.size()*radius)*2+boxH;
								if (GeneralValues.maxX < xMaxL) {
									GeneralValues.maxX = xMaxL;
								}
								GeneralValues.maxY = GeneralValues.maxY + (aPeoples.size()*radius)*2+boxH;
							}
							aPeoples.clear();
						}
					}
				}
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "=== onPostExecute - ");
			// The flag is cleared and the spinner dismissed before the bitmap is drawn.
			GeneralValues.runWork = false;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			drawRing();
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "=== onPreExecute");
			GeneralValues.runWork = true;
	        progressDialog = new ProgressDialog(RingGAllActivity.this);
	        progressDialog.setCancelable(true);
			progressDialog.setMessage(context.getResources().getString(R.string.task_runing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... text) {
			// Progress is the index of the person being scanned.
			progressDialog.setProgress(Integer.parseInt((text[0])));
		}

	}

}
