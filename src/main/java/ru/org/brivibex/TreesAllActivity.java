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
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import core.Config;
import core.ProgressWebViewClient;

import d4.e_2;
import d4.f_2;
import d4.h_2;

import f.s0_2;

import intents.IntentHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import retain.RetainedTask;

import tasks.Logs;
import tasks.TaskListener;
import tasks.TreeTask;

import util.Utils;

/**
 * Shows the whole tree as HTML in a WebView. The HTML comes from TreeTask and is kept in the
 * static html field, which is saved and restored across recreation.
 */
public class TreesAllActivity extends Activity implements TaskListener {
	public static WebView webView;
	public static String html = "";
	public static String tail;
	public static String result;
	public static int imgIndex;
	public static String line = "";
	public static File outFile;
	public static FileWriter outWriter;
	public static String treeJpgPath;
	public static String message = "";
	public static SharedPreferences prefs;
	public RetainedTask treeTask;
	public ProgressDialog progressDialog;
	public h_2 adView;

	/**
	 * Draws the WebView into a Config.imageWidth by Config.imageHeight bitmap and writes it as a
	 * JPEG at quality 90. On OutOfMemoryError each side shrinks by 100 and allocation is retried,
	 * so 1200x900 is retried as 1100x800. Once a side goes below 0 it stops, and no file is
	 * written.
	 */
	public final void saveJpeg(String fileName) {
		toast(fileName);
		Bitmap bm = null;
		int width = Config.imageWidth;
		int height = Config.imageHeight;
		Boolean small = true;
		while (small) {
			try {
				// Cleared before the allocation so that a successful createBitmap ends the loop.
				small = false;
				bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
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
				File file = new File(fileName);
				// Any existing file is deleted first, so the output replaces it.
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
			}
			// Frees the pixel memory right after writing, since a full-tree bitmap can be large.
			bm.recycle();
		}
	}

	// TaskListener methods
	@Override
	public final void onTaskDone(TreeTask taskInstance) {
		if (taskInstance.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			try {
				@SuppressWarnings("unused")
				Boolean result = taskInstance.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!Config.restored) {
				// The "note" preference holds the message that is shown in a dialog after loading.
				message = prefs.getString("note", " ");
				Logs.format(new StringBuilder("=== serror === "), message, "===");
				try {
					File inFile = new File(Config.htmlPath);
					if (inFile.exists()) {
						FileInputStream is = new FileInputStream(inFile);
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						// Lines are concatenated without separators, so line breaks in the file
						// are dropped. html must start empty, which onCreate ensures.
						while ((line = reader.readLine()) != null) {
							html += line;
						}
						webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					}
				} catch (FileNotFoundException e) {
					toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
				} catch (IOException e) {
					toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
				}
				if (message.length() > 0) {
					Utils.showDialog(new AlertDialog.Builder(this), message, R.string.menu_ok, null, R.drawable.icon);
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
		treeJpgPath = Config.dir + "tree.jpg";
		// Cleared on every creation. onRestoreInstanceState sets it again only when non-blank HTML
		// was saved.
		Config.restored = false;
		// html is static and outlives the activity, so it is reset here to keep a previous tree
		// from being appended to.
		html = "";
		prefs = getPreferences(MODE_PRIVATE);
		// WebView
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.title_tree),
				getResources().getString(R.string.task_runing));
		webView.setWebViewClient(new ProgressWebViewClient(this, alertDialog, 10));
		// Task
		treeTask = new RetainedTask(this, this);
		// Picks up a task retained through onRetainNonConfigurationInstance, so a rotation does
		// not start a second build.
		treeTask.restore(getLastNonConfigurationInstance());
		// ad
		adView = new h_2(this);
		adView.setAdSize(f_2.h);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		s0_2 adLayout = Utils.createAdLayout((LinearLayout) findViewById(R.id.linearLayout), adView, 11);
		e_2 adListener = new e_2(adLayout);
		adView.b(adListener);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// These ids must match onCreateOptionsMenu. 104 and 118 are also the request codes handled
		// in onActivityResult.
		case 110: // back
			finish();
			break;
		case 104: { // save
			final String[] mask = new String[] { "htm", "html" };
			Intent ii = Utils.createFileBrowserIntent("type", 2);
			ii.putExtra("mask", mask);
			ii.putExtra("path", Config.browsePath);
			ii.putExtra("temp", "TreesAll.html");
			ii.setClass(this, FileBrowser.class);
			startActivityForResult(ii, 104);
		}
			break;
		case 118: { // jpeg
			final String[] mask = new String[] { "jpg" };
			Intent ii = Utils.createFileBrowserIntent("type", 2);
			ii.putExtra("mask", mask);
			ii.putExtra("path", Config.browsePath);
			ii.putExtra("temp", "TreesAll.jpg");
			ii.setClass(this, FileBrowser.class);
			startActivityForResult(ii, 118);
		}
			break;
		case 114: { // send
			toast(getResources().getString(R.string.task_runing));
			try {
				File file = new File(Config.exportPath);
				if (file.exists()) {
					file.delete();
				}
				FileWriter fw = new FileWriter(new File(Config.exportPath));
				fw.append(html);
				fw.flush();
				fw.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			Uri uri = null;
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					uri = Uri.fromFile(new File(Config.exportPath));
				} else {
					uri = FileProvider.b(getApplicationContext(), new File(Config.exportPath), "androidx.multidex.provider");
				}
			} catch (Exception e) {
				Utils.logError(e, new StringBuilder("=== e ==="), "===");
			}
			String text = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(html).toString()
					: i0.h_2.c(html).toString();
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
				Utils.logError(e, new StringBuilder("=== e ==="), "===");
			}
		}
			break;
		case 113: { // print
			toast(getResources().getString(R.string.task_runing));
			result = "";
			tail = html;
			// Removes img tags before printing. The loop stops at a tag found at index 0. Each
			// pass drops the character before "<img" and keeps the closing ">", so "ab <img
			// src=x>cd" becomes "ab>cd".
			while ((imgIndex = tail.indexOf("<img")) > 0) {
				result += tail.substring(0, imgIndex - 1);
				tail = tail.substring(imgIndex + 1, tail.length());
				imgIndex = tail.indexOf(">");
				if (imgIndex > 0) {
					tail = tail.substring(imgIndex, tail.length());
				}
			}
			result += tail;
			try {
				outFile = new File(Config.exportPath);
				if (outFile.exists()) {
					outFile.delete();
				}
				outWriter = new FileWriter(new File(Config.exportPath));
				outWriter.append(result);
				outWriter.flush();
				outWriter.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			Uri file = Uri.parse("file://" + Config.exportPath);
			Intent printIntent = new Intent(this, PrintDialogActivity.class);
			printIntent.setDataAndType(file, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
		}
			break;
		case 119: { // instagram
			// The JPEG is written first, because it is then inserted into MediaStore and shared by
			// that content URI. Without Instagram, its store page opens instead.
			saveJpeg(treeJpgPath);
			String fileName = treeJpgPath;

			toast(getResources().getString(R.string.task_runing));
			PackageManager packMan = getPackageManager();
			boolean installed = packMan.getLaunchIntentForPackage("com.instagram.android") != null;
			// Create the share Intent
			if (installed) {
				Intent share = Utils.createPackageIntent("android.intent.action.SEND", "com.instagram.android");
				// Add the URI to the Intent.
				try {
					String link = MediaStore.Images.Media.insertImage(getContentResolver(), fileName,
							getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
					Uri av = Uri.parse(link);
					share.putExtra(Intent.EXTRA_STREAM, av);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				share.setType("image/*");
				// Broadcast the Intent.
				startActivity(share);
			} else {
				Intent intent = IntentHelper.newIntent(Intent.ACTION_VIEW, Intent.FLAG_ACTIVITY_NEW_TASK);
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
		// A new TreeTask is started only when no restored task is running.
		if (!treeTask.isRunning()) {
			TreeTask newTask = new TreeTask(getResources(), prefs);
			treeTask.task = newTask;
			newTask.attach(treeTask);
			((TreeTask) treeTask.task).execute();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FileBrowser returns the chosen path in the "file" extra.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String fileName = extras.getString("file");
			switch (requestCode) {
			case 118:
				saveJpeg(fileName);
				break;
			case 104:
				toast(fileName);
				File outFile = new File(fileName);
				try {
					if (outFile.exists()) {
						outFile.delete();
					}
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
		menu.add(0, 110, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		menu.add(0, 104, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, 119, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, 118, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, 114, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, 113, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		if (adView != null) {
			adView.a();
		}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		if (adView != null) {
			adView.c();
		}
		super.onPause();
	}

	@Override
	public final void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Non-blank saved HTML sets Config.restored, so onTaskDone does not overwrite it with the
		// file contents.
		html = bundle.getString("HTML");
		if (html.trim().length() > 0) {
			Config.restored = true;
		}
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (adView != null) {
			adView.d();
		}
	}

	@Override
	public final Object onRetainNonConfigurationInstance() {
		// Hands the running task to the next instance across a configuration change.
		return treeTask.retain();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("HTML", html);
	}
}
