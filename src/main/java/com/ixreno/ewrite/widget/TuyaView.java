/*
 * Turns pen records into strokes, each a Path of Catmull-Rom curves through the record positions,
 * and keeps three point lists in step with them. Pen input runs pen_start, pen_move and pen_up
 * through addToCurrent and addPoint. endStroke closes a stroke and records it for undo when it was
 * live writing. Every later edit (erase, delete, paste, recolour, undo, redo) goes through
 * removeStrokes and addStrokes, so strokes and the point lists change together. Touch input either
 * erases in eraser mode or drags a rectangle that selects strokes and opens the edit popup.
 */
package com.ixreno.ewrite.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.Point;
import com.ixreno.ewrite.dialog.CreateNoteEditDialog;
import com.ixreno.ewrite.dialog.choosecolordialog.ColorGroup;
import com.ixreno.ewrite.utils.Bezier;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.NoteBookScale;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.PointUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.ShareUtil;
import com.ixreno.ewrite.utils.TimedPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The note canvas. Pen records (bean.Point) are drawn as smoothed strokes in onDraw, so the view's
 * bitmap is the note's picture. It keeps the page's point list, the points added since the page was
 * loaded ("old") and the loaded points removed since ("del"), and lets the user erase, select,
 * copy, paste, recolour, delete, undo and redo strokes.
 */
public class TuyaView extends View {

    /**
     * Called only when the canvas goes from empty to holding strokes (onSigned) or back again
     * (onClear).
     */
    public interface OnSignedListener {
        void onSigned();

        void onClear();
    }

    public interface HideChangeBgViewListener {
        void hideBgView();
    }

    public interface EditFinishListener {
        void editFinish();
    }

    private static final String DEFAULT_COLOR = "333333";

    /** One stroke: its pen records and the smoothed path through them. */
    private static class Stroke {
        /**
         * The raw records, kept so that edits can move them between the point lists; pts holds
         * their positions in view pixels.
         */
        final ArrayList<Point> points = new ArrayList<>();
        final ArrayList<TimedPoint> pts = new ArrayList<>();
        final Path path = new Path();
        int color;
        /**
         * Number of cubic segments appended to path so far, at most pts.size() - 1.
         */
        int drawnSegments;
    }

    /** An undoable change: strokes taken away and strokes put in. */
    private static class Action {
        final List<Stroke> removed;
        final List<Stroke> added;

        /**
         * Undo takes away the added strokes and puts back the removed ones; redo does the reverse.
         */
        Action(List<Stroke> removed, List<Stroke> added) {
            this.removed = removed;
            this.added = added;
        }
    }

    /**
     * mPointList holds every point now on the page, oldPointList the points added since loading,
     * and delPointList the loaded points removed since.
     */
    private ArrayList<Point> mPointList = new ArrayList<>();
    private ArrayList<Point> oldPointList = new ArrayList<>();
    private ArrayList<Point> delPointList = new ArrayList<>();

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> selected = new ArrayList<>();
    private final ArrayList<Action> undoList = new ArrayList<>();
    private final ArrayList<Action> redoList = new ArrayList<>();
    private Stroke current;
    /**
     * True when current is live writing, whose records go to the point lists and the undo history;
     * false when it is a replay that only draws.
     */
    private boolean currentRecorded;
    /**
     * Strokes taken off screen during the current eraser gesture; null outside one.
     */
    private ArrayList<Stroke> erasing;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp: an up within this distance of the down point on both axes counts as a tap.
     */
    private final float touchSlop;
    /**
     * The rectangle under the finger while dragging; after a selection, the bounds of the selected
     * strokes.
     */
    private RectF selectRect;
    private float downX, downY;

    private String inkColor = DEFAULT_COLOR;
    private String noteEncoding;
    /**
     * Volatile, so a read on another thread sees the latest write.
     */
    private volatile boolean hasEdit;
    private boolean editNoteName;
    private boolean showBackGroudView;
    private boolean canEdit;
    private boolean eraser;
    /**
     * Master switch for touch edits; eraser and canEdit only act while it is true.
     */
    private boolean clickEdit = true;
    private boolean signed;

    private OnSignedListener onSignedListener;
    private HideChangeBgViewListener hideBgViewListener;
    private EditFinishListener editFinishListener;
    private CreateNoteEditDialog editDialog;

    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 8 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2.5f * density);
        selectPaint.set(paint);
        // Wide translucent blue, drawn under selected strokes as a highlight.
        selectPaint.setStrokeWidth(8 * density);
        selectPaint.setColor(0x552196F3);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(density);
        rectPaint.setColor(0xFF2196F3);
        // Dashed line: 6 dp drawn, then 4 dp of gap.
        rectPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    // ---------------------------------------------------------------- pen input

    /** Pen down. what 0 is live writing and is recorded; any other what only draws. */
    public void pen_start(Point point, int what) {
        // Closes any open stroke first, so a pen down always starts a fresh stroke even when no
        // pen_up arrived.
        endStroke();
        current = new Stroke();
        currentRecorded = what == 0;
        if (currentRecorded) {
            // Live records are copied with the current ink colour, so what is stored matches what
            // is drawn; replayed points keep their own colour.
            point = new Point(inkColor, point.getPointsStr());
            current.color = parseColor(inkColor);
        } else {
            current.color = colorOf(point);
        }
        strokes.add(current);
        addToCurrent(point);
    }

    public void pen_move(Point point, int what) {
        // A move with no open stroke, or a move in the other mode (live versus replay), starts a
        // new stroke instead of joining the open one.
        if (current == null || currentRecorded != (what == 0)) {
            pen_start(point, what);
            return;
        }
        addToCurrent(currentRecorded ? new Point(inkColor, point.getPointsStr()) : point);
    }

    public void pen_up(Point point, int what) {
        pen_move(point, what);
        endStroke();
    }

    /** Draws stored points without recording them. */
    public void pen_start_look(Point point, int what) {
        // The what argument is ignored; mode 1 is always used.
        pen_start(point, 1);
    }

    public void pen_move_look(Point point, int what) {
        pen_move(point, 1);
    }

    public void pen_up_look(Point point, int what) {
        pen_up(point, 1);
    }

    private void addToCurrent(Point point) {
        addPoint(current, point);
        if (currentRecorded) {
            // A live record joins mPointList and oldPointList as it arrives, before its stroke
            // ends.
            mPointList.add(point);
            oldPointList.add(point);
            hasEdit = true;
        }
        notifySigned();
        invalidate();
    }

    private void endStroke() {
        if (current == null) {
            return;
        }
        finish(current);
        if (currentRecorded) {
            List<Stroke> added = new ArrayList<>();
            added.add(current);
            // Only live strokes are undoable, and a new stroke clears the redo history.
            undoList.add(new Action(new ArrayList<Stroke>(), added));
            redoList.clear();
        }
        current = null;
        invalidate();
    }

    private void addPoint(Stroke s, Point point) {
        s.points.add(point);
        String str = point.getPointsStr();
        // Record positions are divided by the notebook scale factors to get view pixels.
        float x = PointUtils.getX(str) / NoteBookScale.getWidthScale();
        float y = PointUtils.getY(str) / NoteBookScale.getHeightScale();
        s.pts.add(new TimedPoint(x, y));
        if (s.pts.size() == 1) {
            s.path.moveTo(x, y);
            // A single record still shows, because the 0.1 px line gives the round cap something
            // to draw as a dot.
            s.path.lineTo(x + 0.1f, y);
        }
        // A segment is drawn once the point after it is known, which sets its end tangent.
        while (s.drawnSegments < s.pts.size() - 2) {
            // After the third point, segment 0 (points 0 to 1) is drawn with its end tangent taken
            // from point 2; the last segment waits for finish.
            appendSegment(s);
        }
    }

    private void finish(Stroke s) {
        // Draws the segments still missing; the last one uses its own end point as the far
        // neighbour.
        while (s.drawnSegments < s.pts.size() - 1) {
            appendSegment(s);
        }
    }

    /** Appends the cubic through points i and i+1 with Catmull-Rom tangents. */
    private void appendSegment(Stroke s) {
        int i = s.drawnSegments++;
        TimedPoint p1 = s.pts.get(i);
        TimedPoint p2 = s.pts.get(i + 1);
        // At either end, the missing neighbour is replaced by the end point itself, which shortens
        // the tangent there.
        TimedPoint p0 = i > 0 ? s.pts.get(i - 1) : p1;
        TimedPoint p3 = i + 2 < s.pts.size() ? s.pts.get(i + 2) : p2;
        // The control points sit one sixth of the neighbour-to-neighbour vector away: with p0
        // (0,0), p1 (6,0) and p2 (12,6), c1 is (8,1).
        TimedPoint c1 = new TimedPoint(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6);
        TimedPoint c2 = new TimedPoint(p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6);
        Bezier curve = new Bezier(p1, c1, c2, p2);
        // About one line per 2 px of curve length and never fewer than 2, so a 30 px curve becomes
        // 15 lines.
        int steps = Math.max(2, (int) curve.length() / 2);
        if (i == 0) {
            // The first segment restarts at point 0, after the dot that addPoint put there.
            s.path.moveTo(p1.x, p1.y);
        }
        for (int k = 1; k <= steps; k++) {
            float t = (float) k / steps;
            s.path.lineTo((float) curve.point(t, p1.x, c1.x, c2.x, p2.x),
                    (float) curve.point(t, p1.y, c1.y, c2.y, p2.y));
        }
    }

    /** Strokes from a flat record list: F 10 or a new stroke number starts a stroke. */
    private List<Stroke> buildStrokes(List<Point> points) {
        List<Stroke> list = new ArrayList<>();
        Stroke s = null;
        String lastB = null;
        for (Point p : points) {
            String str = p.getPointsStr();
            String b = PointUtils.getB(str);
            // TextUtils.equals counts two null B values as equal, so such records stay in one
            // stroke.
            if (s == null || PointUtils.getF(str) == 10 || !TextUtils.equals(b, lastB)) {
                if (s != null) {
                    finish(s);
                }
                s = new Stroke();
                // Each stroke takes the colour of its first record.
                s.color = colorOf(p);
                list.add(s);
            }
            addPoint(s, p);
            lastB = b;
        }
        if (s != null) {
            finish(s);
        }
        return list;
    }

    // ---------------------------------------------------------------- strokes and lists

    private void addStrokes(List<Stroke> list) {
        for (Stroke s : list) {
            strokes.add(s);
            for (Point p : s.points) {
                mPointList.add(p);
                // A loaded point that was removed comes back out of delPointList; only a point new
                // to the page goes to oldPointList.
                if (!delPointList.remove(p)) {
                    oldPointList.add(p);
                }
            }
        }
    }

    private void removeStrokes(List<Stroke> list) {
        for (Stroke s : list) {
            strokes.remove(s);
            selected.remove(s);
            for (Point p : s.points) {
                mPointList.remove(p);
                // Removing a point added since loading just drops it from oldPointList, while a
                // removed loaded point goes to delPointList. Erasing a stroke written this session
                // therefore leaves it in neither list.
                if (!oldPointList.remove(p)) {
                    delPointList.add(p);
                }
            }
        }
    }

    private void doAction(List<Stroke> removed, List<Stroke> added) {
        // An open live stroke is closed first, so its own undo entry comes before this action.
        endStroke();
        removeStrokes(removed);
        addStrokes(added);
        undoList.add(new Action(removed, added));
        // A new edit clears the redo history.
        redoList.clear();
        changed();
    }

    public void undo() {
        endStroke();
        if (undoList.isEmpty()) {
            return;
        }
        Action a = undoList.remove(undoList.size() - 1);
        // Re-added strokes go to the end of strokes, so they are drawn over the others.
        removeStrokes(a.added);
        addStrokes(a.removed);
        redoList.add(a);
        changed();
    }

    public void redo() {
        endStroke();
        if (redoList.isEmpty()) {
            return;
        }
        Action a = redoList.remove(redoList.size() - 1);
        removeStrokes(a.removed);
        addStrokes(a.added);
        undoList.add(a);
        changed();
    }

    private void changed() {
        hasEdit = true;
        notifySigned();
        invalidate();
    }

    private void notifySigned() {
        // Listeners hear only the transitions between empty and non-empty, not every change.
        boolean now = !strokes.isEmpty();
        if (now != signed) {
            signed = now;
            if (onSignedListener != null) {
                if (now) {
                    onSignedListener.onSigned();
                } else {
                    onSignedListener.onClear();
                }
            }
        }
    }

    public void setmPointList(ArrayList<Point> list) {
        // Kept as a copy, so later changes to the caller's list do not reach the view.
        mPointList = list != null ? new ArrayList<>(list) : new ArrayList<Point>();
    }

    public ArrayList<Point> getmPointList() {
        // Returns the list the view keeps working on; the getUp methods return copies instead.
        return mPointList;
    }

    public ArrayList<Point> getOldPointList() {
        return oldPointList;
    }

    public ArrayList<Point> getDelPointList() {
        return delPointList;
    }

    public ArrayList<Point> getUpPointList() {
        return new ArrayList<>(mPointList);
    }

    public ArrayList<Point> getUpOldPointList() {
        return new ArrayList<>(oldPointList);
    }

    public ArrayList<Point> getUpDelPointList() {
        return new ArrayList<>(delPointList);
    }

    public void clearmPointsList() {
        // A new list replaces the old one, so a list returned earlier keeps its contents.
        mPointList = new ArrayList<>();
    }

    public void clearOldPointsList() {
        oldPointList = new ArrayList<>();
    }

    public void clearDelPointsList() {
        delPointList = new ArrayList<>();
    }

    /** Wipes the drawing (and its undo history); the point lists have their own clear calls. */
    public void clearmBitmap() {
        // An open stroke is dropped without being recorded for undo.
        current = null;
        strokes.clear();
        selected.clear();
        selectRect = null;
        undoList.clear();
        redoList.clear();
        notifySigned();
        invalidate();
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Selected strokes get their highlight first, so the ink is drawn over it.
        for (Stroke s : selected) {
            canvas.drawPath(s.path, selectPaint);
        }
        for (Stroke s : strokes) {
            paint.setColor(s.color);
            canvas.drawPath(s.path, paint);
        }
        if (selectRect != null) {
            canvas.drawRect(selectRect, rectPaint);
        }
    }

    // ---------------------------------------------------------------- touch editing

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch first asks the listener to hide the background or name-editing view.
                if ((showBackGroudView || editNoteName) && hideBgViewListener != null) {
                    hideBgViewListener.hideBgView();
                }
                downX = x;
                downY = y;
                // Eraser mode wins when both eraser and canEdit are set; a down in edit mode drops
                // the previous selection.
                if (clickEdit && eraser) {
                    erasing = new ArrayList<>();
                    eraseAt(x, y);
                } else if (clickEdit && canEdit) {
                    clearEdit();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (clickEdit && eraser && erasing != null) {
                    eraseAt(x, y);
                } else if (clickEdit && canEdit) {
                    // Built with min and max, so dragging up or left still gives a valid
                    // rectangle.
                    selectRect = new RectF(Math.min(downX, x), Math.min(downY, y),
                            Math.max(downX, x), Math.max(downY, y));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (clickEdit && eraser && erasing != null) {
                    if (!erasing.isEmpty()) {
                        List<Stroke> removed = erasing;
                        // The erased strokes are put back only so that removeStrokes in doAction
                        // takes them out again. That updates the point lists and records the whole
                        // gesture as one undo action.
                        strokes.addAll(removed);
                        doAction(removed, new ArrayList<Stroke>());
                    }
                    erasing = null;
                } else if (clickEdit && canEdit && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    boolean tap = Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop;
                    if (tap) {
                        selectRect = null;
                        // A tap pastes only when the copied points belong to this page.
                        if (copiedPoints() != null) {
                            showEditDialog(event.getRawX(), event.getRawY(), true);
                        }
                    } else {
                        selectIn(selectRect);
                        if (!selected.isEmpty()) {
                            showEditDialog(event.getRawX(), event.getRawY(), false);
                        } else {
                            // A drag that caught no stroke leaves no rectangle on screen.
                            selectRect = null;
                        }
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void eraseAt(float x, float y) {
        // 12 dp. A stroke is hit when any of its recorded positions lies within this distance on
        // both axes, which is a square around the finger rather than a test along the drawn curve.
        float r = 12 * getResources().getDisplayMetrics().density;
        // Walked from the end, so removing index i does not shift strokes that are still to be
        // checked.
        for (int i = strokes.size() - 1; i >= 0; i--) {
            Stroke s = strokes.get(i);
            for (TimedPoint p : s.pts) {
                if (Math.abs(p.x - x) <= r && Math.abs(p.y - y) <= r) {
                    // Taken off screen now; the lists change on touch up as one undoable action.
                    strokes.remove(i);
                    erasing.add(s);
                    invalidate();
                    // One hit is enough; the loop moves on to the next stroke.
                    break;
                }
            }
        }
    }

    private void selectIn(RectF rect) {
        selected.clear();
        if (rect == null) {
            return;
        }
        RectF bounds = null;
        for (Stroke s : strokes) {
            for (TimedPoint p : s.pts) {
                // A stroke is selected when any of its points lies inside the rectangle, and it is
                // counted only once.
                if (rect.contains(p.x, p.y)) {
                    selected.add(s);
                    RectF b = new RectF();
                    s.path.computeBounds(b, true);
                    if (bounds == null) {
                        bounds = b;
                    } else {
                        bounds.union(b);
                    }
                    break;
                }
            }
        }
        // Null when nothing was selected; otherwise the union of the selected paths' bounds, so
        // the box snaps to the strokes.
        selectRect = bounds;
    }

    private void showEditDialog(float rawX, float rawY, boolean paste) {
        // Built once. Its callbacks read selected, noteEncoding and the point lists when they run,
        // not when the dialog was made.
        if (editDialog == null) {
            editDialog = new CreateNoteEditDialog(getContext(), new CreateNoteEditDialog.EditDialogClickCallback() {
                @Override
                public void copy() {
                    List<Point> points = new ArrayList<>();
                    for (Stroke s : selected) {
                        points.addAll(s.points);
                    }
                    // Stored through SPUtils as JSON under copy_points, together with the source
                    // note id, so a later paste can check which page the points came from.
                    SPUtils.put(getContext(), "copy_points", JsonUtils.ListToJson(points));
                    SPUtils.put(getContext(), "copy_note_id", noteEncoding != null ? noteEncoding : "");
                    Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void delete() {
                    // Passes a copy of selected, because removeStrokes changes selected while it
                    // runs.
                    doAction(new ArrayList<>(selected), new ArrayList<Stroke>());
                }

                @Override
                public void changecolor(String whichWindow) {
                    TuyaView.this.changecolor(whichWindow);
                }

                @Override
                public void paste() {
                    ArrayList<Point> points = copiedPoints();
                    if (points != null) {
                        // Pasted strokes land at the copied positions with their copied colours,
                        // as one undoable action.
                        doAction(new ArrayList<Stroke>(), buildStrokes(points));
                    }
                }

                @Override
                public void share() {
                    if (getContext() instanceof Activity) {
                        // The selection is cleared first, since onDraw would otherwise paint its
                        // highlight and box.
                        clearEdit();
                        ShareUtil.showUMengShare((Activity) getContext(), PenSendMsgUtil.view2Bitmap(TuyaView.this));
                    }
                }

                @Override
                public void editDialogDismiss() {
                    clearEdit();
                    if (editFinishListener != null) {
                        editFinishListener.editFinish();
                    }
                }
            });
        }
        editDialog.showCreateNoteEditPopupWindow(rawX, rawY, paste);
    }

    /**
     * The copied points, when they were copied from the page on this canvas: records carry their
     * page id, and the page's points must all belong to it.
     */
    private ArrayList<Point> copiedPoints() {
        ArrayList<Point> points = JsonUtils.JsonToList((String) SPUtils.get(getContext(), "copy_points", ""));
        if (points == null || points.isEmpty()) {
            return null;
        }
        String page = noteEncoding;
        // Without a note id, the page id of the first point on the canvas is used, so an empty
        // canvas with no id never accepts a paste.
        if (page == null && !mPointList.isEmpty()) {
            page = PointUtils.getPageid(mPointList.get(0).getPointsStr());
        }
        // Only the first copied point's page id is compared.
        return page != null && page.equals(PointUtils.getPageid(points.get(0).getPointsStr())) ? points : null;
    }

    /** Drops the current selection. */
    public void clearEdit() {
        selected.clear();
        selectRect = null;
        invalidate();
    }

    /**
     * Opens the colour choice: "edit_write_color" sets the ink of new writing, any other value
     * ("edit_choose_color" from the edit menu) recolours the selected strokes.
     */
    public void changecolor(final String whichWindow) {
        final boolean ink = "edit_write_color".equals(whichWindow);
        // Snapshot taken now, so a selection change while the dialog is open does not change what
        // gets recoloured.
        final List<Stroke> targets = new ArrayList<>(selected);
        if (!ink && targets.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(getContext(), R.style.mdialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_color_dialog, null);
        final ColorGroup group = (ColorGroup) view.findViewById(R.id.widget_color_group);
        // Preselects the current ink colour, or the first target's colour.
        group.setCheckColor(ink ? parseColor(inkColor) : targets.get(0).color);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int color = group.getCheckColor();
                // Stored as six hex digits without alpha, so 0xFF2196F3 becomes 2196F3.
                String hex = String.format("%06X", color & 0xFFFFFF);
                if (ink) {
                    inkColor = hex;
                } else {
                    recolor(targets, hex);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void recolor(List<Stroke> targets, String hex) {
        List<Stroke> removed = new ArrayList<>();
        List<Stroke> added = new ArrayList<>();
        for (Stroke s : targets) {
            // Skips strokes erased or undone since the dialog opened.
            if (!strokes.contains(s)) {
                continue;
            }
            List<Point> points = new ArrayList<>();
            for (Point p : s.points) {
                // The same records are copied with the new colour and rebuilt into strokes, so the
                // change is one undoable swap of old strokes for new ones.
                points.add(new Point(hex, p.getPointsStr()));
            }
            removed.add(s);
            added.addAll(buildStrokes(points));
        }
        if (!removed.isEmpty()) {
            doAction(removed, added);
            // doAction dropped the old strokes from the selection; the recoloured strokes take
            // their place.
            selected.addAll(added);
        }
    }

    private int colorOf(Point point) {
        return parseColor(point.getColor());
    }

    private static int parseColor(String hex) {
        try {
            return Color.parseColor("#" + hex);
        } catch (RuntimeException e) {
            // Any string that Color.parseColor rejects falls back to the default ink.
            return Color.parseColor("#" + DEFAULT_COLOR);
        }
    }

    // ---------------------------------------------------------------- flags and listeners

    public void setOnSignedListener(OnSignedListener listener) {
        this.onSignedListener = listener;
    }

    public void setHideBgViewListener(HideChangeBgViewListener listener) {
        this.hideBgViewListener = listener;
    }

    public void setEditFinishListener(EditFinishListener listener) {
        this.editFinishListener = listener;
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    public boolean getHasEdit() {
        return hasEdit;
    }

    public void setEditNoteName(boolean editNoteName) {
        this.editNoteName = editNoteName;
    }

    public boolean getIsEditNoteName() {
        return editNoteName;
    }

    public void setShowBackGroudView(boolean show) {
        this.showBackGroudView = show;
    }

    public boolean getIsShowBackGroudView() {
        return showBackGroudView;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        // Turning editing off also drops any selection.
        if (!canEdit) {
            clearEdit();
        }
    }

    public boolean getCanEdit() {
        return canEdit;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public boolean getEraser() {
        return eraser;
    }

    /** Whether touches may edit the drawing (erase, select, paste). */
    public void setClickEdit(boolean clickEdit) {
        this.clickEdit = clickEdit;
    }

    public void setNoteEncoding(String noteEncoding) {
        this.noteEncoding = noteEncoding;
    }
}
