/*
 * Lets the user pick installed apps to add to the stored game list. onCreate wires the views and
 * starts LoadAppsTask, which builds the apps list and an AppAdapter off the main thread. When
 * loading ends, the screen shows either that list or an empty view with a back label on the
 * button. The search field filters the adapter once it exists. The add button writes each checked
 * entry into AddedAppStore, posts one AppHolder event per newly added app and then a ToggleFlag
 * event, saves the store and closes the screen.
 */
package com.valsalix.gamebooster.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.valsalix.gamebooster.utility.App;
import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import apps.adapter.AppAdapter;
import apps.adapter.AppEntry;
import apps.adapter.InstalledApp;
import lib.booster.games.store.AddedAppStore;
import model.flag.AppHolder;
import model.flag.ToggleFlag;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddGameActivity extends AppCompatActivity {
    /**
     * Created in LoadAppsTask.onPreExecute and filled in doInBackground; stays null if the
     * activity was already finishing when the task began, which the add listener checks for.
     */
    private ArrayList<AppEntry> apps;
    private RelativeLayout boostButtonLayout;
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Holds the packages already added; the loader reads it to exclude them and the add button
     * writes to it.
     */
    private AddedAppStore appDao;
    private TextView emptyView;
    private RelativeLayout progressLayout;
    private ListView listView;
    private Button addButton;
    /**
     * Built only when at least one app was found, so it stays null for an empty list and the
     * search listener then ignores queries.
     */
    private AppAdapter adapter;

    private void loadAd() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgame);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });
        loadAd();
        appDao = new AddedAppStore(this);
        progressLayout = findViewById(R.id.rlProgress);
        boostButtonLayout = findViewById(R.id.layout_button_boost);
        emptyView = findViewById(R.id.empty);
        addButton = findViewById(R.id.btnAddGame);
        addButton.setOnClickListener(addClickListener);
        listView = findViewById(R.id.addgame_listview);
        // Cancels any earlier loader before starting a fresh one, so only one task appends to
        // apps.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadAppsTask(this);
        loadTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_addgame, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                   
                    // An empty query passes the empty string to filterApps and also clears the
                    // ListView's own text filter, so the full list comes back.
                    if (TextUtils.isEmpty(query)) {
                        adapter.filterApps("");
                        listView.clearTextFilter();
                    }
                    else {
                        adapter.filterApps(query);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling;
                // filtering already happens on each text change.
                return false;
            }
        });
       
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> { 
                       
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the loader, whose loop checks isCancelled on each package; a
        // cancelled AsyncTask skips onPostExecute, so no views are touched afterwards.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private static class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak so a task that outlives the screen does not keep it alive; every callback re-reads
         * it and returns when it is gone or finishing.
         */
        private WeakReference<AddGameActivity> activityRef;

        public LoadAppsTask(AddGameActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            AddGameActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
          
            
            // Packages already in the store, excluded below so the user cannot add them twice.
            ArrayList<String> addedPackages = activity.appDao.getAddedPackages();
          
			List<ApplicationInfo> packages = activity.getPackageManager()
                    .getInstalledApplications(0) ;
            for (ApplicationInfo packageInfo : packages) {
				 String packageName = packageInfo.packageName;
                // Checked before each package so a cancel from onDestroy stops the scan early;
                // entries added so far stay in apps.
                if (isCancelled()) {
                    break;
                }
                // Skips this app itself, packages already added, apps for which
                // SystemUtils.isNotSystemApp returns false, and packages with no launch intent,
                // meaning they have no launcher activity.
                if (packageInfo == null || packageName.equals(App.getContext().getPackageName()) || addedPackages.contains(packageInfo.packageName) || !SystemUtils.isNotSystemApp(packageInfo) || activity.getPackageManager().getLaunchIntentForPackage (packageInfo.packageName) == null) {
                                                                              
                    continue;
                }
                String appName = SystemUtils.getAppLabel(activity, packageName);
                Drawable appIcon = SystemUtils.getAppIcon(activity, packageName);
                AppEntry app = new AppEntry(appName, packageName, appIcon);
                activity.apps.add(app);
            }
           
            if (activity.apps.size() > 0) {
                // Sorts by name with String.compareTo, which is case-sensitive: "Zebra" sorts
                // before "alpha" because uppercase letters have lower code points.
                Collections.sort(activity.apps, (app1, app2) -> app1.getName().compareTo(app2.getName()));
                // Created here on the background thread but only attached to the ListView in
                // onPostExecute on the main thread.
                activity.adapter = new AppAdapter(activity, R.layout.activity_addgame_listview_item, activity.apps);
                
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AddGameActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
          
            
            // Same non-empty test as in doInBackground, so adapter is non-null whenever it is set
            // on the list.
            if (activity.apps.size() > 0) {
                activity.emptyView.setVisibility(View.GONE);
                activity.listView.setAdapter(activity.adapter);
            }
            else {
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.listView.setEmptyView(activity.emptyView);
                // With nothing to add, the button reads as back; pressing it still runs
                // addClickListener, which on the empty list only posts ToggleFlag, saves and
                // finishes.
                activity.addButton.setText(activity.getString(R.string.addgame_activity_back));
            }
            // Both branches hide the spinner and reveal the button bar, so the button shows only
            // after loading ends.
            activity.progressLayout.setVisibility(View.GONE);
            activity.boostButtonLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            AddGameActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
           
            // Runs on the main thread before doInBackground, so the list exists before the
            // background scan appends to it.
            activity.apps = new ArrayList<>();
        }
    }
	
	private android.view.View.OnClickListener addClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			
			// apps is null only when the loader returned early in onPreExecute; the click then
			// does nothing.
			if (apps != null) {
				// Disabled during the loop so a second tap cannot run the add loop again while it
				// is in progress.
				addButton.setEnabled(false);
				for (AppEntry app : apps) {
					
					// An entry counts as chosen when getChecked() returns 1; the isAdded check
					// stops a package the store already holds from being added again.
					if (app.getChecked() == 1 && !appDao.isAdded(app.getPackageName())) {
						appDao.add(app.getPackageName());
						// The package is already in the store at this point, so a failed lookup
						// only drops the AppHolder event for it.
						try {
							ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(app.getPackageName(), 0);
						
							InstalledApp installedAppItem = new InstalledApp(AddGameActivity.this, getPackageManager().getApplicationLabel(applicationInfo).toString(), applicationInfo, 0);
						
							// One event per newly added app, so subscribers can show it without
							// reloading the store.
							EventBus.getDefault().post(new AppHolder(installedAppItem));
						} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
						}
					}
				}
				// Posted once after the loop, even when no entry was checked.
				EventBus.getDefault().post(new ToggleFlag(true));
				// Called once after all adds rather than once per package.
				appDao.save();
				AddGameActivity.this.finish();
				addButton.setEnabled(true);
			}
		}
	};
    
    
}
