// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: moves a MagicIndicator's selection to the page the code reports.
package net.lucode.hackware.magicindicator;

import android.view.animation.Interpolator;

public class FragmentContainerHelper {
    private final MagicIndicator mMagicIndicator;
    private Interpolator mInterpolator;
    private int mDuration = 150;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        mMagicIndicator = magicIndicator;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void handlePageSelected(int selectedIndex) {
        // This drives only a CommonNavigator, and MagicIndicator.setNavigator must have run first.
        mMagicIndicator.mNavigator.selectPage(selectedIndex, mInterpolator, mDuration);
    }
}
