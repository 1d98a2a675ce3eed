package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

/**
 * Stand-in for MPAndroidChart's EntryXComparator: orders entries by x, smallest first.
 */
public class EntryXComparator implements Comparator<Entry> {

    @Override
    public int compare(Entry a, Entry b) {
        return Float.compare(a.getX(), b.getX());
    }
}
