/*
 * Stand-in for com.bigkoo.pickerview.listener.CustomListener of the Android-PickerView library
 * (not served by Maven Central): only the member the app calls. Written for this project.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Receives the picker's custom header layout once it is inflated, to wire its buttons. */
public interface CustomListener {
    void customLayout(View v);
}
