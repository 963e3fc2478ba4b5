/*
 * Checks FileBrowser both when built directly from an intent carrying type, mask, path and temp
 * extras and when a real screen starts it for a result. Each test gets a data folder with one
 * subfolder and files whose names vary in case and dots. Entries are read as the list's string
 * items and clicked by their text. Results are read from the activity's shadow as RESULT_OK plus
 * the EXT_FILE extra. The save-as test passes the browser's result back to the tree view through a
 * stop and restart before the written file is checked.
 */
package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** FileBrowser as GedcomImport (type 1), the tree views' save-as (type 2) and the folder setting (type 3) start it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("data");
		new File(dir, "sub").mkdir();
		// "z.jpg.bak" and the dotless "jpg" let the mask test show that only a real extension
		// after a dot matches.
		for (String name : new String[] { "tree.GED", "notes.txt", "x.JPG", "y.jpeg", "z.jpg.bak", "jpg" }) {
			new File(dir, name).createNewFile();
		}
		// Cleared so a browser opened with an explicit path is not affected by an earlier test's
		// start folder.
		GeneralValues.mainPath = "";
	}

	private FileBrowser open(int type, String[] mask, String path, String temp) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("mask", mask);
		intent.putExtra("path", path);
		intent.putExtra("temp", temp);
		return Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
	}

	private List<String> entries(FileBrowser fb) {
		ListView list = (ListView) fb.findViewById(R.id.files_list);
		List<String> names = new ArrayList<String>();
		// Entries are plain strings; folders carry a trailing separator and the way up is "[..]".
		for (int i = 0; i < list.getCount(); i++) names.add((String) list.getItemAtPosition(i));
		return names;
	}

	private void click(FileBrowser fb, String entry) {
		ListView list = (ListView) fb.findViewById(R.id.files_list);
		// An entry that is not listed gives index -1, so the click misses rather than failing
		// here.
		list.performItemClick(null, entries(fb).indexOf(entry), 0);
	}

	private String result(FileBrowser fb) {
		ShadowActivity s = shadowOf(fb);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		return s.getResultIntent().getExtras().getString(GeneralConst.EXT_FILE);
	}

	/** The browser started with the request the screen made. */
	private FileBrowser browser(Activity caller) {
		// Replays the exact request the calling screen made, so its type, mask and path are the
		// ones under test.
		return Robolectric.buildActivity(FileBrowser.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void gedcomImportOpensAnExistingFile() {
		GeneralValues.dlgPath = dir.getAbsolutePath();
		GedcomImport imp = Robolectric.buildActivity(GedcomImport.class).setup().get();
		imp.findViewById(R.id.button_proces).performClick();
		FileBrowser fb = browser(imp);
		// With type 1, one tap on a matching file finishes with its absolute path.
		click(fb, "tree.GED");
		assertEquals(new File(dir, "tree.GED").getAbsolutePath(), result(fb));
	}

	@Test
	public void treeViewSavesUnderTheNameInAChosenFolder() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		FamilyTreeActivityOrg main = HtmlTreeViewsTest.startMain(dir, "");
		GeneralValues.dlgPath = dir.getAbsolutePath();
		ActivityController<TreeDownActivity> c = Robolectric.buildActivity(TreeDownActivity.class, HtmlTreeViewsTest.clicked(main, 0)).setup();
		String page = HtmlTreeViewsTest.page(c.get());
		shadowOf(c.get()).clickMenuItem(104);
		FileBrowser fb = browser(c.get());
		// Tapping a folder entry enters it rather than finishing.
		click(fb, "sub" + File.separator);
		fb.findViewById(R.id.files_ok).performClick();
		// Mimics returning from the browser: the result is delivered while the view is stopped,
		// and the save happens once it resumes and its page is drawn again.
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(fb.getIntent(), shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
		c.resume();
		HtmlTreeViewsTest.page(c.get());
		assertEquals(page, new String(Files.readAllBytes(new File(dir, "sub/treedown.html").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void picksAFolderWithoutTrailingSeparator() {
		// The trailing separator is dropped from the returned folder.
		FileBrowser fb = open(3, new String[] { "" }, dir.getAbsolutePath() + File.separator, "");
		fb.findViewById(R.id.files_ok).performClick();
		assertEquals(dir.getAbsolutePath(), result(fb));
	}

	@Test
	public void cancelReturnsCanceled() {
		FileBrowser fb = open(1, new String[] { "jpg" }, dir.getAbsolutePath(), "");
		fb.findViewById(R.id.files_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fb).getResultCode());
		assertNull(shadowOf(fb).getResultIntent());
	}

	@Test
	public void maskAndTypeRules() {
		String up = "[..]";
		// Extensions match ignoring case and only after a dot; folders come first.
		FileBrowser fb = open(1, new String[] { "jpg", "JPEG" }, dir.getAbsolutePath(), "");
		// notes.txt, tree.GED, z.jpg.bak and jpg are filtered out; the folder is listed before the
		// files.
		assertEquals(Arrays.asList(up, "sub" + File.separator, "x.JPG", "y.jpeg"), entries(fb));
		assertEquals(View.GONE, fb.findViewById(R.id.files_ok).getVisibility());
		assertEquals(View.GONE, fb.findViewById(R.id.files_name).getVisibility());
		// Type 2 shows the name field with "temp"; a file tapped there only fills the name.
		fb = open(2, new String[] { "jpg" }, dir.getAbsolutePath(), "tree.jpg");
		click(fb, "x.JPG");
		assertEquals("x.JPG", ((EditText) fb.findViewById(R.id.files_name)).getText().toString());
		assertFalse(fb.isFinishing());
		// Mask {""} lists folders only; the way up leads to the parent; an empty path starts at mainPath.
		GeneralValues.mainPath = new File(dir, "sub").getAbsolutePath();
		fb = open(3, new String[] { "" }, "", "");
		// The empty subfolder shows only the way up.
		assertEquals(Arrays.asList(up), entries(fb));
		click(fb, up);
		// The parent lists only folders, so none of the data files appear.
		assertEquals(Arrays.asList(up, "sub" + File.separator), entries(fb));
	}
}
