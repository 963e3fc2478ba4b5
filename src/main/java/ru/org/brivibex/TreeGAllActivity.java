package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class TreeGAllActivity extends Activity {
	public final Handler handler = new Handler();
	public final RefreshRunnable refresher = new RefreshRunnable();
	public AdView adView;
	/**
	 * births to deaths are copied from the GeneralValues person lists in onCreate: names from
	 * listMans, fathers and mothers from the two parent lists listFather and listMother, spouses
	 * from listSpouse, sexes from listGender, and births and deaths from listBirth and listDeath (the
	 * dates under a name). xs and ys hold the drawn positions under the same indexes: the centre
	 * and top of a box, 0 for a person not drawn. boxes holds the drawn boxes and lines the drawn
	 * links as {parent, child, selected}.
	 */
	public static ArrayList births;
	public static ArrayList fathers;
	public static ArrayList names;
	public static ArrayList mothers;
	public static ArrayList spouses;
	public static ArrayList sexes;
	public static ArrayList deaths;
	public static ArrayList xs;
	public static ArrayList ys;
	public static int offsetX;
	public static int offsetY;
	public static int gap = 15;
	public static Paint paint;
	public static RectF rect;
	public static ImageView imageView;
	public static Bitmap bitmap;
	public static TreeGAllActivity instance;
	public static Resources resources;
	public static String log;
	public static int count;
	public static ArrayList boxes;
	public static ArrayList lines;

	/**
	 * Skipped when either person has x equal to 0. The line runs from 70 pixels below the parent's y
	 * to the child's y. It is cyan when selected and magenta otherwise.
	 */
	public static void drawParentLine(Canvas canvas, int parent, int child, boolean selected) {
		if ((Integer) xs.get(parent) == 0) {
			return;
		}
		if ((Integer) xs.get(child) == 0) {
			return;
		}
		int color = Color.MAGENTA;
		if (selected) {
			color = Color.CYAN;
		}
		int x1 = (Integer) xs.get(parent);
		int y1 = (Integer) ys.get(parent) + 70;
		int x2 = (Integer) xs.get(child);
		int y2 = (Integer) ys.get(child);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(2);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * Mirror of drawParentLine. Here the 70-pixel offset is added to the child's y instead of the
	 * parent's.
	 */
	public static void drawChildLine(Canvas canvas, int parent, int child, boolean selected) {
		if ((Integer) xs.get(parent) == 0) {
			return;
		}
		if ((Integer) xs.get(child) == 0) {
			return;
		}
		int color = Color.MAGENTA;
		if (selected) {
			color = Color.CYAN;
		}
		int x1 = (Integer) xs.get(parent);
		int y1 = (Integer) ys.get(parent);
		int x2 = (Integer) xs.get(child);
		int y2 = (Integer) ys.get(child) + 70;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(2);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public static void appendLog(String msg) {
		log += msg;
	}

	/**
	 * Case-insensitive match that returns the first hit. A blank name or no match gives -1.
	 */
	public static int indexOfName(String name) {
		int index = -1;
		if (name.trim().length() > 0) {
			for (int i = 0; i < names.size(); i++) {
				String currentName = (String) names.get(i);
				if (currentName.equalsIgnoreCase(name)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Writes the already built bitmap as a JPEG at quality 90, replacing any existing file.
	 * Nothing is written while the bitmap is still null.
	 */
	public final void saveJpeg(String fileName) {
		toast(fileName);
		if (bitmap != null) {
			try {
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
				try (FileOutputStream fos = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
				}
			} catch (Exception e) {
				toast(getResources().getString(R.string.msg_unable_save_file) + fileName);
			}
		}
	}

	public final void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tree);
		instance = this;
		resources = getResources();
		// images
		imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setOnTouchListener(new TreeTouchListener(this, handler, refresher));
		// lists
		boxes = new ArrayList();
		xs = new ArrayList();
		ys = new ArrayList();
		lines = new ArrayList();
		log = "";
		// Shallow copies, so later changes to the person lists do not alter the tree being built.
		births = new ArrayList(GeneralValues.listBirth);
		fathers = new ArrayList(GeneralValues.listFather);
		names = new ArrayList(GeneralValues.listMans);
		mothers = new ArrayList(GeneralValues.listMother);
		spouses = new ArrayList(GeneralValues.listSpouse);
		sexes = new ArrayList(GeneralValues.listGender);
		deaths = new ArrayList(GeneralValues.listDeath);
		GeneralValues.maxX = 0;
		GeneralValues.maxY = 0;
		// The build runs in the background, so the bitmap may still be null when a menu item is
		// used.
		new TreeBuildTask(this).execute();
		// ad
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		((LinearLayout) findViewById(R.id.linearLayout)).addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_face: {
			saveJpeg(GeneralValues.fileJpeg);
			Intent facebook = new Intent(this, MyFacebook.class);
			facebook.putExtra("foto", GeneralValues.fileJpeg);
			facebook.putExtra("video", "");
			startActivity(facebook);
		}
			break;
		case R.id.menu_inst:
		case R.id.menu_twit: {
			// Twitter is shared the same way as Instagram, by its package.
			String pkg = item.getItemId() == R.id.menu_inst ? "com.instagram.android" : "com.twitter.android";
			// The image is saved first because MediaStore.insertImage reads it from
			// GeneralValues.fileJpeg.
			saveJpeg(GeneralValues.fileJpeg);
			String fileName = GeneralValues.fileJpeg;

			toast(getResources().getString(R.string.task_runing));
			PackageManager packMan = getPackageManager();
			boolean installed = packMan.getLaunchIntentForPackage(pkg) != null;
			// Create the share Intent
			if (installed) {
				Intent share = new Intent("android.intent.action.SEND");
				share.setPackage(pkg);
				// Add the URI to the Intent.
				try {
					String link = MediaStore.Images.Media.insertImage(getContentResolver(), fileName,
							getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
					// null when the media store takes no image; then no stream is sent.
					if (link != null) {
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse(link));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				share.setType("image/*");
				// Broadcast the Intent.
				startActivity(share);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + pkg));
				startActivity(intent);
			}
		}
			break;
		case R.id.menu_jpeg: {
			toast(getResources().getString(R.string.task_runing));
			final String[] mask = new String[] { "jpg" };
			Intent dialogIntent = new Intent();
			dialogIntent.putExtra("type", 2);
			dialogIntent.putExtra("mask", mask);
			dialogIntent.putExtra("path", GeneralValues.dlgPath);
			dialogIntent.putExtra("temp", "treeall.jpg");
			dialogIntent.setClass(this, FileBrowser.class);
			// Request code 104 is the one onActivityResult handles by saving the JPEG to the
			// chosen path.
			startActivityForResult(dialogIntent, GeneralConst.IDM_SAVE);
		}
			break;
		case R.id.menu_prin: {
			saveJpeg(GeneralValues.fileJpeg);
			String fileName = GeneralValues.fileJpeg;
			toast(getResources().getString(R.string.task_runing));
			Uri file = Uri.parse("file://" + fileName);
			Intent printIntent = new Intent(this, PrintDialogActivity.class);
			printIntent.setDataAndType(file, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
		}
			break;
		case R.id.menu_send: {
			toast(getResources().getString(R.string.task_runing));
			saveJpeg(GeneralValues.fileJpeg);
			Uri uri = null;
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					uri = Uri.fromFile(new File(GeneralValues.fileJpeg));
				} else {
					uri = FileProvider.getUriForFile(getApplicationContext(), "androidx.multidex.provider",
							new File(GeneralValues.fileJpeg));
				}
			} catch (Exception e) {
				Log.v("===", "=== e === " + e);
			}
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(sendIntent, "Email:"));
			} catch (Exception e) {
				Log.v("===", "=== e === " + e);
			}
		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String fileName = extras.getString("file");
			switch (requestCode) {
			case GeneralConst.IDM_SAVE:
				saveJpeg(fileName);
				break;
			default:
			}
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_tree, menu);
		return true;
	}

	@Override
	public final void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public final void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
