/*
 * Shows the notifications stored in "tbl_notification" a page at a time, opens or dismisses an
 * item on tap, and offers a clean-all action followed by a result screen with ads. onCreate opens
 * the shared NotificationDatabase and loads ads when online. It then follows the "enabled"
 * preference: either it starts NSForegroundService and runs LoadNotificationsTask, or it stops the
 * service. LoadNotificationsTask fills notifications and calls setupAdapter, whose scroll listener
 * starts LoadMoreNotificationsTask to append pages from offset. The settings screen is opened with
 * request code 12, and its "nsmanager" extra turns the list on or off in onActivityResult.
 */
package com.tool.nsmanager.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.notifications.core.adapter.NotificationAdapter;
import app.notifications.core.database.NotificationDatabase;
import app.notifications.core.listener.OnScrollListener;
import app.notifications.core.model.NotificationItem;
import app.notifications.core.model.NotificationRecord;
import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tool.nsmanager.service.NSForegroundService;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NsManagerActivity extends AppCompatActivity
{
    /**
     * Loads the first page at the current offset into the notifications field. If nothing is
     * stored, it shows a placeholder item.
     */
    private static class LoadNotificationsTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<NsManagerActivity> activityRef;

        public LoadNotificationsTask(NsManagerActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            NsManagerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
            {
                return;
            }

            // A new list is created on the main thread. doInBackground appends rows to it, and
            // onPostExecute chooses between the real adapter and the placeholder.
            activity.notifications = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            NsManagerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
            {
                return null;
            }

            // This counts every stored row, not just the loaded page. The clean-all result shows
            // this number.
            activity.totalNotifications = (int) activity.dbHelper.getCount("tbl_notification");

            // When the result is null or empty, the list stays empty, so onPostExecute falls
            // through to the placeholder branch.
            List<NotificationRecord> records = activity.dbHelper.getRecords("tbl_notification", activity.offset);
            if ((records == null) || (records.size() <= 0))
            {
                return null;
            }

            for (NotificationRecord item : records)
            {
                // Once the task is cancelled, AsyncTask calls onCancelled instead of
                // onPostExecute. The partly filled list then never reaches an adapter.
                if (isCancelled())
                {
                    return null;
                }

                activity.notifications.add(new NotificationItem(
                    item.getId(),
                    item.getUniqueId(),
                    item.getPackageName(),
                    item.getTitle(),
                    item.getText(),
                    SystemUtils.getAppIcon(activity, item.getPackageName()),
                    item.getDate()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args)
        {
            NsManagerActivity activity = activityRef.get();
            if ((activity == null) || activity.isFinishing())
            {
                return;
            }

            if ((activity.notifications != null) && (activity.notifications.size() > 0))
            {
                // When doNotDisturb is false the items are real rows, so onItemClick opens them
                // and deletes their rows.
                activity.doNotDisturb = false;

                activity.setupAdapter();
            }
            else
            {
                // No stored notifications: show a single "Do not disturb" placeholder item.
                activity.doNotDisturb = true;

                String currentDateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                // The placeholder has id 0, unique id 0 and an empty package name. Because
                // doNotDisturb is true, onItemClick skips the intent and database steps and only
                // removes it from the screen.
                activity.notifications.add(new NotificationItem(0,
                                                                0L,
                                                                "",
                                                                activity.getString(R.string.do_not_disturb),
                                                                activity.getString(R.string.hide_all_notifications),
                                                                ContextCompat.getDrawable(activity, R.drawable.ic_notification),
                                                                currentDateTime));

                activity.setupAdapter();

                // Count the placeholder item in the result.
                if (activity.totalNotifications == 0)
                {
                    // With nothing stored, a clean-all still goes ahead, because the placeholder
                    // makes the list non-empty, and the result then reports 1.
                    activity.totalNotifications = 1;
                }

                // Whenever the table has no rows, the service's stored pending intents are cleared
                // too.
                NSForegroundService.pendingIntents.clear();
            }
        }
    }

    /**
     * Fetches a further page in the background and appends it to the existing adapter on the main
     * thread.
     */
    private static class LoadMoreNotificationsTask extends AsyncTask<Void, Void, List<NotificationItem>>
    {
        /**
         * This is the adapter's item count when the task was created, used as the first row of the
         * new page.
         */
        private final int startOffset;

        private final WeakReference<NsManagerActivity> activityRef;

        LoadMoreNotificationsTask(NsManagerActivity activity, int startOffset)
        {
            this.startOffset = startOffset;

            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<NotificationItem> doInBackground(Void... voids)
        {
            NsManagerActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing())
            {
                return null;
            }

            activity.loadNotifications(activity.offset);

            // The next page starts right after the items shown. For example, 50 items shown gives
            // offset 50.
            activity.offset = this.startOffset; // Load 50 more notifications each time.

            return activity.loadNotifications(activity.offset);
        }

        @Override
        protected void onPostExecute(List<NotificationItem> result)
        {
            NsManagerActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing())
            {
                return;
            }

            // This runs on the main thread, so the adapter is changed only there.
            activity.notificationAdapter.addAll(result);
        }
    }

    private SharedPreferences preferences;
    private RelativeLayout progressLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout animationLayout;
    private RelativeLayout resultLayout;
    private CardView nativeAdCard;
    private ListView listView;
    private Menu menu;

    private NotificationDatabase dbHelper;
    /**
     * The row where the last requested page starts. It is reset to 0 when the settings screen
     * turns the list back on.
     */
    private int offset = 0;

    /**
     * Only the first-page task is kept here. Tasks for further pages are not tracked, so
     * cancelLoadTask does not stop them.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    private NotificationAdapter notificationAdapter;
    private List<NotificationItem> notifications;

    /**
     * Clean all only works while this is true. It is set from the preference in onCreate and from
     * the settings result.
     */
    private boolean notificationsEnabled = false;
    /**
     * The row count from the last first-page load, raised to 1 for the placeholder. It is
     * displayed after a clean.
     */
    private int totalNotifications;
    /**
     * True while the placeholder item is shown instead of stored rows.
     */
    private boolean doNotDisturb = false;

    private InterstitialAd interstitialAd;
    private UnifiedNativeAd nativeAd;
    private com.google.android.gms.ads.AdLoader nativeAdLoader;

    private final View.OnClickListener cleanAllListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Both checks guard against starting the animation when the feature is off or the list
            // has nothing in it.
            if (!notificationsEnabled)
            {
                return;
            }

            if ((notifications == null) || (notifications.size() == 0))
            {
                return;
            }

            menu.findItem(R.id.action_setting).setVisible(false); // Hide the setting icon.
            animationLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);

            // Clean all records.
            dbHelper.deleteAll("tbl_notification");

            // The animation layout stays on screen for 3000 ms before the result appears. The
            // no-argument Handler posts to the main looper because onClick runs on the main
            // thread.
            new Handler().postDelayed(this::showCleanResult, 3000);
        }

        private void showCleanResult()
        {
            // The start action is sent to the service again after the table was emptied.
            startNotificationService();

            // Now show the result layout.
            animationLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvTotalNotifications)).setText(String.valueOf(totalNotifications));
            resultLayout.setVisibility(View.VISIBLE);

            // maybeShowInterstitial decides whether an interstitial comes first. Either way the
            // result screen ends up visible through showResultLayout.
            maybeShowInterstitial();
        }
    };

    /**
     * The ad view comes from the layout already inflated, so each loaded ad fills the same view.
     * Its child views must be registered before populateNativeAd casts them.
     */
    private UnifiedNativeAdView createNativeAdView()
    {
        UnifiedNativeAdView adView = findViewById(R.id.ad_view);

        // The standard ad view components are registered below.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));

        return adView;
    }

    /**
     * Reads one page synchronously and returns it as a new list, leaving the notifications field
     * untouched. LoadMoreNotificationsTask calls it from its background thread.
     */
    private List<NotificationItem> loadNotifications(int offset)
    {
        List<NotificationItem> notifications = new ArrayList<>();

        List<NotificationRecord> records = dbHelper.getRecords("tbl_notification", offset);
        if ((records == null) || (records.size() <= 0))
        {
            return notifications;
        }

        for (NotificationRecord item : records)
        {
            notifications.add(new NotificationItem(
                item.getId(),
                item.getUniqueId(),
                item.getPackageName(),
                item.getTitle(),
                item.getText(),
                SystemUtils.getAppIcon(this, item.getPackageName()),
                item.getDate()));
        }

        return notifications;
    }

    /**
     * Built on the application context. The result layout is shown 300 ms after the ad is closed,
     * so it appears once the interstitial is dismissed.
     */
    private void initInterstitialAd()
    {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_notification_activity_interstitial_ad_id));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showResultLayout();
                    }
                }, 300);
            }
        });

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Must run before anything reads these fields. onCreate calls it before setting the click
     * listener and starting the load.
     */
    private void bindViews()
    {
        Button btnCleanAll = findViewById(R.id.btnCleanAll);
        btnCleanAll.setOnClickListener(cleanAllListener);
        progressLayout = findViewById(R.id.rlProgress);
        mainLayout = findViewById(R.id.rlMain);
        animationLayout = findViewById(R.id.rlAnimation);
        resultLayout = findViewById(R.id.rlResult);

        listView = findViewById(R.id.endListView);

        nativeAdCard = findViewById(R.id.cvNativeAd);
    }

    /**
     * The previous ad is destroyed before it is replaced. Nothing is drawn while the loader still
     * reports isLoading or when the ad is null.
     */
    private void onNativeAdLoaded(final UnifiedNativeAd ad)
    {
        if (nativeAd != null)
        {
            nativeAd.destroy();
        }

        nativeAd = ad;
        if (nativeAdLoader.isLoading() || (nativeAd == null))
        {
            return;
        }

        final UnifiedNativeAdView adView = createNativeAdView();
        populateNativeAd(nativeAd, adView);
    }

    /**
     * A stored pending intent is tried first. If it does not send, the app's launch intent is
     * started. Either way the row is deleted by id and the item is removed from the list.
     * Exceptions are only logged.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!doNotDisturb)
        {
            try
            {
                // position indexes the notifications list directly, the same list the adapter was
                // built on.
                int rowId = notifications.get(position).getId();
                long uniqueId = notifications.get(position).getUniqueId();
                String packageName = notifications.get(position).getPackageName();

                // Try to send pending intent based on package and unique ID.
                PendingIntent pendingIntent = NSForegroundService.pendingIntents.get(packageName + ":" + uniqueId);
                boolean sent = false;
                if (pendingIntent != null)
                {
                    try
                    {
                        pendingIntent.send();
                        sent = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Otherwise open the app directly.
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                // The launch intent is used only when no pending intent was found or its send
                // threw. If the package has no launch intent, nothing opens.
                if (!sent && (intent != null))
                {
                    startActivity(intent); // Open the app instead.
                }

                // The row is deleted by its id whether or not anything was opened.
                dbHelper.delete("tbl_notification", "id", String.valueOf(rowId));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Even if it is in the "Do not disturb" mode, clear that item from the screen.
        notifications.remove(position);

        notificationAdapter.notifyDataSetChanged();

        // The start action is sent to the service after every tap, the placeholder included.
        startNotificationService();
    }

    private void loadMoreNotifications()
    {
        // The adapter's current item count is passed as the starting row of the next page.
        int lastItem = notificationAdapter.getCount();
        new LoadMoreNotificationsTask(this, lastItem).execute();
    }

    /**
     * Video ads start muted, and every loaded ad is passed to onNativeAdLoaded.
     */
    private void initNativeAd()
    {
        final com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(getApplicationContext(),
                                                                                                     getString(R.string.admob_notification_activity_native_ad_id));
        adLoaderBuilder.forUnifiedNativeAd(ad -> onNativeAdLoaded(ad));

        VideoOptions.Builder videoOptionBuilder = new VideoOptions.Builder();
        videoOptionBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionBuilder.build();

        com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        adOptionBuilder.setVideoOptions(videoOptions);
        adLoaderBuilder.withNativeAdOptions(adOptionBuilder.build());

        nativeAdLoader = adLoaderBuilder.build();

        nativeAdLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
            .build());
    }

    /**
     * The views were registered in createNativeAdView. A missing icon is hidden with INVISIBLE, so
     * its space in the layout is kept. setNativeAd is called after the views are filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null)
        {
            adView.getIconView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Runs on the main thread from LoadNotificationsTask.onPostExecute. Each call builds a new
     * adapter over the same notifications list and hides the progress layout.
     */
    private void setupAdapter()
    {
        notificationAdapter = new NotificationAdapter(this, R.layout.activity_notification_row, notifications);
        listView.setAdapter(notificationAdapter);

        listView.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                loadMoreNotifications();
            }
        });

        progressLayout.setVisibility(View.GONE);
    }

    private void cancelLoadTask()
    {
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
    }

    private void maybeShowInterstitial()
    {
        // The counter grows by one on every clean. Ads are eligible on clean 1 and then on every
        // multiple of 3 (3, 6, 9, …), and only while the network is connected.
        int adCount = preferences.getInt("adcount", 0) + 1;

        preferences.edit().putInt("adcount", adCount).apply();

        if (((adCount == 1) || ((adCount % 3) == 0)) && SystemUtils.isNetworkConnected(this))
        {
            // When the ad is shown, the result screen follows through onAdClosed. When no ad is
            // ready, it is shown at once. For example, counts 2 and 4 skip the ad, while count 3
            // tries to show it.
            if ((interstitialAd != null) && interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
            else
            {
                showResultLayout();
            }
        }
        else
        {
            showResultLayout();
        }
    }

    /**
     * The native ad card is shown only when an ad is held and the loader has finished. Otherwise
     * only the result layout appears.
     */
    private void showResultLayout()
    {
        resultLayout.setVisibility(View.VISIBLE);

        if ((nativeAdLoader != null) && !nativeAdLoader.isLoading() && (nativeAd != null))
        {
            nativeAdCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The service receives its action through the intent. Starting it uses plain startService
     * here, unlike the settings screen.
     */
    private void startNotificationService()
    {
        Intent intent = new Intent(NsManagerActivity.this, NSForegroundService.class);
        intent.setAction("valsalix.action.start");

        startService(intent);
    }

    /**
     * Stopping is also sent through startService with the stop action, so the service handles its
     * own shutdown.
     */
    private void stopNotificationService()
    {
        Intent intent = new Intent(NsManagerActivity.this, NSForegroundService.class);
        intent.setAction("valsalix.action.stop");

        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 12 matches the startActivityForResult call in onOptionsItemSelected. The extra is
        // the "true" or "false" string set by NSSettingActivity.
        if ((requestCode == 12) && (resultCode == RESULT_OK))
        {
            String serviceEnabled = data.getStringExtra("nsmanager");
            switch (serviceEnabled)
            {
                case "true":
                    // Switched on here: load the list from its first page, as onCreate does.
                    if (!notificationsEnabled)
                    {
                        cancelLoadTask();
                        offset = 0;
                        loadTask = new LoadNotificationsTask(this).execute();
                    }

                    listView.setVisibility(View.VISIBLE);
                    notificationsEnabled = true;
                    break;

                case "false":
                    // Only the screen changes here. Stopping the service is left to the settings
                    // screen's switch.
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    notificationsEnabled = false;
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity first. The load task is then cancelled, so its
        // later callbacks see a finishing activity and return.
        super.onBackPressed();

        cancelLoadTask();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_manager);

        preferences = getSharedPreferences("ns_manager_pref", MODE_PRIVATE);

        NotificationDatabase.init(this);
        NotificationDatabase.getInstance().open();
        dbHelper = NotificationDatabase.getInstance();

        if (SystemUtils.isNetworkConnected(this))
        {
            initInterstitialAd();

            initNativeAd();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        bindViews();

        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        // While enabled, the service gets the start action on every create, and the first page
        // loads from offset 0.
        if (preferences.getBoolean("enabled", false))
        {
            startNotificationService();

            cancelLoadTask();

            loadTask = new LoadNotificationsTask(this).execute();

            listView.setVisibility(View.VISIBLE);
            notificationsEnabled = true;
        }
        else
        {
            stopNotificationService();

            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            notificationsEnabled = false;
            offset = 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is kept so clean all can hide the settings item later.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_notification_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // This closes the singleton that NSSettingActivity also opens and closes.
        NotificationDatabase.getInstance().close();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_setting:
                // Request code 12 is what onActivityResult checks for.
                Intent intent = new Intent(NsManagerActivity.this, NSSettingActivity.class);
                startActivityForResult(intent, 12);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onNavigationClicked(View view)
    {
        onBackPressed();
    }
}
