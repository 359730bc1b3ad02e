package com.galvino.limbrowser;

import android.support.v4.content.LocalBroadcastManager;

import com.galvino.limbrowser.global.LimApp;

import java.lang.reflect.Field;

/**
 * The app as the manifest starts it, but for one thing: Robolectric keeps static fields across
 * tests, and LocalBroadcastManager's one instance would still hold an earlier test's context, so
 * each test's app drops it before LimApp makes its own.
 */
public class TestLimApp extends LimApp {

    @Override
    public void onCreate() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
