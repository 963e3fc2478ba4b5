/*
 * Shows the ring diagram of the family tree in a WebView and lets the user save, print, email or
 * share it. The background task (TaskRingAll, run through AsyncTaskRingAllManager) writes HTML to
 * GeneralValues.fileTemp. onTaskComplete reads that file into the static summary string and loads
 * it into the WebView. Every menu action then starts from summary, or from a JPEG that createJPEG
 * draws from the WebView. State is shared through static fields and GeneralValues (runDone, maxX,
 * maxY), so the task must complete before the JPEG and share actions have content and a bitmap
 * size.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import asynctaskmanager.tree.AsyncTaskRingAllManager;
import asynctaskmanager.tree.OnTaskRingAllCompleteListener;
import asynctaskmanager.tree.TaskRingAll;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
* Главная кольцевая диаграмма
*/
public class RingAllActivity extends Activity implements
		OnTaskRingAllCompleteListener {

	/**
	 * Full diagram HTML. It is built by appending lines in onTaskComplete, kept across recreation
	 * under the "HTML" key, and read by every menu action.
	 */
	private static String summary = "";
	private static String line = "";
	private static WebView webView;
	private static SharedPreferences mSettings;
	private AsyncTaskRingAllManager mAsyncTaskRingAllManager;
	private static String html;
	/**
	 * pos, sepIndex, rest, html and iconfile are scratch state for the string scans in
	 * onOptionsItemSelected and carry nothing between calls.
	 */
	private static int pos;
	private static int sepIndex;
	private static String rest;
	private static String iconfile;
	public static FileWriter writer;
	public static File f;
	private AdView adView;
	private static String fotoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_ring));
		
		// Файл рисунка диаграммы
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		// Флаг генерации диаграммы
		GeneralValues.runDone = false;
		// Must be cleared here because onTaskComplete appends with += and summary is static, so it
		// would otherwise keep the previous activity's diagram.
		summary = "";
		// Предпочтения
		mSettings = getPreferences(Activity.MODE_PRIVATE);
		// Компонент для просмотра web-страниц
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Запуск задачи на генерацию html-кода
		mAsyncTaskRingAllManager = new AsyncTaskRingAllManager(this, this);
		// Receives the object returned by onRetainNonConfigurationInstance in the previous
		// instance, or null on a first start, so a running task can survive a rotation.
		mAsyncTaskRingAllManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		// Отображение баннера
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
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

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
	  if (adView != null) {
	    adView.destroy();
	  }
	  super.onDestroy();
	}
	  
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The key "HTML" pairs with onRestoreInstanceState, so the diagram is restored without
		// rerunning the task.
		outState.putString("HTML", summary);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		summary = savedInstanceState.getString("HTML");
		// Marks generation as done when restored HTML is non-empty, so onTaskComplete will not
		// read the temp file again and append a second copy.
		if (summary.trim().length() > 0) GeneralValues.runDone = true;
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new task is set up only when none is running, for example when handleRetainedTask has
		// not reattached one.
		if (!mAsyncTaskRingAllManager.isWorking())
			mAsyncTaskRingAllManager.setupTask(new TaskRingAll(
					getResources(), mSettings));
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskRingAllManager.retainTask();
	}

	@Override
	public void onTaskComplete(TaskRingAll task) {
		// Check cancellation
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
					.show();
		} else {
			// Get results of the task
			Boolean result = false;
			// If get() throws, the exception is printed and result stays false, but the temp file
			// is still read below.
			try {
				result = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Skipped when onRestoreInstanceState has already supplied the HTML.
			if (!GeneralValues.runDone) {
				try {
					File file = new File(GeneralValues.fileTemp);
					if (file.exists()) {
						FileInputStream fstream = new FileInputStream(file);
						BufferedReader br = new BufferedReader(
								new InputStreamReader(fstream));
						// Читаем файл построчно
						while ((line = br.readLine()) != null) {
							// readLine drops line terminators, so lines are joined with no
							// separator between them.
							summary += line;
						}
						br.close();
						webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
						GeneralValues.runDone = true;
						// These measurements later size the bitmap in createJPEG, for example a
						// 720-pixel-wide view gives maxX = 1440.
						GeneralValues.maxX = 2 * webView.getMeasuredWidth();
						GeneralValues.maxY = webView.getMeasuredHeight();
					}
				} catch (FileNotFoundException e) {
					toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
				} catch (IOException e) {
					toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items 104 and 118 also serve as request codes for the file dialogs handled in
		// onActivityResult.
		MenuItem menuItem1 = menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back));
		menuItem1.setIcon(R.drawable.ic_menu_revert);
		MenuItem menuItem2 = menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save));
		menuItem2.setIcon(R.drawable.ic_menu_save);
		MenuItem menuItem3 = menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face));
		menuItem3.setIcon(R.drawable.ic_menu_facebook);
		MenuItem menuItem9 = menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst));
		menuItem9.setIcon(R.drawable.ic_menu_instagram);
		MenuItem menuItem8 = menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit));
		menuItem8.setIcon(R.drawable.ic_menu_twitter);
		MenuItem menuItem7 = menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg));
		menuItem7.setIcon(R.drawable.ic_menu_gallery);
		MenuItem menuItem4 = menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send));
		menuItem4.setIcon(R.drawable.ic_menu_send);
		MenuItem menuItem5 = menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin));
		menuItem5.setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Возврат
		case GeneralConst.IDM_EXIT:
			finish();
			break;
		case GeneralConst.IDM_SAVE:
			ItemDialog();
			return true;
		case GeneralConst.IDM_JPEG:
			JpegDialog();
			return true;
		// Print: builds a copy of summary with the "<img ...>" tags cut out, so the printed page
		// carries no image references. The scan stops when no "<img" is left.
		case GeneralConst.IDM_PRIN:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			rest = summary;
			pos = rest.indexOf("<img");
			while (pos >= 0) {
				html += rest.substring(0, pos);
				rest = rest.substring(pos + 1, rest.length());
				pos = rest.indexOf(">");
				if (pos > 0)
					rest = rest.substring(pos + 1, rest.length());
				pos = rest.indexOf("<img");
			}
			html += rest;			
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) f.delete();
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			// PrintDialogActivity receives the stripped copy written to filePost, not the original
			// summary.
			Uri uri = Uri.parse("file://" + GeneralValues.filePost);
			Intent printIntent = new Intent(RingAllActivity.this,
						PrintDialogActivity.class);
			printIntent.setDataAndType(uri, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
			break;
		// Email: each src='…' value is added to fileList as an attachment Uri and replaced in html
		// by its part after the last File.separator. For example, src='/sdcard/t/p1.jpg' becomes
		// src='p1.jpg', so the HTML refers to the attached files by bare name.
		case GeneralConst.IDM_SEND:
			toast(getResources().getString(R.string.task_runing));
			// Предварительно подготавливаем отправляемое сообщение
			html = "";
			rest = summary;
			ArrayList<Uri> fileList = new ArrayList<Uri>();
			pos = rest.indexOf("src='");
			while (pos > 0) {
				html += rest.substring(0, pos + 5);
				rest = rest.substring(pos + 5, rest.length());
				pos = rest.indexOf("'");
				if (pos > 0) {
					fileList.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(rest.substring(0, pos)).getPath())));
					iconfile = rest.substring(0, pos); 
					rest = rest.substring(pos, rest.length());
					sepIndex = iconfile.lastIndexOf(File.separator);
					if (sepIndex > 0) {
						html += iconfile.substring(sepIndex + 1, iconfile.length());
					} else {
						html += iconfile;
					} 
				}
				pos = rest.indexOf("src='");
			}
			html += rest;
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) f.delete();
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
				// The HTML file is attached last, and only if it was written without an
				// IOException.
				fileList.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/html");
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
			// EXTRA_STREAM as a list needs ACTION_SEND_MULTIPLE. With no images and a failed
			// write, the intent stays a plain ACTION_SEND with text only.
			if (fileList.size() > 0) {
				sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
			}
			// The body is the rewritten HTML turned into styled text.
			sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
			startActivity(Intent.createChooser(sendIntent, "Email:"));
			break;
		case GeneralConst.IDM_FACE:
			// The diagram is rendered to fotoPath first because each share path sends that file.
			// The boolean from createJPEG is not checked.
			createJPEG(fotoPath);
			createFacebookIntent(fotoPath);
			break;
		case GeneralConst.IDM_TWIT:
			toast(getResources().getString(R.string.task_runing));
			createJPEG(fotoPath);
			// Targets are picked by matching this string against package or activity names in
			// share().
			share("com.twitter.android", fotoPath);
			break;
		case GeneralConst.IDM_INST:
			createJPEG(fotoPath);
			createInstagramIntent(fotoPath);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Диалог сохранения файла
	 */
	public void ItemDialog() {
		// Opens FileBrowser with two extensions, the last dialog folder and a default name. The
		// chosen path returns to onActivityResult under request code 104.
		String[] masks = new String[2];
		masks[0] = "htm";
		masks[1] = "html";
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		intent.putExtra("mask", masks);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "ringall.html");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}

	/**
	 * Диалог сохранения JPEG
	 */
	public void JpegDialog() {
		String[] masks = new String[1];
		masks[0] = "jpg";
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		intent.putExtra("mask", masks);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "ringall.jpg");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_JPEG);
	}

	@SuppressWarnings("resource")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		// Cancelled dialogs are ignored. On success the chosen path is in the "file" extra.
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = returnIntent.getExtras();
			String file = b.getString("file");
			switch (requestCode) {
			case GeneralConst.IDM_JPEG:
				createJPEG(file);
				break;
			case GeneralConst.IDM_SAVE:
				toast(file);
				FileWriter writer;
				File out = new File(file);
				try {
					if (out.exists())
						out.delete();
					writer = new FileWriter(out);
					// Saves summary unchanged, with the original image paths, unlike the print and
					// email copies.
					writer.append(summary);
					writer.flush();
					writer.close();
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file) + file);
				}
				break;
			}
		}
	}

	/**
	 * Сохранение рисунка диаграммы
	 * @param mediaFile
	 *      Путь сохранения рисунка
	 * @return
	 * 		Признак ошибки
	 */
	public boolean createJPEG(String mediaFile) {
		// Размеры рисунка определены ранее 
		toast(mediaFile);
		// These sizes are set in onTaskComplete from the measured WebView.
		int width = GeneralValues.maxX;
		int height = GeneralValues.maxY;
		Boolean run = true;
		Boolean errorBitmap = true;
		Bitmap bitmap = null;
		// При нехватке памяти уменьшаем высоту рисунка и пробуем снова
		while (run) {
			try {
				run = false;
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (IllegalArgumentException ex) {
				// A size of 0 (no diagram built yet, or shrunk to 0 below) gives no picture.
			} catch (OutOfMemoryError ex) {
				// On OutOfMemoryError the height shrinks by 100 and creation is retried, for
				// example 1000, 900, 800 and so on. Retrying stops once a dimension is below zero,
				// leaving bitmap null.
				height = height - 100;
				run = true;
				if ((width < 0) || (height < 0)) run = false;
			}
		}
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			// Draws the WebView's current content onto the bitmap at its size.
			webView.draw(canvas);
			try {
				File file = new File(mediaFile);
				if (file.exists())
					file.delete();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				// The return value means error: it is false only after the JPEG was written and
				// closed.
				errorBitmap = false;
			} catch (Exception error) {
				errorBitmap = true;
			}			
			// Frees the possibly large pixel buffer at once instead of waiting for garbage
			// collection.
			bitmap.recycle();
		}
		return errorBitmap;
	}

	/**
	 * Отправлка рисунка в социальную сеть facebook.com.
	 * @param file
	 *     Имя файла
	 */
	public void createFacebookIntent(String file) {
		toast(getResources().getString(R.string.task_runing));
		Intent shareIntent = new Intent();
		// MyFacebook gets the image path as "foto" and an empty "video" extra.
		shareIntent.putExtra("foto", file);
		shareIntent.putExtra("video", "");
		shareIntent.setClass(this, MyFacebook.class);
		startActivity(shareIntent);
	}

	/**
	 * Запуск приложения Instagram.
	 * @param file
	 *     Имя файла
	 */
	public void createInstagramIntent(String file) {
		toast(getResources().getString(R.string.task_runing));
	    String type = "image/*";
	    String mediaPath = file;
	    String nameApp = "com.instagram.android";
	    PackageManager pm = getPackageManager();
	    // Проверка наличия настраиваемого приложения в системе.
	    Intent launchIntent = pm.getLaunchIntentForPackage(nameApp);
	    if (launchIntent != null) {
	        Intent share = new Intent();
	        share.setAction("android.intent.action.SEND");
	        share.setPackage("com.instagram.android");
	        try {
				// insertImage copies the file into MediaStore and returns a content Uri string, or
				// null. If the file is missing or no copy is taken, the share starts with no stream.
				String url = MediaStore.Images.Media.insertImage(getContentResolver(),
						mediaPath,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.app_market));
				if (url != null) share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	        share.setType(type);
	        startActivity(share);
	    } else {
	        // Приложение не найдено переходим на google play .
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // NEW_TASK lets the store app open in its own task.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setData(Uri.parse("market://details?id=" + nameApp));
	        startActivity(intent);
	    }
	}

	/**
	 * Отправлка рисунка в social network
	 * @param nameApp
	 *     Имя пакета приложения
	 * @param imagePath
	 *     Имя файла
	 */
	public void share(String nameApp, String imagePath) {
		toast(getResources().getString(R.string.task_runing));
		List<Intent> targetedShareIntents = new ArrayList<Intent>();	
		try {
			// Проверка установки программы
			PackageManager pm = getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(nameApp);
			if (launchIntent != null) {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/*");//Перечисляем все приложения, которые могут
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
				if (!resInfo.isEmpty()){
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
						targetedShare.setType("image/*");
						// Вытаскиваем нужное имя приложения
						if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || 
								info.activityInfo.name.toLowerCase().contains(nameApp))  {
							targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
							targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(imagePath)));
							targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							targetedShare.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targetedShare);
						}                
					}
					// Добавляем в Интент на старт()
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
					startActivity(chooserIntent);
				}
			} else {
				// Приложение не найдено переходим на google play .
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + nameApp));
				startActivity(intent);
			}  
		} catch (Exception e) {
		}
	}

	public void toast(String str) {
		// Uses the application context so the toast is not tied to this activity's window.
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

}
