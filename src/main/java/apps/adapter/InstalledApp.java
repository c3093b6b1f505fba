/*
 * Records a label, an optional ApplicationInfo and an int type. In AppGridAdapter, type 1 marks
 * the add-game entry, which needs no icon from an app.
 */
package apps.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class InstalledApp {

    private String processName;
    private ApplicationInfo appInfo;
    private String label;
    private int type;

    public InstalledApp(final Context context, final String label, ApplicationInfo appInfo, int type) {
        this.type = type;
        this.label = label;
        this.appInfo = appInfo;

        // The appInfo may be null, as it can be for the add-game entry. In that case processName
        // is set to an empty string instead of being read from appInfo.
        if(appInfo != null)
            this.processName = appInfo.processName;
        else
            processName = "";
    }

    public ApplicationInfo getAppInfo() {
        return this.appInfo;
    }

    public String getLabel() {
        return this.label;
    }

    public String getProcessName() {
        return this.processName;
    }

    public int getType() {
        return this.type;
    }

}
