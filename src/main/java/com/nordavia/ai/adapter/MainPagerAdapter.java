/*
 * Supplies the pages of a fragment pager from a list of menu entries, creating one fragment per
 * entry according to its numeric menu type. Each time the pager makes a page primary, that page is
 * recorded so callers can read it back through getCurrentFragment. getItemPosition always reports
 * POSITION_NONE, so a notifyDataSetChanged call makes the pager drop and re-add its pages rather
 * than keep them in place.
 */
package com.nordavia.ai.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.model.main.MainMenuInfoEntity;
import com.nordavia.ai.view.main.home.HomeFragment;
import com.nordavia.ai.view.main.homework.HomeworkFragment;
import com.nordavia.ai.view.main.mine.fragment.MineFragment;
import com.nordavia.ai.view.main.screenshare.ScreenShareFragment;
import com.nordavia.ai.view.main.test.TestFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Activity context;
    ArrayList<MainMenuInfoEntity> mainMenuInfoEntities;
    private BaseFragment currentFragment;

    public MainPagerAdapter(Activity context, FragmentManager fm, ArrayList<MainMenuInfoEntity> titles) {
        super(fm);
        this.context = context;
        this.mainMenuInfoEntities = titles;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs each time the pager settles on a page; the cast throws ClassCastException if a page
        // object is not a BaseFragment.
        currentFragment = (BaseFragment)object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Menu type codes 0 through 4 each map to one fragment; any other code falls through and
        // the method returns null.
        switch (mainMenuInfoEntities.get(position).getMenuType()){
            case 0:
                return HomeFragment.newInstance();
            case 1:

                return ScreenShareFragment.newInstance(false);
            case 2:
                return HomeworkFragment.newInstance();
            case 3:
                return MineFragment.newInstance();
            case 4:
                return TestFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null menu list gives zero pages instead of a NullPointerException.
        return mainMenuInfoEntities==null?0:mainMenuInfoEntities.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
