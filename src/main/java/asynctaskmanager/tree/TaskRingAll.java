/*
 * Checks the family records held in the parallel GeneralValues lists and, if they pass, draws each
 * root person's descendants as nested HTML rings into a temporary file, running off the UI thread
 * as an AsyncTask. doInBackground first validates every record and writes one line per problem;
 * any problem closes the file and ends the task. Otherwise it takes each person with no parents,
 * lets ParentsHi fill aPeoples with one HTML string per generation through the shared level
 * counter, and wraps those strings outermost-first into bordered tables. Progress text goes to an
 * optional IProgressTracker, and onPostExecute saves the final summary string under the HTML
 * preference key.
 */
package asynctaskmanager.tree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import ru.org.brivibex.GeneralUtils;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

/**
 * Parallel task that can run without an activity.
 */
public final class TaskRingAll extends AsyncTask<Void, String, Boolean>
{
	protected final Resources mResources;

	/**
	 * Last progress text, kept so that a tracker attached later is shown it at once.
	 */
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
	/**
	 * Stays null until onPostExecute, which lets setProgressTracker tell whether the work has
	 * already finished.
	 */
	private Boolean mResult;  // результат, переданный в onPostExecute
	/**
	 * These fields are static, so every instance of the class shares them; writer and f refer to
	 * the temporary output file while doInBackground runs.
	 */
	public static FileWriter writer      = null;
	public static File       f           = null;
	/**
	 * Holds the HTML header during validation and later the rings of the root being drawn; its
	 * value at the end is what gets saved.
	 */
	private static String    summary     = "";
	/**
	 * Current generation depth during ParentsHi recursion and the aPeoples index it writes; each
	 * call raises it before visiting children and lowers it afterwards, so it is back at zero once
	 * a root is done.
	 */
	private static int	level    = 0;
	private static String	sMans  = "";
	private static String	sFather  = "";
	private static String	sMother  = "";
	private static boolean	testError = false;
	private static int	foundAt = 0;

	private static SharedPreferences mSettings;
	/**
	 * One HTML string per generation of the root being drawn, index 0 being the root; created in
	 * onPreExecute and cleared after each root.
	 */
	private static ArrayList<String> aPeoples = null;

	/**
	 * Constructor
	 * @param resources to get string resources.
	 */
	public TaskRingAll(Resources resources, SharedPreferences settings)
	{
		mResources = resources;
		mSettings = settings;
		mProgressMessage = resources.getString(R.string.task_starting);
	}

	/**
	 * Replays the current message to the new tracker and, if the task has already finished, also
	 * calls onComplete, so a tracker attached after completion is still notified.
	 */
	public void setProgressTracker(IProgressTracker progressTracker)
	{
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (mResult != null) {
				mProgressTracker.onComplete();
			}
		}
	}

	@Override
	protected void onCancelled()
	{
		// With the tracker dropped, no further progress or completion callbacks reach it after
		// cancellation.
		mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... progress)
	{
		// Only the first string passed to publishProgress is used.
		mProgressMessage = progress[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the header is ready for the first write
		// to the file.
		summary = GeneralUtils.BeginHTML();
		summary = summary + "<center>";
		aPeoples = new ArrayList<String>();
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		mResult = result;
		// commit writes synchronously; after failed validation, summary still holds only the
		// header and <center>.
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putString("HTML", summary);
		ed.commit();
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();
		}
		mProgressTracker = null;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		try {
			// Any earlier temp file is deleted and rewritten from scratch, starting with the
			// header built in onPreExecute.
			f = new File(GeneralValues.fileTemp);
			if( f.exists() ) f.delete();
			writer = new FileWriter(new File(GeneralValues.fileTemp));
			writer.append(summary);

			testError = false;
			ArrayList<String> listHelp = new ArrayList<String>();
			for(int i=0; i<GeneralValues.listMans.size(); i++) {
				// runDone is checked before cancellation and ends the task early with true.
				if (GeneralValues.runDone) return true;
				if (isCancelled()) return false;
				// The percent uses integer division: with 3 records it shows 0, 33 and 66, never
				// 100.
				publishProgress(mResources.getString(R.string.task_testing, ((i*100)/GeneralValues.listMans.size())));
				// ArrayList.indexOf compares with equals, so this duplicate-name check is
				// case-sensitive, unlike isPerson; each repeat after the first occurrence is
				// reported.
				if( listHelp.indexOf(GeneralValues.listMans.get(i)) != -1 ) {
					writer.append(GeneralValues.listMans.get(i) + " = <b>" +
									mResources.getString(R.string.pref_test_err0)+" - "+
									GeneralValues.listMans.get(i) + " " + "<i>???</i>" +
									"</b><br>");
					testError = true;
				} else {
					listHelp.add(GeneralValues.listMans.get(i));
				}
				// Gender must match the localized male or female string, ignoring case.
				if( !GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)) &&
					!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female)) ){
					writer.append(GeneralValues.listMans.get(i) + " = <b>" +
									mResources.getString(R.string.field_gender)+" "+
									GeneralValues.listGender.get(i) + " " + "<i>???</i>" +
									"</b><br>");
					testError = true;
				}
				sFather = GeneralValues.listFather.get(i);
				if (sFather.trim().length() > 0) {
					String[] listFath;
					// Several fathers may be listed, separated by colons; any unknown one reports
					// the whole field. Empty pieces, as in A::B, pass because isPerson accepts
					// blanks.
					listFath = sFather.split(":");
					for(int x=0; x<listFath.length; x++) {
						if( !isPerson(listFath[x]) ) {
							writer.append(GeneralValues.listMans.get(i) + " = <b>" +
									mResources.getString(R.string.pref_test_err2)+" - "+
									GeneralValues.listFather.get(i) + " " + "<i>???</i>" +
									"</b><br>");
							testError = true;
						}
					}
				}
				sMother = GeneralValues.listMother.get(i);
				if (sMother.trim().length() > 0) {
					String[] listMoth;
					listMoth = sMother.split(":");
					for(int x=0; x<listMoth.length; x++) {
						if( !isPerson(listMoth[x]) ) {
							writer.append(GeneralValues.listMans.get(i) + " = <b>" +
									mResources.getString(R.string.pref_test_err2)+" - "+
									GeneralValues.listMother.get(i) + " " + "<i>???</i>" +
									"</b><br>");
							testError = true;
						}
					}
				}
				if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
					String strSpouse = GeneralValues.listSpouse.get(i);
					ArrayList<String> listHelp2 = new ArrayList<String>();
					// разобрать строку с женами
					String[] listSpous;
					listSpous = strSpouse.split(":");
					for(int x=0; x<listSpous.length; x++) {
						// Each spouse goes through GeneralUtils.newRzdChar and is cut at the first
						// ±, so entries that differ only after ± count as the same spouse.
						listSpous[x] = GeneralUtils.newRzdChar(listSpous[x]);
						foundAt = listSpous[x].indexOf("±");
						if( foundAt != -1 ) listSpous[x] = listSpous[x].substring(0, foundAt);
					}
					for(int x=0; x<listSpous.length; x++) {
						if( listHelp2.indexOf(listSpous[x]) != -1 ) {
							writer.append(GeneralValues.listMans.get(i) + " = <b>" +
									mResources.getString(R.string.pref_test_err4)+" - "+
									listSpous[x] + " " + "<i>???</i>" +
									"</b><br>");
							testError = true;
						} else {
							listHelp2.add(listSpous[x]);
						}
					}
					listHelp2.clear();
				}
			}
			listHelp.clear();

			// Any validation problem ends the task here with true; the file then holds only error
			// lines, and the drawing pass is skipped.
			if (testError) {
				writer.append("</body></html>");
				writer.flush();
				writer.close();
				return true;
			} else {
				for(int i=0; i<GeneralValues.listMans.size(); i++) {
					if (GeneralValues.runDone) return true;
					if (isCancelled()) return false;
					publishProgress(mResources.getString(R.string.task_working, ((i*100)/GeneralValues.listMans.size())));
					// корневые персоны - без отца и матери
					if ( (GeneralValues.listFather.get(i).trim().length() == 0) &&
					  (GeneralValues.listMother.get(i).trim().length() == 0) ) {
						// treeGender 0 draws roots of both sexes, 1 only male roots and 2 only
						// female roots.
						if ( (GeneralValues.treeGender == 0) || (GeneralValues.treeGender == 1) ) {
							if( SexPerson(i) == 0 ) {
								// summary and level are reset for each root, so each root's rings
								// are appended to the file as a separate block.
								summary = "";
								level = 0;
								sMans = GeneralValues.listMans.get(i);
								// A root has no parents, so whatever the tree direction its
								// rings are its descendants, the root innermost.
								aPeoples.add("");
								ParentsHi(sMans, i);
								for(int x=0; x<aPeoples.size(); x++) {
									if (aPeoples.get(x).trim().length() > 0) {
										// Each non-empty generation row gets a boxed 1-based
										// generation number; the trim test skips the empty last
										// row that ParentsHi always leaves below its deepest
										// level.
										aPeoples.set(x, "<table><tr><td><table border=1><tr><td align=center valign=center>" + Integer.toString(x + 1) + "</td></tr></table></td>" + aPeoples.get(x));
										aPeoples.set(x, aPeoples.get(x) + "</tr></table>");
									}
								}
								// Tables open from the deepest generation inward, so the root is
								// innermost; with three generations the (x+1)*2 borders are 6, 4
								// and 2 px from the outside in.
								for(int x=aPeoples.size()-1; x>=0; x--) {
									if (aPeoples.get(x).trim().length() > 0) {
										summary = summary + "<table style='border: " + Integer.toString((x+1)*2) + "px solid green; background: silver; padding: 10px'>";
										summary = summary + "<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>" ;
										summary = summary + aPeoples.get(x);
									}
								}
								// Closes one table for each one opened, using the same non-empty
								// test so the tags stay balanced.
								for(int x=aPeoples.size()-1; x>=0; x--) {
									if (aPeoples.get(x).trim().length() > 0) {
										summary = summary + "</td></tr></table>";
									}
								}
								writer.append(summary);
								aPeoples.clear();
							}
						}
						// Mirrors the male branch above for female roots.
						if ( (GeneralValues.treeGender == 0) || (GeneralValues.treeGender == 2) ) {
							if( SexPerson(i) == 1 ) {
								summary = "";
								level = 0;
								sMans = GeneralValues.listMans.get(i);
								aPeoples.add("");
								ParentsHi(sMans, i);
								for(int x=0; x<aPeoples.size(); x++) {
									if (aPeoples.get(x).trim().length() > 0) {
										aPeoples.set(x, "<table><tr><td><table border=1><tr><td align=center valign=center>" + Integer.toString(x + 1) + "</td></tr></table></td>" + aPeoples.get(x));
										aPeoples.set(x, aPeoples.get(x) + "</tr></table>");
									}
								}
								for(int x=aPeoples.size()-1; x>=0; x--) {
									if (aPeoples.get(x).trim().length() > 0) {
										summary = summary + "<table style='border: " + Integer.toString((x+1)*2) + "px solid green; background: silver; padding: 10px'>";
										summary = summary + "<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>" ;
										summary = summary + aPeoples.get(x);
									}
								}
								for(int x=aPeoples.size()-1; x>=0; x--) {
									if (aPeoples.get(x).trim().length() > 0) {
										summary = summary + "</td></tr></table>";
									}
								}
								writer.append(summary);
								aPeoples.clear();
							}
						}
					}
				}
				// The </center> goes only into summary, after every root has been written to the
				// file.
				summary = summary + "</center>";
				writer.append("</body></html>");
				writer.flush();
				writer.close();
			}
			// Reached when validation passed and drawing finished.
			return false;
		}
		catch (IOException e) {
			// error processing code
			toast(mResources.getString(R.string.msg_unable_save_file));
			// An IOException returns true, the same as a validation failure.
			return true;
		}
		finally {
			// Closes the writer on every exit, including the runDone and cancel returns that skip
			// the explicit close.
			try { if (writer != null) writer.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Adds sMan's ring to the current level's row, then recurses one level deeper on every other
	 * record whose father list (if sMan is male) or mother list (if female) names sMan, ignoring
	 * case. A person of neither gender gets a ring but no descendants. level++ and level-- must
	 * stay paired so that siblings write to the same row.
	 */
	public void ParentsHi(String sMan, int iOfms) {
		aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(sMan, GeneralValues.listBirth.get(iOfms), GeneralValues.listDeath.get(iOfms), SexPerson(iOfms)));
		level ++;
		// Rows grow one at a time because level rises by one per call, so the row a child writes
		// to always exists.
		if( aPeoples.size() <= level ) aPeoples.add("");
		for(int i=0; i<GeneralValues.listMans.size(); i++) {
			if( SexPerson(iOfms) == 0 ) {
				String[] listFath;
				listFath = GeneralValues.listFather.get(i).split(":");
				for(int x=0; x<listFath.length; x++) {
					if( listFath[x].equalsIgnoreCase( sMan ) && i != iOfms ) {
						ParentsHi(GeneralValues.listMans.get(i), i);
					}
				}
			}
			if( SexPerson(iOfms) == 1 ) {
				String[] listMoth;
				listMoth = GeneralValues.listMother.get(i).split(":");
				for(int x=0; x<listMoth.length; x++) {
					if( listMoth[x].equalsIgnoreCase( sMan ) && i != iOfms ) {
						ParentsHi(GeneralValues.listMans.get(i), i);
					}
				}
			}
		}
		level--;
	}

	/**
	 * Walks upward instead: places the rings for record iOfms's father and mother on the next row,
	 * then recurses on each record named as either parent. A record with neither parent returns
	 * before touching level.
	 */
	public void ParentsLo(String sMan, int iOfms) {
		String sFather = GeneralValues.listFather.get(iOfms);
		String sMother = GeneralValues.listMother.get(iOfms);
		if ( (sFather.trim().length() == 0) && (sMother.trim().length() == 0) ) return;
		level ++;
		if( aPeoples.size() <= level ) aPeoples.add("");
		int iFathersOf = iRetrFather( sFather );
		int iMothersOf = iRetrFather( sMother );
		if ( (sFather.trim().length() > 0) && (sMother.trim().length() == 0) ) {
			aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(sFather, GeneralValues.listBirth.get(iFathersOf), GeneralValues.listDeath.get(iFathersOf), 0));
		} else if ( (sFather.trim().length() == 0) && (sMother.trim().length() > 0) ) {
			aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(sMother, GeneralValues.listBirth.get(iMothersOf), GeneralValues.listDeath.get(iMothersOf), 1));
		} else {
			aPeoples.set(level, aPeoples.get(level) +GeneralUtils.DrawMenRing(sFather, GeneralValues.listBirth.get(iFathersOf), GeneralValues.listDeath.get(iFathersOf), 0));
			aPeoples.set(level, aPeoples.get(level) +GeneralUtils.DrawMenRing(sMother, GeneralValues.listBirth.get(iMothersOf), GeneralValues.listDeath.get(iMothersOf), 1));
		}
		for(int i=0; i<GeneralValues.listMans.size(); i++) {
			if( GeneralValues.listMans.get(i).equalsIgnoreCase( sFather ) ) {
				ParentsLo(GeneralValues.listMans.get(i), i);
			}
			if( GeneralValues.listMans.get(i).equalsIgnoreCase( sMother ) ) {
				ParentsLo(GeneralValues.listMans.get(i), i);
			}
		}
		level--;
	}

	/**
	 * Maps the gender field to 0 for male, 1 for female and -1 otherwise, comparing with the
	 * localized strings and ignoring case.
	 */
	public int SexPerson( int ind ) {
		if( GeneralValues.listGender.get(ind).equalsIgnoreCase(mResources.getString(R.string.gender_male)) ) {
			return 0;
		} else if( GeneralValues.listGender.get(ind).equalsIgnoreCase(mResources.getString(R.string.gender_female)) ) {
			return 1;
		} else {
			return -1;
		}
	}
	/**
	 * Returns the index of the first record whose name matches, ignoring case, or -1 when the name
	 * is blank or not found.
	 */
	public int iRetrFather(String sName) {
		if( sName.trim().length() > 0 ) {
			for(int i=0; i<GeneralValues.listMans.size(); i++) {
				if( GeneralValues.listMans.get(i).equalsIgnoreCase(sName) ) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * Same lookup as iRetrFather.
	 */
	public int iRetrMother(String sName) {
		if( sName.trim().length() > 0 ) {
			for(int i=0; i<GeneralValues.listMans.size(); i++) {
				if( GeneralValues.listMans.get(i).equalsIgnoreCase(sName) ) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * A blank name counts as valid, so empty parent pieces are never reported; otherwise this is
	 * true only when some record's name matches, ignoring case.
	 */
	public boolean isPerson(String sName) {
		if( sName.trim().length() > 0 ) {
			for(int i=0; i<GeneralValues.listMans.size(); i++) {
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(sName)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	public void toast(String data) {
	}

}
