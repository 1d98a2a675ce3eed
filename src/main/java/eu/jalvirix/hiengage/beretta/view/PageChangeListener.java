package eu.jalvirix.hiengage.beretta.view;

import androidx.viewpager.widget.ViewPager;

/**
 * No-op base so subclasses override only the callbacks they need.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int i, float v, int i1) {
        //Empty implementation of this method
    }

    @Override
    public void onPageSelected(int i) {
        //Empty implementation of this method
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //Empty implementation of this method
    }
}
