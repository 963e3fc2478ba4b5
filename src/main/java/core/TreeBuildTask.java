package core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import ru.org.brivibex.GeneralUtils;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;
import ru.org.brivibex.TreeGAllActivity;
import ru.org.brivibex.TreesGPersonActivity;

/**
 * Builds the bitmap trees. For TreeGAllActivity it lays out every person by the rules of
 * TaskTreeAll; for TreesGPersonActivity it lays out one person's branch as TreePersonActivity
 * does. The layout runs in the background; onPostExecute draws the lines with the activity's line
 * methods and the boxes with names and dates into the activity's bitmap and shows it.
 * TreeGDownActivity lays out every root's branch through layoutDown and draws it itself.
 */
@SuppressWarnings("unchecked")
public class TreeBuildTask extends AsyncTask<Void, Void, Void> {

	/** A box is 180 by 70 pixels; the activities' line methods take a box to be 70 pixels tall. */
	public static final int boxW = 180;
	public static final int boxH = 70;

	/**
	 * Branch layout, one entry a box: the person's index in the GeneralValues lists, the box's
	 * top-left corner, and the entry whose row a child hangs from (-1 for the first person,
	 * partners and repeated rows).
	 */
	public static ArrayList<Integer> aMans, aX1, aY1, aLink;
	/** Top of the current row, shared by every level of ParentsChilds as in TreePersonActivity. */
	private static int iY2;
	private static Resources res;

	/**
	 * Whole-tree layout, indexed as the persons: sex code, first father and mother (-1 none, -10
	 * left out), group number (0 none) and position, as in TaskTreeAll.
	 */
	private int[] aSexs, aFather, aMother, aYes, aX, aY;
	private int Bougth, XmaxL, YmaxL, XmaxR, YmaxR;

	private final TreeGAllActivity all;
	private final TreesGPersonActivity person;

	public TreeBuildTask(TreeGAllActivity activity) {
		all = activity;
		person = null;
		res = activity.getResources();
	}

	public TreeBuildTask(TreesGPersonActivity activity) {
		all = null;
		person = activity;
		res = activity.getResources();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.v("===", "=== TreeBuildTask doInBackground");
		if (all != null) {
			layoutAll();
		} else {
			clear();
			iY2 = 45;
			ParentsChilds(30, -1, TreesGPersonActivity.personId, GeneralValues.selectView);
			finish();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.v("===", "=== TreeBuildTask onPostExecute = " + GeneralValues.maxX + " : " + GeneralValues.maxY);
		Bitmap bitmap = Bitmap.createBitmap(GeneralValues.maxX, GeneralValues.maxY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (all != null) {
			TreeGAllActivity.paint = new Paint();
			for (Object line : TreeGAllActivity.lines) {
				int[] l = (int[]) line;
				if (GeneralValues.typeDirectTree == 0) {
					TreeGAllActivity.drawParentLine(canvas, l[0], l[1], l[2] == 1);
				} else {
					TreeGAllActivity.drawChildLine(canvas, l[0], l[1], l[2] == 1);
				}
			}
			for (int k = 0; k < TreeGAllActivity.xs.size(); k++) {
				int x = (Integer) TreeGAllActivity.xs.get(k);
				if (x != 0) {
					int y = (Integer) TreeGAllActivity.ys.get(k);
					TreeGAllActivity.rect = new RectF(x - boxW / 2, y, x + boxW / 2, y + boxH);
					TreeGAllActivity.boxes.add(TreeGAllActivity.rect);
					drawBox(canvas, TreeGAllActivity.paint, TreeGAllActivity.rect, (String) TreeGAllActivity.names.get(k),
							(String) TreeGAllActivity.births.get(k), (String) TreeGAllActivity.deaths.get(k), aSexs[k]);
				}
			}
			TreeGAllActivity.bitmap = bitmap;
			TreeGAllActivity.imageView.setImageBitmap(bitmap);
		} else {
			TreesGPersonActivity.linePaint = new Paint();
			for (int i = 0; i < aMans.size(); i++) {
				TreesGPersonActivity.personIds.add(aMans.get(i));
				TreesGPersonActivity.pointX.add(aX1.get(i) + boxW / 2);
				TreesGPersonActivity.pointY.add(aY1.get(i));
				TreesGPersonActivity.personNames.add(GeneralValues.listMans.get(aMans.get(i)));
			}
			TreesGPersonActivity.personCount = aMans.size();
			// Links from the chosen person's own rows are the selected ones.
			for (int i = 0; i < aMans.size(); i++) {
				int link = aLink.get(i);
				if (link >= 0) {
					boolean onSort = aMans.get(link).intValue() == GeneralValues.selectView;
					if (GeneralValues.typeDirectTree == 0) {
						TreesGPersonActivity.drawLinkFromBelow(canvas, link, i, onSort);
					} else {
						TreesGPersonActivity.drawLinkToBelow(canvas, link, i, onSort);
					}
				}
			}
			for (int i = 0; i < aMans.size(); i++) {
				int m = aMans.get(i);
				TreesGPersonActivity.bounds = new RectF(aX1.get(i), aY1.get(i), aX1.get(i) + boxW, aY1.get(i) + boxH);
				drawBox(canvas, TreesGPersonActivity.linePaint, TreesGPersonActivity.bounds, GeneralValues.listMans.get(m),
						GeneralValues.listBirth.get(m), GeneralValues.listDeath.get(m), GeneralUtils.SexPerson(m, res));
			}
			TreesGPersonActivity.treeBitmap = bitmap;
			TreesGPersonActivity.treeView.setImageBitmap(bitmap);
		}
	}

	/** A white box with a green rounded frame and the name in three lines over the dates. */
	private static void drawBox(Canvas canvas, Paint paint, RectF rect, String name, String birth, String death, int sex) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, 10, 10, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(3);
		canvas.drawRoundRect(rect, 10, 10, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(sex == 0 ? Color.CYAN : sex == 1 ? Color.MAGENTA : Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setTextSize(12);
		String[] text = { GeneralUtils.OneName(name), GeneralUtils.TwoName(name), GeneralUtils.TreName(name),
				GeneralUtils.DateName(birth, death) };
		for (int t = 0; t < text.length; t++) {
			canvas.drawText(text[t], rect.left + 8, rect.top + 15 * (t + 1), paint);
		}
	}

	//=== Branch layout ==================================================================

	/**
	 * TreeGDownActivity's layout: the branch of every person with neither father nor mother (both
	 * sexes for treeGender 0, men for 1, women for 2) from row 10, each next to the rightmost box
	 * so far, as TaskTreeDown places them.
	 */
	public static void layoutDown(Resources resources) {
		res = resources;
		clear();
		int maxX = -190;
		for (int i = 0; i < GeneralValues.listMans.size(); i++) {
			int sex = GeneralUtils.SexPerson(i, res);
			if (GeneralValues.listFather.get(i).trim().length() == 0 && GeneralValues.listMother.get(i).trim().length() == 0
					&& (((GeneralValues.treeGender == 0 || GeneralValues.treeGender == 1) && sex == 0)
					|| ((GeneralValues.treeGender == 0 || GeneralValues.treeGender == 2) && sex == 1))) {
				iY2 = 10;
				ParentsChilds(maxX + 200, -1, GeneralValues.listMans.get(i), i);
				for (int x : aX1) {
					if (x > maxX) maxX = x;
				}
			}
		}
		finish();
	}

	private static void clear() {
		aMans = new ArrayList<Integer>();
		aX1 = new ArrayList<Integer>();
		aY1 = new ArrayList<Integer>();
		aLink = new ArrayList<Integer>();
	}

	/**
	 * Turns the rows over when typeDirectTree is set (the deepest row plus 10 becomes the top), and
	 * sets GeneralValues.maxX and maxY to the bitmap size.
	 */
	private static void finish() {
		int maxX = 0, maxY = 0;
		for (int i = 0; i < aMans.size(); i++) {
			if (aX1.get(i) > maxX) maxX = aX1.get(i);
			if (aY1.get(i) > maxY) maxY = aY1.get(i);
		}
		if (GeneralValues.typeDirectTree != 0) {
			for (int i = 0; i < aMans.size(); i++) {
				aY1.set(i, maxY + 10 - aY1.get(i));
			}
		}
		GeneralValues.maxX = maxX + boxW + 15;
		GeneralValues.maxY = maxY + boxH + 15;
	}

	private static void AddInfo(int Index, int X, int Y, int link) {
		aMans.add(Index);
		aX1.add(X);
		aY1.add(Y);
		aLink.add(link);
	}

	/**
	 * TreePersonActivity's ParentsChilds: the person at X on the current row; for each child the
	 * child's other parent 190 to the right, a new row repeating the person when that partner
	 * changes, and the child's branch 23 to the right and a row (85) lower; partners without
	 * children last, each on a new row after any child or placed partner. link is the parent's row
	 * entry.
	 */
	private static void ParentsChilds(int X, int link, String s, int Index) {
		ArrayList<String> listSpouse = new ArrayList<String>();
		String spo = GeneralValues.listSpouse.get(Index);
		if (spo.trim().length() > 0) {
			for (String itemList : spo.split(":")) {
				itemList = GeneralUtils.newRzdChar(itemList);
				int a = itemList.indexOf("±");
				if (a != -1) itemList = itemList.substring(0, a);
				listSpouse.add(itemList);
			}
		}
		AddInfo(Index, X, iY2, link);
		int row = aMans.size() - 1;
		boolean lspo = false, ins = false;
		int f = -1;
		int sex = GeneralUtils.SexPerson(Index, res);
		for (int I = 0; I < GeneralValues.listMans.size(); I++) {
			// A man's children name him in their father list, a woman's in their mother list;
			// the other list names the partner.
			String own = sex == 0 ? GeneralValues.listFather.get(I) : sex == 1 ? GeneralValues.listMother.get(I) : "";
			if (GeneralUtils.parentPerson(s, own) > -1 && I != Index) {
				String other = sex == 0 ? GeneralValues.listMother.get(I) : GeneralValues.listFather.get(I);
				for (String sl : other.split(":")) {
					int psr = GeneralUtils.iRetrPerson(sl);
					if (psr == f) continue;
					for (int a = 0; a < listSpouse.size(); a++) {
						if (sl.trim().equalsIgnoreCase(listSpouse.get(a))) listSpouse.remove(a);
					}
					if (lspo) {
						iY2 = iY2 + 85;
						AddInfo(Index, X, iY2, -1);
						row = aMans.size() - 1;
					}
					if (psr > -1) AddInfo(psr, X + 190, iY2, -1);
					f = psr;
					break;
				}
				iY2 = iY2 + 85;
				lspo = true;
				ins = true;
				ParentsChilds(X + 23, row, GeneralValues.listMans.get(I), I);
			}
		}
		for (String spouse : listSpouse) {
			if (spouse.trim().length() > 0) {
				if (ins) {
					iY2 = iY2 + 85;
					AddInfo(Index, X, iY2, -1);
				}
				int psr = (sex == 0 || sex == 1) ? GeneralUtils.iRetrPerson(spouse) : -1;
				if (psr > -1) {
					AddInfo(psr, X + 190, iY2, -1);
					ins = true;
				}
			}
		}
	}

	//=== Whole-tree layout (TaskTreeAll) =================================================

	private String name(int i) {
		return (String) TreeGAllActivity.names.get(i);
	}

	private String father(int i) {
		return (String) TreeGAllActivity.fathers.get(i);
	}

	private String mother(int i) {
		return (String) TreeGAllActivity.mothers.get(i);
	}

	/** The first name of a parent list, as an index, or -1 (GeneralUtils.iParentPerson on the copies). */
	private int firstParent(String list) {
		return list.trim().length() > 0 ? TreeGAllActivity.indexOfName(list.split(":")[0]) : -1;
	}

	private boolean isRoot(int i) {
		return aFather[i] == -1 && aMother[i] == -1;
	}

	/**
	 * TaskTreeAll's stages: parent markers, groups of the men's then the women's roots, the roots
	 * alternately left and right with their descendants, the rows turned over for typeDirectTree,
	 * and the parent-child links: within a group (treeAllFather) and, marked selected, between
	 * groups (treeAllMother). Fills the activity's xs and ys (box centre and top, 0 when not drawn)
	 * and lines (parent, child, selected).
	 */
	private void layoutAll() {
		int n = TreeGAllActivity.names.size();
		aSexs = new int[n];
		aFather = new int[n];
		aMother = new int[n];
		aYes = new int[n];
		aX = new int[n];
		aY = new int[n];
		String male = res.getString(R.string.gender_male);
		String female = res.getString(R.string.gender_female);
		for (int i = 0; i < n; i++) {
			String sex = (String) TreeGAllActivity.sexes.get(i);
			aSexs[i] = sex.equalsIgnoreCase(male) ? 0 : sex.equalsIgnoreCase(female) ? 1 : -1;
			boolean root = father(i).trim().length() == 0 && mother(i).trim().length() == 0;
			// With treeGender 1 or 2 only the roots of that sex keep their markers.
			if (name(i).trim().length() == 0 || (GeneralValues.treeGender == 1 && !(root && aSexs[i] == 0))
					|| (GeneralValues.treeGender == 2 && !(root && aSexs[i] == 1))) {
				aFather[i] = -10;
				aMother[i] = -10;
			} else {
				aFather[i] = firstParent(father(i));
				aMother[i] = firstParent(mother(i));
			}
		}
		Bougth = 0;
		for (int i = 0; i < n; i++) {
			if (isRoot(i) && aSexs[i] == 0) {
				Bougth++;
				ParentsFather(name(i), i);
			}
		}
		Bougth = 0;
		for (int i = 0; i < n; i++) {
			if (isRoot(i) && aSexs[i] == 0) {
				Bougth++;
				ParentsFatherDau(name(i), i, 0);
			}
		}
		int old = Bougth;
		for (int i = 0; i < n; i++) {
			if (isRoot(i) && aSexs[i] == 1) {
				Bougth++;
				ParentsMother(name(i), i);
			}
		}
		Bougth = old;
		for (int i = 0; i < n; i++) {
			if (isRoot(i) && aSexs[i] == 1) {
				Bougth++;
				ParentsMotherSon(name(i), i, 1);
			}
		}
		// Roots alternate sides, left first: left at -230, -238, ..., right at 40, 48, ...; each
		// later tree on a side starts 95 below that side's deepest row.
		XmaxL = 0;
		YmaxL = 10;
		XmaxR = 0;
		YmaxR = 10;
		int cntL = 0, cntR = 0;
		boolean one1 = false, one2 = false, sdL = false;
		for (int i = 0; i < n; i++) {
			if (isRoot(i)) {
				Bougth = aYes[i];
				if (sdL) {
					int y = one1 ? YmaxR + 95 : YmaxR;
					one1 = true;
					ParentsAlls(cntR * 8 + 40, y, name(i), i, true);
					cntR++;
				} else {
					int y = one2 ? YmaxL + 95 : YmaxL;
					one2 = true;
					ParentsAlls(cntL * 8 - 230, y, name(i), i, false);
					cntL--;
				}
				sdL = !sdL;
			}
		}
		int Ht = Math.max(YmaxL, YmaxR) + 5;
		XmaxR = XmaxR + 40;
		XmaxL = XmaxL - 40;
		if (GeneralValues.typeDirectTree != 0) {
			for (int k = 0; k < n; k++) {
				if (aYes[k] != 0) aY[k] = Ht - aY[k];
				aX[k] = aX[k] + 3 * (aX[k] >= 0 ? cntR : cntL);
			}
		}
		if (GeneralValues.treeAllMother) {
			for (int k = 0; k < n; k++) {
				for (String p : (father(k) + ":" + mother(k)).split(":")) {
					int ip = firstParent(p);
					if (ip > -1 && !(aFather[ip] == -10 && aMother[ip] == -10) && aYes[ip] != aYes[k]) {
						TreeGAllActivity.lines.add(new int[] { ip, k, 1 });
					}
				}
			}
		}
		if (GeneralValues.treeAllFather) {
			for (int k = 0; k < n; k++) {
				if (isRoot(k)) {
					Bougth = aYes[k];
					LinkFather(name(k), k, -1);
				}
			}
		}
		for (int k = 0; k < n; k++) {
			TreeGAllActivity.xs.add(aYes[k] != 0 ? aX[k] - XmaxL + boxW / 2 : 0);
			TreeGAllActivity.ys.add(aYes[k] != 0 ? aY[k] : 0);
		}
		GeneralValues.maxX = XmaxR - XmaxL + boxW;
		GeneralValues.maxY = Ht + boxH + TreeGAllActivity.gap;
	}

	/** Marks the person and every descendant through the father lists with group Bougth. */
	private void ParentsFather(String Nama, int Index) {
		aYes[Index] = Bougth;
		for (int k = 0; k < aYes.length; k++) {
			if (GeneralUtils.isParent(father(k), Nama) && k != Index) ParentsFather(name(k), k);
		}
	}

	/**
	 * Marks descendants through either parent: always below a man, below a woman only those
	 * without a group yet.
	 */
	private void ParentsFatherDau(String Nama, int Index, int Sexs) {
		if (Sexs == 0 || (Sexs == 1 && aYes[Index] == 0)) {
			int sex = aSexs[Index];
			aYes[Index] = Bougth;
			for (int k = 0; k < aYes.length; k++) {
				if ((GeneralUtils.isParent(father(k), Nama) || GeneralUtils.isParent(mother(k), Nama)) && k != Index) {
					ParentsFatherDau(name(k), k, sex);
				}
			}
		}
	}

	/** Marks descendants through the mother lists that have no group yet. */
	private void ParentsMother(String Nama, int Index) {
		if (aYes[Index] < 1) {
			aYes[Index] = Bougth;
			for (int k = 0; k < aYes.length; k++) {
				if (GeneralUtils.isParent(mother(k), Nama)) ParentsMother(name(k), k);
			}
		}
	}

	/** Below a woman passes through her own group; below a man claims only persons without a group. */
	private void ParentsMotherSon(String Nama, int Index, int Sexs) {
		if ((Sexs == 1 && aYes[Index] == Bougth) || (Sexs == 0 && aYes[Index] == 0)) {
			int sex = aSexs[Index];
			aYes[Index] = Bougth;
			for (int k = 0; k < aYes.length; k++) {
				if ((GeneralUtils.isParent(father(k), Nama) || GeneralUtils.isParent(mother(k), Nama)) && k != Index) {
					ParentsMotherSon(name(k), k, sex);
				}
			}
		}
	}

	/**
	 * Places a person of group Bougth and then its children of that group one generation (95)
	 * lower: the first 110 further out, each next one 210 past the last x its brother's branch
	 * used. Returns that outermost x, or 0 for a person outside the group.
	 */
	private int ParentsAlls(int X, int Y, String Nama, int Index, boolean LR) {
		if (aYes[Index] != Bougth) return 0;
		aX[Index] = X;
		aY[Index] = Y;
		if (LR) {
			if (X > XmaxR) XmaxR = X;
			if (Y > YmaxR) YmaxR = Y;
		} else {
			if (X < XmaxL) XmaxL = X;
			if (Y > YmaxL) YmaxL = Y;
		}
		for (int k = 0, cnt = 0; k < aYes.length; k++) {
			if ((GeneralUtils.parentPerson(Nama, father(k)) > -1 || GeneralUtils.parentPerson(Nama, mother(k)) > -1) && k != Index) {
				if (aYes[k] == Bougth) {
					int step = cnt != 0 ? 210 : 110;
					X = LR ? X + step : X - step;
					int iXX = ParentsAlls(X, Y + 95, name(k), k, LR);
					if (iXX != 0) X = iXX;
				}
				cnt++;
			}
		}
		return X;
	}

	/** Links each non-root of group Bougth to the parent the walk came from, then walks on. */
	private void LinkFather(String Nama, int index, int from) {
		if (aYes[index] != Bougth) return;
		if (!isRoot(index)) TreeGAllActivity.lines.add(new int[] { from, index, 0 });
		for (int k = 0; k < aYes.length; k++) {
			if ((GeneralUtils.isParent(father(k), Nama) || GeneralUtils.isParent(mother(k), Nama)) && k != index) {
				LinkFather(name(k), k, index);
			}
		}
	}
}
