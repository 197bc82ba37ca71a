package com.qd.smreader.zone.style.view;

/** Told which page a StyleViewPager shows. */
public interface ViewPagerListener {
    void onPageSelected(int index);
}
