/*
 * Writes the people held in the GeneralValues lists, which are parallel lists indexed by person,
 * to a GEDCOM 5.5 text file on an AsyncTask background thread. doInBackground runs its passes in a
 * fixed order. First it builds parent families from the father and mother names, then spouse
 * families from the spouse lists. Next it writes the INDI records that point at those families,
 * then the FAM records, then the NOTE records, and last the trailer. The family tables are static
 * lists shared by every instance, and onPreExecute rebuilds them before each run. Progress strings
 * go through publishProgress to an optional IProgressTracker, which may be attached before or
 * after the task ends.
 */
package asynctaskmanager.gedcom;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ru.org.brivibex.GeneralUtils;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

final public class TaskGedExp extends AsyncTask<Void, String, Boolean> {
	public static ArrayList<Integer> indi_id;
	public static ArrayList<Integer> indi_indi;
	public static ArrayList<Integer> indi_famc;
	public static ArrayList<Integer> indi_fams;
	public static ArrayList<Integer> indi_note;
	/**
	 * Parallel lists with one entry per family, all indexed alike. pfam_id holds the GEDCOM family
	 * number. father and mother hold person indexes for a parent family, and husband and wife hold
	 * them for a spouse family. -1 marks an absent side. pfam_childr stays -1 until some child is
	 * linked to the family.
	 */
	public static ArrayList<Integer> pfam_id;
	public static ArrayList<Integer> pfam_father;
	public static ArrayList<Integer> pfam_mother;
	public static ArrayList<Integer> pfam_childr;
	public static ArrayList<Integer> pfam_wife;
	public static ArrayList<Integer> pfam_husband;
	/**
	 * One pair is added for each FAMC link written: the family number and the child's person
	 * index. The FAM pass reads these pairs to emit CHIL lines.
	 */
	public static ArrayList<Integer> pchi_id;
	public static ArrayList<Integer> pchi_childr;

	protected final Resources mResources;
	private IProgressTracker mProgressTracker;
	/**
	 * mProgressMessage keeps the last progress text, so a tracker attached later can receive it at
	 * once.
	 */
	private String mProgressMessage, destFile;
	/**
	 * Stays null until onPostExecute runs, so a non-null value means the task has finished.
	 */
	private Boolean mResult;

	private Context mContext;
	/**
	 * Static scratch values shared by all passes and all instances. found, cursor, idf, idm and
	 * ids are reassigned in each loop before they are read.
	 */
	private static boolean marr, found;
	private static int idf,idm,ids,Sex,total;
	private static int cursor;
	private static long cnt, counter;
	private static String currentPath;
	private static String sFather, sMother, sSpouse, spouseToken;
	/**
	 * Wedding date and place taken from the last spouse entry parsed in the FAM pass, read when
	 * the MARR block is written.
	 */
	private static String sWeddin, sPlacew;

	public TaskGedExp(Resources resources, String dstFile) {
		mResources = resources;
		destFile = dstFile;
		// Starting with the task_starting text means a tracker attached before the first update
		// still gets a message.
		mProgressMessage = mResources.getString(R.string.task_starting);
	}

	/**
	 * Replays the current message to the new tracker. If the task has already finished, it also
	 * calls onComplete right away, so a tracker attached late still learns of completion.
	 */
	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if(mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if(mResult != null)
				mProgressTracker.onComplete();
		}
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls onCancelled instead of onPostExecute after a cancel, so dropping the
		// tracker here means onComplete is never sent for a cancelled export.
		mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Only the first string of each update is kept. Every publishProgress call in this class
		// passes exactly one.
		mProgressMessage = values[0];
		if(mProgressTracker != null)
			mProgressTracker.onProgress(mProgressMessage);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so every export starts with empty family
		// tables and no families are left from an earlier run.
		indi_id = new ArrayList<Integer>();
		indi_indi = new ArrayList<Integer>();
		indi_famc = new ArrayList<Integer>();
		indi_fams = new ArrayList<Integer>();
		indi_note = new ArrayList<Integer>();
		
		pfam_id = new ArrayList<Integer>();
		pfam_father = new ArrayList<Integer>();
		pfam_mother = new ArrayList<Integer>();
		pfam_childr = new ArrayList<Integer>();
		pfam_wife = new ArrayList<Integer>();
		pfam_husband = new ArrayList<Integer>();
		
		pchi_id = new ArrayList<Integer>();
		pchi_childr = new ArrayList<Integer>();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Storing the result lets setProgressTracker report completion to a tracker attached after
		// this point.
		mResult = result;
		if(mProgressTracker != null) {
			mProgressTracker.onComplete();
		}
		mProgressTracker = null;
	}

	/**
	 * Returns true only when the whole file has been written, and false on cancel or on any
	 * exception. Each pass relies on the ones before it: INDI needs the family tables, and FAM
	 * needs the child pairs recorded during INDI.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		int id;
		FileWriter writer = null;
		
		try {
			File oldFile = new File(destFile);
			// Any existing file is removed first, so the export always starts from an empty file.
			if (oldFile.exists()) {
				oldFile.delete();
			}

			File file = new File(destFile);
			writer = new FileWriter(file);
			writer.append("0 HEAD\n");
			writer.append("1 SOUR FamilyTree\n");
			writer.append("2 VERS Android\n");
			writer.append("1 DEST FamilyTree\n");
			writer.append("1 DATE DD MMM YYYY\n");
			writer.append("1 CHAR UTF8\n");
			writer.append("1 GEDC\n");
			writer.append("2 VERS 5.5\n");

			// Five passes are counted against the number of persons. With 4 persons the counter is
			// 20, so the first pass ends at cnt 4, shown as 20%. With no persons the loops never
			// run, so nothing divides by zero.
			counter = GeneralValues.listMans.size() * 5;
			cnt = 0;

			// parent families
			for (int i = 0; i < GeneralValues.listMans.size(); i++) {
				cnt++;
				if (isCancelled())
					return false;
				// Uses long arithmetic, then integer division into a whole percent that fills the
				// task_working format.
				publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

				String ss[] = null;
				String sx[] = null;

				// Persons with a blank name get no parent family in this pass.
				if (GeneralValues.listMans.get(i).trim().length() > 0) {
					sFather = GeneralValues.listFather.get(i);
					sMother = GeneralValues.listMother.get(i);

					// A father or mother field may list several names separated by ':'. Every
					// father-mother pair becomes a candidate family. split returns at least one
					// element unless the string is made only of ':' characters, so the else
					// branches run only in that case.
					ss = sFather.split(":");
					sx = sMother.split(":");

					if (ss.length > 0 && sx.length > 0) {
						for (int j = 0; j < ss.length; j++) {
							idf = iRetrFather(ss[j]);
							for (int k = 0; k < sx.length; k++) {
								idm = iRetrMother(sx[k]);
								found = false;
								// A pair where neither name matches a person is skipped. If one
								// side matches, the family has a single parent and -1 on the other
								// side.
								if ((idf != -1) || (idm != -1)) {
									// A linear search for the same father-mother pair, so that
									// siblings share one family instead of each getting their own.
									for (cursor = 0; cursor < pfam_id.size(); cursor++) {
										if (pfam_father.get(cursor) == idf && pfam_mother.get(cursor) == idm) {
											found = true;
											break;
										}
									}
									if (!found) {
										pfam_id.add(GeneralValues.listMans.size()+ pfam_id.size());
										pfam_father.add(idf);
										pfam_mother.add(idm);
										// Husband and wife stay -1, which marks this entry as a
										// parent family rather than a spouse family.
										pfam_childr.add(-1);
										pfam_wife.add(-1);
										pfam_husband.add(-1);
									}
								}
							}
						}
					} else {
						if (ss.length > 0) {
							// The mother field split to nothing, so each father name is paired
							// with no mother.
							idm = -1;
							for (int j = 0; j < ss.length; j++) {
								idf = iRetrFather(ss[j]);
								if ((idf != -1) || (idm != -1)) {
									for (cursor = 0; cursor < pfam_id.size(); cursor++) {
										if (pfam_father.get(cursor) == idf && pfam_mother.get(cursor) == idm) {
											found = true;
											break;
										}
									}
									if (!found) {
										pfam_id.add(GeneralValues.listMans.size()+ pfam_id.size());
										pfam_father.add(idf);
										pfam_mother.add(idm);
										pfam_childr.add(-1);
										pfam_wife.add(-1);
										pfam_husband.add(-1);
									}
								}
							}
						} else {
							if (sx.length > 0) {
								// The father field split to nothing, so each mother name stands
								// alone.
								idf = -1;
								for (int j = 0; j < sx.length; j++) {
									idm = iRetrMother(sx[j]);
									found = false;
									if ((idf != -1) || (idm != -1)) {
										for (cursor = 0; cursor < pfam_id.size(); cursor++) {
											if (pfam_father.get(cursor) == idf && pfam_mother.get(cursor) == idm) {
												found = true;
												break;
											}
										}
										if (!found) {
											pfam_id.add(GeneralValues.listMans.size()+ pfam_id.size());
											pfam_father.add(idf);
											pfam_mother.add(idm);
											pfam_childr.add(-1);
											pfam_wife.add(-1);
											pfam_husband.add(-1);
										}
									}
								}
							}
						}
					}
				}
			}

			// SPOUSE
			for (int i = 0; i < GeneralValues.listMans.size(); i++) {
				cnt++;
				if (isCancelled())
					return false;
				publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

				String ss[] = null;
				String sx[] = null;

				// The spouse field holds ':'-separated entries. Each entry may carry fields
				// separated by '±', and the first of these is the spouse's name.
				if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
					sSpouse = GeneralValues.listSpouse.get(i).trim();
					ss = sSpouse.split(":");

					// The person's sex decides which side they take. A person whose sex is neither
					// male nor female adds no spouse family.
					Sex = SexPerson(i);

					if (Sex == 0) {
						for (int j = 0; j<ss.length; j++){
							found = false;
							ss[j] = GeneralUtils.newRzdChar(ss[j]);
							sx = ss[j].split("±");
							if (sx.length > 0) {
								spouseToken = sx[0];
							} else {
								spouseToken = ss[j];								
							}
	
							// iRetrMother is only a name lookup, the same as iRetrFather, so it
							// finds the spouse's person index.
							ids = iRetrMother(spouseToken);
	
							if (ids > -1) {
								// Prevents a duplicate when both spouses list each other. If man 2
								// lists woman 5, a family with husband 2 and wife 5 is added. When
								// row 5 is processed, the female branch finds husband 2 and wife 5
								// and adds nothing.
								for (cursor = 0; cursor < pfam_id.size(); cursor++) {
									if (pfam_husband.get(cursor) == i
											&& pfam_wife.get(cursor) == ids) {
										found = true;
										break;
									}
								}
								if (!found) {
									pfam_id.add(GeneralValues.listMans.size()+ pfam_id.size());
									// Father and mother stay -1, which marks a spouse family. The
									// FAMC matching below skips such families.
									pfam_father.add(-1);
									pfam_mother.add(-1);

									pfam_wife.add(ids);
									pfam_husband.add(i);
									pfam_childr.add(-1);
								}
							}
						}
					} else {
						if (Sex == 1) {
							for (int j = 0; j<ss.length; j++){
								found = false;
								ss[j] = GeneralUtils.newRzdChar(ss[j]);
								sx = ss[j].split("±");
								if (sx.length > 0) {
									spouseToken = sx[0];
								} else {
									spouseToken = ss[j];								
								}
								
								ids = iRetrFather(spouseToken);
								if (ids > -1) {
									for (cursor = 0; cursor < pfam_id.size(); cursor++) {
										if (pfam_husband.get(cursor) == ids
												&& pfam_wife.get(cursor) == i) {
											found = true;
											break;
										}
									}
									if (!found) {
										pfam_id.add(GeneralValues.listMans.size()+ pfam_id.size());
										pfam_father.add(-1);
										pfam_mother.add(-1);

										pfam_wife.add(i);
										pfam_husband.add(ids);
										pfam_childr.add(-1);
									}
								}
							}
						}
					}
				}
			}

			// INDI
			for (int i = 0; i < GeneralValues.listMans.size(); i++) {
				cnt++;
				if (isCancelled())
					return false;
				publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

				String ss[] = null;
				String sx[] = null;

				// A person's GEDCOM ID is their list index. Every HUSB, WIFE, CHIL and FAMS
				// reference depends on this.
				writer.append("0 @I" + Integer.toString(i) + "@ INDI\n");
				// Given "Ann Marie Lee", LastName returns "Marie Lee" and FirstName returns "Ann".
				// The line written is "1 NAME Marie Lee /Ann/".
				writer.append("1 NAME " + LastName(GeneralValues.listMans.get(i)) + " /"+ FirstName(GeneralValues.listMans.get(i)) + "/" + "\n");

				Sex = SexPerson(i);
				// An unknown sex writes no SEX line.
				if (Sex == 0) {
					writer.append("1 SEX M\n");
				} else {
					if (Sex == 1) {
						writer.append("1 SEX F\n");
					}
				}
				if (GeneralValues.listNati.get(i).trim().length() > 0) {
					writer.append("1 NATI " + GeneralValues.listNati.get(i)	+ "\n");
				}
				if (GeneralValues.listOccu.get(i).trim().length() > 0) {
					writer.append("1 OCCU " + GeneralValues.listOccu.get(i)	+ "\n");
				}
				if (GeneralValues.listEducat.get(i).trim().length() > 0) {
					writer.append("1 EDUC " + GeneralValues.listEducat.get(i)	+ "\n");
				}
				if (GeneralValues.listRelig.get(i).trim().length() > 0) {
					writer.append("1 RELI " + GeneralValues.listRelig.get(i)	+ "\n");
				}
				// A BIRT block is written when either the date or the place is present. Each
				// sub-line appears only if its own value is present.
				if ((GeneralValues.listBirth.get(i).trim().length() > 0) || (GeneralValues.listPlaceb.get(i).trim().length() > 0)) {
					writer.append("1 BIRT\n");
					
					if (GeneralValues.listBirth.get(i).trim().length() > 0) {
							writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, GeneralValues.listBirth.get(i)) + "\n");
					}
					if (GeneralValues.listPlaceb.get(i).trim().length() > 0) {
							writer.append("2 PLAC " + GeneralValues.listPlaceb.get(i) + "\n");

							String hasil = GeneralValues.listPlaceb.get(i);

							// A place may embed coordinates as "[lat|lon]". For "Town
							// [56.9|24.1]", first is 5, mids is 10 and last is 15, which gives lat
							// "56.9" and lon "24.1". The PLAC line keeps the whole text, brackets
							// included.
							int first = hasil.indexOf("[");
							int mids = hasil.indexOf("|");
							int last = hasil.indexOf("]");

							String lat = null;
							String lon = null;

							// Only the first '[', '|' and ']' are used, and they must appear in
							// that order. Otherwise no MAP block is written.
							if ((first != -1) && (mids != -1) && (last != -1)) {
								if (first < mids && mids < last) {

									first = first + 1;
									lat = hasil.substring(first, mids);
									mids = mids + 1;
									lon = hasil.substring(mids, last);
									writer.append("3 MAP\n");
									writer.append("4 LATI " + lat + "\n");
									writer.append("4 LONG " + lon + "\n");
								}
							}
					}
				}
				if ((GeneralValues.listDeath.get(i).trim().length() > 0) || (GeneralValues.listPlaced.get(i).trim().length() > 0)) {
					// The DEAT block follows the same rules as BIRT, including the coordinate
					// parsing of the place.
					writer.append("1 DEAT \n");
					if (GeneralValues.listDeath.get(i).trim().length() > 0) {
						writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, GeneralValues.listDeath.get(i)) + "\n");
					}
					if (GeneralValues.listPlaced.get(i).trim().length() > 0) {
						writer.append("2 PLAC " + GeneralValues.listPlaced.get(i)+ "\n");

						String hasil = GeneralValues.listPlaced.get(i);

						int first = hasil.indexOf("[");
						int mids = hasil.indexOf("|");
						int last = hasil.indexOf("]");

						String lat = null;
						String lon = null;

						if ((first != -1) && (mids != -1) && (last != -1)) {
							if (first < mids && mids < last) {

								first = first + 1;
								lat = hasil.substring(first, mids);
								mids = mids + 1;
								lon = hasil.substring(mids, last);

								writer.append("3 MAP\n");
								writer.append("4 LATI " + lat + "\n");
								writer.append("4 LONG " + lon + "\n");
							}
						}
					}
				}
				// A residence has only a place, taken from listPlacel, with the same coordinate
				// parsing.
				if (GeneralValues.listPlacel.get(i).trim().length() > 0) {
					writer.append("1 RESI \n");
					writer.append("2 PLAC " + GeneralValues.listPlacel.get(i)+ "\n");

					String hasil = GeneralValues.listPlacel.get(i);

					int first = hasil.indexOf("[");
					int mids = hasil.indexOf("|");
					int last = hasil.indexOf("]");

					String lat = null;
					String lon = null;

					if ((first != -1) && (mids != -1) && (last != -1)) {
						if (first < mids && mids < last) {

							first = first + 1;
							lat = hasil.substring(first, mids);
							mids = mids + 1;
							lon = hasil.substring(mids, last);

							writer.append("3 MAP\n");
							writer.append("4 LATI " + lat + "\n");
							writer.append("4 LONG " + lon + "\n");
						}
					}
				}
				// A burial has only a place, taken from listPlacet, with the same coordinate
				// parsing.
				if (GeneralValues.listPlacet.get(i).trim().length() > 0) {
					writer.append("1 BURI \n");
					writer.append("2 PLAC " + GeneralValues.listPlacet.get(i)+ "\n");

					String hasil = GeneralValues.listPlacet.get(i);

					int first = hasil.indexOf("[");
					int mids = hasil.indexOf("|");
					int last = hasil.indexOf("]");

					String lat = null;
					String lon = null;

					if ((first != -1) && (mids != -1) && (last != -1)) {
						if (first < mids && mids < last) {

							first = first + 1;
							lat = hasil.substring(first, mids);
							mids = mids + 1;
							lon = hasil.substring(mids, last);

							writer.append("3 MAP\n");
							writer.append("4 LATI " + lat + "\n");
							writer.append("4 LONG " + lon + "\n");
						}
					}
				}

				// Repeats the father-mother pairing of the first pass, so the same family entries
				// are found again here.
				sFather = GeneralValues.listFather.get(i);
				sMother = GeneralValues.listMother.get(i);

				ss = sFather.split(":");
				sx = sMother.split(":");

				// spouse-only families (no father and no mother) are never child families
				if (ss.length > 0 && sx.length > 0) {
					for (int j = 0; j<ss.length; j++){
						idf = iRetrFather(ss[j]);
						for (int k = 0; k<sx.length; k++){
							idm = iRetrMother(sx[k]);
							
							for (cursor = 0; cursor < pfam_id.size(); cursor++)
							{
								if (!(pfam_father.get(cursor) == -1 && pfam_mother.get(cursor) == -1)
										&& pfam_father.get(cursor) == idf && pfam_mother.get(cursor) == idm){
									// Only the first matching family for each pair is linked,
									// because of the break below. The child is also recorded in
									// pchi so the FAM pass can list it.
									writer.append("1 FAMC @F"+ Integer.toString(pfam_id.get(cursor))+ "@\n");
									// Overwritten by each new child, so it only acts as a flag
									// that the family has at least one child.
									pfam_childr.set(cursor, i);
									pchi_id.add(pfam_id.get(cursor));
									pchi_childr.add(i);
									break;	
								}
							}
						}
					}	
					
				} else {
					if (ss.length > 0) 
					{
						idm = -1;
						for (int j = 0; j<ss.length; j++){
							idf = iRetrFather(ss[j]);
							
							for (cursor = 0; cursor < pfam_id.size(); cursor++)
							{
								if (!(pfam_father.get(cursor) == -1 && pfam_mother.get(cursor) == -1)
										&& pfam_father.get(cursor) == idf && pfam_mother.get(cursor) == idm){
									writer.append("1 FAMC @F"+ Integer.toString(pfam_id.get(cursor))+ "@\n");
									pfam_childr.set(cursor, i);
									pchi_id.add(pfam_id.get(cursor));
									pchi_childr.add(i);
									break;	
								}
							}
						}
						
					} else {
						if (sx.length > 0) {
							idf = -1;
							for (int j = 0; j<sx.length; j++){
								idm = iRetrMother(sx[j]);
								
								for (cursor = 0; cursor < pfam_id.size(); cursor++)
								{
									if (!(pfam_father.get(cursor) == -1 && pfam_mother.get(cursor) == -1)
											&& pfam_father.get(cursor) == idf && pfam_mother.get(cursor) == idm){
										writer.append("1 FAMC @F"+ Integer.toString(pfam_id.get(cursor))	+ "@\n");
										pfam_childr.set(cursor, i);
										pchi_id.add(pfam_id.get(cursor));
										pchi_childr.add(i);
										break;	
									}
								}
							}
						}
					}
				}

				// A spouse family is listed for a man who is its husband or a woman who is its
				// wife. A parent family is listed for the person who is its father or mother. A
				// person of unknown sex gets no FAMS from spouse families.
				for (cursor = 0; cursor < pfam_id.size(); cursor++) {
					if (pfam_husband.get(cursor) != -1 || pfam_wife.get(cursor) != -1) {
						if (pfam_husband.get(cursor) != -1 && pfam_wife.get(cursor) != -1) {
							if (Sex == 0) {
								if (pfam_husband.get(cursor) == i) {
									writer.append("1 FAMS @F"
											+ Integer.toString(pfam_id
													.get(cursor)) + "@\n");
								}
							} else {
								if (Sex == 1) {
									if (pfam_wife.get(cursor) == i) {
										writer.append("1 FAMS @F"
												+ Integer
														.toString(pfam_id
																.get(cursor))
												+ "@\n");
									}
								}
							}
						}
					} else {
						if (pfam_father.get(cursor) == i
								|| pfam_mother.get(cursor) == i) {
							writer.append("1 FAMS @F"
									+ Integer.toString(pfam_id.get(cursor))
									+ "@\n");
						}
					}
				}
				
				// The note file is named after the person, inside textPath. The NOTE pass checks
				// the same path, so each @T reference written here gets a matching record there.
				currentPath = GeneralValues.textPath + GeneralValues.listMans.get(i) + ".txt";
				File file2 = new File(currentPath);
				if (file2.exists()) {
					writer.append("1 NOTE @T" + Integer.toString(i)	+ "@\n");
				}

				// The photo's full path is written unchanged as the FILE value.
				currentPath = GeneralValues.fotoPath + GeneralValues.listMans.get(i) + ".jpg";
				file2 = new File(currentPath);
				if (file2.exists()) {
					writer.append("1 OBJE\n");
					writer.append("2 FILE " + currentPath + "\n");
				}
			}

			// FAM
			for (id = 0; id < pfam_id.size(); id++) {
				cnt++;
				if (isCancelled())
					return false;
				publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

				String ss[] = null;
				String sx[] = null;

				writer.append("0 @F" + Integer.toString(pfam_id.get(id)) + "@ FAM\n");
				marr = false;
				// A parent family writes its father as HUSB and its mother as WIFE.
				if (pfam_father.get(id) > -1) {
					writer.append("1 HUSB @I" + Integer.toString(pfam_father.get(id)) + "@\n");
				}
				if (pfam_mother.get(id) > -1) {
					writer.append("1 WIFE @I" + Integer.toString(pfam_mother.get(id)) + "@\n");
				}

				// Only a spouse family has both husband and wife set, so marr, and with it the
				// MARR block, applies only to spouse families.
				if (pfam_wife.get(id) > -1 && pfam_husband.get(id) > -1){
					writer.append("1 WIFE @I" + Integer.toString(pfam_wife.get(id)) + "@\n");
					writer.append("1 HUSB @I" + Integer.toString(pfam_husband.get(id)) + "@\n");
					marr = true;
				}
				
				// CHIL lines come from the pchi pairs whose family number matches. pfam_childr
				// only decides whether to scan those pairs.
				if (pfam_childr.get(id) != -1) {
					for (cursor = 0; cursor < pchi_id.size(); cursor++) {
						if (pchi_id.get(cursor) == pfam_id.get(id)) {
							writer.append("1 CHIL @I"+ Integer.toString(pchi_childr.get(cursor)) + "@\n");
						}
					}
				}
				
				if (marr) {
					if (pfam_wife.get(id) > -1 && pfam_husband.get(id) > -1){
						found = false;

						// Searches the husband's spouse entries for one whose name contains the
						// wife's name, as a substring test. For an entry "Ann Lee±1900±Town
						// [56.9|24.1]", sWeddin becomes "1900" and sPlacew becomes "Town
						// [56.9|24.1]". If nothing matches, the wife's entries are searched for
						// the husband's name.
						if (pfam_husband.get(id) > -1) {
							if (GeneralValues.listSpouse.get(pfam_husband.get(id)).trim().length() > 0) {
								sSpouse = GeneralValues.listSpouse.get(pfam_husband.get(id));
								ss = sSpouse.split(":");
								for (int j = 0; j<ss.length; j++){
									sx = ss[j].split("±");
									if (sx.length > 0) {
										if (sx.length > 0){
											sSpouse = sx[0];
										} else
											sSpouse = ss[j];

										if (sx.length > 1){
											sWeddin = sx[1];
										} else
											sWeddin = "";

										if (sx.length > 2){
											sPlacew = sx[2];
										} else
											sPlacew = "";

										if (pfam_wife.get(id) > -1) {
											if (sSpouse.indexOf(GeneralValues.listMans.get(pfam_wife.get(id))) != -1) {
												found = true;
												break;
											}
										}
									}	
								}
							}
						}

						if (!found) {
							if (pfam_wife.get(id) > -1) {
								if (GeneralValues.listSpouse.get(pfam_wife.get(id))	.trim().length() > 0) {
									sSpouse = GeneralValues.listSpouse.get(pfam_wife.get(id));
									ss = sSpouse.split(":");
									for (int j = 0; j<ss.length; j++){
										sx = ss[j].split("±");
										if (sx.length > 0) {
											if (sx.length > 0)
												sSpouse = sx[0];
											else
												sSpouse = ss[j];

											if (sx.length > 1)
												sWeddin = sx[1];
											else
												sWeddin = "";

											if (sx.length > 2)
												sPlacew = sx[2];
											else
												sPlacew = "";

											if (pfam_husband.get(id) > -1) {
												if (sSpouse.indexOf(GeneralValues.listMans.get(pfam_husband.get(id))) != -1) {
													found = true;
													break;
												}
											}
										}
									}
								}
							}
						}
						
					} else {
						found = false;
						if (pfam_father.get(id) > -1) {
							if (GeneralValues.listSpouse.get(pfam_father.get(id)).trim().length() > 0) {
								sSpouse = GeneralValues.listSpouse.get(pfam_father.get(id));
								ss = sSpouse.split(":");
								for (int j = 0; j<ss.length; j++){
									sx = ss[j].split("±");
									if (sx.length > 0) {
										if (sx.length > 0)
											sSpouse = sx[0];
										else
											sSpouse = ss[j];

										if (sx.length > 1)
											sWeddin = sx[1];
										else
											sWeddin = "";

										if (sx.length > 2)
											sPlacew = sx[2];
										else
											sPlacew = "";

										if (pfam_mother.get(id) > -1) {
											if (sSpouse.indexOf(GeneralValues.listMans.get(pfam_mother.get(id))) != -1) {
												found = true;
												break;
											}
										}
									}
								}
							}
						}

						if (!found) {
							if (pfam_mother.get(id) > -1) {
								if (GeneralValues.listSpouse.get(pfam_mother.get(id)).trim().length() > 0) {
									sSpouse = GeneralValues.listSpouse.get(pfam_mother.get(id));
									ss = sSpouse.split(":");
									for (int j = 0; j<ss.length; j++){
										sx = ss[j].split("±");
										if (sx.length > 0) {
											if (sx.length > 0)
												sSpouse = sx[0];
											else
												sSpouse = ss[j];

											if (sx.length > 1)
												sWeddin = sx[1];
											else
												sWeddin = "";

											if (sx.length > 2)
												sPlacew = sx[2];
											else
												sPlacew = "";

											if (pfam_father.get(id) > -1) {
												if (sSpouse.indexOf(GeneralValues.listMans.get(pfam_father.get(id))) != -1) {
													found = true;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
					
					// The MARR line is written for every spouse family, even one with no date or
					// place.
					writer.append("1 MARR\n");
					if (sWeddin != "")
						writer.append("2 DATE " + GeneralUtils.MultiFormatDateTime(mResources, sWeddin) + "\n");
					if (sPlacew != ""){
						writer.append("2 PLAC " + sPlacew + "\n");

						String hasil = sPlacew;

						// The wedding place is parsed for coordinates the same way as the birth
						// place.
						int first = hasil.indexOf("[");
						int mids = hasil.indexOf("|");
						int last = hasil.indexOf("]");

						String lat = null;
						String lon = null;

						if ((first != -1) && (mids != -1) && (last != -1)) {
							if (first < mids && mids < last) {

								first = first + 1;
								lat = hasil.substring(first, mids);
								mids = mids + 1;
								lon = hasil.substring(mids, last);

								writer.append("3 MAP\n");
								writer.append("4 LATI " + lat + "\n");
								writer.append("4 LONG " + lon + "\n");
							}
						}						
					}
				}
			}

			// NOTE
			for (int i = 0; i < GeneralValues.listMans.size(); i++) {
				cnt++;
				if (isCancelled())
					return false;
				publishProgress(mResources.getString(R.string.task_working, cnt * 100 / counter));

				// Only persons whose note file exists get a NOTE record. The file's lines become
				// continuation lines of that record.
				currentPath = GeneralValues.textPath + GeneralValues.listMans.get(i) + ".txt";
				File file2 = new File(currentPath);
				if (file2.exists()) {
					writer.append("0 @T" + Integer.toString(i) + "@ NOTE\n");
					writer.append(LoadStringFile(currentPath));
				}
			}
			// The trailer closes the record stream. It is reached only after every pass has
			// finished without cancel or error.
			writer.append("0 TRLR\n");

			writer.flush();
			writer.close();

		} catch (Exception e) {
			toast(mResources.getString(R.string.msg_unable_save_file) + destFile);
			return false;
		} finally {
			// Closes the file also when the export is cancelled or fails part way
			try { if (writer != null) writer.close(); } catch (IOException e) { }
		}
		return true;
	}

	/**
	 * Reads the file line by line with the platform default charset and prefixes each line with "1
	 * CONT". The text "a", newline, "b" becomes two lines, "1 CONT a" and "1 CONT b". On an
	 * IOException, whatever was read so far is returned, which is empty if the file could not be
	 * opened.
	 */
	public String LoadStringFile(String sName) {
		String result;
		result = "";
		try {
			File file = new File(sName);
			FileInputStream fis = new FileInputStream(file);

			InputStreamReader isr = new InputStreamReader(fis);

			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				result = result + "1 CONT " + line + "\n";
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Returns the text before the first space, trimmed, or the whole name when it has no space.
	 */
	public String FirstName(String Nama) {
		int iPos;
		String sResult;

		sResult = "";
		iPos = Nama.indexOf(" ");
		if (iPos != -1) {
			sResult = Nama.substring(0, iPos).trim();
		} else {
			sResult = Nama;
		}
		return sResult;
	}

	/**
	 * Returns the text after the first space, trimmed, or an empty string when the name has no
	 * space.
	 */
	public String LastName(String Nama) {
		int iPos;
		String sResult;

		sResult = "";
		iPos = Nama.indexOf(" ");
		if (iPos != -1) {
			sResult = Nama.substring(iPos + 1).trim();
		} else {
			sResult = "";
		}
		return sResult;
	}

	/**
	 * A case-insensitive exact match against listMans that returns the first matching index, so
	 * duplicate names resolve to the earliest person. A blank or unmatched name returns -1.
	 */
	public int iRetrFather(String Nama) {
		int iPtr, iResult;

		iResult = -1;
		if (Nama.trim().length() > 0) {
			for (iPtr = 0; iPtr < GeneralValues.listMans.size(); iPtr++) {
				if (GeneralValues.listMans.get(iPtr).equalsIgnoreCase(Nama)) {
					iResult = iPtr;
					break;
				}
			}
		}
		return iResult;
	}

	/**
	 * Performs the same lookup as iRetrFather. Callers use it for mothers and for husbands'
	 * spouses.
	 */
	public int iRetrMother(String Nama) {
		int iPtr, iResult;

		iResult = -1;
		if (Nama.trim().length() > 0) {
			for (iPtr = 0; iPtr < GeneralValues.listMans.size(); iPtr++) {
				if (GeneralValues.listMans.get(iPtr).equalsIgnoreCase(Nama)) {
					iResult = iPtr;
					break;
				}
			}
		}
		return iResult;
	}

	/**
	 * Compares the stored gender, ignoring case, with the localized gender_male and gender_female
	 * strings. Returns 0 for male, 1 for female and -1 for anything else.
	 */
	public int SexPerson(int ind){
		int iResult = -1;

		if (GeneralValues.listGender.get(ind).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
			iResult=0;
		} else {
			if (GeneralValues.listGender.get(ind).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
				iResult=1;
			} else {
				iResult=-1;
			}
		}

		return iResult;
	}

	public void toast(String msg) {
    }
}
