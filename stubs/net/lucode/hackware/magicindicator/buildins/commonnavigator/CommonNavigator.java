// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: a row of titles from its adapter with a line indicator under the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter mAdapter;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private int mSelectedIndex;
    private ValueAnimator mAnimator;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // The adapter is only stored, and titles are built in onAttachToMagicIndicator, so a later
        // adapter or changed count shows only after the next attach; the library rebuilds on
        // setAdapter.
        mAdapter = adapter;
    }

    public LinearLayout getTitleContainer() {
        return mTitleContainer;
    }

    // MagicIndicator.setNavigator 调用: 建出指示线和标题行
    public void onAttachToMagicIndicator() {
        removeAllViews();
        Context context = getContext();
        mIndicator = mAdapter.getIndicator(context);
        addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleContainer = new LinearLayout(context);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mTitleContainer.addView((View) mAdapter.getTitleView(context, i),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        update(mSelectedIndex, mSelectedIndex, 1f);
    }

    // FragmentContainerHelper.handlePageSelected 调用: 标题颜色与指示线移到 index
    public void selectPage(int index, Interpolator interpolator, int duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final int from = mSelectedIndex;
        mSelectedIndex = index;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setInterpolator(interpolator);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(animation -> update(from, index, (float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAnimator == null || !mAnimator.isRunning()) {
            update(mSelectedIndex, mSelectedIndex, 1f);
        }
    }

    // fraction: 从 from 到 to 走过的比例
    private void update(int from, int to, float fraction) {
        int count = mTitleContainer.getChildCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            float progress = i == to ? fraction : i == from ? 1f - fraction : 0f;
            ((IPagerTitleView) mTitleContainer.getChildAt(i)).onSelectProgress(progress);
        }
        View a = mTitleContainer.getChildAt(from);
        View b = mTitleContainer.getChildAt(to);
        float left = a.getLeft() + (b.getLeft() - a.getLeft()) * fraction;
        float right = a.getRight() + (b.getRight() - a.getRight()) * fraction;
        mIndicator.onLineChanged(mTitleContainer.getLeft() + left, mTitleContainer.getLeft() + right, to);
    }
}
