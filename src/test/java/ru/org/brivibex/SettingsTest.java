/*
 * Robolectric tests open the settings from the main screen's menu and change entries, or open the
 * screens they lead to: GEDCOM import and export, zip export and import, appearance, owner and
 * language. They then return to the main screen and check its title, grid, the shared
 * GeneralValues fields and the files in the tree folder. start writes the data file, points the
 * default-folder preference at its folder and launches the main screen. openPrefs and back move
 * the main screen to the background and resume it again, as a device would. Across the tests, the
 * first number in the main title follows the number of rows in the data file, e.g. three rows give
 * "[3:0]".
 */
package ru.org.brivibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import asynctaskmanager.gedcom.IProgressTracker;
import asynctaskmanager.gedcom.TaskGedImp;

/** The settings screen (menu 108) and the screens it opens, each run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Parents with places, coordinates, a wedding, education and dates of each kind, and their daughter. */
	private static final String FAMILY =
		"1.02.1950;;Ivan Petrov;;;Male;Moscow[55.75|37.61];;Anna Petrova\u00b110.06.1975\u00b1Kiev[50.45|30.52];Russian;Engineer;Tver;;;;School;Orthodox;\n"
		+ "03.04.1952;before 2000;Anna Petrova;;;Female;;Moscow;Ivan Petrov\u00b110.06.1975\u00b1Kiev[50.45|30.52];;;;;;Vagankovo;;;\n"
		+ "00.06.1980;between 2001 and 2010;Olga Petrova;Ivan Petrov;Anna Petrova;Female;;;;;;;;;;;;\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The default locale is captured when the test object is built, so tearDown can restore it
	 * after tests that switch the app language.
	 */
	private final Locale locale = Locale.getDefault();
	private File dir;
	/**
	 * Held across helpers so openPrefs and back can drive the main screen's lifecycle around the
	 * settings.
	 */
	private ActivityController<FamilyTreeActivityOrg> main;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		dir = tmp.newFolder("tree");
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	private static File write(File f, String text, Charset cs) throws Exception {
		// Parent folders are created so nested paths such as text/ and fotos/ can be written
		// directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(cs));
		return f;
	}

	private String csv(File folder) throws Exception {
		return new String(Files.readAllBytes(new File(folder, "familytree.csv").toPath()), StandardCharsets.UTF_8);
	}

	private void start(String csv) throws Exception {
		write(new File(dir, "familytree.csv"), csv, StandardCharsets.UTF_8);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath()).commit();
		// setup() runs create, start and resume; idling then runs the work the main screen posted.
		main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(main.get()).getNextStartedActivity() != null);
	}

	/** Menu 108; the main screen goes to the background as it does on a device. */
	private ActivityController<EditPreferences> openPrefs() {
		// clickMenuItem returns true only when the menu handled the item.
		assertTrue(shadowOf(main.get()).clickMenuItem(GeneralConst.IDM_TUNE));
		Intent next = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		// Pause, save state, stop is the order a device uses when another screen covers this one.
		main.pause().saveInstanceState(new Bundle()).stop();
		return Robolectric.buildActivity(EditPreferences.class, next).setup();
	}

	/** Leaves the settings for the main screen. */
	private void back(ActivityController<EditPreferences> prefs) {
		// Settings pause first, the main screen restarts and resumes, and only then are the
		// settings stopped and destroyed, matching back navigation; checks made after this rely on
		// the main screen having resumed.
		prefs.pause();
		main.restart().resume();
		prefs.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a settings entry; for a list the item at index is then chosen. */
	private void click(EditPreferences p, String key, int... index) {
		// The entry is found by identity in the root adapter and clicked at its position, as a tap
		// would; a key not on the root screen clicks nothing.
		ListAdapter a = p.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == p.findPreference(key)) p.getPreferenceScreen().onItemClick(p.getListView(), null, i, i);
		// For list entries, the given index is chosen in the dialog the click opened.
		if (index.length > 0) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(d).clickOnItem(index[0]);
			// the list's own dismiss after the click does not close Robolectric's dialog
			d.dismiss();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen a settings entry opens. */
	private <T extends Activity> T screen(EditPreferences p, String key, Class<T> cls) {
		click(p, key);
		Intent next = shadowOf(p).getNextStartedActivity();
		// Fails at once if the entry started a different screen.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Presses the button that opens FileBrowser, answers with the file and returns the browser's intent. */
	private Intent browse(Activity a, int button, File file) {
		// FileBrowser never runs; its answer is faked with the file path in EXT_FILE, and the
		// calling screen is expected to finish after handling it.
		a.findViewById(button).performClick();
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(GeneralConst.EXT_FILE, file.getAbsolutePath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		return req;
	}

	private void assertBrowser(Intent req, int type, String mask, String temp) {
		assertEquals(FileBrowser.class.getName(), req.getComponent().getClassName());
		// In these tests type 1 is sent for import, 2 for export and 3 for choosing the data
		// folder; the mask array holds a single extension.
		assertEquals(type, req.getIntExtra(GeneralConst.EXT_TYPE, 0));
		assertArrayEquals(new String[] { mask }, req.getStringArrayExtra(GeneralConst.EXT_MASK));
		assertEquals(temp, req.getStringExtra(GeneralConst.EXT_TEMP));
	}

	private String title() {
		return main.get().getTitle().toString();
	}

	@Test
	public void settingsReachTheMainScreenAndTree() throws Exception {
		start(FAMILY);
		File other = tmp.newFolder("other");
		// A second folder with one person; choosing it as the data folder later gives the title
		// "[1:0]".
		write(new File(other, "familytree.csv"), ";;Nina Lis;;;Female;;;;;;;;;;;;\n", StandardCharsets.UTF_8);
		ActivityController<EditPreferences> prefs = openPrefs();
		EditPreferences p = prefs.get();
		// List entries are chosen by index; their effects are checked after returning to the main
		// screen.
		click(p, GeneralConst.PREF_LISTITEMSIZE, 2);
		click(p, GeneralConst.PREF_VIEWITEMTREE, 2);
		click(p, GeneralConst.PREF_FORMATTREE, 1);
		click(p, GeneralConst.PREF_DIRECTITEMTREE, 1);
		click(p, GeneralConst.PREF_APPEDATE, 3);
		// One click flips a switch; the checks below expect reminders on and mapPlaced off.
		click(p, GeneralConst.PREF_REMINDERSWITCH);
		click(p, GeneralConst.PREF_MAPPLACED);
		// The item-size entry shows its chosen value as its title.
		assertEquals(p.getString(R.string.pref_list_large), p.findPreference(GeneralConst.PREF_LISTITEMSIZE).getTitle());
		click(p, GeneralConst.PREF_DIRDEFAULT);
		Intent req = shadowOf(p).getNextStartedActivityForResult().intent;
		// The folder chooser is asked for with type 3.
		assertEquals(3, req.getIntExtra(GeneralConst.EXT_TYPE, 0));
		shadowOf(p).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(GeneralConst.EXT_FILE, other.getAbsolutePath()));
		back(prefs);

		FamilyTreeActivityOrg m = main.get();
		// The large item size swaps the grid's adapter for GridLargeAdapter.
		assertTrue(((GridView) m.findViewById(R.id.gridView1)).getAdapter() instanceof GridLargeAdapter);
		assertEquals("[1:0] " + m.getString(R.string.app_name), title());
		m.findViewById(R.id.button_tree).performClick();
		assertEquals(RingGAllActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, GeneralValues.typeDirectTree);
		assertEquals("yyyy-MM-dd", GeneralValues.format);
		assertEquals("-", GeneralValues.DateSeparate);
		assertFalse(GeneralValues.mapPlaced);
		TimerTask reminder = m.mTimerTask;
		// A timer task exists, showing a reminder was set up with reminders on.
		assertTrue(reminder != null);

		// reminders off
		prefs = openPrefs();
		click(prefs.get(), GeneralConst.PREF_REMINDERSWITCH);
		back(prefs);
		// TimerTask.cancel returns false when no scheduled run is still pending, so switching
		// reminders off left this task with nothing to run.
		assertFalse(reminder.cancel());
	}

	@Test
	public void gedcomImportReplacesTheRowsWithTheFile() throws Exception {
		start(";;Old Row;;;;;;;;;;;;;;;\n");
		// The file is written in windows-1251 with a non-ASCII occupation; the charset entry is
		// set by index before import, and the occupation must come back unchanged.
		File ged = write(new File(tmp.getRoot(), "in/tree.ged"), String.join("\n",
			"0 HEAD", "1 CHAR ANSI",
			"0 @I1@ INDI", "1 NAME Ivan /Petrov/", "1 SEX M", "1 OCCU \u0418\u043d\u0436\u0435\u043d\u0435\u0440", "1 EDUC School", "1 RELI Orthodox",
			"1 BIRT", "2 DATE 5 JUN 1905", "2 PLAC Moscow", "3 MAP", "4 LATI N55.75", "4 LONG -37.61", "1 FAMS @F1@", "1 NOTE @N1@",
			"0 @I2@ INDI", "1 NAME Anna /Petrova/", "1 SEX F", "1 BIRT", "2 DATE BEF 1910", "1 DEAT", "2 DATE BET 1950 AND 1960", "1 FAMS @F1@", "1 NOTE @N2@",
			"0 @I3@ INDI", "1 NAME Olga /Petrova/", "1 SEX F", "1 BIRT", "2 DATE JUN 1930", "1 FAMC @F1@",
			"0 @I4@ INDI", "1 NAME Olga /Petrova/", "1 FAMC @F1@",
			"0 @I5@ INDI", "1 NAME Olga /Petrova/", "1 NOTE Her own note",
			"0 @F1@ FAM", "1 HUSB @I1@", "1 WIFE @I2@", "1 CHIL @I3@", "1 CHIL @I4@",
			"1 MARR", "2 DATE 10 JUN 1929", "2 PLAC Kiev", "3 MAP", "4 LATI S50.45", "4 LONG W30.52",
			"0 @N1@ NOTE", "1 CONT First line", "1 CONT Second line", "0 @N2@ NOTE Opening line", "1 CONT Next line", "0 TRLR", ""), Charset.forName("windows-1251"));
		ActivityController<EditPreferences> prefs = openPrefs();
		click(prefs.get(), GeneralConst.PREF_GEDCOMCHARSET, 1);
		GedcomImport imp = screen(prefs.get(), GeneralConst.PREF_GEDCOMIMPORT, GedcomImport.class);
		// Import asks the browser for type 1 with the ged mask and the GEDCOM template.
		assertBrowser(browse(imp, R.id.button_proces, ged), 1, "ged", GeneralConst.TEMPL_GED);
		assertEquals(imp.getString(R.string.task_completed), ShadowToast.getTextOfLatestToast());
		back(prefs);

		// Five people replace the single old row.
		assertEquals("[5:0] " + imp.getString(R.string.app_name), title());
		// GEDCOM "Given /Surname/" becomes "Surname Given"; "5 JUN 1905" becomes 5.06.1905 and
		// "JUN 1930" gets day 00; BEF and BET…AND become words; S and W coordinates turn negative;
		// the marriage date and place go to both spouses; repeated names get a counter, 1 then 2.
		assertEquals("5.06.1905;;Petrov Ivan;;;Male;Moscow[55.75|-37.61];;Petrova Anna\u00b110.06.1929\u00b1Kiev[-50.45|-30.52];;"
			+ "\u0418\u043d\u0436\u0435\u043d\u0435\u0440;;;;;School;Orthodox;\n"
			+ "before 1910;between 1950 and 1960;Petrova Anna;;;Female;;;Petrov Ivan\u00b110.06.1929\u00b1Kiev[-50.45|-30.52];;;;;;;;;\n"
			+ "00.06.1930;;Petrova Olga;Petrov Ivan;Petrova Anna;Female;;;;;;;;;;;;\n"
			+ ";;Petrova Olga 1;Petrov Ivan;Petrova Anna;;;;;;;;;;;;;\n"
			+ ";;Petrova Olga 2;;;;;;;;;;;;;;;\n", csv(dir));
		// A note record referenced from a person is written to text/<name>.txt with one line per
		// CONT.
		assertEquals("First line\nSecond line\n", new String(Files.readAllBytes(new File(dir, "text/Petrov Ivan.txt").toPath())));
		// a note record keeps the text on its own line; the last person's inline note stays hers
		assertEquals("Opening line\nNext line\n", new String(Files.readAllBytes(new File(dir, "text/Petrova Anna.txt").toPath())));
		assertEquals("Her own note\n", new String(Files.readAllBytes(new File(dir, "text/Petrova Olga 2.txt").toPath())));
	}

	@Test
	public void gedcomExportThenImportGivesTheSameRows() throws Exception {
		// A note file for a person is expected to be exported as CONT lines.
		write(new File(dir, "text/Ivan Petrov.txt"), "Line one\nLine two\n", StandardCharsets.UTF_8);
		start(FAMILY);
		File ged = new File(dir, "familytree.ged");
		ActivityController<EditPreferences> prefs = openPrefs();
		GedcomExport exp = screen(prefs.get(), GeneralConst.PREF_GEDCOMEXPORT, GedcomExport.class);
		assertEquals(exp.getString(R.string.label_export), ((TextView) exp.findViewById(R.id.label_proces)).getText().toString());
		assertBrowser(browse(exp, R.id.button_proces, ged), 2, "ged", GeneralConst.TEMPL_GED);
		List<String> lines = new ArrayList<String>();
		// Lines are trimmed so that indentation in the export does not affect the block search.
		for (String line : Files.readAllLines(ged.toPath())) lines.add(line.trim());
		// dates in GEDCOM words, coordinates whole, the wedding's own date and place
		for (String[] block : new String[][] {
				{ "1 BIRT", "2 DATE 1 FEB 1950", "2 PLAC Moscow[55.75|37.61]", "3 MAP", "4 LATI 55.75", "4 LONG 37.61" },
				{ "1 DEAT", "2 DATE BEF 2000", "2 PLAC Moscow" },
				{ "1 BIRT", "2 DATE JUN 1980" }, { "1 DEAT", "2 DATE BET 2001 AND 2010" },
				{ "1 MARR", "2 DATE 10 JUN 1975", "2 PLAC Kiev[50.45|30.52]", "3 MAP", "4 LATI 50.45", "4 LONG 30.52" },
				{ "1 EDUC School", "1 RELI Orthodox" }, { "1 CONT Line one", "1 CONT Line two" } })
			assertTrue(Arrays.toString(block), Collections.indexOfSubList(lines, Arrays.asList(block)) >= 0);
		back(prefs);

		// The data file is emptied first, so the rows after import come from the GEDCOM file alone
		// and must match FAMILY exactly.
		write(new File(dir, "familytree.csv"), "", StandardCharsets.UTF_8);
		prefs = openPrefs();
		browse(screen(prefs.get(), GeneralConst.PREF_GEDCOMIMPORT, GedcomImport.class), R.id.button_proces, ged);
		back(prefs);
		assertEquals(FAMILY, csv(dir));
		assertEquals("[3:0] " + main.get().getString(R.string.app_name), title());
	}

	@Test
	public void gedcomExportWritesAMonthAndYearDate() throws Exception {
		// A date holding only month and year, "03.1921", must be exported as "MAR 1921".
		start("03.1921;;Nina Lis;;;Female;;;;;;;;;;;;\n");
		File ged = new File(dir, "familytree.ged");
		ActivityController<EditPreferences> prefs = openPrefs();
		browse(screen(prefs.get(), GeneralConst.PREF_GEDCOMEXPORT, GedcomExport.class), R.id.button_proces, ged);
		assertEquals(main.get().getString(R.string.task_completed), ShadowToast.getTextOfLatestToast());
		assertTrue(new String(Files.readAllBytes(ged.toPath()), StandardCharsets.UTF_8).contains("2 DATE MAR 1921\n"));
	}

	@Test
	public void failedGedcomImportKeepsTheDataFile() throws Exception {
		start(FAMILY);
		File ged = write(new File(dir, "tree.ged"), "0 HEAD\n0 @I1@ INDI\n1 NAME New /Person/\n0 TRLR\n", StandardCharsets.UTF_8);
		ActivityController<EditPreferences> prefs = openPrefs();
		// A file that does not exist makes the task report failure.
		browse(screen(prefs.get(), GeneralConst.PREF_GEDCOMIMPORT, GedcomImport.class), R.id.button_proces, new File(dir, "missing.ged"));
		assertEquals(main.get().getString(R.string.task_failed), ShadowToast.getTextOfLatestToast());
		// An unknown charset name makes the import fail as well; after both failures the data file
		// still holds FAMILY.
		GeneralValues.nameCharSet = "no-such-charset";
		browse(screen(prefs.get(), GeneralConst.PREF_GEDCOMIMPORT, GedcomImport.class), R.id.button_proces, ged);
		assertEquals(main.get().getString(R.string.task_failed), ShadowToast.getTextOfLatestToast());
		back(prefs);
		assertEquals(FAMILY, csv(dir));
		assertEquals("[3:0] " + main.get().getString(R.string.app_name), title());
	}

	@Test
	public void gedcomImportFinishedDuringARotationIsSaved() throws Exception {
		start(";;Old Row;;;;;;;;;;;;;;;\n");
		File ged = write(new File(dir, "tree.ged"), "0 HEAD\n0 @I1@ INDI\n1 NAME Nina /Lis/\n0 TRLR\n", StandardCharsets.UTF_8);
		ActivityController<EditPreferences> prefs = openPrefs();
		click(prefs.get(), GeneralConst.PREF_GEDCOMIMPORT);
		// The import screen is kept as a controller so it can be recreated in the middle of the
		// task.
		ActivityController<GedcomImport> imp = Robolectric.buildActivity(GedcomImport.class, shadowOf(prefs.get()).getNextStartedActivity()).setup();
		imp.get().findViewById(R.id.button_proces).performClick();
		shadowOf(imp.get()).receiveResult(shadowOf(imp.get()).getNextStartedActivityForResult().intent,
			Activity.RESULT_OK, new Intent().putExtra(GeneralConst.EXT_FILE, ged.getAbsolutePath()));
		// the rotation detaches the task, which finishes before the new screen takes it back
		TaskGedImp task = (TaskGedImp) imp.get().onRetainNonConfigurationInstance();
		// Idling lets the task finish while no screen holds it; recreate() then gives the task to
		// the new screen instance.
		shadowOf(Looper.getMainLooper()).idle();
		imp.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(imp.get().getString(R.string.task_completed), ShadowToast.getTextOfLatestToast());
		back(prefs);
		assertEquals(";;Lis Nina;;;;;;;;;;;;;;;\n", csv(dir));
		assertEquals("[1:0] " + main.get().getString(R.string.app_name), title());
		// a tracker attached to the finished task is told it is complete
		int[] completed = {0};
		// A tracker attached after completion gets onComplete at once, counted exactly once here.
		task.setProgressTracker(new IProgressTracker() {
			public void onProgress(String message) { }
			public void onComplete() { completed[0]++; }
		});
		assertEquals(1, completed[0]);
	}

	@Test
	public void zipExportThenImportIntoAnEmptyFolderRestoresTheData() throws Exception {
		// A note and a photo in subfolders must also end up in the archive.
		write(new File(dir, "text/Ivan Petrov.txt"), "Note", StandardCharsets.UTF_8);
		write(new File(dir, "fotos/Ivan Petrov/a.jpg"), "jpeg", StandardCharsets.UTF_8);
		start(FAMILY);
		File zip = new File(dir, "familytree.zip");
		ActivityController<EditPreferences> prefs = openPrefs();
		assertBrowser(browse(screen(prefs.get(), GeneralConst.PREF_ZIP, ZipExport.class), R.id.zip_run, zip), 2, "zip", GeneralConst.TEMPL_ZIP);
		List<String> names = new ArrayList<String>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> names.add(e.getName()));
		}
		assertTrue(names.toString(), names.containsAll(Arrays.asList("familytree.csv", "text/Ivan Petrov.txt", "fotos/Ivan Petrov/a.jpg")));
		// The archive is written into the data folder itself but must not contain itself.
		assertFalse(names.contains("familytree.zip"));

		File empty = tmp.newFolder("empty");
		// Switching the data folder to an empty one leaves no rows, so the title shows "[0:0]".
		click(prefs.get(), GeneralConst.PREF_DIRDEFAULT);
		shadowOf(prefs.get()).receiveResult(shadowOf(prefs.get()).getNextStartedActivityForResult().intent,
			Activity.RESULT_OK, new Intent().putExtra(GeneralConst.EXT_FILE, empty.getAbsolutePath()));
		back(prefs);
		assertEquals("[0:0] " + main.get().getString(R.string.app_name), title());

		prefs = openPrefs();
		// Zip import asks for type 1 with the zip mask and an empty template.
		assertBrowser(browse(screen(prefs.get(), GeneralConst.PREF_UNZIP, ZipImport.class), R.id.zip_run, zip), 1, "zip", "");
		back(prefs);
		// Unpacking into the current, empty folder restores the three rows, the note and the
		// photo.
		assertEquals("[3:0] " + main.get().getString(R.string.app_name), title());
		assertEquals(FAMILY, csv(empty));
		assertEquals("Note", new String(Files.readAllBytes(new File(empty, "text/Ivan Petrov.txt").toPath())));
		assertTrue(new File(empty, "fotos/Ivan Petrov/a.jpg").exists());
	}

	@Test
	public void appearanceChangesAreKeptAndRepaintTheList() throws Exception {
		start(FAMILY);
		ActivityController<EditPreferences> prefs = openPrefs();
		EditAppearance a = screen(prefs.get(), GeneralConst.PREF_APPEARANCE, EditAppearance.class);
		((Spinner) a.findViewById(R.id.font_sizemain)).setSelection(4);
		((Spinner) a.findViewById(R.id.font_styletree)).setSelection(2);
		((Spinner) a.findViewById(R.id.font_namerich)).setSelection(1);
		((EditText) a.findViewById(R.id.color_fontmain)).setText("#FF0000FF");
		((EditText) a.findViewById(R.id.color_bgmain)).setText("#FF112233");
		((EditText) a.findViewById(R.id.color_bgrich)).setText("no colour");
		// Text that is not a colour makes save refuse, so the screen stays open.
		a.findViewById(R.id.button_save).performClick();
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.color_bgrich)).setText("#FFFFFF00");
		a.findViewById(R.id.button_save).performClick();
		assertTrue(a.isFinishing());
		back(prefs);

		GridView grid = (GridView) main.get().findViewById(R.id.gridView1);
		// After returning, the grid shows the new background colour, and the text in the first
		// cell's second child uses the new colour and size.
		assertEquals(0xFF112233, ((ColorDrawable) grid.getBackground()).getColor());
		TextView cell = (TextView) ((LinearLayout) grid.getAdapter().getView(0, null, grid)).getChildAt(1);
		assertEquals(0xFF0000FF, cell.getCurrentTextColor());
		// Spinner position 4 is expected to be stored as size "4".
		assertEquals(GeneralUtils.getFontSize("4"), cell.getTextSize(), 0.01f);
		assertEquals("2", GeneralValues.fontstyletree);
		assertEquals("1", GeneralValues.fontnamerich);
		assertEquals(0xFFFFFF00, GeneralValues.bgcolorrich);

		prefs = openPrefs();
		a = screen(prefs.get(), GeneralConst.PREF_APPEARANCE, EditAppearance.class);
		// Reopening shows the saved values.
		assertEquals(4, ((Spinner) a.findViewById(R.id.font_sizemain)).getSelectedItemPosition());
		assertEquals("#FF112233", ((EditText) a.findViewById(R.id.color_bgmain)).getText().toString());
	}

	@Test
	public void ownerChangesAreKeptAndShownInTheSettings() throws Exception {
		start(FAMILY);
		int[] ids = { R.id.edit_owner_name, R.id.edit_owner_adrs, R.id.edit_owner_phon, R.id.edit_owner_mail, R.id.edit_owner_urls, R.id.edit_owner_skyp };
		String[] values = { "Ivan Petrov", "Moscow", "+7 495 000", "ivan@example.org", "https://example.org", "ivan.p" };
		ActivityController<EditPreferences> prefs = openPrefs();
		EditOwner o = screen(prefs.get(), GeneralConst.PREF_OWNER, EditOwner.class);
		for (int i = 0; i < ids.length; i++) ((EditText) o.findViewById(ids[i])).setText(values[i]);
		o.findViewById(R.id.button_save).performClick();
		assertTrue(o.isFinishing());
		// Right after saving, the settings entry shows the owner's name as its title and the
		// address as its summary, before leaving the settings.
		assertEquals("Ivan Petrov", prefs.get().findPreference(GeneralConst.PREF_OWNER).getTitle());
		assertEquals("Moscow", prefs.get().findPreference(GeneralConst.PREF_OWNER).getSummary());
		back(prefs);
		// The shared owner fields hold the saved values once the main screen has resumed.
		assertEquals("ivan@example.org", GeneralValues.ownerMail);
		assertEquals("ivan.p", GeneralValues.ownerSkyp);

		prefs = openPrefs();
		o = screen(prefs.get(), GeneralConst.PREF_OWNER, EditOwner.class);
		// Reopening the owner screen fills every field with its saved value.
		for (int i = 0; i < ids.length; i++) assertEquals(values[i], ((EditText) o.findViewById(ids[i])).getText().toString());
	}

	@Test
	public void russianChosenInTheSettingsNamesTheMainScreenInRussianAndEnglishBringsEnglishBack() throws Exception {
		start(FAMILY);
		// language index, then the title's and the tree button's word
		for (String[] lang : new String[][] { { "2", "\u0421\u0435\u043c\u0435\u0439\u043d\u043e\u0435 \u0434\u0440\u0435\u0432\u043e", "\u0414\u0440\u0435\u0432\u043e" },
				{ "1", "Family Tree", "Tree" } }) {
			ActivityController<EditPreferences> prefs = openPrefs();
			click(prefs.get(), GeneralConst.PREF_APPELOCALE, Integer.parseInt(lang[0]));
			// Choosing a language closes the settings at once.
			assertTrue(prefs.get().isFinishing());
			back(prefs);
			// The main screen is expected to have started a fresh copy of itself, which is built
			// here from that intent.
			main = Robolectric.buildActivity(FamilyTreeActivityOrg.class, shadowOf(main.get()).getNextStartedActivity()).setup();
			shadowOf(Looper.getMainLooper()).idle();
			while (shadowOf(main.get()).getNextStartedActivity() != null);
			assertEquals("[3:0] " + lang[1], title());
			// The label next to the tree button is the second child of the button's parent.
			assertEquals(lang[2], ((TextView) ((ViewGroup) main.get().findViewById(R.id.button_tree).getParent()).getChildAt(1)).getText().toString());
		}
	}
}
