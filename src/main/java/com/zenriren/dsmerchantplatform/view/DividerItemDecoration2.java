package com.zenriren.dsmerchantplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的行间隔, 用颜色填充
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int inset; // 左右缩进
    private final int height; // 间隔高度
    private final boolean drawFirst; // 第一行上方是否有间隔
    private final boolean drawLast; // 最后一行下方是否有间隔
    private final Paint paint = new Paint();

    public DividerItemDecoration2(Context context, int inset, int height, int color, boolean drawFirst, boolean drawLast) {
        this.inset = inset;
        this.height = height;
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 || drawFirst) {
            outRect.top = height;
        }
        if (drawLast && position == state.getItemCount() - 1) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > 0 || drawFirst) {
                c.drawRect(left, child.getTop() - height, right, child.getTop(), paint);
            }
            if (drawLast && position == state.getItemCount() - 1) {
                c.drawRect(left, child.getBottom(), right, child.getBottom() + height, paint);
            }
        }
    }
}
