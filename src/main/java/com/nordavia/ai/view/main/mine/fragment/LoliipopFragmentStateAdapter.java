/*
 * Serves ViewPager2 pages from a list of fragment instances that the caller creates and owns. The
 * count is the list's size, and createFragment returns the stored instance for that position
 * instead of building a new one.
 */
package com.nordavia.ai.view.main.mine.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 pages of the lollipop record screen: page i is the list's fragment i.
 */
public class LoliipopFragmentStateAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public LoliipopFragmentStateAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
