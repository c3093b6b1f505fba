/*
 * Process-wide singleton that keeps the most recent app list handed over by UsagePresenter; the
 * total passed with it is not stored.
 */
package lib.appusage.core.store;

import lib.appusage.core.model.AppInfo;

import java.util.List;

public class AppCache {
   private static AppCache instance;
   private List<AppInfo> apps;

   private AppCache() {
   }

   public static AppCache getInstance() {
      if (instance == null) {
         synchronized (AppCache.class) {
            if (instance == null) {
               instance = new AppCache();
            }
         }
      }
      return instance;
   }

   public void setApps(List<AppInfo> apps, long total) {
      this.apps = apps;
   }
}
