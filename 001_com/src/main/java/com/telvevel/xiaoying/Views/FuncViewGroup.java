/*
 * Lays children out left to right in wrapped rows of equal-height cells, spreads each row's spare
 * width evenly around its children, and draws divider lines between rows and between neighbours.
 * onMeasure must run first: it rebuilds childViews, recording each child's row and whether it ends
 * that row, and sizes the group to at most three rows. onLayout stores the width in totalWidth and
 * places each row through layoutRow, which takes its gap from calcTapBetweenViews. onDraw reuses
 * childViews and totalWidth to place the dividers. HEIGHTMARGIN is static, so every instance
 * shares the value most recently set by a constructor.
 */
package com.telvevel.xiaoying.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.DensityUtils;

/**
 * 只适用于viewgroup中均为高度一样的view
 */
public class FuncViewGroup extends ViewGroup {
    /**
     * Pixel margin above and below each child, converted from HEIGHT_MARGIN_IN_DP in every
     * constructor. One row's height is the child height plus twice this value.
     */
    private static int HEIGHTMARGIN ;
    private static final int HEIGHT_MARGIN_IN_DP = 5;
    /**
     * Only rows 0 to MAXROWS-1 are measured, laid out and drawn. Children that wrap past them
     * still get a row number but are never placed.
     */
    private static final int MAXROWS = 3;
    /**
     * Per-child record filled by onMeasure: the row index and whether the child ends its row. The
     * end flag lets row scans stop early.
     */
    class ChildView {
        View v;
        int row;
        boolean isLastOfRow;

        public View getV() {
            return v;
        }

        public void setV(View v) {
            this.v = v;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public boolean isLastOfRow() {
            return isLastOfRow;
        }

        public void setLastOfRow(boolean lastOfRow) {
            isLastOfRow = lastOfRow;
        }
    }
    private int totalWidth;
    private ChildView[] childViews;

    public FuncViewGroup(Context context) {
        super(context);
        setMyHeightMargin(context);
    }

    public FuncViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMyHeightMargin(context);
    }

    public FuncViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMyHeightMargin(context);
    }

    private void setMyHeightMargin(Context context) {
        HEIGHTMARGIN = DensityUtils.dip2px(context, HEIGHT_MARGIN_IN_DP);
    }

    @Override
    protected void onLayout(boolean b, int l, int t, int r, int b1) {
        int childCount = getChildCount();
        totalWidth = r - l;

        // Assumes onMeasure ran with the same children; an empty group has nothing to place.
        if (childCount == 0) {
            return;
        }
        // Rows are assigned in increasing order, so the last child carries the highest row number.
        int totalRow = childViews[childCount-1].getRow();
        if (totalRow > (MAXROWS-1)) {
            totalRow = MAXROWS-1;
        }
        for (int i=0; i<=totalRow; i++) {
            layoutRow(i);
        }
    }

    /**
     * Each child gets tap on both sides, so neighbours sit 2*tap apart. Example: totalWidth 1000
     * and three 200-wide children give tap 66, so the children start at lefts 66, 398 and 730.
     */
    private void layoutRow(int currentRow) {

        int tap = calcTapBetweenViews(currentRow);
        // Get each child view
        int width = 0;
        int height = 0;
        int paddingLeft = 0;
        int offset = 0;
        for (int i=0; i<childViews.length; i++) {
            if (childViews[i].getRow() == currentRow) {

                childViews[i].getV().measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
                width = childViews[i].getV().getMeasuredWidth();
                height = childViews[i].getV().getMeasuredHeight();
                // Vertical offset of the current row
                offset = height + 2*HEIGHTMARGIN;
                offset = offset * currentRow;

                paddingLeft = paddingLeft + tap;

                // Top is HEIGHTMARGIN plus currentRow full row heights. With height 100 and
                // HEIGHTMARGIN 10, row 1 spans 130 to 230.
                childViews[i].getV().layout(
                        paddingLeft,
                        HEIGHTMARGIN + offset,
                        paddingLeft + width,
                        offset + height + HEIGHTMARGIN);
                // Moves past this child and its right gap; the next matching child adds its own
                // left gap before it is placed.
                paddingLeft = paddingLeft+width+tap;

                if (childViews[i].isLastOfRow()) {
                    break;
                }

            }
        }
    }

    /**
     * Returns the gap placed on each side of every child in the row. Children are measured
     * unconstrained, so the widths match those used by onMeasure and layoutRow.
     */
    private int calcTapBetweenViews(int currentRow) {
        // Calculate the required paddings at both sides of a view
        int count = 0;
        int requiredWidth = 0;
        for (int i=0; i<childViews.length; i++) {
            if (childViews[i].getRow() == currentRow) {
                childViews[i].getV().measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
                int width = childViews[i].getV().getMeasuredWidth();
                count++;
                requiredWidth += width;
                if (childViews[i].isLastOfRow()) {
                    break;
                }
            }
        }
        // Spare width split into two gaps per child; a row with no children has no gaps.
        if (count == 0) {
            return 0;
        }
        // Integer division: a width of 1000 with 600 used by three children gives 400/6 = 66, and
        // the remaining 4 pixels stay unused at the row's end.
        return (totalWidth - requiredWidth) / (count*2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentRow = 0;
        // Rebuilt on every measure pass, so layout and drawing see the children as they were at
        // the latest measure.
        childViews = new ChildView[getChildCount()];
        int currentRequiredWidth = 0;

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sumChildViewHeight = 0;
        int actualWidth = sizeWidth;
        int childCount = getChildCount();
        for (int i=0; i<childCount; i++) {
            childViews[i] = new ChildView();
            childViews[i].setV(getChildAt(i));
            childViews[i].setLastOfRow(false);

            View child = getChildAt(i);
            child.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Wraps when the next child would overflow the row. The overflowing child starts the
            // new row, and the child before it is marked as the end of its row.
            if (currentRequiredWidth + width > actualWidth) {
                currentRequiredWidth = width;
                currentRow++;
                if (i > 0) {
                    childViews[i-1].setLastOfRow(true);
                }
            } else {
                currentRequiredWidth = currentRequiredWidth + width;
            }
            // Height follows the current row count, capped at three rows, and uses the latest
            // child's height. With a 100 pixel child and HEIGHTMARGIN 10, two rows give 240.
            if (currentRow > (MAXROWS-1)) {
                sumChildViewHeight = 3 * (height+ HEIGHTMARGIN *2);
            } else {
                sumChildViewHeight = (currentRow + 1) * (height+ HEIGHTMARGIN *2);
            }
            childViews[i].setRow(currentRow);
        }
        // An empty group has no last child to mark.
        if (childCount > 0) {
            childViews[childCount-1].setLastOfRow(true);
        }
        // The width is taken from the spec size whatever the spec's mode.
        setMeasuredDimension(actualWidth, sumChildViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The row count comes from the last child and is then capped at MAXROWS for drawing.
        int lines = childViews[childViews.length - 1].getRow() + 1;

        // Row pitch: the first child's laid-out height plus both margins. Horizontal lines are
        // drawn at multiples of it, so they fall on row boundaries.
        int horizontalDividerWidth = childViews[0].getV().getHeight() + 2 * HEIGHTMARGIN;

        int actualMaxRows = lines;
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.dividerXiangdao));
        p.setStrokeWidth(2);

        if (lines > MAXROWS) {
            actualMaxRows = MAXROWS;
        } else {
            actualMaxRows = lines;
        }
        //paint horizontal lines
        for (int i=0; i<actualMaxRows-1; i++) {
            canvas.drawLine(0, (i+1)*horizontalDividerWidth, getRight(), (i+1)*horizontalDividerWidth, p);
        }

        //paint vertical lines
        for (int j=0; j<actualMaxRows; j++) {
            drawViewDividers(j, horizontalDividerWidth, p, canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Draws a vertical line tap pixels right of each child except the last in the row. That point
     * is the middle of the 2*tap gap to the next child, and each line spans exactly one row pitch.
     */
    private void drawViewDividers(int currentRow, float horizontalDividerWidth, Paint p, Canvas canvas) {
        int tap = 0;
        tap = calcTapBetweenViews(currentRow);
        for (int i=0; i<getChildCount(); i++) {
            View v = childViews[i].getV();
            if (childViews[i].getRow() == currentRow) {
                if (childViews[i].isLastOfRow()) break;

                canvas.drawLine(v.getRight() + tap, horizontalDividerWidth * currentRow,
                        v.getRight()+tap, horizontalDividerWidth * (currentRow+1), p);
            }
        }
    }
}
