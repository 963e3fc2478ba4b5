package ru.org.brivibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.GridView;

import asynctaskmanager.tree.IProgressTracker;
import core.TreeBuildTask;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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

	/**
	 * Oleg lists himself among his fathers beside Ivan (the edit screen offers every man): he is
	 * shown once in the generations, and every tree view, HTML and picture, of the whole family
	 * and of Oleg as the edit screen opens it, shows him in either direction.
	 */
	@Test
	public void personListedAsHisOwnFatherIsShownInTheGenerationsAndEveryTree() throws Exception {
		FamilyTreeActivityOrg main = HtmlTreeViewsTest.startMain(dir, HtmlTreeViewsTest.row("Oleg Lis", "Ivan Petrov:Oleg Lis", "", "Male"));
		String page = HtmlTreeViewsTest.page(Robolectric.buildActivity(GenrAllActivity.class, HtmlTreeViewsTest.clicked(main, -1)).setup().get());
		assertEquals(1, HtmlTreeViewsTest.count(page, "Oleg Lis"));
		int oleg = GeneralValues.listMans.indexOf("Oleg Lis");
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, oleg, oleg);
		Activity edit = Robolectric.buildActivity(PersonEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		for (int up = 0; up < 2; up++)
			for (int format = 0; format < 2; format++)
				for (int view = 0; view < 4; view++) {
					GeneralValues.typeDirectTree = up;
					GeneralValues.typeFormatTree = format;
					Intent whole = HtmlTreeViewsTest.clicked(main, view);
					shadowOf(edit).clickMenuItem(GeneralConst.IDM_TREE);
					for (Intent tree : Arrays.asList(whole, shadowOf(edit).getNextStartedActivity()))
						assertTrue(tree.getComponent().getShortClassName() + " " + up, shows(tree, oleg));
				}
	}

	/** Opens a tree view: whether its page names person i, or its picture's layout holds i. */
	private static boolean shows(Intent view, int i) throws Exception {
		Class<? extends Activity> screen = Class.forName(view.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, view).create();
		// The 3D pictures lay out in onCreate and draw from onResume in a thread of their own.
		if (!screen.getSimpleName().startsWith("TreeG3D"))
			c.start().postCreate(null).resume().visible();
		Activity a = c.get();
		if (a.findViewById(R.id.webView1) != null)
			return HtmlTreeViewsTest.page(a).contains(GeneralValues.listMans.get(i));
		shadowOf(Looper.getMainLooper()).idle();
		if (a instanceof TreeGAllActivity)
			return (Integer) TreeGAllActivity.xs.get(i) != 0;
		boolean built = a instanceof TreeGDownActivity || a instanceof TreesGPersonActivity;
		Field f = (built ? TreeBuildTask.class : screen).getDeclaredField(a instanceof RingGAllActivity ? "allPeoples" : "aMans");
		f.setAccessible(true);
		return Pattern.compile("\\b" + i + "\\b").matcher(String.valueOf(f.get(built ? null : a))).find();
	}

	/** The whole-family branch and tree, and Ivan's branch and tree, as the main and edit screens open them. */
	private static List<Intent> views(FamilyTreeActivityOrg main) {
		GeneralValues.selectView = GeneralValues.listMans.indexOf("Ivan Petrov");
		Intent ivan = new Intent().putExtra("mans", "Ivan Petrov");
		return Arrays.asList(HtmlTreeViewsTest.clicked(main, 0), HtmlTreeViewsTest.clicked(main, 1),
			new Intent(ivan).setClass(main, TreePersonActivity.class), new Intent(ivan).setClass(main, TreeUpPersonActivity.class));
	}

	private static Activity open(Intent view) throws Exception {
		return Robolectric.buildActivity(Class.forName(view.getComponent().getClassName()).asSubclass(Activity.class), view).setup().get();
	}

	@Test
	public void jpegHoldsEveryBoxOfTheViewJustOpened() throws Exception {
		for (Intent view : views(HtmlTreeViewsTest.startMain(dir, ""))) {
			// the size another view left behind
			GeneralValues.maxX = GeneralValues.maxY = 5000;
			Matcher box = Pattern.compile("LEFT:(\\d+)px;TOP:(\\d+)px;WIDTH:180px;HEIGHT:60px").matcher(HtmlTreeViewsTest.page(open(view)));
			int right = 0, bottom = 0;
			while (box.find()) {
				right = Math.max(right, Integer.parseInt(box.group(1)) + 180);
				bottom = Math.max(bottom, Integer.parseInt(box.group(2)) + 60);
			}
			String name = view.getComponent().getShortClassName() + " " + right + "x" + bottom + " in " + GeneralValues.maxX + "x" + GeneralValues.maxY;
			assertTrue(name, right > 0 && right <= GeneralValues.maxX && GeneralValues.maxX <= right + 100);
			assertTrue(name, bottom <= GeneralValues.maxY && GeneralValues.maxY <= bottom + 100);
		}
	}

	private static byte[] bytes(Activity a, Uri uri) throws Exception {
		try (InputStream in = a.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void sendHandsItsFilesOverAsContentLinks() throws Exception {
		List<Intent> views = views(HtmlTreeViewsTest.startMain(dir, ""));
		for (Intent view : Arrays.asList(views.get(0), views.get(2))) {
			Activity tree = open(view);
			HtmlTreeViewsTest.page(tree);
			shadowOf(tree).clickMenuItem(114);
			Intent chooser = shadowOf(tree).getNextStartedActivity();
			// Android's steps before an intent leaves the app: a file:// link throws FileUriExposedException.
			StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
			StrictMode.initVmDefaults(tree.getApplicationInfo());
			try {
				chooser.migrateExtraStreamToClipData(tree);
				chooser.prepareToLeaveProcess(tree);
			} finally {
				StrictMode.setVmPolicy(policy);
			}
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// The pictures (empty.png for persons without a photo), then the page.
			ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			assertArrayEquals(Files.readAllBytes(new File(dir, "empty.png").toPath()), bytes(tree, streams.get(0)));
			assertArrayEquals(Files.readAllBytes(new File(GeneralValues.filePost).toPath()), bytes(tree, streams.get(streams.size() - 1)));
		}
	}

	/** A build that ends while its screen is turned tells a tracker attached afterwards that it is complete. */
	@Test
	public void buildFinishedDuringARotationTellsALateTrackerItIsComplete() throws Exception {
		FamilyTreeActivityOrg main = HtmlTreeViewsTest.startMain(dir, "");
		List<Runnable> builds = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(builds::add);
		for (int view = 0; view < 4; view++) {
			Object task = open(HtmlTreeViewsTest.clicked(main, view)).onRetainNonConfigurationInstance();
			builds.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
			int[] completed = {0};
			task.getClass().getMethod("setProgressTracker", IProgressTracker.class).invoke(task, new IProgressTracker() {
				public void onProgress(String message) { }
				public void onComplete() { completed[0]++; }
			});
			assertEquals(task.getClass().getSimpleName(), 1, completed[0]);
		}
	}

	@Test
	public void menuSharesAfterTheBuildIsCancelled() throws Exception {
		FamilyTreeActivityOrg main = HtmlTreeViewsTest.startMain(dir, "");
		// The builds wait, and no view has sized a picture yet, as on a fresh start.
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		GeneralValues.maxX = GeneralValues.maxY = 0;
		for (int view = 0; view < 4; view++) {
			Activity tree = open(HtmlTreeViewsTest.clicked(main, view));
			// Back on the progress dialog cancels the build.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(tree).clickMenuItem(119);
			assertEquals("market://details?id=com.instagram.android", shadowOf(tree).getNextStartedActivity().getDataString());
		}
		// The generations page, not drawn yet, gives no picture and so nothing to share.
		Activity genr = open(HtmlTreeViewsTest.clicked(main, -1));
		shadowOf(genr).clickMenuItem(119);
		assertNull(shadowOf(genr).getNextStartedActivity());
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

	private static Activity person(FamilyTreeActivityOrg main, Class<? extends Activity> view, String name) {
		GeneralValues.selectView = GeneralValues.listMans.indexOf(name);
		return Robolectric.buildActivity(view, new Intent(main, view).putExtra("mans", name)).setup().get();
	}

	/**
	 * Ivan's daughter Nina has children by Oleg, Pavel and Oleg again, his son Egor by Rita and Sofia;
	 * Roman, whose father is not in the list, was married to Anna and Olga and has no children.
	 */
	@Test
	public void personViewsGiveEachBoxItsOwnPlace() throws Exception {
		String rows = "";
		for (String p : new String[] {"Ilya Petrov;Ivan Petrov;;Male", "Nina Petrova;Ivan Petrov;;Female", "Egor Petrov;Ivan Petrov;;Male",
				"Pavel Gromov;;;Male", "Oleg Belov;;;Male", "Lev Belov;Oleg Belov;Nina Petrova;Male", "Mila Gromova;Pavel Gromov;Nina Petrova;Female",
				"Yan Belov;Oleg Belov;Nina Petrova;Male", "Sofia Kim;;;Female", "Rita Kim;;;Female", "Gleb Petrov;Egor Petrov;Rita Kim;Male",
				"Dina Petrova;Egor Petrov;Sofia Kim;Female"}) {
			String[] f = p.split(";");
			rows += HtmlTreeViewsTest.row(f[0], f[1], f[2], f[3]);
		}
		FamilyTreeActivityOrg main = HtmlTreeViewsTest.startMain(dir, rows + "1930;;Roman Sokolov;Fyodor Sokolov;;Male;;;Anna Lis:Olga Petrova;;;;;;;;;\n");
		GeneralValues.typeDirectTree = 0;
		// Each wife gets a row of her own in Roman's branch and 3D tree.
		for (Class<? extends Activity> view : Arrays.asList(TreePersonActivity.class, Tree3DPersonActivity.class)) {
			String page = HtmlTreeViewsTest.page(person(main, view, "Roman Sokolov"));
			assertTrue(view.getSimpleName(), HtmlTreeViewsTest.top(page, "Anna Lis") != HtmlTreeViewsTest.top(page, "Olga Petrova"));
		}
		// No two boxes of Ivan's tree in one place, on the page and in the picture.
		Set<String> places = new HashSet<String>();
		Pattern place = Pattern.compile("LEFT:(\\d+)px;TOP:\\d+px;WIDTH:180px");
		for (Matcher box = place.matcher(HtmlTreeViewsTest.page(person(main, TreeUpPersonActivity.class, "Ivan Petrov"))); box.find(); )
			assertTrue(box.group(), places.add(box.group()));
		TreeGUpPersonActivity picture = (TreeGUpPersonActivity) person(main, TreeGUpPersonActivity.class, "Ivan Petrov");
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> xs = GTreeViewsTest.upList(picture, "aX1"), ys = GTreeViewsTest.upList(picture, "aY1");
		places.clear();
		for (int i = 0; i < xs.size(); i++)
			assertTrue(i + "", places.add(xs.get(i) + "," + ys.get(i)));
		// Roman's tree opened next gets a JPEG of its own width.
		int right = 0;
		for (Matcher box = place.matcher(HtmlTreeViewsTest.page(person(main, TreeUpPersonActivity.class, "Roman Sokolov"))); box.find(); )
			right = Math.max(right, Integer.parseInt(box.group(1)) + 180);
		assertTrue(right + " in " + GeneralValues.maxX, right <= GeneralValues.maxX && GeneralValues.maxX <= right + 100);
		// Roman's ancestors' rings show his father's name.
		assertTrue(HtmlTreeViewsTest.page(person(main, RingPersonActivity.class, "Roman Sokolov")).contains("Fyodor Sokolov"));
	}
}
