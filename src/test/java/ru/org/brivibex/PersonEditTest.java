/*
 * Runs the person editor as it is reached from the main screen. A grid click makes the main screen
 * start the editor; the test builds the editor from that intent, works its fields and menu,
 * returns the editor's result to the main screen and reads the CSV the main screen rewrites. The
 * four-row tree holds two parents and two children, and the daughter's row fills all 18 columns,
 * so tests can check that unedited fields survive a save and that each view receives the right
 * ones. Native graphics mode lets a real JPEG be written and compared byte for byte.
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
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Editing a person from the main screen: save, rename, delete, and the person's views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonEditTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Columns are 0 birth, 1 death, 2 name, 3 father, 4 mother, 5 gender, 6 and 7 birth and death
	 * place, 8 spouses, and further fields up to 17; the place in column 14 carries coordinates in
	 * square brackets, split by a bar.
	 */
	private static final String OLGA = "05.06.1980;;Olga Petrova;Ivan Petrov;Anna Petrova;Female;Tver;;"
		+ "Boris Sidorov\u00b12005:Pavel Lis\u00b101.01.2010\u00b1Riga;Russian;Teacher;Moscow;123;o@p.ru;Tver cemetery[56.8|35.9];MSU;none;Petrova:Sidorova";

	private File dir;
	private FamilyTreeActivityOrg main;

	@Before
	public void setUp() throws Exception {
		// AsyncTask bodies run inline, so loads and saves end within the call that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		dir = tmp.newFolder("tree");
		Files.write(new File(dir, "familytree.csv").toPath(), (
			"01.02.1950;;Ivan Petrov;;;Male;;;Anna Petrova\u00b110.06.1975\u00b1Moscow;;;;;;;;;\n"
			+ "03.04.1952;;Anna Petrova;;;Female;;;Ivan Petrov\u00b110.06.1975\u00b1Moscow;;;;;;;;;\n"
			+ OLGA + "\n"
			+ "07.08.1982;;Petr Petrov;Ivan Petrov;Anna Petrova;Male;;;;;;;;;;;;\n").getBytes(StandardCharsets.UTF_8));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath()).commit();
		main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row on the main screen and starts the edit screen it asks for. */
	private PersonEditActivity open(int row) {
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, row, row);
		// The main screen only starts the editor; building the editor from the started intent
		// gives it the extras the main screen chose.
		return Robolectric.buildActivity(PersonEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private void save(PersonEditActivity p) {
		p.findViewById(R.id.button_save).performClick();
		idle();
		// A refused save leaves the screen open, which this assert catches.
		assertTrue(p.isFinishing());
		// The result goes back to the main screen with the editor's own intent, matching the
		// request the main screen made; the second idle lets the file rewrite finish.
		shadowOf(main).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
	}

	private List<String> rows() throws Exception {
		return Files.readAllLines(new File(dir, "familytree.csv").toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void editedDatesAndPlacesAreSavedWithTheOtherFieldsKept() throws Exception {
		PersonEditActivity p = open(2);
		text(p, R.id.edit_birth, "06.06.1981");
		text(p, R.id.edit_death, "01.01.2050");
		text(p, R.id.edit_placeb, "Riga, Latvia[56.95|24.1]");
		text(p, R.id.edit_placed, "Jurmala");
		((Spinner) p.findViewById(R.id.edit_spouse)).setSelection(1);
		// Choosing the second spouse fills the wedding field from that spouse's entry once the
		// looper runs the selection listener.
		idle();
		assertEquals("01.01.2010", ((EditText) p.findViewById(R.id.edit_wedding)).getText().toString());
		text(p, R.id.edit_wedding, "02.02.2011");
		text(p, R.id.edit_placew, "Sigulda");
		save(p);
		// Every field that was not typed into keeps its value. The first spouse entry, which had
		// only a date, is written back with an empty place, so it ends in a plus-minus sign.
		assertEquals("06.06.1981;01.01.2050;Olga Petrova;Ivan Petrov;Anna Petrova;Female;Riga, Latvia[56.95|24.1];Jurmala;"
			+ "Boris Sidorov\u00b12005\u00b1:Pavel Lis\u00b102.02.2011\u00b1Sigulda;Russian;Teacher;Moscow;123;o@p.ru;Tver cemetery[56.8|35.9];MSU;none;Petrova:Sidorova",
			rows().get(2));
	}

	@Test
	public void renamedParentIsRenamedInChildrenSpouseAndPhoto() throws Exception {
		File foto = new File(dir, "foto/Ivan Petrov.jpg");
		// A 40 by 30 JPEG, so the move can be checked against the exact bytes.
		try (FileOutputStream out = new FileOutputStream(foto)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		byte[] jpg = Files.readAllBytes(foto.toPath());
		PersonEditActivity p = open(0);
		// A name that differs from an existing person's only in letter case is refused, and save
		// leaves the screen open.
		text(p, R.id.edit_mans, "olga petrova");
		p.findViewById(R.id.button_save).performClick();
		assertFalse(p.isFinishing());
		text(p, R.id.edit_mans, "Ioann Petrov");
		save(p);
		List<String> rows = rows();
		// The new name appears in his own row, in the wife's spouse entry with its date and place
		// kept, and as father in both children's rows.
		assertEquals("Ioann Petrov", rows.get(0).split(";")[2]);
		assertEquals("Ioann Petrov\u00b110.06.1975\u00b1Moscow", rows.get(1).split(";")[8]);
		assertEquals("Ioann Petrov", rows.get(2).split(";")[3]);
		assertEquals("Ioann Petrov", rows.get(3).split(";")[3]);
		// The photo is moved to the new name with its bytes unchanged.
		assertFalse(foto.exists());
		assertArrayEquals(jpg, Files.readAllBytes(new File(dir, "foto/Ioann Petrov.jpg").toPath()));
	}

	@Test
	public void deleteRemovesThePerson() throws Exception {
		PersonEditActivity p = open(3);
		// Delete asks first; only the positive button finishes the editor, with result code 1.
		shadowOf(p).clickMenuItem(GeneralConst.IDM_DELE);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(p.isFinishing());
		assertEquals(1, shadowOf(p).getResultCode());
		shadowOf(main).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
		// One row fewer, and the name appears nowhere in the file.
		assertEquals(3, rows().size());
		assertFalse(String.join("\n", rows()).contains("Petr Petrov"));
	}

	@Test
	public void eachViewOpensOnThePerson() {
		PersonEditActivity p = open(2);
		// Opening the editor also stores its row in the static selection.
		assertEquals(2, (int) GeneralValues.selectView);
		// Screen class names by format (row) and by view kind (column); the ring view is the same
		// class in both formats.
		String[][] trees = {
			{ "TreePersonActivity", "TreeUpPersonActivity", "RingPersonActivity", "Tree3DPersonActivity" },
			{ "TreesGPersonActivity", "TreeGUpPersonActivity", "RingPersonActivity", "TreeG3DPersonActivity" } };
		for (int format = 0; format < 2; format++)
			for (int view = 0; view < 4; view++) {
				GeneralValues.typeFormatTree = format;
				GeneralValues.typeViewTree = view;
				// The names are passed as strings and completed with the package in started().
				Intent i = started(p, GeneralConst.IDM_TREE, trees[format][view]);
				assertEquals("Olga Petrova", i.getStringExtra("mans"));
			}

		Intent g = started(p, GeneralConst.IDM_GENR, GenrPersonActivity.class);
		// The -1 limit keeps empty trailing fields, so every column index is valid.
		String[] field = OLGA.split(";", -1);
		String[] key = { "birth", "death", "mans", "gender", "placeb", "placed", "nati", "occu", "placet", "educat", "relig", "familys" };
		// The column of each key, in the same order: for example, nati is column 9 and placet is
		// column 14.
		int[] at = { 0, 1, 2, 5, 6, 7, 9, 10, 14, 15, 16, 17 };
		for (int k = 0; k < key.length; k++)
			assertEquals(key[k], field[at[k]], g.getStringExtra(key[k]));
		assertEquals(Arrays.asList("Ivan Petrov"), g.getStringArrayListExtra("father"));
		assertEquals(Arrays.asList("Anna Petrova"), g.getStringArrayListExtra("mother"));
		// Spouses are split into three parallel lists of name, wedding date and place; an entry
		// with no place gives an empty string.
		assertEquals(Arrays.asList("Boris Sidorov", "Pavel Lis"), g.getStringArrayListExtra("lstspou"));
		assertEquals(Arrays.asList("2005", "01.01.2010"), g.getStringArrayListExtra("lstwedd"));
		assertEquals(Arrays.asList("", "Riga"), g.getStringArrayListExtra("lstplcw"));

		// Media folders are the tree folder, then the kind, then the person's name; the note is a
		// .txt file named after the person in the text folder.
		String name = dir.getAbsolutePath() + "/%s/Olga Petrova";
		assertEquals(String.format(name, "fotos"), started(p, GeneralConst.IDM_FOTO, PersonFotoActivity.class).getStringExtra("path"));
		assertEquals(String.format(name, "video"), started(p, GeneralConst.IDM_KINO, PersonKinoActivity.class).getStringExtra("path"));
		Intent f = started(p, GeneralConst.IDM_FILE, PersonFileActivity.class);
		assertEquals(String.format(name, "files"), f.getStringExtra("path"));
		assertEquals("Olga Petrova", f.getStringExtra("mans"));
		assertEquals(String.format(name, "text") + ".txt", started(p, GeneralConst.IDM_RICH, PersonRichActivity.class).getStringExtra("path"));
	}

	/** Clicks a menu item and returns the intent it started, after checking its screen. */
	private static Intent started(Activity a, int item, Object screen) {
		shadowOf(a).clickMenuItem(item);
		Intent i = shadowOf(a).getNextStartedActivity();
		// A Class is compared by its full name; a string is taken as a simple class name in this
		// package.
		assertEquals(screen instanceof Class ? ((Class<?>) screen).getName() : "ru.org.brivibex." + screen, i.getComponent().getClassName());
		return i;
	}
}
