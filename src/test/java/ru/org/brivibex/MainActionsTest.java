/*
 * Drives the main family-tree screen under Robolectric against a real CSV file in a temporary
 * folder. Each test writes rows with start(), builds and resumes the activity, calls its find,
 * sort, delete, rename, reminder or menu entry points, then reads back the rewritten file or the
 * shown views. Background tasks run inline and the main looper is idled after each action, so file
 * writes and list updates have finished before the asserts. The edit screen is never built here:
 * edit() only captures the intent the main screen sends, and onActivityResult is handed that
 * intent back as the editor's answer. The default time zone and the shared date format are static,
 * and one test changes them, so they are restored after every test.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TimerTask;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs: find, sort, delete and rename with their cascades, reminders, menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test object is built, before any test replaces the default zone, so
	 * tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private File dir;
	private ActivityController<FamilyTreeActivityOrg> controller;
	private FamilyTreeActivityOrg main;

	@Before
	public void setUp() throws Exception {
		// Runs each AsyncTask body at once on the calling thread, so a load or save started by the
		// screen has ended by the time the next line runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		dir = tmp.newFolder("tree");
	}

	@After
	public void tearDown() {
		// The reminder test installs its own default zone and gives the shared formatter that
		// zone; both are static, so without this reset later tests would read dates in the test
		// zone.
		TimeZone.setDefault(zone);
		GeneralUtils.DATE_FORMAT.setTimeZone(zone);
	}

	/**
	 * Builds one 18-field CSV line: field 0 is birth, 2 name, 3 father, 4 mother, 5 gender and 8
	 * the spouse list, and every other field is empty. For example, row("1.1.1950", "A", "", "",
	 * "Male", "") gives "1.1.1950;;A;;;Male" followed by twelve semicolons and a newline.
	 */
	private static String row(String birth, String name, String father, String mother, String gender, String spouse) {
		return birth + ";;" + name + ";" + father + ";" + mother + ";" + gender + ";;;" + spouse + ";;;;;;;;;\n";
	}

	/** Two parents, their daughter and her husband; Anna also stands first, middle and last in spouse lists. */
	private static String family(String b0, String b1, String b2, String b3) {
		// Spouse entries are split by colons and the parts of one entry (name, wedding date,
		// place) by the plus-minus sign; an entry may hold a name alone, or a name and a date
		// only.
		return row(b0, "Ivan Petrov", "", "", "Male", "Anna Petrova\u00b110.06.1975\u00b1Moscow:Maria Lis:Zoya Lis")
			+ row(b1, "Anna Petrova", "", "", "Female", "Ivan Petrov\u00b110.06.1975\u00b1Moscow")
			+ row(b2, "Olga Petrova", "Ivan Petrov", "Anna Petrova", "Female", "Vera Orlova:Anna Petrova:Boris Sidorov\u00b12005")
			+ row(b3, "Boris Sidorov", "", "", "Male", "Nina Lis:Olga Petrova\u00b12005:Anna Petrova\u00b11999");
	}

	/**
	 * Writes the CSV, points the default-directory preference at the folder and stores the extra
	 * preferences, which are given as key, value pairs. Reminders are switched on only when such
	 * pairs are passed. setup() takes the activity through create, start and resume, and the idle
	 * lets posted work finish before the test looks at the screen.
	 */
	private void start(String csv, String... prefs) throws Exception {
		Files.write(new File(dir, "familytree.csv").toPath(), csv.getBytes(StandardCharsets.UTF_8));
		android.content.SharedPreferences.Editor ed = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath());
		for (int i = 0; i < prefs.length; i += 2)
			ed.putString(prefs[i], prefs[i + 1]);
		ed.putBoolean(GeneralConst.PREF_REMINDERSWITCH, prefs.length > 0).commit();
		controller = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String[] csvRow(int i) throws Exception {
		// The -1 limit keeps trailing empty fields, so index 4 or 8 exists even when every later
		// column is empty.
		return Files.readAllLines(new File(dir, "familytree.csv").toPath(), StandardCharsets.UTF_8).get(i).split(";", -1);
	}

	private int csvSize() throws Exception {
		return Files.readAllLines(new File(dir, "familytree.csv").toPath(), StandardCharsets.UTF_8).size();
	}

	private File touch(String path) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/** Opens the edit screen on a row and returns the intent it was given. */
	private Intent edit(int index) {
		// editPerson works on the row held in this static selection, not on one passed to it.
		GeneralValues.selectView = index;
		main.editPerson();
		// Only the intent is taken; the edit screen it names is never created, so the test answers
		// for it through onActivityResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private void find(String text, int button) {
		// The find dialog is the latest dialog shown; typing into its field and clicking up or
		// down runs the search.
		main.FindSelect();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.find_text)).setText(text);
		d.findViewById(button).performClick();
	}

	@Test
	public void findGoesToFirstMatchFromTopOrBottom() throws Exception {
		start(family("01.02.1950", "03.04.1952", "05.06.1980", "07.08.1978"));
		// Searching down from the top matches despite the different letter case, so the first row
		// is chosen, its name is toasted and the dialog closes.
		find("PETROV", R.id.down_button);
		assertEquals(0, (int) GeneralValues.selectView);
		assertEquals("Ivan Petrov", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Searching up starts from the bottom: the last row holding the text is row 2, because row
		// 3 has no such name.
		find("petrov", R.id.up_button);
		assertEquals(2, (int) GeneralValues.selectView);
		// With no match the dialog stays open, and the toast joins the not-found text and the
		// searched word with " - ".
		find("Smirnov", R.id.down_button);
		assertEquals(main.getString(R.string.find_not_found) + " - Smirnov", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sortByNameShowsNewOrderAndNextSaveWritesIt() throws Exception {
		start(family("01.02.1950", "03.04.1952", "05.06.1980", "07.08.1978"));
		// About covers the main screen and is left again
		shadowOf(main).clickMenuItem(109);
		// Takes the screen through being covered and shown again, so the sort below runs on a
		// resumed, restored screen.
		controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
		main.SortSelect();
		// Item 0 of the sort list orders rows by name. The four names sort to Anna, Boris, Ivan,
		// Olga, and the two grid asserts check both ends of that order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		assertEquals("Anna Petrova", grid.getAdapter().getItem(0));
		assertEquals("Olga Petrova", grid.getAdapter().getItem(3));
		// the first cell drawn
		assertTrue(((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(1)).getText().toString().startsWith("Anna Petrova\n"));
		// Row 3 after sorting is the daughter. Handing her edit intent back unchanged as a
		// successful save makes the screen write the file, and the file rows now follow the sorted
		// order.
		main.onActivityResult(102, Activity.RESULT_OK, edit(3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Anna Petrova", csvRow(0)[2]);
		assertEquals("Boris Sidorov", csvRow(1)[2]);
		assertEquals("Olga Petrova", csvRow(3)[2]);
	}

	@Test
	public void deleteRemovesFilesAndEveryReference() throws Exception {
		// A photo, a note and a photo folder are made for the mother before start, so delete has
		// one file of each kind to remove.
		File foto = touch("foto/Anna Petrova.jpg"), text = touch("text/Anna Petrova.txt"), fotos = touch("fotos/Anna Petrova/a.jpg");
		start(family("01.02.1950", "03.04.1952", "05.06.1980", "07.08.1978"));
		GeneralValues.selectView = 1;
		// Deletes the row in the static selection, row 1, but only after the dialog's positive
		// button is clicked.
		main.DeleDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The photo folder itself must be gone, not just the picture inside it.
		assertFalse(foto.exists() || text.exists() || fotos.getParentFile().exists());
		assertEquals(3, csvSize());
		// Her entry was first in the father's spouse list, in the middle of the daughter's and
		// last in the husband's. At each position the entry is removed together with its colon,
		// and the daughter's mother field is emptied.
		assertEquals("Maria Lis:Zoya Lis", csvRow(0)[8]);
		assertEquals("", csvRow(1)[4]);
		assertEquals("Vera Orlova:Boris Sidorov\u00b12005", csvRow(1)[8]);
		assertEquals("Nina Lis:Olga Petrova\u00b12005", csvRow(2)[8]);
		// the edit screen's delete of the last row moves the selection up
		edit(2);
		// Result code 1 is what the edit screen returns for a delete. The row goes at once, before
		// the looper is idled, and because row 2 was the last row the selection drops to 1.
		main.onActivityResult(102, 1, null);
		assertEquals(2, csvSize());
		assertEquals(1, (int) GeneralValues.selectView);
		shadowOf(Looper.getMainLooper()).idle();
		// The first number in the title is now the new row count.
		assertEquals("[2:2] " + main.getString(R.string.app_name), main.getTitle().toString());
	}

	@Test
	public void renameMovesFilesAndEveryReference() throws Exception {
		touch("text/Anna Petrova.txt");
		touch("fotos/Anna Petrova/a.jpg");
		start(family("01.02.1950", "03.04.1952", "05.06.1980", "07.08.1978"));
		// The edit intent with a new name in "mans" acts as a save in which only the name changed.
		Intent result = edit(1).putExtra("mans", "Anna Sidorova");
		main.onActivityResult(102, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		// The note file is renamed and the photo folder is moved with its content; the old note is
		// gone.
		assertTrue(new File(dir, "text/Anna Sidorova.txt").exists() && new File(dir, "fotos/Anna Sidorova/a.jpg").exists());
		assertFalse(new File(dir, "text/Anna Petrova.txt").exists());
		// Spouse entries keep their date and place parts after the name is replaced, whether the
		// entry stands first, in the middle or last; the child's mother field changes too.
		assertEquals("Anna Sidorova\u00b110.06.1975\u00b1Moscow:Maria Lis:Zoya Lis", csvRow(0)[8]);
		assertEquals("Anna Sidorova", csvRow(1)[2]);
		assertEquals("Anna Sidorova", csvRow(2)[4]);
		assertEquals("Vera Orlova:Anna Sidorova:Boris Sidorov\u00b12005", csvRow(2)[8]);
		assertEquals("Nina Lis:Olga Petrova\u00b12005:Anna Sidorova\u00b11999", csvRow(3)[8]);
	}

	@Test
	public void reminderAtChosenHourNotifiesBirthdaysWithinTheDays() throws Exception {
		// a fixed zone in which it is now half a minute past a full hour
		long t0 = System.currentTimeMillis();
		int offset = zone.getOffset(t0);
		// Shifts the offset so that local time is 30 seconds past a full hour. For example, if
		// local time is 1,000,000 ms into an hour, floorMod(30000 - 1000000, 3600000) is
		// 2,630,000, and the sum 3,630,000 is again 30,000 ms past an hour.
		offset += (int) Math.floorMod(30000 - (t0 + offset), 3600000L);
		// A SimpleTimeZone has no daylight saving, so the offset stays as set for the whole test.
		TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
		Calendar c = Calendar.getInstance();
		// Days left in the month, capped at 3, so today plus days never crosses into the next
		// month; on the last day of a month days is 0.
		int days = Math.min(3, c.getActualMaximum(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH));
		String[] births = new String[4];
		// Row 0 gets today, row 1 the last day inside the window, row 2 one day past it and row 3
		// yesterday; only rows 0 and 1 should be reminded of.
		int[] shift = {0, days, days + 1, -1};
		for (int i = 0; i < 4; i++) {
			Calendar b = Calendar.getInstance();
			b.add(Calendar.DAY_OF_MONTH, shift[i]);
			// one-digit day and month, as the GEDCOM import writes them; leap years for 29 February
			births[i] = b.get(Calendar.DAY_OF_MONTH) + "." + (b.get(Calendar.MONTH) + 1) + "." + (1952 + 4 * i);
		}
		// a range as the GEDCOM import writes it is no date to remind of
		births[3] = "between " + births[3] + " and 1970";
		// The reminder window and hour are set to the current values, so the timer task's hour
		// check matches now.
		start(family(births[0], births[1], births[2], births[3]),
			GeneralConst.PREF_REMINDERDAY, "" + days,
			GeneralConst.PREF_REMINDERHOUR, "" + c.get(Calendar.HOUR_OF_DAY));
		// the same half minute past the hour again, however long the start took
		TimeZone.setDefault(new SimpleTimeZone(offset - (int) (System.currentTimeMillis() - t0), "test"));
		// The shared formatter keeps the zone it was given earlier, so it must be given the new
		// one as well.
		GeneralUtils.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
		// Runs the reminder check once by hand, then stops the timer so it cannot fire again while
		// the looper is idled.
		main.mTimerTask.run();
		main.stopTimerTask();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Two notifications, with ids 0 and 1, one for each birthday in the window; id 1 carries
		// the mother's birthday, with her birth date before her name. Yesterday's birthday, given
		// as a range, and the day past the window produce none.
		assertEquals(2, all.size());
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(main.getString(R.string.birthday_label), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(births[1] + " - Anna Petrova", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's channel must exist in the manager.
		assertTrue(nm.getNotificationChannel(n.getChannelId()) != null);
		assertTrue(shadowOf(nm).getNotification(0) != null);
		// a rotation ends the old screen's reminder timer; the new screen runs its own
		controller.recreate();
		// main still refers to the old activity, whose timer was cancelled, and java.util.Timer
		// throws IllegalStateException when a cancelled timer is asked to schedule.
		assertThrows(IllegalStateException.class, () -> main.mTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void menuShowsTitleAndOpensAboutFeedbackAndExits() throws Exception {
		start(family("01.02.1950", "03.04.1952", "05.06.1980", "07.08.1978"));
		// Right after start, the title shows the row count, 4, and 0 as its second number.
		assertEquals("[4:0] " + main.getString(R.string.app_name), main.getTitle().toString());
		shadowOf(main).clickMenuItem(109);
		assertEquals(InfoDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Item 115 starts a view of the app_market address, and item 110 finishes the screen.
		shadowOf(main).clickMenuItem(115);
		assertEquals(main.getString(R.string.app_market), shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main).clickMenuItem(110);
		assertTrue(main.isFinishing());
	}
}
