package ru.org.brivibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import core.TreeBuildTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The bitmap ("G") tree views on a three-generation family, started as the main screen and the
 * edit screen start them; a PNG of each goes to the build folder (target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GTreeViewsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FamilyTreeActivityOrg main;

	private static String row(String birth, String death, String name, String father, String mother, String gender, String spouse) {
		return birth + ";" + death + ";" + name + ";" + father + ";" + mother + ";" + gender + ";;;" + spouse + ";;;;;;;;;\n";
	}

	/**
	 * 0 Ivan + 1 Anna (roots) have 2 Olga and 5 Petr; Olga + 3 Boris (root) have 4 Pavel.
	 */
	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		File dir = tmp.newFolder("tree");
		String csv = row("01.02.1930", "03.04.1990", "Ivan Petrov", "", "", "Male", "Anna Petrova")
			+ row("05.06.1932", "", "Anna Petrova", "", "", "Female", "Ivan Petrov")
			+ row("07.08.1955", "", "Olga Petrova", "Ivan Petrov", "Anna Petrova", "Female", "Boris Sidorov")
			+ row("09.10.1953", "", "Boris Sidorov", "", "", "Male", "Olga Petrova")
			+ row("11.12.1980", "", "Pavel Sidorov", "Boris Sidorov", "Olga Petrova", "Male", "")
			+ row("13.01.1958", "", "Petr Petrov", "Ivan Petrov", "Anna Petrova", "Male", "");
		Files.write(new File(dir, "familytree.csv").toPath(), csv.getBytes(StandardCharsets.UTF_8));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath()).commit();
		main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the main screen's tree button for bitmap view n and returns the screen it starts. */
	private Intent treeButton(int view) {
		GeneralValues.typeFormatTree = 1;
		GeneralValues.typeViewTree = view;
		main.findViewById(R.id.button_tree).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int view) throws Exception {
		Intent intent = treeButton(view);
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return a;
	}

	/** The edit screen starts the person views with the name and GeneralValues.selectView. */
	private <T extends Activity> T person(Class<T> screen, int index) {
		GeneralValues.selectView = index;
		Intent intent = new Intent().putExtra("mans", GeneralValues.listMans.get(index));
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return a;
	}

	private static Bitmap shown(Activity a) {
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	private static void save(Bitmap b, String name) throws Exception {
		// Beside test-classes, in the build folder.
		File dir = new File(GTreeViewsTest.class.getResource("/com/android/tools/test_config.properties").toURI()).getParentFile()
			.getParentFile().getParentFile().getParentFile().getParentFile();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Whether a pixel of the colour lies within r of (x, y). */
	private static boolean near(Bitmap b, int x, int y, int r, int color) {
		for (int i = x - r; i <= x + r; i++)
			for (int j = y - r; j <= y + r; j++)
				if (b.getPixel(i, j) == color) return true;
		return false;
	}

	/** The text as a filled (not hollow) paint of this size and colour draws it at (x, y). */
	private static void assertFilledText(Bitmap b, String text, float x, float y, int size, int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(size);
		Bitmap ref = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(ref);
		c.drawColor(Color.WHITE);
		c.drawText(text, x, y, p);
		int inked = 0;
		for (int i = (int) x - 1; i < x + p.measureText(text) + 1; i++)
			for (int j = (int) y - size; j < y + 4; j++) {
				assertEquals(text + " at " + i + "," + j, ref.getPixel(i, j), b.getPixel(i, j));
				if (ref.getPixel(i, j) != Color.WHITE) inked++;
			}
		assertTrue(inked > 10);
	}

	private static final int ORANGE = 0xffff8000;

	/** A solid orange photo for Olga, whose box hangs by a link curve. */
	private static void olgaPhoto() throws Exception {
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(ORANGE);
		try (FileOutputStream out = new FileOutputStream(GeneralValues.fotoPath + "Olga Petrova.jpg")) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void treeGAllLaysOutGroupsAndDrawsBoxesAndLinks() throws Exception {
		TreeGAllActivity a = open(1);
		// Roots alternate left and right (Ivan, Anna, Boris); children 110 and then 210 further out, 95 lower.
		assertEquals(Arrays.asList(450, 720, 340, 442, 332, 130), TreeGAllActivity.xs);
		assertEquals(Arrays.asList(10, 10, 105, 200, 295, 105), TreeGAllActivity.ys);
		List<String> lines = new ArrayList<String>();
		for (Object l : TreeGAllActivity.lines) lines.add(Arrays.toString((int[]) l));
		// Links between groups (Anna's side, Olga to her son in Boris's group) are the selected ones.
		assertEquals(Arrays.asList("[1, 2, 1]", "[2, 4, 1]", "[1, 5, 1]", "[0, 2, 0]", "[0, 5, 0]", "[3, 4, 0]"), lines);
		assertEquals(6, TreeGAllActivity.boxes.size());
		Bitmap b = shown(a);
		save(b, "gtree_all.png");
		assertEquals(850, b.getWidth());
		assertEquals(Color.GREEN, b.getPixel(340 - 90, 105 + 35));
		assertTrue(near(b, 395, 92, 1, Color.MAGENTA));
		assertTrue(near(b, 530, 92, 1, Color.CYAN));
		assertFilledText(b, "Olga", 340 - 90 + 8, 105 + 15, 12, Color.MAGENTA);
		assertFilledText(b, "(01.02.1930-03.04.1990)", 450 - 90 + 8, 10 + 60, 12, Color.CYAN);
	}

	@Test
	public void treeGDownDrawsEveryRootsBranchSideBySide() throws Exception {
		olgaPhoto();
		TreeGDownActivity a = open(0);
		// Ivan's branch from x 10, Anna's next to its rightmost box (Boris 223), Boris's next to Olga 636.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 1, 0, 2, 3, 4, 5, 3, 2, 4), TreeBuildTask.aMans);
		assertEquals(Arrays.asList(10, 200, 33, 223, 56, 33, 423, 613, 446, 636, 469, 446, 836, 1026, 859), TreeBuildTask.aX1);
		assertEquals(Arrays.asList(10, 10, 95, 95, 180, 265, 10, 10, 95, 95, 180, 265, 10, 10, 95), TreeBuildTask.aY1);
		assertEquals(Arrays.asList(-1, -1, 0, -1, 2, 0, -1, -1, 6, -1, 8, 6, -1, -1, 12), TreeBuildTask.aLink);
		Bitmap b = shown(a);
		save(b, "gtree_down.png");
		assertEquals(Color.GREEN, b.getPixel(836, 45));
		assertFilledText(b, "Sidorov", 859 + 69, 95 + 30, 12, Color.CYAN);
		// Olga's photo, after the curve to her box, is not faded
		assertEquals(ORANGE, b.getPixel(33 + 32, 95 + 32));
		// In Boris's branch Pavel hangs by a curve from below Boris's box (midway at 840, 87).
		assertTrue(b.getPixel(840, 87) != Color.WHITE || b.getPixel(840, 88) != Color.WHITE);
	}

	@Test
	public void ringGAllWritesEveryRootsNamesFilled() throws Exception {
		RingGAllActivity a = open(2);
		Bitmap b = shown(a);
		save(b, "gtree_ring.png");
		// Anna, the second root with three generations, is centred at (175, 575).
		Paint p = new Paint();
		p.setTextSize(14);
		Rect bounds = new Rect();
		p.getTextBounds("Anna", 0, 4, bounds);
		assertFilledText(b, "Anna", 175 - p.measureText("Anna") / 2, 575 + bounds.height() / 2.0f, 14, Color.MAGENTA);
		assertTrue(near(b, 175 + 140, 575, 2, Color.GREEN));
		// Boris, the last root with two generations, is centred at (140, 890); his ring ends at 995.
		assertTrue(near(b, 140, 890 + 105, 2, Color.GREEN));

		// With every person deleted there is no ring: the screen opens with nothing drawn.
		Files.write(new File(tmp.getRoot(), "tree/familytree.csv").toPath(), new byte[0]);
		GeneralValues.runMain = false;
		main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup().get();
		idle();
		assertEquals(0, GeneralValues.listMans.size());
		assertEquals(null, ((ImageView) open(2).findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void ringGAllTurnedBeforeItsBuildRanKeepsOneRingSetPerRoot() throws Exception {
		List<Runnable> builds = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(builds::add);
		RingGAllActivity turned = Robolectric.buildActivity(RingGAllActivity.class, treeButton(2)).setup().recreate().get();
		for (Runnable build : builds) {
			build.run();
			idle();
		}
		Field f = RingGAllActivity.class.getDeclaredField("allPeoples");
		f.setAccessible(true);
		// Ivan's, Anna's and Boris's rings, once each
		assertEquals(3, ((List<?>) f.get(turned)).size());
	}

	@SuppressWarnings("unchecked")
	static List<Integer> upList(TreeGUpPersonActivity a, String name) throws Exception {
		Field f = TreeGUpPersonActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (List<Integer>) f.get(a);
	}

	@Test
	public void treeGUpPersonHoldsEveryBoxEachOpeningAndWritesNamesFilled() throws Exception {
		olgaPhoto();
		Bitmap b = null;
		TreeGUpPersonActivity a = null;
		// Ivan turned upward (his row at the bottom), then Ivan, his wife Anna and Ivan again
		for (int[] open : new int[][] {{0, 1}, {0, 0}, {1, 0}, {0, 0}}) {
			int person = open[0];
			GeneralValues.typeDirectTree = open[1];
			a = person(TreeGUpPersonActivity.class, person);
			b = shown(a);
			List<Integer> xs = upList(a, "aX1"), ys = upList(a, "aY1");
			for (int i = 0; i < xs.size(); i++)
				assertTrue(person + ": box " + i, xs.get(i) + 200 <= b.getWidth() && ys.get(i) + 70 <= b.getHeight());
			int olga = upList(a, "aMans").indexOf(2);
			assertEquals(ORANGE, b.getPixel(xs.get(olga) + 32, ys.get(olga) + 32));
		}
		save(b, "gtree_up_person.png");
		assertFilledText(b, "Ivan", upList(a, "aX1").get(0) + 69, upList(a, "aY1").get(0) + 15, 12, Color.CYAN);
	}

	@Test
	public void treesGPersonDrawsTheBranchWithItsLinks() throws Exception {
		TreesGPersonActivity a = person(TreesGPersonActivity.class, 0);
		// Ivan, Anna beside him; Olga (Boris beside her) 23 right and a row lower, Pavel below her, then Petr.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), TreesGPersonActivity.personIds);
		assertEquals(Arrays.asList(120, 310, 143, 333, 166, 143), TreesGPersonActivity.pointX);
		assertEquals(Arrays.asList(45, 45, 130, 130, 215, 300), TreesGPersonActivity.pointY);
		Bitmap b = shown(a);
		save(b, "gtree_person.png");
		// Ivan's own links are the selected (cyan) ones, Olga's to Pavel magenta.
		assertTrue(near(b, 131, 122, 1, Color.CYAN));
		assertTrue(near(b, 154, 207, 1, Color.MAGENTA));
		assertFilledText(b, "Pavel", 76 + 8, 215 + 15, 12, Color.CYAN);
		shadowOf(a).clickMenuItem(R.id.menu_twit);
		assertEquals("market://details?id=com.twitter.android", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** Runs a 3D view's frame drawing on a bitmap (its SurfaceView has no surface here). */
	private static Bitmap draw3D(Object renderView, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLACK);
		Method m = renderView.getClass().getDeclaredMethod("drawTree3D", Canvas.class);
		m.setAccessible(true);
		m.invoke(renderView, c);
		save(b, name);
		return b;
	}

	private static boolean has(Bitmap b, int color) {
		for (int i = 0; i < b.getWidth(); i++)
			for (int j = 0; j < b.getHeight(); j++)
				if (b.getPixel(i, j) == color) return true;
		return false;
	}

	@Test
	public void treeG3DAllLabelsEveryWalkedPerson() throws Exception {
		Intent intent = treeButton(3);
		TreeG3DAllActivity a = Robolectric.buildActivity(TreeG3DAllActivity.class, intent).create().get();
		// Ivan's, Anna's and Boris's descendants in walk order, up to the last one (Pavel).
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 1, 0, 2, 3, 4, 5, 3, 2, 4), a.II.subList(0, 15));
		assertEquals(-1, (int) a.II.get(15));
		Bitmap b = draw3D(a.renderView, "gtree_3d_all.png");
		assertTrue(has(b, Color.CYAN));
		assertTrue(has(b, Color.MAGENTA));
	}

	@Test
	public void treeG3DPersonLabelsTheWholeBranch() throws Exception {
		GeneralValues.selectView = 0;
		Intent intent = new Intent().putExtra("mans", "Ivan Petrov");
		TreeG3DPersonActivity a = Robolectric.buildActivity(TreeG3DPersonActivity.class, intent).create().get();
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, -1), a.personIds.subList(0, 7));
		Bitmap b = draw3D(a.renderView, "gtree_3d_person.png");
		assertTrue(has(b, Color.CYAN));
	}

	@Test
	public void longPressMenuSavesPrintsSendsAndShares() throws Exception {
		TreeGAllActivity a = open(1);
		ImageView image = (ImageView) a.findViewById(R.id.imageView1);
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Released after a second, the press opens the options menu and is not handled further.
		assertFalse(image.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0)));

		shadowOf(a).clickMenuItem(R.id.menu_jpeg);
		Intent browse = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
		assertArrayEquals(new String[] { "jpg" }, browse.getStringArrayExtra("mask"));
		File jpg = new File(tmp.getRoot(), "chosen.jpg");
		a.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("file", jpg.getPath()));
		assertEquals(850, BitmapFactory.decodeFile(jpg.getPath()).getWidth());

		shadowOf(a).clickMenuItem(R.id.menu_prin);
		Intent print = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
		assertEquals("file://" + GeneralValues.fileJpeg, print.getDataString());
		assertTrue(new File(GeneralValues.fileJpeg).exists());

		shadowOf(a).clickMenuItem(R.id.menu_send);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("androidx.multidex.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

		shadowOf(a).clickMenuItem(R.id.menu_inst);
		assertEquals("market://details?id=com.instagram.android", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a).clickMenuItem(R.id.menu_twit);
		assertEquals("market://details?id=com.twitter.android", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a).clickMenuItem(R.id.menu_face);
		Intent face = shadowOf(a).getNextStartedActivity();
		assertEquals(MyFacebook.class.getName(), face.getComponent().getClassName());
		assertEquals(GeneralValues.fileJpeg, face.getStringExtra("foto"));
	}

	/**
	 * With Instagram installed and a media store that takes no image, the share starts without a
	 * stream: the bitmap branch and tree through their menus, and the generations (whole family and
	 * person) and the person branch, whose JPEG needs a drawn page, with a picture at hand.
	 */
	@Test
	public void instagramShareGoesWithoutAStreamWhenTheMediaStoreTakesNoImage() throws Exception {
		MenuScreensTest.install(main, "com.instagram.android");
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		List<Activity> views = new ArrayList<Activity>(Arrays.asList(open(0), open(1)));
		for (Activity a : views)
			shadowOf(a).clickMenuItem(R.id.menu_inst);
		GeneralValues.typeFormatTree = GeneralValues.typeViewTree = 0;
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Activity edit = Robolectric.buildActivity(PersonEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		for (int item : new int[] {GeneralConst.IDM_GENR, GeneralConst.IDM_TREE}) {
			shadowOf(edit).clickMenuItem(item);
			Intent intent = shadowOf(edit).getNextStartedActivity();
			views.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
		}
		views.add(Robolectric.buildActivity(GenrAllActivity.class, HtmlTreeViewsTest.clicked(main, -1)).setup().get());
		for (Activity a : views.subList(2, 5))
			a.getClass().getMethod("createInstagramIntent", String.class).invoke(a, GeneralValues.mainPath + "empty.png");
		for (Activity a : views) {
			Intent share = shadowOf(a).getNextStartedActivity();
			assertEquals(a.getClass().getSimpleName(), "com.instagram.android", share.getPackage());
			assertFalse(share.hasExtra(Intent.EXTRA_STREAM));
		}
	}

	/** A touch of the image by one finger (x, y) or two (x, y, x2, y2). */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void dragAndPinchHeldASecondOpenNoMenuInRingUpPersonAndSharedListener() throws Exception {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (Activity a : new Activity[] { open(2), person(TreeGUpPersonActivity.class, 0), open(0) }) {
			ImageView image = (ImageView) a.findViewById(R.id.imageView1);
			// A press that only trembles 3 px is a long press: released, it opens the menu.
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 13, 10));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertFalse(image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 13, 10)));
			// A drag of 50 px, released after a second, just ends.
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 10));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertTrue(a.getClass().getSimpleName(), image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 10)));
			// So does a pinch from 100 to 150 px.
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 10, 110, 10));
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10, 160, 10));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 10, 10, 160, 10));
			assertTrue(a.getClass().getSimpleName(), image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10)));
		}
	}

	@Test
	public void treesAllLoadsTheTreePageAndClosesItsProgressOnLoad() throws Exception {
		var c = Robolectric.buildActivity(TreesAllActivity.class).setup();
		TreesAllActivity a = c.get();
		idle();
		WebView web = (WebView) a.findViewById(R.id.webView1);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Pavel Sidorov"));
		assertTrue(a.progressDialog.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertFalse(a.progressDialog.isShowing());
		// Back from another screen (file browser, print) the page stays as it was.
		c.pause().stop().restart().resume();
		idle();
		assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
	}
}
