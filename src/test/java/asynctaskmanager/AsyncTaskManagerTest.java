/*
 * Runs the load, save and sort tasks through their managers inside Robolectric and checks the
 * static person lists of GeneralValues afterwards. The AsyncTask executor is replaced with direct
 * calls, and idling the main looper delivers the completion callbacks, so each task has finished
 * before the next assertion. setUp replaces every public ArrayList field of GeneralValues and
 * resets the counters, because the lists are shared static state. Every manager gets
 * reported::add, so the size of reported shows how many tasks finished.
 */
package asynctaskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import asynctaskmanager.load.AsyncTaskLoadManager;
import asynctaskmanager.load.TaskLoading;
import asynctaskmanager.save.AsyncTaskSaveManager;
import asynctaskmanager.save.TaskSaveing;
import asynctaskmanager.sort.AsyncTaskSortManager;
import asynctaskmanager.sort.TaskSorting;
import ru.org.brivibex.GeneralValues;

/** The load, save and sort tasks run through their managers, as the main screen runs them. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskManagerTest {

	/**
	 * Gives each test its own folder for the CSV files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private final ArrayList<Object> reported = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		// Background steps run on the calling thread, so setupTask has done its work when it
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// As FamilyTreeActivityOrg.InitArrays: fresh person lists.
		for (Field f : GeneralValues.class.getFields())
			if (f.getType() == ArrayList.class) f.set(null, new ArrayList<String>());
		GeneralValues.numAsyncTask = 0;
		GeneralValues.selectView = -1;
	}

	/**
	 * Writes the text as UTF-8 to a new temporary file and loads it as the person base.
	 */
	private void load(String text) throws Exception {
		File csv = tmp.newFile();
		Files.write(csv.toPath(), text.getBytes(StandardCharsets.UTF_8));
		new AsyncTaskLoadManager(activity, reported::add).setupTask(new TaskLoading(activity.getResources(), csv.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sort(int item) {
		new AsyncTaskSortManager(activity, reported::add).setupTask(new TaskSorting(activity.getResources(), item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void csvLoadPadsShortLinesAndSavesTheSameFields() throws Exception {
		String full = "01.02.1900;03.04.1980;Ivanov Ivan;Ivanov Petr;Petrova Anna:Sidorova Olga;male;Moscow[55.7|37.6];"
				+ "Kiev;Petrova Maria\u00b101.05.1925\u00b1Tver:Smirnova Vera\u00b1\u00b1;Russian;engineer;Tula;+7 123;"
				+ "ivan@x.ru;Moscow cemetery;higher;orthodox;Ivanovy";
		// The blank line and the line of only separators add no person, while the three-field line
		// is kept and padded.
		load(full + "\n\n;;;;;;;;;;;;;;;;;\n1901;;Short Name\n");
		assertEquals(Arrays.asList("Ivanov Ivan", "Short Name"), GeneralValues.listMans);
		// The spouse field with its own separators is stored verbatim.
		assertEquals("Petrova Maria\u00b101.05.1925\u00b1Tver:Smirnova Vera\u00b1\u00b1", GeneralValues.listSpouse.get(0));
		assertEquals(Arrays.asList("Ivanovy", ""), GeneralValues.listFamily);

		File out = new File(tmp.getRoot(), "saved.csv");
		new AsyncTaskSaveManager(activity, reported::add).setupTask(new TaskSaveing(activity.getResources(), out.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		// The save writes 18 fields per person, so the short line gets its 15 trailing separators
		// and the dropped lines are gone.
		assertEquals(full + "\n1901;;Short Name;;;;;;;;;;;;;;;\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		// One report comes from the load and one from the save.
		assertEquals(2, reported.size());
	}

	@Test
	public void missingFileGivesNoPersons() {
		new AsyncTaskLoadManager(activity, reported::add).setupTask(
				new TaskLoading(activity.getResources(), new File(tmp.getRoot(), "none.csv").getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GeneralValues.listMans.isEmpty());
		// A missing file leaves the lists empty, yet the load still reports once.
		assertEquals(1, reported.size());
	}

	@Test
	public void sortByNameBirthAndDeathKeepsSelectedPerson() throws Exception {
		GeneralValues.format = "dd.MM.yyyy";
		GeneralValues.DateSeparate = ".";
		// Vera has no birth date, and Petr's birth date has only a month and a year.
		load(";01.01.1990;Vera\n12.03.1950;;anna\n30.01.1901;02.02.1960;Boris\n03.1948;;Petr\n");
		GeneralValues.selectView = 0;
		// Sorting by name ignores case, the death dates move with their persons, and the selection
		// follows Vera from index 0 to index 3.
		sort(0);
		assertEquals(Arrays.asList("anna", "Boris", "Petr", "Vera"), GeneralValues.listMans);
		assertEquals(Arrays.asList("", "02.02.1960", "", "01.01.1990"), GeneralValues.listDeath);
		assertEquals(3, (int) GeneralValues.selectView);
		sort(1);
		// By birth: 1901, March 1948, 1950, and Vera, who has no birth date, comes last.
		assertEquals(Arrays.asList("Boris", "Petr", "anna", "Vera"), GeneralValues.listMans);
		assertEquals(3, (int) GeneralValues.selectView);
		sort(2);
		// By death: Boris in 1960, Vera in 1990, then those without a death date.
		assertEquals(Arrays.asList("Boris", "Vera", "Petr", "anna"), GeneralValues.listMans);
		assertEquals(1, (int) GeneralValues.selectView);
		// a format with the year first reads a two-part date as year and month
		GeneralValues.format = "yyyy-MM-dd";
		GeneralValues.DateSeparate = "-";
		// The lists are cleared so the second load starts from no persons.
		for (ArrayList<String> list : TaskLoading.fieldLists()) list.clear();
		load("1950-03-12;;anna\n;;Vera\n1948-03;;Petr\n");
		sort(1);
		// With the year first, "1948-03" reads as March 1948, so Petr comes before anna's 1950 and
		// the undated Vera comes last.
		assertEquals(Arrays.asList("Petr", "anna", "Vera"), GeneralValues.listMans);
	}
}
