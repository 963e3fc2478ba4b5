/*
 * Shows one person's descendants as an absolutely positioned HTML page in a WebView, and exports
 * that page as HTML or JPEG. onCreate calls the recursive ParentsChilds, which walks the shared
 * person lists in GeneralValues and, through AddInfo, fills eight parallel static lists with one
 * entry per drawn box. onCreate then turns those entries into boxes and green connector lines
 * inside the summary string. The layout lists, summary and the page size in
 * GeneralValues.maxX/maxY are built during onCreate, so the menu actions and createJPEG rely on it
 * having run first.
 */
package ru.org.brivibex;

import android.annotation.SuppressLint;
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
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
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

/**
 * Most state lives in static fields, so any later instance rebuilds and overwrites the same lists,
 * summary and size values.
 */
public class TreePersonActivity extends Activity{

	/**
	 * Static so that createJPEG can paint it; it shows the page loaded by the latest onCreate.
	 */
	private static WebView webView;
	private AdView adView;
	private static ArrayList<Integer> aMans;
	private static ArrayList<Integer> aFather;
	private static ArrayList<Integer> aMother;
	private static ArrayList<Integer> aSpouse;
	private static ArrayList<Integer> aX1;
	private static ArrayList<Integer> aY1;
	private static ArrayList<Integer> aX2;
	private static ArrayList<Integer> aY2;
	/**
	 * The HTML of the whole page, grown by concatenation in onCreate. The save dialog writes it
	 * unchanged, while print and send write a rewritten copy.
	 */
	private static String summary;
	/**
	 * Scratch tail of the text still to be scanned while print and send walk through summary.
	 */
	private static String htmlRemainder;
	/**
	 * Vertical row cursor shared by every level of the ParentsChilds recursion; onCreate resets it
	 * to 45 before layout.
	 */
	private static int iY2 = 40;
	private static String sMans, sFather, sMother;
	/**
	 * Scratch holding the last SexPerson result: 0 male, 1 female, -1 other.
	 */
	private static int Sex;
	public static FileWriter writer;
	public static File f;
	private static String  html, iconfile;
	private static int separatorIndex, tagPosition;
	/**
	 * Fixed JPEG path under GeneralValues.mainPath; each share action overwrites it.
	 */
	private static String fotoPath;
	private static String TAG = "FAMILYTREELOG";
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.web_view);
    	
    	setTitle(getResources().getString(R.string.title_branch));
    	
    	fotoPath = GeneralValues.mainPath + "tree.jpg";    	
    	
   	    // AddInfo appends to these lists, so they must be new and empty before ParentsChilds runs.
   	    aMans    = new ArrayList<Integer>();
	    aFather  = new ArrayList<Integer>();
	    aMother  = new ArrayList<Integer>();
	    aSpouse  = new ArrayList<Integer>();
	    aX1      = new ArrayList<Integer>();
	    aY1      = new ArrayList<Integer>(); 
	    aX2      = new ArrayList<Integer>();
	    aY2      = new ArrayList<Integer>(); 

	    // The root person's name, matched against other entries' father or mother fields; the
	    // root's own index comes from GeneralValues.selectView.
	    sMans = getIntent().getExtras().getString("mans");
	    
	    webView = (WebView) findViewById(R.id.webView1);
   		WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
        
	    summary = GeneralUtils.BeginHTML(); 	    
    	
    	// ParentsChilds raises maxY to the lowest row it uses, and the drawing loop below raises
    	// maxX.
    	GeneralValues.maxX=0; GeneralValues.maxY=0; iY2=45;  
    	ParentsChilds(30, 2, sMans, GeneralValues.selectView);  
    	// A nonzero typeDirectTree mirrors the layout vertically, so descendants appear above the
    	// root. Example: with maxY 300 (310 after the +10), a row at Y 45 moves to 265 and a row
    	// at 130 moves to 180.
    	if (GeneralValues.typeDirectTree!=0)
    	{
    		GeneralValues.maxY += 10;
    	
	    	for (int I=0; I<aMans.size(); I++) 
	    	{
	    		aY1.set(I, GeneralValues.maxY - aY1.get(I));
	    		aY2.set(I, GeneralValues.maxY - aY2.get(I));
	    	}
	    	     	  	 
	 		// In mirrored mode the root ends up lowest, so the title goes beneath everything at
	 		// maxY+28.
	 		summary = summary + "<div class='blockr' style='POSITION: absolute; LEFT: 0px; TOP: "+(GeneralValues.maxY+28)+"px; WIDTH: 400px; HEIGHT: 30px'>";
      		summary = summary + "<center><b>"+getResources().getString(R.string.title_branch)+"</b></center>";
      		summary = summary + "</div>"; 
	    
    	} else {
	   		summary = summary + "<div class='blockr' style='POSITION: absolute; LEFT: 0px; TOP: 2px; WIDTH: 400px; HEIGHT: 30px'>";
	  		summary = summary + "<center><b>"+getResources().getString(R.string.title_branch)+"</b></center>";
	  		summary = summary + "</div>";
    	} 		      	   
 		
	    	for (int I=0; I<aMans.size();I++) 
	    	{		
	    		Sex = SexPerson(aMans.get(I));
	    		summary = summary + GeneralUtils.DrawHMen(aMans.get(I), aX1.get(I), aY1.get(I), GeneralValues.listMans.get(aMans.get(I)), GeneralValues.listBirth.get(aMans.get(I)), 
	   		    							   			  GeneralValues.listDeath.get(aMans.get(I)), Sex);	    	 
	    	
	    		// Each connector is a vertical 2pt left border running from the parent anchor,
	    		// plus a 10 px horizontal stub at the box, both placed 10 px left of X2.
	    		if (GeneralValues.typeDirectTree!=0)
	    		{	    	
		    		// Repeat rows stored with X2 and Y2 of -1 get no connector. After mirroring
		    		// their Y2 becomes maxY+1, so only the X2 test excludes them here.
		    		if ((aX2.get(I) > 0) && (aY2.get(I) > 0)) {		    	
		      			summary = summary + "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+(aX2.get(I)-10)+"px; TOP: "+(aY1.get(I)+40)+"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: "+(aY2.get(I)-aY1.get(I)-12)+"px'><tr><td></td></tr></table>";
		      			summary = summary + "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+(aX2.get(I)-10)+"px; TOP: "+(aY1.get(I)+40)+"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: 10px; HEIGHT: 0px'><tr><td></td></tr></table>"; 		        
		    		} 
	    		} else { 
		    		// Unmirrored, the line runs down from the anchor. Example: for a box at Y1 130
		    		// with anchor Y2 73, the line starts at 116, is 54 px high, and meets the stub
		    		// at 170.
		    		if ((aX2.get(I) > 0) && (aY2.get(I) > 0)) {		    
		      			summary = summary + "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+(aX2.get(I)-10)+"px; TOP: "+(aY2.get(I)+43)+"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; WIDTH: 0px; HEIGHT: "+(aY1.get(I)-aY2.get(I)-3)+"px'><tr><td></td></tr></table>"; 
		      			summary = summary + "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+(aX2.get(I)-10)+"px; TOP: "+(aY1.get(I)+40)+"px; BORDER-TOP: 2pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 0pt solid; WIDTH: 10px; HEIGHT: 0px'><tr><td></td></tr></table>"; 				        		    			    	
		    		} 
		    	}
		    		
		    	// maxX holds the rightmost box start; the frame width is added after the loop.
		    	if (aX1.get(I)>GeneralValues.maxX) 
		    		GeneralValues.maxX = aX1.get(I);	

	    	}
	    	
    	// An empty absolutely placed table 100 px below the last row cursor extends the page
    	// height past the final boxes.
    	summary = summary + "<table border=0 style='POSITION: absolute; LEFT: 0px; TOP: "+(iY2+100)+"px; WIDTH: 0px; HEIGHT: 0px'>";
    	summary = summary + "<tr><td></td></tr></table>";	

    	summary = summary + "</body></html>";	    	
    	webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    	
    	// The 180x60 box and a 100 px right margin give the JPEG size used by createJPEG.
    	GeneralValues.maxX += GeneralConst.widthFrame + 100;
    	GeneralValues.maxY += GeneralConst.heigthFrame;
    	   	
	    // The banner is created in code and appended to the layout; onResume, onPause and
	    // onDestroy pass the lifecycle on to it.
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
    
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Recursively lays out the person at Index (named s) and all of that person's descendants. The
     * person's own row goes at X with its anchor at (X, Y); each child group adds a partner box at
     * X+190, and each child recurses 23 px further right. Rows are 85 px apart on the shared
     * cursor iY2, so they appear in depth-first order. Example: a root at iY2 45 gets childY 80;
     * its first child's partner sits at 45, iY2 moves to 130, and the child is laid out at X 53
     * with anchor Y 73.
     */
    public void ParentsChilds (int X, int Y, String s, int Index)
    {
		// Родители, Дети
	    String[] sList; boolean lspo = false; int psr = -1, f=-1; boolean ins = false;		
	    
	    String spo;

	    spo = GeneralValues.listSpouse.get(Index);
	     
	    ArrayList<String> listSpouse = new ArrayList<String>();	 
		    
	    // Partner names come from the ':'-separated spouse field, passed through newRzdChar and
	    // cut at the first '±'. Names that match a child's other parent are removed below, so only
	    // childless partners reach the final loop.
	    if (spo.trim().length()>0)
	    {
	    	sList = spo.split(":");
	    	for (String itemList: sList) 
	    	{
	    		itemList = GeneralUtils.newRzdChar(itemList);
	            int a = itemList.indexOf("±");
		        if (a!=-1) itemList = itemList.substring(0, a);		    	
				listSpouse.add(itemList);
	    	}	    					    	   		    												    
	    }
	    
    	AddInfo(Index, -1, -1, -1, X, iY2, X, Y);
    	// vertical position passed to the children of the current row
    	int childY = iY2 + 35;	
	    
		// Every person is tested as a possible child. The person's gender decides whether the
		// father or the mother field is compared, so a gender matching neither string yields no
		// children.
		for (int I=0;I<GeneralValues.listMans.size(); I++) {
		
			if 	(GeneralValues.listGender.get(Index).equalsIgnoreCase(getResources().getString(R.string.gender_male))) 
				if (GeneralUtils.parentPerson(s, GeneralValues.listFather.get(I))>-1 && I != Index) {
				
					sFather  =  GeneralValues.listFather.get(I);
					sMother  =  GeneralValues.listMother.get(I);	

					sList = sMother.split(":");
					for (String sl: sList) {

						 // Only the first mother name whose index differs from f, the previous
						 // child's partner, is handled. A child who shares that partner stays in
						 // the same group with no new partner row. Because f starts at -1, a first
						 // child whose mother name is not found adds no partner box.
						 psr = iRetrMother(sl);
						 if (psr == f) continue;
						 int a;
	
						 for (a=0;a<listSpouse.size(); a++) 
							 if (sl.trim().equalsIgnoreCase(listSpouse.get(a))) 
								listSpouse.remove(a); 
  												 
						 // From the second group on, a fresh row repeats this person at X with no
						 // connector. childY moves with it, so the next child's line starts from
						 // that row.
						 if (lspo) {	 
							 iY2 = iY2 + 85;	
							 AddInfo(Index, -1, Index, -1, X, iY2, -1, -1);
	    					 childY = iY2+35;			 
						 }					    		
    		    	   	 										 
						 if (psr > -1) AddInfo(psr, -1, Index, -1, X+190, iY2, X, Y);
	    		  
						 f = psr;
						 break;
					} // for
												 
					// Reserves the row for the child's own box before recursing; the recursion may
					// advance iY2 further for grandchildren.
					iY2 = iY2 + 85;  
		    	 	lspo = true;
			    	ins = true;

					ParentsChilds((X + 23), (childY-7), GeneralValues.listMans.get(I), I);

				} // if	   
	
			// Mirrors the male branch: children are found through the mother field and their
			// partner through the father field.
			if (GeneralValues.listGender.get(Index).equalsIgnoreCase(getResources().getString(R.string.gender_female))) 
				if (GeneralUtils.parentPerson(s, GeneralValues.listMother.get(I))>-1 && I != Index) {
				
					sMother  = GeneralValues.listMother.get(I);
					sFather = GeneralValues.listFather.get(I);								 
	    		 	 							 

					sList = sFather.split(":");
					for (String sl: sList) {

						 // Uses the same grouping rule as the male branch, applied to father
						 // names.
						 psr = iRetrFather(sl);
						 if (psr == f) continue;
						 int a;
	
						 for (a=0;a<listSpouse.size(); a++) 
							 if (sl.trim().equalsIgnoreCase(listSpouse.get(a))) 
								listSpouse.remove(a); 
  												 
						 if (lspo) {	 
							 iY2 = iY2 + 85;	
							 AddInfo(Index, -1, Index, -1, X, iY2, -1, -1);
	    					 childY = iY2+35;			 
						 }					    		
    		    	     										 
						 if (psr > -1) AddInfo(psr, -1, Index, -1, X+190, iY2, X, Y);
	    		  
						 f = psr;
						 break;
					} // for
					 
					iY2 = iY2 + 85; 
		    	 	lspo = true;
		    	 	ins = true; 
					
					ParentsChilds((X + 23),(childY-7), GeneralValues.listMans.get(I), I);	
					  																				
				}
		}

		// Partners left over (those with no children here) are listed last. Each one after any
		// child or placed partner gets its own new row repeating this person.
		for(int I=0; I<listSpouse.size(); I++) {
			
  		 	// Blank entries left by the split are skipped.
  		 	if (listSpouse.get(I).trim().length()>0) {

  		 		Sex = SexPerson(Index);  		 		    	
  		 		if (ins) {
  		 			iY2 = iY2 + 85;
  		 	    	AddInfo(Index, -1, -1, Index, X, iY2, -1, -1);	    		
  		 		}		
  		 		
  		 		// Gender only chooses the lookup, and both lookups search listMans the same way.
  		 		// With any other gender value, psr stays -1 and no partner box is drawn.
  		 		if (Sex == 0) {
  		 			Sex = 1;
  		 			psr = iRetrMother(listSpouse.get(I));
  		 		} else  if (Sex == 1) {
  		 			Sex = 0;
  		 			psr = iRetrFather(listSpouse.get(I));		      	 			
  		 		} else
  		 			psr = -1;	
  		 						    			
  		 		if (psr > -1) { 
  		 			htmlRemainder = GeneralUtils.DateName(GeneralValues.listBirth.get(psr), GeneralValues.listDeath.get(psr));	    		
  		 			} else 
  			 			htmlRemainder = "";
  		 			
  		 		// ins is set only when a partner box is actually placed.
  		 		if (psr > -1) {
  		 			AddInfo(psr, -1, -1, Index, (X + 190), iY2, X, Y);
  		 			ins = true;
  		 		}
  		 	}		
		}	
		
		// onCreate later needs maxY, the lowest row used, for mirroring and for the JPEG height.
		if (GeneralValues.maxY<iY2) GeneralValues.maxY = iY2;	
		listSpouse.clear();
		
    } /* end sub */
    
    
    protected void AddInfo (int Index, int Father, int Mother, int Spouse, int X1, int Y1, int X2, int Y2) 
    {
			  	  
		aMans.add(Index);
		aFather.add(Father);
		aMother.add(Mother);
		aSpouse.add(Spouse);
		aX1.add(X1);
		aY1.add(Y1);
		aX2.add(X2);
	   	aY2.add(Y2);	  			
		  
    } // end sub
 
	
	/**
	 * Compares the stored gender case-insensitively with the localized gender strings.
	 */
	public int SexPerson(int ind) 
	{
		return GeneralValues.listGender.get(ind).equalsIgnoreCase(getResources().getString(R.string.gender_male))? 0 :
			   GeneralValues.listGender.get(ind).equalsIgnoreCase(getResources().getString(R.string.gender_female))? 1 :-1;						   	      	
	}	

	/**
	 * Returns the index of the first listMans entry equal to Nama, ignoring case, or -1 for a
	 * blank name or no match. Nama is compared untrimmed, so surrounding spaces prevent a match.
	 */
	public int iRetrFather (String Nama)
	{
		int a;
		
		if (Nama.trim().length()>0) {
		   for (a=0;a<GeneralValues.listMans.size();a++) if (GeneralValues.listMans.get(a).equalsIgnoreCase(Nama)) return a;   
		}  
		return -1; 
	}

	/**
	 * Performs the same search as iRetrFather.
	 */
	public int iRetrMother (String Nama)
	{
		int a;
		
		if (Nama.trim().length()>0) {
		   for (a=0;a<GeneralValues.listMans.size();a++) if (GeneralValues.listMans.get(a).equalsIgnoreCase(Nama)) return a;   
		}  
		return -1; 	
	}
	 
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        menu.add(Menu.NONE, GeneralConst.IDM_EXIT, Menu.NONE, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        menu.add(Menu.NONE, GeneralConst.IDM_SAVE, Menu.NONE, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
        menu.add(Menu.NONE, GeneralConst.IDM_FACE, Menu.NONE, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
        menu.add(Menu.NONE, GeneralConst.IDM_INST, Menu.NONE, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
        menu.add(Menu.NONE, GeneralConst.IDM_TWIT, Menu.NONE, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
        menu.add(Menu.NONE, GeneralConst.IDM_JPEG, Menu.NONE, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(Menu.NONE, GeneralConst.IDM_SEND, Menu.NONE, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(Menu.NONE, GeneralConst.IDM_PRIN, Menu.NONE, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        
        switch (item.getItemId()) {
        case GeneralConst.IDM_EXIT:
            finish();
            break;
  
        case GeneralConst.IDM_SAVE:
        	ItemDialog();            
            break;
            
        case GeneralConst.IDM_JPEG:
        	JpegDialog();
        	break;
            
        case GeneralConst.IDM_INST:
        	// createJPEG returns true on failure, so sharing starts only after fotoPath has been
        	// written.
        	if (!createJPEG(fotoPath))
            	createInstagramIntent(fotoPath);
            break;

        case GeneralConst.IDM_FACE:
        	if (!createJPEG(fotoPath))
            	createFacebookIntent(fotoPath);
            break;
        
        case GeneralConst.IDM_TWIT:
        	if (!createJPEG(fotoPath))
            	share("com.twitter.android", fotoPath);
            break;   
            
        case GeneralConst.IDM_PRIN:
        {
        	toast(getResources().getString(R.string.task_runing));
        	html = ""; htmlRemainder = summary;
        	// Each "<img" up to its closing '>' is cut out so the printed copy carries no pictures.
        	tagPosition = htmlRemainder.indexOf("<img");
			
			// strip the image tags before printing
			while (tagPosition >= 0)
			{
				// Example: a<img src=x>b appends a, drops the '<', then drops everything through
				// the next '>', leaving b, so the result is ab.
				html = html + htmlRemainder.substring(0, tagPosition);
				htmlRemainder = htmlRemainder.substring(tagPosition+1, htmlRemainder.length());
				int last = htmlRemainder.indexOf(">");
				// If no '>' follows, only the '<' is dropped, which still shortens the text so the
				// loop ends.
				if (last>0) htmlRemainder = htmlRemainder.substring(last+1, htmlRemainder.length());
				
				tagPosition = htmlRemainder.indexOf("<img");
			}

			html = html + htmlRemainder;		    	
    		
	    	try
	    	{
	    		// Any earlier export at filePost is deleted and replaced by the stripped page.
	    		f = new File(GeneralValues.filePost);	    		
	    		if (f.exists()) f.delete();
	    		   		
	    		writer = new FileWriter(new File(GeneralValues.filePost));
	    		writer.append(html);
	    		writer.flush();
	    		writer.close();   	
	    	} catch (IOException e) {
	    		toast(getResources().getString(R.string.msg_unable_save_file));
	    		} 

	    	Uri uri = Uri.parse("file://"+GeneralValues.filePost);
	    	Intent intent = new Intent(this, PrintDialogActivity.class);
	    	intent.setDataAndType(uri, "text/html");
	    	intent.putExtra("print", "FamilyTree");  
	    	startActivity(intent);        

        	break;   
        }
            
        case GeneralConst.IDM_SEND:
        {
        	toast(getResources().getString(R.string.task_runing));
        	ArrayList<Uri> foto;
        	
        	html = ""; htmlRemainder = summary; 
        	foto = new ArrayList<Uri>();
        	
        	// Here images are kept: each src value becomes an attachment, and the text keeps only
        	// its file name.
        	tagPosition = htmlRemainder.indexOf("src='");
        	
			// collect the image files and keep only their names in the text
			while (tagPosition > 0)
			{
				// Example: for src='/dir/a.jpg' the output keeps src=' and then a.jpg, and the
				// closing quote stays at the head of the remainder.
				html = html + htmlRemainder.substring(0, tagPosition+5);
				htmlRemainder = htmlRemainder.substring(tagPosition+5, htmlRemainder.length());
				int last = htmlRemainder.indexOf("'");

				if (last>0) 
				{
					iconfile = htmlRemainder.substring(0, last);
					
					foto.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile).getPath())));
					htmlRemainder = htmlRemainder.substring(last, htmlRemainder.length());
				
					separatorIndex=iconfile.lastIndexOf(File.separator);
					
					// A separator index of 0 or -1 keeps the whole value.
					if (separatorIndex>0)
						html = html + iconfile.substring(separatorIndex+1, iconfile.length());
					else 
						html = html + iconfile;		    		
			    } 
		
				tagPosition = htmlRemainder.indexOf("src='");
			}

			html = html + htmlRemainder;		    	
    		
	    	try
	    	{
	    		f = new File(GeneralValues.filePost);	    		
	    		if (f.exists()) f.delete();
	    		   		
	    		writer = new FileWriter(new File(GeneralValues.filePost));
	    		writer.append(html);
	    		writer.flush();
	    		writer.close();
	    		
	    		// The page file is attached last, after all the images.
	    		foto.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
	    		   		
	    	} catch (IOException e) {
	    		toast(getResources().getString(R.string.msg_unable_save_file));
	    		} 
	    	
	    	
	    	Intent intent = new Intent (Intent.ACTION_SEND);
	    	intent.setType("text/html");
	    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	intent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
	    	// With at least one URI the action becomes SEND_MULTIPLE, which takes the URI list in
	    	// EXTRA_STREAM.
	    	if (foto.size()>0) 
	    	{ 
	    		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
	    		intent.putParcelableArrayListExtra (Intent.EXTRA_STREAM, foto);
	    	}
	    	 
	    	// The body also carries the page as styled text built by Html.fromHtml.
	    	intent.putExtra (Intent.EXTRA_TEXT, Html.fromHtml(html));
	    	startActivity (Intent.createChooser(intent, "Email:"));	    	
        	
        	break;
        }
        	
		default:
			return super.onOptionsItemSelected(item);  
        }
			
        return true;
    }
    
    
	/**
	 * Opens FileBrowser on htm/html files with branchperson.html as the default name; the result
	 * returns to onActivityResult under IDM_SAVE.
	 */
	public void ItemDialog() // Files
	{
	    String[] mask = {"htm","html"};
	    
	    Intent intent = new Intent(); 
 		intent.putExtra("type", 2); 
 		intent.putExtra("mask", mask); 
 		intent.putExtra("path", GeneralValues.dlgPath);
 		intent.putExtra("temp", "branchperson.html"); 
 		intent.setClass(this, FileBrowser.class); 
 		startActivityForResult(intent, GeneralConst.IDM_SAVE); 
	}
	
	/**
	 * Opens FileBrowser on jpg files with branchperson.jpg as the default name; the result returns
	 * under IDM_JPEG.
	 */
	public void JpegDialog() // Gallery
	{
	    String[] mask = {"jpg"};
	    
	    Intent intent = new Intent(); 
 		intent.putExtra("type", 2); 
 		intent.putExtra("mask", mask); 
 		intent.putExtra("path", GeneralValues.dlgPath); 
 		intent.putExtra("temp", "branchperson.jpg"); 
 		intent.setClass(this, FileBrowser.class); 
 		startActivityForResult(intent, GeneralConst.IDM_JPEG); 
	}

	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// Only a confirmed choice is handled, and its path arrives in the file extra.
		if (resultCode == RESULT_OK) 
		{	
			String file = data.getExtras().getString("file");
		
			    switch (requestCode) 
			    {
			    case GeneralConst.IDM_JPEG: 
			    	createJPEG(file);					    	    
			    	break;
			
			    case GeneralConst.IDM_SAVE: 
			        	toast(file);
			    		// The local f and writer shadow the static fields of the same names. This
			    		// saved copy is summary unchanged, images included.
			    		File f = new File(file);
				    	try
				    	{
				    		if (f.exists()) f.delete();
				    		FileWriter writer = new FileWriter(f);
				    		writer.append(summary);	
				    		writer.flush();
				    		writer.close();    	
				    	} catch (Exception e) {
				    		toast(getResources().getString(R.string.msg_unable_save_file) + file);
				    		} 					    	    
		    	
			    	break;
		    	
			    } // switch
		    }
		
	} // ////////////// onActivityResult
    
	/**
	 * Renders the WebView into a maxX by maxY bitmap and writes it at JPEG quality 90 to
	 * BitmapFile, replacing any existing file. Returns true on failure and false after a
	 * successful write.
	 */
	public boolean createJPEG(String BitmapFile) 
	{
		boolean error = true;
		boolean memory = true;
		
		Bitmap bitmap = null; int X = GeneralValues.maxX; int Y = GeneralValues.maxY;
		
		toast(BitmapFile);
		
		// retry with a smaller height while memory runs out
		while (memory)
		{
			try {
				memory = false;
				bitmap = Bitmap.createBitmap(X, Y, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) { 
					// Example: if 1200 px of height fails, 1100, 1000 and so on are tried, and a
					// shorter bitmap cuts off the bottom rows. Once Y goes negative the loop ends
					// with bitmap null, and the method returns true.
					Y = Y - 100;
					if (X >= 0 && Y >= 0) memory = true;
				}
		}
		
		if (bitmap != null)
		{
			Canvas c = new Canvas(bitmap);
			// The view is drawn from its top-left corner, clipped to the bitmap's bounds.
			webView.draw(c);
	    		
	    	try
	    	{
	    		File f = new File(BitmapFile);
	    		if (f.exists()) f.delete();

	    		OutputStream os = new FileOutputStream(f);
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
	    		os.flush();
	    		os.close();  
	    		error = false;
	    	} catch (Exception e) {
	    		toast(getResources().getString(R.string.msg_unable_save_file) + BitmapFile);
	    		} 
  	    
	    	// Frees the pixel memory right after compressing.
	    	bitmap.recycle();
	    }
		
    	return error;
	}
    
	/**
	 * Passes the JPEG path to MyFacebook in the foto extra, with an empty video extra.
	 */
	public void createFacebookIntent(String path) 
	{
  		toast(getResources().getString(R.string.task_runing));    
   
  		Intent intent = new Intent(); 
	    intent.putExtra("foto", path);
	    intent.putExtra("video", "");
	    intent.setClass(this, MyFacebook.class); 
	    startActivity(intent);				
	}
    
 

	public void createInstagramIntent(String path) 
	{
  		toast(getResources().getString(R.string.task_runing));    

  		Intent intent; 
  	
 		// A launch intent exists only when Instagram is installed; otherwise its store page is
 		// opened.
 		if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null)
		{
			intent = new Intent(); 
			intent.setAction(Intent.ACTION_SEND); 
			intent.setPackage("com.instagram.android");

			try { 
 	
  				// insertImage copies the JPEG into the gallery and returns the content URI that
  				// Instagram receives, or null when the gallery takes no copy.
  				String url = MediaStore.Images.Media.insertImage(getContentResolver(),
 	                		path, 
 	                		getResources().getString(R.string.app_name), 
 	                		getResources().getString(R.string.app_market));
  				if (url != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
  				
			} catch (FileNotFoundException e) {e.printStackTrace();}	    	
  				
			// After a FileNotFoundException the intent is still sent, with no stream attached.
			intent.setType("image/*");
			startActivity(intent);
  			
		} else {
 			intent = new Intent(Intent.ACTION_VIEW);
 			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
 			startActivity(intent);								
  		} 
	}

	/**
	 * Offers the JPEG only to nameApp. Each ACTION_SEND image handler whose package or activity
	 * name, lowercased, contains nameApp gets its own targeted intent, and all of these share one
	 * chooser. When nameApp has no launch intent, its store page opens instead.
	 */
	public void share(String nameApp, String path) {

  		toast(getResources().getString(R.string.task_runing)); 
  	
		Intent intent;
		
	  	try {
	  		
	  		if (getPackageManager().getLaunchIntentForPackage(nameApp) != null)
	  		{
	  			
	            final List<Intent> otherShareIntents = new ArrayList<Intent>();

	            Intent share = new Intent(android.content.Intent.ACTION_SEND);
	            share.setType("image/*");
	            final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
	            if (!resInfo.isEmpty())
	            {
	                for (ResolveInfo info : resInfo) {
	                	
	                    intent = new Intent(android.content.Intent.ACTION_SEND);
	                    
	                    intent.setType("image/*");
	                    // Only the candidate names are lowercased, so nameApp must already be
	                    // lowercase to match.
	                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) 
	                    {
	                        intent.putExtra(Intent.EXTRA_SUBJECT,  getResources().getString(R.string.app_name));
	                        intent.putExtra(Intent.EXTRA_TEXT,     getResources().getString(R.string.app_market));
	                        // A FileProvider content URI with a read grant lets the target app
	                        // open the JPEG.
	                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(path)));
	                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                        intent.setPackage(info.activityInfo.packageName);
	                        otherShareIntents.add(intent);
	                    }
	                }

 	              // Chooser built from the first matching intent
	              Intent mainIntent = Intent.createChooser(otherShareIntents.remove(0), getResources().getString(R.string.app_name));
             
	              // Add all other intents
	              mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherShareIntents.toArray(new Parcelable[] {}));  
 
	              // With no matching activity the list is empty, so remove(0) throws and the final
	              // catch ends the method without opening anything.
	              startActivity(mainIntent);
	            }
	  		} else {
	  			intent = new Intent(Intent.ACTION_VIEW);
	  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			intent.setData(Uri.parse("market://details?id="+nameApp));
	  			startActivity(intent);								
	  		}
        } catch(Exception e) { 
        	}			    	
	}/* end sub */

	
	/**
	 * Shows sMsg briefly, using the application context rather than the activity.
	 */
	public void toast(String sMsg) 
	{
		Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
	}

    
} // ///////////////// TreePersonActivity
