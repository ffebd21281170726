package com.solrazo.cycle.android.libcommon.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Simple interface which denotes the methods to set an Empty View for the
 * enclosed AdapterView.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets the empty view.
     */
    public void setEmptyView(View emptyView);

    /**
     * Sets the empty view without using the pull-to-refresh logic.
     */
    public void setEmptyViewInternal(View emptyView);
}
