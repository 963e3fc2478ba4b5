/*
 * Builds an HTML picture of one person's ancestors or descendants as nested, numbered rings, shows
 * it in a WebView with a banner ad, and lets the user save, print, mail or share it. onCreate
 * fills aPeoples, one HTML row per generation, through the recursive ParentsLo (parents upward) or
 * ParentsHi (children downward). Both walks use the static level counter as the current row index.
 * onCreate then wraps the rows into nested tables in summary. The menu handlers reuse summary and
 * the static webView: printing and mailing rewrite a copy of summary's images, saving writes it
 * unchanged, and the image and sharing actions first render webView through createJPEG.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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

public class RingPersonActivity extends Activity
{
	/**
	 * One HTML string per generation, indexed by distance from the selected person; index 0 holds
	 * the selected person in both views. Like the other static fields, it is shared by every
	 * instance of this activity.
	 */
	private static ArrayList<String> aPeoples;
	private static int Sex;
    /**
     * Current row in aPeoples while the recursive walks run; each step raises it before filling
     * the next generation and lowers it on return, so it is back to 0 when onCreate assembles the
     * page.
     */
    private static int level;
	private static String sMans;
	private static String summary;
	private static String fotoPath;
	private static WebView webView;
	private AdView adView;
	
    public static FileWriter writer;
    public static File f;
    
    private static String htmlSource;
    private static String iconfile;
    private static int searchIndex;
    private static int separatorIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_ring));

		// Fixed image file that the Facebook, Instagram and Twitter actions render into before
		// sharing.
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		aPeoples = new ArrayList<String>();
		
		Bundle extras = getIntent().getExtras();
    	// Name of the selected person; the walks compare it and parent names with listMans entries
    	// ignoring letter case.
    	sMans = extras.getString("mans");
		
		webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        summary = GeneralUtils.BeginHTML();

      	summary = summary + "<center>";
    	// Used only for the selected person's own ring in the ancestor branch; ParentsHi works out
    	// each sex itself.
    	Sex = SexPerson(GeneralValues.selectView);
    	level = 0;
    	// 0 walks ancestors and any other value walks descendants; in the descendant branch
    	// ParentsHi draws the selected person at level 0 itself, so no ring is added here.
    	if (GeneralValues.typeDirectTree == 0)
    	{
    		aPeoples.add("");
	    	aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(sMans, GeneralValues.listBirth.get(GeneralValues.selectView), GeneralValues.listDeath.get(GeneralValues.selectView), Sex));
	    	ParentsLo(sMans, GeneralValues.selectView);
    	}
    	else
    	{
    		aPeoples.add("");
	    	ParentsHi(sMans, GeneralValues.selectView);
    	}
    	// Gives each non-empty generation row a leading boxed number i+1 and closes its table;
    	// empty rows, left when a walk created a row it never filled, are skipped here and in both
    	// loops below.
    	for (int i = 0; i < aPeoples.size(); i++)
    	{
    		
       		if (aPeoples.get(i).trim().length() > 0)
    		{
	        	aPeoples.set(i, "<table><tr><td><table border=1><tr><td align=center valign=center>" + Integer.toString(i + 1) + "</td></tr></table></td>" + aPeoples.get(i));
	        	aPeoples.set(i, aPeoples.get(i) + "</tr></table>");
    		}
    	}
    	// Opens tables from the deepest generation inward, so generation 0 ends up innermost and
    	// the border widens with depth, e.g. with three filled rows the outer table has 6px, the
    	// middle 4px and the inner 2px.
    	for (int i = aPeoples.size() - 1; i >= 0; i--)
    	{
    		if (aPeoples.get(i).trim().length() > 0)
    		{
       			summary = summary + "<table style='border: " + Integer.toString(2 * (i + 1)) + "px solid green; background: silver; padding: 10px'>";
            	summary = summary + "<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>";
            	summary = summary + aPeoples.get(i);
    		}
    	}
    	// Closes one table for each table opened above, using the same non-empty test so the tags
    	// balance.
    	for (int i = aPeoples.size() - 1; i >= 0; i--)
    	{
       		if (aPeoples.get(i).trim().length() > 0)
    		{
	        	summary = summary + "</td></tr></table>";
    		}
    	}
    	summary = summary + "</center>";
    	summary = summary + "</body></html>";
    	webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    	
    	DisplayMetrics metrics= new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Screen size in pixels, later used by createJPEG as the starting bitmap size.
    	GeneralValues.maxX = metrics.widthPixels;
    	GeneralValues.maxY = metrics.heightPixels;
    	
    	// The banner is created in code and appended to the layout's linearLayout below the
    	// WebView content.
    	adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout);
		ll.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null)
		{
			adView.resume();
		}
	}
	
	@Override
	public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	
    /**
     * Draws sPerson at the current level, then, one level deeper, recurses into every listMans
     * entry whose father list (if sPerson is male) or mother list (if female) contains sPerson's
     * name among its colon-separated names. A person whose sex is -1 gets a ring but no
     * descendants. The test i != Index keeps a person from being taken as their own child.
     */
    public void ParentsHi(String sPerson, int Index)
    {
    	aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(sPerson, GeneralValues.listBirth.get(Index), GeneralValues.listDeath.get(Index), SexPerson(Index)));
    	level++;
    	// Creates the row for the next generation the first time the walk reaches that depth;
    	// later branches at the same depth append to it.
    	if (aPeoples.size() <= level)
    	{
    		aPeoples.add("");
    	}
    	for (int i = 0; i < GeneralValues.listMans.size(); i++)
    	{
        	if (SexPerson(Index) == 0)
        	{
		    	String[] par = GeneralValues.listFather.get(i).split(":");
		    	for (int k = 0; k < par.length; k++)
		    	{
		      		if (par[k].equalsIgnoreCase(sPerson) && i != Index)
		    		{
		      			ParentsHi(GeneralValues.listMans.get(i), i);
		    		}
		    	}
        	}
        	if (SexPerson(Index) == 1)
        	{
		    	String[] par = GeneralValues.listMother.get(i).split(":");
		    	for (int k = 0; k < par.length; k++)
		    	{
		      		if (par[k].equalsIgnoreCase(sPerson) && i != Index)
		    		{
		      			ParentsHi(GeneralValues.listMans.get(i), i);
		    		}
		    	}
        	}
    	}
    	// Restores the caller's generation so sibling branches append to the right row.
    	level--;
    }

    /**
     * Appends the parents named for Index to the next generation's row, fathers first, then
     * recurses from each listMans entry whose name matches one of those parents, so grandparents
     * land one row further out. With neither parent given the method returns before touching
     * level, which ends that branch. Several parents may be listed, separated by ':'.
     */
    public void ParentsLo(String sPerson, int Index)
    {
    	String sPar1 = GeneralValues.listFather.get(Index);
    	String sPar2 = GeneralValues.listMother.get(Index);
    	int i, k;
    	if ((sPar1.trim().length() == 0) && (sPar2.trim().length() == 0))
    	{
    		return;
    	}
    	level++;
    	if (aPeoples.size() <= level)
    	{
    		aPeoples.add("");
    	}
    	if (sPar1.trim().length() > 0)
    	{
        	String[] par = sPar1.split(":");
        	for (i = 0; i < par.length; i++)
        	{
        		int ii = GeneralUtils.iRetrPerson(par[i]);
    	    	// Everyone in the father list is drawn as male (0), and everyone in the mother
    	    	// list as female (1), whatever their own gender entry says. A name not in the list
    	    	// is drawn without dates.
    	    	aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(par[i], ii > -1 ? GeneralValues.listBirth.get(ii) : "", ii > -1 ? GeneralValues.listDeath.get(ii) : "", 0));
        	}
    	}
    	if (sPar2.trim().length() > 0)
    	{
        	String[] par = sPar2.split(":");
        	for (i = 0; i < par.length; i++)
        	{
        		int ii = GeneralUtils.iRetrPerson(par[i]);
    	    	aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(par[i], ii > -1 ? GeneralValues.listBirth.get(ii) : "", ii > -1 ? GeneralValues.listDeath.get(ii) : "", 1));
        	}
    	}
    	// Searches the whole list instead of using iRetrPerson, so every entry with a matching
    	// name, in any letter case, is walked, except the entry at Index itself.
    	for (i = 0; i < GeneralValues.listMans.size(); i++)
    	{
    		if (sPar1.trim().length() > 0)
    		{
		    	String[] par = sPar1.split(":");
		    	for (k = 0; k < par.length; k++)
		    	{
		      		if (GeneralValues.listMans.get(i).equalsIgnoreCase(par[k]) && i != Index)
		    		{
		      			ParentsLo(GeneralValues.listMans.get(i), i);
		    		}
		    	}
    		}
    		if (sPar2.trim().length() > 0)
    		{
		    	String[] par = sPar2.split(":");
		    	for (k = 0; k < par.length; k++)
		    	{
		      		if (GeneralValues.listMans.get(i).equalsIgnoreCase(par[k]) && i != Index)
		    		{
		      			ParentsLo(GeneralValues.listMans.get(i), i);
		    		}
		    	}
    		}
    	}
    	// Restores the caller's generation so the next parent's branch appends to the right row.
    	level--;
    }

    // 0 = male, 1 = female, -1 = unknown
    public int SexPerson(int Index)
    {
   		// Compares with the localized male and female strings from resources, ignoring case; any
   		// other entry gives -1.
   		if (GeneralValues.listGender.get(Index).equalsIgnoreCase(getResources().getString(R.string.gender_male)))
   		{
   	   		return 0;
   		}
   		else
   		{
       		if (GeneralValues.listGender.get(Index).equalsIgnoreCase(getResources().getString(R.string.gender_female)))
       		{
       	   		return 1;
       		}
       		else
       		{
       			return -1;
       		}
   		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, GeneralConst.IDM_EXIT, Menu.NONE, getResources().getString(R.string.menu_back ))	.setIcon(R.drawable.ic_menu_revert);
		menu.add(0, GeneralConst.IDM_SAVE, Menu.NONE, getResources().getString(R.string.menu_save ))	.setIcon(R.drawable.ic_menu_save);
		menu.add(0, GeneralConst.IDM_FACE, Menu.NONE, getResources().getString(R.string.menu_face ))	.setIcon(R.drawable.ic_menu_facebook);
		menu.add(0, GeneralConst.IDM_INST, Menu.NONE, getResources().getString(R.string.menu_inst ))	.setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, GeneralConst.IDM_TWIT, Menu.NONE, getResources().getString(R.string.menu_twit ))	.setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, GeneralConst.IDM_JPEG, Menu.NONE, getResources().getString(R.string.menu_jpeg ))	.setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, GeneralConst.IDM_SEND, Menu.NONE, getResources().getString(R.string.menu_send ))	.setIcon(R.drawable.ic_menu_send);
		menu.add(0, GeneralConst.IDM_PRIN, Menu.NONE, getResources().getString(R.string.menu_prin )) .setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case GeneralConst.IDM_EXIT:
			finish();
			break;
		case GeneralConst.IDM_SAVE:
			ItemDialog();
			break;
		case GeneralConst.IDM_JPEG:
			JpegDialog();
			break;
		case GeneralConst.IDM_FACE:
			// createJPEG returns false on success, so the share starts only after the image was
			// written.
			if (!createJPEG(fotoPath))
				createFacebookIntent(fotoPath);
			break;
		case GeneralConst.IDM_INST:
			if (!createJPEG(fotoPath))
				createInstagramIntent(fotoPath);
			break;
		case GeneralConst.IDM_TWIT:
			toast(getResources().getString(R.string.task_runing));
			if (!createJPEG(fotoPath))
				share("com.twitter.android", fotoPath);
			break;
		case GeneralConst.IDM_PRIN:
			toast(getResources().getString(R.string.task_runing));
			// Works on htmlSource as a copy so summary keeps its images for saving and later
			// actions.
			htmlSource = summary;
            String html = "";
            // strip <img ...> tags before printing
            searchIndex = htmlSource.indexOf("<img");
            // Each pass keeps the text before the tag and carries on after that tag's closing '>'.
            while (searchIndex >= 0)
          	{
                // For "a<img src='x'>b": html becomes "a", htmlSource drops the "<" to leave "img
                // src='x'>b", the '>' at index 11 is skipped to leave "b", no further tag is found
                // and the final append gives "ab".
                html = html + htmlSource.substring(0, searchIndex);
                htmlSource = htmlSource.substring(searchIndex + 1, htmlSource.length());
                searchIndex = htmlSource.indexOf(">");
                if (searchIndex > 0)
                {
                	htmlSource = htmlSource.substring(searchIndex + 1, htmlSource.length());
                }
                searchIndex = htmlSource.indexOf("<img");
          	}
            
            html = html + htmlSource;
            try 
            {
 	            // Overwrites the temporary file at filePost; if writing fails a toast appears and
 	            // the print activity is still started with that path.
 	            f = new File(GeneralValues.filePost);
	            if (f.exists())
                {
         		    f.delete();
                }
	            writer = new FileWriter(new File(GeneralValues.filePost));
	            writer.append(html);
	            writer.flush();
	            writer.close();
            } 
            catch (IOException e) 
            {
   	            toast(getResources().getString(R.string.msg_unable_save_file));
            }

            Uri uri = Uri.parse("file://" + GeneralValues.filePost);  
            Intent lanzaPrintDialog = new Intent(this, PrintDialogActivity.class);
            lanzaPrintDialog.setDataAndType(uri, "text/html");
            lanzaPrintDialog.putExtra("print", "FamilyTree");
            startActivity(lanzaPrintDialog);
            break;
		case GeneralConst.IDM_SEND:
			toast(getResources().getString(R.string.task_runing));
			htmlSource = summary;
			// html is declared under case 113 and shares the switch scope, so it has to be
			// assigned here before use.
			html = "";
			// collect image sources as attachments and reference them by file name only
			searchIndex = htmlSource.indexOf("src='");
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			// Each pass copies text up to and including src=', records the quoted path as a
			// FileProvider URI for attachment and writes only the name after the last separator in
			// its place, e.g. src='/x/photos/p.jpg' becomes src='p.jpg'. The closing quote stays
			// in htmlSource and is copied on the next pass.
			while (searchIndex > 0)
          	{
                html = html + htmlSource.substring(0, searchIndex + 5);
                htmlSource = htmlSource.substring(searchIndex + 5, htmlSource.length());
                searchIndex = htmlSource.indexOf("'");
                if (searchIndex > 0)
                {
               		iconfile = htmlSource.substring(0, searchIndex);
               		imageUris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile).getPath())));
                	htmlSource = htmlSource.substring(searchIndex, htmlSource.length());
    	            separatorIndex = iconfile.lastIndexOf(File.separator);
    	            if (separatorIndex > 0)
    	            {
    	            	html = html + iconfile.substring(separatorIndex + 1, iconfile.length());
    	            }
    	            else
    	            {
    	            	html = html + iconfile;
    	            }
                }
    	        searchIndex = htmlSource.indexOf("src='");
          	}
            html = html + htmlSource;
            try 
            {
 	            f = new File(GeneralValues.filePost);
	            if (f.exists())
                {
         		    f.delete();
                }
	            writer = new FileWriter(new File(GeneralValues.filePost));
	            writer.append(html);
	            writer.flush();
	            writer.close();
      		    // The rewritten page is attached as well, so after a successful write the list is
      		    // never empty and the send becomes ACTION_SEND_MULTIPLE.
      		    imageUris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
            } 
            catch (IOException e) 
            {
   	            toast(getResources().getString(R.string.msg_unable_save_file));
            }
            
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/html");  
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
            if (imageUris.size() > 0)
            {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
            // The body carries the page as styled text from Html.fromHtml, alongside the
            // attachments.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
            startActivity(Intent.createChooser(intent, "Email:"));
            break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
    /**
     * Opens FileBrowser with type 2, the htm/html mask, the last dialog folder and a suggested
     * name; the chosen path comes back in onActivityResult under request IDM_SAVE.
     */
    public void ItemDialog()
    {    	
        Intent intent = null;
        intent = new Intent();
        String[] exts = {"htm","html"};
        intent.putExtra("type",2);
        intent.putExtra("mask",exts);
        intent.putExtra("path",GeneralValues.dlgPath);
        intent.putExtra("temp", "ringperson.html");
        intent.setClass(this, FileBrowser.class);
        startActivityForResult(intent, GeneralConst.IDM_SAVE);
    }
    
    /**
     * Same FileBrowser call as ItemDialog but with a jpg mask and suggested name; the result
     * arrives under IDM_JPEG.
     */
    public void JpegDialog()
    {    	
        Intent intent = null;
        intent = new Intent();
        String[] exts = {"jpg"};
        intent.putExtra("type",2);
        intent.putExtra("mask",exts);
        intent.putExtra("path",GeneralValues.dlgPath);
        intent.putExtra("temp", "ringperson.jpg");
        intent.setClass(this, FileBrowser.class);
        startActivityForResult(intent, GeneralConst.IDM_JPEG);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled picks do nothing; on OK the path chosen in FileBrowser arrives in the "file"
		// extra.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle extras = data.getExtras();
			final String selectedPath = extras.getString("file");
			switch (requestCode)
			{
			case GeneralConst.IDM_SAVE:
				toast(selectedPath);
				File outputFile = new File(selectedPath);
				try 
				{
		            if (outputFile.exists())
		            {
	           		    outputFile.delete();
		            }
		            FileWriter writer = new FileWriter(outputFile);
		            // Saves summary unchanged, image tags and full paths included, unlike the
		            // print and mail copies.
		            writer.append(summary);
		            writer.flush();
		            writer.close();
				} 
				catch (Exception e)
				{
			        toast(getResources().getString(R.string.msg_unable_save_file) + selectedPath);
				}
				break;
			case GeneralConst.IDM_JPEG:
				// The result is not checked here; createJPEG itself shows a toast when the write
				// fails.
				createJPEG(selectedPath);
				break;
			}
		}
	}

	// returns true on failure
	public boolean createJPEG(String filePath)
	{
		toast(filePath);
		// Starts from the screen size recorded in onCreate.
		int W = GeneralValues.maxX;
		int H = GeneralValues.maxY;
		Boolean bError = true;
        Boolean lckOOM = true;
        Bitmap b = null;
        // shrink the height until the bitmap fits in memory
        while (lckOOM)
        {        	
            lckOOM = false;
            try
            {
            	// ARGB_8888 takes 4 bytes per pixel, e.g. 1080x1920 needs 8,294,400 bytes; each
            	// OutOfMemoryError trims 100 rows (432,000 bytes at that width) and retries, until
            	// H drops below 0, when b stays null and the method reports failure without a
            	// message.
            	b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError e)
            {
            	H = H - 100;
            	if ((W < 0) || (H < 0))
                {
            		lckOOM = false;
            		b = null;
                }
            	else
                {
                	lckOOM = true;
                }
            }
        }
        
        if (b != null)
        {
        	Canvas c = new Canvas(b);
        	// Renders the WebView's current drawing into the bitmap; whatever lies outside the
        	// bitmap's size is cut off.
        	webView.draw(c);
            try
            {
            	File outputFile = new File(filePath);
    	        if (outputFile.exists())
    	        {
    	        	outputFile.delete();
    	        }
    	        OutputStream os = null;
    	        os = new FileOutputStream(outputFile);
    	        // JPEG at quality 90; bError becomes false only after the stream is written and
    	        // closed.
    	        b.compress(Bitmap.CompressFormat.JPEG, 90, os); 
    	        os.flush();
    	        os.close();
    	        bError = false;
            }
            catch (Exception ex)
            {
            	toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
            }
            // Frees the bitmap's pixels whether or not the write worked.
            b.recycle();
        }
        return bError;
	}
		
	/**
	 * Hands the image path to MyFacebook as "foto" with an empty "video".
	 */
	public void createFacebookIntent(String filePath)
	{
        toast(getResources().getString(R.string.task_runing));
		Intent intent = null;
		intent = new Intent();
		intent.putExtra("foto", filePath);
		intent.putExtra("video", "");
		intent.setClass(this, MyFacebook.class);
        startActivity(intent);
	}
	
	public void createInstagramIntent(String filePath)
	{
        toast(getResources().getString(R.string.task_runing));
        
	    // A launch intent exists only if Instagram is installed; otherwise its store page opens
	    // instead.
	    Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
	    if (intent != null)
	    {
		    Intent share = new Intent();
		    share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
		    try
		    {
	            // Copies the image into the MediaStore gallery with the app name as title and the
	            // store text as description; if that gives no URL, the share starts without an
	            // image stream.
	            String url = MediaStore.Images.Media.insertImage(getContentResolver(), filePath, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
	            if (url != null)
	            {
	            	share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
	            }
		    }
		    catch (FileNotFoundException e)
		    {
		    	e.printStackTrace();
		    }
		    share.setType("image/*");
		    startActivity(share);
	    }
	    else
	    {
	    	String url = "market://details?id=com.instagram.android";
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.setData(Uri.parse(url));
	        startActivity(i);	    	
	    }
	}

	public void share(String nameApp, String filePath)
	{
        toast(getResources().getString(R.string.task_runing));
        try
        {
        	Intent intent = getPackageManager().getLaunchIntentForPackage(nameApp);
        	if(intent != null)
        	{
        	    List<Intent> targetedShareIntents = new ArrayList<Intent>();
        	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
        	    share.setType("image/*");
        	    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        	    if (!resInfo.isEmpty())
        	    {
        	        for (ResolveInfo info : resInfo) 
        	        {
        	            Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
        	            targetedShare.setType("image/*");
        	            if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) 
        	            {
        	                targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        	                targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
        	                targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(filePath)));
        	                targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	                targetedShare.setPackage(info.activityInfo.packageName);
        	                targetedShareIntents.add(targetedShare);
        	            }
        	        }
        	        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
        	        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        	        startActivity(chooserIntent);
        	    }
        	}
        	else
        	{
        		intent = new Intent(Intent.ACTION_VIEW);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intent.setData(Uri.parse("market://details?id=" + nameApp));
        		startActivity(intent);
        	}
        }
        catch (Exception e)
        {
        }
	}

    /**
     * Short toast shown through the application context; used for progress, paths and save errors.
     */
    public void toast(String name)
    {
        Toast.makeText(getApplicationContext(), name, Toast.LENGTH_SHORT).show();
    }

}
