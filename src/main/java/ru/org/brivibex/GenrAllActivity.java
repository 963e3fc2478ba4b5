/*
 * Shows a generation chart as HTML in a WebView and lets the user save, print, mail or share it.
 * onCreate sets up the WebView, the task manager and a banner ad, and onStart starts a TaskGenrAll
 * unless one is already running. onTaskComplete then loads the string stored under "HTML" in this
 * activity's preferences, which are also handed to the task. The static summary holds the current
 * HTML and feeds saving, mailing, printing and the saved instance state. The menu actions either
 * write summary to files or draw the WebView into a JPEG that is passed on to another activity or
 * app.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import asynctaskmanager.genr.AsyncTaskGenrAllManager;
import asynctaskmanager.genr.OnTaskGenrAllCompleteListener;
import asynctaskmanager.genr.TaskGenrAll;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Основной поток: HTML диаграмма поколений */
public class GenrAllActivity extends Activity implements OnTaskGenrAllCompleteListener {
	
	/**
	 * Current chart HTML. Because it is static, it outlives a single activity instance, and every
	 * export path reads from it.
	 */
	public static String summary = "";
	/**
	 * Handle and writer for the temporary file at GeneralValues.filePost, shared by the mail and
	 * print actions.
	 */
	public static File f;
	public static FileWriter writer;

    private WebView webView;
    private AdView adView;
    private AsyncTaskGenrAllManager mAsyncTaskGenrAllManager;

    private static SharedPreferences mSettings;

    /**
     * html, remainingHtml, tagIndex and separatorIndex are scratch state for the mail and print
     * rewriting loops; fotoPath is the default snapshot file.
     */
    private static String html, iconfile, fotoPath;
    private static String remainingHtml;
    private static int tagIndex, separatorIndex; 
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.v("FAMILYTREE", "== BUTTON_GENR_2");
    	setContentView(R.layout.web_view);
    	setTitle(getResources().getString(R.string.title_generation));

        // All three social shares write their snapshot to this fixed file and send it from there.
        fotoPath = GeneralValues.mainPath + "genr.jpg";
        // Reset so that a fresh instance waits for the task result; only a non-blank restored
        // summary sets runDone back to true.
        GeneralValues.runDone = false;
        summary = "";
        // getPreferences is scoped to this activity, so the task and onTaskComplete both see the
        // same "HTML" key.
        mSettings = getPreferences(MODE_PRIVATE);

        webView = (WebView) findViewById(R.id. webView1 );
        webView.getSettings().setJavaScriptEnabled(true); 

        mAsyncTaskGenrAllManager = new AsyncTaskGenrAllManager(this, this);
        // Passes in whatever onRetainNonConfigurationInstance returned last time, which is null on
        // a first start, so a task still running across a configuration change can be picked up
        // again.
        mAsyncTaskGenrAllManager.handleRetainedTask(getLastNonConfigurationInstance());
        
		// Create and show AdMob baner 
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
 	    linearLayout.addView(adView);  
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
    }
    
    @Override
    public void onResume() {
      super.onResume();
      // onResume, onPause and onDestroy forward to the banner so that ad loading follows the
      // activity lifecycle.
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
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
        // Stores the displayed HTML so that onRestoreInstanceState can show it again without
        // waiting for the task.
        savedInstanceState.putString("HTML", summary);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	summary = savedInstanceState.getString("HTML");
    	// A restored non-blank page sets runDone, which stops a later onTaskComplete from
    	// reloading the page over it.
    	if (summary.trim().length() > 0) GeneralValues.runDone = true;
        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);        
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Run AsyncTask. If main activity was restarted just connect again
        if ( !mAsyncTaskGenrAllManager.isWorking() ) {
            // Whenever onStart runs and no task is working, a new TaskGenrAll is set up, so
            // returning to the activity builds the chart again.
            mAsyncTaskGenrAllManager.setupTask(new TaskGenrAll(getResources(), mSettings));
        }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the next instance, where handleRetainedTask in onCreate
        // receives it.
        return mAsyncTaskGenrAllManager.retainTask();
    }

    /**
     * Process the TaskGenrAll's completion
     * 
     * @param task
     */
	@Override
    public void onTaskComplete(TaskGenrAll task) {
        // Process the results
        if ( task.isCancelled() ) {
        	Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
        	Boolean isResultOk = false;
        	// An exception from get is only printed; the page is still loaded below, and
        	// isResultOk is not consulted.
        	try {
        		// Get task's result as Boolean 
        		isResultOk = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}

        	if ( !GeneralValues.runDone ) {
	        	// If the key is absent, the single space default is loaded and the page shows
	        	// blank.
	        	summary = mSettings.getString("HTML", " ");
		        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);        
	        	// Records the measured WebView size in GeneralValues; createJPEG overwrites these
	        	// values with its own snapshot size.
	        	GeneralValues.maxX = 2 * webView.getMeasuredWidth();
	        	GeneralValues.maxY = webView.getMeasuredHeight();
        	}        	
        }
    }	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// These item ids are the case labels in onOptionsItemSelected.
    	menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString( R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
    	menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString( R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
    	menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString( R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
    	menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString( R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
    	menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString( R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
    	menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString( R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
    	menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString( R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
    	menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString( R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
    	return super.onCreateOptionsMenu(menu);
	}

    /** Обработка меню */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case GeneralConst.IDM_EXIT://		Возврат
        	finish();
        	break;
        case GeneralConst.IDM_SAVE://		Сохранить файл HTML
        	ItemDialog();
        	break;
        case GeneralConst.IDM_FACE://		Отправить в Facebook
	   		if (!createJPEG(fotoPath)) createFacebookIntent(fotoPath);
        	break;
        case GeneralConst.IDM_INST://		Отправить в Instagram
	   		if (!createJPEG(fotoPath)) createInstagramIntent(fotoPath);
        	break;
        case GeneralConst.IDM_TWIT://		Отправить в Twitter
        	toast(getResources().getString(R.string.task_runing));
	   		if (!createJPEG(fotoPath)) share("com.twitter.android", fotoPath);
        	break;
        case GeneralConst.IDM_JPEG://		Отправить в JPEG
        	JpegDialog();
        	break;
        case GeneralConst.IDM_SEND://		Отправить по почте
        	toast(getResources().getString(R.string.task_runing));
			// Mail: each src='path' is rewritten to the bare file name, and each original path is
			// collected as an attachment. For "<img src='/a/p.jpg'>", html takes "<img src='",
			// iconfile becomes "/a/p.jpg", "p.jpg" is appended, and the leftover "'>" gives "<img
			// src='p.jpg'>". A match at index 0 is not processed, because the loop needs tagIndex
			// > 0.
			html = ""; remainingHtml = summary;
			List<Uri> files = new ArrayList<Uri>();
        	tagIndex = remainingHtml.indexOf("src='");
        	while ( tagIndex > 0 ) {
	        	html += remainingHtml.substring(0, tagIndex + 5);
	        	remainingHtml = remainingHtml.substring(tagIndex + 5, remainingHtml.length());
	        	tagIndex = remainingHtml.indexOf("'");
	        	// If no closing quote follows, no path is collected, and the remainder is copied
	        	// unchanged after the loop.
	        	if (tagIndex > 0) {
	        		iconfile = remainingHtml.substring(0, tagIndex);
    		    	files.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile).getPath())));
    		    	remainingHtml = remainingHtml.substring(tagIndex,remainingHtml.length());
    		    	separatorIndex = iconfile.lastIndexOf(File.separator);
    		    	if (separatorIndex > 0) {
	        			html += iconfile.substring(separatorIndex + 1, iconfile.length());
    		    	} else html += iconfile;
    		    }
	        	tagIndex = remainingHtml.indexOf("src='");
        	}
        	html += remainingHtml;
			try {
				// The rewritten page replaces any old post file. If writing fails, the user gets a
				// toast and the page is not attached, although the mail still opens.
				f = new File(GeneralValues.filePost);
				if (f.exists()) f.delete();
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
		    	files.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}

	        Intent email = new Intent(Intent.ACTION_SEND);
	        email.setType("text/html");
	        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        email.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
	        // With one or more attachments, the intent switches to ACTION_SEND_MULTIPLE, which is
	        // the form that takes a list in EXTRA_STREAM.
	        if (files.size() > 0) {
	            email.setAction(Intent.ACTION_SEND_MULTIPLE);
	            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) files);
		    }
	        // The body carries the rewritten page as styled text, in addition to the attached
	        // file.
	        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
	        startActivity(Intent.createChooser(email, "Email:"));
	        break;
    	case GeneralConst.IDM_PRIN://		Печать
        	toast(getResources().getString(R.string.task_runing));
			// Print: every "<img ...>" is cut out, closing ">" included. For "<td><img src='x'></td>",
			// html gets "<td>", the rest becomes "</td>", and the result is "<td></td>".
			html = ""; remainingHtml = summary;
        	tagIndex = remainingHtml.indexOf("<img");
        	while ( tagIndex >= 0 ) {
	        	html += remainingHtml.substring(0, tagIndex);
	        	remainingHtml = remainingHtml.substring(tagIndex + 1, remainingHtml.length());
	        	tagIndex = remainingHtml.indexOf(">");
	        	if (tagIndex > 0) {
		    		remainingHtml = remainingHtml.substring(tagIndex + 1, remainingHtml.length());
		    	}
	        	tagIndex = remainingHtml.indexOf("<img");
        	}
        	html += remainingHtml;
			try {
				f = new File(GeneralValues.filePost);
				if(f.exists()) f.delete();
				writer = new FileWriter(new File(GeneralValues.filePost));
				writer.append(html);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			// PrintDialogActivity is started with the file URI even when writing the file failed.
			Uri uri = Uri.parse("file://" + GeneralValues.filePost);
 		    Intent i = new Intent(this, PrintDialogActivity.class);
		    i.setDataAndType(uri, "text/html");
		    i.putExtra("print", "FamilyTree");
		    startActivity(i);
        	break;
        default:
    		return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Диалог сохранения файла HTML*/
    public void ItemDialog() {
		// FileBrowser receives a type of 2, the allowed extensions, a start folder and a default
		// name. Its result comes back to onActivityResult with request code 104.
		final String[] mask = {"htm", "html"};
		Intent i = new Intent();
		i.putExtra("type", 2);
		i.putExtra("mask", mask);
		i.putExtra("path", GeneralValues.dlgPath);
		i.putExtra("temp", "genrall.html");
		i.setClass(this, FileBrowser.class);
		startActivityForResult(i, GeneralConst.IDM_SAVE);
	}
    
    /** Диалог сохранения файла JPEG*/
    public void JpegDialog() {
		// This is the same browser with a jpg mask; its result comes back as request code 118.
		final String[] mask = {"jpg"};
		Intent i = new Intent();
		i.putExtra("type", 2);
		i.putExtra("mask", mask);
		i.putExtra("path", GeneralValues.dlgPath);
		i.putExtra("temp", "genrall.jpg");
		i.setClass(this, FileBrowser.class);
		startActivityForResult(i, GeneralConst.IDM_JPEG);    	
    }
    
    /** Результат запроса */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled or failed browser results are ignored.
    	if (resultCode != Activity.RESULT_OK) {
    	} else {
    		// The browser returns the chosen path in the "file" extra.
    		String _path = data.getExtras().getString("file");
    		switch (requestCode) {
			case GeneralConst.IDM_SAVE:
				toast(_path);
				File _html = new File(_path);
				try {
					// An existing file at the path is deleted first, so summary replaces it
					// completely.
					if(_html.exists()) _html.delete();
					FileWriter _writer = new FileWriter(_html);
					_writer.append(summary);
					_writer.flush();
					_writer.close();
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file) + _path);
				}
				break;
			case GeneralConst.IDM_JPEG:
				// The JPEG is drawn straight to the user's chosen path.
				createJPEG(_path);
				break;
			}
    	}
    }

    /** Создание снимка WebView */
    public boolean createJPEG(String path) {
    	// Renders the WebView into a bitmap as wide as the view and as tall as its content, then
    	// writes it as a JPEG. The return value is true when no file was written. The content
    	// height is in CSS pixels; the scale turns it into the view's pixels.
    	toast(path);
    	GeneralValues.maxX = webView.getWidth();
    	GeneralValues.maxY = (int) (webView.getContentHeight() * webView.getScale());
		int x = GeneralValues.maxX;
		int y = GeneralValues.maxY;
    	Boolean noMap = true;
    	boolean failed = true;
        Bitmap bitmap = null;
        OutputStream fos;
        // Уменьшаем высоту, пока снимок не поместится в память
        while(noMap) {
    		noMap = false;
	    	try {
	        	bitmap = Bitmap.createBitmap ( x, y, Bitmap.Config.ARGB_8888 );			        
	        } catch(IllegalArgumentException e) {
	        	// A size of 0 (the page not drawn yet, or shrunk to 0 below) gives no picture.
	        } catch(OutOfMemoryError e) {
	        	y -= 100;
	        	if (x >= 0 && y >= 0) noMap = true;
	        }
        }
        if (bitmap != null) {
	        Canvas bitmapCanvas = new Canvas( bitmap );
	        // The WebView draws itself at the origin, so only the part that fits inside the bitmap
	        // appears.
	        webView.draw( bitmapCanvas );
	        try {
	        	File fgr = new File(path);
			    if (fgr.exists()) fgr.delete();
		        fos = new FileOutputStream(fgr);
	        	// Compresses as JPEG at quality 90. Any exception here leaves failed set to true.
	        	bitmap.compress ( Bitmap.CompressFormat.JPEG, 90, fos );
	        	fos.flush();
	        	fos.close();
	            failed = false;
	        } catch(Exception e) {
	        	toast(getResources().getString(R.string.msg_unable_save_file) + path);
	        }
	        // Frees the pixel memory whether or not the write succeeded.
	        bitmap.recycle();
        }
        return failed;
    }

    /** Отправка фотографии в Facebook */
    public void createFacebookIntent (String foto) {
    	toast(getResources().getString(R.string.task_runing));
	   	Intent i = new Intent();
		// MyFacebook receives the snapshot path and an empty "video" extra.
		i.putExtra("foto", foto); 
		i.putExtra("video", ""); 
	    i.setClass(this, MyFacebook.class);
	    startActivity(i);
    }

    /** Отправка фотографии в Instagram */
    public void createInstagramIntent(String foto) {
    	toast(getResources().getString(R.string.task_runing));
        // Вызов Instagram
        PackageManager pm = getPackageManager();
        // A launch intent exists only if the package is installed; otherwise the store page opens
        // instead.
        Intent appcheck = pm.getLaunchIntentForPackage("com.instagram.android");
        if (appcheck != null) {
            // Create the intent with the image
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            try {
				// insertImage adds the JPEG to the media store and returns its URI as a string. If
				// the file is missing or the insert fails, the share still starts but has no stream.
				String url = MediaStore.Images.Media.insertImage(getContentResolver(), foto, 
						getResources().getString(R.string.app_name), getResources().getString(R.string.app_market) );
				if (url != null) {
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
            share.setType("image/*");
            startActivity(share);
        } else {
            // Объект "намерение". Вызываем Google Play
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the app's store page through the market scheme, in a new task.
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
	}

   /** Отправка фотографии в социальную сеть
     * @param nameApp  Название файла приложения
     * @param foto Путь к фотографии
     */
    public void share(String nameApp, String foto) {
    	toast(getResources().getString(R.string.task_runing));
    	try {
            // Вызов приложения социальной сети
            PackageManager pm = getPackageManager();
            Intent appcheck = pm.getLaunchIntentForPackage(nameApp);
            if (appcheck != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Intent openIntent;
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                // Указываем тип фотографии
                share.setType("image/*");
                List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        openIntent = new Intent(Intent.ACTION_SEND);
                        openIntent.setType("image/*");
                        // Only the candidate names are lower-cased, and nameApp is matched exactly
                        // as passed in.
                        if (!info.activityInfo.packageName.toLowerCase().contains(nameApp) &&
                        		!info.activityInfo.name.toLowerCase().contains(nameApp) ) continue;
                        //  Указываем название, тему и текст сообщения
                        openIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) );
                        openIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market) );
                        //  Прикрепляем фотографию
                        openIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(foto)));
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        openIntent.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(openIntent);
                    }
                    openIntent = targetedShareIntents.remove(0);
                    Intent chooserIntent = Intent.createChooser(openIntent, getResources().getString(R.string.app_name) );
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
            else {
                // Объект "намерение". Вызываем Google Play
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + nameApp));
                startActivity(intent);
            }
        } catch (Exception e) {}
    }

    public void toast(String message) {
    	// Shows the message briefly, using the application context rather than the activity.
    	Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
    	toast.show();
    }

}
