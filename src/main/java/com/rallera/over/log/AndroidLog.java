/*
 * Passes debug messages straight to Android's Log.d with the caller's tag.
 */
package com.rallera.over.log;

import android.util.Log;

import com.google.inject.Singleton;
import com.rallera.share.log.OverLog;

@Singleton
public class AndroidLog implements OverLog {
    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
