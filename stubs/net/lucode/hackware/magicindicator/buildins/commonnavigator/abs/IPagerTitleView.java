// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: a title view (a View) of a CommonNavigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    // progress: 0 未选中, 1 选中
    void onSelectProgress(float progress);
}
