package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The ten HTML tree views, each started the way its caller starts it, on three generations with two
 * roots: Ivan Petrov - Olga Petrova - Petr Orlov and Anna Lis - Boris Lis. The person views are
 * opened on Olga.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlTreeViewsTest {

	private static final String[] ALL = {"Ivan Petrov", "Olga Petrova", "Petr Orlov", "Anna Lis", "Boris Lis"};
	private static final String OLGA = "Olga Petrova";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> views() {
		String[] branch = {OLGA, "Petr Orlov"};
		// view; main-screen tree view (-1 generations button, -2 a person view); names shown
		// (a repeat = shown twice); line/ring tables; names shown with the direction "up" (null:
		// the view has no direction); whether ancestors are drawn above descendants.
		return Arrays.asList(new Object[][] {
			{TreeDownActivity.class, 0, ALL, 10, ALL, true},
			{TreeAllActivity.class, 1, ALL, 10, ALL, true},
			{RingAllActivity.class, 2, ALL, 15, ALL, false},
			{TreeAll3DActivity.class, 3, ALL, 0, ALL, true},
			{GenrAllActivity.class, -1, new String[] {"Ivan Petrov", "Ivan Petrov", OLGA, "Petr Orlov", "Anna Lis", "Anna Lis", "Boris Lis"}, 2, null, false},
			{TreePersonActivity.class, -2, branch, 5, branch, true},
			{TreeUpPersonActivity.class, -2, branch, 3, branch, true},
			{RingPersonActivity.class, -2, new String[] {OLGA, "Ivan Petrov"}, 6, branch, false},
			{Tree3DPersonActivity.class, -2, branch, 0, branch, true},
			{GenrPersonActivity.class, -2, new String[] {OLGA, "Ivan Petrov", "Petr Orlov"}, 0, null, false},
		});
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Class<? extends Activity> view;
	private final int button;
	private final List<String> shown, shownUp;
	private final int tables;
	private final boolean layout;
	private FamilyTreeActivityOrg main;

	public HtmlTreeViewsTest(Class<? extends Activity> view, int button, String[] shown, int tables, String[] shownUp, boolean layout) {
		this.view = view;
		this.button = button;
		this.shown = Arrays.asList(shown);
		this.tables = tables;
		this.shownUp = shownUp == null ? null : Arrays.asList(shownUp);
		this.layout = layout;
	}

	static String row(String name, String father, String mother, String gender) {
		return "1900;;" + name + ";" + father + ";" + mother + ";" + gender + ";;;;;;;;;;;;\n";
	}

	/** Starts the main screen on the data folder, the way the app starts. */
	static FamilyTreeActivityOrg startMain(File dir, String extraRows) throws Exception {
		String csv = row("Ivan Petrov", "", "", "Male") + row(OLGA, "Ivan Petrov", "", "Female")
			+ row("Petr Orlov", "", OLGA, "Male") + row("Anna Lis", "", "", "Female") + row("Boris Lis", "", "Anna Lis", "Male") + extraRows;
		Files.write(new File(dir, "familytree.csv").toPath(), csv.getBytes(StandardCharsets.UTF_8));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString(GeneralConst.PREF_DIRDEFAULT, dir.getAbsolutePath()).commit();
		FamilyTreeActivityOrg main = Robolectric.buildActivity(FamilyTreeActivityOrg.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The intent the main screen's tree (typeViewTree) or generations button starts. */
	static Intent clicked(FamilyTreeActivityOrg main, int typeViewTree) {
		GeneralValues.typeViewTree = typeViewTree;
		main.findViewById(typeViewTree < 0 ? R.id.button_genr : R.id.button_tree).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static String page(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.runMain = false;
		main = startMain(tmp.newFolder("tree"), "");
	}

	/** Olga's view as the edit screen opens it: "mans", selectView, and her fields for generations. */
	private Intent person() {
		int i = GeneralValues.listMans.indexOf(OLGA);
		GeneralValues.selectView = i;
		Intent intent = new Intent(main, view).putExtra("mans", OLGA);
		String[] keys = {"birth", "death", "gender", "placeb", "placed", "nati", "occu", "placet", "educat", "relig", "familys"};
		List<ArrayList<String>> fields = Arrays.asList(GeneralValues.listBirth, GeneralValues.listDeath, GeneralValues.listGender,
			GeneralValues.listPlaceb, GeneralValues.listPlaced, GeneralValues.listNati, GeneralValues.listOccu,
			GeneralValues.listPlacet, GeneralValues.listEducat, GeneralValues.listRelig, GeneralValues.listFamily);
		for (int k = 0; k < keys.length; k++)
			intent.putExtra(keys[k], fields.get(k).get(i));
		intent.putStringArrayListExtra("father", new ArrayList<>(Arrays.asList(GeneralValues.listFather.get(i).split(":"))));
		intent.putStringArrayListExtra("mother", new ArrayList<>(Arrays.asList(GeneralValues.listMother.get(i).split(":"))));
		for (String key : new String[] {"lstspou", "lstwedd", "lstplcw"})
			intent.putStringArrayListExtra(key, new ArrayList<>(Collections.singletonList("")));
		return intent;
	}

	/** The page after the view was opened, left for another screen and returned to. */
	private String open(int direction) {
		GeneralValues.typeDirectTree = direction;
		Intent intent = button == -2 ? person() : clicked(main, button);
		assertEquals(view.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(view, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop().restart().resume();
		return page(c.get());
	}

	static int count(String page, String part) {
		return page.split(Pattern.quote(part), -1).length - 1;
	}

	/** The vertical position the page gives a person's box. */
	static double top(String page, String name) {
		Matcher m = Pattern.compile("TOP: ?(-?\\d+)px|translate3d\\([^,]*,(-?[\\d.]+)px").matcher(page.substring(0, page.indexOf(name)));
		double y = Double.NaN;
		while (m.find())
			y = Double.parseDouble(m.group(1) != null ? m.group(1) : m.group(2));
		return y;
	}

	private void assertShown(String page, List<String> names) {
		for (String name : ALL)
			assertEquals(name, Collections.frequency(names, name), count(page, name));
		assertEquals(1, count(page, "</html>"));
	}

	/**
	 * Direction "up" (ancestors at the bottom) flips the tree layouts; the whole-tree rings stay the
	 * roots' descendants, and one person's rings turn from ancestors to descendants.
	 */
	@Test
	public void showsEachPersonAndLinkOnceInEitherDirection() {
		String page = open(0);
		assertShown(page, shown);
		assertEquals(tables, count(page, "<table"));
		if (layout)
			assertTrue(top(page, shown.get(0)) < top(page, "Petr Orlov"));
		if (shownUp == null)
			return;
		page = open(1);
		assertShown(page, shownUp);
		if (layout)
			assertTrue(top(page, shown.get(0)) > top(page, "Petr Orlov"));
	}
}
