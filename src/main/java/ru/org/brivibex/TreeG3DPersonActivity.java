/*
 * Builds a parent-and-child tree starting from one person and shows it as a spinning pseudo-3D
 * tree on a full-screen SurfaceView. onCreate walks the shared person lists recursively into
 * aMans, an ordered list of person indexes. GrowTree then recursively generates trunk and branch
 * points into parallel per-point lists and hands out aMans entries to those points in the order
 * they are created. A render thread repeatedly calls drawTree3D, which advances each point's
 * angle, projects it onto an ellipse around the screen's vertical center line, sorts segments by
 * end angle and draws them as shaded curves with name labels. Touch handling on the UI thread
 * toggles spinning or changes speed and direction, and the runCalc and runDraw flags make a
 * rebuild or a frame skip while the other is in progress.
 */
package ru.org.brivibex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tree state lives in fields that both the UI thread (onCreate, touch handling) and the render
 * thread read and write.
 */
public class TreeG3DPersonActivity extends Activity {

    private static final String TAG = "TreeG3DPersonActivity";

    TreeRenderView renderView;

// начало

    public static int W;
    public static int H;
    public static int centerX;
    public static int centerY;

    Random random = new Random();

    private final int PICK_IMAGE = 2;

    /**
     * Per point, the aMans entry given to that point, or -1. Every list from here to flags holds
     * one entry per generated point, all appended together by saveLine, so one index names the
     * same point in each of them.
     */
    List<Integer> personIds = new ArrayList<Integer>();
    /**
     * Per segment, the index of its start and end point. saveLine adds one segment per point, from
     * the previously appended point to the new one, and sortTreeII reorders these two lists
     * together.
     */
    List<Integer> segmentStarts = new ArrayList<Integer>();
    List<Integer> segmentEnds = new ArrayList<Integer>();
    /**
     * These three record the tree, branch and spring depth counters at the moment each point was
     * saved.
     */
    List<Integer> treeIndexes = new ArrayList<Integer>(); // индекс дерева, дочернего по отношению к ствол
    List<Integer> branchIndexes = new ArrayList<Integer>(); // индекс ветки, дочернего по отношению к ветви
    List<Integer> springIndexes = new ArrayList<Integer>(); // индекс ростка, дочернего по отношению к почке

    /**
     * Generated base positions. For every point except 0 only ys feeds the projection, and the
     * horizontal screen position is rebuilt from radius and angle.
     */
    List<Integer> xs = new ArrayList<Integer>();
    List<Integer> ys = new ArrayList<Integer>();
    /**
     * Current rotation angle of each point in radians, stepped by aspeed on each spinning frame
     * and kept within 0..rotate by wrapping.
     */
    List<Double> angles = new ArrayList<Double>();
    /**
     * Starts as a random value in [0, rotate) and is stepped together with angles.
     */
    List<Double> leafAngles = new ArrayList<Double>();
    /**
     * Horizontal distance from the center line used by the projection. Branch points left of
     * center can get a negative radius, which mirrors them to the other side.
     */
    List<Integer> radii = new ArrayList<Integer>();
    /**
     * -1 for a point that is projected on its own; otherwise the index of an earlier point whose
     * screen position it copies. Point 0 stores 0, but it is never projected through this list.
     */
    List<Integer> parentIndexes = new ArrayList<Integer>();
    List<Integer> colors = new ArrayList<Integer>();
    List<Integer> levels = new ArrayList<Integer>();

    /**
     * Projected screen position per point, written by drawTree3D. It is zero until the first
     * spinning frame.
     */
    List<Integer> screenXs = new ArrayList<Integer>();
    List<Integer> screenYs = new ArrayList<Integer>();
    List<Boolean> flags = new ArrayList<Boolean>();

    /**
     * When false, drawTree3D redraws the last projected positions and segment order without
     * advancing any angle.
     */
    boolean spin = true;

    /**
     * Stays within ±1..8 and is never 0, so aspeed = -π/(sspeed·16) is always defined. A smaller
     * magnitude means faster turning, and the sign sets the direction.
     */
    int sspeed;
    /**
     * Angle added to each point per spinning frame. sspeed 8 gives -π/128, so a full turn takes
     * 256 frames.
     */
    double aspeed = -Math.PI / (8 * 16);
    final int MIN_DISTANCE = 150;
    /**
     * Vertical flattening of the projection ellipse: a point of radius 100 moves at most 20 pixels
     * up or down as it turns.
     */
    double pangle = 0.2;
    /**
     * Largest angle seen in the current frame; index keeps the point that had it.
     */
    double turn = 0.0;
    boolean update = false;

    int tsize = 16; // 1 tree size
    int isize = 64; // 1 icon size
    int lsize = 16; // 1 label size
    int fsize = 16; // 1 font size
    int wsize = 16; // 1 widget size
    int hsize = 100; // 1 tree hight

    /**
     * runCalc is set while GrowTree rebuilds the lists and makes drawTree3D skip that frame.
     * runDraw is set during a frame and makes GrowTree return without rebuilding. runPaint asks
     * drawTree3D to rebuild once its frame is done.
     */
    boolean runCalc = false;
    boolean runDraw = false;
    boolean runPaint = false;

    /**
     * Touch-down and touch-up coordinates, used at touch-up to tell a tap from a swipe.
     */
    private float xx1, xx2, yy1, yy2;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.v(TAG, "=== onCreate =1= ");

// максимальный размер окна
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A window feature must be requested before setContentView, which runs at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

// Определение разрешения экрана
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
// ширина приложения
        W = displayMetrics.widthPixels;
        H = displayMetrics.heightPixels;

        centerX = W / 2;
        centerY = H / 2;

        sspeed = 8;
        aspeed = -Math.PI / (sspeed * 16);
        swing = false;
        rotate = 2.0 * Math.PI;
        incline = Math.PI / 3;
        degree = 12;
        // All sizes scale with the screen height. For H 1920 this gives elements 170 (integer
        // 1920/12, plus 10), tsize 6, isize 19, lsize 19 and hsize 192.
        elements = H / degree + 10;
        tsize = H / 300; // 1 tree size
        isize = H / 100; // 1 icon size
        lsize = H / 100; // 1 label size
        fsize = H / 50; // 1 font size
        wsize = H / 5; // 1 widget size
        hsize = H / 10; // 1 tree hight

        // aMans is static, so it is recreated here before ParentsChilds fills it for this person.
        aMans = new ArrayList<Integer>();

// 1 передаем имя
        Bundle extras = getIntent().getExtras();
        // The "mans" extra becomes the name string that ParentsChilds matches against father and
        // mother fields, starting from the person at index GeneralValues.selectView.
        sMans = extras.getString("mans");

        GeneralValues.maxX = 0;
        GeneralValues.maxY = 0;

        // The person sequence must exist before GrowTree, because saveLine hands out aMans entries
        // as it creates points. The view is created last so that its first frame sees complete
        // lists.
        ParentsChilds(sMans, GeneralValues.selectView);

        GrowTree();

        renderView = new TreeRenderView(this);
        setContentView(renderView);

    }

    @Override
    protected void onResume() {

        Log.v(TAG, "=== onResume ...");
        super.onResume();
        // A new render thread starts each time the activity returns to the foreground; onPause
        // stops and joins it.
        renderView.resume();

    }

    @Override
    protected void onPause() {

        Log.v(TAG, "=== onPause ...");
        super.onPause();
        renderView.pause();

    }

    @Override
    protected void onDestroy() {

        Log.v(TAG, "=== onDestroy ...");
        super.onDestroy();

    }

    @Override
    protected void onStop() {

        Log.v(TAG, "=== onStop ...");
        super.onStop();

    }

    private static int level = 0;
    public static int maxID;
    private static final int minMaxY = 40;

    private static String sFather;
    private static String sMother;
    private static String sMans;
    private static int Sex;
    private static ArrayList<Integer> aMans;

    /**
     * Depth-first walk that appends person indexes to aMans: first person i, then for each child
     * j, the child's other parent and the child's own subtree. If a later child has a different
     * other parent, i is appended again before that parent, so the sequence reads i, other parent,
     * children, i, next other parent, children. level tracks recursion depth and is back to its
     * entry value on return.
     */
    public void ParentsChilds(String prn, int i) {

// ищем Father
        int old = -1;
        boolean childAdded = false;
        level++;

        AddInfo(i);

        for (int j = 0; j < GeneralValues.listMans.size(); j++) {
// мужчина: дети, у которых он отец
            if (GeneralValues.listGender.get(i)
                    .equalsIgnoreCase(getResources().getString(R.string.gender_male))) {

                // For a male i, each other person j whose father field matches prn (parentPerson
                // above -1) counts as a child. The mother field may hold several entries separated
                // by ':'. The first entry that resolves to an index other than the last one added
                // is used, and if none does, nothing is appended before the subtree.
                if (GeneralUtils.parentPerson(prn, sFather = GeneralValues.listFather.get(j)) > -1 && j != i) {

                    sMother = GeneralValues.listMother.get(j);

                    String coParents[] = sMother.split("\\:");
                    for (int k = 0; k < coParents.length; k++) {
                        int varMother = GeneralUtils.iRetrMother(coParents[k]);
                        if (old != varMother) {
                            if (childAdded)
                                AddInfo(i);
                            if (varMother > -1)
                                AddInfo(varMother);
                            old = varMother;
                            break;
                        }
                    }

                    // Recurse into the child with its own name and index. childAdded makes the
                    // next child with a different other parent re-append i first.
                    ParentsChilds(GeneralValues.listMans.get(j), j);
                    childAdded = true;
                }

            }

            if (GeneralValues.listGender.get(i)
                    .equalsIgnoreCase(getResources().getString(R.string.gender_female))) {

                // Same walk for a female i: mother fields are matched against prn, and the other
                // parent is taken from the father field.
                if (GeneralUtils.parentPerson(prn, sMother = GeneralValues.listMother.get(j)) > -1 && j != i) {

                    sFather = GeneralValues.listFather.get(j);

                    String coParents[] = sFather.split("\\:");
                    for (int k = 0; k < coParents.length; k++) {
                        int varFather = GeneralUtils.iRetrFather(coParents[k]);
                        if (old != varFather) {
                            if (childAdded)
                                AddInfo(i);
                            if (varFather > -1)
                                AddInfo(varFather);
                            old = varFather;
                            break;
                        }
                    }

                    ParentsChilds(GeneralValues.listMans.get(j), j);
                    childAdded = true;
                }

            }

        }

        // After every call, maxY is at least minMaxY.
        if (GeneralValues.maxY < minMaxY)
            GeneralValues.maxY = minMaxY;

        level--;

    }

    protected void AddInfo(int i) {

        aMans.add(i);

    }

// 2 точки - начало и конец сегмента

    public void GrowTree() {

        Log.v(TAG, "=== GrowTree ..." + aMans.size());

        // A rebuild is refused while a frame is drawing. runCalc then keeps frames out until the
        // lists are consistent again.
        if (runDraw) return;

        runCalc = true;

// обнуление

        personIds.clear();
        segmentStarts.clear();
        segmentEnds.clear();
        xs.clear();
        ys.clear();
        angles.clear();
        leafAngles.clear();
        radii.clear();
        levels.clear();
        parentIndexes.clear();
        colors.clear();
        treeIndexes.clear();
        branchIndexes.clear();
        springIndexes.clear();
        screenXs.clear();
        screenYs.clear();
        flags.clear();

        // Depth counters restart at zero, and rad restarts the size cycle that drawTree3D
        // advances.
        tree = 0;
        branch = 0;
        spring = 0;
        rad = 5;
        // Point 0 is the root at bottom center, hsize above the lower edge. Its segment starts at
        // index -1, but sorting and drawing both start at segment 1, so that segment is never
        // used.
        saveLine(degree, centerX, H - hsize, incline, 0, 0, Color.argb(127, 102, 51, 0));
        // Each treeDraw level L adds two points plus a branch chain of L-1 points, so degree 12
        // adds 2·12 + 12·11/2 = 90 points, or 91 with the root.
        treeDraw(degree, centerX, H - hsize, incline, 0.0);

        runCalc = false;

    }

    private void saveLine(int l, int x, int y, double an, int r, int parent, int col) {

        // Appends one point to every per-point list and one segment from the previously appended
        // point to it, so before sorting, segment k always ends at point k.
        Log.v(TAG, "=== saveLine ..." + personIds.size() + "+" + aMans.size());

        // Points take aMans entries in order until all have been used. Every later point gets -1
        // and shows no label.
        if (personIds.size() < aMans.size()) {
            personIds.add(aMans.get(personIds.size()));
        } else
            personIds.add(-1);
        xs.add(x);
        ys.add(y);
        angles.add(an);
        radii.add(r);
        levels.add(l);
        parentIndexes.add(parent);
        colors.add(col);
        treeIndexes.add(tree);
        branchIndexes.add(branch);
        springIndexes.add(spring);
        screenXs.add(0);
        screenYs.add(0);
        flags.add(false);
        segmentStarts.add(xs.size() - 2);
        segmentEnds.add(xs.size() - 1);

        leafAngles.add(rotate * random.nextDouble());

    }

    // сортировка сегментов по углу конечной точки
    private void sortTreeII() {

        Log.v(TAG, "=== sortTreeII ...");

        // Bubble sort of segments 1 and up into ascending end-point angle. The start and end lists
        // are swapped together so each pair stays intact, and segment 0 keeps its place. For
        // example, ends with angles 3.0, 1.0, 2.0 become 1.0, 2.0, 3.0 after the first pass.
        int countSectorsAll = segmentEnds.size();
        for (int i = 1; i < countSectorsAll - 1; i++) {
            for (int j = 1; j < countSectorsAll - i; j++) {

                int aI = segmentEnds.get(j);
                int aII = segmentEnds.get(j + 1);

                if (angles.get(aI) > angles.get(aII)) {

                    int buffer = segmentStarts.get(j);
                    segmentStarts.set(j, segmentStarts.get(j + 1));
                    segmentStarts.set(j + 1, buffer);

                    buffer = segmentEnds.get(j);
                    segmentEnds.set(j, segmentEnds.get(j + 1));
                    segmentEnds.set(j + 1, buffer);

                }

            }

        }

    }

    // основная функция
    private void treeDraw(int levelTree, int pointX, int pointY, double angleTree, double radTree) {

        Log.v(TAG, "=== treeDraw ...");

        // Each call steps upward with a random lean to the right, builds the rest of the trunk
        // above that point, and then grows a side branch from the same point.
        if (levelTree == 0) return;

        // tree holds the current trunk depth and is restored on return, so treeIndexes records how
        // deep each point was made.
        tree++;

        // With incline π/3 and elements 170, the step rises between 85 and 170 pixels and shifts
        // right by up to about 147. r1 is a random fraction of that rise.
        int x1 = pointX + (int) (elements * Math.sin(incline * random.nextDouble()));
        int y1 = pointY - (int) (elements * Math.cos(incline * random.nextDouble()));
        int r1 = (int) ((pointY - y1) * Math.sin(incline * random.nextDouble()));
        double a1 = rotate * random.nextDouble();
        int col1 = Color.argb(127, 102, 51, 0);

        // This trunk point projects itself (parent -1), and the deeper trunk levels continue from
        // it.
        saveLine(levelTree, x1, y1, a1, r1, -1, col1);
        int index1 = parentIndexes.size() - 1;
        treeDraw(levelTree - 1, x1, y1, a1, r1);

        // A second copy of the same point, with parent index1. It is never drawn as a segment end,
        // but it copies index1's screen position each frame. The next branch segment starts at
        // this copy, so the branch leaves from the trunk point wherever that point has turned.
        saveLine(levelTree, x1, y1, a1, r1, index1, col1);
        branchDraw(levelTree - 1, x1, y1, a1, r1);

        tree--;

    }

    private void branchDraw(int levelBranch, int pointX, int pointY, double angleBranch, double radBranch) {

        Log.v(TAG, "=== branchDraw ...");

        if (levelBranch == 0) return;

        branch++;

        // Each step moves right by elements·cos and up by elements·sin of independent random
        // angles in [0, incline]. Every point of a chain keeps the angle of the trunk point it
        // starts from.
        double angle1 = incline * random.nextDouble();
        int x2 = pointX + (int) (elements * Math.cos(angle1));
        double angle2 = incline * random.nextDouble();
        int y2 = pointY - (int) (elements * Math.sin(angle2));
        double angle3 = incline * random.nextDouble();
        // The previous radius is added right of center and subtracted left of it. For example,
        // elements·sin 100 with radBranch 40 gives 140 or 60.
        int r2 = pointX > centerX ?
                (int) (elements * Math.sin(angle3) + radBranch)
                : (int) (elements * Math.sin(angle3) - radBranch);
        saveLine(levelBranch, x2, y2, angleBranch, r2, -1, Color.argb(127, 102, 51, 0));
        branchDraw(levelBranch - 1, x2, y2, angleBranch, r2);

        branch--;

    }

    public static double rotate = 2 * Math.PI;
    public static double incline = Math.PI / 4;

    public static int degree = 1;
    public static double elements = H / degree - 10;
    private int rad;

    public static boolean swing = false;

    private int tree;
    private int branch;
    private int spring;
    private int index;
    private int sz;

    private void toast(String st) {

        Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();

    }

// 2 view ###################################################

    @SuppressLint("ViewConstructor")
    public class TreeRenderView extends SurfaceView implements Runnable {

        /**
         * running is volatile, so the write made by pause on the UI thread is seen by the render
         * loop.
         */
        Thread renderThread = null;
        SurfaceHolder holder;
        private Paint paint;
        Context context;
        volatile boolean running = false;

        /**
         * Long-press detection: a delayed runnable sets isLongPressHandlerActivated after 1000 ms,
         * unless a move of more than 20 pixels or the touch-up cancels it first.
         */
        private boolean isLongPressHandlerActivated = false;
        private boolean isActionMoveEventStored = false;
        private float lastActionMoveEventBeforeUpX;
        private float lastActionMoveEventBeforeUpY;

        /**
         * A Handler made without a looper argument binds to the constructing thread, which is the
         * UI thread that also receives touch events.
         */
        final Handler longPressHandler = new Handler();
        Runnable longPressedRunnable = new Runnable() {
            public void run() {
                isLongPressHandlerActivated = true;
            }
        };

        private DiscretePathEffect discretePathEffect;

        public TreeRenderView(Context context) {

            super(context);

            Log.v(TAG, "=== in render");

            holder = getHolder();
            paint = new Paint();

            this.context = context;

        }

        public void resume() {

            Log.v(TAG, "=== in resume");

            // A new Thread is needed each time, because a Thread that has finished cannot be
            // started again.
            running = true;
            renderThread = new Thread(this);
            renderThread.start();

        }

        public void run() {

            Log.v(TAG, "=== in running");

            while (running) {

                // Until the surface exists, the loop spins without drawing.
                if (!holder.getSurface().isValid())
                    continue;

                // Every frame clears to black, draws and posts. If drawTree3D skips because a
                // rebuild is running, that frame stays black.
                Canvas canvas = holder.lockCanvas();
                canvas.drawColor(Color.BLACK);

                drawTree3D(canvas);

                holder.unlockCanvasAndPost(canvas);

            }
        }

        public void pause() {

            // Clearing running ends the loop after the current frame. join is retried until it
            // completes without interruption, so the thread has stopped before pause returns.
            running = false;

            boolean retry = true;
            Log.v(TAG, "in pause");
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                    Log.v(TAG, "in pause end");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

// нажатие
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.v(TAG, "=== MotionEvent.ACTION_DOWN == " + event.getX() + ":" + event.getY());
                // The down position is the reference for the tap-or-swipe test at touch-up, and
                // the long-press runnable is armed here.
                xx1 = event.getX();
                yy1 = event.getY();
// запускаем отложенную процедуру
                longPressHandler.postDelayed(longPressedRunnable, 1000);
            }

// определение движения - катание, удержание
            if (event.getAction() == MotionEvent.ACTION_MOVE
                    || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {

                // The first move event stores a reference point. Later moves cancel the long press
                // once they are more than 20 pixels from it; for example, a move of 15 and 16
                // pixels is about 21.9 away and cancels.
                if (!isActionMoveEventStored) {

                    Log.v(TAG, "===1 Long Press detected; halting propagation of motion event");

                    isActionMoveEventStored = true;
                    lastActionMoveEventBeforeUpX = event.getX();
                    lastActionMoveEventBeforeUpY = event.getY();
                } else {
                    Log.v(TAG, "===2 Long Press detected; halting propagation of motion event");
// удаляем процедуру при любом значительном отклонении
                    float currentMotionX = event.getX();
                    float currentMotionY = event.getY();
                    float deltaX = currentMotionX - lastActionMoveEventBeforeUpX;
                    float deltaY = currentMotionY - lastActionMoveEventBeforeUpY;
                    double result = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    if (result > 20.0)
                        longPressHandler.removeCallbacks(longPressedRunnable);
                }
            }

// отпускание
            if (event.getAction() == MotionEvent.ACTION_UP) {
                xx2 = event.getX();
                yy2 = event.getY();

                float xx12 = xx2 - xx1;
                float yy12 = yy2 - yy1;

                // Reset so that the next gesture stores a new move reference.
                isActionMoveEventStored = false;
// убираем процедуру, пришло ACTION_UP
                longPressHandler.removeCallbacks(longPressedRunnable);

// по длинной паузе ничего не делаем
                if (isLongPressHandlerActivated) {
                    Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
                    isLongPressHandlerActivated = false;
                    return false;
                }

// короткий клик
                if (Math.abs(xx12) < 10 && Math.abs(yy12) < 10) {
                    // A tap moves less than 10 pixels on both axes. It toggles spin, and turning
                    // spin back on also clears update.
                    Log.v(TAG, "=== Click detected = 1 =; halting propagation of motion event");
                    spin = !spin;
                    if (spin && update)
                        update = false;
                }
// свайп вправо
                else if (Math.abs(xx12) > 150) { // MIN_DISTANCE
                    // A horizontal swipe over 150 pixels always turns spinning on. Right swipes
                    // step sspeed 8, 7 … 1 and back to 8, each step faster in the negative
                    // direction, and from a negative sspeed a right swipe jumps to 8. Left swipes
                    // do the same on -8 … -1 and give a positive aspeed. For example, sspeed 2
                    // gives aspeed -π/32.
                    Log.v(TAG, "=== Click detected = 2 =; halting propagation of motion event");
                    spin = true;
                    if (xx2 > xx1) {
                        if (sspeed > 0) sspeed = (sspeed == 1 ? 8 : sspeed - 1);
                        else sspeed = 8;
                        aspeed = -Math.PI / (sspeed * 16);
                    }
// свайп влево
                    else if (xx2 < xx1) {
                        if (sspeed < 0) sspeed = (sspeed == -1 ? -8 : sspeed + 1);
                        else sspeed = -8;
                        aspeed = -Math.PI / (sspeed * 16);
                    }
                }

            }

            // Every event is consumed except the up that ends a long press.
            return true;
        }

        public int getLightness(int color) {

            return ColorUtils.XYZToColor(Color.red(color), Color.green(color), Color.blue(color + 1));

        }

        int darken(int col, int fraction) {

            // Lowers HSL lightness by fraction percent, clamped at 0, while keeping hue and HSL
            // saturation; for example, fraction 10 takes L 0.2 to 0.1.
            float[] hsv = new float[3];
            Color.colorToHSV(col, hsv);

            // to make it easy filter, we convert HSV to HSL
            float[] hsl = hsv2hsl(hsv);

            hsl[2] -= (float) fraction / 100;

            if (hsl[2] < 0)
                hsl[2] = 0;

            // convert HSL back to HSV
            return Color.HSVToColor(hsl2hsv(hsl));
        }

        int lighten(int col, int fraction) {

            // Raises HSL lightness by fraction percent, clamped at 1. The stored brown (102, 51,
            // 0) is HSL (30°, 1, 0.2), and one step gives L 0.21, which maps back to HSV value
            // 0.42. Color.HSVToColor without an alpha argument returns an opaque color, so the
            // input's alpha is dropped.
            float[] hsv = new float[3];
            Color.colorToHSV(col, hsv);

            // to make it easy filter, we convert HSV to HSL
            float[] hsl = hsv2hsl(hsv);

            hsl[2] += (float) fraction / 100;

            if (hsl[2] > 1)
                hsl[2] = 1;

            // convert HSL back to HSV
            return Color.HSVToColor(hsl2hsv(hsl));
        }

        float[] hsv2hsl(float[] hsv) {

            // newL starts as 2L = (2 − S)·V, and newS = S·V is divided by 2L below the midpoint or
            // by 2 − 2L above it, then capped at 1. For HSV (30, 1, 0.4): 2L is 0.4, newS is 0.4 /
            // 0.4 = 1, and L is 0.2.
            float h = hsv[0];
            float s = hsv[1];
            float v = hsv[2];

            float newL = (2.0f - s) * v;
            float newS = s * v;

            newS /= (newL < 1.0f) ? newL : 2.0f - newL;
            if (newS > 1.0f)
                newS = 1.0f;
            newL /= 2.0f;

            return new float[]{h, newS, newL};
        }

        float[] hsl2hsv(float[] hsl) {

            // Inverse of hsv2hsl: S_L is scaled by L below 0.5 or by 1 − L above, V is L plus that
            // value, and S_V is twice that value over V. For (30, 1, 0.2): the scaled value is
            // 0.2, V is 0.4 and S is 1.
            float h = hsl[0];
            float s = hsl[1];
            float l = hsl[2];

            s *= (l < .5) ? l : 1 - l;

            float newV = l + s;
            float newS = 2f * s / newV;

            return new float[]{h, newS, newV};
        }

        private void drawTree3D(Canvas canvas) {

            // Runs on the render thread once per frame. While spinning, it advances every point's
            // angle, reprojects the points and re-sorts the segments. It then draws the segments
            // in sorted order and, if requested, rebuilds the tree only after the frame is done.
            Log.v(TAG, "=== drawTree3D(Canvas canvas) ..beg.");

            if (runCalc) return;

// пошаговая прорисовка
            runDraw = true;
            // rad cycles from lsize/4 to just over lsize/2; for lsize 19 it runs 4 to 10 and then
            // restarts at 4.
            if (rad > lsize / 2)
                rad = lsize / 4;
            else
                rad++;

// пересчет координат
            if (spin) {
                turn = 0.0;

                // Point 0 is never rotated and stays at its generated position.
                screenXs.set(0, xs.get(0));
                screenYs.set(0, ys.get(0));

// если скорость положительная
                if (aspeed > 0.0) {
                    // For a positive aspeed each angle grows, and it restarts at 0 once a step
                    // would pass rotate.
                    for (int i = 1; i < xs.size(); i++) {

                    // на сколько повернуть объект
                        double ang = angles.get(i);
                        if (ang + aspeed > rotate)
                            angles.set(i, 0.0);
                        else
                            angles.set(i, ang + aspeed);

                    // выделение дальнего сегмента для покраса
                        if (turn < angles.get(i)) {
                            index = i;
                            turn = angles.get(i);
                        }

                    // применение угловых скоростей во всех ветвях
                        if (parentIndexes.get(i) >= 0) { // точка родительского сегмента
                            // A copy point takes its parent's screen position. The parent always
                            // has a lower index, so it has already been projected earlier in this
                            // loop.
                            screenXs.set(i, screenXs.get(parentIndexes.get(i)));
                            screenYs.set(i, screenYs.get(parentIndexes.get(i)));
                        } else {
                            // Other points move on a flat ellipse around the vertical center line.
                            // A radius of 100 at angle 0 sits at centerX, 20 pixels below its base
                            // y; at π/2 it sits at centerX + 100 on its base y.
                            int newX = centerX + (int) (radii.get(i) * Math.sin(angles.get(i)));
                            int newY = ys.get(i)
                                + (int) (pangle * radii.get(i) * Math.cos(angles.get(i)));
                            screenXs.set(i, newX);
                            screenYs.set(i, newY);
                        }

                    // поворот объекта на экране
                        double rad = leafAngles.get(i);
                        if (rad > 0.0) {
                            if (aspeed + rad > Math.PI)
                                leafAngles.set(i, -Math.PI);
                            else
                                leafAngles.set(i, rad + aspeed);
                        } else if (rad < 0.0) {
                            if (aspeed + rad > 0.0)
                                leafAngles.set(i, 0.0);
                            else
                                leafAngles.set(i, rad + aspeed);
                        } else
                            leafAngles.set(i, rad + aspeed);

                    } // for i

            } else {
                    // For a negative aspeed, angles shrink and restart at rotate once a step would
                    // go below 0; the other steps match the branch above.
                    for (int i = 1; i < xs.size(); i++) {

                    // на сколько повернуть объект
                        double ang = angles.get(i);
                        if (ang + aspeed < 0.0) {
                            angles.set(i, rotate);
                        } else
                            angles.set(i, ang + aspeed);

                    // выделение дальнего сегмента для покраса
                        if (turn < angles.get(i)) {
                            index = i;
                            turn = angles.get(i);
                        }

                    // применение угловых скоростей во всех ветвях
                        if (parentIndexes.get(i) >= 0) { // точка родительского сегмента
                            screenXs.set(i, screenXs.get(parentIndexes.get(i)));
                            screenYs.set(i, screenYs.get(parentIndexes.get(i)));
                        } else {
                            int newX = centerX + (int) (radii.get(i) * Math.sin(angles.get(i)));
                            int newY = ys.get(i)
                                + (int) (pangle * radii.get(i) * Math.cos(angles.get(i)));
                            screenXs.set(i, newX);
                            screenYs.set(i, newY);
                        }

                    // поворот объекта на экране
                        double rad = leafAngles.get(i);
                        if (rad > 0.0) {
                            if (aspeed + rad > Math.PI)
                                leafAngles.set(i, -Math.PI);
                            else
                                leafAngles.set(i, rad + aspeed);
                        } else if (rad < 0.0) {
                            if (aspeed + rad > 0.0)
                                leafAngles.set(i, 0.0);
                            else
                                leafAngles.set(i, rad + aspeed);
                        } else
                            leafAngles.set(i, rad + aspeed);

                    } // for i
            }

            // Sorting only happens while spinning. With spin off, the previous order and screen
            // positions are reused, so the picture freezes.
            sortTreeII();

            }

// все есть сразу готово
            Log.v(TAG, "=== DrawTree ==");

            // Sorted segments are drawn alternately from the lowest and the highest end angle
            // toward the middle; with segments 1 to 5 the order is 1, 5, 2, 4, 3. Segments that
            // end at a copy point are skipped, so no line runs from the previously generated
            // point, often a branch tip, back to the trunk.
            boolean drawing = true;
            int right = angles.size() - 1;
            int left = 1;
            while (drawing) {

            // слева направо
                if (drawing && left <= right) {
                    int pointId = segmentEnds.get(left);
                    if (parentIndexes.get(pointId) < 0) {
                        pointId = segmentStarts.get(left);
                        drawPerson(canvas, pointId, segmentEnds.get(left));
                    }
                    left++;
                } else drawing = false;

            // справа на лево
                if (drawing && right >= left) {
                    int pointId = segmentEnds.get(right);
                    if (parentIndexes.get(pointId) < 0) {
                        drawPerson(canvas, segmentStarts.get(right), pointId);
                    }
                    right--;
                } else drawing = false;

            }

            // runDraw is cleared before the optional rebuild; otherwise GrowTree would return
            // without doing anything.
            runDraw = false;

// перестроение дерева по запросу
            if (runPaint) {
                Log.v(TAG, "=== GrowTree() ==");
                GrowTree();
                spin = true;
                runPaint = false;
            }

        }

        private void drawPerson(Canvas canvas, int seg1, int end) {

            // Draws one segment as a curve from the start point's screen position to the end
            // point's, using the end point's level and color, then writes a name at the end point.
            int x11 = screenXs.get(seg1);
            int y11 = screenYs.get(seg1);
            int x22 = screenXs.get(end);
            int y22 = screenYs.get(end);

// вычисляем ориентацию человечка
            Double angle = leafAngles.get(end);
            if (angle < 0) angle = -angle;

// рисуем веточку
            lineDraw(canvas, paint, levels.get(end), x11, y11, x22, y22, colors.get(end));

            paint.setColor(colors.get(end));
            paint.setStyle(Paint.Style.FILL);

            Log.v(TAG, "=== drawPerson ... " + seg1 + "+" + end + "+" + personIds.get(seg1) + "+" + personIds.get(end));

// рисуем лист
            if (personIds.get(seg1) != -1) {

                // The label's person comes from the start point. Text size rises with the end
                // angle's distance from 0 toward π: angle·isize/2 + 10 below π, and (2π −
                // angle)·isize/2 + 10 above it. For isize 19 that is 10 at 0, 24 at π/2 and 39
                // just below π.
                if (angles.get(end) > Math.PI * 3 / 2) { // четвертый
                    sz = (int) ((Math.PI * 2 - angles.get(end)) * isize) / 2 + 10;
                } else if (angles.get(end) < Math.PI / 2) { // первый
                    sz = (int) (angles.get(end) * isize) / 2 + 10;
                } else if (angles.get(end) > Math.PI) { // третий
                    sz = (int) ((Math.PI * 2 - angles.get(end)) * isize) / 2 + 10;
                } else if (angles.get(end) < Math.PI) { // второй
                    sz = (int) (angles.get(end) * isize) / 2 + 10;
                }
                String s = GeneralValues.listMans.get(personIds.get(seg1));

                // The label color follows the value from GeneralUtils.SexPerson: 0 gives cyan, 1
                // gives magenta and anything else gray.
                Sex = GeneralUtils.SexPerson(personIds.get(seg1), getResources());
                if (Sex == 0) paint.setColor(Color.CYAN);
                else if (Sex == 1) paint.setColor(Color.MAGENTA);
                else paint.setColor(Color.GRAY);

                paint.setStrokeWidth(1);
                paint.setTextSize(sz);
                canvas.drawText(s, x22, y22, paint);

            }

        }

        private void lineDraw(Canvas canvas, Paint paint,
                              int level, int x1, int y1, int x2, int y2, int color) {

            Path path = new Path();
            Point p1 = new Point(x1, y1);
            Point p2 = new Point(x2, y2);

            // h and w are the horizontal and vertical extents, and d is a quarter of the larger
            // one.
            int h = 0;
            if (x1 > x2)
                h = (x1 - x2);
            else
                h = (x2 - x1);
            int w = 0;
            if (y1 > y2)
                w = (y1 - y2);
            else
                w = (y2 - y1);
            int d = 0;
            if (h > w)
                d = h / 4;
            else
                d = w / 4;

            // The level offsets are replaced on both axes below, leaving each control point d
            // pixels from its own end toward the other end. For (100, 500) to (180, 400): d is 25,
            // p3 is (125, 475) and p4 is (155, 425), so the curve leaves and enters at 45° and
            // bends off the straight line.
            Point p3 = new Point(x1 + level, y1 + level);
            Point p4 = new Point(x2 + level, y2 + level);
            if (x1 > x2) {
                p3.x = x1 - d;
                p4.x = x2 + d;
            } else {
                p3.x = x1 + d;
                p4.x = x2 - d;
            }
            if (y1 > y2) {
                p3.y = y1 - d;
                p4.y = y2 + d;
            } else {
                p3.y = y1 + d;
                p4.y = y2 - d;
            }

            paint.setStyle(Paint.Style.STROKE);
            // The stroke is drawn from width tsize·level down to 2, each pass 1 % lighter, so the
            // edge is darkest and the core lightest. tsize 6 at level 12 gives 71 passes.
            for (int i = tsize * level; i > 1; i--) {

                paint.setColor(color);
                paint.setStrokeWidth(i);

                // Each pass redraws the same curve, narrower and lighter, over the one before it,
                // so a band of each earlier color stays visible at the edges.
                path.reset();
                path.moveTo(p1.x, p1.y);
                path.cubicTo(p3.x, p3.y, p4.x, p4.y, p2.x, p2.y);
                canvas.drawPath(path, paint);

                color = lighten(color, 1);

            }

        }

    }

}
