/*
 * Singleton entry point of the usage library. The static isEnabled and stop delegate to
 * AppContext, and createView wraps the caller's contract in a UsagePresenter inside a new
 * UsageView, whose constructor is package-private.
 */
package lib.appusage.core.usage;

import lib.appusage.core.AppContext;
import lib.appusage.core.contract.UsagePresenterContract;
import lib.appusage.core.presenter.UsagePresenter;

public class UsageManager {
   private static UsageManager instance;

   public static UsageManager getInstance() {
      if (instance == null) {
         synchronized (UsageManager.class) {
            if (instance == null) {
               instance = new UsageManager();
            }
         }
      }
      return instance;
   }

   private UsageManager() {
   }

   public static boolean isEnabled() {
      return AppContext.isEnabled();
   }

   public static void stop() {
      AppContext.stop();
   }

   public UsageView createView(UsagePresenterContract view) {
      return new UsageView(new UsagePresenter(view));
   }
}
