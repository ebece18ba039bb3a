// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: a line under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineHeight;
    private Integer[] mColors;
    private float mLeft;
    private float mRight;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3);
    }

    // 多个颜色时按页轮流使用
    public void setColors(Integer... colors) {
        mColors = colors;
    }

    @Override
    public void onLineChanged(float left, float right, int index) {
        mLeft = left;
        mRight = right;
        // setColors must have run first, since with no colours this throws, where the library
        // keeps the paint's colour.
        mPaint.setColor(mColors[index % mColors.length]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mLeft, getHeight() - mLineHeight, mRight, getHeight(), mPaint);
    }
}
