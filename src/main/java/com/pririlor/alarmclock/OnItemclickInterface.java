package com.pririlor.alarmclock;

import android.view.View;

/**
 * Receives a tapped row: its view, its position and its item.
 */
public interface OnItemclickInterface<T> {
    void onItemClick(View view, int position, T item);
}
