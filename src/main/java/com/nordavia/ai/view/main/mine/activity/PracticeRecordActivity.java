/*
 * Builds a screen with two swipeable tabs: a ViewPager holds the free-practice list and the
 * practice-record task list, and a MagicIndicator strip above it shows one title per page. The
 * titles come from TAB_TEXT_IDS and are paired with the fragments by index, so the two lists must
 * stay in the same order and have the same length. initViews fills the pager first and then calls
 * binMagicIndicator, which builds the tab strip and binds it to the pager so swiping and tapping
 * stay in step.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.ViewPagerAdapter;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_commin_ui.magicindicator.TabItem;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.view.main.mine.fragment.FreePracticeListFragment;
import com.nordavia.ai.view.main.mine.fragment.PracticeRecordTaskListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class PracticeRecordActivity extends BaseTitleActivity {
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Title string resources in tab order; index 0 names the first fragment added in initViews.
     * Its size is the tab count the navigator reports, so adding a tab means adding both a string
     * here and a fragment there.
     */
    private final static List<Integer> TAB_TEXT_IDS = Arrays.asList(R.string.txt_free_practice, R.string.txt_practice_list);

    /**
     * Launches the screen with no extras; the screen needs no input data.
     */
    public static void start(Context context) {
        Intent destIntent = new Intent(context, PracticeRecordActivity.class);
        context.startActivity(destIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because initViews looks up the pager and
        // indicator by id and would get null otherwise.
        setContentView(R.layout.activity_practice_record);
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getTitleTopMargin() {
        // Moves the title bar 40 dp down, converted to pixels for the current screen density.
        return DesityUtil.dip2px(PracticeRecordActivity.this, 40);
    }

    private void initViews() {
        initTitleBar(true, getString(R.string.txt_practice_record));
        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);
        // The position of each fragment in this list is the page index, and that index also
        // selects the tab title in TAB_TEXT_IDS.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(FreePracticeListFragment.newInstance());
        fragments.add(PracticeRecordTaskListFragment.newInstance());
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        // Runs after the adapter is set because the indicator is bound to this pager and switches
        // its pages.
        binMagicIndicator();
    }

    private void binMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode stretches the titles across the full strip width; with every weight at 1,
        // the two tabs each take half.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TAB_TEXT_IDS.size();
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab is a CommonPagerTitleView wrapping an inflated TabItem, whose selected
                // state is switched by the listener below.
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(PracticeRecordActivity.this);
                // Inflated with no parent because setContentView on the title view attaches it.
                @SuppressLint("InflateParams") final
                TabItem patientSutaiTabItem = (TabItem) LayoutInflater.from(PracticeRecordActivity.this).inflate(R.layout.pager_title_layout, null);
                patientSutaiTabItem.setData(getString(TAB_TEXT_IDS.get(index)));
                commonPagerTitleView.setContentView(patientSutaiTabItem);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int i, int i1) {
                        patientSutaiTabItem.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int i, int i1) {
                        patientSutaiTabItem.setSelected(false);
                    }

                    // Leave and enter are left empty, so a tab's look changes only when it becomes
                    // fully selected or deselected, not gradually while swiping.
                    @Override
                    public void onLeave(int i, int i1, float v, final boolean b) {
                    }

                    @Override
                    public void onEnter(int i, int i1, float v, boolean b) {
                    }
                });
                // A tap moves the pager to this tab's page; the binding below then updates the
                // indicator.
                commonPagerTitleView.setOnClickListener(view -> viewPager.setCurrentItem(index));
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // Exact mode draws the line at the fixed 43 dp width below instead of matching the
                // title width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 3.5));
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 43));
                // The accelerating start and decelerating end make the line stretch and then catch
                // up as it slides between tabs.
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                linePagerIndicator.setColors(Color.WHITE);
                return linePagerIndicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the line and the
        // selected title follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initVariables() {

    }

    private void initListeners() {

    }
}
