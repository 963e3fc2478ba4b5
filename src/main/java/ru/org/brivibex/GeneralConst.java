/*
 * Gathers the app-wide constants as static fields: drawing sizes, menu and request codes, date and
 * record-field indices, separators, file names and extensions, Intent extra keys, list keys,
 * preference keys, icon sizes and place case numbers. Other classes read these fields directly;
 * GedcomImport, for example, uses MASKA_GED, TEMPL_GED, the EXT_ keys and IDM_OPEN. Most fields
 * are final, but the DIALOG_ and PREF_ groups are plain static and can be reassigned at run time.
 */
package ru.org.brivibex;

import android.app.Application;

/**
 * Although it extends Application, it declares only static fields and overrides no lifecycle
 * method, so callers read its values without any instance.
 */
public class GeneralConst extends Application {

	/** Boxes */
	public static final int	widthFrame = 180;
	/**
	 * Together with widthFrame, a box is 180 wide and 60 high, and depthLine sets a line thickness
	 * of 2.
	 */
	public static final int heigthFrame = 60;
	public static final int depthLine = 2;
	
	/** Identification id menu */
	public static final int IDM_LIST = 1;
	public static final int IDM_TREE = 2;
	public static final int IDM_GLOB = 3;
	public static final int IDM_GENR = 4;
	public static final int IDM_FOTO = 5;
	public static final int IDM_KINO = 6;
	public static final int IDM_FILE = 7;
	public static final int IDM_RICH = 8;
	public static final int IDM_NEW = 101;
	/**
	 * GedcomImport uses IDM_OPEN as its startActivityForResult request code, and its
	 * onActivityResult checks for that same value.
	 */
	public static final int IDM_OPEN = 102;
	public static final int IDM_EDIT = 103;
	public static final int IDM_SAVE = 104;
	public static final int IDM_DELE = 105;
	public static final int IDM_SORT = 106;
	public static final int IDM_FIND = 107;
	public static final int IDM_TUNE = 108;
	public static final int IDM_ABOU = 109;
	public static final int IDM_EXIT = 110;
	public static final int IDM_FACE = 111;
	public static final int IDM_TWIT = 112;
	public static final int IDM_PRIN = 113;
	public static final int IDM_SEND = 114;
	public static final int IDM_FEED = 115;
	/**
	 * The values are not in declaration order (INST 119 follows FEED 115 before JPEG 118, and
	 * GALERY 130 comes after CAMERA 131), but every IDM_ value in this class is distinct, so any
	 * two can share one switch without a clash.
	 */
	public static final int IDM_INST = 119;
	public static final int IDM_JPEG = 118;
	public static final int IDM_DROP = 120;
	public static final int IDM_GOOG = 121;
	public static final int IDM_CAMERA = 131;
	public static final int IDM_GALERY = 130;
	public static final int IDM_BROWSE = 132;
	public static final int IDM_CHAT = 133;
	public static final int IDM_HELP = 134;
	public static final int IDM_ERASE = 135;
	
	public static final int IDM_FIO = 1007;
	public static final int IDM_CALN = 44;

	/** Supplement functions */
	public static final int IDM_IMPORT = 1002;
	/**
	 * The supplement codes run from 1002 to 1006 and continue into IDM_FIO at 1007, above the 1 to
	 * 135 menu range.
	 */
	public static final int IDM_EXPORT = 1003;
	public static final int IDM_ZIP = 1004;
	public static final int IDM_UNZIP = 1005;
	public static final int IDM_MAPS = 1006;

	/** Date identifiers */
	public static final int DATE_BIRTH_ID = 0; 
	public static final int DATE_DEATH_ID = 1;
	public static final int DATE_WEDDI_ID = 2;

	/** Record field indices */
	public static final int fldBEG = 0;
	/**
	 * The fld indices are consecutive from 0, so each can index a per-person field array directly.
	 */
	public static final int fldEND = 1;
	public static final int fldNAM = 2;
	public static final int fldFAT = 3;
	public static final int fldMOT = 4;
	public static final int fldMEN = 5;
	public static final int fldPLB = 6;
	public static final int fldPLE = 7;
	public static final int fldSPO = 8;
	public static final int fldNAT = 9;
	public static final int fldOCC = 10;
	public static final int fldPLL = 11;
	public static final int fldCAL = 12;
	public static final int fldEMA = 13;
	public static final int fldPLT = 14;
	public static final int fldEDU = 15;
	public static final int fldREL = 16;
	public static final int fldFMS = 17;
	/**
	 * CountCol is one past the last index, fldFMS at 17, so an array of CountCol entries has a
	 * slot for each index from 0 to 17; a new field needs the next index and a larger CountCol.
	 */
	public static final int CountCol = 18;
	
	/** Switch dialog */
	public static int DIALOG_LOADING = 1;
	/**
	 * These codes are not final, unlike the groups around them.
	 */
	public static int DIALOG_SAVEING = 2;
	public static int DIALOG_SORTING = 3;

	/** Others */
	public static final String rzd1 = ";";
	public static final String rzd2 = ":";
	/**
	 * rzd3 is the plus-minus sign written as a Unicode escape.
	 */
	public static final String rzd3 = "\u00b1";
	public static final String rzd4 = "/";
	public static final String rzd5 = "[";
	public static final String rzd6 = "]";
	public static final String rzd7 = "|";
	/**
	 * This is a single backslash; it is doubled only because of Java string syntax.
	 */
	public static final String rzd8 = "\\";
	/**
	 * It has the same value as Activity.RESULT_OK, which is also -1.
	 */
	public static final int RESULT_DEL = -1;
	
	/** Templates */
	public static final String TEMPL_HTM = "familytree.html";
	/**
	 * TEMPL_GED goes to FileBrowser as the EXT_TEMP extra when a GEDCOM import starts.
	 */
	public static final String TEMPL_GED = "familytree.ged";
	public static final String TEMPL_ZIP = "familytree.zip";
	public static final String DEFAULT_DIR = "FamilyTree";
	public static final String EXTE_TXT = ".txt";
	public static final String EXTE_JPG = ".jpg";
	public static final String APP_ID = "YOUR_APP_ID";
	
	/** Intent extra keys */
	public static final String EXT_LOCMAP = "locationmap";
	/**
	 * Each key must match exactly on the sending and receiving side of an Intent, and matching is
	 * case-sensitive, so EXT_HTML with its upper-case "HTML" differs from a lower-case "html".
	 */
	public static final String EXT_FMS = "familys";
	public static final String EXT_FULL = "full";
	public static final String EXT_FILE = "file";
	public static final String EXT_PATH = "path";
	public static final String EXT_TEMP = "temp";
	public static final String EXT_BIRTH = "birth";
	public static final String EXT_DEATH = "death";
	public static final String EXT_FATHER = "father";
	public static final String EXT_MOTHER = "mother";
	public static final String EXT_MANS = "mans";
	public static final String EXT_NOTE = "note";
	public static final String EXT_PLACEB = "placeb";
	public static final String EXT_PLACED = "placed";
	public static final String EXT_CASEPL = "caseplace";
	public static final String EXT_SPOUSE = "spouse";
	public static final String EXT_NATI = "nati";
	public static final String EXT_OCCU = "occu";
	public static final String EXT_PLACEL = "placel";
	public static final String EXT_CALL = "call";
	public static final String EXT_EMAIL = "email";
	public static final String EXT_PLACET = "placet";
	public static final String EXT_EDUCAT = "educat";
	public static final String EXT_RELIG = "relig";
	public static final String EXT_GENDER = "gender";
	public static final String EXT_MASK = "mask";
	public static final String EXT_GEDCOM = "gedcom";
	public static final String EXT_FIO = "fio";
	public static final String EXT_VIDEO = "video";
	public static final String EXT_FOTO = "foto";
	public static final String EXT_TYPE = "type";
	public static final String EXT_HTML = "HTML";
	public static final String EXT_ZIP = "zip";
	
	/** List keys */
	public static final String LST_BIRTH = "lstbirt";
	public static final String LST_DEATH = "lstdeat";
	public static final String LST_FATHER = "lstfath";
	public static final String LST_MOTHER = "lstmoth";
	public static final String LST_MANS = "lstmans";
	public static final String LST_PLACED = "lstplcd";
	public static final String LST_PLACEW = "lstplcw";
	public static final String LST_PLACEB = "lstplcb";
	public static final String LST_PLACEL = "lstplcl";
	public static final String LST_SPOUSE = "lstspou";
	public static final String LST_WEDDIN = "lstwedd";
	public static final String LST_CALLED = "lstcall";
	public static final String LST_EMAILA = "lstmail";
	public static final String LST_PLACET = "lstplct";
	public static final String LST_GENDER = "lstgend";
	
	/** Maski file */
	public static final String MASKA_MP4 = "mp4";
	/**
	 * Masks are bare extensions with no leading dot, unlike the EXTE_ values, which include the
	 * dot.
	 */
	public static final String MASKA_TXT = "txt";
	public static final String MASKA_HTML = "html";
	public static final String MASKA_HTM = "htm";
	public static final String MASKA_PDF = "pdf";
	public static final String MASKA_JPEG = "jpeg";
	public static final String MASKA_JPG = "jpg";
	public static final String MASKA_PNG = "png";
	public static final String MASKA_3GP = "3gp";
	public static final String MASKA_GED = "ged";
	public static final String MASKA_ZIP = "zip";
	/**
	 * These are upper-case forms of the jpeg, jpg and png masks above.
	 */
	public static final String MASKB_JPEG = "JPEG";
	public static final String MASKB_JPG = "JPG";
	public static final String MASKB_PNG = "PNG";
	
	/** Preferences */
	public static String PREF_APPEDATE = "prefappdate";
	/**
	 * The key strings follow no single pattern: some start with pref, while others, such as
	 * treealltree, globplacel or fontsizemain, do not. Copy a key exactly rather than building it
	 * from the constant's name.
	 */
	public static String PREF_APPELOCALE = "prefapplocale";
	public static String PREF_APPEARANCE = "prefappearance";
	public static String PREF_BILLINGBUY = "prefbillingbuy";
	public static String PREF_FACEBOOK = "preffacebook";
	public static String PREF_CHAT = "prefchatdefault";
	public static String PREF_DIRDEFAULT = "prefdirdefault";
	public static String PREF_GEDCOMEXPORT = "prefgedcomexport";
	public static String PREF_GEDCOMIMPORT = "prefgedcomimport";
	public static String PREF_GEDCOMCHARSET = "prefgedcomcharset";
	public static String PREF_TREEALLTREE = "treealltree";
	public static String PREF_TREEALLFATHER = "treeallfather";
	public static String PREF_TREEALLMOTHER = "treeallmother";
	public static String PREF_TREEGENDER = "preftreegender";
	public static String PREF_TREEGLOB = "preftreeglob";
	public static String PREF_LISTITEMSIZE = "prefsizeitemlist";
	public static String PREF_VIEWITEMTREE = "prefviewitemtree";
	public static String PREF_DIRECTITEMTREE = "prefdirectitemtree";
	public static String PREF_FORMATTREE = "prefformattree";
	public static String PREF_REMINDERDAY = "prefreminderday";
	public static String PREF_REMINDERHOUR = "prefreminderhour";
	public static String PREF_REMINDERSWITCH = "prefreminderswitch";
	public static String PREF_UNZIP = "prefunzip";
	public static String PREF_ZIP = "prefzip";
	public static String PREF_OWNER = "prefowner";
	public static String PREF_OWNERNAME = "prefownername";
	public static String PREF_OWNERADRS = "prefowneradrs";
	public static String PREF_OWNERPHON = "prefownerphon";
	public static String PREF_OWNERMAIL = "prefownermail";
	public static String PREF_OWNERURLS = "prefownerurls";
	public static String PREF_OWNERSKYP = "prefownerskyp";
	public static String PREF_MAPPLACEL = "globplacel";
	public static String PREF_MAPPLACEB = "globplaceb";
	public static String PREF_MAPPLACEW = "globplacew";
	public static String PREF_MAPPLACED = "globplaced";
	public static String PREF_MAPPLACET = "globplacet";
	public static String PREF_FONTSIZEMAIN = "fontsizemain";
	public static String PREF_FONTTYPEMAIN = "fonttypemain";
	public static String PREF_FONTSTYLEMAIN = "fontstylemain";
	public static String PREF_FONTCOLORMAIN = "fontcolormain";
	public static String PREF_BGCOLORMAIN = "bgcolormain";
	public static String PREF_FONTNAMEMAIN = "fontnamemain";
	public static String PREF_FONTNAMETREE = "fontnametree";
	public static String PREF_FONTSTYLETREE = "fontstyletree";
	public static String PREF_FONTSIZETREE = "fontsizetree";
	public static String PREF_FONTNAMERICH = "fontnamerich";
	public static String PREF_FONTSTYLERICH = "fontstylerich";
	public static String PREF_FONTSIZERICH = "fontsizerich";
	public static String PREF_FONTCOLORRICH = "fontcolorrich";
	public static String PREF_BGCOLORRICH = "bgcolorrich";

	/** Icon size */
	public static final int IconWidth256 = 256;
	/**
	 * Every icon pair is square: 256, 196, 128, 96, 64 and 32.
	 */
	public static final int IconHeight256 = 256;
	public static final int IconWidth196 = 196;
	public static final int IconHeight196 = 196;
	public static final int IconWidth = 128;
	public static final int IconHeight = 128;
	public static final int Icon96Width = 96;
	public static final int Icon96Height = 96;
	public static final int Icon64Width = 64;
	public static final int Icon64Height = 64;
	public static final int Icon32Width = 32;
	public static final int Icon32Height = 32;
	public static final int IconToSize = 1;

	/** Place cases */
	public static final int CASE_PLACEB = 1;
	/**
	 * The suffix letters b, w, l, d and t match PREF_MAPPLACEB to PREF_MAPPLACET here and the
	 * mapPlace flags in GeneralValues.
	 */
	public static final int CASE_PLACEW = 2;
	public static final int CASE_PLACEL = 3;
	public static final int CASE_PLACED = 4;
	public static final int CASE_PLACET = 5;

}
