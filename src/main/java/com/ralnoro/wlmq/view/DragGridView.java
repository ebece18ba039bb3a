/*
 * Lets a GridView's items be reordered by long-press and drag while its DragViewAdapter holds the
 * user's channels. dispatchTouchEvent records each press point, and the long-press listener draws
 * the pressed cell into a bitmap. onTouchEvent then swaps adapter items as the finger crosses
 * cells, and dispatchDraw paints the bitmap over the grid under the finger. A non-null dragBitmap
 * marks a drag in progress.
 */
package com.ralnoro.wlmq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoro.wlmq.adapter.DragViewAdapter;

/**
 * 频道网格：长按已订阅频道后拖动排序
 */
public class DragGridView extends GridView {
    private Bitmap dragBitmap;
    private int dragPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private float touchX;
    private float touchY;
    private float offsetX;
    private float offsetY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DragViewAdapter adapter = (DragViewAdapter) getAdapter();
                if (!adapter.isUserChannels()) {
                    // Returning false leaves a long-press on other channels unconsumed.
                    return false;
                }
                startDrag(view, position);
                return true;
            }
        });
    }

    private void startDrag(View view, int position) {
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // The grab offset keeps the same point of the bitmap under the finger: a press at (150,
        // 220) on a cell whose top-left is (100, 200) gives an offset of (50, 20).
        offsetX = downX - view.getLeft();
        offsetY = downY - view.getTop();
        touchX = downX;
        touchY = downY;
        dragPosition = position;
        ((DragViewAdapter) getAdapter()).setHidePosition(position);
        // Stops a scrolling parent from taking over the move events while a drag is in progress.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The long-press callback receives no coordinates, so the press point is saved here
            // before the event reaches any children.
            downX = ev.getX();
            downY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        DragViewAdapter adapter = (DragViewAdapter) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchX = ev.getX();
                touchY = ev.getY();
                int position = pointToPosition((int) touchX, (int) touchY);
                if (position != INVALID_POSITION && position != dragPosition) {
                    // dragPosition follows the dragged item, so moving from cell 2 across cells 3
                    // and then 4 swaps (2, 3) and then (3, 4).
                    adapter.exchange(dragPosition, position);
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragBitmap = null;
                dragPosition = INVALID_POSITION;
                adapter.setHidePosition(-1);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bitmap is drawn after the children so that it floats above every cell.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }
}
