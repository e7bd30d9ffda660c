package com.torlanex.workimpl.ui.findwork;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns an AppBarLayout's offsets into its state: EXPANDED at offset 0, COLLAPSED at the full
 * scroll range, IDLE in between. onStateChanged is called only when the state changes;
 * onVerticalOffsetChanged and onOffsetChangedCallBack (with the state of the moment) get every
 * offset. (Java, so the pages may take the state as nullable or not.)
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State { EXPANDED, COLLAPSED, IDLE }

    private State mCurrentState = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        onVerticalOffsetChanged(appBarLayout, verticalOffset);
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (appBarLayout != null && Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
        if (appBarLayout != null) onOffsetChangedCallBack(appBarLayout, verticalOffset, state);
    }

    public void onVerticalOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    public void onOffsetChangedCallBack(AppBarLayout appBarLayout, int verticalOffset, State state) {
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
