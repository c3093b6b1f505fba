/*
 * Loads per-app data for a type and a package list off the main thread and reports it to a
 * Callback. onStart fires on the main thread before AppFinder runs in the background.
 * onPostExecute then sums usageTime over positive entries, marks those launchable, and passes the
 * list and sum to onLoaded. Call start once per instance, since an AsyncTask can run only once.
 */
package lib.appusage.core.loader;

import android.os.AsyncTask;

import lib.appusage.core.AppContext;
import lib.appusage.core.finder.AppFinder;
import lib.appusage.core.model.AppInfo;

import java.util.List;

public class AppLoadTask extends AsyncTask<Integer, Integer, List<AppInfo>> {
   private Callback callback;
   private List<String> packageNames;

   public AppLoadTask(Callback callback) {
      this.callback = callback;
   }

   public void start(int type, List<String> packageNames) {
      this.packageNames = packageNames;
      // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
      // the default serial queue.
      this.executeOnExecutor(THREAD_POOL_EXECUTOR, new Integer[]{type});
   }

   protected void onPostExecute(List<AppInfo> apps) {
      super.onPostExecute(apps);
      long total = 0L;
      // Only apps with a positive value are summed up and checked for a launch intent
      for (AppInfo app : apps) {
         // Example: usage times 5000, 0 and 3000 give a total of 8000, and the zero entry keeps
         // its launchable value unchanged.
         if (app.usageTime <= 0L) {
            continue;
         }
         total += app.usageTime;
         app.launchable = AppContext.getContext().getPackageManager().getLaunchIntentForPackage(app.packageName) != null;
      }

      // The full list, zero entries included, goes to the callback.
      this.callback.onLoaded(apps, total);
   }

   protected void onPreExecute() {
      super.onPreExecute();
      this.callback.onStart();
   }

   protected List<AppInfo> doInBackground(Integer... params) {
      // params[0] is the type given to start; the package list comes from the field set just
      // before execution.
      return AppFinder.getInstance().findApps(AppContext.getContext(), params[0], this.packageNames);
   }

   public interface Callback {
      void onLoaded(List<AppInfo> apps, long total);

      void onStart();
   }
}
