/*
 * Shows three privacy views in a ViewPager, with titles from privacy_tabs: TabPrivacy0 at position
 * 0, TabPrivacy1 at 1, and TabPrivacy2 at every other position. The page count comes from the
 * title array, so titles beyond three repeat TabPrivacy2 instead of adding new views.
 */
package com.belvitia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.belvitia.fragments.TabPrivacy0;
import com.belvitia.fragments.TabPrivacy1;
import com.belvitia.fragments.TabPrivacy2;

/**
 * App privacy: apps by permission category, by risk level and by ad network.
 */
public class PrivacyActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Declared final so the anonymous adapter can read it; getCount and getPageTitle both
        // index it.
        final String[] titles = getResources().getStringArray(R.array.privacy_tabs);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new TabPrivacy0();
                    case 1:
                        return new TabPrivacy1();
                    // Every position from 2 upward gets TabPrivacy2.
                    default:
                        return new TabPrivacy2();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
