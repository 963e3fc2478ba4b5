/*
 * Builds an HTML family-tree page in the background. It checks every person in the shared
 * GeneralValues lists, then groups people into numbered trees under each person whose father and
 * mother indices are both -1. It gives each box a pixel position and writes absolutely positioned
 * boxes and connector lines to the file at GeneralValues.fileTemp. doInBackground runs the
 * numbered stages in order, and each later stage reads the aFather, aMother, aSexs, aX, aY and
 * aYes lists filled by earlier ones, all aligned by person position. The recursive helpers take
 * their tree number and extents from static fields such as Bougth and XmaxL, so they give
 * meaningful results only when called from the stage that has just set them. Progress goes to an
 * optional IProgressTracker, and onPostExecute publishes the page size and header.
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

public final class  TaskTreeAll extends AsyncTask<Void, String, Boolean> {
	protected final Resources mResources;
	/**
	 * Receiver of progress and completion; null while detached, and cleared on cancel and after
	 * completion so no later callback reaches it.
	 */
	private IProgressTracker mProgressTracker;
	/**
	 * Last progress text, kept so a tracker attached later is shown the current message at once by
	 * setProgressTracker.
	 */
	private String mProgressMessage;
	/**
	 * Stays null until onPostExecute stores the result; setProgressTracker uses it to tell whether
	 * the task has already finished.
	 */
	private Boolean mResult;

	/**
	 * Output file and its writer, reopened in every doInBackground run after the old file is
	 * deleted, and closed in that method's finally block.
	 */
	public static File f;
	public static FileWriter writer;
	/**
	 * Holds only the HTML header from GeneralUtils.BeginHTML; it starts the output file and is
	 * saved under the preference key HTML in onPostExecute.
	 */
	private static String summary = "";
	/**
	 * Layout state for the two halves of the page: iXL/iYL and iXR/iYR are the start point of the
	 * root being placed, and cntL and cntR count roots per side. cntL counts down, so it holds
	 * minus the number of left roots. delta is the 8-pixel horizontal step between successive
	 * roots on one side.
	 */
	private static int iXL, iXR, iYL, iYR, delta = 8, cntL, cntR;
	/**
	 * i is the loop index shared by the stages and p a scratch index for the ± cut. Bougth is the
	 * tree number being marked or drawn, read by every recursive helper. old keeps the number of
	 * male roots between stages 5 and 6, and LinWidth is the 3-pixel spacing between trunk lines.
	 */
	private static int i, p, old, Bougth, LinWidth = 3;
	/**
	 * XmaxL is the smallest x placed on the left (zero or negative) and XmaxR the largest x on the
	 * right. YmaxL and YmaxR are the greatest box tops per side, and Ht is the overall height used
	 * to mirror y and size trunks.
	 */
	private static int XmaxL, YmaxL, XmaxR, YmaxR, Ht;
	/**
	 * testError records any stage-1 failure; one1 and one2 mark that the first root on the right
	 * or left side has been placed, so later roots start 95 pixels lower.
	 */
	private static boolean testError, one1, one2;
	/**
	 * Per-person lists, all aligned with GeneralValues.listMans by position: aMans maps a position
	 * to its person index, and stage 2 adds 0, 1, 2 … so aMans.get(i) is i. aSexs holds 0 for male
	 * and 1 for female. aFather and aMother hold parent indices, with -10 marking an excluded
	 * person.
	 */
	private static ArrayList<Integer> aMans, aSexs, aFather, aMother;
	/**
	 * aX and aY hold each box's layout position, where x is negative on the left side and 0 before
	 * placement; aYes holds the tree number a person belongs to, 0 for none.
	 */
	private static ArrayList<Integer> aX, aY, aYes;
	private static String s, sFather, sMother;
	/**
	 * Static, so it is shared by every instance; the most recently constructed task decides which
	 * preferences onPostExecute writes to.
	 */
	private static SharedPreferences mSettings;

	/**
	 * counter is the total number of progress steps and pos the steps done; both are long, so
	 * 100*pos is computed in long arithmetic.
	 */
	private static long counter, pos;


	/**
	 * The start message is read here so setProgressTracker has something to show before the first
	 * onProgressUpdate.
	 */
	public TaskTreeAll(Resources res, SharedPreferences settings) {
		mResources = res;
		mSettings = settings;
		mProgressMessage = res.getString(R.string.task_starting);
	}

	/**
	 * Attaching a tracker replays the last message, and if onPostExecute has already stored a
	 * result it also reports completion at once; passing null only detaches.
	 */
	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (mResult != null) {
				mProgressTracker.onComplete();
			}
		}
	}

	/**
	 * AsyncTask calls this instead of onPostExecute for a cancelled task; detaching here means
	 * neither later progress nor onComplete reaches the tracker.
	 */
	@Override
	protected void onCancelled() {
		mProgressTracker = null;
	}

	/**
	 * Runs on the main thread with the text given to publishProgress; only the first value is
	 * used, and it is kept for a tracker attached later.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		mProgressMessage = values[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}

	/**
	 * Runs on the main thread before doInBackground; every run gets fresh lists and header, so
	 * indices from an earlier run cannot mix into this one.
	 */
	@Override
	protected void onPreExecute() {
		summary = GeneralUtils.BeginHTML();
		aMans		= new ArrayList<Integer>();
		aSexs		= new ArrayList<Integer>();
		aFather		= new ArrayList<Integer>();
		aMother		= new ArrayList<Integer>();
		aX			= new ArrayList<Integer>();
		aY			= new ArrayList<Integer>();
		aYes		= new ArrayList<Integer>();
	}

	/**
	 * Runs on the main thread after a run that was not cancelled, whatever doInBackground
	 * returned. Storing the result first lets a tracker attached later see the task as finished.
	 * Example for the width below: XmaxL -300 and XmaxR 500, both already widened by 40 in stage
	 * 7, give 800 plus widthFrame.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		mResult = result;
		// These overwrite the maxX and maxY set in stage 12, adding the 180x60 box to the
		// farthest corners.
		GeneralValues.maxX = -XmaxL + XmaxR + GeneralConst.widthFrame;
		// The page height follows the deeper of the two sides.
		if(YmaxL > YmaxR){
			GeneralValues.maxY = YmaxL + GeneralConst.heigthFrame;
		}else{
			GeneralValues.maxY = YmaxR + GeneralConst.heigthFrame;
		}
		// Only the header text is saved here; the full page is in the file written by
		// doInBackground. commit writes synchronously.
		SharedPreferences.Editor editor	= mSettings.edit();
		editor.putString("HTML", summary);
		editor.commit();
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();
		}
		mProgressTracker = null;
	}

	/**
	 * Returns true when runDone is set, when stage 1 finds a data error, or when the file cannot
	 * be written. Returns false when cancelled or after a full run. On every return path the
	 * finally block closes the writer.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		try{
			// The old file is removed and a new writer opened, and the header is written first;
			// every later stage appends after it.
			f = new File(GeneralValues.fileTemp);
			if (f.exists()) f.delete();
			writer = new FileWriter(new File(GeneralValues.fileTemp));
			writer.append(summary);

				if(GeneralValues.treeAllMother)
					counter = counter + GeneralValues.listMans.size();
				if(GeneralValues.treeAllFather)
					counter = counter + GeneralValues.listMans.size();
				if(GeneralValues.treeAllTree)
					counter = counter + GeneralValues.listMans.size();

			// START 1: Test Error person
			testError = false;

			// Names seen so far; indexOf compares with equals, so this duplicate test is
			// case-sensitive, while isPerson matches parent names ignoring case.
			ArrayList<String> listPriksaName = new ArrayList<String>();

			for(i = 0; i < GeneralValues.listMans.size(); i++){
				// runDone is tested before cancellation and ends the run with true; both tests
				// repeat at the top of every stage loop, so a long build stops within one person.
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;

				// Example: 200 persons at i = 50 give 25; the body only runs when the list is not
				// empty, so the division never sees zero.
				int progress = 100*i/GeneralValues.listMans.size();
				publishProgress(mResources.getString(R.string.task_testing, progress));

				// Each error is one HTML line: the person's name, then in bold the message, the
				// offending value and ???. Checking does not stop at the first error, so one run
				// lists every failure these checks find.
				if(listPriksaName.indexOf(GeneralValues.listMans.get(i)) != -1){
					writer.append(GeneralValues.listMans.get(i) +
							" = <b>"
							+ mResources.getString(R.string.pref_test_err0)
							+ " - " + GeneralValues.listMans.get(i)
							+ " <i>???</i></b><br>");
					testError = true;
				}else{
					listPriksaName.add(GeneralValues.listMans.get(i));
				}

				// Only the two gender resource strings are accepted, compared ignoring case;
				// anything else, including an empty field, is reported.
				if(!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)) &&
						!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))){
					writer.append(GeneralValues.listMans.get(i) +
							" = <b>"
							+ mResources.getString(R.string.field_gender)
							+ " " + GeneralValues.listGender.get(i) + " <i>???</i></b><br>");
					testError = true;
				}

				sFather = GeneralValues.listFather.get(i);
				// A parent field may name several persons separated by colons, and each piece must
				// match a listed name through isPerson. A blank field is skipped, and a blank
				// piece such as the middle of a::b passes. When several pieces fail, the same line
				// is written once per failing piece.
				if(sFather.trim().length() > 0){
					String [] aPrsn = sFather.split(":");
					for(int k = 0; k < aPrsn.length; k++){
						if(!isPerson(aPrsn[k])){
							writer.append(GeneralValues.listMans.get(i) + " = <b>"
								+ mResources.getString(R.string.pref_test_err2)
								+ " - " + GeneralValues.listFather.get(i)
								+ " <i>???</i></b><br>");
							testError = true;
						}
					}
				}

				// Same check for the mother field, with the same message resource as for the
				// father.
				sMother = GeneralValues.listMother.get(i);
				if(sMother.trim().length() > 0){
					String [] aPrsn = sMother.split(":");
					for(int k = 0; k < aPrsn.length; k++){
						if(!isPerson(aPrsn[k])){
							writer.append(GeneralValues.listMans.get(i) + " = <b>"
								+ mResources.getString(R.string.pref_test_err2)
								+ " - " + GeneralValues.listMother.get(i)
								+ " <i>???</i></b><br>");
							testError = true;
						}
					}
				}

				// Spouse entries are passed through newRzdChar and cut at the first ±, so two
				// entries that differ only after ± count as the same spouse and are reported as a
				// duplicate.
				if(GeneralValues.listSpouse.get(i).trim().length() > 0){
					String tmp = GeneralValues.listSpouse.get(i);
					// Fresh for each person, so only repeats within one person's own spouse list
					// are reported.
					ArrayList<String> listPriksaSpouse = new ArrayList<String>();
					String [] temp = tmp.split(":");
					for(int k = 0; k < temp.length; k++){
						temp[k] = GeneralUtils.newRzdChar(temp[k]);
						p = temp[k].indexOf("±");
						if (p != -1) temp[k] = temp[k].substring(0,p);
					}

					for(int k = 0; k < temp.length; k++){
						if(listPriksaSpouse.indexOf(temp[k]) != -1){
							writer.append(GeneralValues.listMans.get(i) +
									" = <b>" + mResources.getString(R.string.pref_test_err4)
									+ " - " + temp[k] + " <i>???</i></b><br>");
							testError = true;
						}else{
							listPriksaSpouse.add(temp[k]);
						}
					}
					listPriksaSpouse.clear();
		 		}
			}
			listPriksaName.clear();

			// Any error ends the run here: the page is closed so the file is a complete HTML
			// document listing the errors, true is returned, and no tree is built.
			if(testError){
				writer.append("</body></html>");
				writer.flush();
				writer.close();
				return true;
			}
			// END 1: Test Error person







			String [] sParent;



			// Progress total for the rest of the run. Stages 2 to 7 each walk all persons, and
			// stages 8 to 12 may, giving at most 11 passes; one step is added per enabled link
			// type. Example: 10 persons with all three link types and typeDirectTree not 0 give
			// 113 steps, and pos ends at 110, so the bar stops at 97.
			counter = GeneralValues.listMans.size() * 11;
			if(GeneralValues.treeAllMother)
				counter = counter + 1;
			if(GeneralValues.treeAllFather)
				counter = counter + 1;
			if(GeneralValues.treeAllTree)
				counter = counter + 1;


			pos = 0;

			// START 2: SETTING Parents
			for(i = 0; i < GeneralValues.listMans.size(); i++){
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;
				pos++;
				// The division is done in long before the cast; counter is at least 11 here
				// because the loop only runs for a non-empty list.
				int progress = (int)(100*pos/counter);
				publishProgress(mResources.getString(R.string.task_working, progress));

				// Each pass adds exactly one entry to each of aMans, aSexs, aX, aY and aYes. Every
				// branch below must add exactly one father and one mother entry, since all later
				// stages index these lists by the same position.
				aMans.add(i);
				if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))){
					aSexs.add(0);
				}else if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))){
					aSexs.add(1);
				}else{
					aSexs.add(-1);
				}

				if(GeneralValues.listMans.get(i).trim().length() > 0){
					// treeGender 0 keeps every person's parent indices. With 1 or 2 they are kept
					// only for persons with both parent fields blank and of the matching gender
					// (male for 1, female for 2). Everyone else gets -10 in both, which stops them
					// being a root and makes LinkMother skip them as a parent.
					if (GeneralValues.treeGender == 0) {
						aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
						aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
					} else if (GeneralValues.treeGender == 1) {
						if (GeneralValues.listFather.get(i).trim().length() == 0
								&& GeneralValues.listMother.get(i).trim().length() == 0
								&& GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
							aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
							aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
						} else {
							aFather.add(-10);
							aMother.add(-10);
						}
					} else if (GeneralValues.treeGender == 2) {
						if (GeneralValues.listFather.get(i).trim().length() == 0
								&& GeneralValues.listMother.get(i).trim().length() == 0
								&& GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
							aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i)));
							aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i)));
						} else {
							aFather.add(-10);
							aMother.add(-10);
						}
					}

				}else{

					// A person with a blank name is treated the same way: never a root and never
					// linked as a parent by LinkMother.
					aFather.add(-10);
					aMother.add(-10);

				}

				// Positions and tree number start at 0; aYes 0 means the person is in no tree yet.
				aX.add(0);
				aY.add(0);
				aYes.add(0);
			}
			// END 2: SETTING Parents










			// START 3: SETTING barongan ketruna (SEX = 0 AND Father = -1 AND Mother = -1)  -> FATTHER
			Bougth = 0;
			// A root is any person whose father and mother indices are both -1. Male roots are
			// numbered 1, 2, 3 … in list order, and ParentsFather stamps that number on the root
			// and on everyone reached down father lists.
			for(i = 0; i < aMans.size(); i++){
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;
				pos++;
				int progress = (int)(100*pos/counter);
				publishProgress(mResources.getString(R.string.task_working, progress));

				if((aFather.get(i) == -1) && (aMother.get(i) == -1) && (aSexs.get(i) == 0)){
					Bougth++;
					ParentsFather(GeneralValues.listMans.get(aMans.get(i)), i);
				}
			}
			// END 3: SETTING barongan ketruna (SEX = 0 AND Father = -1 AND Mother = -1)  -> FATTHER

			// START 4: SETTING barongan ketruna (SEX = 0 AND Father = -1 AND Mother = -1)  -> DAU/MANTU
			Bougth = 0;
			// Bougth restarts at 0 and the same male roots are visited in the same order, so each
			// gets its number again. ParentsFatherDau also follows mother lists, so children of
			// daughters join the tree, but a child reached through a female is taken only while
			// still unmarked.
			for(i = 0; i < aMans.size(); i++){
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;
				pos++;
				int progress = (int)(100*pos/counter);
				publishProgress(mResources.getString(R.string.task_working, progress));

				if((aFather.get(i) == -1) && (aMother.get(i) == -1) && (aSexs.get(i) == 0)){
					Bougth++;
					ParentsFatherDau(GeneralValues.listMans.get(aMans.get(i)), i, aSexs.get(i));
				}
			}
			// END 4: SETTING barongan ketruna (SEX = 0 AND Father = -1 AND Mother = -1)  -> DAU

			// START 5: SETTING barongan ketruna (SEX = 1 AND Father = -1 AND Mother = -1)  -> MOTHER
			old = Bougth;
			// old keeps the number of male roots, so female roots continue the numbering: with 2
			// male roots the first female root is tree 3. ParentsMother marks only persons still
			// at 0 and follows mother lists.
			for(i = 0; i < aMans.size(); i++){
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;
				pos++;
				int progress = (int)(100*pos/counter);
				publishProgress(mResources.getString(R.string.task_working, progress));

				if((aFather.get(i) == -1) && (aMother.get(i) == -1) && (aSexs.get(i) == 1)){
					Bougth++;
					ParentsMother(GeneralValues.listMans.get(aMans.get(i)), i);
				}
			}
			// END 5: SETTING barongan ketruna (SEX = 1 AND Father = -1 AND Mother = -1)  -> MOTHER

			// START 6: SETTING barongan ketruna (SEX = 1 AND Father = -1 AND Mother = -1)  -> SON/MENANTU
			Bougth = old;
			// Bougth is rewound to old, so each female root gets the same number as in stage 5.
			// Example: male root A is tree 1, female root B tree 2, and child C lists father A and
			// mother B. Stages 3 and 4 give C 1, and stage 5 leaves it because it is not 0. Here
			// B's call skips C because 1 is not 2, so C stays in tree 1.
			for(i = 0; i < aMans.size(); i++){
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;
				pos++;
				int progress = (int)(100*pos/counter);
				publishProgress(mResources.getString(R.string.task_working, progress));

				if((aFather.get(i) == -1) && (aMother.get(i) == -1) && (aSexs.get(i) == 1)){
					Bougth++;
					ParentsMotherSon(GeneralValues.listMans.get(aMans.get(i)), i, aSexs.get(i));
				}
			}
			// END 6: SETTING barongan ketruna (SEX = 1 AND Father = -1 AND Mother = -1)  -> SON/MENANTU

			// START 7: Geser Tree Yes/No
			XmaxL = 0; YmaxL = 10;
			XmaxR = 0; YmaxR = 10;
			cntL = 0; cntR = 0;
			one1 = false; one2 = false;
			boolean sdL = false;
			// Roots are laid out in list order, alternating sides and starting on the left. Each
			// later tree on a side starts 95 pixels below the deepest box on that side; the first
			// starts at 10. Left roots start at x -230, -238, -246 … and right roots at 40, 48, 56
			// …; ParentsAlls then moves outward from there.
			for(i = 0; i < aMans.size(); i++){
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;
				pos++;
				int progress = (int)(100*pos/counter);
				publishProgress(mResources.getString(R.string.task_working, progress));

				if((aFather.get(i) == -1) && (aMother.get(i) == -1)){
					// ParentsAlls places only persons whose aYes equals Bougth, so setting it to
					// this root's number limits the layout to the root's own tree.
					Bougth = aYes.get(i);
					if(sdL){

						if(one1){
							iYR = YmaxR + 95;
						}else{
							iYR = YmaxR;
							one1 = true;
						}

						iXR = cntR*delta+40;
						iXR = ParentsAlls(iXR, iYR, GeneralValues.listMans.get(aMans.get(i)), i, sdL);
						cntR++;
						sdL = false;

					}else{

						if(one2){
							iYL = YmaxL + 95;
						}else{
							iYL = YmaxL;
							one2 = true;
						}

						iXL = cntL*delta - 230;
						iXL = ParentsAlls(iXL, iYL, GeneralValues.listMans.get(aMans.get(i)), i, sdL);
						cntL--;
						sdL = true;

					}
				}
			}
			// Ht is the greatest box top over both sides plus 5; stage 8 mirrors y around it and
			// LinkTree uses it for trunk length.
			if(YmaxL > YmaxR){
				Ht = YmaxL + 5;
			}else{
				Ht = YmaxR + 5;
			}
			// A 40-pixel margin on each side; XmaxL is subtracted from every x when drawing,
			// turning layout coordinates into page coordinates.
			XmaxR = XmaxR + 40;
			 XmaxL = XmaxL - 40;
			// END 7: Geser Tree Yes/No

			if(GeneralValues.typeDirectTree != 0){
				// START 8: Geser Tree
				for(int k = 0; k < aMans.size(); k++){
					if (GeneralValues.runDone) return true;
					if (isCancelled()) return false;
					pos++;
					int progress = (int)(100*pos/counter);
					publishProgress(mResources.getString(R.string.task_working, progress));

					// With typeDirectTree not 0 the page is mirrored: each placed person's y
					// becomes Ht minus y, so roots, with the smallest y, move to the bottom.
					// Example: Ht 400 moves a root at 10 to 390 and its child at 105 to 295.
					if(aYes.get(k) != 0){
						aY.set(k, Ht - aY.get(k));
					}
					// Each side then moves outward by LinWidth per root on that side: 2 right
					// roots add 6, and 3 left roots (cntL -3) subtract 9. Adding a non-negative
					// amount keeps x at 0 or above, so the second test never applies after the
					// first.
					if((aX.get(k) >= 0)){
						aX.set(k, aX.get(k) + LinWidth*cntR);
					}
					if((aX.get(k) < 0)){
						aX.set(k, aX.get(k) + LinWidth*cntL);
					}
				}
			}
			// END 8: Geser Tree

			 // START 9: buat LinkMother
			 if (GeneralValues.treeAllMother) {
				 // For every person, each name in the father list and then the mother list is
				 // resolved with iParentPerson, and LinkMother is asked for a connector whenever
				 // the result is above -1. LinkMother returns nothing for parent and child in the
				 // same tree, so only links between trees are drawn.
				 for(int k = 0; k < aMans.size(); k++){
					 if (GeneralValues.runDone) return true;
					 if (isCancelled()) return false;
					 pos++;
					 int progress = (int)(100*pos/counter);
					 publishProgress(mResources.getString(R.string.task_working, progress));

					 sParent = GeneralValues.listFather.get(aMans.get(k)).split(":");
					 for(int m = 0; m < sParent.length; m++){
						 int iParent = GeneralUtils.iParentPerson(sParent[m]);
						 Log.v("===", "=== LinkMother 1= " + iParent + " | " + sParent[m]);
						 if(iParent > -1){
							 writer.append(LinkMother(GeneralValues.listMans.get(aMans.get(k)), iParent, k));
						 }
					 }

					 sParent = GeneralValues.listMother.get(aMans.get(k)).split(":");
					 for(int m = 0; m < sParent.length; m++){
						 int iParent = GeneralUtils.iParentPerson(sParent[m]);
						 Log.v("===", "=== LinkMother 2= " + iParent + " | " + sParent[m]);
						 if(iParent > -1){
							 writer.append(LinkMother(GeneralValues.listMans.get(aMans.get(k)), iParent, k));
						 }
					 }
				 }
			 }
			// END 9: buat LinkMother

			// START 10: buat LinkFather
			 if(GeneralValues.treeAllFather) {
				 // For each root, Bougth is set to its tree number and LinkFather walks down from
				 // it, drawing parent-to-child connectors inside that tree. The root passes -1 as
				 // its caller, but LinkFather draws nothing for a person whose parent indices are
				 // both -1, so the -1 is never used as an index.
				 for(int k = 0; k < aMans.size(); k++){
					 if (GeneralValues.runDone) return true;
					 if (isCancelled()) return false;
					 pos++;
					 int progress = (int)(100*pos/counter);
					 publishProgress(mResources.getString(R.string.task_working, progress));

					 if((aFather.get(k) == -1) && (aMother.get(k) == -1)){
						 Bougth = aYes.get(k);
						 writer.append(LinkFather(GeneralValues.listMans.get(aMans.get(k)), k, -1));
					 }
				 }
			 }

			// END 10: buat LinkFather

			// START 11: buat LinkTree
			 boolean rightSide = false;
			 // Roots are visited in the same alternating order as in stage 7, so each trunk goes
			 // on the side where its root was placed. After stage 7 cntL is minus the number of
			 // left roots, and the increment makes left counts run up to 0. Example: 3 left and 2
			 // right roots give left counts -2, -1, 0 and right counts 2, 1, so trunk x values are
			 // -6, -3, 0 and 6, 3.
			 if(GeneralValues.treeAllTree) {
				 cntL++;
				 for(int k = 0; k < aMans.size(); k++){
					 if (GeneralValues.runDone) return true;
					 if (isCancelled()) return false;
					 pos++;
					 int progress = (int)(100*pos/counter);
					 publishProgress(mResources.getString(R.string.task_working, progress));

					 if((aFather.get(k) == -1) && (aMother.get(k) == -1)){
						 if(rightSide){
							 writer.append(LinkTree(k, cntR));
							 cntR--;
							 rightSide = false;
						 }else{
							 writer.append(LinkTree(k, cntL));
							 cntL++;
							 rightSide = true;
						 }
					 }
				 }
			 }
			 // END 11: buat LinkTree

			 // START 12:buat DAFTAR ORANG
			 for(int k = 0; k < aMans.size(); k++){
				 if (GeneralValues.runDone) return true;
				 if (isCancelled()) return false;
				 pos++;
				 int progress = (int)(100*pos/counter);
				 publishProgress(mResources.getString(R.string.task_working, progress));

				 if(aYes.get(k) != 0){
					 writer.append(GeneralUtils.DrawHMen(aMans.get(k), aX.get(k)-XmaxL, aY.get(k),
							 GeneralValues.listMans.get(aMans.get(k)),
							 GeneralValues.listBirth.get(aMans.get(k)),
							 GeneralValues.listDeath.get(aMans.get(k)),
							 aSexs.get(k)));

					 if((aX.get(k)-XmaxL) > GeneralValues.maxX){
						 GeneralValues.maxX = aX.get(k)-XmaxL;
					 }
					 if(aY.get(k) > GeneralValues.maxY){
						 GeneralValues.maxY = aY.get(k);
					 }
				 }
			 }
			// END 12:buat DAFTAR ORANG

			writer.append("</body></html>");
			writer.flush();
			writer.close();
		}catch (IOException e) {
			// toast does nothing in this class, so a write failure shows only as the true result.
			toast(mResources.getString(R.string.msg_unable_save_file));
			return true;
		}finally{
			// Runs on every return path, including the early returns inside the stage loops;
			// closing an already closed writer has no effect.
			try{ if(writer != null) writer.close(); }catch(IOException e){}
		}

		// Reached only after the page has been completed; cancelled runs also return false, from
		// inside the loops.
		return false;
	}

	/**
	 * A blank name counts as a person, so empty pieces of a parent field never raise an error.
	 * Otherwise the name must equal some listMans entry, ignoring case. Each call scans the whole
	 * list.
	 */
	public boolean isPerson(String Nama){
		if (Nama.trim().length() > 0) {
			for(int j = 0; j < GeneralValues.listMans.size(); j++){
				if(GeneralValues.listMans.get(j).equalsIgnoreCase(Nama)){
					return true;
				}

			}
			return false;
		}
		return true;
	}

	/**
	 * Places the person at (X, Y) if it is in tree Bougth and widens that side's extents, then
	 * places each child in the same tree 95 pixels lower. Children are found by scanning all
	 * persons whose father or mother list names Nama, using GeneralUtils.parentPerson. Returns 0
	 * when the person is not in the tree. Otherwise it returns the x reached by the last
	 * descendant placed, or X itself when there is none, so the caller can put the next sibling
	 * beyond it.
	 */
	public int ParentsAlls(int X, int Y, String Nama, int Index, boolean LR){
		if (aYes.get(Index) == Bougth){
			aY.set(Index, Y);
			aX.set(Index, X);

			if(LR){
				if (X > XmaxR) XmaxR = X;
				if (Y > YmaxR) YmaxR = Y;
			}else{
				if (X < XmaxL) XmaxL = X;
				if (Y > YmaxL) YmaxL = Y;
			}
		}else{
			return 0;
		}

		// cnt counts every child found, including children in other trees, so the 110 step is used
		// only when the first child in list order is in this tree. Later siblings step 210 from
		// the x reached by the previous subtree. Example on the right: a root at 40 with two
		// childless children in the tree puts them at 150 and 360 and returns 360; on the left the
		// steps are subtracted.
		for(int k = 0, cnt = 0; k < aMans.size(); k++){
				sFather = GeneralValues.listFather.get(aMans.get(k));
				sMother = GeneralValues.listMother.get(aMans.get(k));

				if(((GeneralUtils.parentPerson(Nama, sFather) > -1) || (GeneralUtils.parentPerson(Nama, sMother) > -1)) && k != Index){
					if (aYes.get(k) == Bougth){
						int iXX;
						if(LR){
							if(cnt != 0) X = X + 210;
							else X = X + 110;
							iXX = ParentsAlls(X, Y + 95, GeneralValues.listMans.get(aMans.get(k)), k, LR);
							if (iXX != 0){
								X = iXX;
							}
						}else{
							if(cnt != 0) X = X - 210;
							else X = X - 110;
							iXX = ParentsAlls(X, Y + 95, GeneralValues.listMans.get(aMans.get(k)), k, LR);
							if (iXX != 0){
								X = iXX;
							}
						}
					}
					cnt++;
				}
		}
		return X;
	}

	/**
	 * Builds the trunk for one root: a vertical line at page x LinWidth*Count - XmaxL and a
	 * horizontal line joining it to the root's box. Each line is an empty absolutely positioned
	 * table with one 2pt border. Right-side roots (x above 0) are joined at x; left-side roots are
	 * joined from x+192 or x+193.
	 */
	public String LinkTree(int Index, int Count){
		 String s = "";
		 // With typeDirectTree 0 the trunk runs from the page top to 30 below the root's top,
		 // where the horizontal line sits. Example: root x -230, Count 0, XmaxL -300 give a trunk
		 // at 300 and a horizontal line from 262 with width 39, ending at 301.
		 if(GeneralValues.typeDirectTree == 0){
			 if(aX.get(Index) > 0){
				s = s +
					"<table style='POSITION:absolute;LEFT:" + (LinWidth * Count - XmaxL) +
					"px;TOP:0px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
					(aY.get(Index)+30) + "px'><tr><td></td></tr></table>";
				 s = s +
					 "<table style='POSITION:absolute;LEFT:" + (LinWidth * Count - XmaxL + 1) +
					 "px;TOP:" + (aY.get(Index)+30) +
					 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
					 (aX.get(Index) - LinWidth * Count + 1) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
		 	}else{
				s = s +
					 "<table style='POSITION:absolute;LEFT:" + (LinWidth * Count - XmaxL) +
					 "px;TOP:0px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
					 (aY.get(Index)+30) + "px'><tr><td></td></tr></table>";
				 s = s +
					 "<table style='POSITION:absolute;LEFT:" + (aX.get(Index) - XmaxL + 192) +
					 "px;TOP:" + (aY.get(Index)+30) +
					 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
					 (LinWidth * Count - aX.get(Index) - 191) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
			}
		 }else{
			 // In the mirrored layout the trunk starts 40 below the root's top and runs Ht - y +
			 // 40 pixels, so every trunk ends at Ht + 80.
			 if(aX.get(Index) > 0){
				 s = s +
						 "<table style='POSITION:absolute;LEFT:" + (LinWidth * Count - XmaxL) +
						 "px;TOP:" + (aY.get(Index)+40) +
						 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
						 (Ht - aY.get(Index)+40) + "px'><tr><td></td></tr></table>";
				 s = s +
						 "<table style='POSITION:absolute;LEFT:" + (LinWidth * Count - XmaxL + 2) +
						 "px;TOP:" + (aY.get(Index)+40) +
						 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
						 (aX.get(Index) - LinWidth * Count + 2) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
			 }else{
				 s = s +
						 "<table style='POSITION:absolute;LEFT:" + (LinWidth * Count - XmaxL) +
						 "px;TOP:" + (aY.get(Index)+40) +
						 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
						 (Ht - aY.get(Index)+40) + "px'><tr><td></td></tr></table>";
				 s = s +
						 "<table style='POSITION:absolute;LEFT:" + (aX.get(Index) - XmaxL + 193) +
						 "px;TOP:" + (aY.get(Index)+40) +
						 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
						 (LinWidth * Count - aX.get(Index) - 193) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
			 }
		 }
		 return s;
	}

	/**
	 * Draws connectors down one tree, starting at the person at position iParent, named Nama, and
	 * recursing into every child listing Nama as father or mother. iChild is the position of the
	 * person the call came from. A connector to it is drawn only when the current person has a
	 * parent index other than -1. Returns the joined HTML, and returns empty as soon as a person
	 * outside tree Bougth is reached, so the walk stays inside the tree.
	 */
	public String LinkFather(String Nama, int iParent, int iChild){
		 String t = "";
		 if (aYes.get(iParent) != Bougth) return "";

		if((aFather.get(iParent) != -1) || (aMother.get(iParent) != -1)){
			// With typeDirectTree 0, a vertical line of height (own y - caller y - 5) runs at the
			// person's x+95 from the caller's y+30, and a horizontal line at the caller's y+30
			// joins it to the caller. Example: caller (40, 10), person (150, 105), XmaxL -300 give
			// a vertical line at 545 from 40 with height 90, and a horizontal line from 530 with
			// width 15, ending at 545.
			if(GeneralValues.typeDirectTree == 0){
				if(aX.get(iChild) > 0){
					t = t +
						"<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 95) +
						"px;TOP:" + (aY.get(iChild)+30) +
						"px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
						(aY.get(iParent) - aY.get(iChild) - 5) + "px'><tr><td></td></tr></table>";
					t = t +
						 "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 190) +
						 "px;TOP:" + (aY.get(iChild)+30) +
						 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
						 (aX.get(iParent) - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}else{
					t = t +
							"<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 95) +
							"px;TOP:" + (aY.get(iChild)+30) +
							"px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							(aY.get(iParent) - aY.get(iChild) - 5) + "px'><tr><td></td></tr></table>";
					t = t +
							"<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 95) +
							"px;TOP:" + (aY.get(iChild)+30) +
							"px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							(aX.get(iChild) - aX.get(iParent) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}
			}else{
				// In the mirrored layout the caller lies below, so the vertical line starts at the
				// person's own y+30 and runs to 2 pixels past the caller's y+30 line.
				if(aX.get(iChild) > 0){
					t = t +
							"<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 95) +
							"px;TOP:" + (aY.get(iParent)+30) +
							"px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							(aY.get(iChild) - aY.get(iParent) + 2) + "px'><tr><td></td></tr></table>";
					t = t +
							"<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 190) +
							"px;TOP:" + (aY.get(iChild)+30) +
							"px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							(aX.get(iParent) - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}else{
					t = t +
							"<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 95) +
							"px;TOP:" + (aY.get(iParent)+30) +
							"px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							(aY.get(iChild) - aY.get(iParent) + 2) + "px'><tr><td></td></tr></table>";
					t = t +
							"<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 95) +
							"px;TOP:" + (aY.get(iChild)+30) +
							"px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							(aX.get(iChild) - aX.get(iParent) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}
			}
		}

		// The recursion keeps no visited set; k != iParent only excludes a person listed as their
		// own parent.
		for(int k = 0; k < aMans.size(); k++){
			if(((GeneralUtils.isParent(GeneralValues.listFather.get(aMans.get(k)), Nama)) ||
					(GeneralUtils.isParent(GeneralValues.listMother.get(aMans.get(k)), Nama))) && k != iParent){
					t = t + LinkFather(GeneralValues.listMans.get(aMans.get(k)), k, iParent);
			}
		}

		return t;
}

	 /**
	  * Draws one connector from the box at position iChild to the box of parent index iParent, but
	  * only across trees. It returns empty when iParent is not in aMans, when that parent has -10
	  * for both parents, or when child and parent share a tree number. The index found by the
	  * search is not used afterwards; iParent itself indexes the position lists, which matches
	  * because aMans.get(i) is i.
	  */
	 public String LinkMother(String Nama, int iParent, int iChild){
		 String t = "";


		 // START 1: Cari indeks orang tua
		 int k = 0;
		 // Linear search for the position holding iParent; k equals the size when none does.
		 for(k = 0; k < aMans.size(); k++){
			 if(aMans.get(k) == iParent) break;
		 }
		 if (k == aMans.size()) return "";
		 if (aFather.get(k) == -10 && aMother.get(k) == -10) return "";

		 // intValue is needed because == between two Integer objects compares references, which
		 // can be false for equal values outside the small cached range.
		 if(aYes.get(iChild).intValue() == aYes.get(iParent).intValue()) return "";
		// END 1: Cari indeks orang tua

		 int a, b;
		 // a becomes the vertical distance between the two boxes plus 1, whichever is lower.
		 // Example: parent y 200 and child y 105 give 96.
		 if (aY.get(iParent) > aY.get(iChild)) {
			 a = aY.get(iParent);
			 b = aY.get(iChild);
		 } else {
			 a = aY.get(iChild);
			 b = aY.get(iParent);
		 }
		 a = a - b + 1;

		 // With typeDirectTree 0, a 10-pixel stub rises from the child's top near its x+95. A
		 // 15-pixel stub leaves the parent at y+35, rightward from x+190 on the right side or
		 // leftward to x-15 on the left side. A vertical line at the stub's far end (x+205 or
		 // x-15) and a horizontal line at the child's y-10 then join the two stubs.
		 if(GeneralValues.typeDirectTree == 0){
			 if(aX.get(iParent) > 0){
				 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 93) +
						 "px;TOP:" + (aY.get(iChild)-10) +
						 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
						 "10px'><tr><td></td></tr></table>";
				 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 190) +
						 "px;TOP:" + (aY.get(iParent) + 35) +
						 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
						 "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			 }else{
				 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 97) +
						 "px;TOP:" + (aY.get(iChild)-10) +
						 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
						 "10px'><tr><td></td></tr></table>";
				 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
						 "px;TOP:" + (aY.get(iParent) + 35) +
						 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
						 "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			 }

			 // Cases split by the side of each box and by which one is lower; the vertical line
			 // starts at the upper end. Example: parent (300, 200), child (-400, 105), XmaxL -500
			 // give a vertical line at 1005 from 95 with height 141, and a horizontal line from
			 // 195 with width 810, ending at 1005.
			 if((aX.get(iParent) > 0) && (aX.get(iChild) < 0)){
				 if (aY.get(iParent) >= aY.get(iChild)){
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
							 "px;TOP:" + (aY.get(iChild)-10) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a + 45) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
							 "px;TOP:" + (aY.get(iChild)-10) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 } else {
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
							 "px;TOP:" + (aY.get(iParent) + 35) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a - 45) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild)-10) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 }
			 }else
			 if((aX.get(iParent) < 0) && (aX.get(iChild) > 0)){
				 if (aY.get(iParent) >= aY.get(iChild)){
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild)-10) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a + 45) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild)-10) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 }else{
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
							 "px;TOP:" + (aY.get(iParent) + 35) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a - 45) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild)-10) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 }
			 }else
			 if((aX.get(iParent) > 0) && (aX.get(iChild) > 0)){
				 // Both on the right: when the parent's x+95 reaches the child's x-15, the
				 // horizontal line runs from the child's x+95 to the parent's line at x+205.
				 // Otherwise it runs from that line rightward to the child's x+95.
				 if(aX.get(iParent) + 95 >= aX.get(iChild) - 15){
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild)-10) + "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
								 "px;TOP:" + (aY.get(iChild)-10) + "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }else{
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - 205 - aX.get(iParent) + 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - 110 - aX.get(iParent)) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }
			 }else
			 if((aX.get(iParent) < 0) && (aX.get(iChild) < 0)){
				 // Both on the left, mirrored: when the parent's x-15 is at least the child's
				 // x+95, the horizontal line runs from the child's x+95 to the parent's line at
				 // x-15. Otherwise it runs from that line to the child's x+95.
				 if(aX.get(iParent) - 15 >= aX.get(iChild) + 95){
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) + "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) + "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }else{
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iChild)-10) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }
			 }
		 }else{
			 // In the mirrored layout only the parent's stub is drawn at a box, and the horizontal
			 // line meets the child 80 or 85 pixels below its top instead of 10 above it.
			 if(aX.get(iParent) > 0){
				 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 190) +
						 "px;TOP:" + (aY.get(iParent) + 35) +
						 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
						 "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			 }else{
				 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
						 "px;TOP:" + (aY.get(iParent) + 35) +
						 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
						 "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			 }

			 if((aX.get(iParent) > 0) && (aX.get(iChild) < 0)){
				 if (aY.get(iParent) >= aY.get(iChild)){
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
							 "px;TOP:" + (aY.get(iChild) + 85) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a - 49) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
							 "px;TOP:" + (aY.get(iChild)+85) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 }else{
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
							 "px;TOP:" + (aY.get(iParent) + 35) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a + 46) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
							 "px;TOP:" + (aY.get(iChild) + 80) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 }
			 }else
			 if((aX.get(iParent) < 0) && (aX.get(iChild) > 0)){
				 if (aY.get(iParent) > aY.get(iChild)){
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
							 "px;TOP:" + (aY.get(iChild) + 85) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a - 49) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
							 "px;TOP:" + (aY.get(iChild) + 85) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 }else{
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
							 "px;TOP:" + (aY.get(iParent) + 35) +
							 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
							 (a + 46) + "px'><tr><td></td></tr></table>";
					 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
							 "px;TOP:" + (aY.get(iChild) + 80) +
							 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
							 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
				 }
			 }else
			 if((aX.get(iParent) > 0) && (aX.get(iChild) > 0)){
				 if(aX.get(iParent) + 95 >= aX.get(iChild) - 15){
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild) + 85) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 49) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
								 "px;TOP:" + (aY.get(iChild) + 85) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 46) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) + 205 - aX.get(iChild) - 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }else{
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - 205 - aX.get(iParent) + 95) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL + 205) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - aX.get(iParent) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }
			 }else
			 if((aX.get(iParent) < 0) && (aX.get(iChild) < 0)){
				 if(aX.get(iParent) - 15 >= aX.get(iChild) + 95){
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iChild) - XmaxL + 95) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iParent) - aX.get(iChild) - 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }else{
					 if (aY.get(iParent) >= aY.get(iChild)){
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iChild) + 85) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a - 50) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iChild) + 85) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }else{
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iParent) + 35) +
								 "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:" +
								 (a + 45) + "px'><tr><td></td></tr></table>";
						 t = t + "<table style='POSITION:absolute;LEFT:" + (aX.get(iParent) - XmaxL - 15) +
								 "px;TOP:" + (aY.get(iChild) + 80) +
								 "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:" +
								 (aX.get(iChild) - aX.get(iParent) + 110) + "px;HEIGHT:0px'><tr><td></td></tr></table>";
					 }
				 }
			 }
		 }
		 return t;
	}

	/**
	 * Marks the person and every descendant reached through father lists with Bougth. Earlier
	 * marks are overwritten, so a later root wins a shared descendant. A person listed as his own
	 * parent is not his own child; parent links must not form a cycle through two persons or more.
	 */
	public void ParentsFather(String Nama, int Index){
		aYes.set(Index, Bougth);
		int k;

		// Each call scans every person's father list through GeneralUtils.isParent, so marking one
		// tree costs the number of persons times the tree size.
		for(k = 0; k < aMans.size(); k++){
			if(GeneralUtils.isParent(GeneralValues.listFather.get(aMans.get(k)), Nama) && k != Index){
				ParentsFather(GeneralValues.listMans.get(aMans.get(k)), k);
			}
		}
	}

	/**
	 * Marks descendants reached through either parent with Bougth. Sexs is the sex of the person
	 * the call came from. Children of a male are always overwritten, children of a female only
	 * while still 0, and children of a person with sex -1 are left as they are. There is no
	 * visited check, so parent links must not form a cycle through two persons or more.
	 */
	public void ParentsFatherDau(String Nama, int Index, int Sexs){
		if((Sexs == 0) || ((Sexs == 1) && (aYes.get(Index) == 0))){
			// The current person's own sex is read before recursing and becomes the Sexs test for
			// its children.
			int sex = aSexs.get(Index);

			aYes.set(Index, Bougth);
			int k;

			for(k = 0; k < aMans.size(); k++){
				if(((GeneralUtils.isParent(GeneralValues.listFather.get(aMans.get(k)), Nama)) ||
						(GeneralUtils.isParent(GeneralValues.listMother.get(aMans.get(k)), Nama))) && k != Index){
					ParentsFatherDau(GeneralValues.listMans.get(aMans.get(k)), k, sex);
				}
			}
		}
	}

	/**
	 * Marks persons still at 0 with Bougth and follows mother lists downward. The mark is set
	 * before recursing and a marked person is not entered again, so a person listed as their own
	 * mother or a loop of mother links still ends. A person already in any tree is left alone, and
	 * the walk does not continue through them.
	 */
	public void ParentsMother(String Nama, int Index){
		int k;

		if(aYes.get(Index) < 1){
			aYes.set(Index, Bougth);
			for(k = 0; k < aMans.size(); k++){
				if(GeneralUtils.isParent(GeneralValues.listMother.get(aMans.get(k)), Nama)){
					ParentsMother(GeneralValues.listMans.get(aMans.get(k)), k);
				}
			}
		}
	}

	/**
	 * Sexs is the sex of the person the call came from; the root call passes the root's own sex,
	 * 1. A person reached through a female is entered only if already marked Bougth, and one
	 * reached through a male only if still 0. Entering re-marks the person and continues down both
	 * parent lists with the current person's sex. With no visited check, parent links must not
	 * form a loop.
	 */
	public void ParentsMotherSon(String Nama, int Index, int Sexs){
		if(((Sexs == 1) && (aYes.get(Index) == Bougth)) || ((Sexs == 0) && (aYes.get(Index) == 0))){
			int sex = aSexs.get(Index);
			aYes.set(Index, Bougth);
			int k;

			for(k = 0; k < aMans.size(); k++){
				if(((GeneralUtils.isParent(GeneralValues.listFather.get(aMans.get(k)), Nama)) ||
						(GeneralUtils.isParent(GeneralValues.listMother.get(aMans.get(k)), Nama))) && k != Index){
					ParentsMotherSon(GeneralValues.listMans.get(aMans.get(k)), k, sex);
				}
			}
		}
	}

	// Message hook; does nothing here
	public void toast(String msg){}

}
