/*
 * Implements every ViewPager page-change callback with an empty body, so a subclass need override
 * only the callbacks it uses.
 */
package eu.jalvirix.hiengage.beretta.ui;

import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
