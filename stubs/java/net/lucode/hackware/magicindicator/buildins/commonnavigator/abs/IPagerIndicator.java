// Stand-in for MagicIndicator, which the registry does not serve: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** A view drawn over CommonNavigator's titles that follows the pager's position. */
public interface IPagerIndicator {

    /** The bounds of each title, in the navigator's coordinates, after each layout. */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset);
}
