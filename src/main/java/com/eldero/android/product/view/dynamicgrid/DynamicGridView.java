/*
 * Extends GridView with an edit mode in which touches drag cells instead of scrolling. A drag
 * starts on ACTION_DOWN over a cell the Reorderable adapter allows, draws that cell into a
 * translucent bitmap over the grid, and tracks the item by its id. Each move over another allowed
 * cell asks the adapter to move the data and updates the tracked position. layoutChildren keeps
 * the child showing the dragged id hidden, and endDrag clears all drag state and shows every child
 * again.
 */
package com.eldero.android.product.view.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可拖拽排序的 GridView：编辑模式下按住一格拖动，经过其他格时由 Reorderable.moveItem 调换位置
 */
public class DynamicGridView extends GridView {

    private boolean editMode = false;
    // 正在拖动的格子当前所在位置及其稳定 id
    private int mobilePosition = INVALID_POSITION;
    /**
     * A drag is active only while this holds a real id; each touch branch tests it.
     */
    private long mobileItemId = INVALID_ROW_ID;
    // 跟随手指绘制的格子图像
    private BitmapDrawable hoverCell;
    /**
     * Screen rectangle of the floating image, moved by finger deltas; it stays null when the cell
     * could not be captured.
     */
    private Rect hoverBounds;
    /**
     * Finger position at the previous event, used to compute each move's offset.
     */
    private int lastX, lastY;

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private OnEditModeChangeListener editModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The column count comes from the adapter only when it is Reorderable; other adapters keep
        // the layout's setting.
        if (adapter instanceof Reorderable) {
            setNumColumns(((Reorderable) adapter).getColumnCount());
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        this.dropListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        this.editModeChangeListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode() {
        editMode = true;
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChanged(true);
        }
        // 各格按编辑状态重画（删除图标）
        invalidateViews();
    }

    public void stopEditMode() {
        // Ends any drag first, without firing the drop listener, so no child stays hidden after
        // leaving edit mode.
        endDrag();
        editMode = false;
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChanged(false);
        }
        invalidateViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 非编辑模式按普通 GridView 处理（点击、滚动）
        if (!editMode || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mobileItemId != INVALID_ROW_ID) {
                    if (hoverBounds != null) {
                        // Offset by the change since the last event: moving from (100,200) to
                        // (110,195) shifts the image by (10,-5).
                        hoverBounds.offset(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                    // pointToPosition gives INVALID_POSITION over gaps between cells, and moveTo
                    // ignores that value.
                    moveTo(pointToPosition(x, y));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like UP, so the drop listener also fires when the gesture is
                // taken away.
                if (mobileItemId != INVALID_ROW_ID) {
                    endDrag();
                    if (dropListener != null) {
                        dropListener.onActionDrop();
                    }
                }
                break;
        }
        // Consumes every event in edit mode, so GridView clicks and scrolling are off while
        // editing.
        return true;
    }

    private Reorderable getReorderable() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof Reorderable ? (Reorderable) adapter : null;
    }

    private void startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        Reorderable reorderable = getReorderable();
        // Touches on empty space or on locked cells start no drag, and mobileItemId stays invalid,
        // so later moves are ignored.
        if (position == INVALID_POSITION || reorderable == null || !reorderable.canReorder(position)) {
            return;
        }
        // The child index is relative to the first visible position, because GridView keeps views
        // only for visible rows.
        View cell = getChildAt(position - getFirstVisiblePosition());
        mobilePosition = position;
        // The position changes with every move, but layoutChildren finds the dragged cell by this
        // id.
        mobileItemId = getAdapter().getItemId(position);
        lastX = x;
        lastY = y;
        // A cell not yet laid out has zero size; the drag then goes ahead without a floating
        // image.
        if (cell != null && cell.getWidth() > 0 && cell.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(bitmap));
            hoverBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
            hoverCell = new BitmapDrawable(getResources(), bitmap);
            // Alpha 200 out of 255 makes the floating copy slightly see-through.
            hoverCell.setAlpha(200);
            cell.setVisibility(INVISIBLE);
        }
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void moveTo(int target) {
        Reorderable reorderable = getReorderable();
        if (target == INVALID_POSITION || target == mobilePosition || reorderable == null
                || !reorderable.canReorder(target)) {
            return;
        }
        // moveItem changes the data; this view only updates its tracked position afterwards.
        reorderable.moveItem(mobilePosition, target);
        if (dragListener != null) {
            // Called before mobilePosition is updated, so listeners receive the old position and
            // then the new one.
            dragListener.onDragPositionsChanged(mobilePosition, target);
        }
        mobilePosition = target;
    }

    private void endDrag() {
        mobileItemId = INVALID_ROW_ID;
        mobilePosition = INVALID_POSITION;
        hoverCell = null;
        hoverBounds = null;
        // Restores every child, since layoutChildren may have hidden whichever view held the
        // dragged id.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // 拖动中的格子在新位置上保持隐藏，由浮动图像代替
        if (mobileItemId != INVALID_ROW_ID) {
            for (int i = 0; i < getChildCount(); i++) {
                // Compares ids instead of positions, because after moves the dragged item may be
                // drawn by a different child view.
                long id = getItemIdAtPosition(getFirstVisiblePosition() + i);
                getChildAt(i).setVisibility(id == mobileItemId ? INVISIBLE : VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the floating cell appears above them.
        super.dispatchDraw(canvas);
        if (hoverCell != null && hoverBounds != null) {
            hoverCell.setBounds(hoverBounds);
            hoverCell.draw(canvas);
        }
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }
}
