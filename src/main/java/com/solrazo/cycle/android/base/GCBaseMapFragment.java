/*
 * Same lifecycle forwarding as the activity variant, for map fragments: each fragment callback is
 * passed to gcMap when a subclass has set it.
 */
package com.solrazo.cycle.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrazo.cycle.android.libmap.GCBaseMap;

public abstract class GCBaseMapFragment extends Fragment {

    protected GCBaseMap gcMap;

    @Override
    public void onStart() {
        super.onStart();
        if (this.gcMap != null) {
            this.gcMap.mapViewOnStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.gcMap != null) {
            this.gcMap.mapViewOnResume();
        }
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy forward before super; start and resume forward after it.
        if (this.gcMap != null){
            this.gcMap.mapViewOnPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (this.gcMap != null) {
            this.gcMap.mapViewOnStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (this.gcMap != null) {
            // The reference is dropped after destroy so later callbacks become no-ops.
            this.gcMap.mapViewOnDestroy();
            this.gcMap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.gcMap != null) {
            // The map saves its state into the fragment's outgoing bundle after super has written
            // to it.
            this.gcMap.mapViewOnSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.gcMap != null) {
            this.gcMap.mapViewOnLowMemory();
        }
    }
}
