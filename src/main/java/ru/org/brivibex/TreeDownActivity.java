/*
 * Shows a generated family-tree branch as HTML in a WebView and lets the user save, print, mail or
 * share it. A TaskTreeDown is set up in onStart and carried across configuration changes by the
 * task manager. When it completes, its output file is read into the static summary string, which
 * the WebView shows and every export reads. The runDone flag and the "HTML" bundle entry keep the
 * page from being appended and reloaded twice after a rotation. Image exports draw the WebView
 * onto a bitmap with createJPEG before handing the file on, while the HTML exports rewrite the
 * image tags in summary first.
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

import asynctaskmanager.tree.AsyncTaskTreeDownManager;
import asynctaskmanager.tree.OnTaskTreeDownCompleteListener;
import asynctaskmanager.tree.TaskTreeDown;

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
 * Implements the completion listener so the task manager can call onTaskComplete when the tree
 * task ends.
 */
public class TreeDownActivity extends Activity  implements OnTaskTreeDownCompleteListener {
    private static WebView webView;

    /**
     * Scratch buffers for the menu rewrites: html is the output being built, s is the unread rest
     * of summary, and p is the current search index.
     */
    private static String html = "";
    private static String s = "";
    private static int p = 0;
    private AdView adView;
    private AsyncTaskTreeDownManager mAsyncTaskTreeDownManager;
    /**
     * Holds one line at a time while the temp file is read in onTaskComplete.
     */
    private static String buf = "";
    /**
     * The whole page HTML. It is static, so it outlives an activity instance and must be cleared
     * in onCreate before new output is appended.
     */
    private static String summary = "";

    private String TAG = "TreeDownActivity";

    /**
     * Fixed image path reused by every social share, so each share overwrites the previous
     * picture.
     */
    private static String fotoPath;
    /**
     * n and iconfile are scratch values used while the mail text is rewritten.
     */
    private static int n;
    private static String iconfile;
    private static SharedPreferences mSettings;
    public static FileWriter writer;
    public static File f;

    /***** Set Activity Layout ********/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.web_view);
        this.setTitle(getResources().getString(R.string.title_branch));

        // Each share path renders to this file and then hands the same path to the target.
        fotoPath = GeneralValues.mainPath + "tree.jpg";

        // Resets the shared state so the next completion reads the temp file afresh instead of
        // appending to text left over from a previous instance.
        GeneralValues.runDone = false;
        summary = "";


        // Find our preferences
        mSettings = getPreferences(MODE_PRIVATE);

        /******** Set up the Web View ********/
        webView = (WebView) findViewById(R.id.webView1); // Get the reference of the given WebView
        // Scripts in the loaded page can run.
        webView.getSettings().setJavaScriptEnabled(true); // Enable javascript

        // This next section handles the Retained Async Tasks
        mAsyncTaskTreeDownManager = new AsyncTaskTreeDownManager(this, this);
        // Reattaches a task kept from the previous instance before onStart checks isWorking, so a
        // rotation does not start a second task.
        mAsyncTaskTreeDownManager.handleRetainedTask( getLastNonConfigurationInstance() );

        // AdMob code
        // Create an ad
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // The ad unit id comes from resources and must be set before loadAd.
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        // Add this AdView to the layout
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        layout.addView(adView);

        // Build the ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Lastly, call the loadAd() method by passing in the AdRequest object
        adView.loadAd(adRequest);
    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView!= null) {
            adView.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed HTML so a recreated activity can show it without reading the temp
        // file again.
        outState.putString("HTML", summary);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        summary=savedInstanceState.getString("HTML");
        // Non-empty restored text marks the run as done, so a later onTaskComplete will not append
        // the temp file a second time.
        if (summary.trim().length() > 0) {
            GeneralValues.runDone = true;
        }

        // Reloads the restored text directly into the newly created WebView.
        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // if idle, get a new task from the AsyncTaskManager
        if (!mAsyncTaskTreeDownManager.isWorking()) {
            // A new task is created only when the manager is idle. After a rotation, a retained
            // task that is still running is kept instead.
            mAsyncTaskTreeDownManager.setupTask(new TaskTreeDown(getResources(), mSettings));
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The returned object comes back through getLastNonConfigurationInstance in the next
        // onCreate.
        return( mAsyncTaskTreeDownManager.retainTask() ); // Handle on return
    }

    @Override
    public void onTaskComplete( TaskTreeDown task ) {

        // On cancel only a toast is shown and the page is left as it is.
        if ( task.isCancelled() ) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            // everything ok
            Boolean result = false;
            try {
                // A failure from get() is only printed. The page is still loaded from the temp
                // file below.
                result = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only the first completion after a fresh start loads the page.
            if (!GeneralValues.runDone) {
                try {
                    File file = new File(GeneralValues.fileTemp);
                    // A missing temp file leaves the page blank without any message.
                    if (file.exists()) {

                        FileInputStream fIn = new FileInputStream(file);
                        InputStreamReader isr = new InputStreamReader(fIn);
                        BufferedReader buffreader = new BufferedReader(isr);

                        // readLine strips line terminators, so the lines are joined with no
                        // separator between them.
                        while ((buf = buffreader.readLine()) != null) {
                            summary += buf;
                        }
                        buffreader.close();
                        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                        GeneralValues.runDone = true;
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
        MenuItem mi;
        // These item ids are the keys switched on in onOptionsItemSelected. Ids 104 and 118 also
        // serve as request codes for the file browser.
        mi = menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back));
        mi.setIcon(R.drawable.ic_menu_revert);
        mi = menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save));
        mi.setIcon(R.drawable.ic_menu_save);
        mi = menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face));
        mi.setIcon(R.drawable.ic_menu_facebook);
        mi = menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst));
        mi.setIcon(R.drawable.ic_menu_instagram);
        mi = menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit));
        mi.setIcon(R.drawable.ic_menu_twitter);
        mi = menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg));
        mi.setIcon(R.drawable.ic_menu_gallery);
        mi = menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send));
        mi.setIcon(R.drawable.ic_menu_send);
        mi = menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin));
        mi.setIcon(R.drawable.ic_menu_print);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case GeneralConst.IDM_SAVE:
                // Opens the file browser. The write to the chosen file happens later, in
                // onActivityResult with request code 104.
                ItemDialog();
                break;
            case GeneralConst.IDM_EXIT:
                finish();
                break;
            case GeneralConst.IDM_FACE:
                // The page is rendered first so the file handed to the share target shows the
                // current page.
                createJPEG(fotoPath);
                createFacebookIntent(fotoPath);
                break;
            case GeneralConst.IDM_TWIT:
                createJPEG(fotoPath);
                // Offers only the share targets whose package or activity name contains this
                // string.
                share("com.twitter.android", fotoPath);

                break;
            case GeneralConst.IDM_PRIN:
                    toast(getResources().getString(R.string.task_runing));

                    // Builds a copy of summary with the <img ...> tags taken out, so the print
                    // file holds text only. The loop cuts up to each "<img", then skips past the
                    // next ">", until no match is left.
                    html = "";
                    s = summary;

                    // strip the <img ...> tags before printing
                    p = s.indexOf("<img");
                    while (p >= 0) {
                        html += s.substring(0, p);
                        s = s.substring(p + 1, s.length());
                        p = s.indexOf(">");
                        if (p > 0) {
                            s = s.substring(p + 1, s.length());
                        }
                        p = s.indexOf("<img");
                    }
                    html += s;
                    try {

                        // The print file is deleted and then written again on every print.
                        f = new File(GeneralValues.filePost);
                        if (f.exists()) {
                            f.delete();
                        }
                        writer = new FileWriter(new File(GeneralValues.filePost));
                        writer.append(html);
                        writer.flush();
                        writer.close();

                    } catch (IOException e2) {
                        toast(getResources().getString(R.string.msg_unable_save_file));
                    }
                    // Passes the file URI with an HTML type, and "FamilyTree" under the "print"
                    // extra, to the print activity.
                    Uri suri = Uri.parse("file://" + GeneralValues.filePost);

                    Intent intent = new Intent(this, PrintDialogActivity.class);

                    intent.setDataAndType(suri, "text/html");
                    intent.putExtra("print", "FamilyTree");
                    startActivity(intent);
                break;
            case GeneralConst.IDM_SEND:
                    toast(getResources().getString(R.string.task_runing));
                    html = "";
                    s = summary;

                    // Collects every quoted image source, plus the written HTML file, as mail
                    // attachments.
                    final ArrayList<Uri> uris = new ArrayList<Uri>();

                    // collect the image sources as attachments and keep only their file names in the text
                    p = s.indexOf("src='");
                    while (p > 0) {
                        html += s.substring(0, p + 5);
                        s = s.substring(p + 5, s.length());
                        p = s.indexOf("'");
                        if (p > 0) {
                            iconfile = s.substring(0, p);

                            // Each src value is parsed as it stands, whether or not it carries a
                            // scheme.
                            uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(Uri.parse(iconfile).getPath())));
                            s = s.substring(p, s.length());

                            n = iconfile.lastIndexOf(File.separator);
                            if (n > 0) {
                                html += iconfile.substring(n + 1, iconfile.length());
                            }
                            else {
                                html += iconfile;
                            }
                        }
                        p = s.indexOf("src='");
                    }
                    html += s;

                    try {

                        f = new File(GeneralValues.filePost);
                        if (f.exists()) {
                            f.delete();
                        }
                        writer = new FileWriter(new File(GeneralValues.filePost));
                        writer.append(html);
                        writer.flush();
                        writer.close();
                        // The HTML file joins the attachments only when the write above succeeded.
                        uris.add(FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(GeneralValues.filePost)));

                    } catch (IOException e2) {
                        toast(getResources().getString(R.string.msg_unable_save_file));
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/html");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");

                    // With any attachment the intent switches to ACTION_SEND_MULTIPLE, which takes
                    // a list of streams. Otherwise it stays a plain send.
                    if (uris.size() > 0) {
                        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    }
                    // The mail body is the rewritten HTML turned into styled text, so the images
                    // appear by file name only.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

                    // Lets the user pick the mail or send app.
                    startActivity(Intent.createChooser(sendIntent, "Email:"));
                break;
            case GeneralConst.IDM_JPEG:
                JpegDialog();
                break;
            case GeneralConst.IDM_INST:
                createJPEG(fotoPath);
                createInstagramIntent(fotoPath);
                break;


            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Opens the file browser to choose where to save the HTML
    public void ItemDialog() {

        // Asks FileBrowser in its type 2 mode for an htm or html file, starting at dlgPath with
        // treedown.html as the default name.
        String[] filter = {"htm", "html"};

        Intent i = new Intent();
        i.putExtra("type", 2);
        i.putExtra("mask", filter);
        i.putExtra("path", GeneralValues.dlgPath);
        i.putExtra("temp", "treedown.html");
        i.setClass(this, FileBrowser.class);
        startActivityForResult(i, GeneralConst.IDM_SAVE);

    }

    // Opens the file browser to choose where to save the JPEG
    public void JpegDialog() {

        // Same browser request for a jpg, with branchall.jpg as the default name and 118 as the
        // request code.
        String[] filter = {"jpg"};

        Intent i = new Intent();
        i.putExtra("type", 2);
        i.putExtra("mask", filter);
        i.putExtra("path", GeneralValues.dlgPath);
        i.putExtra("temp", "branchall.jpg");
        i.setClass(this, FileBrowser.class);
        startActivityForResult(i, GeneralConst.IDM_JPEG);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Expects FileBrowser to return the chosen path under the "file" extra whenever it
            // reports RESULT_OK.
            Bundle b = data.getExtras();
            String filename = b.getString("file");
            // Writes summary unchanged, with its original image paths, unlike the mail and print
            // copies.
            if (requestCode == GeneralConst.IDM_SAVE) {

                toast(filename);
                File file = new File(filename);
                try {
                    if (file.exists()) {
                        file.delete();
                    }

                    FileWriter writer = new FileWriter(file);
                    writer.append(summary);
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    toast(getResources().getString(R.string.msg_unable_save_file) + filename);
                }
            }
            else if (requestCode == GeneralConst.IDM_JPEG) {
                // Renders the page straight to the chosen path. The return value is not checked
                // here.
                createJPEG(filename);


            }
        }

    }

    // Returns false once the image has been written
    public boolean createJPEG(String FileName) {
        // Inverted flag: true means failure. It becomes false only after the JPEG has been written
        // and closed.
        boolean result = true;

        toast(FileName);
        Bitmap bitmap = null;

        int wmax = GeneralValues.maxX;
        int hmax = GeneralValues.maxY;
        Boolean b = true;
        // shrink the width until the bitmap fits into memory
        while (b) {
            b = false;
            try {
                bitmap = Bitmap.createBitmap(wmax, hmax, Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                // A size of 0 (no tree built yet, or shrunk to 0 below) gives no picture.
            } catch (OutOfMemoryError e) {
                bitmap = null;
                wmax -= 100;
                // The retries stop once the width would go below zero, leaving bitmap null and
                // result true.
                if ((wmax >= 0) && (hmax >= 0)) {
                    b = true;
                }
            }
        }

        if (bitmap != null) {
            Canvas bigCanvas = new Canvas(bitmap);
            // Draws the WebView onto the bitmap at its origin.
            webView.draw(bigCanvas);

            try {
                File file = new File(FileName);
                // Any old file is deleted before the new one is written.
                if (file.exists()) {
                    file.delete();
                }
                OutputStream stream;
                stream = new FileOutputStream(file);

                // Quality 90 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                stream.flush();
                stream.close();
                result = false;
            } catch (Exception e) {
            }

            // Frees the pixel memory at once, because the bitmap can be as large as maxX by maxY.
            bitmap.recycle();
        }


        return result;
    }


    public void createFacebookIntent(String FileName2)
    {
        toast(getResources().getString(R.string.task_runing));

        Intent intent = new Intent();
        // The share activity gets the image path under "foto" and an empty "video" value.
        intent.putExtra("foto", FileName2);
        intent.putExtra("video", "");
        intent.setClass(this, MyFacebook.class);
        startActivity(intent);
    }

    public void createInstagramIntent(String FileName2) {
        toast(getResources().getString(R.string.task_runing));

        PackageManager pm = getPackageManager();
        Intent sendIntent;

        // A launch intent exists only when the target app is installed.
        if (pm.getLaunchIntentForPackage("com.instagram.android") != null) {


            // Create the new Intent using the 'Send' action.
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            // Set the Instagram app as the destination component.
            sendIntent.setPackage("com.instagram.android");

            try {
                // insertImage copies the file into the media store and returns a content URI
                // string, so the target app reads it through the provider and not from the path;
                // null passes no stream.
                String url = MediaStore.Images.Media.insertImage( getContentResolver(), FileName2, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
                if (url != null) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Set the MIME type.
            sendIntent.setType("image/*");
            startActivity(sendIntent);


        } else {
            // Instagram App is not installed. Device redirected to PlayStore.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When the app is missing, its store listing is opened through a market URI.
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }

    }


    public void share(String someAppName, String FileName2)
    {
        toast(getResources().getString(R.string.task_runing));

        // Any exception in this block is caught and ignored, including remove(0) on an empty list
        // when no activity matches, so the action then does nothing.
        try
        {
            PackageManager pm = getPackageManager();
            if (pm.getLaunchIntentForPackage(someAppName) != null) {

                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(android.content.Intent.ACTION_SEND);

                share.setType("image/*");

                // Lists every activity that accepts an image send, then keeps only those matching
                // someAppName.
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(
                                android.content.Intent.ACTION_SEND);
                        targetedShare.setType("image/*"); // put here your mime type

                        if (info.activityInfo.packageName.toLowerCase().contains(someAppName) ||
                                info.activityInfo.name.toLowerCase().contains(someAppName)) {
                            targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
                            targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(FileName2)));
                            targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            targetedShare.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);
                        }
                    }
                    // The first match is the chooser's main intent. The remaining matches are
                    // added as extra choices through EXTRA_INITIAL_INTENTS.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                    startActivity(chooserIntent);
                }
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When the app is missing, its store listing is opened using someAppName as the
                // package id.
                intent.setData(Uri.parse("market://details?id=" + someAppName));
                startActivity(intent);
            }
        }
        catch(Exception e){/*получаем ошибку если нене установлено приложение, например вконтакте*/}

    }

    public void toast(String message) {
        // Uses the application context and a short duration. Every status message in the activity
        // goes through here.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

}
