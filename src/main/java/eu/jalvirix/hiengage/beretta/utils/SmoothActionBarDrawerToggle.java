/*
 * Extends the action bar drawer toggle so that work can wait until the drawer stops moving:
 * runWhenIdle stores one Runnable, and the next change to STATE_IDLE runs it and then drops it.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

    /**
     * Holds at most one pending task; a second runWhenIdle call replaces the first before it runs.
     */
    private Runnable runnable;

    public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // Clearing after the run makes each task fire once; if the drawer is already idle, the
        // task waits for the next state change that ends in idle.
        if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
            runnable.run();
            runnable = null;
        }
    }

    public void runWhenIdle(Runnable runnable) {
        this.runnable = runnable;
    }
}
