/*
 * Shows usage totals for the games passed in by the launching intent, with a spinner that picks
 * the time range. onCreate sets up the toolbar, the recycler adapter and, only when usage tracking
 * is enabled, the spinner. Each spinner selection gives this activity to UsageManager.createView
 * as the UsagePresenterContract and loads usage for the stored game list. showApps, a method of
 * that contract, fills the adapter, hides the progress overlay and shows the formatted total.
 */
package com.tool.gameusage.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import modules.booster.gameusage.adapter.UsageAdapter;
import lib.appusage.core.contract.UsagePresenterContract;
import lib.appusage.core.usage.UsageManager;
import lib.appusage.core.model.AppInfo;
import stats.app.usage.util.UsageFormatter;

import java.util.ArrayList;
import java.util.List;

public class GameUsageActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        UsagePresenterContract {
    /**
     * Shows either the empty-list state or, when tracking is disabled, the usage-access message.
     */
    private TextView emptyView;
    private RelativeLayout progressLayout;
    private UsageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read once from the intent and passed unchanged to every load call.
     */
    private List<String> gameList;

    /**
     * Called only when SystemUtils reports a network connection.
     */
    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void showApps(List<AppInfo> usages, long total, int typeIndex) {
        // An empty result still reaches the adapter below, so rows from an earlier range are
        // cleared.
        if (usages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter.setItems(usages);
        // The progress overlay is hidden only here or in the tracking-disabled branch, because
        // showLoading and hideLoading do nothing.
        progressLayout.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tvTotalUsage)).setText(UsageFormatter.formatDuration(total));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_usage);

        if (SystemUtils.isNetworkConnected(this)) {
            loadAd();
        }

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        mToolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        // The intent must carry a "BUNDLE" extra; without it args is null and the next call
        // throws.
        Bundle args = getIntent().getBundleExtra("BUNDLE");
        gameList = new ArrayList<>();
        // The unchecked cast relies on the sender storing a list of strings under "GAMELIST"; if
        // the key is missing, gameList becomes null.
        gameList = (List<String>) args.getSerializable("GAMELIST");

        emptyView = findViewById(R.id.empty);
        progressLayout = findViewById(R.id.rlProgress);

        adapter = new UsageAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // The spinner gets its listener only when usage tracking is enabled; otherwise no
        // selection ever fires and nothing loads, so the overlay gives way to a note that asks
        // for usage access.
        if (UsageManager.isEnabled()) {
            Spinner spinner = findViewById(R.id.spinner);
            String[] types = getResources().getStringArray(R.array.duration);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1,
                    types);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnItemSelectedListener(this);
        } else {
            // Tracking is stopped before the permission note is shown.
            UsageManager.stop();
            progressLayout.setVisibility(View.GONE);
            emptyView.setText(R.string.permission_message);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Loading state is shown through progressLayout instead, so this contract callback is left
     * empty.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner position is passed straight on as the duration index, so the order of
        // R.array.duration must match what load expects. A new view is created for every
        // selection.
        UsageManager.getInstance().createView(this).load(i, gameList);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
