/*
 * Checks the family lists in GeneralValues for bad data and, if it finds none, lays out a
 * descendant tree and writes it to the file named by GeneralValues.fileTemp as absolutely
 * positioned HTML boxes and border lines, reporting percentages to an optional IProgressTracker.
 * onPreExecute copies the lists into the dist* working copies and empties the a* layout lists.
 * doInBackground then validates the data, bubble-sorts the copies by parent names and calls the
 * recursive ParentsChilds for each parentless root, which records boxes through AddInfo. It may
 * then flip the Y axis, and it writes every recorded box with its connectors. The cursor iY2 and
 * the extents maxX and maxY are static, so every instance of the task shares them. onPostExecute
 * stores summary under the "HTML" preference and signals completion.
 */
package asynctaskmanager.tree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import ru.org.brivibex.GeneralConst;
import ru.org.brivibex.GeneralUtils;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

public final class TaskTreeDown extends AsyncTask<Void, String, Boolean> {

	/**
	 * Static, so each new instance's constructor replaces the preferences used by every instance.
	 */
	private static SharedPreferences mSettings;
	private static String summary = "";
	public static File f;
	public static FileWriter writer;
	/**
	 * Working copies of the GeneralValues person lists, kept in step by index: position i in every
	 * dist list describes the same person, so sorting never reorders the originals.
	 */
	private static ArrayList<String> distBirth;
	private static ArrayList<String> distDeath;
	private static ArrayList<String> distMans;
	private static ArrayList<String> distGender;
	private static ArrayList<String> distFather;
	private static ArrayList<String> distMother;
	private static ArrayList<String> distSpouse;
	/**
	 * Layout records, one entry per drawn box and kept in step by AddInfo. aMans holds an index
	 * into the dist lists. aFather, aMother and aSpouse hold the index of the person whose subtree
	 * added the box, or -1. X1/Y1 is the box corner and X2/Y2 the connector anchor.
	 */
	private static ArrayList<Integer> aMans, aFather, aMother, aSpouse, aX1,
			aY1, aX2, aY2;
	private static String sFather, sMother, s;
	private static boolean testError;
	/**
	 * iY2 is the vertical cursor that ParentsChilds advances and restores across recursion. maxX
	 * and maxY are the furthest right and lowest positions passed to ParentsChilds. p holds the
	 * position of the last "±" searched for.
	 */
	private static int Sex, p, iY2 = 40, iX2, maxX, maxY;

	/**
	 * Прогресс загрузки.
	 */
	private String mProgressMessage;
	/**
	 * Для получения строк.
	 */
	protected final Resources mResources;
	/**
	 * Класс обновления прогресса.
	 */
	private IProgressTracker mProgressTracker;

	public TaskTreeDown(Resources resources, SharedPreferences sp) {
		super();
		mResources = resources;
		mSettings = sp;
		// Отображаем прогресс напрямую через resources, так как таск может
		// восстанавливаться позже
		mProgressMessage = resources.getString(R.string.task_starting);
	}

	/**
	 * Задает интерфейс обновления прогресса выполнения.
	 * 
	 * @param progressTracker
	 *            Слушатель выполнения.
	 */
	public void setProgressTracker(IProgressTracker progressTracker) {
		// A tracker attached late first receives the cached message, and it gets onComplete at
		// once if onPostExecute has already set mResult.
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			// We need to reset task progress when mProgressTracker is not null
			mProgressTracker.onProgress(mProgressMessage);
			if (mResult != null) // task has been completed
				mProgressTracker.onComplete();
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the tracker means a cancelled task never calls onComplete, and mResult stays
		// null.
		mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// allow progress tracker to be null
		mProgressMessage = progress[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(progress[0]);
		}
	}

	/**
	 * Null until onPostExecute runs, so it serves as the completion flag; a result of false still
	 * counts as completed.
	 */
	private Boolean mResult;

	@Override
	protected void onPreExecute() {
		// These lists are static and would keep records from an earlier run, so they are recreated
		// here on the UI thread before doInBackground starts.
		summary = GeneralUtils.BeginHTML();
		aMans = new ArrayList<Integer>();
		aFather = new ArrayList<Integer>();
		aMother = new ArrayList<Integer>();
		aSpouse = new ArrayList<Integer>();
		aX1 = new ArrayList<Integer>();
		aY1 = new ArrayList<Integer>();
		aX2 = new ArrayList<Integer>();
		aY2 = new ArrayList<Integer>();
		// The copies are taken before the background work begins, so later sorting and swapping
		// leave the GeneralValues lists untouched.
		distBirth = new ArrayList<String>(GeneralValues.listBirth);
		distDeath = new ArrayList<String>(GeneralValues.listDeath);
		distMans = new ArrayList<String>(GeneralValues.listMans);
		distGender = new ArrayList<String>(GeneralValues.listGender);
		distFather = new ArrayList<String>(GeneralValues.listFather);
		distMother = new ArrayList<String>(GeneralValues.listMother);
		distSpouse = new ArrayList<String>(GeneralValues.listSpouse);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mResult = result;
		// commit writes the preference synchronously. summary holds only what BeginHTML returned,
		// because the body goes to the file.
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putString("HTML", summary);
		ed.commit();
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();
		}
		mProgressTracker = null;
	}

	/**
	 * Appends one value to each of the eight lists in the same call, so index i names the same box
	 * in all of them.
	 */
	protected void AddInfo(int Index, int Father, int Mother, int Spouse,
			int X1, int Y1, int X2, int Y2) {
		aMans.add(Index);
		aFather.add(Father);
		aMother.add(Mother);
		aSpouse.add(Spouse);
		aX1.add(X1);
		aY1.add(Y1);
		aX2.add(X2);
		aY2.add(Y2);
	}

	@Override
	protected Boolean doInBackground(Void... pParams) {

		try {
			// The old temp file is removed before a new writer opens it.
			f = new File(GeneralValues.fileTemp);
			if (f.exists())
				f.delete();
			writer = new FileWriter(new File(GeneralValues.fileTemp));
			// The HTML header goes first, so the validation messages or the tree body follow it.
			writer.append(summary);
			testError = false;
			// Names seen so far; a later exact (case-sensitive) repeat of a name is reported as a
			// duplicate, while its first occurrence is accepted.
			ArrayList<String> Persons = new ArrayList<String>();
			for (int i = 0; i < GeneralValues.listMans.size(); i++) {
				// A set runDone stops the loop with true before cancellation is checked.
				if (GeneralValues.runDone)
					return true;
				if (isCancelled()) {
					return false;
				}
				// Percent done, using integer division: i = 5 of 20 people gives 25.
				publishProgress(mResources.getString(R.string.task_testing,
						100 * i / GeneralValues.listMans.size()));
				// Validation
				if (Persons.indexOf(GeneralValues.listMans.get(i)) != -1) {
					writer.append(GeneralValues.listMans.get(i)
							+ " = <b>"
							+ mResources.getString(R.string.pref_test_err0)
							+ " - " + GeneralValues.listMans.get(i)
							+ " <i>???</i></b><br>");
					testError = true;
				} else {
					Persons.add(GeneralValues.listMans.get(i));
				}
				// The gender must equal the male or female resource string, ignoring case;
				// anything else, blank included, is reported.
				if (!GeneralValues.listGender.get(i).equalsIgnoreCase(
						mResources.getString(R.string.gender_male))
						&& !GeneralValues.listGender.get(i)
								.equalsIgnoreCase(
										mResources.getString(R.string.gender_female))) {
					writer.append(GeneralValues.listMans.get(i)
							+ " = <b>"
							+ mResources.getString(R.string.field_gender)
							+ " " + GeneralValues.listGender.get(i)
							+ " <i>???</i></b><br>");
					testError = true;
				}
				// A father field may list several names separated by colons. Each name must match
				// someone in distMans, ignoring case. The error message quotes the whole field.
				sFather = GeneralValues.listFather.get(i);
				if (sFather.trim().length() > 0) {
					String[] names = sFather.split(":");
					for (int j = 0; j < names.length; ++j) {
						if (!isPerson(names[j])) {
							writer.append(GeneralValues.listMans.get(i)
									+ " = <b>"
									+ mResources
											.getString(R.string.pref_test_err2)
									+ " - " + GeneralValues.listFather.get(i)
									+ " <i>???</i></b><br>");
							testError = true;
						}
					}
				}
				sMother = GeneralValues.listMother.get(i);
				if (sMother.trim().length() > 0) {
					String[] names = sMother.split(":");
					for (int j = 0; j < names.length; ++j) {
						if (!isPerson(names[j])) {
							writer.append(GeneralValues.listMans.get(i)
									+ " = <b>"
									+ mResources
											.getString(R.string.pref_test_err2)
									+ " - " + GeneralValues.listMother.get(i)
									+ " <i>???</i></b><br>");
							testError = true;
						}
					}
				}
				// Each spouse name goes through newRzdChar and loses everything from "±" on. A
				// name that repeats within this person's list is reported.
				if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
					String s = GeneralValues.listSpouse.get(i);
					ArrayList<String> Spouses = new ArrayList<String>();
					String[] names = s.split(":");
					for (int j = 0; j < names.length; ++j) {
						names[j] = GeneralUtils.newRzdChar(names[j]);
						p = names[j].indexOf("±");
						if (p != -1)
							names[j] = names[j].substring(0, p);
					}
					for (int j = 0; j < names.length; ++j) {
						if (Spouses.indexOf(names[j]) != -1) {
							writer.append(GeneralValues.listMans.get(i)
									+ " = <b>"
									+ mResources
											.getString(R.string.pref_test_err4)
									+ " - " + names[j] + " <i>???</i></b><br>");
							testError = true;
						} else {
							Spouses.add(names[j]);
						}
					}
					Spouses.clear();
				}
			}
			Persons.clear();
			// Any data error ends the task here: the page is closed with only the messages in it,
			// and the tree is not built.
			if (testError) {
				writer.append("</body></html>");
				writer.flush();
				writer.close();
				return true;
			}
			int i, j;
			// Sorting
			for (i = 0; i < (distMans.size() - 1); i++) {
				publishProgress(mResources.getString(R.string.task_sorting, 100
						* i / distMans.size()));
				for (j = 0; j < (distMans.size() - i - 1); j++) {
					if ((distFather.get(j) + distMother.get(j))
							.compareTo((distFather.get(j + 1) + distMother
									.get(j + 1))) > 0) {
						SwapPerson(j, j + 1);
					}
				}
			}
			// Build tree
			maxX = -190;
			maxY = 0;
			for (i = 0; i < distMans.size(); i++) {
				if (GeneralValues.runDone)
					return true;
				if (isCancelled()) {
					return false;
				}
				publishProgress(mResources.getString(R.string.task_working, 100
						* i / distMans.size()));
				// Only people with neither father nor mother start a subtree. treeGender 0 takes
				// both sexes, 1 only male roots and 2 only female roots, and each root restarts
				// the cursor at Y = 10.
				if (distFather.get(i).trim().length() == 0
						&& distMother.get(i).trim().length() == 0) {
					if ((GeneralValues.treeGender == 0
							|| GeneralValues.treeGender == 1) && SexPerson(i) == 0) {
						iX2 = maxX + 200;
						iY2 = 10;
						ParentsChilds(iX2, iY2, distMans.get(i), i);
					}

					if ((GeneralValues.treeGender == 0
							|| GeneralValues.treeGender == 2) && SexPerson(i) == 1) {
						iX2 = maxX + 200;
						iY2 = 10;
						ParentsChilds(iX2, iY2, distMans.get(i), i);
					}
				}
			}
			// Build direction tree
			if (GeneralValues.typeDirectTree != 0) {
				// Mirrors every Y about maxY + 90. With maxY = 265, a box at Y = 10 moves to 345
				// and one at 95 moves to 260.
				maxY = maxY + 90;
				for (i = 0; i < aMans.size(); i++) {
					if (GeneralValues.runDone)
						return true;
					if (isCancelled()) {
						return false;
					}
					publishProgress(mResources.getString(R.string.task_runing,
							100 * i / aMans.size()));
					aY1.set(i, maxY - aY1.get(i));
					aY2.set(i, maxY - aY2.get(i));
				}
			}
			// write boxs; the extents start anew at each opening
			GeneralValues.maxX = 0;
			GeneralValues.maxY = 0;
			for (i = 0; i < aMans.size(); i++) {
				if (GeneralValues.runDone)
					return true;
				if (isCancelled()) {
					return false;
				}
				publishProgress(mResources.getString(R.string.task_growing, 100
						* i / aMans.size()));

				Log.d("===", "=== onDraw = " + distMans.get(aMans.get(i)) + " : "
						+ aX1.get(i) + " : " + aY1.get(i) + " : " + aX2.get(i)
						+ " : " + aY2.get(i));
				// 0 for male, 1 for female and -1 for anything else, passed to DrawHMen for the
				// box style.
				Sex = SexPerson(aMans.get(i)); // мужчина или женщина для таблицы
				writer.append(GeneralUtils.DrawHMen(aMans.get(i), aX1.get(i), aY1.get(i),
						distMans.get(aMans.get(i)),
						distBirth.get(aMans.get(i)),
						distDeath.get(aMans.get(i)), Sex));

				// The extents reach the far corner of each 180x60 box.
				if (aX1.get(i) + GeneralConst.widthFrame > GeneralValues.maxX)
					GeneralValues.maxX = aX1.get(i) + GeneralConst.widthFrame;
				if (aY1.get(i) + GeneralConst.heigthFrame > GeneralValues.maxY)
					GeneralValues.maxY = aY1.get(i) + GeneralConst.heigthFrame;
				// write lines
				if (GeneralValues.typeDirectTree != 0) {
					if (GeneralValues.treeAllTree && aX2.get(i) > 0
							&& aY2.get(i) > 0) {
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) - 10) + "px;TOP:"
								+ (aY1.get(i) + 40)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:"
								+ (aY2.get(i) - aY1.get(i) + 45)
								+ "px'><tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) - 10) + "px;TOP:"
								+ (aY1.get(i) + 40)
								+ "px;BORDER-TOP:2pt solid;WIDTH:10px'>"
								+ "<tr><td></td></tr></table>");
					}
					// A box added as a co-parent gets a bracket: 5px ticks at X2 + 15 and X1 + 15
					// joined by a horizontal line. With X2 = 10 and X1 = 220 the ticks sit at 25
					// and 235, and the line starts at 25 with a width of 211.
					if (GeneralValues.treeAllMother
							&& (aFather.get(i) >= 0 || aMother.get(i) >= 0)) {
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) - 7)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) - 9)
								+ "px;BORDER-TOP:2pt solid;WIDTH:"
								+ (aX1.get(i) - aX2.get(i) + 1)
								+ "px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX1.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) - 7)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
					}
					// Spouses get the same bracket shape as co-parents, but only when treeAllTree
					// is set.
					if (GeneralValues.treeAllTree && aSpouse.get(i) >= 0) {
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) - 7)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) - 9)
								+ "px;BORDER-TOP:2pt solid;WIDTH:"
								+ (aX1.get(i) - aX2.get(i) + 1)
								+ "px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX1.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) - 7)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
					}
				} else {
					// Same shapes as in the flipped branch, with offsets for the downward layout:
					// the vertical runs from 13px above the anchor to 45px below the box top.
					if (GeneralValues.treeAllTree && aX2.get(i) > 0
							&& aY2.get(i) > 0) {
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) - 10) + "px;TOP:"
								+ (aY2.get(i) - 13)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:"
								+ (aY1.get(i) - aY2.get(i) + 58)
								+ "px'><tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) - 10) + "px;TOP:"
								+ (aY1.get(i) + 45)
								+ "px;BORDER-TOP:2pt solid;WIDTH:10px'>"
								+ "<tr><td></td></tr></table>");
					}
					if (GeneralValues.treeAllMother
							&& (aFather.get(i) >= 0 || aMother.get(i) >= 0)) {
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) + 72)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) + 77)
								+ "px;BORDER-TOP:2pt solid;WIDTH:"
								+ (aX1.get(i) - aX2.get(i) + 1)
								+ "px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX1.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) + 73)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
					}
					if (GeneralValues.treeAllTree && aSpouse.get(i) >= 0) {
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) + 72)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX2.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) + 77)
								+ "px;BORDER-TOP:2pt solid;WIDTH:"
								+ (aX1.get(i) - aX2.get(i) + 1)
								+ "px'>"
								+ "<tr><td></td></tr></table>");
						writer.append("<table style='POSITION:absolute;LEFT:"
								+ (aX1.get(i) + 15)
								+ "px;TOP:"
								+ (aY2.get(i) + 73)
								+ "px;BORDER-LEFT:2pt solid;HEIGHT:5px'>"
								+ "<tr><td></td></tr></table>");
					}
				}
			}
			writer.append("</body></html>");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			// Any write failure ends the task with true; toast receives the message text.
			toast(mResources.getString(R.string.msg_unable_save_file));
			return true;
		} finally {
			// Runs after the normal close as well; closing a FileWriter that is already closed has
			// no effect.
			try { if (writer != null) writer.close(); } catch (IOException e) { }
		}

		// A complete build returns false, as do the cancelled exits; runDone, a data error and a
		// write failure return true.
		return false;
	}

	/**
	 * Has an empty body, so the text passed to it is not shown anywhere.
	 */
	public void toast(String s) {
	}

	/**
	 * Lays out one person and, recursively, their descendants. The person's box goes at (X, iY2),
	 * anchored at (X, Y). For each child found by scanning every person's parent list, the other
	 * parent is placed 210 to the right on the cursor row, unless they are the same as the
	 * previous child's other parent. The child is then laid out one row (85px) lower and 25px
	 * right of that column. Spouses who are not the other parent of any child are placed in
	 * further columns to the right. Before returning, iY2 is set to the lowest row that this
	 * subtree reached.
	 */
	public void ParentsChilds(int X, int Y, String Persone, int indPerson) {

		int ny, maxY, i, j, n, nq, lastRetr, distY = 105, distX = 210, childX, childY;
		boolean b;
		ArrayList<String> spouseList;
		String s;
		// local maxY holds the lowest row reached by this subtree
		maxY = iY2;
		// Spouse names have everything from "±" on removed, so they can be matched against other
		// parents' names.
		s = distSpouse.get(indPerson);
		spouseList = new ArrayList<String>();
		if (s.trim().length() > 0) {
			String[] names = s.split(":");
			for (i = 0; i < names.length; ++i) {
				p = names[i].indexOf("±");
				if (p != -1) {
					names[i] = names[i].substring(0, p);
				}
				spouseList.add(names[i]);
			}
		}
		// The extents grow only, so later roots start to the right of every column already used.
		if (maxX < X)
			maxX = X;
		if (TaskTreeDown.maxY < Y)
			TaskTreeDown.maxY = Y;
		AddInfo(indPerson, -1, -1, -1, X, iY2, X, Y);
		childX = X;
		childY = iY2 + distY - 20;
		b = false;
		lastRetr = -1;
		// distGender holds only the gender of this person, yet it is re-read for every candidate
		// child: a male is looked for in the father lists and a female in the mother lists.
		for (int indPerson2 = 0; indPerson2 < distMans.size(); indPerson2++) {
			String gender = distGender.get(indPerson);
			if (gender.equalsIgnoreCase(mResources
					.getString(R.string.gender_male))) {
				sFather = distFather.get(indPerson2);
				n = parentPerson(Persone, sFather);
				if (n > -1 && indPerson2 != indPerson) {
					sMother = distMother.get(indPerson2);
					String[] names = sMother.split(":");
					for (n = 0; n < names.length; ++n) {
						nq = iRetrMother(names[n]);
						// Consecutive siblings who share the other parent skip this block, so that
						// parent is drawn once and those siblings simply stack lower in the same
						// column.
						if (lastRetr != nq) {
							for (j = 0; j < spouseList.size(); ++j) {
								// A spouse who turns out to be the other parent of a child is
								// removed here, so the loop after the scan does not draw them
								// again.
								if (names[n].trim().equalsIgnoreCase(
										spouseList.get(j))) {
									spouseList.remove(j);
								}
							}
							// For the first child, Y is pinned to the cursor. Each later new
							// co-parent restarts at that row, in the rightmost column reached so
							// far.
							if (b) {
								iY2 = Y;
								childX = maxX;
								childY = Y + distY - 20;
							} else {
								Y = iY2;
							}
							if (nq > -1) {
								childX = childX + distX;
								ny = iY2;
								AddInfo(nq, -1, indPerson, -1, childX, ny, X, ny);
							}
							lastRetr = nq;
						}
					}
					// The cursor drops one row before recursing, so the child's own box lands
					// below the row of its other parent.
					iY2 = iY2 + distY - 20;
					ParentsChilds(childX + 25, childY,
							distMans.get(indPerson2), indPerson2);
					// The recursion leaves iY2 at the lowest row of the child's subtree; this
					// keeps the deepest row for the final reset.
					if (maxY < iY2) {
						maxY = iY2;
					}
					b = true;
				}
			}
			gender = distGender.get(indPerson);
			if (gender.equalsIgnoreCase(mResources
					.getString(R.string.gender_female))) {
				sMother = distMother.get(indPerson2);
				n = parentPerson(Persone, sMother);
				if (n > -1 && indPerson2 != indPerson) {
					sFather = distFather.get(indPerson2);
					String[] names = sFather.split(":");
					for (n = 0; n < names.length; ++n) {
						nq = iRetrFather(names[n]);
						if (lastRetr != nq) {
							for (j = 0; j < spouseList.size(); ++j) {
								if (names[n].trim().equalsIgnoreCase(
										spouseList.get(j))) {
									spouseList.remove(j);
								}
							}
							if (b) {
								iY2 = Y;
								childX = maxX;
								childY = Y + distY - 20;
							} else {
								Y = iY2;
							}

							if (nq > -1) {
								ny = iY2;
								childX = childX + distX;
								AddInfo(nq, indPerson, -1, -1, childX, ny, X, ny);
							}
							lastRetr = nq;
						}
					}
					iY2 = iY2 + distY - 20;
					ParentsChilds(childX + 25, childY,
							distMans.get(indPerson2), indPerson2);
					if (maxY < iY2) {
						maxY = iY2;
					}
					b = true;
				}
			}
		}
		for (j = 0; j < spouseList.size(); ++j) {
			if (spouseList.get(j).trim().length() > 0) {
				// Looked up through iRetrFather whatever the spouse's sex; the two lookup methods
				// behave the same. maxX grows even when the name is not found.
				nq = iRetrFather(spouseList.get(j));
				if (b)
					iY2 = Y;
				childX = childX + distX;
				if (maxX < childX) {
					maxX = childX;
				}
				if (nq > -1) {
					ny = iY2;
					AddInfo(nq, -1, -1, indPerson, childX, ny, X, ny);
				}
			}
		}
		spouseList.clear();
		// Restores the cursor to the lowest row used, so the next sibling subtree starts below
		// this one instead of overlapping it.
		iY2 = maxY;
	}

	/**
	 * Compares the stored gender with the localized resource strings, ignoring case.
	 */
	public int SexPerson(int ind) {
		// 0 - мужчина, 1 - женщина, -1 - не определено
		int ind1 = -1;
		String s1 = distGender.get(ind);
		if (s1
				.equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
			ind1 = 0;
		} else if (s1.equalsIgnoreCase(mResources
				.getString(R.string.gender_female))) {
			ind1 = 1;
		}
		return ind1;
	}

	/**
	 * Returns the first index whose name equals Nama ignoring case, without trimming Nama, and -1
	 * if there is no match or Nama is blank. Setting i to the list size ends the loop once a match
	 * is found.
	 */
	public int iRetrFather(String Nama) {
		int Result = -1;
		boolean b = false;
		String j;
		if (Nama.trim().length() > 0) {
			for (int i = 0; i < distMans.size(); i++) {
				j = distMans.get(i);
				if (j.equalsIgnoreCase(Nama)) {
					Result = i;
					b = true;
				}
				if (b)
					i = distMans.size();
			}
		}
		return Result;
	}

	/**
	 * Same lookup as iRetrFather: the first index whose name equals Nama ignoring case, or -1.
	 */
	public int iRetrMother(String Nama) {
		int Result = -1;
		boolean b = false;
		String j;
		if (Nama.trim().length() > 0) {
			for (int i = 0; i < distMans.size(); i++) {
				j = distMans.get(i);
				if (j.equalsIgnoreCase(Nama)) {
					Result = i;
					b = true;
				}
				if (b)
					i = distMans.size();
			}
		}
		return Result;
	}

	/**
	 * Returns the position of Person within the colon-separated Parent list, ignoring case.
	 * "Ivan:Petr" with Person "Petr" gives 1; a blank or non-matching list gives -1.
	 */
	public int parentPerson(String Person, String Parent) {
		if (Parent.trim().length() > 0) {
			String[] names = Parent.split(":");
			for (int i = 0; i < names.length; ++i) {
				if (names[i].equalsIgnoreCase(Person)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * A blank name counts as valid, so empty segments such as the middle of "A::B" pass
	 * validation. Otherwise the name must equal some entry in distMans, ignoring case.
	 */
	public boolean isPerson(String Nama) {
		boolean Result = true;
		String s;
		if (Nama.trim().length() > 0) {
			Result = false;
			for (int i = 0; i < distMans.size(); i++) {
				s = distMans.get(i);
				if (s.equalsIgnoreCase(Nama)) {
					Result = true;
				}
			}
		}
		return Result;
	}

	/**
	 * Swaps positions n and n1 in all seven dist lists, so each index keeps describing one person.
	 * It is used only while sorting, before any layout record stores those indices.
	 */
	public void SwapPerson(int n, int n1) {
		
		String s = distBirth.get(n);
		distBirth.set(n, distBirth.get(n1));
		distBirth.set(n1, s);

		s = distDeath.get(n);
		distDeath.set(n, distDeath.get(n1));
		distDeath.set(n1, s);

		s = distMans.get(n);
		distMans.set(n, distMans.get(n1));
		distMans.set(n1, s);

		s = distGender.get(n);
		distGender.set(n, distGender.get(n1));
		distGender.set(n1, s);

		s = distFather.get(n);
		distFather.set(n, distFather.get(n1));
		distFather.set(n1, s);

		s = distMother.get(n);
		distMother.set(n, distMother.get(n1));
		distMother.set(n1, s);

		s = distSpouse.get(n);
		distSpouse.set(n, distSpouse.get(n1));
		distSpouse.set(n1, s);

	}
}
