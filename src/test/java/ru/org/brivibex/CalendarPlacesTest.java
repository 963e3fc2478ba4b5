/*
 * Drives the main screen end to end under Robolectric. Each test writes a semicolon-separated
 * family file into a temporary folder and points the default-folder preference at it. It then
 * clicks a main-screen button and builds the screen that the click requested. The calendar tests
 * read the month grid through its adapter, take yellow cell backgrounds as marked birthdays, and
 * click days to read the persons listed. The places tests read the list rows and the map intents
 * that row clicks start.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The calendar and places jobs, started from the main screen's buttons on a data file. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPlacesTest {

	/**
	 * Gives each test a fresh folder, so every test's familytree.csv starts from its own rows.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Calendar now = Calendar.getInstance();
	/**
	 * Current month, 1-based as in the date strings; n is the following month, wrapping: m = 12
	 * gives 12 % 12 + 1 = 1.
	 */
	private final int m = now.get(Calendar.MONTH) + 1;
	private final int n = m % 12 + 1;

	@Before
	public void setUp() {
		// Background work of AsyncTasks runs inline on the calling thread, so the data file is
		// read before the test goes on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A static flag, so it is reset before each test builds the main screen.
		GeneralValues.runMain = false;
	}

	/** Row: birth; name; spouse; places of birth, death, living, burial. */
	private static String row(String birth, String name, String spouse, String pb, String pd, String pl, String pt) {
		// Birth lands in field 0, name in 2, birth place in 6, death place in 7, spouse in 8,
		// living place in 11 and burial place in 14, followed by three empty fields.
		return birth + ";;" + name + ";;;;" + pb + ";" + pd + ";" + spouse + ";;;" + pl + ";;;" + pt + ";;;\n";
	}

	/** Starts the main screen on the rows, clicks a button and starts the screen it asks for. */
	private Activity open(String csv, int button, Class<? extends Activity> screen, String... off) throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "familytree.csv").toPath(), csv.getBytes(StandardCharsets.UTF_8));
		// Each key in off is set false, and commit writes synchronously, so the main screen sees
		// the folder and switches when it is created.
		android.content.SharedPreferences.Editor ed = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath());
		for (String key : off)
			ed.putBoolean(key, false);
		ed.commit();
		FamilyTreeActivityOrg main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup().get();
		// Drains work posted during startup so the button acts on the loaded rows.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(button).performClick();
		// The button must use startActivityForResult; the assertion checks which screen it asked
		// for.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Days the calendar marks; also checks the month title and that day 1 sits under its weekday. */
	private List<Integer> marked(CalendarActivity cal, Calendar month) {
		assertEquals(GeneralValues.smonth[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR),
			((TextView) cal.findViewById(R.id.cal_month)).getText().toString());
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Grid index of day 1 after the seven leading cells, with Monday first: a Sunday
		// (DAY_OF_WEEK 1) gives (1 + 5) % 7 = 6, so day 1 sits at index 13.
		int first = 7 + (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		GridView grid = (GridView) cal.findViewById(R.id.cal_grid);
		assertEquals("1", grid.getAdapter().getItem(first));
		List<Integer> days = new ArrayList<Integer>();
		for (int d = 1; first + d - 1 < grid.getAdapter().getCount(); d++) {
			TextView cell = (TextView) grid.getAdapter().getView(first + d - 1, null, grid);
			// A marked day has a yellow ColorDrawable background; a cell whose background is not a
			// ColorDrawable would throw here.
			if (((ColorDrawable) cell.getBackground()).getColor() == Color.YELLOW)
				days.add(d);
		}
		return days;
	}

	private String chooseDay(CalendarActivity cal, int day) {
		GridView grid = (GridView) cal.findViewById(R.id.cal_grid);
		// Uses the screen's own GeneralValues.day1 offset rather than recomputing it, so this
		// helper relies on the screen's layout.
		grid.performItemClick(null, 7 + GeneralValues.day1 + day - 1, 0);
		return ((TextView) cal.findViewById(R.id.cal_day)).getText().toString();
	}

	@Test
	public void calendarMarksBirthdaysListsThePersonsAndStepsMonths() throws Exception {
		// Ivan's month is zero-padded while Anna's is not, so both forms must be marked.
		String ivan = String.format("05.%02d.1950", m);
		CalendarActivity cal = (CalendarActivity) open(row(ivan, "Ivan Petrov", "", "", "", "", "")
			+ row("7." + m + ".1960", "Anna Petrova", "", "", "", "", "")
			+ row(String.format("12.%02d.1970", n), "Olga Petrova", "", "", "", "", ""), R.id.button_caln, CalendarActivity.class);
		// Passes a clone because marked moves the calendar to day 1.
		assertEquals(List.of(5, 7), marked(cal, (Calendar) now.clone()));
		assertTrue(chooseDay(cal, 5).endsWith("\n\n" + ivan + " - Ivan Petrov\n"));
		// The persons follow a blank line; the second block holds Anna's line.
		assertEquals("7." + m + ".1960 - Anna Petrova", chooseDay(cal, 7).split("\n\n")[1].trim());

		Calendar c = (Calendar) now.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		cal.findViewById(R.id.cal_next).performClick();
		assertEquals(List.of(12), marked(cal, (Calendar) c.clone()));
		assertTrue(chooseDay(cal, 12).endsWith(" - Olga Petrova\n"));
		// One month before the current one: since n is m + 1, no row falls in it.
		c.add(Calendar.MONTH, -2);
		cal.findViewById(R.id.cal_prev).performClick();
		cal.findViewById(R.id.cal_prev).performClick();
		assertEquals(List.of(), marked(cal, c));
	}

	@Test
	public void onlyFullReadableBirthDatesAreMarked() throws Exception {
		// "MM.yyyy" reads as day 1 but is no full date; a two-digit year gives no date at all.
		CalendarActivity cal = (CalendarActivity) open(row(String.format("%02d.1950", m), "Ivan Petrov", "", "", "", "", "")
			+ row("3." + m + ".50", "Anna Petrova", "", "", "", "", ""), R.id.button_caln, CalendarActivity.class);
		assertEquals(List.of(), marked(cal, (Calendar) now.clone()));
		// Day 1 lists no person line, even though "MM.yyyy" reads as day 1.
		assertEquals(-1, chooseDay(cal, 1).indexOf(" - "));
	}

	@Test
	public void placesListEachPlaceWithItsPersonsAndOpenAMap() throws Exception {
		// A spouse entry carries the wedding date and a place with [lat|lon]; the place is counted
		// for both spouses.
		String wed = "\u00b110.06.1975\u00b1Kyiv, Ukraine[50.45|30.52]";
		GlobAllActivity glob = (GlobAllActivity) open(
			row("", "Ivan Petrov", "Anna Petrova" + wed, "Moscow [55.75|37.61]", "Tver", "", "")
			+ row("", "Anna Petrova", "Ivan Petrov" + wed, "Moscow", "", "Riga", ""),
			R.id.button_glob, GlobAllActivity.class, GeneralConst.PREF_MAPPLACED);
		ListView list = (ListView) glob.findViewById(R.id.glob_list);
		// With that preference off, Tver (Ivan's death place) is absent. Rows come sorted by name,
		// and "Moscow" without coordinates merges with the bracketed one.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Kyiv, Ukraine  50.45,30.52\nIvan Petrov, Anna Petrova", list.getAdapter().getItem(0));
		assertEquals("Moscow  55.75,37.61\nIvan Petrov, Anna Petrova", list.getAdapter().getItem(1));
		assertEquals("Riga\nAnna Petrova", list.getAdapter().getItem(2));
		list.performItemClick(null, 1, 0);
		Intent map = shadowOf(glob).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:55.75,37.61?q=55.75,37.61(Moscow)", map.getDataString());
		list.performItemClick(null, 2, 0);
		// A place without coordinates queries by name from geo:0,0.
		assertEquals("geo:0,0?q=Riga", shadowOf(glob).getNextStartedActivity().getDataString());
	}

	@Test
	public void placeTextKeepsBracketsThatAreNoCoordinates() throws Exception {
		GlobAllActivity glob = (GlobAllActivity) open(
			row("", "Ivan Petrov", "Anna Petrova\u00b11975:Olga Lis", "Pskov [old town]", "Tver", "", "[56.95|24.1]"),
			R.id.button_glob, GlobAllActivity.class);
		ListView list = (ListView) glob.findViewById(R.id.glob_list);
		// Anna is not listed, so the spouse's name alone adds no person to the place.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Pskov [old town]\nIvan Petrov", list.getAdapter().getItem(0));
		assertEquals("Tver\nIvan Petrov", list.getAdapter().getItem(1));
		// A burial place that is only coordinates keeps its bracket text as the name and still
		// gets the lat,lon suffix.
		assertEquals("[56.95|24.1]  56.95,24.1\nIvan Petrov", list.getAdapter().getItem(2));
		list.performItemClick(null, 0, 0);
		// Spaces and brackets are percent-encoded in the query.
		assertEquals("geo:0,0?q=Pskov%20%5Bold%20town%5D", shadowOf(glob).getNextStartedActivity().getDataString());
	}
}
