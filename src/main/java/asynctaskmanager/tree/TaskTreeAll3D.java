/*
 * Builds, as an Android AsyncTask, an HTML page that lays out the people of the shared lists in
 * GeneralValues as a family tree with absolute pixel positions. doInBackground first checks those
 * lists, and on any problem it writes only an error report to the temporary file. Otherwise it
 * fills parallel static lists (sex, parent value, X, Y, group number) and stamps people with the
 * group of a root ancestor through the recursive Parents* methods. ParentsAlls then places each
 * group on alternating left and right sides, and each grouped person is written through
 * GeneralUtils.Draw3DHMen. onPreExecute must run first because it starts the page text and
 * allocates the lists, and onPostExecute stores the extents in GeneralValues and the page text in
 * the preferences.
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
 * The result is false after a full build and true after an early stop, a failed check or a file
 * error. Most working state is static, so all instances share it.
 */
public final class TaskTreeAll3D extends AsyncTask<Void, String, Boolean> {

	protected final Resources mResources;
	private IProgressTracker mProgressTracker;
	/**
	 * Last progress text. It starts as the task_starting string, and a tracker attached later is
	 * shown it at once.
	 */
	private String mProgressMessage;
	/**
	 * Null until onPostExecute stores the result; setProgressTracker treats any non-null value as
	 * finished.
	 */
	private Boolean mResult;
	
	/**
	 * Static, so each new task's constructor overwrites it; onPostExecute writes the page text
	 * through it.
	 */
	private static SharedPreferences mSettings;
	
	// массив персон
	private static ArrayList<Integer> aMans;
	/**
	 * Parallel to aMans: 0 for the male gender string, 1 for the female one, -1 for anything else,
	 * compared ignoring case.
	 */
	private static ArrayList<Integer> aSexs;
	/**
	 * Values from GeneralUtils.iParentPerson. The layout treats -1 in both lists as a root and -10
	 * as a person whose ancestors are not drawn.
	 */
	private static ArrayList<Integer> aFather;
	private static ArrayList<Integer> aMother;
	/**
	 * Layout coordinates in pixels. Left-side people get negative X and right-side people positive
	 * X, and drawing shifts every X by -XmaxL.
	 */
	private static ArrayList<Integer> aX;
	private static ArrayList<Integer> aY;
	/**
	 * Group number of each person. 0 means no root reached them and they are not drawn; male roots
	 * take 1 up to their count, and female roots take the numbers after that.
	 */
	private static ArrayList<Integer> aYes;
	
	private static String s;
	private static String sFather;
	private static String sMother;
	private static boolean testError = false;
	/**
	 * Bougth is the group being stamped or laid out. XmaxL/XmaxR and YmaxL/YmaxR track the
	 * extremes of each side, cntL and cntR count the roots placed on each side (cntL counts down),
	 * and Ht is the deepest Y plus 5.
	 */
	private static int Bougth, XmaxR, YmaxR, XmaxL, YmaxL, iXL, iYL, iXR, iYR, i, cntL, cntR, p, old, Ht;
	/**
	 * Progress denominator; pos counts the steps done against it.
	 */
	private static long counter;
	private static long pos;
    /**
     * Set once the first root on the right (one1) or on the left (one2) is placed, so later roots
     * on that side start 95 px below the deepest row so far.
     */
    private static boolean one1;
    private static boolean one2;
    /**
     * Extra horizontal step between roots on one side: each new right root starts 8 px further
     * right, and each new left root 8 px further left.
     */
    private static int delta = 8;

	/**
	 * Page text kept for the preferences. It holds only what onPreExecute puts in, because
	 * doInBackground writes everything else to the file.
	 */
	private static String summary = "";
	
	/**
	 * Output goes to GeneralValues.fileTemp; the static writer is reopened on each run.
	 */
	public static File f;
	public static FileWriter writer;

	/**
	 * Pixel step per counted root, used by the typeDirectTree shift and by LinkTree.
	 */
	private static int LinWidth = 3;
	
	/**
	 * Runs before onPreExecute and sets the static preferences that every instance shares.
	 */
	public TaskTreeAll3D(Resources res, SharedPreferences settings) {
		mResources = res;
		mSettings = settings;

		mProgressMessage = mResources.getString(R.string.task_starting);
    }

    /**
     * Attaching a tracker replays the last progress text, and also completion if a non-null result
     * was already delivered.
     */
    public void setProgressTracker(IProgressTracker callBack) {
    	mProgressTracker = callBack;
    	
        if (mProgressTracker != null) {
        	mProgressTracker.onProgress(mProgressMessage);
            if (mResult != null) {
            	mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the tracker means no one receives later progress. AsyncTask does not call
        // onPostExecute after cancellation, so onComplete is not sent.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(final String... values) {
        // Only the first value is kept, and a tracker attached later gets this text replayed.
        mProgressMessage = values[0];

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }
   
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. The page starts with the shared 3D header
		// and a div sized to the screen.
		summary = GeneralUtils.Begin3DHTML();
		summary = summary + "<div class=\"tree\" style=\"width:"+GeneralValues.screenWidth+"px;height:"+GeneralValues.screenHeight+"px;top:0px;\">";

		// Fresh lists for each run. They are static, so every instance sees the lists of the
		// latest run.
		aMans = new ArrayList<Integer>();
		aSexs = new ArrayList<Integer>();
		aFather = new ArrayList<Integer>();
		aMother = new ArrayList<Integer>();
		aX = new ArrayList<Integer>();
		aY = new ArrayList<Integer>();
		aYes = new ArrayList<Integer>();
	}
    
    @Override
    protected void onPostExecute(final Boolean result) {
        // Set before onComplete so that setProgressTracker also sees the task as finished.
        mResult = result;

        // maxX becomes the full span between the outer left and right positions, margins
        // included; for example, XmaxL -270 and XmaxR 510 give 780. This replaces the values set
        // during drawing.
		GeneralValues.maxX = (-XmaxL) + XmaxR;
		// maxY is taken from the deeper side, before the 5 px added for Ht and before any flip.
		if(YmaxL>YmaxR)
			GeneralValues.maxY = YmaxL;
		else
			GeneralValues.maxY = YmaxR;

		// сохраняем настройки
		SharedPreferences.Editor editor = mSettings.edit();
		// запишем текст HTML страницы генеалогического дерева
		editor.putString("HTML", summary);
		// commit writes at once on this thread, before trackers are told the task is done.
		editor.commit();

        // Reached on every finish that was not a cancellation, including early stops and failed
        // checks.
        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        
        // Released, so a tracker attached later through setProgressTracker is sent completion
        // straight away.
        mProgressTracker = null;
    }
    
	/**
	 * Works in stages: checking the lists, filling the per-person lists, four group passes,
	 * layout, an optional flip, then drawing. Each loop first returns true if
	 * GeneralValues.runDone is set and false if the task was cancelled.
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// построение 3D генеалогического дерева
		try {
			// начало генеалогии
			f = new File(GeneralValues.fileTemp);
			if (f.exists()) f.delete();
			// Starts from an empty file, and the page opens with the header text from
			// onPreExecute.
			writer = new FileWriter(new File(GeneralValues.fileTemp));
			writer.append(summary);

    		if(GeneralValues.treeAllMother) counter += GeneralValues.listMans.size();
    		if(GeneralValues.treeAllFather) counter += GeneralValues.listMans.size();
    		if(GeneralValues.treeAllTree) counter += GeneralValues.listMans.size();

    		testError = false;
    		
			// Names seen so far in this pass, compared with equals. Only exact repeats count, so a
			// name that differs just in case is not a duplicate here.
			ArrayList aIsDbl = new ArrayList();

			// Check pass: each problem becomes one HTML line in the file, and checking goes on so
			// that all problems are listed. listGender, listFather, listMother and listSpouse must
			// have an entry for every index of listMans.
			for(int i=0; i<GeneralValues.listMans.size(); i++) {

        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		// Percent of people checked, running from 0 up to 100*(n-1)/n; with 50 people the
        		// last step shows 98.
        		publishProgress(mResources.getString(R.string.task_testing, 100*i/GeneralValues.listMans.size()));
					
				// проверка на повтор персоны в списке
				if(aIsDbl.indexOf(GeneralValues.listMans.get(i))!=-1) {
					// Reported at the second and each later occurrence; the first occurrence stays
					// in aIsDbl.
					writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err0) + " - " + GeneralValues.listMans.get(i) + " <i>???</i></b><br>");
					testError = true;
				} else
					   aIsDbl.add(GeneralValues.listMans.get(i));
				
				// test gender
				if (!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)) && !GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
					// Only the two gender strings, compared ignoring case, pass. Any failure stops
					// the task before layout, so the layout passes see only sex 0 or 1.
					writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.field_gender) + " " + GeneralValues.listGender.get(i) + " <i>???</i></b><br>");
					testError = true;
				}
				
				// parents
        		sFather = GeneralValues.listFather.get(i);
        		// Each name in a ':'-joined father field must match a listed person, ignoring
        		// case. An unknown name writes the whole field, once per unknown name, so "A:X:Y"
        		// with X and Y unknown writes two lines.
        		if(sFather.trim().length()>0) {
        			String aS[] = sFather.split(":");
    				for(int j=0; j<aS.length; j++) {
    	            	if (!isPerson(aS[j])) {
    						writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) + " - " + GeneralValues.listFather.get(i) + " <i>???</i></b><br>");
    						testError = true;
    					}
    				}

        		}

        		// Same check for the mother field, with the same one-line-per-unknown-name rule.
        		sMother = GeneralValues.listMother.get(i);
        		if(sMother.trim().length()>0) {
        			String aS[] = sMother.split(":");
    				for(int j=0; j<aS.length; j++) {
    	            	if (!isPerson(aS[j])) {
    						writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) + " - " + GeneralValues.listMother.get(i) + " <i>???</i></b><br>");
    						testError = true;
    					}
    				}
        		}

        		// Spouse entries are split on ':', passed through GeneralUtils.newRzdChar and cut
        		// before the first '±'. Two entries of one person that end up equal are reported,
        		// once per repeat.
        		if(GeneralValues.listSpouse.get(i).trim().length()>0) {
        			String s = GeneralValues.listSpouse.get(i);
        			ArrayList aBrak = new ArrayList();
        			String aSp[] = s.split(":");
        			for(int j=0; j<aSp.length; j++) {
	        			aSp[j] = GeneralUtils.newRzdChar(aSp[j]);
        				p = aSp[j].indexOf("±"); 
        				if(p!=-1) aSp[j] = aSp[j].substring(0, p);
        			}
					for(int j=0; j<aSp.length; j++) {
			            if (aBrak.indexOf(aSp[j])!=-1) {
							writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err4) + " - " + aSp[j] + " <i>???</i></b><br>");
			            	testError = true;
						} else
							aBrak.add(aSp[j]);
			        }
					aBrak.clear();
				}
			}

			aIsDbl.clear();

			// Any failed check ends the task with only the report in the file; nothing is laid out
			// or drawn.
			if (testError) {
				writer.append("</body></html>");
				writer.flush();
    			writer.close();
				return true;
			}
				
			// генеалогия
			counter = GeneralValues.listMans.size() * 11;  
    		if(GeneralValues.treeAllMother) counter += 1;
    		if(GeneralValues.treeAllFather) counter += 1;
    		if(GeneralValues.treeAllTree) counter += 1;
    		pos = 0;
			// Fill pass. aMans gets i at position i, so list positions and person numbers
			// coincide; aSexs, aX, aY and aYes get one entry per person.
			for(int i=0; i<GeneralValues.listMans.size(); i++) {
        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		pos++;
        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));

				// заполнение массивов данными
				aMans.add(i); // номер человека в общем списке
				if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) aSexs.add(0); // Мужской
				else
				if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) aSexs.add(1); // Женский
				else
					aSexs.add(-1); // ошибка пола
				
				// A blank name gets -10 for both parents, which keeps that person from being a
				// root. With treeGender 1 or 2, only a person with both parent fields blank and of
				// the chosen gender gets values from iParentPerson, and everyone else gets -10, so
				// only such people can be roots.
				if(GeneralValues.listMans.get(i).trim().length()>0) {
					// пол для построения родословного дерева
					if(GeneralValues.treeGender==0) {
						aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i))); // номер отца в общем списке
						aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i))); // номер матери в общем списке
					} else
					if(GeneralValues.treeGender==1) {
						if(GeneralValues.listFather.get(i).trim().length()==0 && GeneralValues.listMother.get(i).trim().length()==0 && GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
							aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i))); // номер отца в общем списке
							aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i))); // номер матери в общем списке
						} else {
							aFather.add(-10); // закрыт прорисовку предков для женщин
							aMother.add(-10); // закрыт прорисовку предков для женщин
						}
					} else
						if(GeneralValues.treeGender==2) {
							if(GeneralValues.listFather.get(i).trim().length()==0 && GeneralValues.listMother.get(i).trim().length()==0 && GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
								aFather.add(GeneralUtils.iParentPerson(GeneralValues.listFather.get(i))); // номер отца в общем списке
								aMother.add(GeneralUtils.iParentPerson(GeneralValues.listMother.get(i))); // номер матери в общем списке
							} else {
								aFather.add(-10); // закрыт прорисовку предков для мужчин
								aMother.add(-10); // закрыт прорисовку предков для мужчин
							}
					}
				} else {
					aFather.add(-10); // ошибка прорисовки предков, отсутствуют реквизиты
					aMother.add(-10); // ошибка прорисовки предков, отсутствуют реквизиты
				}
				// Coordinates and group start at 0; a person whose aYes is still 0 after the group
				// passes is not drawn.
				aX.add(0);
				aY.add(0);
				aYes.add(0); // относятся или не относятся файлу родословной
			}
				
			// определение предка
			Bougth = 0;
			// Pass 1: each male root (both parent values -1) opens a new group numbered from 1,
			// and ParentsFather stamps it on him and his father-line descendants. Because this
			// runs for all male roots first, in the next pass a child whose father line already
			// gave a group keeps it when reached through the mother.
			for(int i=0; i<aMans.size(); i++) {
        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		pos++;
        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));
					
				if(aFather.get(i)==-1 && aMother.get(i)==-1 && aSexs.get(i)==0) {
					Bougth++;
					ParentsFather(GeneralValues.listMans.get(aMans.get(i)), i);
				}
			}

			// Pass 2 restarts the numbering so each male root gets the same number again, and
			// ParentsFatherDau widens the group to children through either parent field.
			Bougth=0;
			for(int i=0; i<aMans.size(); i++) {
        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		pos++;
        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));
					
				if(aFather.get(i)==-1 && aMother.get(i)==-1 && aSexs.get(i)==0) {
					Bougth++;
					ParentsFatherDau(GeneralValues.listMans.get(aMans.get(i)), i, aSexs.get(i)); // 0 - мужской пол, 1 - женский
				}
			}

			// Female roots take the numbers after the male roots: with 3 male roots, the first
			// female root is group 4.
			old = Bougth;
			for(int i=0;i<aMans.size();i++) {
        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		pos++;
        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));
        		
				if(aFather.get(i)==-1 && aMother.get(i)==-1 && aSexs.get(i)==1) {
					Bougth++;
					ParentsMother(GeneralValues.listMans.get(aMans.get(i)), i);
				}
			}
			
			// Pass 4 replays the same female numbering so that ParentsMotherSon continues from the
			// people pass 3 stamped.
			Bougth = old;
			for(int i=0;i<aMans.size();i++) {
        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		pos++;
        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));
        		
				if(aFather.get(i)==-1 && aMother.get(i)==-1 && aSexs.get(i)==1) {
					Bougth++;
					ParentsMotherSon(GeneralValues.listMans.get(aMans.get(i)), i, aSexs.get(i)); // 0 - мужской пол, 1 - женский пол
				}
			}

			// Layout starts with no left or right extent and the first row at Y 10.
			XmaxL=0;
			YmaxL=10;
			XmaxR=0;
			YmaxR=10;
    		// общее древо
    		cntL=0;
    		cntR=0;
    		one1=false;
    		one2=false;
    		boolean v=false;
			// Roots (both parent values -1) alternate sides, the first going left, and each new
			// root on a side starts one 95 px row below that side's deepest Y so far. Start X is
			// 40 + 8*cntR on the right and -230 + 8*cntL on the left; the first left root starts
			// at -230 and the second at -238.
			for(int i=0; i<aMans.size(); i++) {
        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		pos++;
        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));
        		
				if(aFather.get(i)==-1 && aMother.get(i)==-1) {
					// общее древо
					Bougth = aYes.get(i);
					if(v) {
						if(one1) { iYR = YmaxR+95; }
						else {
							iYR = YmaxR;
							one1 = true;
						}
						iXR = ParentsAlls((iXR = delta*cntR+40), iYR, GeneralValues.listMans.get(aMans.get(i)), i, v);
						cntR++;
						v=false;
					}
					else {
						if(one2) {iYL = YmaxL+95;}
						else {
							iYL = YmaxL;
							one2=true;
						}
						iXL = ParentsAlls((iXL = delta*cntL-230), iYL, GeneralValues.listMans.get(aMans.get(i)), i, v);
						cntL--;
						v=true;
					}
				}
			}

			// Ht is the deepest placed Y plus 5; with YmaxL 295 and YmaxR 200 it is 300.
			if(YmaxL>YmaxR) Ht = YmaxL+5;
			else Ht = YmaxR+5;
			// 40 px margins. With the leftmost X at -230, XmaxL becomes -270, so that person is
			// drawn at X 40.
			XmaxR += 40;
			XmaxL -= 40;

			// A non-zero typeDirectTree flips grouped people so that Y becomes Ht - Y: with Ht
			// 300, a root at 10 moves to 290 and its child at 105 to 195. X also moves outward by
			// 3 px per root on its side: with cntR 2 and cntL -2, X 40 becomes 46 and X -230
			// becomes -236.
			if(GeneralValues.typeDirectTree!=0) {
				for (int k = 0; k < aMans.size(); k++) {
	        		if(GeneralValues.runDone) return true;
	        		if (isCancelled()) return false;
	        		
	        		pos++;
	        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));

				    if(aYes.get(k) != 0) aY.set(k, Ht - aY.get(k));
				    if(aX.get(k)>=0) aX.set(k, aX.get(k) + LinWidth*cntR);
				    // Tested after the line above. That line adds only a non-negative amount to a
				    // non-negative X, so no X is shifted twice.
				    if(aX.get(k)<0) aX.set(k, aX.get(k) + LinWidth*cntL);
				}
			    // конец общего древа
			}

			// Draw pass: only grouped people are written, with X shifted by -XmaxL.
			// GeneralValues.maxX and maxY grow to the largest drawn values, and onPostExecute
			// later replaces maxX.
			for(int k=0; k<aMans.size(); k++) {
        		if(GeneralValues.runDone) return true;
        		if (isCancelled()) return false;
        		
        		pos++;
        		publishProgress(mResources.getString(R.string.task_working, (int) ((100*pos)/counter)));
					
				if(aYes.get(k)!=0) {
					// рисуем человека
					writer.append(GeneralUtils.Draw3DHMen(aMans.get(k), aX.get(k)-XmaxL, aY.get(k), GeneralValues.listMans.get(aMans.get(k)), GeneralValues.listBirth.get(aMans.get(k)), GeneralValues.listDeath.get(aMans.get(k)), aSexs.get(k), aYes.get(k)));
					// определяем максимальные размеры древа
					if(aX.get(k)-XmaxL > GeneralValues.maxX) GeneralValues.maxX = aX.get(k)-XmaxL;
					if(aY.get(k) > GeneralValues.maxY) GeneralValues.maxY = aY.get(k);
				}
			}
	    		
			// конец генеалогии
			writer.append("</div>");
			writer.append("</body></html>");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			// A file error ends the task with true, like a stop or a failed check.
			toast(mResources.getString(R.string.msg_unable_save_file));
			return true;
		} finally {
			// Also runs after each early return inside the try, so a stopped build leaves the text
			// written so far in the file. Closing an already closed FileWriter has no effect.
			try { if(writer!=null) writer.close(); } catch (IOException e) { }
		}

		// A completed build returns false, unlike the true returned by early stops, validation
		// failures and file errors. onPostExecute and setProgressTracker see this through mResult.
		return false;	
    }

    /**
     * A blank name counts as known, so an empty parent part is never reported. Otherwise it
     * searches listMans in order, ignoring case; the name is not trimmed, so a part with extra
     * spaces does not match.
     */
    public boolean isPerson(String Nama) 
	{
		// true если есть такая персона, false если неизвестная персона "???"
		if(Nama.trim().length()>0) {
			for(int i=0; i<GeneralValues.listMans.size(); i++) {
				if (GeneralValues.listMans.get(i).equalsIgnoreCase(Nama)) return true;
			}
			return false;
		} else return true;
	}

	/**
	 * Places person Index at (X, Y) and widens that side's extents, then places each child of the
	 * same group one 95 px row lower. The first child steps 110 px outward and later ones 210 px
	 * from the X returned by the previous child's subtree, which is the outermost position reached
	 * there. On the right, a root at 40 with two childless children puts them at 150 and 360 and
	 * returns 360.
	 */
	public int ParentsAlls(int X, int Y, String Nama, int Index, boolean LR)
	{
		// People in another group are skipped, and X comes back unchanged.
		if(aYes.get(Index)!=Bougth) return X;
				
		aY.set(Index, Y);
		aX.set(Index, X);
		// LR true is the right side, where X grows, so XmaxR keeps the largest X; on the left,
		// XmaxL keeps the smallest.
		if(LR) {
			if(X>XmaxR) XmaxR = X;
			if(Y>YmaxR) YmaxR = Y;
		} else {
			if(X<XmaxL) XmaxL = X;
			if(Y>YmaxL) YmaxL = Y;
		}
		// рехерсия для поисков детей
		int cl=0;
		for(int i=0; i<aMans.size(); i++) {
			sFather = GeneralValues.listFather.get(aMans.get(i)); 
			sMother = GeneralValues.listMother.get(aMans.get(i)); 

			// As in the marking passes, children are matched name by name through
			// GeneralUtils.parentPerson, and a person listed as his own parent is not his own child.
			if((GeneralUtils.parentPerson(Nama, sFather)>-1 || GeneralUtils.parentPerson(Nama, sMother)>-1) && i!=Index) {
				// cl also counts a child of another group, so the next child in this group steps
				// 210 px instead of 110, leaving a gap. A person reached through two parents of
				// the group is placed again and keeps the later position.
				if(aYes.get(i)==Bougth) {
					if(LR) {
						if(cl!=0) X += 210;
						else X += 110;
						X = ParentsAlls(X , Y+95, GeneralValues.listMans.get(aMans.get(i)), i, LR);
					} else {
						if(cl!=0) X -= 210;
						else X -= 110;
						X = ParentsAlls(X , Y+95, GeneralValues.listMans.get(aMans.get(i)), i, LR);
					}
				}
				cl++;
			}
		}
		return X;
	}

	/**
	 * Builds two zero-size absolute tables whose 2pt borders draw lines: a vertical one at
	 * LinWidth*Count - XmaxL and a horizontal one joining it to person Index. With typeDirectTree
	 * 0 the vertical runs from the top down to Y+30 and the horizontal sits at Y+30; otherwise
	 * both start at Y+40 and the vertical is Ht - Y + 40 long.
	 */
	public String LinkTree(int Index, int Count)
    {
		String s = "";
		
		if(GeneralValues.typeDirectTree==0) {
			// For X > 0 the horizontal ends at X - XmaxL + 2. With Count 2, XmaxL -270, X 150 and
			// Y 105, the vertical is at 276 and 135 high, and the horizontal starts at 277 and is
			// 145 wide. For X <= 0 the horizontal runs from 192 px right of the person's X back to
			// the vertical.
			if(aX.get(Index)>0) {
				s = "<table style='POSITION:absolute;LEFT:";
				s += LinWidth*Count - XmaxL;
				s += "px;TOP:0px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
				s += aY.get(Index)+30;
				s += "px'><tr><td></td></tr></table>";
				s += "<table style='POSITION:absolute;LEFT:";
				s += LinWidth*Count - XmaxL + 1;
				s += "px;TOP:";
				s += aY.get(Index)+30;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += aX.get(Index) - LinWidth*Count + 1;
				s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
			} else {
				s += "<table style='POSITION:absolute;LEFT:";
				s += LinWidth*Count - XmaxL;
				s += "px;TOP:0px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
				s += aY.get(Index)+30;
				s += "px'><tr><td></td></tr></table>";
				s += "<table style='POSITION:absolute;LEFT:";
				s += aX.get(Index) - XmaxL + 192;
				s += "px;TOP:";
				s += aY.get(Index)+30;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += LinWidth*Count - aX.get(Index) - 191;
				s += "px;HEIGHT:0px'><tr><td></td></tr></table>";																	
			}
		} else {
			if(aX.get(Index)>0) {
				s += "<table style='POSITION:absolute;LEFT:";
				s += LinWidth*Count - XmaxL;
				s += "px;TOP:";
				s += aY.get(Index)+40;
				s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
				s += Ht-aY.get(Index)+40;
				s += "px'><tr><td></td></tr></table>";
				s += "<table style='POSITION:absolute;LEFT:";
				s += LinWidth*Count - XmaxL + 2;
				s += "px;TOP:";
				s += aY.get(Index)+40;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += aX.get(Index) - LinWidth*Count + 2;
				s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
			} else {
				s += "<table style='POSITION:absolute;LEFT:";
				s += LinWidth*Count - XmaxL;
				s += "px;TOP:";
				s += aY.get(Index)+40;
				s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
				s += Ht-aY.get(Index)+40;
				s += "px'><tr><td></td></tr></table>";
				s += "<table style='POSITION:absolute;LEFT:";
				s += aX.get(Index) - XmaxL + 193;
				s += "px;TOP:";
				s += aY.get(Index)+40;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += LinWidth*Count - aX.get(Index) - 193;
				s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
			}
		}
		return s;
	
	}
	
	public String LinkFather(String Nama, int iParent, int iChild)
    {
		String s="";
		if(aYes.get(iParent)!=Bougth) return "";
		if(aFather.get(iParent)!=-1 || aMother.get(iParent)!=-1) {
			// With typeDirectTree 0 the vertical runs from iChild's Y+30 to iParent's Y+25;
			// otherwise it runs from iParent's Y+30 down to iChild's Y+32.
			if(GeneralValues.typeDirectTree==0) {
				if(aX.get(iChild)>0) {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iChild)+30;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += aY.get(iParent)-aY.get(iChild)-5;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iChild) - XmaxL + 190;
					s += "px;TOP:";
					s += aY.get(iChild)+30;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iParent) - aX.get(iChild) - 95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				} else {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iChild)+30;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += aY.get(iParent)-aY.get(iChild)-5;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iChild)+30;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iChild) - aX.get(iParent) - 95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}
			} else {
				if(aX.get(iChild)>0) {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iParent)+30;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += aY.get(iChild)-aY.get(iParent)+2;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iChild) - XmaxL + 190;
					s += "px;TOP:";
					s += aY.get(iChild)+30;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iParent) - aX.get(iChild) - 95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				} else {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iParent)+30;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += aY.get(iChild)-aY.get(iParent)+2;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iChild)+30;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iChild) - aX.get(iParent) - 95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}
			}
		}
		// Recurses for each person j whose father or mother field equals Nama as a whole, ignoring
		// case, passing j as iParent and the current iParent as iChild. A field listing several
		// names joined by ':' never matches here, and the recursion ends only if these name links
		// form no cycle.
		for(int j=0; j<aMans.size(); j++) {
			if(GeneralValues.listFather.get(aMans.get(j)).equalsIgnoreCase(Nama) || GeneralValues.listMother.get(aMans.get(j)).equalsIgnoreCase(Nama)) s += LinkFather(GeneralValues.listMans.get(aMans.get(j)), j, iParent);
		}
		return s;
	}
  
	/**
	 * Draws a connector between iParent and iChild only when they are in different groups. The
	 * search for iParent in aMans succeeds for any index in range, because aMans holds each index
	 * at its own position. A person with both parent values -10 gets no connector.
	 */
	public String LinkMother(int iParent, int iChild)
    {
		String s="";
		int i;
		for (i=0; i<aMans.size(); i++) {
			if(aMans.get(i)==iParent) break;
		}
		if(i==aMans.size() || (aFather.get(i)==-10 && aMother.get(i)==-10)) return "";
		if(aYes.get(iChild).equals(aYes.get(iParent))) return "";
		
		int iYY1, iYY2, iY;
		if(aY.get(iParent)>aY.get(iChild)) {
			iYY1 = aY.get(iParent);
			iYY2 = aY.get(iChild);
		} else {
			iYY1 = aY.get(iChild);
			iYY2 = aY.get(iParent);
		}
		// iY is the vertical gap plus 1: Y values 200 and 105 give 96.
		iY = iYY1 - iYY2 + 1;
		
		// Each connector starts with a 15 px stub at iParent's Y+35, off the right edge (X+190 to
		// X+205) for a right-side parent or off the left edge (X-15 to X) for a left-side one. The
		// case blocks then add a vertical at the stub's outer end and a horizontal at the child's
		// level; a parent or child at X 0 matches no case and gets only the stub.
		if(GeneralValues.typeDirectTree==0) {
			if(aX.get(iParent)>0) {
				s += "";
				s += "<table style='POSITION:absolute;LEFT:";
				s += aX.get(iParent) - XmaxL + 190;
				s += "px;TOP:";
				s += aY.get(iParent)+35;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			} else {
				s += "";
				s += "<table style='POSITION:absolute;LEFT:";
				s += aX.get(iParent) - XmaxL - 15;
				s += "px;TOP:";
				s += aY.get(iParent)+35;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			}
			
			// Parent on the right and child on the left, parent level or lower: the vertical runs
			// from child Y-10 to parent Y+36, and the horizontal at child Y-10 spans from child
			// X+95 to the stub. With XmaxL -270, parent (300, 200) and child (-230, 105), the stub
			// is at 760, the vertical at 775 from 95 and 141 high, and the horizontal from 135 and
			// 640 wide.
			if(aX.get(iParent)>0 && aX.get(iChild)<0) {//справа мать слева ребенок
				if(aY.get(iParent)>=aY.get(iChild)) {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 205;
					s += "px;TOP:";
					s += aY.get(iChild)-10;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += iY+45;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iChild) - XmaxL + 95 ;
					s += "px;TOP:";
					s += aY.get(iChild)-10;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iParent)+205 - aX.get(iChild) - 95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				} else {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 205;
					s += "px;TOP:";
					s += aY.get(iParent)+35;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += iY-45;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iChild) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iChild)-10;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iParent)+205 - aX.get(iChild) - 95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}
			} else
				if(aX.get(iParent)<0 && aX.get(iChild)>0) { //слева мать справа ребенок
					if(aY.get(iParent)>=aY.get(iChild)) {
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iChild)-10;
						s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
						s += iY+45;
						s += "px'><tr><td></td></tr></table>";
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iChild)-10;
						s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
						s += aX.get(iChild) - aX.get(iParent) +110;
						s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
					} else {
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iParent)+35;
						s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
						s += iY-45;
						s += "px'><tr><td></td></tr></table>";
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iChild)-10;
						s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
						s += aX.get(iChild) - aX.get(iParent) +110;
						s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
					}
				} else
					if(aX.get(iParent)>0 && aX.get(iChild)>0) { //мать и ребенок справа
						// Both on the right. When parent X+95 reaches child X-15 or beyond, the
						// horizontal runs from child X+95 back to the stub; otherwise it starts at
						// the stub and runs right to child X+95. A parent at 40 with a child at
						// 360 takes the second form: the run starts at 245, is 210 wide and ends
						// at 455.
						if((aX.get(iParent)+95)>=(aX.get(iChild)-15)) {//связь пойдет наперерез
							if(aY.get(iParent)>=aY.get(iChild)) {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)-10;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY+45;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iChild) - XmaxL + 95 ;
								s += "px;TOP:";
								s += aY.get(iChild)-10;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iParent)+205 - aX.get(iChild) - 95;
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							} else {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iParent)+35;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY-45;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iChild) - XmaxL + 95;
								s += "px;TOP:";
								s += aY.get(iChild)-10;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iParent)+205 - aX.get(iChild) - 95;
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							}
						} else {
							if(aY.get(iParent)>=aY.get(iChild)) {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)-10;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY+45;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)-10;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iChild) - 205 - aX.get(iParent) +95;
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							} else {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iParent)+35;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY-45;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)-10;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iChild) - 110 - aX.get(iParent);
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							}
						}
					} else
						if(aX.get(iParent)<0 && aX.get(iChild)<0) { //мать и ребенок слева
							// Both on the left. When parent X-15 is at or right of child X+95, the
							// run goes from child X+95 to the stub; otherwise it goes from the
							// stub rightward to child X+95.
							if((aX.get(iParent)-15)>=(aX.get(iChild)+95)) {//связь пойдет наперерез
								if(aY.get(iParent)>=aY.get(iChild)) {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)-10;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY+45;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iChild) - XmaxL + 95;
									s += "px;TOP:";
									s += aY.get(iChild)-10;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iParent) - aX.get(iChild) -110;
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								} else {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iParent)+35;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY-45;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iChild) - XmaxL + 95;
									s += "px;TOP:";
									s += aY.get(iChild)-10;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iParent) - aX.get(iChild) -110;
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								}
							} else {
								if(aY.get(iParent)>=aY.get(iChild)) {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)-10;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY+45;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)-10;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iChild) - aX.get(iParent) +110; 
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								} else {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iParent)+35;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY-45;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)-10;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iChild) - aX.get(iParent) +110; 
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								}
							}
						}
		} else {
			// Non-zero typeDirectTree: the same stub and the same cases, but each horizontal runs
			// at child Y+80 or Y+85, below the child, and the vertical lengths change to match.
			if(aX.get(iParent)>0) {
				s += "";
				s += "<table style='POSITION:absolute;LEFT:";
				s += aX.get(iParent) - XmaxL + 190;
				s += "px;TOP:";
				s += aY.get(iParent)+35;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			} else {
				s += "";
				s += "<table style='POSITION:absolute;LEFT:";
				s += aX.get(iParent) - XmaxL - 15;
				s += "px;TOP:";
				s += aY.get(iParent)+35;
				s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
				s += "15px;HEIGHT:0px'><tr><td></td></tr></table>";
			}
			if(aX.get(iParent)>0 && aX.get(iChild)<0) {//справа мать, слева ребенок
				if(aY.get(iParent)>=aY.get(iChild)) {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 205;
					s += "px;TOP:";
					s += aY.get(iChild)+85;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += iY-49;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iChild) - XmaxL + 95 ;
					s += "px;TOP:";
					s += aY.get(iChild)+85;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iParent)+205 - aX.get(iChild) - 95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				} else {
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iParent) - XmaxL + 205;
					s += "px;TOP:";
					s += aY.get(iParent)+35;
					s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
					s += iY+46;
					s += "px'><tr><td></td></tr></table>";
					s += "<table style='POSITION:absolute;LEFT:";
					s += aX.get(iChild) - XmaxL + 95;
					s += "px;TOP:";
					s += aY.get(iChild)+80;
					s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
					s += aX.get(iParent)+205 - aX.get(iChild) -95;
					s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
				}
			} else 
				if(aX.get(iParent)<0 && aX.get(iChild)>0) { //слева мать, справа ребенок
					// Unlike the other cases, this test is strict, so a parent exactly level with
					// the child takes the else block.
					if(aY.get(iParent)>aY.get(iChild)) {
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iChild)+85;
						s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
						s += iY-49;
						s += "px'><tr><td></td></tr></table>";
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iChild)+85;
						s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
						s += aX.get(iChild) - aX.get(iParent) +110;
						s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
					} else {
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iParent)+35;
						s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
						s += iY+46;
						s += "px'><tr><td></td></tr></table>";
						s += "<table style='POSITION:absolute;LEFT:";
						s += aX.get(iParent) - XmaxL - 15;
						s += "px;TOP:";
						s += aY.get(iChild)+80;
						s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
						s += aX.get(iChild) - aX.get(iParent) +110;
						s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
					}
				} else 
					if(aX.get(iParent)>0 && aX.get(iChild)>0) { //мать и ребенок справа
						if((aX.get(iParent)+95)>=(aX.get(iChild)-15)) {//связь пойдет наперерез
							if(aY.get(iParent)>=aY.get(iChild)) {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)+85;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY-49;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iChild) - XmaxL + 95 ;
								s += "px;TOP:";
								s += aY.get(iChild)+85;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iParent)+205 - aX.get(iChild) - 95;
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							} else {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iParent)+35;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY+46;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iChild) - XmaxL + 95;
								s += "px;TOP:";
								s += aY.get(iChild)+80;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iParent)+205 - aX.get(iChild) - 95;
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							}
						} else {
							if(aY.get(iParent)>=aY.get(iChild)) {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)+80;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY-45;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)+80;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iChild) - 205 - aX.get(iParent) +95;
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							} else {
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iParent)+35;
								s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
								s += iY+45;
								s += "px'><tr><td></td></tr></table>";
								s += "<table style='POSITION:absolute;LEFT:";
								s += aX.get(iParent) - XmaxL + 205;
								s += "px;TOP:";
								s += aY.get(iChild)+80;
								s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
								s += aX.get(iChild) - aX.get(iParent) -110;
								s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
							}
						}
					} else
						if(aX.get(iParent)<0 && aX.get(iChild)<0) { //мать и ребенок слева
							if((aX.get(iParent)-15)>=(aX.get(iChild)+95)) {//связь пойдет наперерез
								if(aY.get(iParent)>=aY.get(iChild)) {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)+80;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY-45;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iChild) - XmaxL + 95;
									s += "px;TOP:";
									s += aY.get(iChild)+80;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iParent) - aX.get(iChild) - 110;
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								} else {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iParent)+35;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY+45;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iChild) - XmaxL + 95;
									s += "px;TOP:";
									s += aY.get(iChild)+80;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iParent) - aX.get(iChild) -110;
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								}
							} else {
								if(aY.get(iParent)>=aY.get(iChild)) {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)+85;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY-50;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)+85;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iChild) - aX.get(iParent) +110; 
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								} else {
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iParent)+35;
									s += "px;BORDER-TOP:0pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:2pt solid;WIDTH:0px;HEIGHT:";
									s += iY+45;
									s += "px'><tr><td></td></tr></table>";
									s += "<table style='POSITION:absolute;LEFT:";
									s += aX.get(iParent) - XmaxL - 15;
									s += "px;TOP:";
									s += aY.get(iChild)+80;
									s += "px;BORDER-TOP:2pt solid;BORDER-BOTTOM:0pt solid;BORDER-RIGHT:0pt solid;BORDER-LEFT:0pt solid;WIDTH:";
									s += aX.get(iChild) - aX.get(iParent) +110; 
									s += "px;HEIGHT:0px'><tr><td></td></tr></table>";
								}
							}
						}
		}
		return  s;
	}
  
	/**
	 * Stamps the current group number on this person and on every descendant whose father field
	 * names Nama among the names joined by ':', ignoring case; a person listed as his own father is
	 * skipped. The recursion ends only if father links form no cycle through two persons or more.
	 */
	public void	ParentsFather(String Nama, int Index)
	{
		aYes.set(Index, Bougth);
		// рехерсия для поисков детей
		for(int i=0; i<aMans.size(); i++) {
			if(GeneralUtils.parentPerson(Nama, GeneralValues.listFather.get(aMans.get(i)))>-1 && i!=Index) {
				ParentsFather(GeneralValues.listMans.get(aMans.get(i)), i);
			}
		}
	}

	/**
	 * Sexs is the sex of the person this call came from, and it is 0 for the first call from a
	 * male root. Coming from a man, the person is stamped with Bougth even if another group had
	 * them; coming from a woman, only if still unstamped. The walk goes on to children named in
	 * either parent field, passing this person's own sex, so a daughter's child joins only if no
	 * earlier pass gave it a group.
	 */
	public void ParentsFatherDau(String Nama, int Index, int Sexs)
	{
		if(Sexs==0 || (Sexs==1 && aYes.get(Index)==0)) {
			int sex = aSexs.get(Index);
    		aYes.set(Index, Bougth);
			// рехерсия для поисков детей
			for(int i=0; i<aMans.size(); i++) {
				if((GeneralUtils.parentPerson(Nama, GeneralValues.listFather.get(aMans.get(i)))>-1 || GeneralUtils.parentPerson(Nama, GeneralValues.listMother.get(aMans.get(i)))>-1) && i!=Index) {
					ParentsFatherDau(GeneralValues.listMans.get(aMans.get(i)), i, sex);
				}
			}
		}
	}

	/**
	 * Only people with aYes below 1 are stamped, so anyone already in a father's group keeps it.
	 * Descent follows mother fields only, name by name and ignoring case.
	 */
	public void ParentsMother(String Nama, int Index)
	{
		if(aYes.get(Index)<1) {
    		// Stamping before recursing stops the walk at anyone reached again, including a person
    		// listed as her own mother, because the stamp is at least 1.
    		aYes.set(Index, Bougth);
			// рехерсия для поисков детей
			for(int i=0; i<aMans.size(); i++) {
				if(GeneralUtils.parentPerson(Nama, GeneralValues.listMother.get(aMans.get(i)))>-1) {
					ParentsMother(GeneralValues.listMans.get(aMans.get(i)), i);
				}
			}
		}
	}

	/**
	 * Counterpart of ParentsFatherDau for female roots, started with Sexs 1 on a root that pass 3
	 * already stamped. Coming from a woman, the walk goes on only through people who already hold
	 * this group; coming from a man, it takes only unstamped people. So a son's children join his
	 * mother's group only if no other group has them.
	 */
	public void ParentsMotherSon(String Nama, int Index, int Sexs)
	{
		if((Sexs==1 && aYes.get(Index)==Bougth) || (Sexs==0 && aYes.get(Index)==0)) {
			int sex = aSexs.get(Index);
    		aYes.set(Index, Bougth);
			// рехерсия для поисков детей
			for(int i=0; i<aMans.size(); i++) {
				if((GeneralUtils.parentPerson(Nama, GeneralValues.listFather.get(aMans.get(i)))>-1 || GeneralUtils.parentPerson(Nama, GeneralValues.listMother.get(aMans.get(i)))>-1) && i!=Index) {
					ParentsMotherSon(GeneralValues.listMans.get(aMans.get(i)), i, sex);
				}
			}
		}
	}
	
	public void toast(String s) {

	}

}
