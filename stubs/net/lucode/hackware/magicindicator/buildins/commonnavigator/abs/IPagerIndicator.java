// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: the indicator view (a View) drawn under a CommonNavigator's titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    // left/right: 选中标题的横向位置 (像素); index: 选中的页
    void onLineChanged(float left, float right, int index);
}
