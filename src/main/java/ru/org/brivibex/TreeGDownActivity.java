/*
 * Shows the family tree as one bitmap. On create, an AsyncTask runs TreeBuildTask.layoutDown off
 * the UI thread. When it completes, drawTree paints one box per entry of TreeBuildTask's parallel
 * lists onto a canvas sized GeneralValues.maxX by maxY and puts it in the image view. The menu
 * actions turn that bitmap into a JPEG through createJPEG and pass the file on to sharing,
 * printing, mail or a save dialog whose answer returns in onActivityResult. The image view, bitmap
 * and paint are static fields that drawTree, bezierDraw and createJPEG share, and an AdMob banner
 * follows the activity's resume, pause and destroy.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

import core.RefreshRunnable;
import core.TreeBuildTask;
import core.TreeTouchListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap form of TreeDownActivity: the branch of every root (no father and no mother listed),
 * the roots side by side, laid out by TreeBuildTask.layoutDown and drawn as TreeGUpPersonActivity
 * draws its boxes and links.
 */
public class TreeGDownActivity extends Activity {

	private static String TAG = "=====";
	/**
	 * Static, so it holds the view of the most recently created instance; drawTree always draws
	 * into that one.
	 */
	private static ImageView treeImage;
	/**
	 * Null until the first drawTree; while it is null, createJPEG writes nothing and reports
	 * failure.
	 */
	private static Bitmap treeBitmap;
	/**
	 * Recreated in each drawTree and reused by bezierDraw, which changes its style, color and
	 * width; drawTree therefore sets them again before each frame and again before the text.
	 */
	private static Paint paint;
	private static RectF rect;

	/**
	 * Both are handed to TreeTouchListener in onCreate; the activity itself posts nothing to them.
	 */
	final Handler longPressHandler = new Handler();
	final RefreshRunnable longPressedRunnable = new RefreshRunnable();

	private AdView adView;

	/**
	 * The view and touch listener are set before the task starts, because onPostExecute calls
	 * drawTree, which writes into treeImage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tree);
		setTitle(getResources().getString(R.string.title_branch));

		treeImage = (ImageView) findViewById(R.id.imageView1);
		treeImage.setOnTouchListener(new TreeTouchListener(this, longPressHandler, longPressedRunnable));

		// Until onPostExecute runs, treeBitmap is null or still holds a tree drawn by an earlier
		// instance, since it is static.
		new AsyncTaskRunner().execute();

		//--- AdMob -----------------------------
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		// The ad unit id comes from resources; the banner is appended to the layout below the tree
		// view.
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);
		final AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check covers an onCreate that did not reach the banner setup.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			// The banner is paused before super.onPause, and in onDestroy it is destroyed before
			// super.onDestroy.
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
	 * drawTree
	 * Each box in a green frame with the photo (or the avatar of the sex) and the name in three
	 * lines over the dates; a child hangs by a curve from its parent's row, from below that box,
	 * or from above it when the tree is turned over.
	 */
	private void drawTree() {
		Log.d(TAG, "=== drawTree() = " + GeneralValues.maxX + " : " + GeneralValues.maxY);
		// The canvas size comes from GeneralValues.maxX and maxY, and anything placed beyond it is
		// clipped; ARGB_8888 takes 4 bytes per pixel, so for example 2000 by 1500 pixels needs
		// 12,000,000 bytes.
		treeBitmap = Bitmap.createBitmap(GeneralValues.maxX, GeneralValues.maxY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(treeBitmap);
		canvas.drawColor(Color.WHITE);
		paint = new Paint();
		int boxW = TreeBuildTask.boxW;
		int boxH = TreeBuildTask.boxH;
		// aMans, aX1, aY1 and aLink are read with the same index i: the person index into the
		// GeneralValues lists, the box's top-left corner, and the index of the box it hangs from.
		for (int i = 0; i < TreeBuildTask.aMans.size(); i++) {
			int m = TreeBuildTask.aMans.get(i);
			int X1 = TreeBuildTask.aX1.get(i);
			int Y1 = TreeBuildTask.aY1.get(i);
			int link = TreeBuildTask.aLink.get(i);
			// 0 selects the man's avatar and cyan text, 1 the woman's avatar and magenta text, and
			// any other value the plain avatar and gray text.
			int iSex = GeneralUtils.SexPerson(m, getResources());
			String sMan = GeneralValues.listMans.get(m);

			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			rect = new RectF(X1, Y1, X1 + boxW, Y1 + boxH);
			canvas.drawRoundRect(rect, 10, 10, paint);
			// link indexes the same position lists; a negative value means the box has no parent
			// box, so no curve is drawn.
			if (link >= 0) {
				int X2 = TreeBuildTask.aX1.get(link);
				int Y2 = TreeBuildTask.aY1.get(link);
				// With typeDirectTree 0, the curve runs from the parent's bottom edge to the
				// child's top edge; with boxH 80, a parent at Y2 100 and a child at Y1 300 give
				// (X2,180) to (X1,300). Otherwise it runs from the parent's top edge to the
				// child's bottom edge.
				if (GeneralValues.typeDirectTree == 0) {
					bezierDraw(canvas, X2, Y2 + boxH, X1, Y1);
				} else {
					bezierDraw(canvas, X2, Y2, X1, Y1 + boxH);
				}
			}
			Bitmap scaledBit = null;
			// A blank name skips the lookup; otherwise the photo is fotoPath plus the name plus
			// .jpg, for example "Ivanov Ivan.jpg" in that folder.
			if (sMan.trim().length() > 0) {
				String sFileFoto = GeneralValues.fotoPath + sMan + ".jpg";
				if (new File(sFileFoto).exists()) {
					scaledBit = GeneralImage.getResizedBitmap(sFileFoto, 64, 64, 1);
				}
			}
			// Also taken when the resize gave no bitmap, so every box gets an image.
			if (scaledBit == null) {
				scaledBit = BitmapFactory.decodeResource(getResources(),
						iSex == 0 ? R.drawable.avatar_man16 : iSex == 1 ? R.drawable.avatar_woman16 : R.drawable.avatar16);
			}
			// The picture sits at the box's top-left corner, and the text starts at X1 + 69, five
			// pixels right of a 64-pixel photo.
			canvas.drawBitmap(scaledBit, X1, Y1, null);

			paint.setColor(iSex == 0 ? Color.CYAN : iSex == 1 ? Color.MAGENTA : Color.GRAY);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
			paint.setTextSize(12);
			// At text size 12 the four lines sit 15 pixels apart, from Y1 + 15 down to Y1 + 60.
			canvas.drawText(GeneralUtils.OneName(sMan), X1 + 69, Y1 + 15, paint);
			canvas.drawText(GeneralUtils.TwoName(sMan), X1 + 69, Y1 + 30, paint);
			canvas.drawText(GeneralUtils.TreName(sMan), X1 + 69, Y1 + 45, paint);
			// The birth and death dates are taken by person index m, not by box index i.
			canvas.drawText(GeneralUtils.DateName(GeneralValues.listBirth.get(m), GeneralValues.listDeath.get(m)), X1 + 69, Y1 + 60, paint);
		}
		treeImage.setImageBitmap(treeBitmap);
	}

	/** TreeGUpPersonActivity's curve between two rows: control points 10 to the left of each end. */
	private void bezierDraw(Canvas canvas, int x1, int y1, int x2, int y2) {
		Path path = new Path();
		paint.setStyle(Paint.Style.STROKE);
		// Dark green at alpha 127 of 255, so crossing curves and frames show through.
		paint.setColor(Color.argb(127, 0, 100, 0));
		paint.setStrokeWidth(3);
		path.moveTo(x1, y1);
		// Each control point is 10 pixels left of its end at that end's height; from (100,180) to
		// (300,300) the controls are (90,180) and (290,300), so the curve leaves and arrives
		// horizontally.
		path.cubicTo(x1 - 10, y1, x2 - 10, y2, x2, y2);
		canvas.drawPath(path, paint);
	}

	@Override   //Создастся меню
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);
		return true;
	}

	@Override  // обработка событий меню
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Each share item first writes the bitmap to GeneralValues.fileJpeg and then hands on
			// that path.
			case R.id.menu_face:
				createJPEG(GeneralValues.fileJpeg);
				createFacebookIntent(GeneralValues.fileJpeg);
				return true;
			case R.id.menu_inst:
				createJPEG(GeneralValues.fileJpeg);
				createInstagramIntent(GeneralValues.fileJpeg);
				return true;
			case R.id.menu_jpeg:
				// This item only opens the file browser; the save happens later in
				// onActivityResult.
				JpegDialog();
				return true;
			case R.id.menu_prin:
				createJPEG(GeneralValues.fileJpeg);
				sendPrintIntent(GeneralValues.fileJpeg);
				return true;
			case R.id.menu_send:
				// SendDialog writes the JPEG itself before building the mail intent.
				SendDialog();
				return true;
			case R.id.menu_twit:
				createJPEG(GeneralValues.fileJpeg);
				share("com.twitter.android", GeneralValues.fileJpeg);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The file browser for the JPEG's name; onActivityResult saves it under request code IDM_SAVE. */
	public void JpegDialog() {
		toast(getResources().getString(R.string.task_runing));
		String[] maskName = {"jpg"};
		Intent intent = new Intent();
		// Type 2 is also the value ZipExport sends when it asks FileBrowser for a file to write;
		// treeall.jpg is the suggested name.
		intent.putExtra("type", 2);
		intent.putExtra("mask", maskName);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treeall.jpg");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	public void SendDialog() {
		toast(getResources().getString(R.string.task_runing));
		createJPEG(GeneralValues.fileJpeg);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// The file is exposed through the FileProvider authority androidx.multidex.provider; the
		// read-grant flag below lets the receiving app open the URI.
		uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.fileJpeg)));
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/html");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(intent, "Email:"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the save request is handled; FileBrowser returns the chosen path in the "file"
		// extra.
		if (resultCode == RESULT_OK && requestCode == GeneralConst.IDM_SAVE) {
			createJPEG(data.getExtras().getString("file"));
		}
	}

	/**
	 * Saves the tree bitmap as JPEG
	 * @return true on failure
	 */
	public boolean createJPEG(String fileJpeg) {
		// Starts as failure and turns false only after the stream has closed without an exception,
		// so a null bitmap also returns true.
		boolean error = true;
		toast(fileJpeg);
		if (treeBitmap != null) {
			try {
				File file = new File(fileJpeg);
				// An existing file is removed before the new stream opens it.
				if (file.exists()) {
					file.delete();
				}
				// Try-with-resources closes the stream on error as well; JPEG quality is 90 of
				// 100.
				try (OutputStream outStream = new FileOutputStream(file)) {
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
		Intent facebook = new Intent();
		// MyFacebook gets the picture path in "foto" and an empty "video".
		facebook.putExtra("foto", fileJpeg);
		facebook.putExtra("video", "");
		facebook.setClass(this, MyFacebook.class);
		startActivity(facebook);
	}

	/** Shares the JPEG through the MediaStore to Instagram, or opens its store page. */
	public void createInstagramIntent(String fileJpeg) {
		toast(getResources().getString(R.string.task_runing));
		// A null launch intent means Instagram is not installed, so its store page opens instead.
		if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setPackage("com.instagram.android");
			try {
				// insertImage copies the file into the MediaStore and returns a content URI string
				// or null; the share starts either way, with the stream attached only when a URI
				// came back.
				String link = MediaStore.Images.Media.insertImage(getContentResolver(), fileJpeg,
						getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
				if (link != null) share.putExtra(Intent.EXTRA_STREAM, Uri.parse(link));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			share.setType("image/*");
			startActivity(share);
		} else {
			Intent intents = new Intent(Intent.ACTION_VIEW);
			intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intents.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(intents);
		}
	}

	/**
	 * Shares the JPEG to the activities whose package or name contains Name, the first as the
	 * chooser's intent; opens the store page when the app is not installed.
	 */
	public void share(String Name, String temp) {
		toast(getResources().getString(R.string.task_runing));
		try {
			if (getPackageManager().getLaunchIntentForPackage(Name) != null) {
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				for (ResolveInfo info : getPackageManager().queryIntentActivities(share, 0)) {
					if (info.activityInfo.packageName.toLowerCase().contains(Name) || info.activityInfo.name.toLowerCase().contains(Name)) {
						Intent targetedShare = new Intent(Intent.ACTION_SEND);
						targetedShare.setType("image/*");
						targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
						targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(temp)));
						targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				// The first match becomes the chooser's main intent and the rest become its
				// initial intents; with no match, remove(0) throws, the catch below takes it, and
				// nothing starts.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				startActivity(chooserIntent);
			} else {
				Intent intents = new Intent(Intent.ACTION_VIEW);
				intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setData(Uri.parse("market://details?id=" + Name));
				startActivity(intents);
			}
		} catch (Exception cnfe) { }
	}

	public void sendPrintIntent(String fJpeg) {
		toast(getResources().getString(R.string.task_runing));
		Intent print = new Intent(this, PrintDialogActivity.class);
		print.setDataAndType(Uri.parse("file://" + fJpeg), "text/html");
		print.putExtra("print", "FamilyTree");
		startActivity(print);
	}

	public void toast(String strMessage) {
		// The application context is used, so the toast does not depend on this activity staying
		// alive.
		Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lays out every root's branch in the background, then draws on the UI thread; the menu
	 * actions have no bitmap to save until then.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "=== doInBackground");
			// drawTree reads TreeBuildTask's static lists afterwards on the UI thread, so drawing
			// waits for this call to return.
			TreeBuildTask.layoutDown(getResources());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "=== onPostExecute");
			// Cleared here after being set in onPreExecute, so runWork is true exactly while the
			// layout runs.
			GeneralValues.runWork = false;
			// The dialog is cancelable, so the user may already have closed it; the check avoids
			// dismissing it twice.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			drawTree();
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "=== onPreExecute");
			GeneralValues.runWork = true;
			progressDialog = new ProgressDialog(TreeGDownActivity.this);
			// Cancelling only closes the dialog; the task still runs and draws when it ends.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getResources().getString(R.string.task_runing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}
}
