/*
 * Lays out a person's descendants as absolutely positioned HTML boxes in a WebView, with a banner
 * ad and a menu to save, print, mail or share the result. onCreate starts the recursive
 * ParentsChilds at the person named in the "mans" extra. Each call records boxes through AddInfo
 * into eight parallel static lists and widens the static bounds. onCreate then shifts every
 * position, and mirrors it vertically when typeDirectTree is not 0, before writing boxes and
 * connector lines into summary. The menu actions reuse that finished summary: it is saved as is,
 * printed without images, mailed with bare image names, or drawn to a JPEG through the WebView for
 * sharing.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Context;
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
 * All layout state is static, so it outlives one instance; onCreate recreates the lists and resets
 * minX, maxX and maxY before each layout.
 */
public class TreeUpPersonActivity extends Activity {

	/**
	 * Parallel lists with one entry per placed box: aMans holds the person index, aX1/aY1 the box
	 * position and aX2/aY2 the point its connector line comes from.
	 */
	private static ArrayList<Integer> aMans;
	private static ArrayList<Integer> aX1;
	private static ArrayList<Integer> aY1;
	private static ArrayList<Integer> aX2;
	private static ArrayList<Integer> aY2;
	/**
	 * Link markers per box, -1 meaning none. A child box has all three at -1, a co-parent with
	 * common children stores Ind in aFather, and a childless spouse stores its own index in
	 * aSpouse. Drawing only checks whether all three are -1.
	 */
	private static ArrayList<Integer> aFather;
	private static ArrayList<Integer> aMother;
	private static ArrayList<Integer> aSpouse;
	/**
	 * sFather and sMother are also assigned inside the if tests of ParentsChilds as scratch.
	 */
	private static String sMans, sMother, sFather;
	private static String pageText;
	/**
	 * Scratch sex code from SexPerson: 0 male, 1 female, -1 anything else.
	 */
	private static int Sex;
	/**
	 * minX, maxX and maxY are only widened by ParentsChilds. minX later becomes the shift that
	 * moves the leftmost recorded x to 10, e.g. minX -440 becomes -450 and a box at -440 moves to
	 * 10.
	 */
	private static int minX, minY, maxX, maxY;
	/**
	 * Temporary JPEG that createJPEG writes before the picture is handed to Facebook, Instagram or
	 * Twitter.
	 */
	private static String fotoPath;
	/**
	 * Full page HTML, built once in onCreate and read by every menu action.
	 */
	private static String summary;
	/**
	 * Static so createJPEG can draw the rendered tree onto a bitmap.
	 */
	private static WebView webView;
	/**
	 * html, pageText, sepIndex and pos are scratch shared by the menu handlers; pos is also used
	 * while cutting spouse names.
	 */
	private static String html;
	private static int sepIndex;  
	private static int pos;
	private AdView adView;
	/**
	 * Print and mail file handles, reassigned on each use.
	 */
	public static FileWriter writer;  
	public static File f;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_tree));
		
		fotoPath = GeneralValues.mainPath + "tree.jpg";

		aMans = new ArrayList<Integer>();
		aFather = new ArrayList<Integer>();
		aMother = new ArrayList<Integer>();
		aSpouse = new ArrayList<Integer>();
		aX1 = new ArrayList<Integer>();
		aY1 = new ArrayList<Integer>();
		aX2 = new ArrayList<Integer>();
		aY2 = new ArrayList<Integer>();

		// getExtras() must not be null; the "mans" string is the name matched against the father
		// and mother fields to find children.
		sMans = getIntent().getExtras().getString("mans");

		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		summary = GeneralUtils.BeginHTML();

		// The bounds are static and only widened by ParentsChilds, so each layout starts them anew.
		minX = 0; maxX = 0; maxY = 0;
		// Root box at (30, 2) on the right-going side, with selectView as its person index. Each
		// generation of children goes 90 px further down.
		ParentsChilds(30, 2, 0, 0, sMans, GeneralValues.selectView, true);

		// Margins of 10 px below the deepest row and 10 px left of the leftmost returned x.
		maxY += 10;
		minX -= 10;

		for (int i=0; i< aMans.size(); i++) {

			// When typeDirectTree is not 0, y becomes maxY - y, so descendants end up above. With
			// maxY 102, the root at 2 moves to 100 and its children at 92 move to 10.
			if (GeneralValues.typeDirectTree != 0)  
			{
				aY1.set(i, maxY - aY1.get(i).intValue());
				aY2.set(i, maxY - aY2.get(i).intValue());
			}

			//settings of zero point
			aX1.set(i, aX1.get(i).intValue() - minX);
			aX2.set(i, aX2.get(i).intValue() - minX);

		}

		// Drawing width and height with the 180x60 box, used by createJPEG as the bitmap size.
		GeneralValues.maxX = -minX + maxX + GeneralConst.widthFrame;
		GeneralValues.maxY = maxY + GeneralConst.heigthFrame;

		for (int i=0; i< aMans.size(); i++) {

			//men
			Sex=SexPerson(aMans.get(i).intValue());
			// DrawHMen renders one box from the person's name, birth and death text and the sex
			// code.
			summary += GeneralUtils.DrawHMen(aMans.get(i).intValue(), aX1.get(i).intValue(), aY1.get(i).intValue(),
					GeneralValues.listMans.get(aMans.get(i).intValue()),
					GeneralValues.listBirth.get(aMans.get(i).intValue()),
					GeneralValues.listDeath.get(aMans.get(i).intValue()),
					Sex
					);

			// Index 0 is the root and gets no incoming line. A child box (all links -1) gets an
			// elbow from its co-parent's position; a spouse box gets a horizontal line from the
			// previous box on the same side.
			if (GeneralValues.typeDirectTree==0)   
			{
				if(i!=0)
				{
					//no father, mother or spouse designated
					if (aFather.get(i).intValue()<=-1 && aMother.get(i).intValue()<=-1 && aSpouse.get(i).intValue()<=-1)  
					{
						//vertical line at point Add
						summary +="<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+ (aX2.get(i).intValue()+90) + 
								"px; TOP: "+(aY2.get(i).intValue()+70)+
								"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; "+
								"WIDTH: 0px; HEIGHT: "+(aY1.get(i).intValue() - aY2.get(i).intValue() - 70)/2+"px'>" +
								"<tr><td></td></tr></table>";

						//Hotizontal line at Add and person (left direction)
						if(aX2.get(i).intValue()>aX1.get(i).intValue())
						{
							// Unflipped elbow: the vertical above starts 70 px below the parent
							// row and runs half the remaining gap, this horizontal runs 10 px
							// above the child at x+90, and a 10 px drop reaches the box. With
							// parent row 2 and child row 92, the segments are 72 to 82, the line
							// at 82, and 82 to 92.
							summary += "<table style='POSITION:absolute;LEFT:" + (aX1.get(i).intValue()+90) + 
									"px;TOP:"+(aY1.get(i).intValue()-10)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX2.get(i).intValue()-aX1.get(i).intValue()+1)+"px'>" +
									"<tr><td></td></tr></table>";
						}  
						else if(aX2.get(i).intValue()<aX1.get(i).intValue()) //positive going line
						{
							summary += "<table style='POSITION:absolute;LEFT:" + (aX2.get(i).intValue()+90) +  
									"px;TOP:"+(aY1.get(i).intValue()-10)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX1.get(i).intValue()-aX2.get(i).intValue()+1)+"px'>" +
									"<tr><td></td></tr></table>";
						}

						// Final 10 px drop from the horizontal into the child's box at the box's
						// x+90.
						summary += "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+(aX1.get(i).intValue()+90)+
								"px; TOP: "+(aY1.get(i).intValue()-10)+
								"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; "+
								"WIDTH: 0px; HEIGHT: 10px'>" +
								"<tr><td></td></tr></table>";
					}
					else
					{
						//Hotizontal line at individuals and persons (left direction)
						if(aX2.get(i).intValue()>aX1.get(i).intValue())
						{
							// Spouse line on the shared row at y+35, starting 190 px right of the
							// left box and spanning the rest of the gap. With boxes at 30 and 250
							// it starts at 220 and is 30 px wide.
							summary += "<table style='POSITION:absolute;LEFT:" + (aX1.get(i).intValue()+190) +  
									"px;TOP:"+(aY2.get(i).intValue()+35)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX2.get(i).intValue()-aX1.get(i).intValue()-190)+"px'>" +
									"<tr><td></td></tr></table>";
						}  
						else if(aX2.get(i).intValue()<aX1.get(i).intValue()) //positive going line
						{
							summary += "<table style='POSITION:absolute;LEFT:" + (aX2.get(i).intValue()+190) +  
									"px;TOP:"+(aY2.get(i).intValue()+35)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX1.get(i).intValue()-aX2.get(i).intValue()-190)+"px'>" +
									"<tr><td></td></tr></table>";
						}
					}
				} 
			}
			else
			{
				// Mirrored connectors, where the child lies above the parent. The first segment
				// ends at the parent's y: with the parent at 100 and the child at 10 its height is
				// (100-10-61)/2 = 14, so it starts at 86.
				if(i!=0) 
				{
					//no father, mother or spouse designated
					if (aFather.get(i).intValue()<=-1 && aMother.get(i).intValue()<=-1 && aSpouse.get(i).intValue()<=-1) 
					{
						//vertical line at point Add
						summary +="<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+(aX2.get(i).intValue()+90)+
								"px; TOP: "+(aY2.get(i).intValue()-(aY2.get(i).intValue() - aY1.get(i).intValue() - 61)/2)+
								"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; "+
								"WIDTH: 0px; HEIGHT: "+(aY2.get(i).intValue() - aY1.get(i).intValue() - 61)/2+"px'>" +
								"<tr><td></td></tr></table>";

						//horizontal line at person Add (left direction)
						if(aX2.get(i).intValue()>aX1.get(i).intValue())
						{
							// The horizontal sits 81 px below the child's top and the 10 px drop
							// below starts 71 px below it.
							summary += "<table style='POSITION:absolute;LEFT:" + (aX1.get(i).intValue()+90)+ 
									"px;TOP:"+(aY1.get(i).intValue()+81)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX2.get(i).intValue()-aX1.get(i).intValue()+2)+"px'>" +
									"<tr><td></td></tr></table>";
						}  
						else if(aX2.get(i).intValue()<aX1.get(i).intValue()) //positive going line
						{
							summary += "<table style='POSITION:absolute;LEFT:" + (aX2.get(i).intValue()+90)+
									"px;TOP:"+(aY1.get(i).intValue()+81)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX1.get(i).intValue()-aX2.get(i).intValue()+2)+"px'>" +
									"<tr><td></td></tr></table>";
						}

						summary += "<table bordercolor=#008000 style='POSITION: absolute; LEFT: "+(aX1.get(i).intValue()+90)+
								"px; TOP: "+(aY1.get(i).intValue()+71)+
								"px; BORDER-TOP: 0pt solid; BORDER-BOTTOM: 0pt solid; BORDER-RIGHT: 0pt solid; BORDER-LEFT: 2pt solid; "+
								"WIDTH: 0px; HEIGHT: 10px'>" +
								"<tr><td></td></tr></table>";
					}
					else
					{
						//horizontal line at individuals and persona (left direction)
						if(aX2.get(i).intValue()>aX1.get(i).intValue()) 
						{
							// The mirrored spouse line uses a 191 px offset instead of 190.
							summary += "<table style='POSITION:absolute;LEFT:" + (aX1.get(i).intValue()+191) +  
									"px;TOP:"+(aY2.get(i).intValue()+35)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX2.get(i).intValue()-aX1.get(i).intValue()-191)+"px'>" +
									"<tr><td></td></tr></table>";
						}  
						else if(aX2.get(i).intValue()<aX1.get(i).intValue())
						{
							summary += "<table style='POSITION:absolute;LEFT:" + (aX2.get(i).intValue()+191) +  
									"px;TOP:"+(aY2.get(i).intValue()+35)+
									"px;BORDER-TOP:2pt solid;WIDTH:"+(aX1.get(i).intValue()-aX2.get(i).intValue()-191)+"px'>" +
									"<tr><td></td></tr></table>";
						}
					}
				} 
			} 
		}

		// A zero-size table 10 px below the last row extends the scrollable page height.
		summary +="<table border=0 style='POSITION: absolute; LEFT: 0px; TOP: "+(maxY+10) + "px; WIDTH: 0px; HEIGHT: 0px'>";
		summary +="<tr><td></td></tr></table>";

		summary +="</body></html>";

		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null); 

		// The banner is created in code and appended to the LinearLayout; the lifecycle methods
		// below forward resume, pause and destroy to it.
		adView = new AdView(this);  
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder() 
		.build(); 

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
		// Destroy the AdView.  
		if (adView != null) {  
			adView.destroy();  
		}  
		super.onDestroy();  
	} 	

	//cycle thru all children and parents
	public int ParentsChilds(int X1, int Y1, int X2, int Y2, String Nama, int Ind, boolean Navig)
	{
		// Places person Ind at (X1, Y1), linked to (X2, Y2). It then scans all persons for
		// children of Nama, placing each child's other parent beside Ind on this row and each
		// child one row down by recursion. Returns the last x used on this branch, so the caller
		// starts the next sibling beyond this subtree.
		int m, n, p, status;
		int l=-1; //index of the last placed spouse
		int V=0, h=0; //places taken to the right and to the left
		boolean flg=Navig;	//lijiva, ili desna strana
		// firstRow moves the child row r down only once per call. shift makes the second and later
		// children of one co-parent step 220 px aside.
		boolean firstRow=true, shift=false;
		String spouseField;
		String [] spouse;

		// The parity of status picks the side for the next co-parent: even tries right, odd tries
		// left. Starting at -1 in a left-going call sends its first co-parent left.
		if(Navig)
			status=0;
		else
			status=-1;

		spouseField=GeneralValues.listSpouse.get(Ind);
		ArrayList<String> spouses = new ArrayList<String>();

		// Spouse names are separated by ':', normalised by newRzdChar and cut at the first '±',
		// e.g. "Ann±x" keeps "Ann". Names left after matching children are drawn later as
		// childless spouses.
		if(spouseField.trim().length()>0) // has spouses
		{
			spouse=spouseField.split(":");
			for (int c = 0; c<spouse.length; c++)
			{
				spouse[c] = GeneralUtils.newRzdChar(spouse[c]);
				pos = spouse[c].indexOf("±");
				if(pos!=-1)
					spouse[c] = spouse[c].substring(0, pos);
				spouses.add(spouse[c]);
			}
		}

		//description of people; 
		AddInfo(Ind, -1, -1, -1, X1, Y1, X2, Y2);

		// j is the x of the last box on this branch, childX the x of the current co-parent, and
		// h1/h2 the last x on the left/right side, used as spouse-line origins.
		int j=X1, childX=X1, h1=X1, h2=X1, r=Y1;

		//recursive search to each person male family
		for (m=0;m < GeneralValues.listMans.size();m++) 
		{
			//	 * Man	
			if ((GeneralValues.listGender.get(Ind).equalsIgnoreCase(getResources().getString(R.string.gender_male)))  
					&& 
					GeneralUtils.parentPerson(Nama, sFather=GeneralValues.listFather.get(m))>-1 && m!=Ind) 
			{
				// m is a child of this man, because parentPerson found Nama in m's father field.
				// Its mother field may list several names separated by ':'.
				sMother=GeneralValues.listMother.get(m);
				String[] mothers = sMother.split(":");

				//the first mother not placed yet
				n=l;
				// If no new mother is found, n keeps l, so the child is attached under the
				// previous co-parent and no spouse box is added.
				for(p=0;p<mothers.length;p++) 
				{  
					int found=iRetrMother(mothers[p]);

					// l != found skips the co-parent just placed, so a second child of the same
					// couple adds no second box.
					if(found>-1 && l!=found)  
					{
						n=found;

						// The matched mother is dropped from the spouse list so she is not drawn
						// again as a childless spouse.
						for (int c=0; c < spouses.size(); c++) 
						{
							if(mothers[p].trim().equalsIgnoreCase(spouses.get(c)))
							{
								spouses.remove(c);
							}
						}

						// Even status steps right by 220 per co-parent. If the slot one step
						// further right on this row is taken, the step is undone and x is searched
						// leftward for a free child row. With X1 30 and V 1, childX is 250 and x
						// 470 is checked.
						if((status&1)==0)
						{
							V++;
							childX=X1+V*220;

							//checking for vacant space on the right side
							if(EmptyXY(childX+220, Y1))  
								flg=true;
							else
							{
								//  Place to the left, side to free up space
								V--;

								// Ends because only finitely many boxes exist, so some x on the
								// row below is free.
								while (true)
								{
									h++;
									childX = X1-h*220;
									//is there enough room to place a person
									if(EmptyXY(childX, Y1+90))
									{
										//nashuе mesto
										flg=false;
										break;
									}
								}
							}
						}
						else
						{
							// Odd status mirrors this: step left, and fall back to searching
							// rightward.
							h++;
							childX=X1-h*220;

							if(EmptyXY(childX-220, Y1))
								flg=false;
							else  //Add to the right side to free up space
							{
								h--;

								while (true)
								{
									V++;
									childX = X1+V*220;
									//is there enough room to place a person
									if(EmptyXY(childX, Y1+90))
									{
										//nashuе mesto
										flg=true;
										break;
									}
								}
							}
						}  

						// Counting co-parents alternates the preferred side: right, left, right,
						// and so on for a right-going call.
						status++;
						//description of people
						if(flg)
						{
							// The co-parent box stores Ind in its father slot and links back to
							// the previous box on its side, which that side then advances to.
							AddInfo(n, Ind, -1, -1, childX, Y1, h2, Y1);
							j=childX;
							h2=j; 
						}
						else
						{
							AddInfo(n, Ind, -1, -1, childX, Y1, h1, Y1);
							j=childX;
							h1=j; 
						}

						// A new co-parent resets shift, so its first child sits straight below it
						// at childX.
						shift=false;
						break;
					} 
				}

				//children are placed one row further
				if(firstRow)
				{
					r+=90; 
					firstRow=false; 
				}

				//next child of the same spouse is moved aside
				if(shift)
				{
					// Later children step 220 px on from the x returned by the previous child's
					// subtree.
					if(flg)
					{
						j+=220; 
					}
					else
					{
						j-=220;
					}
				}
				else
				{
					shift=true;
				}

				//recursive search of the child's family
				j=ParentsChilds(j, r, childX, Y1, GeneralValues.listMans.get(m), m, flg);

				// l remembers this child's co-parent so later children of the same couple reuse
				// it.
				l=n;
			}

			// Female
			if ((GeneralValues.listGender.get(Ind).equalsIgnoreCase(getResources().getString(R.string.gender_female)))   
					&& 
					GeneralUtils.parentPerson(Nama, sMother=GeneralValues.listMother.get(m))>-1 && m!=Ind) 
			{
				// Same as the male branch with the roles swapped: m's mother field matches Nama
				// and its fathers are placed as co-parents.
				sFather=GeneralValues.listFather.get(m);   
				String[] fathers = sFather.split(":");

				//the first father not placed yet
				n=l;
				for(p=0;p<fathers.length;p++) 
				{
					int found=iRetrFather(fathers[p]);

					if(found>-1 && l!=found) 
					{
						n=found;

						for (int c=0; c < spouses.size(); c++) 
						{
							if(fathers[p].trim().equalsIgnoreCase(spouses.get(c)))
							{
								spouses.remove(c);
							}
						}

						if((status&1)==0)
						{
							V++;
							childX=X1+V*220;

							//checking for vacant space on the right side
							if(EmptyXY(childX+220, Y1))
								flg=true;
							else
							{
								//  Place to the left, side to free up space
								V--;

								while (true)
								{
									h++;
									childX = X1-h*220;
									//is there enough room to place a person
									if(EmptyXY(childX, Y1+90))
									{
										//nashuе mesto
										flg=false;
										break;
									}
								}
							}
						}
						else
						{
							h++;
							childX=X1-h*220;

							if(EmptyXY(childX-220, Y1))
								flg=false;
							else  //Add to the right side to free up space
							{
								h--;

								while (true) 
								{
									V++;
									childX = X1+V*220;
									//is there enough room to place a person
									if(EmptyXY(childX, Y1+90))
									{
										//nashuе mesto
										flg=true;
										break;
									}
								}
							}
						}  

						status++;
						//info about man
						if(flg)
						{
							AddInfo(n, Ind, -1, -1, childX, Y1, h2, Y1);
							j=childX;
							h2=j; 
						}
						else
						{
							AddInfo(n, Ind, -1, -1, childX, Y1, h1, Y1);
							j=childX;
							h1=j;
						}

						shift=false;
						break;
					} 
				}

				//children are placed one row further
				if(firstRow)
				{
					r+=90; 
					firstRow=false; 
				}

				//next child of the same spouse is moved aside
				if(shift)
				{
					if(flg)
					{
						j+=220; 
					}
					else
					{
						j-=220;
					}
				}
				else
				{
					shift=true;
				}

				//recursive search of the child's family
				j=ParentsChilds(j, r, childX, Y1, GeneralValues.listMans.get(m), m, flg);

				l=n;
			}
		}

		//spouses without common children
		for(m=0;m<spouses.size();m++)
		{
			// Spouses who had no child with Ind are looked up in the opposite role and placed one
			// step further along the current side, with their own index in the spouse slot.
			if(spouses.get(m).trim().length()>0)  
			{
				//Description of the men + spouses level 
				Sex=SexPerson(Ind);

				if(Sex==0) //males
				{  
					// Sex is switched to the spouse's code, the reverse of Ind's.
					Sex=1; 
					n=iRetrMother(spouses.get(m));  
				}
				else if(Sex==1) 
				{
					Sex=0; 
					n=iRetrFather(spouses.get(m));  
				}
				else
				{
					n=-1;
				}

				if(n>-1)
					pageText=GeneralUtils.DateName( 
							GeneralValues.listBirth.get(n),
							GeneralValues.listDeath.get(n));
				else
					pageText="";

				// Unknown names (n = -1), and spouses of a person of neither gender, are not
				// drawn.
				if(n>-1)
				{
					if(flg)  
					{
						//Description of spouse
						j+=220;
						AddInfo(n, -1, -1, n, j, Y1, h2, Y1);
						h2=j;
					}
					else 
					{
						//description of spouses
						j-=220;
						AddInfo(n, -1, -1, n, j, Y1, h1, Y1);
						h1=j;
					}
				}  
			}
		}  

		spouses.clear();	

		// Only the returned x and the child row update the static bounds that onCreate reads after
		// the root call.
		if(minX>j)
			minX=j;
		if(j>maxX)
			maxX=j;  
		if(r>maxY)
			maxY=r;   
		return j;
	}

	/**
	 * Appends one box at the same index in all eight lists; the drawing loop reads them together
	 * by that index.
	 */
	protected void AddInfo(int Ind, int Father, int Mother, int Spouse, int X1, int Y1, int X2, int Y2)
	{
		aMans.add(Ind);
		aFather.add(Father); 
		aMother.add(Mother);
		aSpouse.add(Spouse);
		aX1.add(X1);
		aY1.add(Y1);
		aX2.add(X2);
		aY2.add(Y2);
	}

	/**
	 * True when no recorded box sits exactly at (X, Y); a box at any other coordinate, even 1 px
	 * away, does not count.
	 */
	public boolean EmptyXY(int X, int Y)
	{
		boolean Rez=false;
		for (int i=0; i< aMans.size(); i++)
		{
			if(X==aX1.get(i).intValue() && Y==aY1.get(i).intValue())
				return Rez;
		}

		Rez=true;

		return(Rez);
	}

	/**
	 * Compares against the localised gender strings, ignoring case.
	 */
	public int SexPerson(int Ind)
	{
		int Rez=-1;

		if (GeneralValues.listGender.get(Ind).equalsIgnoreCase(getResources().getString(R.string.gender_male)))  //male
			Rez=0;
		else
			if (GeneralValues.listGender.get(Ind).equalsIgnoreCase(getResources().getString(R.string.gender_female))) //female
				Rez=1;

		return (Rez);
	}

	/**
	 * Index of the first person named Nama, ignoring case, or -1 for a blank name or no match.
	 * Only the emptiness test trims, so a name with surrounding spaces does not match.
	 */
	public int iRetrFather(String Nama)
	{
		int Rez=-1,i;

		if(Nama.trim().length()>0)
			for (i=0;i < GeneralValues.listMans.size();i++) 
			{
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(Nama)) 
				{
					Rez=i;
					break;
				}
			}
		return (Rez);
	}

	/**
	 * Same lookup as iRetrFather; gender is not checked.
	 */
	public int iRetrMother(String Nama)
	{
		int Rez=-1,i;

		if(Nama.trim().length()>0)
			for (i=0;i < GeneralValues.listMans.size();i++) 
			{
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(Nama)) 
				{
					Rez=i;
					break;
				}
			}  

		return (Rez);
	}

	/**
	 * Formats life dates as "(1900-1950)". Birth only gives "(1900)", death only "(-1950)", and
	 * both blank give "".
	 */
	public String DateName(int Ind)
	{
		String Rez1="";  

		if(GeneralValues.listBirth.get(Ind).toString().trim().length()>0 ||
				GeneralValues.listDeath.get(Ind).toString().trim().length()>0)
		{
			Rez1="(";
			if(GeneralValues.listBirth.get(Ind).toString().trim().length()>0)
			{
				Rez1+= GeneralValues.listBirth.get(Ind);
			}

			if(GeneralValues.listDeath.get(Ind).toString().trim().length()>0)
			{
				Rez1+= "-";
				Rez1+= GeneralValues.listDeath.get(Ind);
			}

			Rez1+=")";
		}

		return Rez1;
	}	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int g=0;

		// Each item id matches a case in onOptionsItemSelected.
		menu.add(g, GeneralConst.IDM_EXIT, g, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert); 
		menu.add(g, GeneralConst.IDM_SAVE, g, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);  
		menu.add(g, GeneralConst.IDM_FACE, g, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);  
		menu.add(g, GeneralConst.IDM_INST, g, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(g, GeneralConst.IDM_TWIT, g, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);  
		menu.add(g, GeneralConst.IDM_JPEG, g, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);  
		menu.add(g, GeneralConst.IDM_SEND, g, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send); 
		menu.add(g, GeneralConst.IDM_PRIN, g, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);

		return super.onCreateOptionsMenu(menu); 
	} 


	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{ 
		case GeneralConst.IDM_EXIT:
			finish(); 
			break; 
		case GeneralConst.IDM_SAVE: 
			ItemDialog();
			break;  
		case GeneralConst.IDM_FACE: 
			// createJPEG returns true on failure, so sharing starts only after the temporary JPEG
			// was written.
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
		case GeneralConst.IDM_JPEG: 
			JpegDialog();
			break; 			 
		case GeneralConst.IDM_PRIN: 
			toast(getResources().getString(R.string.task_runing));
			html = "";
			pageText = "";
			pageText = summary;
			// Removes each <img ...> tag. For "a<img src='x'>b", html gets "a", the text after '<'
			// is kept, and cutting past '>' leaves "b", giving "ab".
			pos = pageText.indexOf("<img");   
			while(pos>=0)
			{ 
				html += pageText.substring(0, pos);
				pageText=pageText.substring(pos+1, pageText.length()); 
				pos = pageText.indexOf(">");
				if(pos>0)
				{
					pageText=pageText.substring(pos+1, pageText.length()); 
				} 
				pos = pageText.indexOf("<img");   
			} 
			html += pageText;
			// Any existing file is deleted and rewritten. On failure only a toast appears, and the
			// print activity is still started with that path.
			try { 			   
				f = new File(GeneralValues.filePost);
				if (f.exists()) { // Если файл существует, удалить. 
					f.delete(); 
				} 
				writer = new FileWriter(new File(GeneralValues.filePost)); // Создать новый файл.  
				writer.append(html);  
				writer.flush(); 
				writer.close(); 			
			} 
			catch (IOException e) 
			{ 
				toast(getResources().getString(R.string.msg_unable_save_file));
			} 
			Uri uri = Uri.parse("file://"+ GeneralValues.filePost);
			Intent intent = new Intent(this, PrintDialogActivity.class);
			intent.setDataAndType(uri, "text/html");
			intent.putExtra("print", "FamilyTree");  
			startActivity(intent);
			break; 	    	
		case GeneralConst.IDM_SEND: 
			toast(getResources().getString(R.string.task_runing));
			html = "";
			pageText = "";
			pageText = summary;  
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			pos = pageText.indexOf("src='"); 
			while(pos>0)
			{ 
				html += pageText.substring(0, pos+5);
				pageText=pageText.substring(pos+5, pageText.length()); 
				pos = pageText.indexOf("'");
				if(pos>0)
				{
					String path = pageText.substring(0, pos);
					// The file is located through the path part of the src URI and shared via
					// FileProvider.
					uriList.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(path).getPath())));
					pageText=pageText.substring(pos, pageText.length());   	   
					sepIndex = path.lastIndexOf(File.separator);
					if (sepIndex > 0){
						html += path.substring(sepIndex +1, path.length());
					}else {
						html += path;
					}
				}
				pos = pageText.indexOf("src='"); 
			} 
			html += pageText;
			try { 			   
				f = new File(GeneralValues.filePost);
				if (f.exists()) { // Если файл существует, удалить. 
					f.delete(); 
				} 
				writer = new FileWriter(new File(GeneralValues.filePost)); // Создать новый файл.  
				writer.append(html);  
				writer.flush(); 
				writer.close(); 
				// The rewritten page is attached after the images.
				uriList.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
			} 
			catch (IOException e) 
			{ 
				toast(getResources().getString(R.string.msg_unable_save_file));
			} 
			Intent intentsend = new Intent(Intent.ACTION_SEND);
			intentsend.setType("text/html"); 
			intentsend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intentsend.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree"); 
			// With any attachment the action becomes SEND_MULTIPLE, as a list in EXTRA_STREAM
			// needs. The body carries the page as styled text from Html.fromHtml.
			if (uriList.size() > 0) {
				intentsend.setAction(Intent.ACTION_SEND_MULTIPLE);
				intentsend.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			}
			intentsend.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
			startActivity(Intent.createChooser(intentsend, "Email:"));		
			break;	
		default: 
			return super.onOptionsItemSelected(item); 
		} 
		return true; 
	} 

	/**
	 * Asks FileBrowser for an .htm or .html target, suggesting treeperson.html; the answer returns
	 * to onActivityResult under IDM_SAVE.
	 */
	public void ItemDialog()
	{
		String [] mask = new String[]{ "htm", "html"};
		Intent intentFile = new Intent();
		intentFile.putExtra("type", 2);
		intentFile.putExtra("mask", mask);
		intentFile.putExtra("path", GeneralValues.dlgPath);	
		intentFile.putExtra("temp", "treeperson.html");
		intentFile.setClass(TreeUpPersonActivity.this, FileBrowser.class);
		startActivityForResult(intentFile, GeneralConst.IDM_SAVE);
	}

	/**
	 * Same as ItemDialog for a .jpg target, answered under IDM_JPEG.
	 */
	public void JpegDialog()
	{
		String [] mask = new String[]{ "jpg"};
		Intent intentFile = new Intent();
		intentFile.putExtra("type", 2);
		intentFile.putExtra("mask", mask);
		intentFile.putExtra("path", GeneralValues.dlgPath);	
		intentFile.putExtra("temp", "treeperson.jpg");
		intentFile.setClass(TreeUpPersonActivity.this, FileBrowser.class);
		startActivityForResult(intentFile, GeneralConst.IDM_JPEG);
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled picks do nothing. IDM_SAVE writes the full summary, images included, to the
	    // chosen file; IDM_JPEG renders the tree into it.
	    if (resultCode == RESULT_OK) {
	        String filePath = data.getExtras().getString("file"); 
	    	switch (requestCode){
		    	case GeneralConst.IDM_SAVE: 
		    		toast(filePath); 
		    		File file = new File(filePath); 
		      	    try {
		    		if(file.exists()) 
					{ 
						file.delete();
					} 
		    		// This local writer is separate from the static writer field.
		    		FileWriter writer = new FileWriter(file); // Create a new file. 
	   				writer.append(summary);
	   				writer.flush();
	   				writer.close();
	   			} catch (Exception e) {
	   				toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
	   			} 
		    		break;
		    	case GeneralConst.IDM_JPEG: 
		    		createJPEG(filePath);	
		    		break;
	    	} 
	    } 
	}
	
	/**
	 * Returns true on failure. The bitmap starts at the drawing size from onCreate, and each
	 * OutOfMemoryError shrinks both sides by 100, e.g. 1200x800 then 1100x700. If a side would go
	 * negative, b stays null and nothing is written.
	 */
	public boolean createJPEG(String filePath) 
	{ 
		toast(filePath); 

		boolean failed = true; 
		int w = GeneralValues.maxX; 
		int h = GeneralValues.maxY; 
		Bitmap b = null; 
		Boolean retry = true; 

		//reduce the picture until it fits in memory
		while (retry) 
		{ 
			try { 
				retry = false; 
				b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);   
			} catch (OutOfMemoryError e) 
			{ 
				w -= 100; 
				h -= 100; 
				if(w>=0 && h>=0) 
					retry = true;    
			} 
		}
		if(b!=null)
		{
			Canvas c = new Canvas(b); 
			// Renders the WebView's current drawing onto the bitmap.
			webView.draw(c); 

			OutputStream outFile = null; 
			try { 
				File fileReply = new File(filePath); 
				if(fileReply.exists()) 
				{ 
					fileReply.delete();   
				}
				outFile = new FileOutputStream(fileReply);  
				// JPEG quality 90; failed becomes false only after the stream is flushed and
				// closed.
				b.compress(Bitmap.CompressFormat.JPEG, 90, outFile); 
				outFile.flush(); 
				outFile.close(); 
				failed = false; 
			} 
			catch(Exception e) 
			{ 
				toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
			} 
			// The bitmap is recycled whether or not the write succeeded.
			b.recycle(); 
		}
		return failed; 
	}

	/**
	 * Passes the picture path to MyFacebook in the "foto" extra with an empty "video".
	 */
	public void createFacebookIntent(String filePath)
	{ 
		toast(getResources().getString(R.string.task_runing)); 
		Intent intent = new Intent();
		intent.putExtra("foto", filePath);
		intent.putExtra("video", "");
		intent.setClass(TreeUpPersonActivity.this, MyFacebook.class);
		startActivity(intent);
	} 

	public void createInstagramIntent(String filePath)
	{ 
		toast(getResources().getString(R.string.task_runing));  
		// If Instagram is installed, an ACTION_SEND goes to its package; otherwise its Play Store
		// page opens.
		if(getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);

			intent.setPackage("com.instagram.android");

			try {
				// Instagram gets a MediaStore content URI. The image is inserted into the gallery
				// first; null means the gallery took no copy.
				String url = MediaStore.Images.Media.insertImage(
				this.getContentResolver(), 
				filePath, 
				getResources().getString(R.string.app_name),
				getResources().getString(R.string.app_market));
				if (url != null)
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			} catch (FileNotFoundException e) { 
				// If the file cannot be read, the intent is still sent without a stream.
				e.printStackTrace();
			} 
			intent.setType("image/*");
			startActivity(intent); 
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(intent);
		}
	}  

	/**
	 * appName is a package name. An installed app gets a targeted share; otherwise its Play Store
	 * page opens.
	 */
	public void share(String appName, String filePath) 
	{
		toast(getResources().getString(R.string.task_runing));
		try { 
			if(getPackageManager().getLaunchIntentForPackage(appName) != null)
			{ 
				List<Intent> targeted = new ArrayList<Intent>(); 
				Intent intent = new Intent(Intent.ACTION_SEND); 
				intent.setType("image/*");  
				List<ResolveInfo> candidates = getPackageManager().queryIntentActivities(intent, 0);   
				if (!candidates.isEmpty()) { 
					for (ResolveInfo candidate : candidates) { 
						Intent targetedIntent = new Intent(Intent.ACTION_SEND);
						targetedIntent.setType("image/*");
						// Matching uses a substring of the lowercased package or class name, so
						// appName must be lowercase to match.
						String packageName = candidate.activityInfo.packageName.toLowerCase(); 
						String className = candidate.activityInfo.name.toLowerCase(); 
						if (packageName.contains(appName) || className.contains(appName)) { 
							targetedIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));   
							targetedIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));    								
							targetedIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(filePath)));
							targetedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							targetedIntent.setPackage(candidate.activityInfo.packageName); 
							targeted.add(targetedIntent);   
						} 
					} 
					// The first matching intent becomes the chooser's main target and the rest are
					// extra entries. If none matched, remove(0) throws and the catch below ends
					// the call without opening anything.
					Intent chooserIntent = Intent.createChooser(targeted.remove(0), getResources().getString(R.string.app_name)); 
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targeted.toArray(new Parcelable[]{})); 
					startActivity(chooserIntent); 
				}  
			} 
			else 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id="+appName));
				startActivity(intent); 
			} 
		} 
		catch (Exception e)
		{   
		}
	} 

	/**
	 * Shows a short toast on the application context.
	 */
	public void toast(String message) { 
		Context context = getApplicationContext();  
		CharSequence text = message; 
		int duration = Toast.LENGTH_SHORT; 
		Toast toast = Toast.makeText(context, text, duration); 
		toast.show();
	}	
}
