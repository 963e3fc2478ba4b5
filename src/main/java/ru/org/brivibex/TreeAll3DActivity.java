/*
 * Shows an HTML family-tree report in a WebView and lets the user save, print, email or share it.
 * A background task is created in onStart and kept across configuration changes through the
 * retained-instance hooks; when it completes, onTaskComplete reads the report from
 * GeneralValues.fileTemp into the static summary and loads it into the page. Every menu action
 * works from that same summary string or from a JPEG snapshot of the WebView. The static fields
 * are shared by all instances of this activity, so whichever instance ran onCreate last owns
 * webView and mSettings.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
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

import asynctaskmanager.tree.AsyncTaskTreeAll3DManager;
import asynctaskmanager.tree.OnTaskTreeAll3DCompleteListener;
import asynctaskmanager.tree.TaskTreeAll3D;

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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TreeAll3DActivity extends Activity implements
        OnTaskTreeAll3DCompleteListener {
	/**
	 * Holds the line currently being read in onTaskComplete; it ends as null after each full read.
	 */
	private static String buf="";
	public static FileWriter writer;
	public static File f;
	/**
	 * html, remainingSummary, tagPosition, separatorIndex and iconfile are scratch state for the
	 * print and email menu actions, and they are rebuilt on each use.
	 */
	private static String html;
	/**
	 * The full report markup. It is the one source for display, saving, printing, mailing and
	 * instance-state restore.
	 */
	private static String summary="";
	private static String remainingSummary;
	private static int tagPosition;
	private static int separatorIndex;
	private static String iconfile;
	private static String fotoPath;
	private static WebView webView;
    private static SharedPreferences mSettings;

    private AsyncTaskTreeAll3DManager mAsyncTaskTreeAll3DManager;

	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		
		setTitle(getResources().getString(R.string.title_tree));
		// The default snapshot target is used by the Instagram, Facebook and Twitter actions; the
		// JPEG menu item instead asks the user for a file.
		fotoPath=GeneralValues.mainPath + "tree3d.jpg";
		// This reset lets a fresh activity load the task's report. onRestoreInstanceState may set
		// the flag back to true once the report has been restored.
		GeneralValues.runDone=false;
		summary="";
        mSettings = getPreferences(Context.MODE_PRIVATE);
		webView=(WebView)findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
        mAsyncTaskTreeAll3DManager = new AsyncTaskTreeAll3DManager(this, this);
        // The argument is whatever onRetainNonConfigurationInstance returned before a rotation, or
        // null on a first start.
        mAsyncTaskTreeAll3DManager.handleRetainedTask(getLastNonConfigurationInstance());

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	@Override
	public void onResume(){
		super.onResume();
		if(adView != null){adView.resume();}
	}
	@Override
	public void onPause(){
		if(adView != null){adView.pause();}
		super.onPause();
	}
	@Override
	public void onDestroy(){
		if(adView != null){adView.destroy();}
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the rendered markup is saved, not the task, so a recreated activity can show the
		// report without reading the temp file again.
		outState.putString("HTML", summary);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
		summary=savedInstanceState.getString("HTML");
		// Marking the run as done when restored text exists stops onTaskComplete from appending
		// the temp file onto the restored summary a second time.
		if(summary.trim().length()>0){GeneralValues.runDone=true;}
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}
    @Override
    public void onStart() {
        super.onStart();
        // A task that is still running, for example one handed over after a rotation, is left
        // alone; a new TaskTreeAll3D is only set up when none is working.
        if (!mAsyncTaskTreeAll3DManager.isWorking()) {
            mAsyncTaskTreeAll3DManager.setupTask(new TaskTreeAll3D(getResources(), mSettings));
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Whatever the manager returns here comes back in onCreate through
        // getLastNonConfigurationInstance.
        return mAsyncTaskTreeAll3DManager.retainTask();
    }

    @Override
    public void onTaskComplete(TaskTreeAll3D task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean result = false;
            try {
                // get() on a finished task only yields its Boolean result; any failure is printed
                // and the report is still loaded from the file.
                result = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Show report in a webView.
            if (!GeneralValues.runDone) {
                try {
                    File file = new File(GeneralValues.fileTemp);
                    if (file.exists()) {
                        FileInputStream inputStream = new FileInputStream(file);
                        InputStreamReader inputreader = new InputStreamReader(inputStream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        // readLine strips line terminators, so the lines are joined without
                        // newlines, which HTML rendering ignores.
                        while ((buf = buffreader.readLine()) != null) {
                            summary += buf;
                        }
                        buffreader.close();
                        // A null base URL means the page resolves the src paths embedded in the
                        // report as they stand.
                        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                        GeneralValues.runDone = true;
                    }
                } catch (FileNotFoundException fileNotFound) {
                    toast(getResources().getString(R.string.msg_file_not_found) + fileNotFound.getMessage());
                } catch (IOException e) {
                    toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The item ids are matched in onOptionsItemSelected, and 104 and 118 are also reused as
    	// request codes for the file-browser results.
    	menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
    	menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
    	menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
    	menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
    	menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
    	menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
    	menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
    	menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case GeneralConst.IDM_JPEG:{
	        	JpegDialog();
	            return true;}
	        case GeneralConst.IDM_INST:{
	        	// The snapshot is written to fotoPath first, so the sharing call that follows
	        	// always sends the current view.
	        	createJPEG(fotoPath);
	        	createInstagramIntent(fotoPath);
	        	return true;}
    		case GeneralConst.IDM_FACE:{
	        	createJPEG(fotoPath);
				createFacebookIntent(fotoPath);
    			return true;}
	        case GeneralConst.IDM_SAVE:{
	        	ItemDialog();
	            return true;}
	        case GeneralConst.IDM_EXIT:{
	            finish();
	            return true;}
	        case GeneralConst.IDM_TWIT:{
	        	toast(getResources().getString(R.string.task_runing));
	        	createJPEG(fotoPath);
	        	share("com.twitter.android", fotoPath);
	            return true;}
    		case GeneralConst.IDM_PRIN:{
    			toast(getResources().getString(R.string.task_runing));
    			html="";
    			// The print copy is made by walking the summary: text before each "<img" goes into
    			// html, the remainder is cut to start after that tag's closing '>', and the search
    			// repeats until no further tag is found.
    			remainingSummary=summary;
    			tagPosition=remainingSummary.indexOf("<img");
    			// Strip all <img ...> tags before printing
    			while (tagPosition>=0){
    				html+=remainingSummary.substring(0, tagPosition);
    				remainingSummary=remainingSummary.substring(tagPosition+1, remainingSummary.length());
    				tagPosition=remainingSummary.indexOf(">");
    				if(tagPosition>0){remainingSummary=remainingSummary.substring(tagPosition+1, remainingSummary.length());}
    				tagPosition=remainingSummary.indexOf("<img");
    			}
    			html+=remainingSummary;
    			try {
    				// The stripped page is written to GeneralValues.filePost, replacing any
    				// earlier file, and then handed to PrintDialogActivity as a file URI with type
    				// text/html.
    				f=new File(GeneralValues.filePost);
    				if(f.exists()){f.delete();}
    				writer = new FileWriter(new File(GeneralValues.filePost));
    				writer.append(html);
    				writer.flush();
    				writer.close();
    			} catch (IOException e) {
    				toast(getResources().getString(R.string.msg_unable_save_file));
    			}
    			Uri webpage = Uri.parse("file://" + GeneralValues.filePost);
    			Intent intentPrint = new Intent(this, PrintDialogActivity.class);
    			intentPrint.setDataAndType(webpage, "text/html");
    			intentPrint.putExtra("print", "FamilyTree");
    			TreeAll3DActivity.this.startActivity(intentPrint);
    			return true;}
    		case GeneralConst.IDM_SEND:{
    			toast(getResources().getString(R.string.task_runing));
    			html="";
    			remainingSummary=summary;
    			ArrayList<Uri> imageUris = new ArrayList<>();
    			// Each src='...' value is added as an attachment URI and replaced in the text by
    			// its bare file name. For example, "<img src='/sd/a/p.png'>" adds the URI
    			// /sd/a/p.png, keeps "<img src='p.png", and continues from the closing quote "'>".
    			tagPosition=remainingSummary.indexOf("src='");
    			// Collect image files as attachments and keep only their file names in the html
    			while (tagPosition>0){
    				html+=remainingSummary.substring(0, tagPosition+5);
    				remainingSummary=remainingSummary.substring(tagPosition+5, remainingSummary.length());
    				tagPosition=remainingSummary.indexOf("'");
    				if(tagPosition>0){
        				iconfile=remainingSummary.substring(0, tagPosition);
    					imageUris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile).getPath())));
        				remainingSummary=remainingSummary.substring(tagPosition, remainingSummary.length());
        				separatorIndex=iconfile.lastIndexOf(File.separator);
        				// A path with no separator, or with one only at index 0, is copied into
        				// html unchanged.
        				if(separatorIndex>0){html+=iconfile.substring(separatorIndex+1, iconfile.length());}
        				else{html+=iconfile;}
    				}
    				tagPosition=remainingSummary.indexOf("src='");
    			}
    			html+=remainingSummary;
        		try {
        			f=new File(GeneralValues.filePost);
        			if(f.exists()){f.delete();}
        			writer = new FileWriter(new File(GeneralValues.filePost));
    				writer.append(html);
    				writer.flush();
    				writer.close();
    				// The saved HTML file is attached only when writing it succeeded, and it is
    				// always the last entry in the list.
    				imageUris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
    			} catch (IOException e) {
    				toast(getResources().getString(R.string.msg_unable_save_file));
    			}
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
                if (imageUris.size() > 0) {
                    // When there is at least one URI, the action becomes ACTION_SEND_MULTIPLE,
                    // because EXTRA_STREAM now carries a list instead of a single Uri.
                    emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                }
                // The body is the styled text that Html.fromHtml produces from the rewritten
                // markup, not the raw HTML string.
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
                startActivity(Intent.createChooser(emailIntent, "Email:"));
                return true;}
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens FileBrowser with htm/html masks, a starting directory and a suggested file name; the
     * chosen path comes back in onActivityResult under request code 104.
     */
    public void ItemDialog(){
    	String[]mask={"htm","html"};
	    Intent dlg = new Intent();
	    dlg.putExtra("type", 2);
    	dlg.putExtra("mask", mask);
	    dlg.putExtra("path", GeneralValues.dlgPath);
	    dlg.putExtra("temp", "treeall3d.html");
	    dlg.setClass(this, FileBrowser.class);
	    startActivityForResult(dlg, GeneralConst.IDM_SAVE);
    }
    /**
     * Same as ItemDialog, but it asks for a .jpg target and uses request code 118.
     */
    public void JpegDialog(){
    	String[]mask={"jpg"};
	    Intent dlg = new Intent();
	    dlg.putExtra("type", 2);
    	dlg.putExtra("mask", mask);
	    dlg.putExtra("path", GeneralValues.dlgPath);
	    dlg.putExtra("temp", "treeall3d.jpg");
	    dlg.setClass(this, FileBrowser.class);
    	startActivityForResult(dlg, GeneralConst.IDM_JPEG);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// On a cancel nothing happens. On RESULT_OK the result intent must carry the chosen path
    	// under "file".
    	if(resultCode==RESULT_OK){
    		Bundle extras = data.getExtras();
    		String fileName = extras.getString("file");
    		switch (requestCode) {
    			case GeneralConst.IDM_SAVE:
    				toast(fileName);
    				File file = new File(fileName);
    				try {
    					if (file.exists()) file.delete();
    					FileWriter writer = new FileWriter(file);
    					// The raw markup is saved, so images stay linked by their original paths
    					// and are not embedded.
    					writer.append(summary);
    					writer.flush();
    					writer.close();
    				} catch (Exception e) {
    					toast(getResources().getString(R.string.msg_unable_save_file)+fileName);
    				}
    				break;
    			case GeneralConst.IDM_JPEG:
    				createJPEG(fileName);
    				break;
    		}
    	}
    }
    /**
     * Returns true when the snapshot failed and false once the JPEG has been written. The bitmap
     * starts at GeneralValues.maxX by maxY pixels.
     */
    public boolean createJPEG(String fName){
    	//create Web Snapshot in Jpeg format
    	toast(fName);
    	int w=GeneralValues.maxX;
    	int h=GeneralValues.maxY;
    	boolean bError=true;
    	Bitmap bitmap=null;
	    Boolean bCreate=true;
	    // Shrink the bitmap until it fits into memory
	    while (bCreate==true){
	    	bCreate=false;
    		try {
            	bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
            	// A size of 0 (no tree built yet, or shrunk to 0 below) gives no picture.
            } catch (OutOfMemoryError e) {
            	// Each OutOfMemoryError shrinks both sides by 100 pixels. For example, 1000x800 is
            	// retried as 900x700, then 800x600, and so on; the loop stops without a bitmap
            	// once either side drops below zero.
            	w-=100;
            	h-=100;
            	if((w<0)||(h<0)){bCreate=false;}else{bCreate=true;}
            }
	    }
        if(bitmap!=null){
            Canvas canvas = new Canvas(bitmap);
    		// draw() paints only what the WebView itself renders into the canvas; any area beyond
    		// that keeps the bitmap's initial pixels.
    		webView.draw(canvas);
            try {
            	File file = new File(fName);
                if (file.exists()) file.delete();
	            OutputStream outputStream = new FileOutputStream(file);
                // JPEG quality 90. Any write error is swallowed, so the method then returns true.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
                bError=false;
            } catch (Exception e) {}
            // The pixel memory is released right away because the bitmap can be very large.
            bitmap.recycle();
        }
        return bError;
    }
	public void createFacebookIntent(String path) {
		toast(getResources().getString(R.string.task_runing));
		Intent fb = new Intent();
		// MyFacebook receives the image path under "foto" and an empty "video" extra.
		fb.putExtra("foto",path);
		fb.putExtra("video","");
		fb.setClass(this, MyFacebook.class);
		startActivity(fb);
	}
	public void createInstagramIntent(String path) {
		toast(getResources().getString(R.string.task_runing));
	    PackageManager packageManager = getPackageManager();
		// A launch intent is used as the check that the app is installed; if it is missing, its
		// store page is opened instead.
		if (packageManager.getLaunchIntentForPackage("com.instagram.android") != null){
			Intent instagram = new Intent();
			instagram.setAction(Intent.ACTION_SEND);
			instagram.setPackage("com.instagram.android"); 
			try {
	        	ContentResolver cr = getContentResolver();
	            // insertImage copies the file into the media store and returns a content URI
	            // string, which is then passed as the shared stream; null passes none.
	            String url = MediaStore.Images.Media.insertImage(cr, path, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
	            if (url != null) instagram.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
	        } catch (FileNotFoundException e) {
	        	e.printStackTrace();
	        }
			instagram.setType("image/*"); 
			startActivity(instagram);
		}else {
			Intent address=new Intent(Intent.ACTION_VIEW);
			address.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			address.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(address);
		}
	}
    public void share(String nameApp, String imgPath){
    	toast(getResources().getString(R.string.task_runing));
        try {
        	final PackageManager packageManager = getPackageManager();
    		// The package name given as nameApp must have a launch intent; if not, its store page
    		// is opened instead.
    		if (packageManager.getLaunchIntentForPackage(nameApp) != null) { // Check whether the app is installed
        		List<Intent> targetedShareIntents = new ArrayList<>();
        		Intent share = new Intent(android.content.Intent.ACTION_SEND);
        		share.setType("image/*");
        		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
        		if (!resInfo.isEmpty()){
        		    for (ResolveInfo info : resInfo) {
        		        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
        		        targetedShare.setType("image/*");
        		        if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
        		            targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        		            targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
        		            targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(imgPath)));
        		            targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        		            targetedShare.setPackage(info.activityInfo.packageName);
        		            targetedShareIntents.add(targetedShare);
        		       }
        		    }
        		    // The first matching intent becomes the chooser's main target, and any others
        		    // are offered through EXTRA_INITIAL_INTENTS.
        		    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
        		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        		    startActivity(chooserIntent); 
        		}
        	}else{
        	    // If not then install it here through play store
        		Intent address = new Intent(Intent.ACTION_VIEW);
        		address.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		address.setData(Uri.parse("market://details?id="+ nameApp));
        		startActivity(address);
        	}
    	}catch (Exception e){}
    } 
	public void toast(String err){
		// The application context is used, so the toast does not hold a reference to this
		// activity.
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, err, duration);
		toast.show();
	}
}
