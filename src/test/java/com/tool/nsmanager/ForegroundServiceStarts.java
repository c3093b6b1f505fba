package com.tool.nsmanager;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the actions sent through startForegroundService: on Android 8 and later a service
 * started that way must call startForeground, so a stop request must not go that way.
 */
@Implements(className = "android.app.ContextImpl")
public class ForegroundServiceStarts extends ShadowContextImpl {
    /**
     * Static, so it collects actions across tests until it is cleared.
     */
    public static final List<String> actions = new ArrayList<>();

    @Implementation
    protected ComponentName startForegroundService(Intent service) {
        actions.add(service.getAction());
        // Still starts the service as the default shadow would, so tests also see it among the
        // started services.
        return super.startForegroundService(service);
    }
}
