/*
 * Opens the study screen of one course, with a pager of tabs. start packs the course, as a
 * Serializable, and the tab list, as Parcelables, into the Intent. onCreate reads both back,
 * titles the screen with the course's title, and builds each page from its tab's fragment class
 * name and arguments.
 */
package com.nd.hy.android.platform.course.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.nd.hy.android.elearning.R;
import com.nd.hy.android.platform.course.view.common.StudyTabItem;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;

import java.util.ArrayList;

/**
 * A course's study screen: the course's title, and its tabs, one page each.
 */
public class CourseStudyActivity extends AppCompatActivity {

    /**
     * Extra keys shared by start and onCreate, so both sides use the same names.
     */
    private static final String EXTRA_COURSE = "course";
    private static final String EXTRA_TABS = "tabs";

    /**
     * onCreate expects both extras exactly as this method puts them.
     */
    public static void start(Activity activity, PlatformCourseInfo course, ArrayList<StudyTabItem> tabs) {
        activity.startActivity(new Intent(activity, CourseStudyActivity.class)
                .putExtra(EXTRA_COURSE, course).putParcelableArrayListExtra(EXTRA_TABS, tabs));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ele_activity_course_study);
        setTitle(((PlatformCourseInfo) getIntent().getSerializableExtra(EXTRA_COURSE)).getTitle());
        // Final so the adapter below can read it; StudyTabItem.CREATOR rebuilds each tab.
        final ArrayList<StudyTabItem> tabs = getIntent().getParcelableArrayListExtra(EXTRA_TABS);
        ((ViewPager) findViewById(R.id.ele_vp_course_study)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                StudyTabItem tab = tabs.get(position);
                // FragmentPagerAdapter calls this only when it holds no fragment for the position,
                // and the fragment is built by class name with the tab's arguments.
                return Fragment.instantiate(CourseStudyActivity.this, tab.getFragmentClazz().getName(), tab.getArguments());
            }

            @Override
            public int getCount() {
                // One page per tab, in list order.
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Each page title comes from the tab's string resource id.
                return getString(tabs.get(position).getTitleResId());
            }
        });
    }
}
