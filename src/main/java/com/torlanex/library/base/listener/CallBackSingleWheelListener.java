package com.torlanex.library.base.listener;

/** The item picked in a single-choice list: its text and position. */
public interface CallBackSingleWheelListener {
    void onSelected(String value, int position);
}
