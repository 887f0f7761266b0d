/*
 * Hosts a ViewPager and a PagerSlidingTabStrip whose tabs are set up in two steps. initialize()
 * returns a TabBuilder that appends a title, fragment class and arguments to the shared tabs list.
 * build() then sets a FragmentPagerAdapter that reads that list and binds the strip to the pager.
 * Pages are created by reflection, so each fragment class needs an accessible no-argument
 * constructor.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTabHost extends FrameLayout {

    private PagerSlidingTabStrip  tabsView;
    private ViewPager pager;
    /**
     * Shared by the builder and the adapter; the adapter reads it live, so titles and getCount
     * follow its current contents.
     */
    private List<TabDescription> tabs=new ArrayList<>();

    public ViewPagerTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no children are inflated, so pager and tabsView stay null and
        // build() must not be called there.
        if (!isInEditMode())
            createChildViews(context);
    }

    private void createChildViews(Context context) {
        inflate(context, R.layout.layout_pager_sliding_tab_strip, this);

        tabsView = findViewById(R.id.tabs);

        pager = findViewById(R.id.pager);
    }

    /**
     * Each call returns a new builder, but every builder appends to the same tabs list, so tabs
     * from earlier calls are kept.
     */
    public TabBuilder initialize(){
        return new TabBuilder();
    }

    private static class TabDescription{
        String tabTitle;
        Bundle fragmentArgs;
        Class<? extends Fragment> fragmentClass;
    }

    public class TabBuilder{
        public TabBuilder addTab(String title, Class<? extends Fragment> fragmentClass,Bundle fragmentArgs){
            TabDescription desc=new TabDescription();
            desc.tabTitle=title;
            desc.fragmentClass=fragmentClass;
            desc.fragmentArgs=fragmentArgs;
            tabs.add(desc);
            return this;
        }

        public void build(){
            buildTabs();
        }

        private void buildTabs() {
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

                @Override
                public CharSequence getPageTitle(int position) {
                    return tabs.get(position).tabTitle;
                }

                @Override
                public Fragment getItem(int position) {
                    Fragment result= instanceFragment(position);
                    // Each page gets the Bundle stored for its tab, the same Bundle instance on
                    // every getItem call for that position.
                    result.setArguments(tabs.get(position).fragmentArgs);
                    return result;
                }

                @Override
                public int getCount() {
                    return tabs.size();
                }
            });


            tabsView.setViewPager(pager);
        }

        private FragmentManager getSupportFragmentManager() {
            // The view's context must be a FragmentActivity, or this cast throws a
            // ClassCastException.
            return ((FragmentActivity) getContext()).getSupportFragmentManager();
        }

        private Fragment instanceFragment(int position) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; any exception is
                // replaced by a new unchecked RuntimeException.
                return  tabs.get(position).fragmentClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException();
            }
        }
    }
}
