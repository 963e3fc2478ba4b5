/*
 * Runs the main screen of a family-tree app. It sets up storage access, locale, preferences and
 * folders, loads the person records from a CSV file in the background, and shows them in a grid
 * whose adapter depends on the chosen row size. Person data lives in eighteen parallel lists in
 * GeneralValues, where one index is one person in every list; adding, editing and deleting keep
 * those lists aligned, rewrite the names stored in other people's father, mother and spouse
 * fields, and then start a background save. Flags in GeneralValues (reLoadPref, reLoadBase,
 * rePaintScreen, reLoadLocale, runMain) are read and cleared in onStart to decide what to rebuild.
 * A timer checks every minute for upcoming birthdays and posts notifications, and buttons and
 * menus open the other screens.
 */
package ru.org.brivibex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import asynctaskmanager.load.AsyncTaskLoadManager;
import asynctaskmanager.load.OnTaskCompleteListener;
import asynctaskmanager.load.TaskLoading;
import asynctaskmanager.save.AsyncTaskSaveManager;
import asynctaskmanager.save.TaskSaveing;
import asynctaskmanager.sort.AsyncTaskSortManager;
import asynctaskmanager.sort.TaskSorting;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class FamilyTreeActivityOrg extends Activity
implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
        ,OnTaskCompleteListener
        ,asynctaskmanager.save.OnTaskCompleteListener
        ,asynctaskmanager.sort.OnTaskCompleteListener
{

	/**
	 * Each manager runs one kind of background job (load, save or sort) and calls back into the
	 * matching onTaskComplete overload; a job is only started when its manager reports it is not
	 * already working.
	 */
	private AsyncTaskLoadManager mAsyncTaskLoadManager;
	private AsyncTaskSaveManager mAsyncTaskSaveManager;
	private AsyncTaskSortManager mAsyncTaskSortManager;

	private AdView adView;

	/**
	 * Scratch strings that hold one person's colon-separated father or mother field while names
	 * are being replaced or removed.
	 */
	private static String sFather="",sMother="";
	
    // -----------------================-----------------
    private static GridView gridView;
    
    /**
     * Row index copied from GeneralValues.selectView when the new-person or edit screen is
     * launched, and copied back when that screen returns, so the result is applied to the row that
     * was chosen at launch.
     */
    private static int selectView;
    /**
     * Search text and its input field from the find dialog, kept between button presses.
     */
    private static String find="";
    private static EditText namefind;
    /**
     * Shared by the toolbar button handler, which builds a fresh Intent into it for each press.
     */
    private static Intent intent;

    /**
     * Only the adapter that matches GeneralValues.listAllView (0 small, 1 middle, 2 large) is
     * created and attached to the grid; the other two stay unused for that run.
     */
    private static GridSmallAdapter smallAdapter;
    private static GridMiddleAdapter middleAdapter;
    private static GridLargeAdapter largeAdapter;
    
    /**
     * Empty list given to every column of the first adapter, so the grid can be attached before
     * the load task has filled the real lists.
     */
    public static ArrayList<String> emptyMans;
	/**
	 * The repeating birthday check; kept so stopTimerTask can cancel it.
	 */
	TimerTask mTimerTask;
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * from the timer thread run on the main thread, where Resources and the notification code are
	 * used.
	 */
	final Handler dateHandler = new Handler();
	/**
	 * A single timer for this screen's lifetime; onDestroy cancels it.
	 */
	final Timer mTimer = new Timer();
	final Calendar c = Calendar.getInstance();
	  
    /**
     * Scratch values written by the birthday check on each tick: the current date and time, and
     * the day and month of the birthday being tested.
     */
    private static int mYear=0;
    private static int mMonth=0;
    private static int mDay=0;
    private static int mHour=0;
    private static int mMinute=0;
    private static int iDay=0;
    private static int iMonth=0;
    /**
     * Only reset to zero when the reminder task is stopped.
     */
    private static int nCounter=0;
    /**
     * Scratch text for preference values that are stored as strings and parsed to integers.
     */
    private static String prefText="";

/**
 * MultiDex.install has to run as early as the base context is attached, before any class from a
 * secondary dex file is loaded.
 */
@Override
protected void attachBaseContext(Context base) {
	super.attachBaseContext(base);
    MultiDex.install(this);
}

/**
 * Request code for the runtime storage permission asked for below API 30;
 * onRequestPermissionsResult matches on it.
 */
private static final int REQUEST_WRITE_STORAGE = 112;
/**
 * Channel id used both when the channel is created in onCreate and when each birthday notification
 * is built; the two must match for the notification to be shown on API 26 and later.
 */
private static final String CHANNEL_BIRTHDAY = "birthday";

/**
 * Handles the answer to the storage permission request. On a grant it sets the reload flags and
 * restarts this activity, so onCreate and onStart run again and InitPrefs can pick the external
 * storage root; on a refusal it only shows a message and keeps running with accessStorage false.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	if (requestCode == REQUEST_WRITE_STORAGE) {
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			GeneralValues.accessStorage = true;
			GeneralValues.reLoadPref = true;
			GeneralValues.reLoadBase = true;
			GeneralValues.runMain = false;
			finish();
			startActivity(getIntent());
		} else {
			GeneralValues.accessStorage = false;
			Toast.makeText(this, getResources().getString(R.string.msg_allowed_write_storage), Toast.LENGTH_LONG).show();
			}
		}
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

		// Stored before InitLocale and InitPrefs run, because both branch on this value.
		GeneralValues.versionSDK = Build.VERSION.SDK_INT;
		Log.v("===","=== Version Android = "+ GeneralValues.versionSDK + " : 24 : 30");
	    // From API 30 on, broad file access needs the user to grant all-files access on a settings
	    // screen; its result comes back as request 2296. The screen is opened only while that
	    // access is not granted. If the package-specific screen cannot be
	    // opened, the general list screen is used instead. Below 30 the runtime
	    // WRITE_EXTERNAL_STORAGE request is used, and its result comes back as
	    // REQUEST_WRITE_STORAGE.
	    if (GeneralValues.versionSDK >= Build.VERSION_CODES.R) {
			// Checks whether the all-files access grant already covers the primary external
			// storage directory.
			if (Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
				GeneralValues.accessStorage = true;
			} else {
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
				startActivityForResult(intent, 2296);
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
					startActivityForResult(intent, 2296);
					}
			}
		} else {
			// On older versions one runtime WRITE_EXTERNAL_STORAGE check decides whether to ask;
			// the answer arrives asynchronously in onRequestPermissionsResult, so the setup below
			// runs first with the current access state.
			boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			if (!hasPermission) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
			}
		}

		// Order matters: InitVars sets the CSV file name and InitPrefs sets mainPath, and InitDirs
		// and the CSV creation below both build paths from them.
		InitLocale();
        InitPrefs();
		InitVars();
		InitDirs();
		
	// Each toolbar button is wired to onClick, which dispatches on the view id.
	final ImageButton buttonList = (ImageButton) findViewById(R.id.button_list);
	final ImageButton buttonTree = (ImageButton) findViewById(R.id.button_tree);
	final ImageButton buttonGlob = (ImageButton) findViewById(R.id.button_glob);
	final ImageButton buttonCaln = (ImageButton) findViewById(R.id.button_caln);
	final ImageButton buttonGenr = (ImageButton) findViewById(R.id.button_genr);
	final ImageButton buttonFoto = (ImageButton) findViewById(R.id.button_foto);
	final ImageButton buttonKino = (ImageButton) findViewById(R.id.button_kino);
	final ImageButton buttonFile = (ImageButton) findViewById(R.id.button_file);
	final ImageButton buttonRich = (ImageButton) findViewById(R.id.button_rich);
	buttonList.setOnClickListener(this);
	buttonTree.setOnClickListener(this);
	buttonGlob.setOnClickListener(this);
	buttonCaln.setOnClickListener(this);
	buttonGenr.setOnClickListener(this);
	buttonFoto.setOnClickListener(this);
	buttonKino.setOnClickListener(this);
	buttonFile.setOnClickListener(this);
	buttonRich.setOnClickListener(this);  

	// Forces the first onStart to build the folders and start loading the CSV.
	GeneralValues.reLoadBase=true;

        // Logs the full data file path that is about to be checked.
        Log.v("===","=== CreateStringGrid = "+ GeneralValues.mainPath+GeneralValues.fileCSV);
	// create an empty data file if it does not exist yet
	CreateStringGrid(GeneralValues.mainPath+GeneralValues.fileCSV,"" +
			";;;;;;;;;;;;;;;;;;\n");
           	
    // Every manager is handed the same retained object from the previous instance;
    // onRetainNonConfigurationInstance returned the task of whichever job was marked in
    // numAsyncTask, so a running load, save or sort can continue after a configuration change.
    mAsyncTaskLoadManager = new AsyncTaskLoadManager(this,this);
        mAsyncTaskLoadManager.handleRetainedTask(getLastNonConfigurationInstance());

    mAsyncTaskSaveManager = new AsyncTaskSaveManager(this,this);
        mAsyncTaskSaveManager.handleRetainedTask(getLastNonConfigurationInstance());

    mAsyncTaskSortManager = new AsyncTaskSortManager(this,this);
        mAsyncTaskSortManager.handleRetainedTask(getLastNonConfigurationInstance());

        // The grid starts with empty lists; updateList swaps in an adapter over the real data once
        // it is loaded.
        emptyMans = new ArrayList<String>();
	// listAllView chooses how many columns each row shows: 0 passes four lists, 1 passes six, and
	// 2 passes ten.
	if (GeneralValues.listAllView == 0) {
	    smallAdapter = new GridSmallAdapter(this, getResources(), emptyMans, emptyMans, emptyMans, emptyMans);
	    gridView = (GridView) findViewById(R.id.gridView1);
	    gridView.setAdapter(smallAdapter);
	} else if (GeneralValues.listAllView == 1) {
	    middleAdapter = new GridMiddleAdapter(this, getResources(), emptyMans, emptyMans, emptyMans, emptyMans, emptyMans, emptyMans);
	    gridView = (GridView) findViewById(R.id.gridView1);
	    gridView.setAdapter(middleAdapter);
	} else if (GeneralValues.listAllView == 2) {
	    largeAdapter = new GridLargeAdapter(this, getResources(), emptyMans, emptyMans, emptyMans, emptyMans, emptyMans, emptyMans, emptyMans, emptyMans, emptyMans, emptyMans);
	    gridView = (GridView) findViewById(R.id.gridView1);
	    gridView.setAdapter(largeAdapter);
	}
        // Registering the grid lets a long press open the context menu, whose handler reads the
        // pressed row from AdapterContextMenuInfo.
        registerForContextMenu(gridView);
        gridView.setOnItemClickListener(this);
	// From API 26 on a notification shows only on an existing channel.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_BIRTHDAY, getResources().getString(R.string.notify_channel_birthday), NotificationManager.IMPORTANCE_DEFAULT));
	}
	// The reminder preference was already read by InitPrefs, so the timer follows the stored
	// switch from the first launch.
	if (GeneralValues.ReminderSwitch) {
	    doTimerTask();
	} else {
	    stopTimerTask();
	}

// admob
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
		ll.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}
	
    /**
     * The ad view is resumed and paused along with the activity so it does not refresh while the
     * screen is hidden.
     */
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
		// The reminder timer belongs to this screen; a recreated screen starts its own.
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * A tap selects the row and opens it for editing straight away.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        GeneralValues.selectView=position;
        editPerson();
    }

    /**
     * Schedules a check that starts 9 seconds after the call and repeats every 60 seconds. Each
     * tick posts its work to dateHandler, so the lists and notifications are handled on the main
     * thread. Reminders only fire during the minute when the hour equals reminderHour and the
     * minute is 0; with a 60-second period that is normally one tick per day.
     */
    public void doTimerTask(){

		mTimerTask = new TimerTask() {
		        public void run() {
			        dateHandler.post(new Runnable() {
					public void run() {
					    // Placeholder value; it is replaced by the parsed birth date for each
					    // person before being read.
					    java.util.Date date = new Date(0);
						final Calendar c = Calendar.getInstance();
					    mMinute = c.get(Calendar.MINUTE);
					    mHour = c.get(Calendar.HOUR_OF_DAY);
					    mDay = c.get(Calendar.DAY_OF_MONTH);
					    // Calendar.MONTH counts from 0, so 1 is added to compare with the birth
					    // month, which is shifted the same way below.
					    mMonth = c.get(Calendar.MONTH) + 1;
					    mYear = c.get(Calendar.YEAR);
					    Log.v("=====1=","date - [ "+mMonth+" | "+mDay+" | "+mHour+" | "+mMinute+" ]");
					    if ((mHour==GeneralValues.reminderHour) && (mMinute==0)) {
						for (int i = 0 ; i < GeneralValues.listMans.size() ; i++) {
						    // GeneralUtils.getStringDate reports through GeneralValues.isFalidDate
						    // whether the text was parsed; people whose birth text is not a valid
						    // date are skipped.
						    date = GeneralUtils.getStringDate(GeneralValues.listBirth.get(i));
						    if (GeneralValues.isFalidDate) {
							iDay = date.getDate();
							iMonth = date.getMonth()+1;
							Log.v("=====2=","date - [ "+iMonth+" | "+iDay+" ]");
							// Matches birthdays from today up to reminderDay days ahead inside the
							// current month. Example: today 10 June and reminderDay 3 match
							// birthdays on 10, 11, 12 and 13 June; a birthday on 1 July does not
							// match on 30 June because the months differ.
							if ((mMonth == iMonth) && (mDay+GeneralValues.reminderDay >= iDay) && (mDay <= iDay)) {
							    Log.v("=====3=","date - [ "+iMonth+" | "+iDay+" ]");
							    // показываем уведомление 
							    triggerNotification(i,getResources().getString(R.string.birthday_label), GeneralValues.listBirth.get(i)
								+ " - " + GeneralValues.listMans.get(i));
							    // birthDayTxt is rebuilt for each match, so after the loop it
							    // holds the label and the last matching person.
							    GeneralValues.birthDayTxt = getResources().getString(R.string.birthday_label)+"\n\n";
							    GeneralValues.birthDayTxt = GeneralValues.birthDayTxt
								+ GeneralValues.listBirth.get(i)
								+ " - " + GeneralValues.listMans.get(i)+"\n\n";
							    }
							}
						    }
						}
					    }
					});
				    }
			    };
			mTimer.schedule(mTimerTask, 9*1000, 60  * 1000);
    }
				
    /**
     * Cancels only the task; the timer itself stays alive so doTimerTask can schedule a new task
     * later.
     */
    public void stopTimerTask() {
		if (mTimerTask != null) {
		    mTimerTask.cancel();
		    nCounter = 0;
		    }
	}

    /**
     * The person's list index is used as the notification id, so each person gets a separate
     * notification and a repeat for the same person replaces the earlier one.
     */
    public void triggerNotification(int id, String ttl, String msg) {
	Notification notification = new NotificationCompat.Builder(this, CHANNEL_BIRTHDAY)
		.setSmallIcon(R.mipmap.ic_launcher)
		.setContentTitle(ttl)
		.setContentText(msg)
		.build();
	NotificationManager notifier = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	notifier.notify(id, notification);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// runMain marks that the state was saved. While it is true, onStart does not start a load and
	// finished tasks skip updateList. It is cleared on restore, delete, edit, sort and exit.
	GeneralValues.runMain=true;
	}

    /**
     * Clearing runMain here lets the restored instance start loads and refresh the list again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	GeneralValues.runMain=false;
	}

    /**
     * Reads the cross-screen flags in a fixed order: preferences first, because they set mainPath
     * and the view type; then the data reload, which needs those paths; then a repaint; and last a
     * locale change, which restarts the activity.
     */
    @Override
    public void onStart () {
        super.onStart() ;
        Log.v("===","=== onStart() = ");
	if (GeneralValues.reLoadPref) {
	    Log.v("===","=== onStart() = reLoadPref");
	    GeneralValues.reLoadPref = false;
	
            InitPrefs();
	    }
		// основной массив -[listMans]-
	if (GeneralValues.reLoadBase) {
	    Log.v("===","=== onStart() = reLoadBase");
	    // The flag is cleared before the work so a later onStart does not repeat it.
	    GeneralValues.reLoadBase = false;
	
            InitDirs();
	        // Makes sure the CSV file exists before the loader opens it, in case mainPath was
	        // changed in the settings.
	        CreateStringGrid(GeneralValues.mainPath+GeneralValues.fileCSV,"" +
	        ";;;;;;;;;;;;;;;;;\n");

	    if (!GeneralValues.runMain) {
		// InitArrays replaces all eighteen lists with new empty ones just before the load fills
		// them; it is skipped while a load is running so that load's lists are not swapped out.
		if (!mAsyncTaskLoadManager.isWorking()) {
		    InitArrays();
                Log.v("===","=== onStart() = TaskLoading");
                mAsyncTaskLoadManager.setupTask(new TaskLoading(
                        getResources(),GeneralValues.mainPath+GeneralValues.fileCSV));
                    }
		}
            // Shows the current lists at once; when the load finishes, onTaskComplete calls
            // updateList again with the loaded data.
            updateList();
	    }
        if (GeneralValues.rePaintScreen) {
            Log.v("===","=== onStart() = rePaintScreen");
            GeneralValues.rePaintScreen = false;
            GeneralValues.reLoadBase=false;
            InitDirs();
            updateList();
	    }
	// Title format is [count:selected row + 1]; for example, 12 people with row 4 selected shows
	// [12:5], and no selection (-1) shows [12:0].
	this.setTitle("[" + Integer.toString(GeneralValues.listMans.size()) +":"+Integer.toString(GeneralValues.selectView+1)+"] " + getResources().getString(R.string.app_name));
	gridView.setBackgroundColor(GeneralValues.bgcolormain);
	if (GeneralValues.reLoadLocale) {
	    Log.v("===","=== onStart() = reLoadLocale");
	    GeneralValues.reLoadLocale=false;
		// The new instance runs InitLocale in its onCreate, so the changed language applies to all
		// of its resources.
		startActivity(new Intent(this, FamilyTreeActivityOrg.class));
	    finish();
	    }
        }

    //--------------------------------------------------------------------------
    private void updateList() {
	if (GeneralValues.listAllView == 0) {
            smallAdapter = new GridSmallAdapter(
		this, getResources(),
		GeneralValues.listBirth,
		GeneralValues.listDeath,
		GeneralValues.listMans,	
		GeneralValues.listGender);
            gridView = (GridView) findViewById(R.id.gridView1);
            gridView.setAdapter(smallAdapter);
        } else if (GeneralValues.listAllView == 1) {
            middleAdapter = new GridMiddleAdapter(
		this, getResources(), 
		GeneralValues.listBirth, 
		GeneralValues.listDeath, 
		GeneralValues.listMans, 
		GeneralValues.listGender,
		GeneralValues.listFather, 
		GeneralValues.listMother);
            gridView = (GridView) findViewById(R.id.gridView1);
            gridView.setAdapter(middleAdapter);
        } else if (GeneralValues.listAllView == 2) {
            largeAdapter = new GridLargeAdapter(
		this, getResources(), 
		GeneralValues.listBirth, 
		GeneralValues.listDeath, 
		GeneralValues.listPlaceb,
		GeneralValues.listPlaced,
		GeneralValues.listMans, 
		GeneralValues.listGender,
		GeneralValues.listFather, 
		GeneralValues.listMother,
		GeneralValues.listNati,
		GeneralValues.listOccu);
            gridView = (GridView) findViewById(R.id.gridView1);
            gridView.setAdapter(largeAdapter);
        }
        gridView.setOnItemClickListener(this);
	this.setTitle("[" + Integer.toString(GeneralValues.listMans.size()) + ":" 
		+Integer.toString(GeneralValues.selectView+1)+"] " 
		+ getResources().getString(R.string.app_name));
	// setSelection is only called when there are rows to scroll to.
	if (GeneralValues.listMans.size()>0) {
    	    gridView.setSelection(GeneralValues.selectView);
	    }
        }
    //--------------------------------------------------------------------------
@Override
public void onClick(View v) {
	// Most buttons start a screen for a result with their own request code; any RESULT_OK coming
	// back also triggers a save in onActivityResult.
	switch(v.getId()) {
	case R.id.button_list:
	    newPerson();
	    break;
	case R.id.button_tree:
    		intent = new Intent();
    		// typeFormatTree 0 picks the first set of tree screens and any other value picks the G
    		// set; within a set, typeViewTree 0 to 3 picks the layout.
    		if (GeneralValues.typeFormatTree == 0) {
		    	if (GeneralValues.typeViewTree == 0)
					intent.setClass(this, TreeDownActivity.class);
				else if (GeneralValues.typeViewTree == 1)
					intent.setClass(this, TreeAllActivity.class);
				else if (GeneralValues.typeViewTree == 2)
					intent.setClass(this, RingAllActivity.class);
				else if (GeneralValues.typeViewTree == 3)
					intent.setClass(this, TreeAll3DActivity.class);
		    	} 
		   	else {
		    	if (GeneralValues.typeViewTree == 0)
					intent.setClass(this, TreeGDownActivity.class);
				else if (GeneralValues.typeViewTree == 1)
					intent.setClass(this, TreeGAllActivity.class);
				else if (GeneralValues.typeViewTree == 2)
					intent.setClass(this, RingGAllActivity.class);
				else if (GeneralValues.typeViewTree == 3)
					intent.setClass(this, TreeG3DAllActivity.class);
		    	}
    		startActivityForResult(intent, GeneralConst.IDM_TREE);
    		break;
    		case R.id.button_glob:
    		intent = new Intent();
    		intent.setClass(this, GlobAllActivity.class);
    		startActivityForResult(intent, GeneralConst.IDM_GLOB);
			break;
		case R.id.button_caln:
			intent = new Intent();
    		// Set before launching so the calendar screen can read which mode it was opened in.
    		GeneralValues.calendarView = 1;
    		intent.setClass(this, CalendarActivity.class);
    		startActivityForResult(intent, 4);
			break;
		case R.id.button_genr:
			intent = new Intent();
    		intent.setClass(this, GenrAllActivity.class);
    		startActivityForResult(intent, GeneralConst.IDM_GENR);
			break;
		case R.id.button_foto:
			intent = new Intent();
    		// The media and text screens get a title under "mans" and the folder or file to show
    		// under "path".
    		intent.putExtra("mans", getResources().getString(R.string.title_foto));
    		intent.putExtra("path", GeneralValues.fotosPath);
    		intent.setClass(this, PersonFotoActivity.class);
    		startActivityForResult(intent, GeneralConst.IDM_FOTO);
			break;
		case R.id.button_kino:
			intent = new Intent();
    		intent.putExtra("mans", getResources().getString(R.string.title_kino));
    		intent.putExtra("path", GeneralValues.videoPath);
    		intent.setClass(this, PersonKinoActivity.class);
    		startActivityForResult(intent, GeneralConst.IDM_KINO);
			break;
		case R.id.button_file:
			intent = new Intent();
    		intent.putExtra("mans", getResources().getString(R.string.title_file));
    		intent.putExtra("path", GeneralValues.filesPath);
    		intent.setClass(this, PersonFileActivity.class);
    		startActivityForResult(intent, GeneralConst.IDM_FILE);
			break;
		case R.id.button_rich:
			intent = new Intent();
    		intent.putExtra("mans", getResources().getString(R.string.title_rich));
    		intent.putExtra("path", GeneralValues.mainPath + GeneralValues.fileRTF);
    		intent.setClass(this, PersonRichActivity.class);
    		startActivityForResult(intent, GeneralConst.IDM_RICH);
			break;
		}
	}

@Override
public boolean onCreateOptionsMenu(Menu menu){
	// Each item id is a GeneralConst constant; the same ids are matched in onOptionsItemSelected
	// and onContextItemSelected.
	menu.add(Menu.NONE, GeneralConst.IDM_NEW, Menu.NONE ,getResources().getString(R.string.menu_new)).setIcon(R.drawable.ic_menu_add);
	menu.add(Menu.NONE, GeneralConst.IDM_FIND, Menu.NONE ,getResources().getString(R.string.menu_find)).setIcon(R.drawable.ic_menu_search);
	menu.add(Menu.NONE, GeneralConst.IDM_SORT, Menu.NONE ,getResources().getString(R.string.menu_sort)).setIcon(R.drawable.ic_menu_sort_alphabetically);
	menu.add(Menu.NONE, GeneralConst.IDM_TUNE, Menu.NONE ,getResources().getString(R.string.menu_tune)).setIcon(R.drawable.ic_menu_preferences);
	menu.add(Menu.NONE, GeneralConst.IDM_CHAT, Menu.NONE ,getResources().getString(R.string.menu_chat)).setIcon(R.drawable.ic_menu_chat1);
	menu.add(Menu.NONE, GeneralConst.IDM_GOOG, Menu.NONE ,getResources().getString(R.string.menu_goog)).setIcon(R.drawable.ic_menu_google_drive);
	menu.add(Menu.NONE, GeneralConst.IDM_DROP, Menu.NONE ,getResources().getString(R.string.menu_drop)).setIcon(R.drawable.ic_menu_dropbox);
	menu.add(Menu.NONE, GeneralConst.IDM_FACE, Menu.NONE ,getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
	menu.add(Menu.NONE, GeneralConst.IDM_TWIT, Menu.NONE ,getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
	menu.add(Menu.NONE, GeneralConst.IDM_FEED, Menu.NONE ,getResources().getString(R.string.menu_feed)).setIcon(R.drawable.ic_menu_comment);
	menu.add(Menu.NONE, GeneralConst.IDM_ABOU, Menu.NONE ,getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
	menu.add(Menu.NONE, GeneralConst.IDM_EXIT, Menu.NONE ,getResources().getString(R.string.menu_exit)).setIcon(R.drawable.ic_menu_close_clear_cancel);
    	return super.onCreateOptionsMenu(menu);
	}

/**
 * Dispatches the options menu; the settings screen is started for a result so its return can
 * trigger onActivityResult, while about, sharing, chat and feedback screens are started without
 * one.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
            case GeneralConst.IDM_NEW:
		newPerson();
	    	break;
            case GeneralConst.IDM_FIND:
		FindSelect();
	    	break;
            case GeneralConst.IDM_SORT:
		SortSelect();
	    	break;
            case GeneralConst.IDM_TUNE:
		Intent intent = new Intent(this, EditPreferences.class);
		startActivityForResult(intent, GeneralConst.IDM_TUNE);
	    	break;
	    	case GeneralConst.IDM_ABOU:
		intent = new Intent();
		intent.setClass(this, InfoDialog.class);
		startActivity(intent);
	    	break;
	    	case GeneralConst.IDM_EXIT:
		// Clearing runMain before finishing means a later instance does not treat the state as
		// saved.
		GeneralValues.runMain = false;
		finish(); // графическое закрытие
	    	break;
	    	case GeneralConst.IDM_FACE:
		intent = new Intent();
		intent.putExtra("foto", "");
		intent.putExtra("video", "");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);
	    	break;
	    	case GeneralConst.IDM_TWIT:
		intent = new Intent();
		intent.setClass(this, MyTwitter.class);
		startActivity(intent);
	    	break;
	    	case GeneralConst.IDM_FEED:
		String applinks = getResources().getString(R.string.app_market); 
		// Opens the store link from resources with whatever app handles ACTION_VIEW for it.
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(applinks));
		startActivity(intent);
	    	break;
	    	case GeneralConst.IDM_DROP:
		intent = new Intent();
		intent.setClass(this, UserActivity.class);
		startActivity(intent);
	    	break;
		case GeneralConst.IDM_GOOG:
		intent = new Intent();
		intent.setClass(this, GoogleDriveActivity.class);
		startActivity(intent);
		break;
	    	case GeneralConst.IDM_CHAT:
		intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	    	break;
            default:
		return super.onContextItemSelected(item);
	    }
        return true;
    }

/**
 * Offers the options-menu actions plus open and delete, which act on the long-pressed row.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
	menu.add(Menu.NONE, GeneralConst.IDM_NEW, Menu.NONE ,getResources().getString(R.string.menu_new)).setIcon(R.drawable.ic_menu_add);
	menu.add(Menu.NONE, GeneralConst.IDM_OPEN, Menu.NONE ,getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_edit);
	menu.add(Menu.NONE, GeneralConst.IDM_DELE, Menu.NONE ,getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
	menu.add(Menu.NONE, GeneralConst.IDM_FIND, Menu.NONE ,getResources().getString(R.string.menu_find)).setIcon(R.drawable.ic_menu_search);
	menu.add(Menu.NONE, GeneralConst.IDM_SORT, Menu.NONE ,getResources().getString(R.string.menu_sort)).setIcon(R.drawable.ic_menu_sort_alphabetically);
	menu.add(Menu.NONE, GeneralConst.IDM_TUNE, Menu.NONE ,getResources().getString(R.string.menu_tune)).setIcon(R.drawable.ic_menu_preferences);
	menu.add(Menu.NONE, GeneralConst.IDM_CHAT, Menu.NONE ,getResources().getString(R.string.menu_chat)).setIcon(R.drawable.ic_menu_chat1);
	menu.add(Menu.NONE, GeneralConst.IDM_GOOG, Menu.NONE ,getResources().getString(R.string.menu_goog)).setIcon(R.drawable.ic_menu_google_drive);
	menu.add(Menu.NONE, GeneralConst.IDM_DROP, Menu.NONE ,getResources().getString(R.string.menu_drop)).setIcon(R.drawable.ic_menu_dropbox);
	menu.add(Menu.NONE, GeneralConst.IDM_FACE, Menu.NONE ,getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
	menu.add(Menu.NONE, GeneralConst.IDM_TWIT, Menu.NONE ,getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
	menu.add(Menu.NONE, GeneralConst.IDM_FEED, Menu.NONE ,getResources().getString(R.string.menu_feed)).setIcon(R.drawable.ic_menu_comment);
	menu.add(Menu.NONE, GeneralConst.IDM_ABOU, Menu.NONE ,getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
	menu.add(Menu.NONE, GeneralConst.IDM_EXIT, Menu.NONE ,getResources().getString(R.string.menu_exit)).setIcon(R.drawable.ic_menu_close_clear_cancel);
	}

/**
 * The pressed row is stored as the selection first, so open and delete below act on the row that
 * was long-pressed rather than on an earlier selection.
 */
@Override
public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        GeneralValues.selectView = info.position;
	switch (item.getItemId()) {
            case GeneralConst.IDM_NEW:
		newPerson();
	    	break;
            case GeneralConst.IDM_OPEN:
		editPerson();
	    	break;
            case GeneralConst.IDM_DELE:
		DeleDialog();
	    	break;
            case GeneralConst.IDM_FIND:
		FindSelect();
	    	break;
            case GeneralConst.IDM_SORT:
		SortSelect();
	    	break;
            case GeneralConst.IDM_TUNE:

		// Same settings screen and request code as the options menu, so its result is handled the
		// same way.
		Intent intent = new Intent(this, EditPreferences.class);
		startActivityForResult(intent, GeneralConst.IDM_TUNE);

	    	break;
	    	case GeneralConst.IDM_ABOU:
		About();
	    	break;
	    	case GeneralConst.IDM_EXIT:
		finish(); // графическое закрытие
	    	break;
	    	case GeneralConst.IDM_FACE:
		intent = new Intent();
		intent.putExtra("foto", "");
		intent.putExtra("video", "");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);

	    	break;
	    	case GeneralConst.IDM_TWIT:
		intent = new Intent();
		intent.setClass(this, MyTwitter.class);
		startActivity(intent);
	    	break;
	    	case GeneralConst.IDM_FEED:
		String applinks = getResources().getString(R.string.app_market); 
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(applinks));
		startActivity(intent);
	    	break;
	    	case GeneralConst.IDM_DROP:
		intent = new Intent();
		intent.setClass(this, UserActivity.class);
		startActivity(intent);
	    	break;
		case GeneralConst.IDM_GOOG:
		intent = new Intent();
		intent.setClass(this, GoogleDriveActivity.class);
		startActivity(intent);
		break;
	    	case GeneralConst.IDM_CHAT:
		intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	    	break;
            default:
		return super.onContextItemSelected(item);
	    }
        return true;
    }
	//--------------------------------------------------------------------------
    public void About() {
	Intent intent = new Intent();
	intent.setClass(this, InfoDialog.class);
	startActivity(intent);
	}

	//--------------------------------------------------------------------------

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// 2296 is the result of the all-files access settings screen opened in onCreate. The flags ask
	// onStart to reread preferences and reload the data, since the storage root chosen in
	// InitPrefs depends on whether access was granted.
	if (requestCode ==  2296) {
		if (GeneralValues.versionSDK >= Build.VERSION_CODES.R) {
			GeneralValues.reLoadPref = true;
			GeneralValues.reLoadBase = true;
			GeneralValues.runMain = false;
			Log.v("===","=== isExternalStorageManager() = "+ Environment.isExternalStorageManager());
			if (Environment.isExternalStorageManager()) {
				GeneralValues.accessStorage = true;
			} else {
				GeneralValues.accessStorage = false;
				Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	// RESULT_OK brings back a person's fields as extras under the same keys editPerson sends; any
	// RESULT_OK also ends with a save of the CSV after the switch.
	if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
	    switch (requestCode) {
                // Appends one value to every one of the eighteen lists so they stay the same
                // length and the new person has the same index in each; then the new last row is
                // selected.
                case GeneralConst.IDM_NEW:
		// добавляем/сохраняем новые данные а БД
		GeneralValues.runMain = false;
		GeneralValues.selectView=selectView;
		GeneralValues.listBirth.add(extras.getString("birth"));
		GeneralValues.listDeath.add(extras.getString("death"));
		GeneralValues.listMans.add(extras.getString("mans"));
		GeneralValues.listGender.add(extras.getString("gender"));
		GeneralValues.listFather.add(extras.getString("father"));
		GeneralValues.listMother.add(extras.getString("mother"));
		GeneralValues.listSpouse.add(extras.getString("spouse"));
		GeneralValues.listPlaceb.add(extras.getString("placeb"));
		GeneralValues.listPlaced.add(extras.getString("placed"));
		GeneralValues.listNati.add(extras.getString("nati"));
		GeneralValues.listOccu.add(extras.getString("occu"));
		GeneralValues.listPlacel.add(extras.getString("placel"));
		GeneralValues.listCall.add(extras.getString("call"));
		GeneralValues.listEmail.add(extras.getString("email"));
		GeneralValues.listPlacet.add(extras.getString("placet"));
		GeneralValues.listEducat.add(extras.getString("educat"));
		GeneralValues.listRelig.add(extras.getString("relig"));
		GeneralValues.listFamily.add(extras.getString("familys"));
		if (GeneralValues.listMans.size()>0) {
    	    	    gridView.setSelection(GeneralValues.listMans.size()-1);
			GeneralValues.selectView = GeneralValues.listMans.size()-1;
		    	}
	        break;
                case GeneralConst.IDM_OPEN:
		GeneralValues.runMain = false;
		// Writes the edited fields back at the index that was chosen when the editor was launched.
		// The old name is kept first so files, folders and references under that name can be
		// renamed.
		GeneralValues.selectView=selectView;
		String temp = GeneralValues.listMans.get(GeneralValues.selectView).toString(); // сохраняем старое имя
		
		GeneralValues.listBirth.set(GeneralValues.selectView, extras.getString("birth"));
		GeneralValues.listDeath.set(GeneralValues.selectView, extras.getString("death"));
		GeneralValues.listMans.set(GeneralValues.selectView, extras.getString("mans"));
		GeneralValues.listGender.set(GeneralValues.selectView, extras.getString("gender"));
		GeneralValues.listFather.set(GeneralValues.selectView, extras.getString("father"));
		GeneralValues.listMother.set(GeneralValues.selectView, extras.getString("mother"));
		GeneralValues.listSpouse.set(GeneralValues.selectView, extras.getString("spouse"));
		GeneralValues.listPlaceb.set(GeneralValues.selectView, extras.getString("placeb"));
		GeneralValues.listPlaced.set(GeneralValues.selectView, extras.getString("placed"));
		GeneralValues.listNati.set(GeneralValues.selectView, extras.getString("nati"));
		GeneralValues.listOccu.set(GeneralValues.selectView, extras.getString("occu"));
		GeneralValues.listPlacel.set(GeneralValues.selectView, extras.getString("placel"));
		GeneralValues.listCall.set(GeneralValues.selectView, extras.getString("call"));
		GeneralValues.listEmail.set(GeneralValues.selectView, extras.getString("email"));
		GeneralValues.listPlacet.set(GeneralValues.selectView, extras.getString("placet"));
		GeneralValues.listEducat.set(GeneralValues.selectView, extras.getString("educat"));
		GeneralValues.listRelig.set(GeneralValues.selectView, extras.getString("relig"));
		GeneralValues.listFamily.set(GeneralValues.selectView, extras.getString("familys"));
		
		    // A person's text file, photo folder, video folder and files folder are all named
		    // after the person, so a name change renames each one that exists to the new name.
		    if (!GeneralValues.listMans.get(GeneralValues.selectView).toString().equals(temp)) {
		        String str = GeneralValues.textPath + temp + ".txt";
		    	File file = new File(str);
		    	File newnames;
		    	if (file.exists()) 	{
		            newnames = new File(GeneralValues.textPath
		                    + GeneralValues.listMans.get(GeneralValues.selectView)
		                    .toString() + ".txt");
		            file.renameTo(newnames);
			    }

    			str = GeneralValues.fotosPath + temp;
    			newnames = new File(GeneralValues.fotosPath
                                + GeneralValues.listMans.get(GeneralValues.selectView)
                                .toString());
    	    	file = new File(str);
    	    	if (file.isDirectory()) {
    	            file.renameTo(newnames);
    		    }
		
    			str = GeneralValues.videoPath+ temp;
    			newnames = new File(GeneralValues.videoPath
                                + GeneralValues.listMans.get(GeneralValues.selectView)
                                .toString());
    	    	file = new File(str);
    	    	if (file.isDirectory()) {
    	            file.renameTo(newnames);
    		    }

    			str = GeneralValues.filesPath + temp;
    			newnames = new File(GeneralValues.filesPath
                                + GeneralValues.listMans.get(GeneralValues.selectView)
                                .toString());
    	    	file = new File(str);
    	    	if (file.isDirectory()) {
    	            file.renameTo(newnames);
    		    }

		    // Walks every person's father and mother fields, which hold names separated by ':',
		    // and replaces the first entry equal to the old name with the new one. Example: father
		    // "Ivan:Petr", old "Ivan", new "Ivan Jr" gives "Ivan Jr:Petr".
		    String newFather="";
		    String newMother="";
		    boolean isChange = false;
			for (int i = 0 ; i < GeneralValues.listMans.size() ; i++) {
		    	sFather = GeneralValues.listFather.get(i);
		    	String[] father = sFather.split("\\:");
				isChange = false;
				for (int j = 0; j < father.length; j++) {
		        	if (father[j].equals(temp)) {
		        		father[j] = GeneralValues.listMans.get(GeneralValues.selectView).toString();
		        		isChange = true;
		        		break;
						}
				}
				// The field is rebuilt from the array with ':' between entries, giving the same
				// layout with the one name swapped.
				if (isChange) {
				newFather="";
					for (int k = 0; k < father.length; k++) {
							if (k==0) {
							newFather = newFather + father[k];
							} else {
							newFather = newFather + ":" + father[k];
							}
						}
					GeneralValues.listFather.set(i, newFather);
					}
		    	sMother = GeneralValues.listMother.get(i);
				String[] mother = sMother.split("\\:");
				for (int j = 0; j < mother.length; j++) {
			    		if (mother[j].equals(temp)) {
			        	mother[j] = GeneralValues.listMans.get(GeneralValues.selectView).toString();
						isChange = true;
						break;
						}
				}
				if (isChange) {
				newMother = "";
					for (int k = 0; k < mother.length; k++) {
							if (k==0) {
							newMother = newMother + mother[k];
							} else {
							newMother = newMother + ":" + mother[k];
							}
					    }
				    GeneralValues.listMother.set(i, newMother);
				}
	    	}

		isChange = false;
				for (int i = 0 ; i < GeneralValues.listMans.size() ; i++) {
				String szListSpouse = GeneralValues.listSpouse.get(i);
					// e.g. szListSpouse = "Name\u00b11999:Name\u00b12000"
					if (szListSpouse.trim().length() > 0) {
						String[] spouse = szListSpouse.split("\\:");
						String Date="", Name="";
						for (int j = 0; j < spouse.length; j++) {
							Date=""; Name="";
							int pos = spouse[j].indexOf("\u00b1");
							if (pos != -1) {
							Name = spouse[j].substring(0, pos);
							Date = spouse[j].substring(pos+1);
							} else {
							Name = spouse[j];
							}
		    		if (Name.equals(temp)) {
		    			if (Date.trim().length() > 0) {
		        		spouse[j] = GeneralValues.listMans.get(GeneralValues.selectView).toString()+"\u00b1"+Date;
		        		} else {
		        		spouse[j] = GeneralValues.listMans.get(GeneralValues.selectView).toString();
		        		}
		        		isChange = true;
						}
				} //for j
			if (isChange) {
			String newSpouse = "";
				for (int j = 0; j < spouse.length; j++) {
				if (j==0) {
					newSpouse = newSpouse + spouse[j];
				} else {
					newSpouse = newSpouse + ":" + spouse[j];
					}
			}
		    GeneralValues.listSpouse.set(i, newSpouse);
		    // Reset so the next person's spouse field is only rewritten when one of its own
		    // entries matched.
		    isChange = false;
			}
	    	}
	    	}
		    }
	    	
 	        if (GeneralValues.listMans.size()>0) {
    	    	    gridView.setSelection(GeneralValues.selectView);
	    	    }
		break;
		    }
		// Starts the CSV save unless a save is already running; its completion refreshes the grid.
		if (!mAsyncTaskSaveManager.isWorking()) {
		    mAsyncTaskSaveManager.setupTask(new TaskSaveing(getResources(),GeneralValues.mainPath+GeneralValues.fileCSV));
			}
	    } else if (resultCode == 1) {
	switch (requestCode) {
            case GeneralConst.IDM_OPEN:
		ItemDelete();
		break;
		}
	    }
	}


	//--------------------------------------------------------------------------
    private void InitLocale() {
		Locale currentLocale=null;
    		Log.d("===","=== InitLocale() === ");
			if (GeneralValues.versionSDK>= Build.VERSION_CODES.N) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					currentLocale = getResources().getSystem().getConfiguration().getLocales().get(0);
					} else {
				        currentLocale = getResources().getSystem().getConfiguration().locale;
					}
			} else {
			    currentLocale = getResources().getSystem().getConfiguration().locale;
				}

    GeneralValues.nameLocaleDefault = currentLocale.toString();
    Log.d("===","=== GeneralValues.nameLocaleDefault= " + GeneralValues.nameLocaleDefault);

	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	String selectlocale = settings.getString(GeneralConst.PREF_APPELOCALE, "0");
        // The stored preference is an index into the listapplocale array; a non-numeric or
        // out-of-range value would throw here.
        GeneralValues.nameLocaleSet = getResources().getStringArray(R.array.listapplocale)[Integer.parseInt(selectlocale)];
    Log.d("===","=== GeneralValues.nameLocaleSet 0= " + GeneralValues.nameLocaleSet);

	if (selectlocale.equals("0")) {
	    GeneralValues.nameLocaleSet = GeneralValues.nameLocaleDefault;
	int pos = GeneralValues.nameLocaleSet.indexOf("_");
	if (pos>-1) {
	GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(0,pos);
		} 
    Locale locale = new Locale(GeneralValues.nameLocaleSet);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    Log.d("===","=== GeneralValues.nameLocaleSet 1= " + GeneralValues.nameLocaleSet);

    } else if (GeneralValues.nameLocaleSet.trim().length() > 0) {
	int pos1 = GeneralValues.nameLocaleSet.indexOf("(");
	int pos2 = GeneralValues.nameLocaleSet.indexOf(")");
	int pos3 = GeneralValues.nameLocaleSet.indexOf("-");
    Log.d("===","=== GeneralValues.nameLocaleSet = " + pos1 + ":" + pos2 + ":" + pos3);
	if (pos3 > -1) {
 	    GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(pos1+1,pos3);
	} else {
 	    GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(pos1+1,pos2);
		}
    Locale locale = new Locale(GeneralValues.nameLocaleSet);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    Log.d("===","=== GeneralValues.nameLocaleSet 2= " + GeneralValues.nameLocaleSet);
    } else {
    GeneralValues.nameLocaleSet = GeneralValues.nameLocaleDefault;
    Log.d("===","=== GeneralValues.nameLocaleSet 3= " + GeneralValues.nameLocaleSet);
    }
    // The date format comes from listappdate the same way. Capital D and Y are lowered to the d
    // and y pattern letters, so "DD.MM.YYYY" becomes "dd.MM.yyyy"; a blank entry falls back to
    // R.string.date_format.
    String selectformat = settings.getString(GeneralConst.PREF_APPEDATE, "0");
    GeneralValues.format = getResources().getStringArray(R.array.listappdate)[Integer.parseInt(selectformat)];
    if (GeneralValues.format.trim().length() > 0) {
		GeneralValues.format = GeneralValues.format.replaceAll("D", "d");
		GeneralValues.format = GeneralValues.format.replaceAll("Y", "y");
	} else {
	GeneralValues.format = getResources().getString(R.string.date_format);
    	}
	// The separator is the first of '.', '-' or '/' found in the format, tested in that order; a
	// format with none of them leaves DateSeparate as it was.
	if (GeneralValues.format.indexOf(".") != -1)
    	    GeneralValues.DateSeparate=".";
	else if (GeneralValues.format.indexOf("-") != -1)
    	    GeneralValues.DateSeparate="-";
	else if (GeneralValues.format.indexOf("/") != -1)
    	    GeneralValues.DateSeparate="/";
}
	//--------------------------------------------------------------------------
    private void InitArrays () {
	GeneralValues.listBirth = new ArrayList<String>();
	GeneralValues.listDeath = new ArrayList<String>();
	GeneralValues.listMans = new ArrayList<String>();
	GeneralValues.listFather = new ArrayList<String>();
	GeneralValues.listMother = new ArrayList<String>();
	GeneralValues.listGender = new ArrayList<String>();
	GeneralValues.listPlaceb = new ArrayList<String>();
	GeneralValues.listPlaced = new ArrayList<String>();
	GeneralValues.listSpouse = new ArrayList<String>();

	GeneralValues.listNati = new ArrayList<String>();
	GeneralValues.listOccu = new ArrayList<String>();
	GeneralValues.listPlacel = new ArrayList<String>();
	GeneralValues.listCall = new ArrayList<String>();
	GeneralValues.listEmail = new ArrayList<String>();
	GeneralValues.listPlacet = new ArrayList<String>();
	GeneralValues.listEducat = new ArrayList<String>();
	GeneralValues.listRelig = new ArrayList<String>();
	GeneralValues.listFamily = new ArrayList<String>();
	}
	//--------------------------------------------------------------------------
    private void InitPrefs() {
        Log.v("===","=== InitPrefs() = ");
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	if ((GeneralValues.accessStorage) || (GeneralValues.versionSDK < Build.VERSION_CODES.R)) {
		if (GeneralUtils.hasExternalSDCard()) {
			Log.v("===", "=== InitPrefs hasExternalSDCard() YES= ");
			File[] dirs = ContextCompat.getExternalFilesDirs(this, null);
			if (dirs.length > 0)
				GeneralValues.SDCard0 = GeneralUtils.getSubStringBeforeLastMark(dirs[0].getAbsolutePath(), "/Android/");
			if (dirs.length > 1)
				GeneralValues.SDCard1 = GeneralUtils.getSubStringBeforeLastMark(dirs[1].getAbsolutePath(), "/Android/");
		} else {
			Log.v("===", "=== InitPrefs hasExternalSDCard() NOT= ");
			GeneralValues.SDCard0 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		}
	} else {
		Log.v("===", "=== InitPrefs getDataDir = " + ContextCompat.getDataDir(this));
		GeneralValues.SDCard0 = "" + ContextCompat.getDataDir(this);
		}
	// The default data folder is root/FamilyTree; dlgPath keeps that default, while mainPath is
	// replaced by the PREF_DIRDEFAULT value when the user has stored one.
	GeneralValues.mainPath = GeneralValues.SDCard0+File.separator+"FamilyTree";
	GeneralValues.dlgPath = GeneralValues.mainPath;
	GeneralValues.mainPath=settings.getString(GeneralConst.PREF_DIRDEFAULT,GeneralValues.mainPath);
    	if (GeneralValues.mainPath.lastIndexOf(File.separator) != GeneralValues.mainPath.length())
    		GeneralValues.mainPath = GeneralValues.mainPath + File.separator;
    Log.v("===","=== InitPrefs GeneralValues.SDCard0 = " + GeneralValues.SDCard0);
    Log.v("===","=== InitPrefs GeneralValues.SDCard1 = " + GeneralValues.SDCard1);
    Log.v("===","=== InitPrefs GeneralValues.dlgPath = " + GeneralValues.dlgPath);
    Log.v("===","=== InitPrefs GeneralValues.mainPath = " + GeneralValues.mainPath);
	GeneralValues.chatPath=settings.getString(GeneralConst.PREF_CHAT, 
	getResources().getString(R.string.pref_chat_default));
	// Each list preference is stored as text; a value outside the listed choices leaves the
	// previous setting in place.
	String choice = settings.getString(GeneralConst.PREF_LISTITEMSIZE, "0");
	if (choice.toString().equals("0")) {
		GeneralValues.listAllView = 0;
		} else if (choice.toString().equals("1")) {
		GeneralValues.listAllView = 1;
		} else if (choice.toString().equals("2")) {
		GeneralValues.listAllView = 2;
		}
	choice = settings.getString(GeneralConst.PREF_VIEWITEMTREE, "0");
	if (choice.toString().equals("0")) {
		GeneralValues.typeViewTree = 0;
		} else if (choice.toString().equals("1")) {
		GeneralValues.typeViewTree = 1;
		} else if (choice.toString().equals("2")) {
		GeneralValues.typeViewTree = 2;
		} else if (choice.toString().equals("3")) {
		GeneralValues.typeViewTree = 3;
		}
	choice = settings.getString(GeneralConst.PREF_DIRECTITEMTREE, "0");
	if (choice.toString().equals("0")) {
		GeneralValues.typeDirectTree = 0;
		} else if (choice.toString().equals("1")) {
		GeneralValues.typeDirectTree = 1;
	}

	choice = settings.getString(GeneralConst.PREF_FORMATTREE, "0");
	if (choice.toString().equals("0")) {
		GeneralValues.typeFormatTree = 0;
		} else if (choice.toString().equals("1")) {
		GeneralValues.typeFormatTree = 1;
		}
	GeneralValues.ReminderSwitch=settings.getBoolean(GeneralConst.PREF_REMINDERSWITCH,false);
    // SwitchReminder marks that the reminder switch needs applying again, so the timer is started
    // or stopped to match ReminderSwitch and the mark is cleared.
    if (GeneralValues.SwitchReminder) {
		GeneralValues.SwitchReminder = false;
		if (GeneralValues.ReminderSwitch) {
	    	doTimerTask();
			} else {
	    	stopTimerTask();
			}
		}
	prefText=settings.getString(GeneralConst.PREF_REMINDERDAY, "0");
	// reminderDay and reminderHour feed the birthday check; Integer.parseInt throws on text that
	// is not a number.
	GeneralValues.reminderDay = Integer.parseInt(prefText);
	prefText=settings.getString(GeneralConst.PREF_REMINDERHOUR, "0");
	GeneralValues.reminderHour = Integer.parseInt(prefText);
	GeneralValues.treeAllTree = settings.getBoolean(GeneralConst.PREF_TREEALLTREE, true);
	GeneralValues.treeAllFather = settings.getBoolean(GeneralConst.PREF_TREEALLFATHER, true);
	GeneralValues.treeAllMother = settings.getBoolean(GeneralConst.PREF_TREEALLMOTHER, true);
	GeneralValues.mapPlaceb = settings.getBoolean(GeneralConst.PREF_MAPPLACEB, true);
	GeneralValues.mapPlacew = settings.getBoolean(GeneralConst.PREF_MAPPLACEW, true);
	GeneralValues.mapPlacel = settings.getBoolean(GeneralConst.PREF_MAPPLACEL, true);
	GeneralValues.mapPlaced = settings.getBoolean(GeneralConst.PREF_MAPPLACED, true);
	GeneralValues.mapPlacet = settings.getBoolean(GeneralConst.PREF_MAPPLACET, true);
	prefText=settings.getString(GeneralConst.PREF_TREEGENDER, "0");
	GeneralValues.treeGender = Integer.parseInt(prefText);
	prefText=settings.getString(GeneralConst.PREF_TREEGLOB, "0");
	GeneralValues.treeGlob = Integer.parseInt(prefText);
	prefText=settings.getString(GeneralConst.PREF_GEDCOMCHARSET, "0");
	// The stored value is an index into the listcharset array.
	GeneralValues.nameCharSet = getResources().getStringArray(R.array.listcharset)[Integer.parseInt(prefText)];

	GeneralValues.fontnamemain=settings.getString(GeneralConst.PREF_FONTNAMEMAIN, "0");
	GeneralValues.fontstylemain=settings.getString(GeneralConst.PREF_FONTSTYLEMAIN, "1");
	GeneralValues.fontsizemain=settings.getString(GeneralConst.PREF_FONTSIZEMAIN, "1");
	GeneralValues.fontcolormain=settings.getInt(GeneralConst.PREF_FONTCOLORMAIN, Color.BLACK);
	GeneralValues.bgcolormain=settings.getInt(GeneralConst.PREF_BGCOLORMAIN, Color.WHITE);

	GeneralValues.fontnametree=settings.getString(GeneralConst.PREF_FONTNAMETREE, "0");
	GeneralValues.fontstyletree=settings.getString(GeneralConst.PREF_FONTSTYLETREE, "0");
	GeneralValues.fontsizetree=settings.getString(GeneralConst.PREF_FONTSIZETREE, "1");

	GeneralValues.fontnamerich=settings.getString(GeneralConst.PREF_FONTNAMERICH, "0");
	GeneralValues.fontstylerich=settings.getString(GeneralConst.PREF_FONTSTYLERICH, "1");
	GeneralValues.fontsizerich=settings.getString(GeneralConst.PREF_FONTSIZERICH, "1");
	GeneralValues.fontcolorrich=settings.getInt(GeneralConst.PREF_FONTCOLORRICH, Color.WHITE);
	GeneralValues.bgcolorrich=settings.getInt(GeneralConst.PREF_BGCOLORRICH, Color.BLACK);

	GeneralValues.ownerName=settings.getString(GeneralConst.PREF_OWNERNAME, "");
	GeneralValues.ownerAdrs=settings.getString(GeneralConst.PREF_OWNERADRS, "");
	GeneralValues.ownerPhon=settings.getString(GeneralConst.PREF_OWNERPHON, "");
	GeneralValues.ownerMail=settings.getString(GeneralConst.PREF_OWNERMAIL, "");
	GeneralValues.ownerUrls=settings.getString(GeneralConst.PREF_OWNERURLS, "");
	GeneralValues.ownerSkyp=settings.getString(GeneralConst.PREF_OWNERSKYP, "");
	}
	//--------------------------------------------------------------------------
    private void InitVars () {
    Log.v("===","=== InitVars() = ");
	// File Name
	GeneralValues.fileCSV = "familytree.csv";
	GeneralValues.fileRTF = "familytree.rtf";
	GeneralValues.fileFotos = "familytree.fts";
	GeneralValues.fileKinos = "familytree.vid";
	GeneralValues.fileFiles = "familytree.fls";
	// Размеры экрана
	GeneralValues.screenMax=GeneralUtils.getScreenMax(); 
	GeneralValues.screenHeight=GeneralUtils.getScreenHeight(); 
	GeneralValues.screenWidth=GeneralUtils.getScreenWidth(); 
	// screenMean is half the screen width.
	GeneralValues.screenMean=GeneralValues.screenWidth / 2;
	GeneralValues.selectView = -1;
	}
	//--------------------------------------------------------------------------
    private void InitDirs () {
    Log.v("===","=== InitDirs() = " + GeneralValues.mainPath);
        GeneralValues.iconPath=GeneralValues.mainPath+"icon"+ File.separator;
        GeneralValues.fotoPath=GeneralValues.mainPath+"foto" + File.separator;
        GeneralValues.textPath=GeneralValues.mainPath+"text"+ File.separator;
        GeneralValues.fotosPath=GeneralValues.mainPath+"fotos"+ File.separator;
        GeneralValues.videoPath=GeneralValues.mainPath+"video"+ File.separator;
        GeneralValues.filesPath=GeneralValues.mainPath+"files"+ File.separator;
        GeneralValues.filePost=GeneralValues.mainPath+"FamilyTree.html";
        GeneralValues.fileJpeg=GeneralValues.mainPath+"FamilyTree.jpg";
        GeneralValues.fileTemp=GeneralValues.mainPath+"temp.html";

	    File filemain=new File(GeneralValues.mainPath);
    	if (!filemain.exists())
	    	filemain.mkdir();
        File fileicon=new File(GeneralValues.iconPath);
    	if (!fileicon.exists())
	    	fileicon.mkdir();
        File filephoto=new File(GeneralValues.fotoPath);
    	if (!filephoto.exists())
	    	filephoto.mkdir();
        File filetext=new File(GeneralValues.textPath);
    	if (!filetext.exists())
	    	filetext.mkdir();
        File filephotos=new File(GeneralValues.fotosPath);
    	if (!filephotos.exists())
	    	filephotos.mkdir();
        File filevideo=new File(GeneralValues.videoPath);
    	if (!filevideo.exists())
	    	filevideo.mkdir();
        File filefiles=new File(GeneralValues.filesPath);
    	if (!filefiles.exists())
	    	filefiles.mkdir();
	    // The tree pages show empty.png for a person without a photo.
        File fileempty=new File(GeneralValues.mainPath+"empty.png");
    	if (!fileempty.exists())
	    	try (InputStream in = getResources().openRawResource(R.drawable.empty); FileOutputStream out = new FileOutputStream(fileempty)) {
	    		GeneralUtils.copyStream(in, out);
	    	} catch (IOException e) {
	    		Log.v("===","=== InitDirs() empty.png " + e);
	    	}
		}
	//--------------------------------------------------------------------------
    private String CreateStringGrid(String fil, String txt) {
	File file = new File(fil);
    	if (file.exists()) {
		return "";
	}
		try {
			// FileWriter creates the file with zero length.
			FileWriter out = new FileWriter(new File(fil));
			out.flush(); // очистка
			out.close();
	        } catch (Exception e) {
		    toast(getResources().getString(R.string.msg_unable_save_file)+fil);
		}
	return "";
    }
	//--------------------------------------------------------------------------
    public void newPerson() {
	selectView = GeneralValues.selectView;
	Intent intent = new Intent();
	intent.putStringArrayListExtra("lstmans", GeneralValues.listMans); // список всех персон
	intent.putStringArrayListExtra("lstgend", GeneralValues.listGender); // список всех пола
        intent.setClass(this, PersonNewActivity.class);
        startActivityForResult(intent, GeneralConst.IDM_NEW);
	}
	//--------------------------------------------------------------------------
    public void editPerson() {
		if (GeneralValues.selectView >= 0) {
	// передаем в вторую активити массив персональных данных выбранной персоны
	    selectView =GeneralValues.selectView;
	    Intent intent = new Intent(); 
	    intent.putExtra("birth", GeneralValues.listBirth.get(GeneralValues.selectView)); 
	    intent.putExtra("death", GeneralValues.listDeath.get(GeneralValues.selectView)); 
	    intent.putExtra("mans", GeneralValues.listMans.get(GeneralValues.selectView)); 
	    intent.putExtra("gender", GeneralValues.listGender.get(GeneralValues.selectView)); 
	    intent.putExtra("father", GeneralValues.listFather.get(GeneralValues.selectView)); 
	    intent.putExtra("mother", GeneralValues.listMother.get(GeneralValues.selectView)); 
	    intent.putExtra("placeb", GeneralValues.listPlaceb.get(GeneralValues.selectView)); 
	    intent.putExtra("placed", GeneralValues.listPlaced.get(GeneralValues.selectView)); 
	    intent.putExtra("spouse", GeneralValues.listSpouse.get(GeneralValues.selectView)); 

	    intent.putExtra("nati", GeneralValues.listNati.get(GeneralValues.selectView)); 
	    intent.putExtra("occu", GeneralValues.listOccu.get(GeneralValues.selectView)); 
	    intent.putExtra("placel", GeneralValues.listPlacel.get(GeneralValues.selectView)); 
	    intent.putExtra("call", GeneralValues.listCall.get(GeneralValues.selectView)); 
	    intent.putExtra("email", GeneralValues.listEmail.get(GeneralValues.selectView)); 
	    intent.putExtra("placet", GeneralValues.listPlacet.get(GeneralValues.selectView)); 
	    intent.putExtra("educat", GeneralValues.listEducat.get(GeneralValues.selectView)); 
	    intent.putExtra("relig", GeneralValues.listRelig.get(GeneralValues.selectView)); 
	    intent.putExtra("familys", GeneralValues.listFamily.get(GeneralValues.selectView)); 

	    intent.putStringArrayListExtra("lstmans", GeneralValues.listMans); // список всех персон
	    intent.putStringArrayListExtra("lstgend", GeneralValues.listGender); // список всех пола
	    intent.setClass(this, PersonEditActivity.class);
	    startActivityForResult(intent, GeneralConst.IDM_OPEN);
	    }
	}
	//--------------------------------------------------------------------------
    public void DeleDialog(){
        final int dialogItem=GeneralValues.selectView;
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.msg_del_person)
        +GeneralValues.listMans.get(dialogItem));

        builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ItemDelete();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();
	}
	//-------------------------------------------------------------------------
 public void ItemDelete(){
	    	GeneralValues.runMain=false;
        final int dialogItem=GeneralValues.selectView;
	{
	    	toast(getResources().getString(R.string.msg_deld_person)
		+GeneralValues.listMans.get(dialogItem));
		// удаляем логотип, фото, файл
		String path = GeneralValues.fotoPath + 
		GeneralValues.listMans.get(dialogItem).toString()+".jpg";
			File file = new File(path);
   			if (file.exists()) {
	        	file.delete();
			}
		path = GeneralValues.textPath + 
		GeneralValues.listMans.get(dialogItem).toString()+".txt";
			file = new File(path);
   			if (file.exists()) {
	        	file.delete();
			}
		path = GeneralValues.fotosPath + 
		GeneralValues.listMans.get(dialogItem).toString();
		// These folders are removed with their contents through GeneralUtils.
		GeneralUtils.DeleteDirRecursive(new File(path));

		path = GeneralValues.videoPath + 
		GeneralValues.listMans.get(dialogItem).toString();
		GeneralUtils.DeleteDirRecursive(new File(path));

		path = GeneralValues.filesPath + 
		GeneralValues.listMans.get(dialogItem).toString();
		GeneralUtils.DeleteDirRecursive(new File(path));

		String newFather="";
		String newMother="";
		boolean isChange = false;
		for (int i = 0 ; i < GeneralValues.listMans.size() ; i++) {
		    sFather = GeneralValues.listFather.get(i);
		    String[] father = sFather.split("\\:");
			isChange = false;
			for (int j = 0; j < father.length; j++) {
		    		// The first parent entry equal to the deleted name is blanked, and blank
		    		// entries are dropped when the field is rebuilt. Example: father "Ivan:Petr",
		    		// deleting "Ivan" gives "Petr"; deleting the only name gives "".
		    		if (father[j].equals(GeneralValues.listMans.get(dialogItem))) {
		        	father[j] = "";
				isChange = true;
				break;
				}
			}
			if (isChange) {
			newFather="";
		    	for (int j = 0; j < father.length; j++) {
				if (father[j].length()>0) {
				if (newFather.length()==0) {
			    		newFather = newFather + father[j];
				    	} else {
				    	newFather = newFather + ":" + father[j];
				    	}
				    }
				}
			    GeneralValues.listFather.set(i, newFather);
			}
		    sMother = GeneralValues.listMother.get(i);
			String[] mother = sMother.split("\\:");
			for (int j = 0; j < mother.length; j++) {
		    		if (mother[j].equals(GeneralValues.listMans.get(dialogItem))) {
		        	mother[j] = "";
				isChange = true;
				break;
				}
			}
			if (isChange) {
			newMother = "";
		    	for (int j = 0; j < mother.length; j++) {
				if (mother[j].length()>0) {
				if (newMother.length()==0) {
			    		newMother = newMother + mother[j];
				    	} else {
				    	newMother = newMother + ":" + mother[j];
				    	}
				    }
				}
		    	GeneralValues.listMother.set(i, newMother);
			}
	    	}

		isChange = false;
			for (int i = 0 ; i < GeneralValues.listMans.size() ; i++) {
			String szListSpouse = GeneralValues.listSpouse.get(i);
				// e.g. szListSpouse = "Name\u00b11999:Name\u00b12000"
				if (szListSpouse.trim().length() > 0) {
					String[] spouse = szListSpouse.split("\\:");
					String Date="", Name="";
					for (int j = 0; j < spouse.length; j++) {
						Date=""; Name="";
						int pos = spouse[j].indexOf("\u00b1");
						if (pos != -1) {
							Name = spouse[j].substring(0, pos);
							Date = spouse[j].substring(pos+1);
							} else {
							Name = spouse[j];
							}
	    				if (Name.equals(GeneralValues.listMans.get(dialogItem))) {
	    					spouse[j]="";
						isChange = true;
						}
				    	} //for j
					if (isChange) {
					String newSpouse = "";
					for (int j = 0; j < spouse.length; j++) {
						if (spouse[j].length() > 0) {
						if (newSpouse.length() > 0) {
						newSpouse = newSpouse + ":" + spouse[j];
						} else {
						newSpouse = newSpouse + spouse[j];
						}
	    					}
					}
				    	GeneralValues.listSpouse.set(i, newSpouse);
				    	isChange = false;
					}
					}
				}

		// The same index is removed from every list so the remaining people stay aligned across
		// all of them.
		GeneralValues.listBirth.remove(dialogItem);
		GeneralValues.listDeath.remove(dialogItem);
		GeneralValues.listMans.remove(dialogItem);
		GeneralValues.listGender.remove(dialogItem);
		GeneralValues.listFather.remove(dialogItem);
		GeneralValues.listMother.remove(dialogItem);
		GeneralValues.listPlaceb.remove(dialogItem);
		GeneralValues.listPlaced.remove(dialogItem);
		GeneralValues.listSpouse.remove(dialogItem);

		GeneralValues.listNati.remove(dialogItem);
		GeneralValues.listOccu.remove(dialogItem);
		GeneralValues.listPlacel.remove(dialogItem);
		GeneralValues.listCall.remove(dialogItem);
		GeneralValues.listEmail.remove(dialogItem);
		GeneralValues.listPlacet.remove(dialogItem);
		GeneralValues.listEducat.remove(dialogItem);
		GeneralValues.listRelig.remove(dialogItem);
		GeneralValues.listFamily.remove(dialogItem);

		if (!mAsyncTaskSaveManager.isWorking()) {
		    mAsyncTaskSaveManager.setupTask(new TaskSaveing(getResources(),GeneralValues.mainPath+GeneralValues.fileCSV));
			}
	        }
	    	if (GeneralValues.listMans.size()>0) {
	    	// When the last row was deleted the selection points past the end; it moves back one.
	    	// Example: 5 rows, index 4 deleted, 4 rows left, selection becomes 3.
	    	if (GeneralValues.selectView == GeneralValues.listMans.size()) {
		    	GeneralValues.selectView--;
    		    	}
    	    	gridView.setSelection(GeneralValues.selectView);
	    	    }
    	}
//-----------------------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------------
    public void SortSelect() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sort_person_title))
		.setCancelable(false)
		.setNeutralButton(getResources().getString(R.string.menu_back),
		new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, final int id) {
	    		dialog.cancel();
			}
		})
		.setSingleChoiceItems(R.array.listsortperson, -1,
		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
				GeneralValues.runMain=false;
				if (!mAsyncTaskSortManager.isWorking()) {
				    mAsyncTaskSortManager.setupTask(new TaskSorting(getResources(),item));
					}
				dialog.cancel();
				}
		});
		builder.create();
		builder.show();
	}
    //-----------------------------------------------------------------------------------------------------
    public void FindSelect() {

        final Dialog findDialog=new Dialog(this);
        findDialog.setTitle(getResources().getString(R.string.find_person_title));

        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View findView=inflater.inflate(R.layout.find_dialog, null);
        findDialog.setContentView(findView);

		ImageButton downButton=(ImageButton) findView.findViewById(R.id.down_button);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                namefind=(EditText) findDialog.findViewById(R.id.find_text);
        	    find=namefind.getText().toString();
		int nGo = findItemDown(find,GeneralValues.selectView);
			if (nGo > -1) {
		    gridView.setSelection(nGo);
		    GeneralValues.selectView=nGo;
		    toast(GeneralValues.listMans.get(nGo).toString());
	    		findDialog.dismiss();
			} else {
	    			toast(getResources().getString(R.string.find_not_found)+" - "+find);
				}
            }
        });

        ImageButton upButton=(ImageButton) findView.findViewById(R.id.up_button);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                namefind=(EditText) findDialog.findViewById(R.id.find_text);
        	    find=namefind.getText().toString();
		int nGo = findItemUp(find,GeneralValues.selectView);
			if (nGo > -1) {
		    gridView.setSelection(nGo);
		    GeneralValues.selectView=nGo;
		    toast(GeneralValues.listMans.get(nGo).toString());
	    		findDialog.dismiss();
			} else {
	    			toast(getResources().getString(R.string.find_not_found)+" - "+find);
				}
            }
        });

        ImageButton cancelButton=(ImageButton) findView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
	    		findDialog.dismiss();
            }
        });
        findDialog.show();
    }

    /**
     * Returns the lowest index whose name contains the text, ignoring case, or -1 if none does.
     * Empty text matches index 0.
     */
    public int findItemDown(String find,int nStart) {
    	for (int i=0;i<GeneralValues.listMans.size();i++) {
        	if (GeneralValues.listMans.get(i).toUpperCase().indexOf(find.toUpperCase()) != -1)
		    return i;
		}
    return -1;
    }
	    	
    /**
     * Returns the highest index whose name contains the text, ignoring case, or -1 if none does.
     * Empty text matches the last row.
     */
    public int findItemUp(String find,int nStart) {
    	for (int i=GeneralValues.listMans.size()-1;i>=0;i--) {
        	if (GeneralValues.listMans.get(i).toUpperCase().indexOf(find.toUpperCase()) != -1)
		    return i;
		}
    return -1;
    }
    //--------------------------------------------------------------------------
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Required by the selection listener interface; no action is taken.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
    // -----------------================-----------------
    @Override 
    public Object onRetainNonConfigurationInstance() {
        // идёт обработка? если да, то возвратим task
        if (GeneralValues.numAsyncTask == GeneralConst.DIALOG_LOADING)
            return mAsyncTaskLoadManager.retainTask();
        else if (GeneralValues.numAsyncTask == GeneralConst.DIALOG_SAVEING)
            return mAsyncTaskSaveManager.retainTask();
        else if (GeneralValues.numAsyncTask == GeneralConst.DIALOG_SORTING)
            return mAsyncTaskSortManager.retainTask();
	else
        return null; 
        }
    
    
    // -----------------================-----------------

    @Override
    public void onTaskComplete(TaskLoading task) {
        // task.get() is called only to surface a failure from the finished job, which is printed;
        // the grid is refreshed unless runMain marks that the state was saved.
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        }
        else {
            try {
                Boolean result = task.get();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (!GeneralValues.runMain) {
            updateList();
            }
        }
    }
    /**
     * Same completion handling for the save job; refreshing the grid shows the lists as they were
     * saved.
     */
    @Override
    public void onTaskComplete(TaskSaveing task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        }
        else {
            try {
                Boolean result = task.get();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
		if (!GeneralValues.runMain) {
		updateList();
		}
        }
    }
/**
 * Same completion handling for the sort job; the refresh shows the new order, since the adapter is
 * rebuilt over the shared lists.
 */
@Override
public void onTaskComplete(TaskSorting task) {
    if (task.isCancelled()) {
        Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
    }
    else {
        try {
            Boolean result = task.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	if (!GeneralValues.runMain) {
		updateList();
		}
	}
}

	  /**
	   * Short toast on the application context, used for status messages across this screen.
	   */
	  public void toast(String msg) {
		  Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
		  toast.show();
		}
	 
}
