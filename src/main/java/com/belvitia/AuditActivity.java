/*
 * Hosts the audit pages in a ViewPager. Position 0 is a TabAudit1, and positions 1 to 5 are
 * TabAudit2 instances that each get their own position through the "position" argument. getView
 * hands the pager to code that holds the activity.
 */
package com.belvitia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.belvitia.fragments.TabAudit1;
import com.belvitia.fragments.TabAudit2;

/**
 * Security audit: the checklist on page 0, the detail of check N on page N.
 */
public class AuditActivity extends ActionBarActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Six pages in all (see getCount): the checklist at 0, then pages 1 to 5, each a
                // TabAudit2 carrying its index.
                if (position == 0)
                    return new TabAudit1();
                Bundle args = new Bundle();
                args.putInt("position", position);
                Fragment tab = new TabAudit2();
                tab.setArguments(args);
                return tab;
            }

            @Override
            public int getCount() {
                return 6;
            }
        });
    }

    /**
     * Returns the pager set in onCreate, so it is null before onCreate runs.
     */
    public ViewPager getView() {
        return pager;
    }
}
