package lib.appusage.core.contract;

import lib.appusage.core.model.AppInfo;

import java.util.List;

/**
 * The view that the presenter reports a load to.
 */
public interface UsagePresenterContract {
    /**
     * total sums the apps' foreground time in milliseconds; type echoes the request.
     */
    void showApps(List<AppInfo> apps, long total, int type);

    void showLoading();

    void hideLoading();
}
