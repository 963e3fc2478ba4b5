package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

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

/** The HTML tree views' error list, menu and JPEG size, on the data of HtmlTreeViewsTest. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTreeActionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		dir = tmp.newFolder("tree");
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void unknownParentShowsTheErrorListInEveryWholeTreeView() throws Exception {
		FamilyTreeActivityOrg main = HtmlTreeViewsTest.startMain(dir, HtmlTreeViewsTest.row("Vera Lis", "Nobody", "", "Female"));
		for (int view = -1; view < 4; view++) {
			Intent intent = HtmlTreeViewsTest.clicked(main, view);
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			String page = HtmlTreeViewsTest.page(Robolectric.buildActivity(screen, intent).setup().get());
			String name = intent.getComponent().getShortClassName();
			assertTrue(name, page.contains("Vera Lis = <b>Parent not in the list - Nobody <i>???</i></b><br>"));
			assertFalse(name, page.contains("Boris Lis"));
		}
	}

	@Test
	public void personTreesSizeTheJpegByTheWidestBoxEachTime() throws Exception {
		HtmlTreeViewsTest.startMain(dir, "");
		GeneralValues.selectView = GeneralValues.listMans.indexOf("Ivan Petrov");
		for (Class<? extends Activity> view : java.util.Arrays.asList(TreePersonActivity.class, Tree3DPersonActivity.class, TreeUpPersonActivity.class)) {
			int[] widths = new int[2];
			for (int i = 0; i < 2; i++) {
				Robolectric.buildActivity(view, new Intent().putExtra("mans", "Ivan Petrov")).setup();
				widths[i] = GeneralValues.maxX;
			}
			assertEquals(view.getSimpleName(), widths[0], widths[1]);
			// The widest of Ivan, Olga, Petr starts at 30 + 2 * 23 px; 100 px of margin follow.
			if (view != TreeUpPersonActivity.class)
				assertEquals(view.getSimpleName(), 76 + 100, widths[0]);
		}
	}

	@Test
	public void menuSavesDrawsPrintsSendsAndShares() throws Exception {
		FamilyTreeActivityOrg main = HtmlTreeViewsTest.startMain(dir, "");
		ActivityController<TreeDownActivity> c = Robolectric.buildActivity(TreeDownActivity.class, HtmlTreeViewsTest.clicked(main, 0)).setup();
		String page = HtmlTreeViewsTest.page(c.get());
		ShadowActivity tree = shadowOf(c.get());

		// Save: FileBrowser picks the file; the screen is returned to before the result arrives.
		tree.clickMenuItem(104);
		Intent browse = tree.getNextStartedActivityForResult().intent;
		assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
		assertEquals(2, browse.getIntExtra("type", 0));
		File html = new File(dir, "saved.html");
		c.pause().stop().restart();
		tree.receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", html.getPath()));
		c.resume();
		HtmlTreeViewsTest.page(c.get());
		assertEquals(page, read(html));

		tree.clickMenuItem(118);
		browse = tree.getNextStartedActivityForResult().intent;
		assertEquals("branchall.jpg", browse.getStringExtra("temp"));
		File jpg = new File(dir, "saved.jpg");
		tree.receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file", jpg.getPath()));
		assertTrue(jpg.length() > 0);

		// Print hands a copy without the pictures to PrintDialogActivity.
		tree.clickMenuItem(113);
		Intent print = tree.getNextStartedActivity();
		assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
		assertEquals("file://" + GeneralValues.filePost, print.getDataString());
		String printed = read(new File(GeneralValues.filePost));
		assertEquals(1, HtmlTreeViewsTest.count(printed, "Boris Lis"));
		assertFalse(printed.contains("<img"));

		// Mail attaches the five pictures and the page, which names them by file name only.
		tree.clickMenuItem(114);
		Intent send = tree.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(6, streams.size());
		assertEquals(Uri.parse("file://" + GeneralValues.filePost), streams.get(5));
		assertTrue(read(new File(GeneralValues.filePost)).contains("src='empty.png'"));

		tree.clickMenuItem(111);
		Intent facebook = tree.getNextStartedActivity();
		assertEquals(MyFacebook.class.getName(), facebook.getComponent().getClassName());
		assertTrue(new File(facebook.getStringExtra("foto")).length() > 0);
		// Twitter and Instagram are not installed: their store pages open.
		tree.clickMenuItem(112);
		assertEquals("market://details?id=com.twitter.android", tree.getNextStartedActivity().getDataString());
		tree.clickMenuItem(119);
		assertEquals("market://details?id=com.instagram.android", tree.getNextStartedActivity().getDataString());
	}
}
