/*
 * Runs a TaskTreeAll in the background, loads the HTML it leaves in GeneralValues.fileTemp into a
 * WebView, and lets the user save it, export it as JPEG, mail it, print it or share the picture.
 * onCreate builds the WebView, progress dialog and task manager, which may take over a task kept
 * from the previous instance; onStart starts a fresh task only when none is running, and
 * onTaskComplete then reads the file once, guarded by GeneralValues.runDone. The static html
 * string is the shared state that the menu handlers, save and restore all read or write. File
 * choices go through FileBrowser, using the menu IDs as request codes, and finish in
 * onActivityResult.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import asynctaskmanager.tree.AsyncTaskTreeAllManager;
import asynctaskmanager.tree.OnTaskTreeAllCompleteListener;
import asynctaskmanager.tree.TaskTreeAll;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import core.ProgressWebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the whole tree as HTML in a WebView. The HTML comes from TaskTreeAll and is kept in the
 * static html field, which is saved and restored across recreation.
 */
public class TreesAllActivity extends Activity implements OnTaskTreeAllCompleteListener {
	/**
	 * Static and set in onCreate, so saveJpeg and onRestoreInstanceState only work after onCreate
	 * has run in the current instance.
	 */
	public static WebView webView;
	/**
	 * Appended to line by line in onTaskComplete and reset in onCreate; the save, send and print
	 * actions all write out this string.
	 */
	public static String html = "";
	public static String tail;
	public static String result;
	/**
	 * Scratch index shared by the send and print branches; it holds no value between calls.
	 */
	public static int imgIndex;
	public static String line = "";
	public static File outFile;
	public static FileWriter outWriter;
	public static String treeJpgPath;
	public static String message = "";
	/**
	 * Activity-private preferences, passed to TaskTreeAll and read back under the key "note" once
	 * the task completes.
	 */
	public static SharedPreferences prefs;
	public AsyncTaskTreeAllManager treeTask;
	public ProgressDialog progressDialog;
	public AdView adView;

	/**
	 * Draws the WebView into a GeneralValues.maxX by GeneralValues.maxY bitmap and writes it as a
	 * JPEG at quality 90. On OutOfMemoryError each side shrinks by 100 and allocation is retried,
	 * so 1200x900 is retried as 1100x800. Once a side goes below 0 it stops, and no file is
	 * written.
	 */
	public final void saveJpeg(String fileName) {
		toast(fileName);
		Bitmap bm = null;
		// A size of 0 on either side makes createBitmap throw IllegalArgumentException, so nothing
		// is written.
		int width = GeneralValues.maxX;
		int height = GeneralValues.maxY;
		Boolean small = true;
		while (small) {
			try {
				small = false;
				bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (IllegalArgumentException e) {
				// A size of 0 (no tree built yet, or shrunk to 0 below) gives no picture.
			} catch (OutOfMemoryError e) {
				width = width - 100;
				height = height - 100;
				if (width < 0 || height < 0) {
					small = false;
				} else {
					small = true;
				}
			}
		}
		if (bm != null) {
			Canvas bigCanvas = new Canvas(bm);
			webView.draw(bigCanvas);
			try {
				// Any existing file is deleted and rewritten; write errors are swallowed and the
				// user gets no message.
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
			}
			// Frees the pixel memory right away, since the bitmap is not used after compression.
			bm.recycle();
		}
	}

	// OnTaskTreeAllCompleteListener methods
	@Override
	public final void onTaskComplete(TaskTreeAll taskInstance) {
		if (taskInstance.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			// get() only waits for the task's outcome; any exception it throws is printed and
			// loading still goes on.
			try {
				@SuppressWarnings("unused")
				Boolean result = taskInstance.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// runDone is true after a successful load or a restore of non-blank HTML, so the file
			// is read at most once per instance.
			if (!GeneralValues.runDone) {
				// A missing note gives a single space, whose length of 1 still passes the check
				// below and shows the dialog.
				message = prefs.getString("note", " ");
				Log.v("===", "=== serror === " + message);
				try {
					File inFile = new File(GeneralValues.fileTemp);
					if (inFile.exists()) {
						FileInputStream is = new FileInputStream(inFile);
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						// Lines are joined with no separator, so "<p>a" and "b</p>" become
						// "<p>ab</p>".
						while ((line = reader.readLine()) != null) {
							html += line;
						}
						reader.close();
						webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
						GeneralValues.runDone = true;
					}
				} catch (FileNotFoundException e) {
					toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
				} catch (IOException e) {
					toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
				}
				if (message.length() > 0) {
					new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.menu_ok, null)
							.setIcon(R.drawable.icon).show();
				}
			}
		}
	}

	public final void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_tree));
		// GeneralValues.mainPath must end with a separator, since the name is appended directly.
		treeJpgPath = GeneralValues.mainPath + "tree.jpg";
		// Clearing both lets a new instance load the task's file again unless
		// onRestoreInstanceState supplies saved HTML.
		GeneralValues.runDone = false;
		html = "";
		prefs = getPreferences(MODE_PRIVATE);
		// WebView
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.title_tree),
				getResources().getString(R.string.task_runing));
		webView.setWebViewClient(new ProgressWebViewClient(progressDialog));
		// Task
		treeTask = new AsyncTaskTreeAllManager(this, this);
		// Takes the object the previous instance returned from onRetainNonConfigurationInstance,
		// or null on a first start.
		treeTask.handleRetainedTask(getLastNonConfigurationInstance());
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
		case GeneralConst.IDM_EXIT: // back
			finish();
			break;
		// The menu ID doubles as the request code, so onActivityResult can tell an HTML save from
		// a JPEG export.
		case GeneralConst.IDM_SAVE: { // save
			final String[] mask = new String[] { "htm", "html" };
			Intent ii = new Intent();
			ii.putExtra("type", 2);
			ii.putExtra("mask", mask);
			ii.putExtra("path", GeneralValues.dlgPath);
			ii.putExtra("temp", "TreesAll.html");
			ii.setClass(this, FileBrowser.class);
			startActivityForResult(ii, GeneralConst.IDM_SAVE);
		}
			break;
		case GeneralConst.IDM_JPEG: { // jpeg
			final String[] mask = new String[] { "jpg" };
			Intent ii = new Intent();
			ii.putExtra("type", 2);
			ii.putExtra("mask", mask);
			ii.putExtra("path", GeneralValues.dlgPath);
			ii.putExtra("temp", "TreesAll.jpg");
			ii.setClass(this, FileBrowser.class);
			startActivityForResult(ii, GeneralConst.IDM_JPEG);
		}
			break;
		case GeneralConst.IDM_SEND: { // send
			toast(getResources().getString(R.string.task_runing));
			try {
				File file = new File(GeneralValues.filePost);
				if (file.exists()) {
					file.delete();
				}
				// The mail attachment is this copy of html in GeneralValues.filePost; if writing
				// fails, the send still goes ahead.
				FileWriter fw = new FileWriter(new File(GeneralValues.filePost));
				fw.append(html);
				fw.flush();
				fw.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			Uri uri = null;
			try {
				// Below Android N a file URI is used; from N on a content URI comes from the
				// FileProvider. If that lookup fails, uri stays null and no stream is attached.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					uri = Uri.fromFile(new File(GeneralValues.filePost));
				} else {
					uri = FileProvider.getUriForFile(getApplicationContext(), "androidx.multidex.provider", new File(GeneralValues.filePost));
				}
			} catch (Exception e) {
				Log.v("===", "=== e === " + e);
			}
			String text = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(html).toString()
					: Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
			imgIndex = text.indexOf("/**/");
			tail = text.substring(imgIndex + 4);
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("message/rfc822");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, tail);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(sendIntent, "Email:"));
			} catch (Exception e) {
				Log.v("===", "=== e === " + e);
			}
		}
			break;
		case GeneralConst.IDM_PRIN: { // print
			toast(getResources().getString(R.string.task_runing));
			result = "";
			tail = html;
			// Removes img tags before printing: "ab <img src=x>cd" becomes "ab cd".
			while ((imgIndex = tail.indexOf("<img")) >= 0) {
				result += tail.substring(0, imgIndex);
				// Dropping only the "<" means the same tag is never found again, so the loop
				// always advances; with no ">" after it, the rest is kept from "img" on.
				tail = tail.substring(imgIndex + 1, tail.length());
				imgIndex = tail.indexOf(">");
				if (imgIndex > 0) {
					tail = tail.substring(imgIndex + 1, tail.length());
				}
			}
			result += tail;
			try {
				outFile = new File(GeneralValues.filePost);
				if (outFile.exists()) {
					outFile.delete();
				}
				outWriter = new FileWriter(new File(GeneralValues.filePost));
				outWriter.append(result);
				outWriter.flush();
				outWriter.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			// The print screen gets the stripped copy as a file URI with the text/html type.
			Uri file = Uri.parse("file://" + GeneralValues.filePost);
			Intent printIntent = new Intent(this, PrintDialogActivity.class);
			printIntent.setDataAndType(file, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
		}
			break;
		case GeneralConst.IDM_INST: { // instagram
			// Writes the WebView picture to treeJpgPath first, so the media store insert below has
			// a file to copy.
			saveJpeg(treeJpgPath);
			String fileName = treeJpgPath;

			toast(getResources().getString(R.string.task_runing));
			PackageManager packMan = getPackageManager();
			// The app counts as installed when the package manager returns a launch intent for its
			// package.
			boolean installed = packMan.getLaunchIntentForPackage("com.instagram.android") != null;
			// Create the share Intent
			if (installed) {
				Intent share = new Intent("android.intent.action.SEND");
				share.setPackage("com.instagram.android");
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
				// When the app is missing, its store page opens instead, in a new task.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=com.instagram.android"));
				startActivity(intent);
			}
		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// A new TaskTreeAll is started only when no restored task is running.
		if (!treeTask.isWorking()) {
			treeTask.setupTask(new TaskTreeAll(getResources(), prefs));
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FileBrowser returns the chosen path in the "file" extra; cancelled picks leave the
		// result code not OK and are ignored.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String fileName = extras.getString("file");
			switch (requestCode) {
			// Exports through the same WebView drawing used for sharing, but to the chosen path.
			case GeneralConst.IDM_JPEG:
				saveJpeg(fileName);
				break;
			case GeneralConst.IDM_SAVE:
				toast(fileName);
				File outFile = new File(fileName);
				try {
					if (outFile.exists()) {
						outFile.delete();
					}
					// Saves the HTML as loaded, img tags included, unlike the print copy.
					FileWriter out = new FileWriter(outFile);
					out.append(html);
					out.flush();
					out.close();
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file) + fileName);
				}
				break;
			default:
			}
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// These IDs must match the cases in onOptionsItemSelected; any other item goes to the
		// superclass.
		menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public final void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Non-blank saved HTML sets GeneralValues.runDone, so onTaskComplete does not overwrite it
		// with the file contents.
		html = bundle.getString("HTML");
		if (html.trim().length() > 0) {
			GeneralValues.runDone = true;
		}
		// Reloads the saved HTML into the new WebView, because the static webView now refers to
		// this instance's view.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public final Object onRetainNonConfigurationInstance() {
		// Hands the running task to the next instance, whose onCreate passes it to
		// handleRetainedTask.
		return treeTask.retainTask();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "HTML", the key onRestoreInstanceState reads back.
		outState.putString("HTML", html);
	}
}
