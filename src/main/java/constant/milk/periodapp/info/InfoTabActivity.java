/*
 * Shows a screen with a back button and two tabs titled "생리일" and "생리양", each backed by a fragment
 * in a ViewPager. onCreate binds the views, wires the back button and tab listener, attaches the
 * pager adapter and links the tab layout to it, then paints the title bar and tab strip with the
 * stored top colour. The adapter's count, its getItem and getPageTitle switches and the
 * tab-selected handler all have to agree on the same positions.
 */
package constant.milk.periodapp.info;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;

public class InfoTabActivity extends BaseActivity {

    private TextView backView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Color.parseColor throws IllegalArgumentException if the stored top colour string cannot be
     * parsed, so a bad preference value makes onCreate fail.
     */
    private void applyColors() {
        PreferenceStore prefs = new PreferenceStore(this);
        findViewById(R.id.infoTabTitleView).setBackgroundColor(
                Color.parseColor(prefs.getColorTop()));
        findViewById(R.id.infoTabLayout).setBackgroundColor(
                Color.parseColor(prefs.getColorTop()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_tab_activity);

        // bindViews has to run first because setListeners and setupViewPager use the fields it
        // fills; applyColors looks its views up by itself.
        bindViews();
        setListeners();
        setupViewPager();
        applyColors();
    }

     /*
        ================== ViewPager related methods start ==================
     */

    protected void setupViewPager() {
        // FragmentStatePagerAdapter gets pages through getItem and can drop and rebuild them as
        // the user swipes, which is why getItem returns a new fragment on every call.
        InfoPagerAdapter adapter =
                new InfoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's count and page titles, so the tab
        // labels come from getPageTitle rather than from the layout.
        tabLayout.setupWithViewPager(viewPager);
    }

    // 탭에 들어갈 Fragment들을 제어하기 위한 ViewPagerAdapter
    private class InfoPagerAdapter extends FragmentStatePagerAdapter {
        public InfoPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives PeriodInfoFragment and every other position falls to the default
            // AmountFragment, so with a count of 2, position 1 is the AmountFragment page.
            switch(position){
                case 0:
                    return new PeriodInfoFragment();
                default:
                    return new AmountFragment();
            }
        }

        @Override
        public int getCount() {
            // This count has to match the positions handled in getItem, in getPageTitle and in the tab handler
            // below.
            return 2; // 탭의 개수
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets an empty title.
            switch(position){
                case 0:
                    return "생리일" ;
                case 1:
                    return "생리양" ;
            }
            return "" ;
        }
    }

    /*
        ================== ViewPager related methods end ==================
     */

    protected void bindViews() {
        backView = findViewById(R.id.infoTabBackTextView);
        tabLayout = findViewById(R.id.infoTabLayout);
        viewPager = findViewById(R.id.infoTabViewPager);
    }

    protected void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes this screen and returns to the activity beneath it in the back
                // stack.
                finish();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 탭을 클릭하면, 선택된 탭에 해당하는 ViewPager로 이동한다
                // 새올 탭 설정 시 여기도 수정해야 한다.
                if (tab.getPosition() == 0) {
                    viewPager.setCurrentItem(0);
                } else if (tab.getPosition() == 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }
}
