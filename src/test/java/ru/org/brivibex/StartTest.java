/*
 * Runs the app's start under Robolectric: a preference points the default data folder at a
 * temporary folder, the manifest's launcher activity is built, and the test waits for it to start
 * the next activity and finish. The main screen is then built from that intent, and its grid,
 * title and the shared person lists are checked. The `main` field is set inside `start` and read
 * by each test afterwards. One test loads a three-person file with all-files access granted; the
 * other starts on an empty folder without that access.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.GridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start job: the launcher hands over to the main screen, which lists the persons of its data file. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FamilyTreeActivityOrg main;

	@Before
	public void setUp() {
		// AsyncTasks run on the calling thread, so data loading finishes inside setup and idle
		// rather than on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Whether the user has granted the app all-files access (Android 11 and later). */
	private static void allFilesAccess(int mode) {
		Application app = RuntimeEnvironment.getApplication();
		// The mode is set for this app's own uid and package, which is what the main screen's
		// access check reads.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
			app.getApplicationInfo().uid, app.getPackageName(), mode);
	}

	private GridView start(File dir) throws Exception {
		// `commit` writes synchronously, so the folder is stored before the launcher activity
		// reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath()).commit();
		// The launcher entry of the manifest, as Android starts it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = null;
		// Polls up to 100 times at 50 ms, about 5 seconds in all, because the splash hands over
		// later rather than during setup.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(splash.isFinishing());
		main = Robolectric.buildActivity(FamilyTreeActivityOrg.class, next).setup().get();
		// Runs the work posted to the main thread so the grid's adapter is filled before it is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) main.findViewById(R.id.gridView1);
	}

	@Test
	public void listsThePersonsOfTheDataFile() throws Exception {
		File dir = tmp.newFolder("tree");
		Files.write(new File(dir, "familytree.csv").toPath(), (
			"01.02.1950;;Ivan Petrov;;;Male;;;Anna Petrova\u00b110.06.1975\u00b1Moscow;;;;;;;;;\n"
			+ "03.04.1952;;Anna Petrova;;;Female;;;Ivan Petrov;;;;;;;;;\n"
			+ "05.06.1980;;Olga Petrova;Ivan Petrov;Anna Petrova;Female;;;;;;;;;;;;\n").getBytes(StandardCharsets.UTF_8));
		allFilesAccess(AppOpsManager.MODE_ALLOWED);
		GridView grid = start(dir);
		// access already granted: no settings screen opens
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("[3:0] " + main.getString(R.string.app_name), main.getTitle().toString());
		// The lists follow file order, so index 2 is the third row; its fourth field, the father,
		// is Ivan Petrov.
		assertEquals("Olga Petrova", GeneralValues.listMans.get(2));
		assertEquals("Ivan Petrov", GeneralValues.listFather.get(2));
	}

	@Test
	public void emptyFolderGetsADataFile() throws Exception {
		File dir = tmp.newFolder("empty");
		allFilesAccess(AppOpsManager.MODE_IGNORED);
		GridView grid = start(dir);
		// without all-files access the main screen asks for it
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		assertTrue(new File(dir, "familytree.csv").exists());
		// the picture the tree pages show for a person without a photo
		assertTrue(new File(dir, "empty.png").length() > 0);
		// The data file created in the empty folder holds no persons, so the grid is empty.
		assertEquals(0, grid.getAdapter().getCount());
	}
}
