package com.gf.major.push.Listner;

import android.app.Activity;

/**
 * Told when an interstitial ad closes, or fails to show, on the given activity.
 */
public interface AdListenerEvent {
    void onAdClosed(Activity activity);
}
