package ru.org.brivibex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import core.TreeBuildTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The layout rules of core.TreeBuildTask: TaskTreeAll's for the whole tree, TreePersonActivity's for a branch. */
@RunWith(RobolectricTestRunner.class)
public class TreeBuildLayoutTest {

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeneralValues.treeAllFather = true;
		GeneralValues.treeAllMother = true;
		GeneralValues.treeGender = 0;
		GeneralValues.typeDirectTree = 0;
	}

	/** Person lists from "name;father;mother;gender;spouse" rows. */
	private static void persons(String... rows) {
		GeneralValues.listMans = new ArrayList<String>();
		GeneralValues.listFather = new ArrayList<String>();
		GeneralValues.listMother = new ArrayList<String>();
		GeneralValues.listGender = new ArrayList<String>();
		GeneralValues.listSpouse = new ArrayList<String>();
		GeneralValues.listBirth = new ArrayList<String>();
		GeneralValues.listDeath = new ArrayList<String>();
		for (String row : rows) {
			String[] f = row.split(";", -1);
			GeneralValues.listMans.add(f[0]);
			GeneralValues.listFather.add(f[1]);
			GeneralValues.listMother.add(f[2]);
			GeneralValues.listGender.add(f[3]);
			GeneralValues.listSpouse.add(f[4]);
			GeneralValues.listBirth.add("");
			GeneralValues.listDeath.add("");
		}
	}

	@Test
	public void wholeTreeKeepsMensRootsAndTurnsOverWithSidesMovedOut() {
		persons("Ivan Petrov;;;Male;Anna Petrova", "Anna Petrova;;;Female;Ivan Petrov",
			"Olga Petrova;Ivan Petrov;Anna Petrova;Female;Boris Sidorov", "Boris Sidorov;;;Male;Olga Petrova",
			"Pavel Sidorov;Boris Sidorov;Olga Petrova;Male;", "Petr Petrov;Ivan Petrov;Anna Petrova;Male;");
		GeneralValues.treeGender = 1;
		GeneralValues.typeDirectTree = 1;
		Robolectric.buildActivity(TreeGAllActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Ivan left, Boris right; Anna (a woman's root) is left out, and with her every link from a
		// parent left out. Rows turn over about the deepest row + 5 (110); the left side moves 3
		// further left, the right 3 further right.
		assertEquals(Arrays.asList(447, 0, 337, 723, 833, 127), TreeGAllActivity.xs);
		assertEquals(Arrays.asList(100, 0, 5, 100, 5, 5), TreeGAllActivity.ys);
		List<String> lines = new ArrayList<String>();
		for (Object l : TreeGAllActivity.lines) lines.add(Arrays.toString((int[]) l));
		assertEquals(Arrays.asList("[0, 2, 0]", "[0, 5, 0]", "[3, 4, 0]"), lines);
	}

	@Test
	public void branchOpensARowForEachFurtherPartnerAndTurnsOver() {
		persons("Ivan Petrov;;;Male;Anna Lis:Maria Lis\u00b12001:Zoya Lis", "Anna Lis;;;Female;Ivan Petrov",
			"Olga Petrova;Ivan Petrov;Anna Lis;Female;", "Maria Lis;;;Female;Ivan Petrov",
			"Petr Petrov;Ivan Petrov;Maria Lis;Male;", "Zoya Lis;;;Female;Ivan Petrov");
		GeneralValues.typeDirectTree = 1;
		GeneralValues.selectView = 0;
		Robolectric.buildActivity(TreesGPersonActivity.class, new Intent().putExtra("mans", "Ivan Petrov")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Ivan and Anna, Olga below; Ivan again with Maria, Petr below hanging from that row; Ivan
		// again with Zoya, who has no children. Rows 85 apart turned over about the last row + 10.
		assertEquals(Arrays.asList(0, 1, 2, 0, 3, 4, 0, 5), TreeBuildTask.aMans);
		assertEquals(Arrays.asList(30, 220, 53, 30, 220, 53, 30, 220), TreeBuildTask.aX1);
		assertEquals(Arrays.asList(350, 350, 265, 180, 180, 95, 10, 10), TreeBuildTask.aY1);
		assertEquals(Arrays.asList(-1, -1, 0, -1, -1, 3, -1, -1), TreeBuildTask.aLink);
		GeneralValues.typeDirectTree = 0;
		// Every root's branch for the women only (treeGender 2): Anna's, Maria's, Zoya's side by side.
		GeneralValues.treeGender = 2;
		TreeBuildTask.layoutDown(RuntimeEnvironment.getApplication().getResources());
		assertEquals(Arrays.asList(1, 0, 2, 3, 0, 4, 5, 0), TreeBuildTask.aMans);
		assertEquals(Arrays.asList(10, 200, 33, 400, 590, 423, 790, 980), TreeBuildTask.aX1);
		// A man with two partners and no children: Oleg again, a row lower, with Lida.
		persons("Oleg Lis;;;Male;Nina Lis:Lida Lis", "Nina Lis;;;Female;Oleg Lis", "Lida Lis;;;Female;Oleg Lis");
		GeneralValues.treeGender = 1;
		TreeBuildTask.layoutDown(RuntimeEnvironment.getApplication().getResources());
		assertEquals(Arrays.asList(0, 1, 0, 2), TreeBuildTask.aMans);
		assertEquals(Arrays.asList(10, 10, 95, 95), TreeBuildTask.aY1);
	}
}
