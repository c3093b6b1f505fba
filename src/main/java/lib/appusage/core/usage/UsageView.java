/*
 * Thin handle returned by UsageManager.createView that forwards load calls to its presenter.
 */
package lib.appusage.core.usage;

import lib.appusage.core.contract.UsageContract;

import java.util.List;

public class UsageView {
   private UsageContract presenter;

   UsageView(UsageContract presenter) {
      this.presenter = presenter;
   }

   public void load(int type, List<String> packageNames) {
      // presenter is null only if null was passed to the constructor; load then throws instead of
      // doing nothing.
      if (presenter == null) {
         throw new IllegalStateException("Your view must implement UsageContract.View");
      } else {
         presenter.load(type, packageNames);
      }
   }
}
