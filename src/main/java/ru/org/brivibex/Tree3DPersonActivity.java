/*
 * Builds an indented descendant tree for one person, shows it as HTML in a WebView, and lets the
 * user save, print, mail or share it. onCreate starts at the person index GeneralValues.selectView
 * and calls ParentsChilds. ParentsChilds walks the shared GeneralValues person lists recursively
 * and records each box through AddInfo into nine parallel static lists. onCreate then may mirror
 * the vertical coordinates, turns every recorded entry into markup with GeneralUtils.Draw3DHMen,
 * and loads the page. The finished page string in summary is reused by every menu action. The
 * cursor iY2, the depth counter level and GeneralValues.maxX/maxY carry layout state across the
 * recursion and are reset before each build.
 */
package ru.org.brivibex;

import android.app.Activity;
import android.content.Intent;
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

public class Tree3DPersonActivity extends Activity {
  /**
   * Sex holds the SexPerson code (0 male, 1 female, -1 other) and is reused as scratch inside
   * ParentsChilds.
   */
  private static int Sex;
  private static WebView webView;
  public static FileWriter writer;
  public static File f;
  private static String TAG = "FAMILYTREELOG3D";
  /**
   * summary holds the complete page after onCreate; html and s are scratch buffers that the print
   * and mail actions rebuild from it.
   */
  private static String html, iconfile, s, summary, fotoPath;
  private static String sMans, sFather, sMother;
  /**
   * Entry i of aMans, aFather, aMother, aSpouse, aX1, aY1, aX2, aY2 and aLevel describes the same
   * box; AddInfo is the only writer, so all nine sizes stay equal.
   */
  private static ArrayList<Integer> aMans;
  private static ArrayList<Integer> aFather;
  private static ArrayList<Integer> aMother;
  private static ArrayList<Integer> aSpouse;
  private static ArrayList<Integer> aX1;
  private static ArrayList<Integer> aY1;
  private static ArrayList<Integer> aX2;
  private static ArrayList<Integer> aY2;
  private static ArrayList<Integer> aLevel;
  /**
   * Vertical cursor for the next row of boxes; every new row moves it down by 85.
   */
  private static int iY2=40;
  /**
   * level is the current recursion depth; n and p are scratch indexes used by the menu actions.
   */
  private static int level,n,p;
  private AdView adView;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view);
    setTitle(getResources().getString(R.string.title_tree));
    fotoPath = GeneralValues.mainPath + "tree.jpg";
    // The lists are static, so they are recreated here to keep entries from an earlier tree out of
    // this one.
    aMans = new ArrayList<Integer>();
    aFather = new ArrayList<Integer>();
    aMother = new ArrayList<Integer>();
    aSpouse = new ArrayList<Integer>();
    aX1 = new ArrayList<Integer>();
    aY1 = new ArrayList<Integer>();
    aX2 = new ArrayList<Integer>();
    aY2 = new ArrayList<Integer>();
    aLevel = new ArrayList<Integer>();
    Bundle extras = getIntent().getExtras();
    // Name of the root person, passed to ParentsChilds as Nama and matched against the children's
    // father or mother fields.
    sMans = extras.getString("mans");
    webView = (WebView) findViewById(R.id.webView1);
    webView.getSettings().setJavaScriptEnabled(true);
    summary=GeneralUtils.Begin3DHTML();
    summary+="<div class=\"tree\" style=\"width:"+GeneralValues.screenWidth+"px;height:"+GeneralValues.screenHeight+"px;top:0px;\">";
    // Resets the shared bounds and the cursor; without this, a reopened tree would continue below
    // the previous one and the JPEG size would grow.
    GeneralValues.maxX=0;GeneralValues.maxY=0;iY2=45;
    // Starts at -1 so that the root call's increment puts the root at depth 0.
    level=-1;
    // The root box sits at x=30; (30,2) becomes its anchor for a connecting line.
    ParentsChilds(30,2,sMans,GeneralValues.selectView);
    // A non-zero typeDirectTree draws the tree bottom-up by mirroring every y against maxY+10.
    // With maxY 300, the limit becomes 310 and a box at y 45 moves to 265.
    if (GeneralValues.typeDirectTree!=0){
      GeneralValues.maxY=GeneralValues.maxY+10;
      for (int i=0;i<aMans.size();i++){
        aY1.set(i,(GeneralValues.maxY-aY1.get(i)));
        aY2.set(i,(GeneralValues.maxY-aY2.get(i)));
      }
    }
    // Emits the boxes in recording order, taking name, birth and death from the shared lists by
    // the stored person index.
    for (int i=0;i<aMans.size();i++){
      Sex=SexPerson(aMans.get(i));
      summary+=GeneralUtils.Draw3DHMen(aMans.get(i),aX1.get(i),aY1.get(i),GeneralValues.listMans.get(aMans.get(i)),
          GeneralValues.listBirth.get(aMans.get(i)),GeneralValues.listDeath.get(aMans.get(i)),Sex,aLevel.get(i));
      if (aX1.get(i)>GeneralValues.maxX)GeneralValues.maxX=aX1.get(i);
    }
    summary+="</div>";
    summary+="</body></html>";
    // The page is loaded from the string with no base URL, so image sources must be absolute.
    webView.loadDataWithBaseURL(null,summary,"text/html","utf-8",null);
    // Adds a 100 px margin to the width that createJPEG later uses for the bitmap.
    GeneralValues.maxX=GeneralValues.maxX+100;
    // The banner is created in code and appended to the linearLayout container from the layout.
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
    // Forwards the activity lifecycle to the banner; the null checks cover a failure in onCreate
    // before adView was assigned.
    if(adView != null) {
      adView.resume();
    }
  }

  @Override
  public void onPause() {
    if(adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if(adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  } 

  // Adds the person, their partners and (recursively) their children to the layout lists.
  public void ParentsChilds(int X,int Y,String Nama,int i){
    // Incremented on entry and decremented on exit, so each recorded entry carries its own nesting
    // depth.
    level++;
    boolean bFirst=false;
    // The partner field is a colon-separated list. Each name is normalised with newRzdChar and cut
    // at the first ± so it compares with plain names. Names still left after the child scan are
    // partners without shared children.
    String sMN=GeneralValues.listSpouse.get(i);
    ArrayList<String> allSpouse = new ArrayList<String>();
    if (sMN.trim().length()>0){
      String[] odnaMN =sMN.split(":");
      for (int j=0;j<odnaMN.length;j++){
        sMN=GeneralUtils.newRzdChar(odnaMN[j]);
        int iPos=sMN.indexOf("±");
        if (iPos!=-1)sMN=sMN.substring(0, iPos);
        allSpouse.add(sMN);
      }
    }
    int iPredF=-1;
    int iPred=-1;
    // The person's own row: a box at (X, iY2) whose anchor (X, Y) points back to the parent's box;
    // -1 means no relation recorded.
    AddInfo(i,-1,-1,-1,X,iY2,X,Y,level);
    // childY is 35 below the current row; the child call receives childY-7 as its anchor y.
    int childY=iY2+35;

    // Treats every person m as a possible child; which parent field is checked depends on person
    // i's gender.
    for (int m=0;m<GeneralValues.listMans.size();m++){
      if (GeneralValues.listGender.get(i).equalsIgnoreCase(getResources().getString(R.string.gender_male))){
        // parentPerson > -1 means Nama appears in child m's father field. The mother field may
        // hold several colon-separated names.
        if (GeneralUtils.parentPerson(Nama, sFather=GeneralValues.listFather.get(m))>-1 && m!=i){
          sMother=GeneralValues.listMother.get(m);
          String[] podruga = sMother.split("\\:");
          for (int k=0;k<podruga.length;k++){
            boolean bGoIn=false;
            int iFatherIn=iRetrMother(podruga[k]);
            // iPredF remembers the last partner drawn, so a run of children with the same mother
            // shows her only once. With children A and B of M and then C of N, A draws M, B draws
            // nothing new, and C opens a new row with N.
            if (iPredF!=iFatherIn){
              iPredF=iFatherIn;
              bGoIn=true;
            }
            if (bGoIn){
              for (int j=0;j<allSpouse.size();j++){
                if (podruga[k].trim().equalsIgnoreCase(allSpouse.get(j))){
                  allSpouse.remove(j);
                }                  
              }
              
              // After the first child, a new partner needs a fresh row: the person's box is
              // repeated with the mother slot set to i and no anchor.
              if (bFirst){
                iY2+=85;
                childY=iY2+35;
                AddInfo(i,-1,i,-1,X,iY2,-1,-1,level);
              }
              if (iFatherIn>-1){
                // The partner goes 190 px to the right on the same row, linked to the same parent
                // anchor.
                AddInfo(iFatherIn,-1,i,-1,X+190,iY2,X,Y,level);
              }
              break;
            }
          }
          // The child's row starts 85 lower. The recursive call appends all of that child's
          // descendants before the scan moves on, so iY2 ends below the whole subtree.
          iY2+=85;
          bFirst=true;
          // Children are indented 23 px from the parent.
          ParentsChilds(X+23,childY-7,GeneralValues.listMans.get(m),m);
        }  
      }
      
      if (GeneralValues.listGender.get(i).equalsIgnoreCase(getResources().getString(R.string.gender_female))){
        // Mirror of the male branch: Nama is looked for in the child's mother field, and the
        // partner comes from the colon-separated father field.
        if (GeneralUtils.parentPerson(Nama, sMother=GeneralValues.listMother.get(m))>-1 && m!=i){
          sFather=GeneralValues.listFather.get(m);
          String[] muga = sFather.split("\\:");
          for (int k=0;k<muga.length;k++){
            boolean bGoIn=false;
            int iMotherIn=iRetrFather(muga[k]);
            if (iPred!=iMotherIn){
              iPred=iMotherIn;
              bGoIn=true;
            }
            if (bGoIn){
              for (int j=0;j<allSpouse.size();j++){
                if (muga[k].trim().equalsIgnoreCase(allSpouse.get(j))){
                  allSpouse.remove(j);
                }                  
              }
              
              if (bFirst){
                iY2+=85;
                childY=iY2+35;
                AddInfo(i,-1,i,-1,X,iY2,-1,-1,level);
              }
              if (iMotherIn>-1){
                AddInfo(iMotherIn,-1,i,-1,X+190,iY2,X,Y,level);
              }
              break;
            }
          }
          iY2+=85;
          bFirst=true;
          ParentsChilds(X+23,childY-7,GeneralValues.listMans.get(m),m);
        }  
      }
    }
    // Partners without common children
    for(int m=0;m<allSpouse.size();m++){
      // Blank names are skipped, so an empty or trailing part of the partner field adds nothing.
      if (allSpouse.get(m).trim().length()>0){
        // The person's gender selects the lookup for the partner and then Sex is flipped to the
        // partner's code; both lookups run the same search over listMans.
        Sex=SexPerson(i);
        // If rows already exist for this person, the box is repeated on a new row with the spouse
        // slot set to i.
        if (bFirst){
          iY2+=85;
          AddInfo(i,-1,-1,i,X,iY2,-1,-1,level);
        }
        
        int iMIn;
        int iX1Next;
        switch (Sex){  
          case 0:
            Sex=1;
            iX1Next=X+190;
            iMIn=iRetrMother(allSpouse.get(m));
            break;
          case 1:
            Sex=0;
            iX1Next=X+190;
            iMIn=iRetrFather(allSpouse.get(m));
            break;
          default:
            iX1Next=-1;
            iMIn=-1;
            break;
        }
        if (iMIn>-1){
          String birth=GeneralValues.listBirth.get(iMIn);
          String death=GeneralValues.listDeath.get(iMIn);
          s=GeneralUtils.DateName(birth, death);
        }else s="";
        // A partner is drawn only when their name resolves to a person index; unknown names add no
        // box.
        if (iMIn>-1){
          AddInfo(iMIn,-1,-1,i,iX1Next,iY2,X,Y,level);
          bFirst=true;
        }
      }
    }
    // maxY keeps the lowest row reached; onCreate's mirroring and createJPEG's bitmap height both
    // depend on it.
    if (GeneralValues.maxY<iY2)GeneralValues.maxY=iY2;
    allSpouse.clear();  
    level--;
  }

  /**
   * Appends one box to all nine lists in the same call, which keeps their indexes aligned. x2/y2
   * are the connecting-line anchor, or -1,-1 for none.
   */
  protected void AddInfo(int Index, int Father, int Mother, int Spouse, int x1, int y1, int x2, int y2,int Level){
    aMans.add(Index);
    aFather.add(Father);
    aMother.add(Mother);
    aSpouse.add(Spouse);
    aX1.add(x1);
    aY1.add(y1);
    aX2.add(x2);
    aY2.add(y2);
    aLevel.add(Level);
  }

  /**
   * Compares the stored gender text with the localised resource strings, ignoring case: 0 for
   * male, 1 for female, -1 for anything else.
   */
  public int SexPerson(int Index){
    return (GeneralValues.listGender.get(Index).equalsIgnoreCase(getResources().getString(R.string.gender_male))) ? 0 :
      (GeneralValues.listGender.get(Index).equalsIgnoreCase(getResources().getString(R.string.gender_female))) ? 1 : -1;
  }

  /**
   * Linear search for the first person whose full name equals pNama, ignoring case. A blank name
   * returns -1 without scanning. Only the blank test trims, so surrounding spaces prevent a match.
   */
  public int iRetrFather(String pNama) {
    if (pNama.trim().length()>0){
      for (int i=0;i<GeneralValues.listMans.size();i++){
        if (GeneralValues.listMans.get(i).equalsIgnoreCase(pNama))return i;
      }
    }
    return -1;
  }

  /**
   * Same search as iRetrFather.
   */
  public int iRetrMother(String pNama) {
    if (pNama.trim().length()>0){
      for (int i=0;i<GeneralValues.listMans.size();i++){
        if (GeneralValues.listMans.get(i).equalsIgnoreCase(pNama))return i;
      }
    }
    return -1;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // These item ids are matched in onOptionsItemSelected; 104 and 118 also serve as request codes
    // for onActivityResult.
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
      case GeneralConst.IDM_EXIT:
        finish();
        break;
      case GeneralConst.IDM_FACE:
        // The share items first render the current view into tree.jpg, then hand that path to the
        // target.
        if (!createJPEG(fotoPath))createFacebookIntent(fotoPath);
        break;
      case GeneralConst.IDM_INST:
        if (!createJPEG(fotoPath))createInstagramIntent(fotoPath);
        break;
      case GeneralConst.IDM_TWIT:
        if (!createJPEG(fotoPath))share("com.twitter.android", fotoPath);
        break;
      case GeneralConst.IDM_JPEG:
        // Only opens a file picker; rendering happens in onActivityResult once a path is chosen.
        JpegDialog();
        break;
      case GeneralConst.IDM_PRIN:{
        toast(getResources().getString(R.string.task_runing));
        // Builds a print copy without image tags: each pass keeps the text before the next <img,
        // skips past its closing >, and searches again.
        html="";
        s=summary;
        p=s.indexOf("<img");
        while (p>=0){
          html+=s.substring(0,p);
          s=s.substring(p+1, s.length());
          p=s.indexOf(">");
          if (p>0)s=s.substring(p+1, s.length());
          p=s.indexOf("<img");
        }
        html+=s;
        try {
          // The temporary file GeneralValues.filePost is replaced on each use and is shared by the
          // print and mail actions.
          f=new File(GeneralValues.filePost);
          if (f.exists())f.delete();
          writer=new FileWriter(new File (GeneralValues.filePost));
          writer.append(html);
          writer.flush();
          writer.close();
        } catch (IOException e) {
          toast(getResources().getString(R.string.msg_unable_save_file));
        }
        Uri path = Uri.parse("file://"+GeneralValues.filePost);

        Intent intent = new Intent(this, PrintDialogActivity.class);
        intent.setDataAndType(path, "text/html");
        intent.putExtra("print", "FamilyTree");
        startActivity(intent);
        break;
      }
      case GeneralConst.IDM_SEND:{
        toast(getResources().getString(R.string.task_runing));
        // For mail, each src='...' value is cut to its last path segment and the full path is
        // collected as an attachment. src='dir/p1.png' becomes src='p1.png', and dir/p1.png is
        // added to uris.
        html="";
        s=summary;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        p=s.indexOf("src='");
        while (p>0){
          html+=s.substring(0,p+5);
          s=s.substring(p+5, s.length());
          p=s.indexOf("'");
          if (p>0){
            iconfile=s.substring(0, p);
            uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile).getPath())));
            s=s.substring(p, s.length());
            n=iconfile.lastIndexOf(File.separator);
            if (n>0){
              html+=iconfile.substring(n+1, iconfile.length());
            }else html+=iconfile;
          }
          p=s.indexOf("src='");
        }
        
        html+=s;
        try {
          f=new File(GeneralValues.filePost);
          if (f.exists())f.delete();
          writer=new FileWriter(new File (GeneralValues.filePost));
          writer.append(html);
          writer.flush();
          writer.close();
          // The HTML file is added as the last attachment only when it was written without an
          // exception.
          uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
        } catch (IOException e) {
          toast(getResources().getString(R.string.msg_unable_save_file));
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
        // With any attachment, the intent switches to ACTION_SEND_MULTIPLE because EXTRA_STREAM
        // then holds a list.
        if(uris.size() > 0) {
          emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
          emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The body also carries the rewritten page as styled text, for clients that ignore
        // attachments.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
        startActivity(Intent.createChooser(emailIntent, "Email:"));
        break;
      }
      case GeneralConst.IDM_SAVE:
        ItemDialog();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Opens FileBrowser with type 2, the allowed extensions, the start folder and a default name;
   * the chosen path comes back in the "file" extra.
   */
  public void ItemDialog(){
    String[] mask={"htm","html"};
    Intent intent=new Intent();
    intent.putExtra("type", 2);
    intent.putExtra("mask", mask);
    intent.putExtra("path", GeneralValues.dlgPath);
    intent.putExtra("temp", "branchperson.html");
    intent.setClass(this, FileBrowser.class);
    startActivityForResult(intent, GeneralConst.IDM_SAVE);
  }

  public void JpegDialog(){
    String[] mask={"jpg"};
    Intent intent=new Intent();
    intent.putExtra("type", 2);
    intent.putExtra("mask", mask);
    intent.putExtra("path", GeneralValues.dlgPath);
    intent.putExtra("temp", "branchperson.jpg");
    intent.setClass(this, FileBrowser.class);
    startActivityForResult(intent, GeneralConst.IDM_JPEG);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled picks are ignored. 118 renders the JPEG to the chosen path; 104 writes summary
    // there, replacing any existing file.
    if (resultCode == RESULT_OK) {
      String file=data.getExtras().getString("file");
      switch (requestCode) {
        case GeneralConst.IDM_JPEG:
          createJPEG(file);
          break;
        case GeneralConst.IDM_SAVE:{
        toast(file);
        File f=new File(file);
        try {
          if (f.exists())f.delete();
          FileWriter writer=new FileWriter(f);
          writer.append(summary);
          writer.flush();
          writer.close();
        } catch (Exception e) {
          toast(getResources().getString(R.string.msg_unable_save_file)+file);
        }
        break;
        }
      }
    }
  }

  /**
   * Width comes from maxX and height from maxY. After an
   * OutOfMemoryError the height shrinks by 100 and the allocation is retried until it goes
   * negative. With 600×1000, it tries 600×1000, then 600×900, and so on, dropping the bottom of
   * the tree. Returns true when no file was written.
   */
  public boolean createJPEG(String file) {
    toast(file);
    int width = GeneralValues.maxX;
    int height = GeneralValues.maxY;
    boolean causeErr=true;
    boolean bRetry=true;
    Bitmap bm=null;
    while (bRetry){
      try{
        bRetry=false;
        bm = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
      }catch(OutOfMemoryError e){
        height=height-100;
        if (width>=0 && height>=0){
          bRetry=true;
        }else{
          bRetry=false;
        }
      }
    }
    if (bm!=null){
      Canvas c = new Canvas(bm);
      // Draws the WebView's current content from its top-left corner; anything outside the bitmap
      // is cut off.
      webView.draw(c);
      
      try{
        File f=new File(file);
        if (f.exists())f.delete();
        OutputStream fOut=new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
        fOut.flush();
        fOut.close();
        causeErr=false;
      }catch(Exception e){  
        toast(getResources().getString(R.string.msg_unable_save_file)+file);
      }
      // Frees the pixel memory right away, since the bitmap is not used after the write.
      bm.recycle();
    }
    return causeErr;
  }

  /**
   * Passes the image path to MyFacebook in "foto", with an empty "video".
   */
  public void createFacebookIntent(String paht){
    toast(getResources().getString(R.string.task_runing));
    Bundle extras = new Bundle();
    extras.putString("foto", paht);
    extras.putString("video", "");
    Intent i = new Intent();
    i.putExtras(extras);
    i.setClass(this, MyFacebook.class);
    startActivity(i);
  }

  public void createInstagramIntent(String paht) {
    toast(getResources().getString(R.string.task_runing));
    PackageManager manager=getPackageManager();
    // The launch intent only tests whether the app is installed. If it is, the image is copied
    // into MediaStore and the resulting content URI is shared to that package; if not, its store
    // page opens. When insertImage throws, the share still starts, without a stream.
    Intent i = manager.getLaunchIntentForPackage("com.instagram.android");
    if (i != null) {

      String type = "image/*"; 
      String mediaPath = paht;

      Intent share = new Intent();

      share.setAction(Intent.ACTION_SEND);
      share.setPackage("com.instagram.android");
      try {
        String url=MediaStore.Images.Media.insertImage(getContentResolver(), mediaPath,getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
        if (url!=null)share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      share.setType(type);
      startActivity(share);

    } else {
      i = new Intent(Intent.ACTION_VIEW);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.setData(Uri.parse("market://details?id=com.instagram.android"));
      startActivity(i);
    }
  }

  public void share(String packages, String paht){
    toast(getResources().getString(R.string.task_runing));
    PackageManager packageManager;

    try {
      packageManager = getPackageManager();
      Intent i = packageManager.getLaunchIntentForPackage(packages);
      if (i != null) {
        Intent shareIntent;
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
          for (ResolveInfo resInfo : resInfos) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            if (resInfo.activityInfo.packageName.toLowerCase().contains(packages) ||
                resInfo.activityInfo.name.toLowerCase().contains(packages)) {
              shareIntent.putExtra(Intent.EXTRA_SUBJECT,  getResources().getString(R.string.app_name));
              shareIntent.putExtra(Intent.EXTRA_TEXT,    getResources().getString(R.string.app_market));
              shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(paht)));
              shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              shareIntent.setPackage(resInfo.activityInfo.packageName);
              targetedShareIntents.add(shareIntent);
            }
          }
          Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
          startActivity(chooserIntent);
        }
      } else {
        i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse("market://details?id="+packages));
        startActivity(i);
      }
    } catch (Exception ee) {
    }
  }

  public void toast(String msg){
    // Uses the application context, so the toast does not hold a reference to this activity.
    Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }
}
