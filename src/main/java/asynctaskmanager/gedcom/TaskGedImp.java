/*
 * Imports a GEDCOM genealogy file on a background thread. It parses the file line by line into
 * person-indexed lists, and on success rewrites the app's semicolon-separated CSV base and raises
 * its reload and repaint flags. The parse is a state machine: each level-0 line (HEAD, INDI, FAM,
 * NOTE, TRLR) sets the current record type, and level-1 event tags choose where the deeper DATE,
 * PLAC and coordinate lines go. All parse state sits in static fields, which onPreExecute resets
 * before doInBackground runs and onPostExecute reads afterwards. Note text goes to per-person text
 * files and OBJE pictures are copied to per-person photo files, both named after the person's
 * deduplicated display name. Progress goes to an IProgressTracker, which may attach before, during
 * or after the run.
 */
package asynctaskmanager.gedcom;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.org.brivibex.GeneralUtils;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

/**
* Separate thread Import GEDCOM
*/
public final class TaskGedImp extends AsyncTask<Void, String, Boolean> {
	/**
	 * Parallel per-person lists: each INDI record appends one empty string to every list, so index
	 * cur names the same person in all of them. Several parents or spouses are joined with ":" in
	 * one entry.
	 */
	public static ArrayList<String> listBirth, listDeath, listMans, listGender, listFather, listMother,
    listPlaceb, listPlaced, listPlacel, listPlacet, listMapsb, listMapsd,
    listMapsl, listMapst, listWife, listNati, listOccu, listCall, listEmail,
    listEducat, listRelig;
/**
 * The indi_* lists are also indexed by person position: indi_indi holds the GEDCOM xref number,
 * and indi_famc, indi_fams and indi_note hold family or note numbers, with -1 when absent. indi_id
 * just stores the position itself.
 */
public static ArrayList<Integer> indi_id, indi_indi, indi_famc, indi_fams, indi_note,
    pfam_id, pfam_father, pfam_mother, pfam_childr, pchi_id, pchi_childr;
/**
 * Becomes true at the first INDI record; CONT/CONC continuation lines are collected only after
 * that.
 */
private static boolean go_indi;
/**
 * Position of the person being filled; -1 before the first INDI, so the first person gets 0.
 */
private static int cur;
/**
 * Bytes of line text read so far, the numerator of the progress percentage.
 */
private static long cnt;
/**
 * Current raw line with original case; tags are matched in its upper-cased copy s, and values are
 * cut from buf at the same offsets so their case is kept.
 */
private static String buf;
/**
 * Shared scratch strings. person is the current display name, which also names the photo file;
 * notes accumulates note text; fn and fn1 are candidate note file names; sWeddin, sPlacew and
 * sMapsw collect the current family's marriage data.
 */
private static String s, ss, person, mapsb, mapsl, mapsd, mapst, placeb, placed, placel, placet, 
	wife, husband, notes, ss1, sss, fn, fn1, ss2,sWeddin, sPlacew, sMapsw, sSpouse,
	foto64, smother, sfather, code_char, fd;
/**
 * father and mother hold the current FAM record's HUSB and WIFE xref numbers, -1 when absent.
 * ifather and imother are their resolved list positions.
 */
private static int i, ii, id, father, mother, imother, ifather, childr;
/**
 * birt, dead, resi, buri, obje, chan and marr say which event block the following level-2 lines
 * belong to. indi, fam, note and head mark the current level-0 record. maps stays set from a
 * level-3 MAP line until a LONG line closes the coordinates.
 */
private static boolean maps, birt, marr, dead, chan, resi, buri, indi,
    fam, note, obje, trlr, head, found;
/**
 * Token buffer for DateFromStr, holding at most four space-separated parts of a date.
 */
private static String[] dmy = {"   ", "   ", "   ", "   "};
/**
 * File length in bytes, the denominator of the progress percentage.
 */
private static long counter;
	
    protected final Resources mResources;
    /**
     * Folder of the GEDCOM file, used by getPictures to find photos referenced by bare file name.
     */
    String getDirectoryGED;

    private String sourceFile;
    private String mProgressMessage;
    private IProgressTracker mProgressTracker;

    /**
     * Stays null until onPostExecute, so non-null means the task has finished.
     */
    private Boolean mResult;

    /**
     * Prepares the starting message so that a tracker attached later can be shown it at once.
     */
    public TaskGedImp (Resources resources, String _source) {
        mResources = resources;
        sourceFile = _source;

        mProgressMessage = mResources.getString(R.string.task_starting);
    }

    /**
     * Can be called at any point, including after the task has finished (for example after a
     * rotation). It replays the latest message and, if the result is already known, also reports
     * completion.
     */
    public void setProgressTracker (IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;

        if (progressTracker != null) {
            // Initial progress message (in most cases it's "Starting...")
            mProgressTracker.onProgress(mProgressMessage);

            if (mResult != null) { // AsyncTask has finished working before setProgressTracker() is called
                mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled () {
        // Drops the tracker so nothing is reported after cancellation; AsyncTask does not call
        // onPostExecute for a cancelled task.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate (String... values) {
        // Keeps the latest message so a tracker attached later shows the current state.
        mProgressMessage = values[0];

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    @Override
    protected void onPreExecute () {
    	// Runs on the UI thread before doInBackground. The lists are static and outlive a single
    	// import, so they are recreated here to keep one run's data out of the next.
    	listBirth = new ArrayList<>();
    	listDeath = new ArrayList<>();
    	listMans = new ArrayList<>();
    	listGender = new ArrayList<>();
    	listFather = new ArrayList<>();
    	listMother = new ArrayList<>();
    	listPlaceb = new ArrayList<>();
    	listPlaced = new ArrayList<>();
    	listPlacel = new ArrayList<>();
    	listPlacet = new ArrayList<>();
    	listMapsb = new ArrayList<>();
    	listMapsd = new ArrayList<>();
    	listMapsl = new ArrayList<>();
    	listMapst = new ArrayList<>();
    	listWife = new ArrayList<>();
    	listNati = new ArrayList<>();
    	listOccu = new ArrayList<>();
    	listCall = new ArrayList<>();
    	listEmail = new ArrayList<>();
    	listEducat = new ArrayList<>();
    	listRelig = new ArrayList<>();
    	indi_id = new ArrayList<>();
    	indi_indi = new ArrayList<>();
    	indi_famc = new ArrayList<>();
    	indi_fams = new ArrayList<>();
    	indi_note = new ArrayList<>();
    	pfam_id = new ArrayList<>();
    	pfam_father = new ArrayList<>();
    	pfam_mother = new ArrayList<>();
    	pfam_childr = new ArrayList<>();
    	pchi_id = new ArrayList<>();
    	pchi_childr = new ArrayList<>();

    	// Resets the note, marriage and event state that the parser reads before it writes it.
    	go_indi = false;
    	// -1 so that the first INDI record's increment yields position 0.
    	cur = -1;
    	cnt = 0;
    	notes = "";
    	fn = "";
    	fn1 = "";
    	maps = false;
    	sSpouse = "";
    	sWeddin = "";
    	sPlacew = "";
    	sMapsw = "";
    	birt = false;
    	dead = false;
    	marr = false;
    	resi = false;
    	buri = false;
    	obje = false;
    	chan = false;
    }

    @Override
    protected void onPostExecute (Boolean aBoolean) {
        // Recorded before notifying, so a tracker attached later sees that the task is done.
        mResult = aBoolean;

        // Save parsed GEDCOM data in CSV format; only a completed read (true) replaces the file,
        // also when no tracker is attached (a rotation), as the manager reports it later
        if (aBoolean) {
            // Runs on the UI thread after the parse; a false result leaves the existing CSV
            // untouched.
            SaveStringGrid(GeneralValues.mainPath + GeneralValues.fileCSV);
            
            // Raised whenever the import returned true, so other screens reload the base and
            // repaint.
            GeneralValues.reLoadBase = true;
	    	GeneralValues.rePaintScreen = true;
        }

        if (mProgressTracker != null) {
            // Task completed, no progress to report anymore.
            mProgressTracker.onComplete();
        }

        // This will nullify the reference even when some unknown asynchronous actions like device rotation call setProgressTracker() later.
        mProgressTracker = null;
    }

    @Override
    protected Boolean doInBackground (Void... params) {
    	// Declared outside the try so the finally block can close it.
    	FileInputStream fis = null;
    	try {
        	File importFile = new File(sourceFile);
        	// A missing source file ends the import with false and no message.
        	if (!importFile.exists()) return false;
        	// Needed later by getPictures to resolve photo names relative to the GEDCOM file.
        	getDirectoryGED = importFile.getParent();
        	fis = new FileInputStream(importFile);
        	InputStreamReader isr;
        	// Uses the charset name from the settings when it is not blank, otherwise the platform
        	// default. An unknown charset name throws UnsupportedEncodingException, an
        	// IOException, which ends the import with false.
        	if (GeneralValues.nameCharSet.trim().length()>0)
        		isr = new InputStreamReader(fis, GeneralValues.nameCharSet);
        	else
        		isr = new InputStreamReader(fis);
        	BufferedReader reader = new BufferedReader(isr);
        	// An empty file yields no lines, so the division in the progress calculation is never
        	// reached with zero.
        	counter = importFile.length();
        	while ((buf=reader.readLine())!= null) {
        		// Check on interruption Import
                if (isCancelled()) return false;
                // Calculation percent from the beginning of import GEDCOM file
                cnt = cnt + buf.getBytes().length;
                publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));
                // Parsing line strings
        		s = buf.toUpperCase().trim();
        		if (s.length()>0) {
        			// Level-0 line: starts a new record. Tags are found with indexOf anywhere in
        			// the line, as in "0 @I12@ INDI".
        			if (s.substring(0,1).equalsIgnoreCase("0")) {
        				// The trailer ends reading; any lines after TRLR are ignored.
        				if (s.indexOf("TRLR") != -1) {
        					trlr = true;
        					break;
        				}

        				// Each record-type flag is recomputed on every level-0 line, so the flags
        				// always describe the current record.
        				head = false;
        			    if (s.indexOf("HEAD") != -1) head = true;

        				indi = false;
        			    if (s.indexOf("INDI") != -1) indi = true;
        				if (indi) {
        					go_indi = true;

        					// When a new person starts and no NOTE-record target is pending, the
        					// previous person's inline notes are written to a file named after
        					// that person (fn1).
        					if(fn1.length()>0 && fn.length()==0 && notes.length()>0) {
        						ss = GeneralValues.textPath + fn1 + ".txt";
        						CreateStringGrid(ss, notes);
        						notes = "";
        						fn1 = "";
        					}
        					// Advances to the new person; indi_id gets the position itself.
        					cur = cur + 1;
        					indi_id.add(cur);
        					// Stores the record's xref number, extracted by
        					// GeneralUtils.strNumBetween, so FAM and NOTE references can be
        					// matched to this position later.
        					indi_indi.add(Integer.parseInt(GeneralUtils.strNumBetween(s.substring(1))));
        					// -1 marks that no family or note link has been seen yet for this
        					// person.
        					indi_famc.add(-1);
        					indi_fams.add(-1);
        					indi_note.add(-1);

        					// Add empty record
        					listBirth.add("");
        					listDeath.add("");
        					listMans.add("");
        					listGender.add("");
        					listFather.add("");
        					listMother.add("");
        					listPlaceb.add("");
        					listPlaced.add("");
        					listPlacel.add("");
        					listPlacet.add("");
        					listMapsb.add("");
        					listMapsd.add("");
        					listMapsl.add("");
        					listMapst.add("");
        					listWife.add("");
        					listNati.add("");
        					listOccu.add("");
        					listCall.add("");
        					listEmail.add("");
        					listEducat.add("");
        					listRelig.add("");
        				}

        				fam = false;
        			    // Any level-0 line containing FAM opens a family record.
        			    if (s.indexOf("FAM") != -1) {
        					fam = true;
        				}
        				if (fam) {
        					// Flushes the previous family's marriage before its HUSB/WIFE numbers
        					// are replaced. The last family is flushed by the InsertSpouse call
        					// after the loop, because father and mother keep their values until
        					// the next FAM.
        					InsertSpouse();
        					// Cleared so that a family without HUSB or WIFE does not inherit the
        					// previous family's spouses.
        					father = -1;
        					mother = -1;
        				}

        				note = false;
        			    if (s.indexOf("NOTE")!=-1) note = true;
        				// A NOTE record flushes any pending text first: the previous note record's
        				// text or, before the first one, the last person's inline notes (via fn =
        				// fn1).
        				if (note) {
        					// Pending text is the previous note record's or, before the first one, the
        					// last person's inline notes; it is written or dropped, never carried on
        					if(fn.length()==0) fn = fn1;
        					if(fn.length()>0 && notes.length()>0) {
        						ss = GeneralValues.textPath + fn + ".txt";
        						CreateStringGrid(ss, notes);
        					}
        					notes = "";
        					fn = "";
        					fn1 = "";

        					// The note record's own number; -1 when it is not numeric, in which
        					// case no person is matched.
        					try {
        						ii = Integer.parseInt(GeneralUtils.strNumBetween(s.substring(1)));
        					} catch (NumberFormatException e) {
        						ii = -1;
        					}
        					if(ii>-1) {
        						// Finds the first person whose NOTE pointer equals this record's
        						// number and targets that person's file. If none matches, fn stays
        						// empty, and the text gathered for this record is dropped at the
        						// next NOTE record.
        						for (int j = 0; j <indi_id.size(); j++) {
        							if (indi_note.get(j) == ii) {
        								fn = listMans.get(indi_id.get(j)).trim();
        								break;
        							}
        						}
        					}
        					// Text on the record's own line opens the note
        					i = s.indexOf("NOTE");
        					// i is the offset of NOTE in s, so buf.substring(i+5) is the text
        					// after "NOTE ". In "0 @N3@ NOTE Born abroad", that is "Born abroad".
        					if(fn.length()>0 && s.substring(i+4).trim().length()>0)
        						notes = buf.substring(i+5) + "\n";
        				}
        			}
        			else if (s.substring(0,1).equalsIgnoreCase("1")) {
        				// Header DATE and CHAR values are kept in fd and code_char.
        				if (head) {
        					if (s.indexOf("DATE") != -1) {
        						i = s.indexOf("DATE");
        						fd = buf.substring(i+5);
        					}
        					else if (s.indexOf("CHAR") != -1) {
        						i = s.indexOf("CHAR");
        						code_char = buf.substring(i+5).toUpperCase().trim();
        					}
        				}
        				else if (indi) {
        					// Every level-1 line in a person record clears the event flags, so
        					// level-2 lines after a non-event tag such as NAME attach to no event.
        					marr = false;
        					chan = false;
        					birt = false;
        					dead = false;
        					obje = false;
        					resi = false;
        					buri = false;
        					// Requiring the offset to be below 4 matches the NAME tag itself ("1
        					// NAME" puts it at 2), not the word appearing later in the text.
        					if (s.indexOf("NAME") != -1 && s.indexOf("NAME")<4) {
        						i = s.indexOf("NAME");
        						person = buf.substring(i+4);
        						// Moves the slash-delimited surname to the front. " John /Smith/"
        						// gives i=6, ss "Smith" and person "Smith John"; substring(0, i-1)
        						// drops the space before the slash. An empty surname ("John //")
        						// leaves just "John".
        						i = person.indexOf("/");
        						if (i != -1) {
        							ss = person.substring(i+1).trim();
        							ss = GeneralUtils.strDeleteAll(ss,'/').trim();
        							if (ss.trim().length()>0)
        								person = ss + " " + person.substring(0, i-1).trim();
        							else
        								person = person.substring(0, i-1).trim();
        						}
        						
        						// Display names are used as keys for parents, spouses and file
        						// names, so a repeated name gets a counter: a second "Smith John"
        						// becomes "Smith John 1", a third "Smith John 2".
        						ii = 0;
        						ss = person;
        						while(listMans.indexOf(ss)!=-1) {
        							ii = ii + 1;
        							ss = person + " " + Integer.toString(ii);
        						}
        						person = ss;
        						listMans.set(cur, person);
        						// Remembered as the target for this person's inline notes, which
        						// are written when the next INDI or NOTE record starts, or at the
        						// end.
        						fn1 = person;
        					}
        					else if (s.indexOf("SEX") != -1) {
        						i = s.indexOf("SEX");
        						ss = s.substring(i + 3).trim();
        						if (ss.trim().length()>0){
        							// Only a first letter M or F is mapped to the localized gender
        							// text; any other value leaves the entry empty.
        							if (ss.substring(0, 1).equalsIgnoreCase ("M")) listGender.set(cur, mResources.getString(R.string.gender_male));
        							if (ss.substring(0, 1).equalsIgnoreCase ("F")) listGender.set(cur, mResources.getString(R.string.gender_female));
        						}
        					}
        					else if (s.indexOf("NATI") != -1) {
        						i = s.indexOf("NATI");
        						// Takes the text after the tag and one space from buf, keeping its
        						// original case; NATI, OCCU, EDUC and RELI all use this pattern.
        						ss = buf.substring(i+5);
        						listNati.set(cur, ss);
        					}
        					else if (s.indexOf("OCCU") != -1) {
        						i = s.indexOf("OCCU");
        						ss = buf.substring(i+5);
        						listOccu.set(cur, ss);
        					}
        					else if (s.indexOf("EDUC") != -1) {
        						i = s.indexOf("EDUC");
        						ss = buf.substring(i+5);
        						listEducat.set(cur, ss);
        					}
        					else if (s.indexOf("RELI") != -1) {
        						i = s.indexOf("RELI");
        						ss = buf.substring(i+5);
        						listRelig.set(cur, ss);
        					}
        					else if (s.indexOf("BIRT") != -1) {
        						// An event tag selects which lists the following level-2 DATE,
        						// PLAC and MAP lines fill, until the next level-1 line.
        						birt = true;
        						marr = false;
        						chan = false;
        						dead = false;
        						obje = false;
        						resi = false;
        						buri = false;
        					}
        					else if (s.indexOf("CHAN") != -1) {
        						chan = true;
        						marr = false;
        						birt = false;
        						dead = false;
        						obje = false;
        						resi = false;
        						buri = false;
        					}
        					else if (s.indexOf("DEAT") != -1) {
        						dead = true;
        						marr = false;
        						birt = false;
        						chan = false;
        						obje = false;
        						resi = false;
        						buri = false;
        					}
        					else if (s.indexOf("BURI") != -1) {
        						buri = true;
        						marr = false;
        						birt = false;
        						chan = false;
        						dead = false;
        						obje = false;
        						resi = false;
        					}
        					else if (s.indexOf("RESI") != -1) {
        						resi = true;
        						marr = false;
        						birt = false;
        						chan = false;
        						dead = false;
        						obje = false;
        						buri = false;
        					}
        					else if (s.indexOf("OBJE") != -1) {
        						obje = true;
        						marr = false;
        						birt = false;
        						chan = false;
        						dead = false;
        						resi = false;
        						buri = false;
        					}
        					else if (s.indexOf("FAMC") != -1) {
        						i = s.indexOf("FAMC");
        						// Stores the family number this person is a child of; a later FAMC
        						// line replaces an earlier one.
        						indi_famc.set(cur, Integer.parseInt(GeneralUtils.strNumBetween(s.substring(i+5))));
        					}
        					else if (s.indexOf("FAMS") != -1) {
        						i = s.indexOf("FAMS");
        						indi_fams.set(cur, Integer.parseInt(GeneralUtils.strNumBetween(s.substring(i+5))));
        					}
        					else if (s.indexOf("NOTE") != -1) {
        						i = s.indexOf("NOTE");
        						if(s.trim().length()>0) {
        							ss = s.substring(i+4).trim();
        							if(ss.trim().length()>0) {
        								if(s.substring(i+5).indexOf("@") !=-1) {
        									indi_note.set(cur, Integer.parseInt(GeneralUtils.strNumBetween(s.substring(i+5))));
        								}
        								else
        									notes = notes + buf.substring(i+5) + "\n";

        							}
        						}
        					}
        				}
        				else if (fam) {
        					// Spouse xref numbers are only stored here and resolved in
        					// InsertSpouse. CHIL resolves them immediately, so parents are linked
        					// only through HUSB/WIFE lines that come before the CHIL lines.
        					if (s.indexOf("HUSB") != -1) {
        						i = s.indexOf("HUSB");
        						father = Integer.parseInt(GeneralUtils.strNumBetween(s.substring(i+5)));
        					}
        					else if (s.indexOf("WIFE") != -1) {
        						i = s.indexOf("WIFE");
        						mother = Integer.parseInt(GeneralUtils.strNumBetween(s.substring(i+5)));
        					}
        					else if (s.indexOf("CHIL") != -1) {
        						i = s.indexOf("CHIL");
        						// Linear search for the child's position by xref number; an
        						// unknown child is ignored.
        						childr = Integer.parseInt(GeneralUtils.strNumBetween(s.substring(i+5)));
        						
        						found = false;
        						for (id = 0; id <indi_id.size(); id++) {
        							if (indi_indi.get(id) == childr) {
        								found = true;
        								break;
        							}
        						}
        						if(found) {
        							// childr now holds the child's list position instead of its
        							// xref number.
        							childr = indi_id.get(id);
        							if(father!=-1) {
            							found = false;
            							for (id = 0; id <indi_id.size(); id++) {
            								if (indi_indi.get(id) == father) {
            									found = true;
            									break;
            								}
            							}
            							if(found) {
                  							// Adds the father's display name to the child's
                  							// ":"-joined list unless it is already there. For
                  							// example, "Smith John" plus "Brown Adam" becomes
                  							// "Smith John:Brown Adam", and adding "Smith John"
                  							// again changes nothing.
                  							sfather = listMans.get(indi_id.get(id));
            								ss = listFather.get(childr).trim();
              								if(ss.length()==0){
              									listFather.set(childr, sfather);
                						    	Log.v("===", "=== sf 1n = " + ss + " | " + sfather);
                    			    		}
                              				else {
                              					// Check searches Parent groups
                               					// If not found, Add row Parent groups - Father
              									String[] sl = ss.split(":");
              									found = false;
              									for(int k=0; k<sl.length; k++) {
              										sss = sl[k];
              										if (sss.equals(sfather)) {
              											found = true;
              											break;
              										}
              									}
              									if (!found) {
              										listFather.set(childr, ss + ":" + sfather);
              									}
                              				}
            							}
        							}
        							if(mother!=-1) {
            							found = false;
            							for (id = 0; id <indi_id.size(); id++) {
            								if (indi_indi.get(id) == mother) {
            									found = true;
            									break;
            								}
            							}
            							if(found) {
                  							// Same merge as for the father, applied to the child's
                  							// mothers.
                  							smother = listMans.get(indi_id.get(id));
                 							ss = listMother.get(childr).trim();
                   							if(ss.length()==0){
                   								listMother.set(childr, smother);
                     				    	}
                               				else {
                               					// Check searches Parent groups
                                				// If not found, Add row Parent groups - Mother
                   								String[] sl = ss.split(":");
                   								found = false;
                   								for(int k=0; k<sl.length; k++) {
                   									sss = sl[k];
                   									if (sss.equals(smother)) {
                   										found = true;
                   										break;
                   									}
                   								}
                   								if (!found) {
                   									listMother.set(childr, ss + ":" + smother);
                   								}	
                               				}
            							}
        							}
        						}
        					}
        					else if (s.indexOf("MARR") != -1) {
        						// Marks the marriage block, whose level-2 DATE, PLAC and MAP lines
        						// fill sWeddin, sPlacew and sMapsw for InsertSpouse.
        						marr = true;
        						birt = false;
        						chan = false;
        						dead = false;
        						obje = false;
        						resi = false;
        						buri = false;
        					}
        				}
        				else if (note && go_indi) {
        					if (s.indexOf("CONT") != -1) {
        						i = s.indexOf("CONT");
        						if(s.trim().length()>6) {
        							ss = buf.substring(i+5);
        							notes = notes + ss + "\n";
        						}
        					}
        					else if (s.indexOf("CONC") != -1) {
        						i = s.indexOf("CONC");
        						if(s.trim().length()>6) {
        							ss = buf.substring(i+5);
        							notes = notes + ss;
        						}
        					}
        				}
        			}
        			else if (s.substring(0,1).equalsIgnoreCase("2")) {
        				// Level-2 lines go to the event selected by the last level-1 tag of the
        				// person record.
        				if (indi) {
        					if (birt) {
        						if (s.indexOf("DATE") != -1) {
        							i = s.indexOf("DATE");
        							// EST, CIR and ABT qualifiers are removed, and BEF, AFT and
        							// BET become localized prefixes. For example, "BET 1850 AND
        							// 1855" becomes the localized "between 1850 and 1855", and
        							// "ABT 1850" becomes "1850".
        							ss = s.substring(i+4).trim();
        							if(ss.trim().length()>0) {
        								ss = ss.replaceAll("EST", "");
        								ss = ss.replaceAll("CIR", "");
        								ss = ss.replaceAll("ABT", "");
        								if (ss.indexOf("BEF") != -1) {
        									i = ss.indexOf("BEF");
        									sss = ss.substring(i+3).trim();
        									ss = mResources.getString(R.string.code_gedcom_before) + " " + DateFromStr(sss);
        								}
        								else if (ss.indexOf("AFT") != -1) {
        									i = ss.indexOf("AFT");
        									sss = ss.substring(i+3).trim();
        									ss = mResources.getString(R.string.code_gedcom_after) + " " + DateFromStr(sss);
        								}
        								else if (ss.indexOf("BET") != -1) {
        									i = ss.indexOf("BET");
        									sss = ss.substring(i+3).trim();
        									
        									if (sss.indexOf("AND") != -1) {
        										i = sss.indexOf("AND");
        										ss1 = sss.substring(0, i).trim();
        										ss2 = sss.substring(i+3).trim();
        										ss = mResources.getString(R.string.code_gedcom_between) + " "
        												+ DateFromStr(ss1) + " " + mResources.getString(R.string.code_gedcom_and) + " "
        												+ DateFromStr(ss2);
        									}
        									else
        										ss = mResources.getString(R.string.code_gedcom_between) + " "
        												+ DateFromStr(sss);
        								}
        								else {
        									ss = ss.trim();
        									ss = DateFromStr(ss);
        								}
        								listBirth.set(cur, ss);
        							}
        						}
        						else if (s.indexOf("PLAC") != -1) {
        							i = s.indexOf("PLAC");
        							// More than "2 PLAC" is required, so a place line without a
        							// value leaves the entry as it was.
        							if (s.trim().length()>6) {
        								listPlaceb.set(cur, buf.substring(i+5));
        							}
        						}
        					}
        					else if (dead) {
        						if (s.indexOf("DATE") != -1) {
        							i = s.indexOf("DATE");
        							ss = s.substring(i+4).trim();
        							if(ss.trim().length()>0) {
        								ss = ss.replaceAll("EST", "");
        								ss = ss.replaceAll("CIR", "");
        								ss = ss.replaceAll("ABT", "");
        								if (ss.indexOf("BEF") !=-1) {
        									i = ss.indexOf("BEF");
        									sss = ss.substring(i+3).trim();
        									ss = mResources.getString(R.string.code_gedcom_before) + " " + DateFromStr(sss);
        								}
        								else if (ss.indexOf("AFT") != -1) {
        									i = ss.indexOf("AFT");
        									sss = ss.substring(i+3).trim();
        									ss = mResources.getString(R.string.code_gedcom_after) + " " + DateFromStr(sss);
        								}
        								else if (ss.indexOf("BET") != -1) {
        									i = ss.indexOf("BET");
        									sss = ss.substring(i+3).trim();
        									if (sss.indexOf("AND")!=-1) {
        										i = sss.indexOf("AND");
        										ss1 = sss.substring(0, i).trim();
        										ss2 = sss.substring(i+3).trim();
        										ss = mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(ss1) + " "
        												+ mResources.getString(R.string.code_gedcom_and) + " " + DateFromStr(ss2);
        									}
        									else
        										ss = mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(sss);
        								}
        								else {
        									ss = ss.trim();
        									ss = DateFromStr(ss);
        								}
        								listDeath.set(cur, ss);
        							}
        						}
        						else if (s.indexOf("PLAC") != -1) {
        							i = s.indexOf("PLAC");
        							if (s.trim().length()>6) {
        								listPlaced.set(cur, buf.substring(i+5));
        							}
        						}
        					}
        					else if(resi) {
        						if(s.indexOf("PLAC") != -1) {
        							i = s.indexOf("PLAC");
        							if (s.trim().length()>6) {
        								listPlacel.set(cur, buf.substring(i+5));
        							}
        						}
        					}
        					else if(buri) {
        						if(s.indexOf("PLAC") != -1) {
        							i = s.indexOf("PLAC");
        							if (s.trim().length()>6) {
        								listPlacet.set(cur, buf.substring(i+5));
        							}
        						}
        					}
        					else if(obje) {
        						// The picture is copied to a file named after the current person;
        						// s is reused here to hold that destination path.
        						if (s.indexOf("FILE") != -1) {
        							i = s.indexOf("FILE");
        							ss = buf.substring(i+4).trim();
        							if(ss.trim().length()>0) {
        								s = GeneralValues.fotoPath + person + ".jpg";
        								getPictures(ss, s);
        							}
        						}
        					}
        				}
        				// Marriage dates use the same qualifier handling as birth and death, but
        				// go to sWeddin for InsertSpouse.
        				if (fam) {
        					if (marr) {
        						if(s.indexOf("DATE")!=-1) {
        							i = s.indexOf("DATE");
        							ss = s.substring(i+4).trim();
        							if(ss.trim().length()>0) {
        								ss = ss.replaceAll("EST", "");
        								ss = ss.replaceAll("CIR", "");
        								ss = ss.replaceAll("ABT", "");
        								if(ss.indexOf("BEF") != -1) {
        									i = ss.indexOf("BEF");
        									sss = ss.substring(i+3).trim();
        									sWeddin = mResources.getString(R.string.code_gedcom_before) + " " + DateFromStr(sss);
        								}
        								else if(ss.indexOf("AFT") != -1) {
        									i = ss.indexOf("AFT");
        									sss = ss.substring(i+3).trim();
        									sWeddin = mResources.getString(R.string.code_gedcom_after) + " " + DateFromStr(sss);										
        								}
        								else if(ss.indexOf("BET") != -1) {
        									i = ss.indexOf("BET");
        									sss = ss.substring(i+3).trim();
        									if(sss.indexOf("AND") != -1) {
        										i = sss.indexOf("AND");
        										ss1 = sss.substring(0, i).trim();
        										ss2 = sss.substring(i+3).trim();
        										sWeddin = mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(ss1)
        												+ " " + mResources.getString(R.string.code_gedcom_and) + " " + DateFromStr(ss2);
        									}
        									else
        										sWeddin = mResources.getString(R.string.code_gedcom_between) + " " + DateFromStr(sss);
        								}
        								else {
        									ss = ss.trim();
        									sWeddin = DateFromStr(ss);
        								}
        							}
        						}
        						else if(s.indexOf("PLAC") != -1) {
        							i = s.indexOf("PLAC");
        							if(s.trim().length()>6) {
        								sPlacew = buf.substring(i+5);
        							}
        						}
        					}
        				}
        				else if (s.indexOf("CONT") != -1 && go_indi) {
        					i = s.indexOf("CONT");
        					if (s.trim().length()>6) {
        						ss = buf.substring(i+5);
        						notes = notes + ss + "\n";
        					}
        				}
        				else if (s.indexOf("CONC") != -1 && go_indi) {
        					i = s.indexOf("CONC");
        					if (s.trim().length()>6) {
        						ss = buf.substring(i+5);
        						notes = notes + ss;
        					}
        				}
        			}
        			else if (s.substring(0,1).equalsIgnoreCase("3")) {
        				// A MAP line opens coordinate capture and clears all four coordinate
        				// buffers before the level-4 LATI and LONG lines arrive.
        				if (s.indexOf("MAP") != -1) {
        					mapsb = "";
        					mapsl = "";
        					mapsd = "";
        					mapst = "";
        					maps = true;
        				}
        			}
        			else if (s.substring(0,1).equalsIgnoreCase("4")) {
        				// LATI opens "[latitude" and LONG appends "|longitude]", each filtered by
        				// GeneralUtils.strDelNotNumChr. The event flag still set from level 1
        				// chooses the list, and LONG closes the capture.
        				if(maps) {
        					if (birt) {
        						i = s.indexOf("LATI");
        						if(i != -1)
        							if (buf.length()>i+5) {
        								mapsb = "[" + GeneralUtils.strDelNotNumChr(buf.substring(i + 5));
        								listMapsb.set(cur, mapsb);
        							}
        						i = s.indexOf("LONG");
        						if(i != -1)
        							if(buf.length()>i+5) {
        								mapsb = mapsb + "|" + GeneralUtils.strDelNotNumChr(buf.substring(i+5)) + "]";
        								listMapsb.set(cur, mapsb);
        								maps = false;
        							}
        					}
        					else if (dead) {
        						i = s.indexOf("LATI");
        						if(i!=-1)
        							if(buf.length()>i+5) {
        								mapsd = "[" + GeneralUtils.strDelNotNumChr(buf.substring(i+5));
        								listMapsd.set(cur, mapsd);
        							}
        						i = s.indexOf("LONG");
        						if(i!=-1)
        							if(buf.length()>i+5) {
        								mapsd = mapsd + "|" + GeneralUtils.strDelNotNumChr(buf.substring(i+5))+"]";
        								listMapsd.set(cur, mapsd);
        								maps = false;
        							}
        					}
        					else if(resi) {
        						i = s.indexOf("LATI");
        						if(i!=-1)
        							if(buf.length()>i+5) {
        								mapsl = "[" + GeneralUtils.strDelNotNumChr(buf.substring(i+5));
        								listMapsl.set(cur, mapsl);
        							}
        						i = s.indexOf("LONG");
        						if(i != -1)
        							if(buf.length()>i+5) {
        								mapsl = mapsl + "|" + GeneralUtils.strDelNotNumChr(buf.substring(i+5))+"]";
        								listMapsl.set(cur, mapsl);
        								maps = false;
        							}
        					}
        					else if(buri) {
        						i = s.indexOf("LATI");
        						if(i != -1)
        							if(buf.length()>i+5) {
        								mapst = "[" + GeneralUtils.strDelNotNumChr(buf.substring(i+5));
                                        listMapst.set(cur, mapst);
                                    }
                            i = s.indexOf("LONG");
                            if(i != -1)
                                if(buf.length()>i+5) {
                                    mapst = mapst + "|" + GeneralUtils.strDelNotNumChr(buf.substring(i+5))+"]";
                                    listMapst.set(cur, mapst);
                                    maps = false;
                                }
                        }
                        else if(marr) {
                            // Marriage coordinates are kept in sMapsw and applied to both spouses
                            // by InsertSpouse.
                            i = s.indexOf("LATI");
                            if(i != -1)
                                if(buf.length()>i+5) {
                                    sMapsw = "[" + GeneralUtils.strDelNotNumChr(buf.substring(i+5));
                                }
                            i =s.indexOf("LONG");
                            if(i !=-1)
                                if(buf.length()>i+5) {
                                    sMapsw = sMapsw + "|" + GeneralUtils.strDelNotNumChr(buf.substring(i+5))+"]";
                                    maps = false;
                                }
                        }
                    }
                }
            }
        }

        // Last operation InsertSpouse()
        InsertSpouse();

        // Create Note
        if(notes.isEmpty()) 
        	return true;
        else {
	        // A pending NOTE-record target (fn) takes precedence over the last person's inline
	        // notes (fn1).
	        if(fn.length()>0) {
	            ss = GeneralValues.textPath + fn + ".txt";
	            CreateStringGrid(ss, notes);
	            return true;
	        }
	        if(fn1.length()>0) {
	            ss = GeneralValues.textPath + fn1 + ".txt";
	            CreateStringGrid(ss, notes);
	            return true;
	        }
        }
        // Reached when notes remain but neither name is set; that text is dropped.
        return true;

    	}catch(FileNotFoundException e){
    		// Both errors go through toast and then fall through to return false.
    		toast(mResources.getString(R.string.msg_file_not_found) + e.getMessage());
    	}catch(IOException e){
    		toast(mResources.getString(R.string.msg_error_loading_file) + e.getMessage());
    	}finally{
    		// Closes the file under the reader, however the import ends
    		try { if (fis != null) fis.close(); } catch(IOException e) { }
    	}
    	// Any error path reports failure, so onPostExecute leaves the existing CSV in place.
    	return false;
    }

    // Write note text to a file, unless the file already exists
    private String CreateStringGrid(String file_cvs, String item) {
        // A person name containing path separators could produce a path outside textPath; such
        // paths are skipped.
        if (!isInFolder(GeneralValues.textPath, file_cvs))
            return "";
        File fl = new File(file_cvs);
        // An existing note file is kept; the first text written for a name is never replaced.
        if(fl.exists())
            return "";
            try {
                FileWriter writer = new FileWriter(new File(file_cvs));
                writer.append(item);
                writer.flush();
                writer.close();
            } catch(Exception e)  {
                toast(mResources.getString(R.string.msg_unable_save_file) + file_cvs);
            }
        return "";
    }

    // Write data in CSV format
    public String SaveStringGrid(String file_cvs) {

        try {
            // The old file is deleted first, then rewritten in UTF-8 whatever charset the GEDCOM
            // used.
            File fl = new File(file_cvs);
            if(fl.exists())
                fl.delete();
    
    	    java.io.Writer writer = new java.io.OutputStreamWriter(new FileOutputStream(file_cvs), "UTF-8");
            // One row per person, in position order, with 17 ";"-terminated fields.
            for (int i = 0; i < listMans.size(); i++) {
                // A place that already contains "[" is written as it is; otherwise the coordinates
                // are appended. For example, "Kyiv" plus "[50|30]" gives "Kyiv[50|30]".
                if(listPlaceb.get(i).indexOf('[') >-1)
                    placeb = listPlaceb.get(i);
                else
                    placeb = listPlaceb.get(i) + listMapsb.get(i);
                if(listPlaced.get(i).indexOf('[') >-1)
                    placed = listPlaced.get(i);
                else
                    placed = listPlaced.get(i) + listMapsd.get(i);
                if(listPlacel.get(i).indexOf('[') >-1)
                    placel = listPlacel.get(i);
                else
                    placel = listPlacel.get(i) + listMapsl.get(i);
                if(listPlacet.get(i).indexOf('[') >-1)
                    placet = listPlacet.get(i);
                else
                    placet = listPlacet.get(i) + listMapst.get(i);
                writer.append(listBirth.get(i)   + ";" + listDeath.get(i)  + ";" + listMans.get(i)   + ";" +
                              listFather.get(i)  + ";" + listMother.get(i) + ";" + listGender.get(i) + ";" +
                              placeb             + ";" + placed            + ";" + listWife.get(i)   + ";" +
                              listNati.get(i)    + ";" + listOccu.get(i)   + ";" + placel            + ";" +
                              listCall.get(i)    + ";" + listEmail.get(i)  + ";" + placet            + ";" +
                              listEducat.get(i) + ";" + listRelig.get(i) + ";" + "\n");
            }
            writer.flush();
            writer.close();
        } catch(Exception e)  {
            toast(mResources.getString(R.string.msg_unable_save_file) + file_cvs);
        }

        return "";
    }

    // Date format of entry
    // @param D day; M - month; Y - year; DateFormat - localized format
    public String DateDMY (String D, String M, String Y, String DateFormat) {
        // Return result
        String result = "";
    	
    	// Check of the format
        int sd, sM, sy;

        // The order is taken from where d, M and y first occur in the pattern. For "dd.MM.yyyy",
        // sd=0, sM=3 and sy=6 give D.M.Y joined by DateSeparate.
        sd = DateFormat.indexOf("d");
        sM = DateFormat.indexOf("M");
        sy = DateFormat.indexOf("y");
        if (sd < sM && sM < sy) result = D + GeneralValues.DateSeparate + M + GeneralValues.DateSeparate + Y;
        else if (sM < sd && sd < sy) result = M + GeneralValues.DateSeparate + D + GeneralValues.DateSeparate + Y;
        else if (sy < sM && sM < sd) result = Y + GeneralValues.DateSeparate + M + GeneralValues.DateSeparate + D;
        else if (sy < sd && sd < sM) result = Y + GeneralValues.DateSeparate + D + GeneralValues.DateSeparate + M;
        else result = "";
        // Orders not listed here, or a pattern missing one of the letters, yield an empty string.
        return result;
    }

    // Return Date of the line
    public String DateFromStr(String ss) {
        // Splits the date on spaces into at most four tokens in dmy. One token (a year) is
        // returned as it is, two tokens are month and year with day "00", and three are day, month
        // and year. The variable i here is the shared static field, so callers must not rely on i
        // after the call.
        int ii = 0;
    	String s = "";

    	i = 0;
        int count = 0;
        while(i<4){
            ii = ss.indexOf(" ");
            // No space left (ii is -1) means this is the last token. An empty input returns "".
            if(ii<=0){
                dmy[i] = ss;
                count = count + 1;
                break;
            }
            dmy[i] = ss.substring(0, ii);
            ss = ss.substring(ii+1).trim();
            count = count + 1;
            i = i + 1;
            }
        if(count==1)
            s = dmy[0];
        else if(count==2) {
            ii = 0;
            // A token equal to SMonth3[k], ignoring case, gives month k+1, zero-padded: k=2 gives
            // "03". An unmatched month becomes "00".
            for (i = 0; i < 12; i++)
                if(GeneralValues.SMonth3[i].equalsIgnoreCase(dmy[0]))
                    ii = i + 1;
            if(ii>9)
                dmy[0] = Integer.toString(ii);
            else
                dmy[0] = "0" + Integer.toString(ii);
            // A month-year date such as "MAR 1850" goes to DateDMY with day "00".
            s = DateDMY("00", dmy[0], dmy[1], GeneralValues.format);
        }
        else if(count==3) {
            ii = 0;
            for (i = 0; i < 12; i++)
                if(GeneralValues.SMonth3[i].equalsIgnoreCase(dmy[1]))
                    ii = i + 1;
            if(ii>9)
                dmy[1] = Integer.toString(ii);
            else
                dmy[1] = "0" + Integer.toString(ii);
            s = DateDMY(dmy[0], dmy[1], dmy[2], GeneralValues.format);
        }
        else
            s = dmy[0] + dmy[1] + dmy[2] + dmy[3];

        return s;
    }

    // Add Marry
    public void InsertSpouse () { // background process
        // Acts only after a MARR line in the family. It resolves the HUSB/WIFE xref numbers to
        // list positions and needs both spouses to exist.
        if(marr) {
            i = indi_indi.indexOf(father);
            if(i != -1)
                ifather = indi_id.get(i);
            else
                ifather = -1;
            i = indi_indi.indexOf(mother);
            if(i != -1)
                imother = indi_id.get(i);
            else
                imother = -1;
            if(ifather != -1 && imother != -1) {
                // Without date, place or coordinates the spouse is stored by name only. Otherwise
                // "±date±place" is appended, as in "Brown Ann±1870±Kyiv".
                if(sWeddin == "" && sPlacew == "" && sMapsw == "")
                    ss = "";
                else {
                    // Coordinates are appended only when the place does not already contain "[".
                    if(sPlacew.indexOf('[') >-1)
                        ss = "±" + sWeddin + "±" + sPlacew;
                    else
                        ss = "±" + sWeddin + "±" + sPlacew + sMapsw;
                }
                wife = listWife.get(ifather).trim();
                // Each spouse's name is added to the other's ":"-joined listWife entry when the
                // names differ and the name does not already appear in that entry.
                if(!listMans.get(imother).equals(listMans.get(ifather))) {
                    if(wife.trim().length() > 0) {
                        if(wife.indexOf(listMans.get(imother)) == -1) {
                            listWife.set(ifather, wife + ":" + listMans.get(imother) + ss);
                        }
                    }
                    else
                        listWife.set(ifather, listMans.get(imother) + ss);
                }
                husband = listWife.get(imother).trim();
                if(!listMans.get(ifather).equals(listMans.get(imother))) {
                    if(husband.trim().length() > 0) {
                        if(husband.indexOf(listMans.get(ifather)) == -1) {
                            listWife.set(imother, husband + ":" + listMans.get(ifather) + ss);
                        }
                    }
                    else
                        listWife.set(imother, listMans.get(ifather) + ss);
                }
            }
            // Clears the marriage buffers and marr so that the next family starts empty.
            sSpouse = "";
            sWeddin = "";
            sPlacew = "";
            sMapsw = "";
            marr = false;
        }
    }

    private void copyFiles(String filesource, String filedest) {
        // Nothing to copy when source and destination are the same
        if (filesource.equalsIgnoreCase(filedest)) return;
        try {
            File source = new File(filesource);
            File dest = new File(filedest);
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the 1024-byte copy loop. Failures are
            // ignored without a message.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch(FileNotFoundException b){
            // Do not display notification
        }
        catch(IOException e){
            // Do not display notification
        }
    }

    // Try to get photo
    private void getPictures (String filesource, String filedest) {
        // The destination must lie inside fotoPath. If the source path exists as written, it is
        // copied directly.
        if (!isInFolder(GeneralValues.fotoPath, filedest)) return;
        // Is there such a file in the directory?
        File f = new File (ss);
        if (f.exists()) {
            s = GeneralValues.fotoPath + person + ".jpg";
            copyFiles(filesource, filedest);
        }
        else {
            // Otherwise look for a file of the same name next to the GEDCOM file
            String _f = "";
            // Otherwise the bare name after the last "/" or "\" is looked for in the GEDCOM file's
            // folder. For example, "C:\pics\a.jpg" becomes getDirectoryGED + "/a.jpg".
            if (filesource.contains("/"))
                _f = filesource.substring(filesource.lastIndexOf("/") + 1);
            else if (filesource.contains("\\"))
                _f = filesource.substring(filesource.lastIndexOf("\\") + 1);
            // Only when a file name was extracted
            if (_f.length() >0 ) {
                copyFiles(getDirectoryGED + "/" + _f, filedest);
            }
        }
    }

    // Check that a path built from a folder prefix stays inside that folder
    private static boolean isInFolder(String base, String path) {
        try {
            // The base is a folder prefix. Appending "_" and taking the canonical parent gives the
            // folder itself, whether or not base ends with a separator: "/base/notes/" yields
            // "/base/notes".
            File dir = new File(base + "_").getCanonicalFile().getParentFile();
            if (dir == null) return false;
            String prefix = dir.getPath();
            // The trailing separator keeps a sibling such as "/base/notes2/x" from passing as
            // inside "/base/notes".
            if (!prefix.endsWith(File.separator)) prefix = prefix + File.separator;
            // Canonical paths resolve ".." parts, so "/base/notes/../x.txt" becomes "/base/x.txt"
            // and is rejected.
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // Placeholder for user messages; does nothing
    public void toast (String smes) {};
}
