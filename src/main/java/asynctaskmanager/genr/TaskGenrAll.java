/*
 * Checks the genealogy lists held in GeneralValues and then builds an HTML report of descendants
 * in the background, appending everything to the shared static summary string. doInBackground
 * first validates each person: the name must be unique, the gender must be recognised, every
 * listed parent must exist, and no spouse may appear twice. Any failure adds an error line to the
 * report, and generation is then skipped. Otherwise, each person with no father and no mother who
 * passes the treeGender filter gets a table, filled by ParentsAlls recursing down the male line
 * for men and the female line for women. onPreExecute must start the summary first, and
 * onPostExecute stores the result under the "HTML" setting.
 */
package asynctaskmanager.genr;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;

import ru.org.brivibex.GeneralUtils;
import ru.org.brivibex.GeneralValues;
import ru.org.brivibex.R;

public final class TaskGenrAll extends AsyncTask<Void, String, Boolean> {

    // Свойства
    public static String summary;

    // Объекты
    private static SharedPreferences mSettings;

    /**
     * Parallel lists: index i of each one belongs to the same spouse entry. They are rebuilt for
     * each person that ParentsAlls prints with a non-empty spouse field.
     */
    private static ArrayList<String> aSpouse;
    private static ArrayList<String> aWeddin;
    private static ArrayList<String> aPlacew;

    /**
     * Scratch values that the validation loop and each recursive ParentsAlls call overwrite, so
     * they only hold meaning right after they are assigned.
     */
    private static String sFather;
    private static String sMother;

    /**
     * Position of the ± separator within a spouse entry during validation, or -1 if there is none.
     */
    public static int p;
    /**
     * coo is the running row number across one table. gnr is the current generation depth:
     * ParentsAlls raises it on entry and lowers it on exit.
     */
    public static int coo, old, gnr;
    public static int Bougth;

    /**
     * Set by any failed check in the validation pass. If it is set, the generation pass is
     * skipped.
     */
    private static boolean testError;

    protected final Resources mResources;
    private IProgressTracker mProgressTracker;

    /**
     * The last progress text is kept so that a tracker attached later can be shown it at once.
     */
    private String mProgressMessage;
    /**
     * Stays null until onPostExecute runs, so a non-null value means the task has finished.
     */
    private Boolean mResult;

    public TaskGenrAll(Resources res, SharedPreferences sP) {
        mResources = res;
        mSettings = sP;
        mProgressMessage = mResources.getString(R.string.task_starting);
    }

    /**
     * Replays the stored message and, if the task has already finished, onComplete. A tracker
     * attached again after a rotation therefore catches up with the current state.
     */
    public void setProgressTracker(IProgressTracker listener) {
        mProgressTracker = listener;

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);

            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Null out the reference to the enclosing Activity.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is used, because publishProgress is always called here with a
        // single string.
        mProgressMessage = values[0];

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    protected void onPreExecute() {
        // The summary must be reset before doInBackground runs, because the static string still
        // holds the previous run's report.
        summary = GeneralUtils.BeginHTML();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The report is saved to the "HTML" setting also while no tracker is attached (a
        // rotation), as the manager reports the task later. Clearing the tracker afterwards stops
        // any further callbacks.
        mResult = result;

        // Сохраняем данные в настройках
        SharedPreferences.Editor ed = mSettings.edit();
        // commit writes synchronously on the main thread, so the report is stored before
        // onComplete lets the tracker read it.
        ed.putString("HTML", summary);
        ed.commit();

        if (mProgressTracker != null) {
            // All done.
            mProgressTracker.onComplete();

        }

        mProgressTracker = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Определение: Тест имён
        testError = false;
        // Holds the names seen so far, to find duplicates. indexOf compares with equals, so this
        // check is case-sensitive, unlike isPerson.
        ArrayList arrtest;

        arrtest = new ArrayList();
        for (int i = 0; i < GeneralValues.listMans.size(); i++) {
            // Stopping on runDone returns true, so onPostExecute still saves the partial report.
            if (GeneralValues.runDone) {
                return true;
            }

            if (isCancelled()) {
                return false;
            }

            // Multiplying before dividing keeps the integer percentage: i = 3 of 8 gives 300 / 8 =
            // 37. Dividing first would give 0.
            publishProgress(mResources.getString(R.string.task_testing,
                    (100 * i / GeneralValues.listMans.size())));

            // The first occurrence of a name is recorded, and each later occurrence is reported.
            if (arrtest.indexOf(GeneralValues.listMans.get(i)) != -1) {
                summary += GeneralValues.listMans.get(i)
                        + " = <b>"
                        + mResources.getString(R.string.pref_test_err0)
                        + " - "
                        + GeneralValues.listMans.get(i)
                        + " <i>???</i>"
                        + "</b><br>";
                testError = true;
            } else {
                arrtest.add(GeneralValues.listMans.get(i));
            }

            // The gender must match the localised male or female string, ignoring case. Anything
            // else, including an empty value, is reported.
            if (!GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)) &
                    !GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
                summary += GeneralValues.listMans.get(i)
                        + " = <b>"
                        + mResources.getString(R.string.field_gender)
                        + " "
                        + GeneralValues.listGender.get(i)
                        + " <i>???</i>"
                        + "</b><br>";
                testError = true;
            }

            sFather = GeneralValues.listFather.get(i);

            // A parent field may list several colon-separated names, and each must exist in
            // listMans. The error line shows the whole field, not the failing piece.
            if (sFather.trim().length() > 0) {
                String[] a = sFather.split(":");
                for (int ii = 0; ii < a.length; ii++) {
                    if (!isPerson(a[ii])) {
                        summary += GeneralValues.listMans.get(i)
                                + " = <b>"
                                + mResources.getString(R.string.pref_test_err2)
                                + " - "
                                + GeneralValues.listFather.get(i)
                                + " <i>???</i></b><br>";
                        testError = true;
                    }
                }
            }

            sMother = GeneralValues.listMother.get(i);

            if (sMother.trim().length() > 0) {
                String[] a = sMother.split(":");
                for (int ii = 0; ii < a.length; ii++) {
                    if (!isPerson(a[ii])) {
                        summary += GeneralValues.listMans.get(i)
                                + " = <b>"
                                + mResources.getString(R.string.pref_test_err2)
                                + " - "
                                + GeneralValues.listMother.get(i)
                                + " <i>???</i>"
                                + "</b><br>";
                        testError = true;
                    }
                }
            }

            // Only duplicate spouse names are checked here; whether a spouse exists in the list is
            // not.
            if (GeneralValues.listSpouse.get(i).trim().length() > 0) {
                String sSpouse = GeneralValues.listSpouse.get(i);
                ArrayList arrspouse = new ArrayList(); //массив для определения повтора имён в списке
                String[] a = sSpouse.split(":");

                for (int ii = 0; ii < a.length; ii++) {
                    //Список на повторы
                    a[ii] = GeneralUtils.newRzdChar(a[ii]);
                    p = a[ii].indexOf("\u00b1");
                    if (p != -1) {
                        a[ii] = a[ii].substring(0, p);
                    }
                }

                for (int ii = 0; ii < a.length; ii++) {
                    // This repeat check is case-sensitive, matching the ArrayList equals
                    // comparison.
                    if (arrspouse.indexOf(a[ii]) != -1) {
                        summary += GeneralValues.listMans.get(i)
                                + " = <b>"
                                + mResources.getString(R.string.pref_test_err4)
                                + " - "
                                + a[ii]
                                + " <i>???</i></b><br>";
                        testError = true;
                    } else {
                        arrspouse.add(a[ii]);
                    }
                }
                arrspouse.clear();
            }
        }
        arrtest.clear();

        // On any error the report holds only the error lines, and no tables are generated.
        if (testError) return true;

        // Генерация
        for (int i = 0; i < GeneralValues.listMans.size(); i++) {
            if (GeneralValues.runDone) {
                return true;
            }

            if (isCancelled()) {
                return false;
            }

            publishProgress(mResources.getString(R.string.task_working,
                    (100 * i / GeneralValues.listMans.size())));

            // A progenitor is a person whose father and mother fields are both blank. Only
            // progenitors start a table.
            if (GeneralValues.listFather.get(i).trim().length() == 0 && GeneralValues.listMother.get(i).trim().length() == 0) {
                // treeGender 0 selects men and women, 1 men only, and 2 women only. A progenitor
                // whose gender is neither male nor female gets no table.
                if (GeneralValues.treeGender == 0 | GeneralValues.treeGender == 1)
                    if (SexPerson(i) == 0) {
                        // Генерация мужчин
                        // Обнуляем счётчик
                        coo = 0;
                        gnr = 0;

                        summary += "<i><b><center>"
                                + mResources.getString(R.string.title_listgenerat)
                                + "</center></b></i>";

                        summary += "<b>" + GeneralValues.listMans.get(i) + "</b>";
                        summary += "<table border='1' style='BORDER-TOP: 2pt solid; BORDER-BOTTOM: 2pt solid; BORDER-RIGHT: 2pt solid; BORDER-LEFT: 2pt solid' width='100%'>";

                        summary += "<tr>";
                        summary += "<td width='5%' align='center'>" + "NN" + "</td>";
                        summary += "<td width='10%' align='center'>" + mResources.getString(R.string.title_generation) + "</td>";
                        summary += "<td width='85%'>" + mResources.getString(R.string.title_family) + "</td>";
                        summary += "</tr>";

                        // Writes the progenitor's row and, recursively, a row for every descendant
                        // in the male line.
                        ParentsAlls(GeneralValues.listMans.get(i), i);

                        summary += "</table>";

                    }

                // Same table layout as for men, but ParentsAlls follows the mother fields.
                if (GeneralValues.treeGender == 0 | GeneralValues.treeGender == 2)
                    if (SexPerson(i) == 1) {
                        // Генерация женщин
                        // Обнуляем счётчик
                        coo = 0;
                        gnr = 0;

                        summary += "<i><b><center>"
                                + mResources.getString(R.string.title_listgenerat)
                                + "</center></b></i>";

                        summary += "<b>" + GeneralValues.listMans.get(i) + "</b>";
                        summary += "<table border='1' style='BORDER-TOP: 2pt solid; BORDER-BOTTOM: 2pt solid; BORDER-RIGHT: 2pt solid; BORDER-LEFT: 2pt solid' width='100%'>";

                        summary += "<tr>";
                        summary += "<td width='5%' align='center'>" + "NN" + "</td>";
                        summary += "<td width='10%' align='center'>" + mResources.getString(R.string.title_generation) + "</td>";
                        summary += "<td width='85%'>" + mResources.getString(R.string.title_family) + "</td>";
                        summary += "</tr>";

                        ParentsAlls(GeneralValues.listMans.get(i), i);

                        summary += "</table>";

                    }
            }
        }

        // Closes the body and html elements after the last table.
        summary += "</body></html>";

        return true;
    }

    /**
     * Процедура генерации семьи от индивидуума (праотца или праматери).
     * Вывод в html_форме.
     *
     * @param Nama  - имя индивидуума
     * @param Index - индекс индивидуума в массиве (читается из массива)
     */
    public int ParentsAlls(String Nama, int Index) {
        int i, ii;
        String rr;
        String[] a;

        // Rows are numbered in depth-first order. For example, the root is row 1 at generation 1,
        // its first child row 2 at generation 2, and a grandchild row 3 at generation 3. Back at
        // the child's level, the next child is row 4 at generation 2.
        coo = coo + 1;
        gnr = gnr + 1;

        // Нумерация
        summary += "<tr>";
        summary += "<td align='center'>" + coo + "</td>";
        summary += "<td align='center'><b>" + gnr + "</b></td>";

        // Генерация
        summary += "<td>";

        // The icon receives the birth, the death and the sex code from SexPerson: 0, 1 or -1.
        summary += GeneralUtils.DrawIcon(Nama,
                GeneralValues.listBirth.get(Index),
                GeneralValues.listDeath.get(Index),
                SexPerson(Index));

        summary += "<b>" + Nama + "</b>";
        if (GeneralValues.listBirth.get(Index).trim().length() > 0) {
            summary += "<br><i>" + mResources.getString(R.string.field_birth) + "</i> " + GeneralValues.listBirth.get(Index);
        }
        if (GeneralValues.listPlaceb.get(Index).trim().length() > 0) {
            summary += "<br><i>" + mResources.getString(R.string.field_placeb) + "</i> " + GeneralValues.listPlaceb.get(Index);
        }
        if (GeneralValues.listDeath.get(Index).trim().length() > 0) {
            summary += "<br><i>" + mResources.getString(R.string.field_death) + "</i> " + GeneralValues.listDeath.get(Index);
        }
        if (GeneralValues.listPlaced.get(Index).trim().length() > 0) {
            summary += "<br><i>" + mResources.getString(R.string.field_placed) + "</i> " + GeneralValues.listPlaced.get(Index);
        }
        //  Место захоронения
        if (GeneralValues.listPlacet.get(Index).trim().length() > 0) {
            summary += "<br><i>" + mResources.getString(R.string.field_placet) + "</i> " + GeneralValues.listPlacet.get(Index);
        }
        //  Национальность
        if (GeneralValues.listNati.get(Index).trim().length() > 0) {
            summary += "<br><i>" + mResources.getString(R.string.field_nati) + "</i> " + GeneralValues.listNati.get(Index);
        }
        // Должность
        if (GeneralValues.listOccu.get(Index).trim().length() > 0) {
            summary += "<br><i>" + mResources.getString(R.string.field_occu) + "</i> " + GeneralValues.listOccu.get(Index);
        }

        // Супруги
        if (GeneralValues.listSpouse.get(Index).trim().length() > 0) {
            summary += "<br>";
            // The heading depends on this person's own gender: wife for a man, husband for a
            // woman, spouse otherwise.
            if (GeneralValues.listGender.get(Index).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
                summary += "<i>"
                        + mResources.getString(R.string.field_wife)
                        + "</i>"
                        + "<br>";
            } else if (GeneralValues.listGender.get(Index).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
                summary += "<i>"
                        + mResources.getString(R.string.field_husband)
                        + "</i>"
                        + "<br>";
            } else {
                summary += "<i>"
                        + mResources.getString(R.string.field_spouse)
                        + "</i>"
                        + "<br>";
            }

            rr = GeneralValues.listSpouse.get(Index);

            aSpouse = new ArrayList();
            aWeddin = new ArrayList();
            aPlacew = new ArrayList();

            // Each colon-separated entry is normalised by newRzdChar and split on ±. For example,
            // "Anna±1900±Town" gives spouse Anna, wedding 1900 and place Town, while "Anna" gives
            // empty wedding data. An entry made only of separators splits to an empty array and is
            // kept whole as the name. All three lists always gain one element per entry.
            if (rr.trim().length() > 0) {
                String[] sa = rr.split(":");
                for (i = 0; i < sa.length; i++) {
                    sa[i] = GeneralUtils.newRzdChar(sa[i]);

                    // Супруг ± дата свадьбы ± место свадьбы
                    a = sa[i].split("\u00b1");

                    if (a.length > 0) aSpouse.add(a[0]);
                    else aSpouse.add(sa[i]);

                    if (a.length > 1) aWeddin.add(a[1]);
                    else aWeddin.add("");
                    if (a.length > 2) aPlacew.add(a[2]);
                    else aPlacew.add("");
                }
            }

            for (i = 0; i < aSpouse.size(); i++) {
                // Gives -1 when the spouse is not in listMans. Only the name and wedding data are
                // printed then, without birth or death.
                ii = iRetrPerson(aSpouse.get(i));

                if (i != -1) {
                    summary += aSpouse.get(i) + "<br>";

                    if (ii != -1) {
                        if (GeneralValues.listBirth.get(ii).trim().length() > 0) {
                            summary += mResources.getString(R.string.field_birth)
                                    + " "
                                    + GeneralValues.listBirth.get(ii) + "<br>";
                        }
                        if (GeneralValues.listDeath.get(ii).trim().length() > 0) {
                            summary += mResources.getString(R.string.field_death)
                                    + " "
                                    + GeneralValues.listDeath.get(ii) + "<br>";
                        }
                    }
                    if (!aWeddin.get(i).isEmpty()) {
                        summary += mResources.getString(R.string.field_wedding)
                                + " "
                                + aWeddin.get(i) + "<br>";
                    }
                    if (!aPlacew.get(i).isEmpty()) {
                        summary += mResources.getString(R.string.field_placew)
                                + " "
                                + aPlacew.get(i) + "<br>";
                    }
                }
            }
        }

        // Appends the per-person text file named after the person, so the file name must match the
        // name exactly.
        summary += GeneralUtils.LoadStringHTML(GeneralValues.textPath + Nama + ".txt");

        summary += "</td>";
        summary += "</tr>";

        // Every person is scanned, and parent names are matched ignoring case; a person who lists
        // himself as a parent is not his own child, which would recurse without end. The array a is
        // local to each call, so recursion does not disturb this loop, while sFather and sMother
        // are read before the recursive call.
        for (i = 0; i < GeneralValues.listMans.size(); i++) {
            // Генерация мужчин
            if (GeneralValues.listGender.get(Index).equalsIgnoreCase(mResources.getString(R.string.gender_male))) {
                sFather = GeneralValues.listFather.get(i);
                if (sFather.trim().length() > 0) {
                    a = sFather.split(":");
                    for (ii = 0; ii < a.length; ii++) {
                        if (a[ii].equalsIgnoreCase(Nama) && i != Index) {
                            ParentsAlls(GeneralValues.listMans.get(i), i);
                        }
                    }
                }
            }

            // Генерация женщин
            if (GeneralValues.listGender.get(Index).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
                sMother = GeneralValues.listMother.get(i);
                if (sMother.trim().length() > 0) {
                    a = sMother.split(":");
                    for (ii = 0; ii < a.length; ii++) {
                        if (a[ii].equalsIgnoreCase(Nama) && i != Index) {
                            ParentsAlls(GeneralValues.listMans.get(i), i);
                        }
                    }
                }
            }
        }

        // Lowering the depth on exit puts siblings visited after this subtree at the same
        // generation number.
        gnr = gnr - 1;
        // The result is constant, and callers here ignore it.
        return 0;
    }

    /**
     * Метод проверка человека на вхождение в список.
     *
     * @param Nama - имя человека
     * @return - возврат: true - имя есть в списке; false - имя не присутствует в списке
     */
    public boolean isPerson(String Nama) {
        int i;

        // A blank name counts as present, so empty pieces of a colon-separated parent field raise
        // no error. Matching ignores case.
        if (Nama.trim().length() > 0) {
            for (i = 0; i < GeneralValues.listMans.size(); i++) {
                if (GeneralValues.listMans.get(i).equalsIgnoreCase(Nama)) return true;
            }
        } else return true;

        return false;
    }

    public int iRetrPerson(String Persona) {
        int i;

        // Returns the index of the first case-insensitive match, so with duplicate names the
        // earlier person wins. A blank name gives -1 without scanning.
        if (Persona.trim().length() > 0) {
            for (i = 0; i < GeneralValues.listMans.size(); i++) {
                if (GeneralValues.listMans.get(i).equalsIgnoreCase(Persona)) return i;
            }
        }

        return -1;
    }

    /**
     * Метод для определения пола человека.
     *
     * @param Index - индекс (массива) человека
     * @return - возврат: 0 - мужчина, 1 - женщина, -1 - неопределён
     */
    public int SexPerson(int Index) {
        // The gender strings come from resources, so the stored values must match the localised
        // texts, ignoring case.
        if (GeneralValues.listGender.get(Index).equalsIgnoreCase(mResources.getString(R.string.gender_male)))
            return 0;
        else if (GeneralValues.listGender.get(Index).equalsIgnoreCase(mResources.getString(R.string.gender_female)))
            return 1;
        else return -1;
    }

    public void toast(String sString) {
    }

}
