/*
 * Stand-in for com.andrognito.patternlockview.PatternLockView of the PatternLockView library
 * (not served by any registry). Only the members this app calls.
 */
package com.andrognito.patternlockview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of getDotCount()×getDotCount() dots. A finger going down and moving adds every
 * dot it passes over (each dot once); lifting it completes the pattern. The chosen dots and the
 * line through them are drawn in the colour of the view mode.
 */
public class PatternLockView extends View {

    public enum PatternViewMode {
        CORRECT,
        WRONG
    }

    /** One dot of the grid, by row and column from the top left. */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private static final int DEFAULT_DOT_COUNT = 3;
    private static final int NORMAL_COLOR = 0xFF9E9E9E;
    private static final int CORRECT_COLOR = 0xFF4CAF50;
    private static final int WRONG_COLOR = Color.RED;
    // A touch within this share of a cell from a dot's centre hits it, so a diagonal move does
    // not catch the dots beside it.
    private static final float HIT_RADIUS = 0.35f;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int dotCount = DEFAULT_DOT_COUNT;
    private PatternViewMode viewMode = PatternViewMode.CORRECT;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener patternListener) {
        listeners.add(patternListener);
    }

    public int getDotCount() {
        return dotCount;
    }

    /** Changes the grid size; the pattern drawn so far is dropped. */
    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        resetPattern();
        invalidate();
    }

    public void setViewMode(PatternViewMode patternViewMode) {
        viewMode = patternViewMode;
        invalidate();
    }

    /** Drops the pattern, goes back to the CORRECT mode and tells the listeners. */
    public void clearPattern() {
        resetPattern();
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
    }

    private float cellSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / (float) dotCount;
    }

    /** Centre of the dot in the given column; the grid is centred in the padded area. */
    private float centerX(int column) {
        float cell = cellSize();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (width - cell * dotCount) / 2f + cell * (column + 0.5f);
    }

    private float centerY(int row) {
        float cell = cellSize();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (height - cell * dotCount) / 2f + cell * (row + 0.5f);
    }

    private boolean isChosen(int row, int column) {
        for (Dot dot : pattern) {
            if (dot.row == row && dot.column == column) {
                return true;
            }
        }
        return false;
    }

    /** Adds the dot under the point, if there is one not yet in the pattern. */
    private void addDotAt(float x, float y) {
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                float reach = cell * HIT_RADIUS;
                if (dx * dx + dy * dy <= reach * reach && !isChosen(row, column)) {
                    pattern.add(new Dot(row, column));
                    List<Dot> progress = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onProgress(progress);
                    }
                    return;
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                resetPattern();
                drawing = true;
                for (PatternLockViewListener listener : listeners) {
                    listener.onStarted();
                }
                addDotAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                // Points batched since the last event come first, so a fast swipe still passes
                // every dot on its way.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return false;
                }
                addDotAt(fingerX, fingerY);
                drawing = false;
                invalidate();
                if (!pattern.isEmpty()) {
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(complete);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        int chosenColor = viewMode == PatternViewMode.WRONG ? WRONG_COLOR : CORRECT_COLOR;

        // The line through the chosen dots, on to the finger while it is still down.
        path.reset();
        for (int i = 0; i < pattern.size(); i++) {
            Dot dot = pattern.get(i);
            if (i == 0) {
                path.moveTo(centerX(dot.column), centerY(dot.row));
            } else {
                path.lineTo(centerX(dot.column), centerY(dot.row));
            }
        }
        if (drawing && !pattern.isEmpty()) {
            path.lineTo(fingerX, fingerY);
        }
        pathPaint.setColor(chosenColor);
        pathPaint.setStrokeWidth(cell * 0.08f);
        canvas.drawPath(path, pathPaint);

        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                boolean chosen = isChosen(row, column);
                dotPaint.setColor(chosen ? chosenColor : NORMAL_COLOR);
                canvas.drawCircle(centerX(column), centerY(row), cell * (chosen ? 0.14f : 0.08f), dotPaint);
            }
        }
    }
}
