/*
 * Sets up the pieces shared by the whole process once, at start: a static application context for
 * helpers that have none of their own, the shared image loader with default settings, and a
 * counter of started activities. Each activity start adds one and each stop takes one away, so the
 * count stays above zero while any of the app's activities is visible.
 */
package com.miterix.TelescopeBx72;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: gives the app's context to the helpers and tracks whether one of the app's
 * activities is on screen.
 */
public class NVApplication extends Application {

    /**
     * Action of the local broadcast that asks MainActivity to show an interstitial.
     */
    public static final String SHOW_AD = "com.miterix.TelescopeBx72.SHOW_AD";

    /**
     * An application context, so keeping it in a static field does not hold an activity alive. It
     * is null until onCreate has run.
     */
    private static Context context;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped. While one activity replaces
     * another it can briefly be 2.
     */
    private static int visibleActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Must be initialised before any displayImage call in the gallery or the viewer.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                visibleActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                visibleActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isAnyActivityVisible() {
        return visibleActivities > 0;
    }
}
