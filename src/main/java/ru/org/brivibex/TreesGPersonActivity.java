/*
 * Shows a family tree image built from a starting person and lets the user save, share or print
 * it. onCreate reads the person id, resets the shared static lists and the GeneralValues maxima,
 * attaches a TreeTouchListener, starts a TreeBuildTask and adds a banner ad. The static drawing
 * helpers read pointX and pointY by person index and draw links on a given canvas. Each menu
 * action first writes treeBitmap as a JPEG to GeneralValues.fileJpeg or to a chosen path, then
 * hands that file to another activity.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

import core.TreeTouchListener;
import core.TreeBuildTask;
import core.RefreshRunnable;

public class TreesGPersonActivity extends Activity {
	
	/**
	 * Taken from the intent extra "mans" in onCreate.
	 */
	public static String              personId; /*идентификатор исходной персоны*/
	public static ArrayList           personIds;/*массив со списком идентификаторов*/
	/**
	 * pointX and pointY are read with the same person index, so the two lists must stay aligned
	 * entry for entry; an X of 0 marks a person whose links are skipped.
	 */
	public static ArrayList           pointX;   /*массив с координатами X*/
	public static ArrayList           pointY;   /*массив с координатами Y*/
	public static ArrayList           personNames;
	public static int                 personCount;
	public static ImageView           treeView;
	public static Bitmap              treeBitmap;
	/**
	 * Created with the activity and passed, together with refreshTask, to the touch listener.
	 */
	public final  Handler     handler = new Handler();
	public static int                 spacing = 15;
	public static Paint	               linePaint;
	public static RectF               bounds;
	public static Resources           resources;
	/**
	 * Reset to "" in onCreate; appendLog only ever grows it.
	 */
	public static String logBuffer;
	public static int counter;	
	public TreesGPersonActivity activity;
	public               AdView adView;
	
	/**
	 * Draws a line from the bottom of the parent's box down to the top of the child's box; a box is
	 * taken to be 70 pixels tall.
	 */
	public static void drawLinkFromBelow(Canvas canvas, int parent, int child, boolean onSort) {

		// A link is drawn only when both ends have a non-zero X.
		if ((Integer)pointX.get(parent) == 0)
			return;

		if ((Integer)pointX.get(child) == 0)
			return;		
		
		// Magenta by default, cyan when onSort is true.
		int color = Color.MAGENTA;
			if (onSort) color = Color.CYAN;
			
		int x1 = (Integer)pointX.get(parent);
		// Starts at the bottom edge of the parent's box, e.g. pointY 100 gives y1 = 170.
		int y1 = (Integer)pointY.get(parent)+70;
		int x2 = (Integer)pointX.get(child);
		int y2 = (Integer)pointY.get(child);

		// The paint is shared static state, so style, colour and width are set again on every call
		// before drawing.
		linePaint.setStyle ( Style.STROKE );
		linePaint.setColor ( color );
		linePaint.setStrokeWidth(2);
		canvas.drawLine(x1, y1, x2, y2, linePaint);
	}

	/**
	 * The reverse of drawLinkFromBelow: it goes from the top of the parent's box to the bottom
	 * edge of the child's.
	 */
	public static void drawLinkToBelow(Canvas canvas, int parent, int child, boolean onSort) {

		if ((Integer)pointX.get(parent) == 0)
			return;

		if ((Integer)pointX.get(child) == 0)
			return;
		
		int color = Color.MAGENTA;
			if (onSort) color = Color.CYAN;
		
		int x1 = (Integer)pointX.get(parent);
		// Starts at the top edge of the parent's box.
		int y1 = (Integer)pointY.get(parent);
		int x2 = (Integer)pointX.get(child);
		// Ends at the bottom edge of the child's box, e.g. pointY 300 gives y2 = 370.
		int y2 = (Integer)pointY.get(child)+70;
		
		linePaint.setStyle ( Style.STROKE );
		linePaint.setColor ( color );
		linePaint.setStrokeWidth(2);
		canvas.drawLine(x1, y1, x2, y2, linePaint);
	}
	
	public static void appendLog(String text) {
		// Joins with no separator, and each call builds a new string, so cost grows with the
		// buffer's length.
		logBuffer = logBuffer + "" + text;
	}
	
	public final RefreshRunnable refreshTask = new RefreshRunnable();

	/**
	 * Writes the current tree as a JPEG at quality 90, replacing any file already at the path. If
	 * no tree bitmap exists yet, nothing is written. A write error is shown as a toast.
	 */
	public final void saveBitmapToFile(String path) {
		
		// The path is shown even when no bitmap exists and nothing is written.
		showToast(path);
		
		if (treeBitmap != null) {
			try {
				
				File file = new File(path);
				// Any existing file is deleted before the new stream is opened.
				if (file.exists()) file.delete();			
				// try-with-resources closes the stream even if compress throws; the exception then
				// reaches the catch below.
				try (OutputStream stream = new FileOutputStream(file)) {
					treeBitmap.compress(CompressFormat.JPEG, 90, stream);
					stream.flush();
				}
				
			} catch (Exception e) {
				showToast(getResources().getString(R.string.msg_unable_save_file) + path);
		     }
		}
		
	}

	public final void showToast(String text) {	
		
		final Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
		
	}	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tree);
		activity = this;
		resources = getResources();
		logBuffer = "";
		treeView = (ImageView)findViewById(R.id.imageView1);
		treeView.setOnTouchListener(new TreeTouchListener(this, handler, refreshTask));
		// Reads the starting person id under the key "mans".
		Bundle b = getIntent().getExtras();
		personId = b.getString("mans");
		// Fresh lists on each create, replacing those left by any earlier instance, since the
		// fields are static.
		personIds = new ArrayList();
		pointX = new ArrayList();
		pointY = new ArrayList();
		personNames = new ArrayList();		
		GeneralValues.maxX = 0;
		GeneralValues.maxY = 0;		
		// Started only after the lists and GeneralValues maxima are reset, so the task begins from
		// empty state.
		new TreeBuildTask(this).execute();
		
		// The banner is created in code, given its unit id from resources and appended to the
		// layout with id linearLayout.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);
		final AdRequest params = new AdRequest.Builder().build();
		adView.loadAd(params);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);
		return true;
	}	
	
	@Override
	public void onDestroy() {
		// The ad view follows the activity lifecycle: destroyed and paused before super, resumed
		// after it.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
	  if (adView != null) adView.pause();
	  super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
	}	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Only delegates; menu handling happens in onOptionsItemSelected.
		return super.onMenuItemSelected(featureId, item);
	}	
	
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Each handled case returns true; any other id falls through to super.
	switch (item.getItemId()) {
	    
	    case R.id.menu_face:

		// The tree is written to the shared path first, then that path goes to MyFacebook as
		// "foto" with an empty "video".
		saveBitmapToFile(GeneralValues.fileJpeg);
		Intent facebook = new Intent(this, MyFacebook.class);
		facebook.putExtra("foto", GeneralValues.fileJpeg);
		facebook.putExtra("video", "");
		startActivity(facebook);
		return true;

	    case R.id.menu_inst:
	    case R.id.menu_twit:
		
		// Twitter is shared the same way as Instagram, by its package.
		String pkg = item.getItemId() == R.id.menu_inst ? "com.instagram.android" : "com.twitter.android";
		saveBitmapToFile(GeneralValues.fileJpeg);
		String filename = GeneralValues.fileJpeg;
			
		showToast(getResources().getString(R.string.task_runing));
		
		Intent shareIntent;
		PackageManager pm = getPackageManager();
		// Returns null when the package has no launchable activity.
		Intent packageIntent = pm.getLaunchIntentForPackage(pkg);
		
		// If the app is not installed, its store page is opened instead.
		if (packageIntent != null) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setPackage(pkg);
					try {
						// Copies the file into the media store with app_name as title and
						// app_market as description; throws FileNotFoundException if the file is
						// absent, in which case the intent is sent with no stream.
						String link = MediaStore.Images.Media.insertImage(getContentResolver(),filename, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
						// null when the media store takes no image; then no stream is sent.
						if (link != null) shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(link));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					shareIntent.setType("image/*");
				startActivity(shareIntent);
			} else {
				final Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=" + pkg));				
				startActivity(i);
			}
		    		
		return true;
	    
	    case R.id.menu_send:
		
		showToast(getResources().getString(R.string.task_runing));
		Uri contentUri = null;
		File shareFile = null;		
		
		saveBitmapToFile(GeneralValues.fileJpeg);
		
		try {
			shareFile = new File(GeneralValues.fileJpeg);
			// From Android N on, a FileProvider content URI with authority
			// "androidx.multidex.provider" is used; earlier versions get a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				contentUri = FileProvider.getUriForFile(getApplicationContext(), "androidx.multidex.provider", shareFile);
			} else {
				contentUri = Uri.fromFile(shareFile);			
			}
		} catch (Exception ex) {
			Log.v("===", "=== e === " + ex);
			// On any failure the URI is null, and the send intent below is still started.
			contentUri = null;
		}		
		
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// Typed as text/plain even though a file stream is attached.
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,  getResources().getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);/*путь к файлу*/
			// The chooser carries the title "Email:".
			startActivity(Intent.createChooser(sendIntent, "Email:"));
			
		} catch (Exception e) {
			Log.v("===", "=== e === " + e);
		}

		return true;

	case R.id.menu_jpeg:

		showToast(getResources().getString(R.string.task_runing));
		
		String[] mask1 = {"jpg"};
		
		Intent dialogIntent = new Intent();
		// FileBrowser gets type 2, a jpg-only mask, the last dialog path and "treeall.jpg" as the
		// default name; its result comes back under IDM_SAVE.
		dialogIntent.putExtra("type", 2);
			dialogIntent.putExtra("mask", mask1);
			dialogIntent.putExtra("path", GeneralValues.dlgPath);
		    dialogIntent.putExtra("temp", "treeall.jpg");
			dialogIntent.setClass(this, FileBrowser.class);
		startActivityForResult(dialogIntent, GeneralConst.IDM_SAVE);
		return true;		
		
	
	case R.id.menu_prin:

		saveBitmapToFile(GeneralValues.fileJpeg);
		String printFile = GeneralValues.fileJpeg;
		showToast(getResources().getString(R.string.task_runing));
			
			Uri u = Uri.parse("file://" + printFile);
			Intent intent = new Intent(TreesGPersonActivity.this, PrintDialogActivity.class);
			intent.setDataAndType(u, "text/html");
			intent.putExtra("print", "FamilyTree");
		startActivity(intent);
				
		return true;

	default:
	  return super.onOptionsItemSelected(item);
	}
}


@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only an OK result is handled; the chosen path is read from the "file" extra.
    if (resultCode == Activity.RESULT_OK) {
        final Bundle extras = data.getExtras();
        String fileSelected = extras.getString("file");
		
			// Only the IDM_SAVE request writes the tree to the chosen path.
			if (requestCode == GeneralConst.IDM_SAVE) {
				
				saveBitmapToFile(fileSelected);
			}
			
    }
}


}
