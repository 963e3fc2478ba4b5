/*
 * Robolectric tests drive the person-entry screen and check what it keeps or refuses. The screen
 * is either started directly with the shared name and gender lists as extras, or reached from the
 * main screen. Tests go through its sub-editors for name parts and places, its spouse and parent
 * choosers and its photo dialog, then check the result intent, the row appended to the data file
 * and the saved photo. setUp points the shared GeneralValues at a fresh temporary folder and runs
 * async tasks inline. The helpers click, idle the paused main looper, and hand results between
 * activities by hand, since Robolectric never launches the activities that are requested.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Adding a person: the entry screen with its name and place editors, and the rules of its input filters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonNewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() throws Exception {
		// AsyncTask bodies run synchronously on the calling thread, so file reads and writes are
		// done before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		dir = tmp.newFolder("tree");
		new File(dir, "foto").mkdirs();
		// Photos the screen saves are expected in this folder, named after the person, as the
		// first test checks.
		GeneralValues.fotoPath = dir + "/foto/";
		// GeneralValues fields are static and outlive a test, so each test resets them with fresh
		// mutable lists holding one known person.
		GeneralValues.listMans = new ArrayList<>(Arrays.asList("Ivan Petrov"));
		GeneralValues.listGender = new ArrayList<>(Arrays.asList("Male"));
	}

	private static void idle() {
		// Advances the paused main looper by 100 ms, running posted and delayed work due in that
		// span; every click helper calls it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private PersonNewActivity person() {
		// setup() runs create, start and resume, so the returned screen is ready for input.
		Intent intent = new Intent().putStringArrayListExtra("lstmans", GeneralValues.listMans)
			.putStringArrayListExtra("lstgend", GeneralValues.listGender);
		return Robolectric.buildActivity(PersonNewActivity.class, intent).setup().get();
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The next intent the activity started for a result with this action or class. */
	private static Intent request(Activity from, String what) {
		Intent i;
		// Skips started intents until one matches by action or by component class name; if none
		// matches, the queue runs dry, the call returns null and reading .intent fails the test.
		do {
			i = shadowOf(from).getNextStartedActivityForResult().intent;
		} while (!what.equals(i.getAction()) && (i.getComponent() == null || !what.equals(i.getComponent().getClassName())));
		return i;
	}

	private static <T extends Activity> T editor(Activity from, Class<T> c) {
		// The editor is built from the very intent the caller sent, so it sees the same extras a
		// real launch would give it.
		return Robolectric.buildActivity(c, request(from, c.getName())).setup().get();
	}

	/** Hands an editor's result back to the screen that started it. */
	private static void back(Activity from, Activity editor) {
		// A result is handed back only after the editor finished itself, so a save that did not
		// close the editor fails here.
		assertTrue(editor.isFinishing());
		// Passing the editor's launch intent lets receiveResult find the request code the caller
		// used, so the caller's onActivityResult takes the right branch.
		shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		idle();
	}

	/** Picks a name in the chooser a plus button opens. */
	private static void pick(Activity a, int button, String name) {
		click(a, button);
		// The chooser's content holds one ListView as its first child; every item equal to the
		// name is clicked, so an absent name clicks nothing.
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(list.getItemAtPosition(i)))
				list.performItemClick(null, i, i);
		idle();
	}

	private static String row(String name, String gender) {
		// Builds an 18-field row with only the name (third field) and gender (sixth field) filled:
		// 2 separators, name, 3 separators, gender, then 12 separators.
		return ";;" + name + ";;;" + gender + ";;;;;;;;;;;;\n";
	}

	@Test
	public void addFromMainScreenWritesRowAndPhoto() throws Exception {
		// Four people in the data file give the choosers parents and spouses to pick from.
		Files.write(new File(dir, "familytree.csv").toPath(), (row("Ivan Petrov", "Male") + row("Anna Petrova", "Female")
			+ row("Olga Lis", "Female") + row("Vera Orlova", "Female")).getBytes(StandardCharsets.UTF_8));
		// The default-folder preference makes the main screen open this folder.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath()).commit();
		FamilyTreeActivityOrg main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup().get();
		idle();
		click(main, R.id.button_list);
		PersonNewActivity p = editor(main, PersonNewActivity.class);

		click(p, R.id.button_fio);
		FIOActivity fio = editor(p, FIOActivity.class);
		text(fio, R.id.fio_surname, "Sidorov");
		text(fio, R.id.fio_given, "Boris");
		text(fio, R.id.fio_patronymic, "Ivanovich");
		// Each family name is typed and added with the plus button; the saved row joins them with
		// a colon as its last field.
		for (String family : new String[] { "Sidorov", "Orlov" }) {
			text(fio, R.id.fio_family, family);
			click(fio, R.id.fio_family_plus);
		}
		click(fio, R.id.button_save);
		back(p, fio);

		((Spinner) p.findViewById(R.id.edit_gender)).setSelection(1);
		text(p, R.id.edit_birth, "03.04.1960");
		text(p, R.id.edit_death, "05.06.2020");
		// a parent added between two spouses must not cost the first spouse its wedding
		pick(p, R.id.spouse_plus, "Olga Lis");
		text(p, R.id.edit_wedding, "01.06.1980");
		text(p, R.id.edit_placew, "Riga");
		pick(p, R.id.father_plus, "Ivan Petrov");
		pick(p, R.id.mother_plus, "Anna Petrova");
		// The second spouse gets a wedding date and place of its own; in the row each spouse
		// becomes name±date±place, and spouses are joined by colons.
		pick(p, R.id.spouse_plus, "Vera Orlova");
		text(p, R.id.edit_wedding, "02.02.1990");
		text(p, R.id.edit_placew, "Moscow");

		click(p, R.id.button_placeb);
		MapViewActivity map = editor(p, MapViewActivity.class);
		text(map, R.id.map_text, "Riga, Latvia");
		text(map, R.id.map_lat, "56.95");
		text(map, R.id.map_lon, "24.1");
		click(map, R.id.map_show);
		// The show button starts a geo: intent with lat,lon and the URL-encoded place text as the
		// label.
		assertEquals("geo:56.95,24.1?q=56.95,24.1(Riga%2C%20Latvia)", shadowOf(map).getNextStartedActivity().getDataString());
		click(map, R.id.button_save);
		back(p, map);
		// Reopening the place editor checks that the saved coordinates are passed back into it.
		click(p, R.id.button_placeb);
		assertEquals("24.1", text(editor(p, MapViewActivity.class), R.id.map_lon));

		File jpg = tmp.newFile("face.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// A real JPEG is written so that the picked URI points at data that can be decoded.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(p, R.id.imageView1);
		// Item 0 of the photo dialog leads to an ACTION_PICK request, answered below with the
		// file's URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(p).receiveResult(request(p, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		idle();

		click(p, R.id.button_save);
		assertTrue(p.isFinishing());
		// The result holds 18 extras, which back() hands to the main screen to append as a row.
		assertEquals(18, shadowOf(p).getResultIntent().getExtras().size());
		back(main, p);
		List<String> rows = Files.readAllLines(new File(dir, "familytree.csv").toPath(), StandardCharsets.UTF_8);
		// The birth place keeps its text plus [lat|lon], and the spouse field lists both weddings
		// in the order they were added.
		assertEquals("03.04.1960;05.06.2020;Sidorov Boris Ivanovich;Ivan Petrov;Anna Petrova;Male;Riga, Latvia[56.95|24.1];;"
			+ "Olga Lis\u00b101.06.1980\u00b1Riga:Vera Orlova\u00b102.02.1990\u00b1Moscow;;;;;;;;;Sidorov:Orlov", rows.get(rows.size() - 1));
		// The photo file takes the full name built from surname, given name and patronymic.
		assertTrue(new File(dir, "foto/Sidorov Boris Ivanovich.jpg").length() > 0);
	}

	@Test
	public void blankNameSavesNothing() {
		PersonNewActivity p = person();
		// A name of only spaces counts as blank, so the screen stays open.
		text(p, R.id.edit_mans, "  ");
		click(p, R.id.button_save);
		assertFalse(p.isFinishing());
	}

	@Test
	public void nameInTheListIsRefused() {
		PersonNewActivity p = person();
		// The lower-case name still matches the listed one, so the duplicate check ignores case;
		// the message is the resource text followed by the typed name.
		text(p, R.id.edit_mans, "ivan petrov");
		click(p, R.id.button_save);
		assertFalse(p.isFinishing());
		assertEquals(p.getString(R.string.msg_person_already_list) + "ivan petrov",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void removedPhotoOfThisVisitIsNotSaved() {
		PersonNewActivity p = person();
		text(p, R.id.edit_mans, "Lis Olga");
		click(p, R.id.icon_plus);
		// Item 2 leads to a camera capture request, answered with a thumbnail bitmap in the "data"
		// extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(p).receiveResult(request(p, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
			new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		click(p, R.id.icon_minus);
		// Removal is confirmed before saving, so this person gets no photo file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		click(p, R.id.button_save);
		assertTrue(p.isFinishing());
		assertFalse(new File(dir, "foto/Lis Olga.jpg").exists());
	}

	@Test
	public void dataFilterKeepsCoordinatesAndDropsSeparators() {
		PersonNewActivity p = person();
		// The place filter drops ;, CR, LF, : and ±, the separators of the row format, but keeps
		// the brackets and pipe that carry coordinates.
		text(p, R.id.edit_placeb, "Riga, Latvia[56.95|24.1];\r\n:\u00b1");
		assertEquals("Riga, Latvia[56.95|24.1]", text(p, R.id.edit_placeb));
	}

	@Test
	public void nameFilterAlsoDropsWhatAFileNameCannotHold() {
		PersonNewActivity p = person();
		// Besides the row separators, / \ " * ? < > | are removed; letters and spaces stay, giving
		// "LisOlga A B".
		text(p, R.id.edit_mans, "Lis/Olga\\ \"A*?\" <B>|:;\u00b1\n");
		assertEquals("LisOlga A B", text(p, R.id.edit_mans));
	}
}
