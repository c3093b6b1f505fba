/*
 * Connects a view contract to AppLoadTask. Each load call creates and starts a new task, which
 * shows loading when it begins. On completion it stores the result in AppCache, hands the list,
 * total and requested type to the view, and hides loading.
 */
package lib.appusage.core.presenter;

import lib.appusage.core.contract.UsageContract;
import lib.appusage.core.contract.UsagePresenterContract;
import lib.appusage.core.model.AppInfo;
import lib.appusage.core.loader.AppLoadTask;
import lib.appusage.core.store.AppCache;

import java.util.List;

public class UsagePresenter implements UsageContract {
   private final UsagePresenterContract view;

   public UsagePresenter(UsagePresenterContract view) {
      this.view = view;
   }

   public void load(final int type, List<String> packageNames) {
      AppLoadTask task = new AppLoadTask(new AppLoadTask.Callback() {
         public void onLoaded(List<AppInfo> apps, long total) {
            // The cache is updated before the view receives the data.
            AppCache.getInstance().setApps(apps, total);
            UsagePresenter.this.view.showApps(apps, total, type);
            UsagePresenter.this.view.hideLoading();
         }

         public void onStart() {
            UsagePresenter.this.view.showLoading();
         }
      });
      task.start(type, packageNames);
   }
}
