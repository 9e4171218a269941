/*
 * Wraps children left to right into rows, starting a new row when the next child no longer fits
 * the width left over after padding. onMeasure measures each child, packs them into FlowRow
 * objects with widthSpace between them, and stops at the first child that would open a row beyond
 * maxLines. The height is then the sum of the row heights plus heightSpace between rows. onLayout
 * places the rows from the list built during measure, so it relies on a measure pass having run
 * first, and children cut off by maxLines are never laid out.
 */
package com.sn.lib.widgets.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sn.lib.widgets.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流布局
 */
public class FlowLayout extends ViewGroup {

    /**
     * 行列表
     */
    private List<FlowRow> rows = new ArrayList<>();

    /**
     * 当前行
     */
    private FlowRow currentRow;

    /**
     * 子控件之间的水平距离
     */
    private float widthSpace;

    /**
     * 子控件之间的垂直距离
     */
    private float heightSpace;

    /**
     * 最大行限定
     */
    private int maxLines = -1;

    /**
     * 每行可用的宽度
     */
    private int availableWidth;

    public FlowLayout(Context context) {
        this(context,null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**提取typedArray获取配置变量*/
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        // Dimensions come back in pixels; a max_lines of -1, the default, means no row limit.
        widthSpace = typedArray.getDimension(R.styleable.FlowLayout_width_space, 0);
        heightSpace = typedArray.getDimension(R.styleable.FlowLayout_height_space, 0);
        maxLines = typedArray.getInteger(R.styleable.FlowLayout_max_lines, -1);

        /**记住进行回收*/
        typedArray.recycle();
    }


    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**清除之前的所有状态*/
        rows.clear();
        // Clearing the current row makes the first child start a fresh row on every measure pass.
        currentRow = null;

        /**获取父容器的宽度*/
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        /**计算每行可用的宽度*/
        availableWidth = parentWidth - getPaddingLeft() - getPaddingRight();

        /**测量所有子控件的高度,摆放位置 */
        int count = getChildCount();
        // Counts rows including the one that would overflow, so the limit check below can compare
        // against maxLines.
        int rowCount = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);

            /**测量 父容器 会对 View 的 measure 方法进行调用*/
            measureChild(childView,widthMeasureSpec,heightMeasureSpec);

            /**判断是否需要换行*/

            if (currentRow == null) {
                /**是第一行，创建一个 FlowRow 对象，记得加入 rows 中*/
                currentRow = new FlowRow(availableWidth,widthSpace);
                // A first child is always added, even when it is wider than the whole row.
                currentRow.addChild(childView);
                rows.add(currentRow);
                rowCount = rowCount + 1;

            }else {
                if (!currentRow.canAdd(childView)) {
                    rowCount = rowCount + 1;

                    // Example: with maxLines 2, the child that would open a third row makes
                    // rowCount 3, so the loop ends; that child and every later one are left out of
                    // rows.
                    if (maxLines != -1 && rowCount > maxLines) {
                        /**说明这是超出限制的子View，就不能显示了*/
                        break;
                    }
                    /**换行的情况，之前 的 FlowRow 已经不能再加入其他 View 了*/
                    currentRow = new FlowRow(availableWidth, widthSpace);
                    currentRow.addChild(childView);
                    rows.add(currentRow);
                } else {
                    currentRow.addChild(childView);
                }
            }
        }

        /**自己计算高度，添加垂直方向的 padding*/
        int totalHeight = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < rows.size(); i++) {
            totalHeight += rows.get(i).rowHeight;
        }
        // Example: rows 40, 50 and 40 high, heightSpace 10, no padding gives 130 + 2 * 10 = 150.
        // With no children the result is the vertical padding alone.
        int realHeight = (int) (totalHeight + Math.max(0, rows.size() - 1) * heightSpace);

        // The width is always the size from the spec, whatever the spec mode.
        setMeasuredDimension(parentWidth,realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int tempLeft = getPaddingLeft();
        int tempTop = getPaddingTop();

        /**所有行*/
        for (int i = 0; i < rows.size(); i++) {
            FlowRow row = rows.get(i);
            // The row takes top before left.
            row.layoutChildren(tempTop,tempLeft);

            tempTop = tempTop + row.rowHeight;

            // No gap follows the last row, which matches the height worked out in onMeasure.
            if (i != rows.size() - 1) {
                tempTop = (int) (tempTop + heightSpace);
            }

        }

    }


    /**
     * 代表一行
     * 里面包含了这一行要显示的所有子控件
     * */

    public class FlowRow {
        /**每排的宽度 (可用的宽度)*/
        private int maxWidth;

        /**
         * 每排子控件之间的水平距离 widthSpace
         * */
        private float spacing;

        /**这排已经使用的宽度*/
        private int usedWidth;

        /**
         * Height of the tallest child added to this row so far.
         */
        private int rowHeight;

        private List<View> children = new ArrayList<>();
        /**
         * maxWidth is the width inside the padding and spacing is the horizontal gap between
         * children.
         */
        public FlowRow(int maxWidth, float spacing) {
            this.maxWidth = maxWidth;
            this.spacing = spacing;
        }

        /**
         * 添加一个子控件
         * */
        public void addChild(View child) {

            int childWidth = child.getMeasuredWidth();

            int childHeight= child.getMeasuredHeight();

            /**是否是这一行的第一个子控件*/
            if (children.size() == 0) {
                // A first child wider than the row marks the row as full, so canAdd then rejects
                // any further child.
                if (childWidth > maxWidth) {
                    /** 第一个子控件超出可用宽度时，已用宽度按可用宽度计算 */
                    usedWidth = maxWidth;
                    rowHeight = childHeight;
                }else {
                    usedWidth = childWidth;
                    rowHeight = childHeight;
                }

            } else {
                /**不是第一个，已用宽度还需要加上水平间距*/
                usedWidth = (int) (usedWidth + (childWidth + spacing));
                rowHeight = childHeight > rowHeight ? childHeight : rowHeight;

            }


            children.add(child);
        }
        public boolean canAdd(View child) {

            if (children.size() == 0) {
                /**空行总能放下第一个元素*/
                return true;
            }

            /**能否为下一个子控件留够空间*/
            if (child.getMeasuredWidth() > (maxWidth - usedWidth - spacing)) {
                return false;
            }
            return true;
        }
        public void layoutChildren(int top,int left) {

            int tempLeft = left;

            /**本行剩余宽度平均分到每个子控件的宽度（当前未参与布局）
             *  maxWidth 为每个 FlowRow 对象的可用宽度
             * */
            int targetWidth = (maxWidth - usedWidth) / children.size();
            for (View child:children) {
                int childMeasuredWidth = child.getMeasuredWidth();
                int childMeasuredHeight = child.getMeasuredHeight();

                /**宽度的测量 */
                int widthPec= MeasureSpec.makeMeasureSpec(childMeasuredWidth + 0,
                        MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(childMeasuredHeight,
                        MeasureSpec.EXACTLY);

                /**调用子控件的 measure 方法，对子控件进行测量 */
                child.measure(widthPec,heightSpec);

                childMeasuredWidth = child.getMeasuredWidth();

                // All children are top-aligned in the row; a shorter child is not centered against
                // the tallest one.
                child.layout(tempLeft,top,tempLeft + childMeasuredWidth,top + childMeasuredHeight);
                // Moves right by the child's width plus the same gap that addChild counted.
                tempLeft = (int) (tempLeft + (childMeasuredWidth + spacing));
            }
        }
    }
}
