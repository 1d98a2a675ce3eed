package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description: the chart's caption. It has no text unless one is
 * given (the app gives none and turns it off), so the chart draws nothing for it.
 */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
