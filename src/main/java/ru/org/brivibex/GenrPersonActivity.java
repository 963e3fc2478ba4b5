/*
 * Builds one HTML page about a single person of the family tree, shows it in a WebView, and lets
 * the user save, print, mail or share it. onCreate takes the person's fields from the launching
 * intent. It looks up parents, spouses, children and siblings by name in the parallel lists kept
 * in GeneralValues, appends a per-person text file, and loads the finished markup. That markup
 * stays in the static summary field, and every menu action reuses it: as an HTML file, as a print
 * copy without icons, as a mail body with icons attached, or as a JPEG drawn from the WebView by
 * createJPEG. Save targets picked in FileBrowser come back through onActivityResult under request
 * codes equal to the menu item ids.
 */
package ru.org.brivibex;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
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

/**
 * All page state below is static, so it is shared by every instance of this activity and is
 * replaced whenever onCreate runs again.
 */
public class GenrPersonActivity extends Activity {

    /**
     * Static so that createJPEG can draw the page that onCreate loaded into it.
     */
    private static WebView webView;
    /**
     * summary holds the complete page once onCreate ends; html and text are work buffers for the
     * print and mail transforms, and iconfile holds the last icon path found in the mail
     * transform.
     */
    private static String summary, iconfile, html, text;
    private static String sMans, sBirth, sDeath, sFather, sMother, sFamily, sGender;
    private static String sPlaceb, sPlaced, sNati, sOccu, sEducat, sRelig, sPlacet;
    private static String fotoPath;
    /**
     * aWeddin and aPlacew are read at the same position as aSpouse, so each must be at least as
     * long as aSpouse.
     */
    private static ArrayList<String> aFather, aMother, aSpouse, aWeddin, aPlacew;
    /**
     * Scratch counters shared by several loops; the mail handler also reuses spouseIndex to hold a
     * separator position.
     */
    private static int index, pos, spouseIndex;
    /**
     * Stays null until onCreate creates it, which is why the lifecycle methods below check it
     * first.
     */
    private AdView adView;

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        setTitle(getResources().getString(R.string.title_listgenerat));

        // путь к изображению
        fotoPath = GeneralValues.mainPath + "genr.jpg";

        // забираем значения из предыдущей активити
        Bundle extras = getIntent().getExtras();
        // The caller must supply every key read here: the string values are trimmed and the lists
        // are sized below, so a missing extra would be null and the page could not be built.
        sMans = extras.getString("mans");
        sBirth = extras.getString("birth");
        sDeath = extras.getString("death");
        aFather = extras.getStringArrayList("father");
        aMother = extras.getStringArrayList("mother");
        sGender = extras.getString("gender");
        aSpouse = extras.getStringArrayList("lstspou");
        aWeddin = extras.getStringArrayList("lstwedd");
        aPlacew = extras.getStringArrayList("lstplcw");
        sPlaceb = extras.getString("placeb");
        sPlaced = extras.getString("placed");
        sNati = extras.getString("nati");
        sOccu = extras.getString("occu");
        sPlacet = extras.getString("placet");
        sEducat = extras.getString("educat");
        sRelig = extras.getString("relig");
        sFamily = extras.getString("familys");

        // настраиваемы WebView
        webView = (WebView) this.findViewById(R.id.webView1);
        // The page is built as a string and loaded in one call further down, not fetched from a
        // URL.
        webView.getSettings().setJavaScriptEnabled(true);

        // находим значения родителей
        summary = GeneralUtils.BeginHTML();
        // The icon gets the gender as the 0, 1 or -1 code from SexPerson, not as text.
        summary = summary + GeneralUtils.DrawIcon(sMans, sBirth, sDeath, SexPerson(sGender));
        // Values that come from data always pass through htmlText, so characters such as < or & in
        // a name are shown as text and do not break the markup.
        summary = summary + "<b>" + htmlText(sMans) + "</b>";
        summary = summary + "<hr>";
        // Each optional field is printed only when it holds something other than spaces, so a
        // value of "   " leaves no empty label behind.
        if (sBirth.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(sBirth)+"</b><br>" ;
        }
        if (sDeath.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(sDeath)+"</b><br>" ;
        }
        if (sPlaceb.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_placeb)+" "+htmlText(sPlaceb)+"</b><br>" ;
        }
        if (sPlaced.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_placed)+" "+htmlText(sPlaced)+"</b><br>" ;
        }
        if (sPlacet.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_placet)+" "+htmlText(sPlacet)+"</b><br>" ;
        }
        if (sFamily.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_family)+"</b>";
            summary = summary + "<ul>";
            // The family field is colon separated; for example "Ivan:Olga" gives two bold list
            // items, and text with no colon gives one.
            String[] familyNames = sFamily.split(":");
            for(int i=0; i<familyNames.length; i++) {
                summary = summary + "<b><li>"+htmlText(familyNames[i])+"</li></b>";
            }
            summary = summary + "</ul>";
        }
        if (sNati.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_nati)+" "+htmlText(sNati)+"</b><br>" ;
        }
        if (sOccu.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_occu)+" "+htmlText(sOccu)+"</b><br>" ;
        }
        if (sEducat.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_educ)+" "+htmlText(sEducat)+"</b><br>" ;
        }
        if (sRelig.trim().length()>0) {
            summary = summary + "<b>" + getResources().getString(R.string.field_reli)+" "+htmlText(sRelig)+"</b><br>" ;
        }
        // For each father name the first row of listMans that matches it, ignoring case, is shown;
        // the same row index reads listBirth, listDeath and listGender, so those lists must stay
        // aligned with listMans. An unknown name leaves only an empty paragraph.
        for(int i=0; i<aFather.size(); i++) {
            sFather = aFather.get(i).toString();
            if (sFather.trim().length()>0) {
                summary = summary + "<p>";
                for(index=0; index < GeneralValues.listMans.size(); index++) {
                    if (GeneralValues.listMans.get(index).toString().equalsIgnoreCase(sFather)) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_father)+" "+htmlText(sFather)+"</b><br>" ;
                        summary = summary + GeneralUtils.DrawIcon(
                                GeneralValues.listMans.get(index).toString(),
                                GeneralValues.listBirth.get(index).toString(),
                                GeneralValues.listDeath.get(index).toString(),
                                SexPerson(GeneralValues.listGender.get(index).toString()));
                        if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                        }
                        if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                        }
                        // Stopping at the first match means that when two people share a name,
                        // only the earlier row is shown as the parent.
                        break;
                    }
                }
                summary = summary + "</p>";
            }
        }
        // Same lookup as for the fathers, using the mother names and the mother label.
        for(int i=0; i<aMother.size(); i++) {
            sMother = aMother.get(i).toString();
            if (sMother.trim().length()>0) {
                summary = summary + "<p>";
                for(index=0; index < GeneralValues.listMans.size(); index++) {
                    if (GeneralValues.listMans.get(index).toString().equalsIgnoreCase(sMother)) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_mother)+" "+htmlText(sMother)+"</b><br>" ;
                        summary = summary + GeneralUtils.DrawIcon(
                                GeneralValues.listMans.get(index).toString(),
                                GeneralValues.listBirth.get(index).toString(),
                                GeneralValues.listDeath.get(index).toString(),
                                SexPerson(GeneralValues.listGender.get(index).toString()) );
                        if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                        }
                        if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                        }
                        break;
                    }
                }
                summary = summary + "</p>";
            }
        }

        // находим супруга
        if ((aSpouse.size()>0) && (aSpouse.get(0).trim().length()>0)) {
            summary = summary + "<p>";
            if(sGender.equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
                summary = summary + "<b>" + getResources().getString(R.string.field_wife) + "</b><br>";
            } else if(sGender.equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
                summary = summary + "<b>" + getResources().getString(R.string.field_husband) + "</b><br>";
            } else {
                summary = summary + "<b>" + getResources().getString(R.string.field_spouse) + "</b><br>";
            }
            for(spouseIndex=0; spouseIndex<aSpouse.size(); spouseIndex++) {
                // iRetrPerson returns -1 for a blank or unknown name, and that spouse is then
                // skipped along with its wedding date and place.
                index = iRetrPerson(aSpouse.get(spouseIndex));
                if (index != -1) {
                    summary = summary + "<b>" + htmlText(aSpouse.get(spouseIndex)) + "</b><br>" ;
                    summary = summary + GeneralUtils.DrawIcon(
                            GeneralValues.listMans.get(index).toString(),
                            GeneralValues.listBirth.get(index).toString(),
                            GeneralValues.listDeath.get(index).toString(),
                            SexPerson(GeneralValues.listGender.get(index).toString()));
                    if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                    }
                    if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                    }
                    // Wedding date and place are taken at the same position as the spouse name,
                    // pairing the three lists by index.
                    if (aWeddin.get(spouseIndex).trim().length()>0) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_wedding)+" "+htmlText(aWeddin.get(spouseIndex))+"</b><br>" ;
                    }
                    if (aPlacew.get(spouseIndex).trim().length()>0) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_placew)+" "+htmlText(aPlacew.get(spouseIndex))+"</b><br>" ;
                    }
                }
            }
            summary = summary + "</p>";
        }

        // находим детей отца
        if (getResources().getString(R.string.gender_male).equals(sGender)) {
            for(index=0; index<GeneralValues.listFather.size(); index++) {
                // A paragraph pair is appended for every row scanned, matching or not, so the page
                // gets one empty paragraph for each row that is not a child.
                summary = summary + "<p>";
                if (GeneralValues.listFather.get(index).toString().equalsIgnoreCase(sMans)) {
                    if (getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(index).toString())) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_son)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                        summary = summary + GeneralUtils.DrawIcon(
                                GeneralValues.listMans.get(index).toString(),
                                GeneralValues.listBirth.get(index).toString(),
                                GeneralValues.listDeath.get(index).toString(),
                                SexPerson(GeneralValues.listGender.get(index).toString()) );
                        if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                        }
                        if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                        }
                    }
                    if (getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(index).toString())) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_daughter)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                        summary = summary + GeneralUtils.DrawIcon(
                                GeneralValues.listMans.get(index).toString(),
                                GeneralValues.listBirth.get(index).toString(),
                                GeneralValues.listDeath.get(index).toString(),
                                SexPerson(GeneralValues.listGender.get(index).toString()) );
                        if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                        }
                        if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                        }
                    }
                }
                summary = summary + "</p>";
            }
        }

        // находим детей матери
        if (getResources().getString(R.string.gender_female).equals(sGender)) {
            for(index=0; index<GeneralValues.listMother.size(); index++) {
                summary = summary + "<p>";
                if (GeneralValues.listMother.get(index).toString().equalsIgnoreCase(sMans)) {
                    if (getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(index).toString())) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_son)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                        summary = summary + GeneralUtils.DrawIcon(
                                GeneralValues.listMans.get(index).toString(),
                                GeneralValues.listBirth.get(index).toString(),
                                GeneralValues.listDeath.get(index).toString(),
                                SexPerson(GeneralValues.listGender.get(index).toString()) );
                        if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                        }
                        if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                        }
                    }
                    if (getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(index).toString())) {
                        summary = summary + "<b>" + getResources().getString(R.string.field_daughter)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                        summary = summary + GeneralUtils.DrawIcon(
                                GeneralValues.listMans.get(index).toString(),
                                GeneralValues.listBirth.get(index).toString(),
                                GeneralValues.listDeath.get(index).toString(),
                                SexPerson(GeneralValues.listGender.get(index).toString()) );
                        if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                        }
                        if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                            summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                        }
                    }
                }
                summary = summary + "</p>";
            }
        }

        // находим братьев и сестер
        for(index=0; index < GeneralValues.listMans.size(); index++) {
            if (index!=GeneralValues.selectView) {
                if (GeneralValues.listFather.get(index).toString().trim().length()>0) {
                    for(int i=0; i<aFather.size(); i++) {
                        sFather = aFather.get(i);
                        // Both sides must be non-blank to match, and the sibling is printed once
                        // for each matching entry in aFather.
                        if (GeneralValues.listFather.get(index).toString().equalsIgnoreCase(sFather) &&
                                sFather.toString().trim().length()>0) {
                            summary = summary + "<p>";
                            if (getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(index).toString())) {
                                summary = summary + "<b>" + getResources().getString(R.string.field_brother)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                            } else if (getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(index).toString())) {
                                summary = summary + "<b>" + getResources().getString(R.string.field_sister)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                            } else {
                                // When the gender matches neither resource string, only the name
                                // is printed, with no brother or sister label.
                                summary = summary + "<b>" + htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                            }
                            summary = summary + GeneralUtils.DrawIcon(
                                    GeneralValues.listMans.get(index).toString(),
                                    GeneralValues.listBirth.get(index).toString(),
                                    GeneralValues.listDeath.get(index).toString(),
                                    SexPerson(GeneralValues.listGender.get(index).toString()) );
                            if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                                summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                            }
                            if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                                summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                            }
                            summary = summary + "</p>";
                        }
                    }
                } else {
                    // Reached only for rows without a father, so half-siblings through the mother
                    // are found only when no father is recorded for them.
                    if (GeneralValues.listMother.get(index).toString().trim().length()>0) {
                        for(int i=0; i<aMother.size(); i++) {
                            sMother = aMother.get(i);
                            if (GeneralValues.listMother.get(index).toString().equalsIgnoreCase(sMother) &&
                                    sMother.toString().trim().length()>0) {
                                summary = summary + "<p>";
                                if (getResources().getString(R.string.gender_male).equals(GeneralValues.listGender.get(index).toString())) {
                                    summary = summary + "<b>" + getResources().getString(R.string.field_brother)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                                } else if (getResources().getString(R.string.gender_female).equals(GeneralValues.listGender.get(index).toString())) {
                                    summary = summary + "<b>" + getResources().getString(R.string.field_sister)+" "+htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                                } else {
                                    summary = summary + "<b>" + htmlText(GeneralValues.listMans.get(index).toString())+"</b><br>" ;
                                }
                                summary = summary + GeneralUtils.DrawIcon(
                                        GeneralValues.listMans.get(index).toString(),
                                        GeneralValues.listBirth.get(index).toString(),
                                        GeneralValues.listDeath.get(index).toString(),
                                        SexPerson(GeneralValues.listGender.get(index).toString()) );
                                if (GeneralValues.listBirth.get(index).toString().trim().length()>0) {
                                    summary = summary + "<b>" + getResources().getString(R.string.field_birth)+" "+htmlText(GeneralValues.listBirth.get(index).toString())+"</b><br>" ;
                                }
                                if (GeneralValues.listDeath.get(index).toString().trim().length()>0) {
                                    summary = summary + "<b>" + getResources().getString(R.string.field_death)+" "+htmlText(GeneralValues.listDeath.get(index).toString())+"</b><br>" ;
                                }
                                summary = summary + "</p>";
                            }
                        }
                    }
                }
            }
        }

        // читаем текстовое приложение экрана
        summary = summary + "<hr>";
        // Free text for the person is read from textPath plus the person's name plus ".txt"; when
        // that file cannot be opened, nothing is added after the rule.
        summary = summary + LoadStringText(GeneralValues.textPath + sMans+".txt");

        // дополняем HTML закрывающимися тегами
        summary = summary + "</body></html>";
        // A null base URL is passed, and the page is given as UTF-8 text/html data.
        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

        // получение разрешения экрана устройства
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size is stored in GeneralValues.maxX and maxY; createJPEG later overwrites both
        // with the WebView's own size.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        GeneralValues.maxX = metrics.widthPixels;
        GeneralValues.maxY = metrics.heightPixels;

        // Создание AdView
        adView = new AdView(this);
        // A banner ad whose unit id comes from resources is added as the last child of the layout
        // and asked to load one ad.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        // Добавляем AdView в разметку
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        layout.addView(adView);

        // Запрос на получение рекламы
        AdRequest adRequest = new AdRequest.Builder().build();
        // Запуск загрузки AdView с объектом AdRequest
        adView.loadAd(adRequest);
    }

    /**
     * Reads the file line by line, escapes each line and adds a <br> so the line breaks survive in
     * HTML; for example, the line a<b becomes a&lt;b<br>. On any IOException the text gathered so
     * far is returned, which is an empty string when the file cannot be opened.
     */
    public String LoadStringText(String filePath) {
        String str = "";
        try{
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader in = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(in);
            String line;
            while ((line = br.readLine()) != null) {
                str = str + htmlText(line) + "<br>";
            }
            br.close();
        } catch(IOException e) {
        }
        return str;
    }

    /**
     * TextUtils.htmlEncode replaces <, >, &, ' and " with entities.
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(value);
    }

    @Override
    public void onResume() {
        // The ad is resumed after the activity itself resumes.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity's own pause runs, the reverse of the order used in
        // onResume.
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
            // Releases the ad view before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are listed in the order they are added; their numeric ids are the cases handled in
        // onOptionsItemSelected.
        menu.add(0, GeneralConst.IDM_EXIT, 0,getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        menu.add(0, GeneralConst.IDM_SAVE, 0,getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
        menu.add(0, GeneralConst.IDM_FACE, 0,getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
        menu.add(0, GeneralConst.IDM_INST, 0,getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
        menu.add(0, GeneralConst.IDM_TWIT, 0,getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
        menu.add(0, GeneralConst.IDM_JPEG, 0,getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(0, GeneralConst.IDM_SEND, 0,getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(0, GeneralConst.IDM_PRIN, 0,getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case GeneralConst.IDM_EXIT:
                // Back just closes this screen.
                finish();
                break;
            case GeneralConst.IDM_SAVE:
                // Only opens the file chooser; the page is written later, in onActivityResult,
                // once a path is chosen.
                ItemDialog();
                break;
            case GeneralConst.IDM_JPEG:
                // Opens the file chooser for a JPEG path; the image is drawn in onActivityResult.
                JpegDialog();
                break;
            case GeneralConst.IDM_FACE:
                // The JPEG is written to fotoPath first, replacing any earlier file, because the
                // share step reads that file; sharing starts only when the image was written.
                if (!createJPEG(fotoPath)) createFacebookIntent(fotoPath);
                break;
            case GeneralConst.IDM_INST:
                // Same order as for Facebook: render to fotoPath, then hand that file to
                // Instagram.
                if (!createJPEG(fotoPath)) createInstagramIntent(fotoPath);
                break;
            case GeneralConst.IDM_TWIT:
                toast(getResources().getString(R.string.task_runing));
                // Shares the freshly rendered fotoPath image with apps whose names contain the
                // Twitter package name.
                if (!createJPEG(fotoPath)) share("com.twitter.android",fotoPath);
                break;
            case GeneralConst.IDM_PRIN:
                toast(getResources().getString(R.string.task_runing));
                // Print: a copy of summary is made with its <img tags cut out, written to
                // GeneralValues.filePost, and opened by PrintDialogActivity as a file URI of type
                // text/html.
                html = "";
                text = summary;
                pos = text.indexOf("<img");
                while (pos >= 0) {
                    html = html + text.substring(0,pos);
                    text = text.substring(pos+1,text.length());
                    pos = text.indexOf(">");
                    if (pos > 0) {
                        text = text.substring(pos+1,text.length());
                    }
                    pos = text.indexOf("<img");
                }
                html = html + text;
                try{
                    File file = new File(GeneralValues.filePost);
                    // Any earlier file at filePost is deleted before the new copy is written.
                    if(file.exists()){
                        file.delete();
                    }
                    FileWriter writer = new FileWriter(new File(GeneralValues.filePost));
                    writer.append(html);
                    writer.flush();
                    writer.close();
                } catch(IOException e) {
                    // A failed write only shows a toast; the print screen is still started with
                    // whatever file is at that path.
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                final Uri print = Uri.parse("file://"+GeneralValues.filePost);
                final Intent intent = new Intent(this, PrintDialogActivity.class);
                intent.setDataAndType(print, "text/html");
                intent.putExtra("print", "FamilyTree");
                startActivity(intent);
                break;
            case GeneralConst.IDM_SEND:
                toast(getResources().getString(R.string.task_runing));
                // Mail: each src='...' value is collected as an attachment URI and replaced in the
                // HTML by its bare file name. For example, with src='/sd/icons/m.png' the closing
                // quote is found 15 characters later, so iconfile is /sd/icons/m.png; its last
                // separator is at 9, so the HTML keeps src='m.png'.
                html = "";
                text = summary;
                ArrayList<Uri> uris = new ArrayList<>();
                pos = text.indexOf("src='");
                while (pos > 0) {
                    html = html + text.substring(0,pos+5);
                    text = text.substring(pos+5,text.length());
                    pos = text.indexOf("'");
                    if (pos > 0) {
                        iconfile = text.substring(0,pos);
                        uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile).getPath())));
                        // The remaining text starts again at the closing quote, so the next copy
                        // step keeps that quote in the HTML.
                        text = text.substring(pos,text.length());
                        spouseIndex = iconfile.lastIndexOf(File.separator);
                        if (spouseIndex > 0) {
                            html = html + iconfile.substring(spouseIndex+1,iconfile.length());
                        } else {
                            html = html + iconfile;
                        }
                    }
                    pos = text.indexOf("src='");
                }
                html = html + text;
                try{
                    File file = new File(GeneralValues.filePost);
                    if(file.exists()){
                        file.delete();
                    }
                    FileWriter writer = new FileWriter(new File(GeneralValues.filePost));
                    writer.append(html);
                    writer.flush();
                    writer.close();
                    // The written HTML file is attached after the icons, but only when the write
                    // succeeded.
                    uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));
                } catch(IOException e) {
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                final Intent intentemail = new Intent(android.content.Intent.ACTION_SEND);
                intentemail.setType("text/html");
                intentemail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentemail.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
                if (uris.size()>0) {
                    // With at least one URI the intent switches to ACTION_SEND_MULTIPLE so that
                    // all attachments travel together.
                    intentemail.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intentemail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                // The body is the same HTML converted by Html.fromHtml into styled text, for mail
                // apps that show no attachment.
                intentemail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
                startActivity(Intent.createChooser(intentemail, "Email:"));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens FileBrowser with type 2, masks htm and html, start folder dlgPath and a suggested
     * name; the chosen path comes back under request code 104, the same number as the menu item.
     */
    public void ItemDialog() {
        String[] maskFile = new String[]{"htm", "html"};
        Intent fileDialog = new Intent();
        fileDialog.putExtra("type", 2);
        fileDialog.putExtra("mask", maskFile);
        fileDialog.putExtra("path", GeneralValues.dlgPath);
        fileDialog.putExtra("temp", "genrperson.html");
        fileDialog.setClass(this, FileBrowser.class);
        startActivityForResult(fileDialog, GeneralConst.IDM_SAVE);
    }

    /**
     * Same as ItemDialog but for jpg files, with request code 118.
     */
    public void JpegDialog() {
        String[] maskFile = new String[]{"jpg"};
        Intent fileDialog = new Intent();
        fileDialog.putExtra("type", 2);
        fileDialog.putExtra("mask", maskFile);
        fileDialog.putExtra("path", GeneralValues.dlgPath);
        fileDialog.putExtra("temp", "genrperson.jpg");
        fileDialog.setClass(this, FileBrowser.class);
        startActivityForResult(fileDialog, GeneralConst.IDM_JPEG);
    }

    /**
     * Only RESULT_OK is handled, and the chosen path is read from the "file" extra. Code 104
     * writes summary unchanged, so its icons keep their original src paths; code 118 renders the
     * JPEG at that path. Any other code is ignored.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final Bundle extras = data.getExtras();
            final String result = extras.getString("file");
            switch (requestCode) {
                case GeneralConst.IDM_SAVE:
                    toast(result);
                    File updateFile = new File(result);
                    try {
                        if (updateFile.exists()) {
                            // An existing file is deleted first, then summary is written as the
                            // whole new content.
                            updateFile.delete();
                        }
                        FileWriter writer = new FileWriter(updateFile);
                        writer.append(summary);
                        writer.flush();
                        writer.close();
                    } catch(Exception e) {
                        toast(getResources().getString(R.string.msg_unable_save_file) + result);
                    }
                    break;
                case GeneralConst.IDM_JPEG:
                    createJPEG(result);
                    break;
            }
        }
    }

    /**
     * Maps gender text to the icon code used by DrawIcon: 0 for the male resource string, 1 for
     * the female one, -1 for anything else, ignoring case.
     */
    public int SexPerson(String Gender) {
        if(Gender.equalsIgnoreCase(getResources().getString(R.string.gender_male))) {
            return 0;
        } else if(Gender.equalsIgnoreCase(getResources().getString(R.string.gender_female))) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the row of the first listMans entry equal to the name, ignoring case; a blank name
     * returns -1 without searching.
     */
    public int iRetrPerson(String Persona) {
        int i;

        if (Persona.trim().length()>0) {
            for(i=0; i<GeneralValues.listMans.size(); i++) {
                if (GeneralValues.listMans.get(i).equalsIgnoreCase(Persona)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns true when no file was written and false on success. The bitmap takes the WebView's
     * width and content height (CSS pixels times the WebView's scale); when memory runs out, the
     * height shrinks by 100 and allocation is tried again. For example, 1080 by 5000 failing
     * leads to 4900, then 4800, until it succeeds or the height drops below 0, so a long page
     * loses its lower part.
     */
    public boolean createJPEG(String mediaFile) {
        Boolean failed = true;
        Bitmap bitmap = null;
        Boolean berror = true;
        toast(mediaFile);
        GeneralValues.maxX = webView.getWidth();
        GeneralValues.maxY = (int) (webView.getContentHeight() * webView.getScale());
        int wdt = GeneralValues.maxX, hgt = GeneralValues.maxY;
        // при нехватке памяти уменьшаем высоту изображения
        while(berror && hgt >=0 && wdt >= 0) {
            try {
                berror=false;
                bitmap = Bitmap.createBitmap(wdt, hgt, Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException ex) {
                // A size of 0 (the page not drawn yet, or shrunk to 0 below) gives no picture.
            } catch (OutOfMemoryError ex) {
                berror=true;
                hgt = hgt-100;
            }
        }
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // Draws the WebView as it is currently rendered onto the bitmap; anything beyond the
            // bitmap's height is cut off.
            webView.draw(canvas);
            try {
                File mf = new File(mediaFile);
                if (mf.exists()) {
                    mf.delete();
                }
                OutputStream fout = new FileOutputStream(mf);
                // JPEG at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
                // Success is recorded only after the stream has been flushed and closed without an
                // exception.
                failed = false;
            } catch(Exception ec) {
                toast(getResources().getString(R.string.msg_unable_save_file) + mediaFile);
            }
            // The pixel memory is freed whether or not the file was written.
            bitmap.recycle();
        }
        return failed;
    }

    public void createFacebookIntent(String mediaFile) {
        toast(getResources().getString(R.string.task_runing));
        Intent intent = new Intent();
        // MyFacebook gets the image path in the "foto" extra and an empty "video" extra.
        intent.putExtra("foto", mediaFile);
        intent.putExtra("video", "");
        intent.setClass(this, MyFacebook.class);
        startActivity(intent);
    }

    public void createInstagramIntent(String mediaFile) {
        toast(getResources().getString(R.string.task_runing));
        final PackageManager pm = getPackageManager();
        // A launch intent exists only when Instagram is installed; otherwise the store page for it
        // is opened instead.
        Intent instagram = pm.getLaunchIntentForPackage("com.instagram.android");
        if (instagram != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            try {
                // The JPEG is copied into MediaStore with the app name as title and the app_market
                // string as description, and the returned content URI string is what gets shared.
                // A failed insert returns null and the intent goes without an image stream.
                String url = MediaStore.Images.Media.insertImage(getContentResolver(),
                        mediaFile, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
                if (url != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            } catch (FileNotFoundException e) {
                // When the file is missing, only the stack trace is printed, and the intent is
                // still started without an image stream.
                e.printStackTrace();
            }
            intent.setType("image/*");
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    /**
     * If appName is installed, every ACTION_SEND image handler whose package or activity name
     * contains appName gets its own intent carrying subject, text and file URI. The first becomes
     * the chooser's main target and the rest its initial intents. If nothing matches, remove(0)
     * throws and the catch ends the call without opening anything.
     */
    public void share(String appName, String mediaFile) {
        toast(getResources().getString(R.string.task_runing));
        try {
            final PackageManager pm = getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage(appName);
            if (appIntent != null) {
                Intent intent = null;
                List<Intent> targetShareIntents = new ArrayList<Intent>();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo resInfo : resInfos) {
                        String packageName = resInfo.activityInfo.packageName;
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // Both names are lowercased but appName is not, so a match needs appName
                        // to be given in lowercase, as the Twitter call does.
                        if (packageName.toLowerCase().contains(appName) || resInfo.activityInfo.name.toLowerCase().contains(appName)) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(mediaFile)));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setPackage(packageName);
                            targetShareIntents.add(intent);
                        }
                    }
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),getResources().getString(R.string.app_name));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When the app is not installed, its store page is opened by package name.
                intent.setData(Uri.parse("market://details?id=" + appName));
                startActivity(intent);
            }
        } catch (Exception e) { }
    }

    public void toast(String str) {
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }
}
