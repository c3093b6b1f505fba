/*
 * Wraps one InstalledApp in a public field that can be reassigned through a shared reference.
 */
package model.flag;

import apps.adapter.InstalledApp;

public class AppHolder {
    public InstalledApp app;

    public AppHolder(InstalledApp app) {
        this.app = app;
    }
}
