/*
 * Shows the whole family tree as HTML in a WebView and lets the user save, print, email, render to
 * JPEG or share it. The HTML is built by a background TaskTreeAll, run through
 * AsyncTaskTreeAllManager. onStart sets up the task, onRetainNonConfigurationInstance hands a
 * running task across a configuration change, and onTaskComplete reads the temp file into summary
 * and loads it. summary is the shared state that every menu action reads. The JPEG-based actions
 * call createJPEG first so the image file exists before it is handed to another app.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import asynctaskmanager.tree.AsyncTaskTreeAllManager;
import asynctaskmanager.tree.OnTaskTreeAllCompleteListener;
import asynctaskmanager.tree.TaskTreeAll;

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

public class TreeAllActivity extends Activity implements OnTaskTreeAllCompleteListener {
	/**
	 * The view and most state are static, so they are shared by every instance of this activity;
	 * onCreate reassigns webView and mSettings each time.
	 */
	private static WebView webView;
	private static SharedPreferences mSettings;
	private AsyncTaskTreeAllManager mAsyncTaskTreeAllManager;
	/**
	 * Holds the full tree HTML: reset in onCreate, appended in onTaskComplete, restored from the
	 * "HTML" state key, and read by save, print and email.
	 */
	private static String summary= "";
	private AdView adView;
	/**
	 * buf, position, separatorIndex, remainder, iconfile and html are scratch values for the
	 * file-read loop and the print and email string rewriting.
	 */
	private static String buf= "";
	private static int position;
	private static int separatorIndex;
	private static String remainder;
	private static String iconfile;
	private static String html;
	private static String fotoPath;
	/**
	 * Reused by the print and email handlers to write the rewritten HTML to
	 * GeneralValues.filePost.
	 */
	public static File f;
	public static FileWriter writer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.web_view);
	    setTitle(getResources().getString(R.string.title_tree));
	    // The single JPEG used by the Facebook, Twitter and Instagram actions, rewritten by
	    // createJPEG before each share.
	    fotoPath= GeneralValues.mainPath+"tree.jpg";
	    // A fresh start clears runDone and summary so onTaskComplete loads the temp file;
	    // onRestoreInstanceState may set runDone back to true.
	    GeneralValues.runDone= false;
	    summary= "";
	   	mSettings= getPreferences(MODE_PRIVATE);
	   	webView = (WebView) findViewById(R.id.webView1);
	    webView.getSettings().setJavaScriptEnabled(true);
	    mAsyncTaskTreeAllManager= new AsyncTaskTreeAllManager(this, this);
   	    // Receives whatever onRetainNonConfigurationInstance returned before a configuration
   	    // change, so a task still running is reattached to this new instance.
   	    mAsyncTaskTreeAllManager.handleRetainedTask(getLastNonConfigurationInstance());
		
   	 // Создание объекта AdView рекламы
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        // Получить LinearLayout layout.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearLayout);

        // Добавить объект AdView в LinearLayout
        mainLayout.addView(adView);

        // Создание объекта AdRequest запроса для рекламы.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Начать загружать рекламу.
        adView.loadAd(adRequest);
	}//onCreate
	@Override
	public void onResume() {
	    super.onResume();
	    // The banner is paused, resumed and destroyed with the activity; the null checks cover
	    // calls before onCreate has built it.
	    if (adView != null) {
            adView.resume();
        }
	}//onResume
	@Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }//onPause
	@Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }//onDestroy
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Keeps the built HTML so a recreated activity can show it without reading the temp file
	    // again.
	    outState.putString("HTML", summary);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    summary= savedInstanceState.getString("HTML");
	    // A non-empty restored page marks the tree as loaded, so onTaskComplete will not append
	    // the temp file to summary a second time.
	    if(summary.trim().length()>0)GeneralValues.runDone= true;
	    webView.loadDataWithBaseURL(null, summary , "text/html", "utf-8",null);
	}
	@Override
	public void onStart() {
	    super.onStart();
	    // onStart runs after onCreate and on every return to the foreground; the check stops a
	    // reattached, still-working task from being replaced by a new one.
	    if (!mAsyncTaskTreeAllManager.isWorking()) {
	    	mAsyncTaskTreeAllManager.setupTask(new TaskTreeAll(getResources(), mSettings));
	    }
    }//onStart
	@Override
	public Object onRetainNonConfigurationInstance() {
	  return(mAsyncTaskTreeAllManager.retainTask());
	} 
	@Override
	public void onTaskComplete(TaskTreeAll task) {
		 if (task.isCancelled()) {
		     Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		 }else{ 
		        try {
		        	// The result is ignored; get() only surfaces a failure from the background
		        	// work, which is printed and not shown to the user.
		        	@SuppressWarnings("unused")
					Boolean run= task.get();
		        } catch (Exception e) {
		                e.printStackTrace();
		        }//try
		        // Skipped when runDone is already true, for example after a restore in which
		        // summary already holds the page.
		        if(!GeneralValues.runDone){//файл не сформирован в другом потоке
				    try{
					    File infile= new File(GeneralValues.fileTemp);
					    if (infile.exists()) {
					    	FileInputStream fIn = new FileInputStream(infile);
						    InputStreamReader isr = new InputStreamReader(fIn);
						    BufferedReader buffreader = new BufferedReader(isr);
		                    while ((buf = buffreader.readLine()) != null)summary += buf;
		                    buffreader.close();
		       				// The page is loaded only when the temp file exists; otherwise the
		       				// WebView stays empty with no message.
		       				webView.loadDataWithBaseURL(null, summary , "text/html", "utf-8",null);
		       				GeneralValues.runDone= true;
		                }//if
					}catch (FileNotFoundException e) {
		                toast(getResources().getString(R.string.msg_file_not_found)+e.getMessage());
				    }catch (IOException e){
					    toast(getResources().getString(R.string.msg_error_loading_file)+e.getMessage());
				    }//try
				}//if
		  }//if
	}//onTaskComplete
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids are matched in onOptionsItemSelected, and 104 and 118 are reused as request
		// codes for onActivityResult.
		menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
		menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu); 
	    }//onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GeneralConst.IDM_SAVE:
			ItemDialog();
			return true;
		case GeneralConst.IDM_EXIT:
			finish();
			return true;
		case GeneralConst.IDM_FACE:
			// createJPEG runs synchronously, so the file exists before sharing starts; its return
			// value is not checked.
			createJPEG(fotoPath);
			createFacebookIntent(fotoPath);
			return true;
		case GeneralConst.IDM_TWIT:
			toast(getResources().getString(R.string.task_runing));
			createJPEG(fotoPath);
			share("com.twitter.android",fotoPath);
			return true;
		case GeneralConst.IDM_PRIN:
			toast(getResources().getString(R.string.task_runing));
		  	//Печатаем файл
			html= "";
			// Removes every img tag for the printable copy: it copies the text before the tag,
			// skips past the tag's closing > and searches again from there.
			remainder= summary;
			position= remainder.indexOf("<img");
		    while (position >= 0) {
		    	  html += remainder.substring(0,position);
		    	  remainder = remainder.substring(position+1,remainder.length());
		    	  position = remainder.indexOf(">");
		    	  if (position > 0)remainder = remainder.substring(position+1,remainder.length());
		    	  position = remainder.indexOf("<img");
		    }//while	 
	    	html += remainder;
	  	    try {
		        	f= new File(GeneralValues.filePost);
		    	    if (f.exists())f.delete();
		    	    writer= new FileWriter(new File(GeneralValues.filePost));
		    	    writer.append(html);	      	
		    	    writer.flush();
		    	    writer.close();
		    } catch (IOException e) {
		    	    toast(getResources().getString(R.string.msg_unable_save_file));
		    }//try
		    // The URI points at filePost even if the write above failed.
		    Uri printFileUri= Uri.parse("file://"+GeneralValues.filePost);
	        Intent printPreview = new Intent(this, PrintDialogActivity.class);
	        printPreview.setDataAndType(printFileUri, "text/html");
	        printPreview.putExtra("print", "FamilyTree");
	        startActivity(printPreview);
			return true;
		case GeneralConst.IDM_SEND:
			toast(getResources().getString(R.string.task_runing));
		    //Отправляем HTML
	    	html= "";
			remainder= summary;
			// Rewrites each src='...' to its bare file name and collects the original paths as
			// attachments. For <img src='/sd/a.png'>, "src='" is at index 5, so html gets "<img
			// src='", iconfile is "/sd/a.png", the last separator is at index 3 and html gets
			// "a.png", giving <img src='a.png'>. An empty src='' is copied through unchanged and
			// is not attached.
			position= remainder.indexOf("src='");
			ArrayList<Uri> pictList= new ArrayList<Uri>();
		    while (position > 0) {
		    	  html += remainder.substring(0,position+5);
		    	  remainder = remainder.substring(position+5,remainder.length());
		    	  position = remainder.indexOf("'");
		    	  if (position > 0){
		    		  pictList.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile= remainder.substring(0,position)).getPath())));
		    		  remainder = remainder.substring(position,remainder.length());
		    		  separatorIndex= iconfile.lastIndexOf(File.separator);
		    		  if(separatorIndex >0)html += iconfile.substring(separatorIndex+1,iconfile.length());
			    	  else html+= iconfile;
		    	  }//if
		    	  position = remainder.indexOf("src='");
		    }//while	 
	    	html += remainder;
	  	    try {
		        	f= new File(GeneralValues.filePost);
		    	    if (f.exists())f.delete();
		    	    writer= new FileWriter(new File(GeneralValues.filePost));
		    	    writer.append(html);	      	
		    	    writer.flush();
		    	    writer.close();
		    	    // The HTML file itself is attached only when it was written without error.
		    	    pictList.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
		    } catch (IOException e) {
		    	    toast(getResources().getString(R.string.msg_unable_save_file));
		    }//try
		    Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    emailIntent.setType("text/html");
		    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
		    // With attachments the action becomes ACTION_SEND_MULTIPLE and EXTRA_STREAM carries
		    // the whole list; the body is the rewritten HTML converted to styled text by
		    // Html.fromHtml.
		    if (pictList.size()>0){
		    	emailIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
	    	    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictList);
		    }//if
		    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		    startActivity(Intent.createChooser(emailIntent, "Email:"));
			return true;
		case GeneralConst.IDM_JPEG:
			JpegDialog();
			return true;
		case GeneralConst.IDM_INST:
			createJPEG(fotoPath);
			createInstagramIntent(fotoPath);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}//switch
	}//onOptionsItemSelected
	/**
	 * Opens FileBrowser at GeneralValues.dlgPath with an htm/html mask and a suggested name; the
	 * chosen path returns to onActivityResult under request code 104.
	 */
	public void ItemDialog(){
		   String[] mask = {"htm","html"};
		   Intent intent = new Intent();
		   intent.putExtra("path", GeneralValues.dlgPath);		   
		   intent.putExtra("type", 2);		      
		   intent.putExtra("mask", mask);
		   intent.putExtra("temp", "treeall.html");
		   intent.setClass(TreeAllActivity.this, FileBrowser.class);
		   startActivityForResult(intent, GeneralConst.IDM_SAVE);
	}//ItemDialog
	
	/**
	 * Same file dialog for a jpg target; the result returns under request code 118.
	 */
	public void JpegDialog(){
		   String[] mask = {"jpg"};
		   Intent intent = new Intent();
		   intent.putExtra("path", GeneralValues.dlgPath);		   
		   intent.putExtra("type", 2);		      
		   intent.putExtra("mask", mask);
		   intent.putExtra("temp", "treeall.jpg");
		   intent.setClass(TreeAllActivity.this, FileBrowser.class);
		   startActivityForResult(intent, GeneralConst.IDM_JPEG);
	}//JpegDialog
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		   // Only RESULT_OK is handled, and the chosen path arrives in the "file" extra. Code 104
		   // saves summary unchanged, keeping the original image paths, unlike the print and email
		   // copies; code 118 renders the JPEG to that path.
		   if (resultCode == RESULT_OK) {
			   Bundle bundle = data.getExtras();
		       String path = bundle.getString("file");
		       switch (requestCode) {
		   	   case GeneralConst.IDM_SAVE:
		   		toast(path);
				   	try{
				        File pictureFile= new File(path);
			    	    if (pictureFile.exists())pictureFile.delete();
			    	    FileWriter writer= new FileWriter(pictureFile);
			    	    writer.append(summary);	      	
			    	    writer.flush();
			    	    writer.close();
				    } catch (Exception e) {
		                toast(getResources().getString(R.string.msg_unable_save_file)+path);
				    }//try
				   	break;
		   	   case GeneralConst.IDM_JPEG:
		   		   createJPEG(path);
				   	break;
			   }//switch
		   }//if
	}//onActivityResult
	
	/**
	 * Returns false when the JPEG was written, and true when no bitmap could be allocated or
	 * writing failed. On OutOfMemoryError both sides shrink by 100 and it tries again: 1080x1920
	 * becomes 980x1820, then 880x1720, stopping once either side goes below zero.
	 */
	public boolean createJPEG(String toFile) {
		toast(toFile);
       	boolean result= true;
       	int inWebViewWidth= GeneralValues.maxX;
    	int inWebViewHeight= GeneralValues.maxY;
    	Bitmap b= null;
    	boolean memoryIssues= true;
    	while(memoryIssues){
    		try{
    			b = Bitmap.createBitmap(inWebViewWidth, inWebViewHeight, Bitmap.Config.ARGB_8888);
    			memoryIssues= false;
    		}catch(IllegalArgumentException e){
    			// A size of 0 (no tree built yet, or shrunk to 0 below) gives no picture.
    			break;
    		}catch(OutOfMemoryError e){
    			inWebViewWidth-= 100;
    			inWebViewHeight-= 100;
    			if(inWebViewWidth<0 || inWebViewHeight<0)break;
    		}//try
    	}//while
    	if(b != null){
    		Canvas c = new Canvas(b);
    		// Draws the WebView's current content at the bitmap size, so anything outside that
    		// area is not captured.
    		webView.draw(c);
    	   try {
    	         File outImage = new File(toFile);
    	         if (outImage.exists())outImage.delete();
    	         FileOutputStream out = new FileOutputStream(outImage);
    	         // Encoded at quality 90; the old file is deleted first so the output replaces it.
    	         b.compress(Bitmap.CompressFormat.JPEG, 90, out);
    	         out.flush();
    	         out.close();
    	         result= false;
    	   } catch (Exception e) {}//try
    	   // Frees the pixel memory as soon as the file is written, since this bitmap is not used
    	   // again.
    	   b.recycle();
    	}//if
    	return result;
	}//createJPEG
	/**
	 * Passes the image path to MyFacebook in the "foto" extra, with an empty "video" extra.
	 */
	public void createFacebookIntent(String toFile) {
		toast(getResources().getString(R.string.task_runing));
	  	Intent i = new Intent();
	  	i.putExtra("foto",toFile);
	  	i.putExtra("video", "");
		i.setClass(this, MyFacebook.class);
		startActivity(i);
	}//createFacebookIntent
	public void createInstagramIntent(String toFile) {
		   toast(getResources().getString(R.string.task_runing));
		   // A non-null launch intent is taken to mean Instagram is installed; otherwise the user
		   // is sent to its store page instead.
		   if(getPackageManager().getLaunchIntentForPackage("com.instagram.android")!=null){
				    Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setPackage("com.instagram.android");
					try {
					    // insertImage copies the file into MediaStore, using the app name as title
					    // and the app_market string as description, and returns a content URI
					    // string, or null. If it throws FileNotFoundException or gives null, the
					    // intent is still started without a stream.
					    String url = MediaStore.Images.Media.insertImage(getContentResolver(), toFile,getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
					    if (url != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
					} catch (FileNotFoundException e){
						e.printStackTrace();
					}//try
					intent.setType("image/*");
					startActivity(intent);
			}else{
				Intent redirect= new Intent(Intent.ACTION_VIEW);
				redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				redirect.setData(Uri.parse("market://details?id=com.instagram.android"));
				startActivity(redirect);
			}//if
	}//createInstagramIntent
    /**
     * Builds one targeted ACTION_SEND image intent for each activity whose lowercased package or
     * class name contains nameApp, so nameApp must be lowercase to match. The first intent becomes
     * the chooser's base and the rest are offered as initial intents. If the app is not installed,
     * its store page is opened instead.
     */
    public void share(String nameApp, String toFile){
	    toast(getResources().getString(R.string.task_runing));
	    try{//послать картинку по приложению
	    	boolean installed  =  getPackageManager().getLaunchIntentForPackage(nameApp) != null;
		    if(installed){
		    	List<Intent> targetedShareIntents = new ArrayList<Intent>();
		   	    Intent share = new Intent(Intent.ACTION_SEND);
			    share.setType("image/*");
			    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			    if (!resInfo.isEmpty()){
			         for (ResolveInfo info : resInfo) {
			             Intent targetedShare = new Intent(Intent.ACTION_SEND);
			             targetedShare.setType("image/*");
			             if(info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
			            	 targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			                 targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
			                 targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(toFile)));
			                 targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			                 targetedShare.setPackage(info.activityInfo.packageName);
			                 targetedShareIntents.add(targetedShare);
			             }//if
			         }//for
			         Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
			         chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			         startActivity(chooserIntent);
			    }//if	    	
		    }else{
		    	Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id="+nameApp));
				startActivity(i);
		    }//if
	    }catch (Exception e){}//try
	}//share
	
	/**
	 * Short toast shown through the application context; every progress message, path echo and
	 * error in this activity goes through here.
	 */
	public void toast(String Message){
	 	Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, Message, Toast.LENGTH_SHORT);
        toast.show(); 
	}//toast	
}//TreeAllActivity
