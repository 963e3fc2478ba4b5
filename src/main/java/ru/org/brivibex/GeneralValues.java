/*
 * Keeps the app's mutable shared state in public static fields that activities read and write
 * directly: storage paths, run flags, tree and reminder settings, owner details, screen and
 * calendar figures, per-field person lists and name tables for months and weekdays. GedcomImport,
 * for example, reads dlgPath as the file browser's starting directory. The String, boolean and int
 * fields start at empty, false or 0. The Integer and ArrayList fields start as null, so each must
 * be assigned before it is dereferenced.
 */
package ru.org.brivibex;

import android.app.Application;

import java.util.ArrayList;

public class GeneralValues extends Application  {

	/** Customization different version */
	public static final boolean add_doing = false;
	
	/** Storage device */
	public static Boolean accessStorage = false;

	/** Directories location */
	public static String SDCard0 = "";
	/**
	 * The paths are empty strings until some other code assigns them; an empty dlgPath is what
	 * FileBrowser receives if nothing has been set.
	 */
	public static String SDCard1 = "";
	public static String mainPath = "";
	public static String iconPath = "";
	public static String fotoPath = "";
	public static String textPath = "";
	public static String fotosPath = "";
	public static String filesPath = "";
	public static String videoPath = "";
	public static String dlgPath = "";
	public static String chatPath = "";
	public static String fileCSV = "";
	public static String fileRTF = "";
	public static String fileFotos = "";
	public static String fileKinos = "";
	public static String fileFiles = "";
	public static String filePost = "";
	public static String fileJpeg = "";
	public static String fileTemp = "";
	public static String DateSeparate = " ";
	/**
	 * Index 0 is JAN, so month m from 1 to 12 maps to SMonth3[m - 1]; for example, month 3 gives
	 * MAR.
	 */
	public static String[] SMonth3 = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/** Run */
	public static boolean rePaintScreen = false;
	public static boolean reLoadBase = false;
	public static boolean reLoadPref = false;
	public static boolean reLoadLocale = false;
	public static boolean runWork = false;
	
	/** Root */
	public static int listAllView = 0;
	public static int typeViewTree = 0;
	public static int typeDirectTree = 0;
	public static int typeFormatTree = 0;
	public static String nameCharSet = "";
	/**
	 * As an Integer, this stays null until assigned, and unboxing it earlier throws
	 * NullPointerException.
	 */
	public static Integer versionSDK;

	/** Preferences */
	public static boolean treeAllTree = true;
	public static boolean treeAllFather = true;
	public static boolean treeAllMother = true;
	public static int treeGender = 0;
	public static int treeGlob = 0;
	public static String nameLocaleSet = "";
	public static String nameLocaleDefault = "";
	public static boolean ReminderSwitch = false;
	public static int reminderDay = 0;
	public static int reminderHour = 0;
	public static boolean mapPlaceb = true;
	public static boolean mapPlacew = true;
	public static boolean mapPlacel = true;
	public static boolean mapPlaced = true;
	public static boolean mapPlacet = true;

	/** Billing */
	public static boolean SwitchReminder = false;
	public static boolean isFalidDate = false;
	public static String birthDayTxt = "";
	public static boolean checkAlready = false;
	public static boolean isPurchased = false;
	public static Integer calendarView;

	/** Services */
	public static boolean main_doing = false;
	public static String nameFileSrc = "";
	public static String nameFileDst = "";
	public static boolean runMain = false;
	public static boolean runDone = false;
	public static int numAsyncTask = 0;
	
	/** Select */
	public static Integer selectView;
	public static Integer selectFile;
	public static Integer selectFMS;

	/** MainView default */
	public static String fontnamemain = "Monospace";
	public static String fontstylemain = "Normal";
	public static String fontsizemain = "Small";
	/**
	 * The colors are ARGB ints: 0xFFFFFFFF is opaque white and 0xFF000000 is opaque black, so the
	 * main view defaults to white text on black.
	 */
	public static int fontcolormain = 0XFFFFFFFF;
	public static int bgcolormain = 0xFF000000;

	/** Border **/
	public static String fontnametree ="Monospace";
	public static String fontstyletree = "Normal";
	public static String fontsizetree = "Small";
	public static int boxWidth;
	public static int boxHeight;

	/** RichEdit */
	public static String fontnamerich ="Monospace";
	public static String fontstylerich = "Normal";
	public static String fontsizerich = "Small";
	public static int fontcolorrich = 0xFF000000;
	/**
	 * The rich editor reverses the main view's defaults, with black text on white.
	 */
	public static int bgcolorrich = 0xFFFFFFFF;

	/** Owner */
	public static String ownerName = "";
	public static String ownerAdrs = "";
	public static String ownerPhon = "";
	public static String ownerMail = "";
	public static String ownerUrls = "";
	public static String ownerSkyp = "";

	/** Dialogs */
	public static String format;

	/** coordinate mouse or display */
	public static int maxX = 0;
	public static int maxY = 0;
	public static int year = 0;
	public static int month = 0;
	public static int day = 0;
	public static int day1 = 0; /** begin day for Sunday or Monday */
	/**
	 * The array holds twelve zeros until filled, one slot per month from index 0.
	 */
	public static int[] longmonth = new int[12];
	public static int screenMax = 0;
	public static int screenMean = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/** Object person */
	public static ArrayList<String> listBirth;
	/**
	 * All these lists are null until created, so code that adds to them must allocate them first.
	 */
	public static ArrayList<String> listDeath;
	public static ArrayList<String> listFather;
	public static ArrayList<String> listMother;
	public static ArrayList<String> listMans;
	public static ArrayList<String> listPlaceb;
	public static ArrayList<String> listSpouse;
	public static ArrayList<String> listNati;
	public static ArrayList<String> listOccu;
	public static ArrayList<String> listPlacel;
	public static ArrayList<String> listCall;
	public static ArrayList<String> listEmail;
	public static ArrayList<String> listPlaced;
	public static ArrayList<String> listPlacet;
	public static ArrayList<String> listEducat;
	public static ArrayList<String> listRelig;
	public static ArrayList<String> listFamily;
	public static ArrayList<String> listGender;

	/** Array month and days week */
	public static String[] smonth = { "January", "February", "March",
			"April", "May", "June", "July", "August", "September",
			"October", "November", "December" };

	/**
	 * The week tables start on Monday, so index 6 is Sunday, and swek uses the same order in short
	 * form.
	 */
	public static String[] sweek = { "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday", "Sunday" };

	public static String[] swek = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat",
			"Sun" };

}
