/*
 * Application subclass with multidex support. It keeps a static reference to itself for code that
 * has no Context, sets up the app-usage library at startup, and enables vector resources on old
 * devices.
 */
package com.valsalix.gamebooster.utility;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import java.util.List;

public final class App extends MultiDexApplication {

    private static Context context;
    public static List<String> runningApps;

    public App() {
        // Set in the constructor, so getContext works even before onCreate runs.
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lib.appusage.core.AppContext.init(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); // pre-Lollipop only
        }
    }

    public static Context getContext() {
        return context;
    }
}
