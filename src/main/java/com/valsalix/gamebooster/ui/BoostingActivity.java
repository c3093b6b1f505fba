/*
 * Plays a timed boost sequence and then opens the chosen app. onCreate reads the package from the
 * "packagename" extra, shows its icon and calls startBoosting, whose worker thread kills the
 * background processes listed in App.runningApps. It then posts ProgressStep 1, 2 and 3 two
 * seconds apart, and step 4 one second after a garbage collection: about seven seconds plus kill
 * time. Step 4 plays the BoomView animation, whose end launches the app, posts a BoolFlag event
 * and closes the screen. isRunning is re-checked before every stage on both threads, so leaving
 * the screen drops the rest of the sequence.
 */
package com.valsalix.gamebooster.ui;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valsalix.gamebooster.utility.App;
import com.valsalix.gamebooster.utility.MemoryUtils;
import com.valsalix.gamebooster.widget.rocket.BoomView;
import com.fixlag.freefire.R;

import model.flag.BoolFlag;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * Runs a staged boost animation for one package, then launches it; each instance has its own
 * isRunning, so one instance's stop or destroy does not cancel another's boost.
 */
public class BoostingActivity extends AppCompatActivity {
    private ProgressBar progressOne;
    private ProgressBar progressTwo;
    private ProgressBar progressThree;
    private ImageView stepOneIcon;
    private ImageView stepTwoIcon;
    private ImageView stepThreeIcon;
    private ImageView appIconView;
    private BoomView boomView;
    private Drawable appIcon;
    private Handler handler;
	/**
	 * Cancel flag read by the worker thread and the main thread: true from onCreate or onRestart,
	 * false from onStop or onDestroy.
	 */
	private boolean isRunning;
    /**
     * Kept so onStop can interrupt its sleeps; onRestart replaces it with a new thread.
     */
    private Thread boostThread;
    private String packageName;

    // Kills background processes, then advances the progress steps one by one on the UI thread
    private void startBoosting() {
		try {
			boostThread = new Thread(new Runnable(){

					@Override
					public void run() {
						if (!isRunning) {
							return;
						}
						// A null or empty list skips straight to the first delay.
						if (App.runningApps != null && App.runningApps.size() > 0) {
							ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
							for (String packageName:App.runningApps) {
								// Checked per package so stopping the screen halts the kill loop
								// partway.
								if (!isRunning) {
									break;
								} 
								try {
									
									// Needs the KILL_BACKGROUND_PROCESSES permission; any
									// exception is swallowed per package so one failure does not
									// stop the rest.
									activityManager.killBackgroundProcesses(packageName);
									
								} 
								catch (Exception e) {}
							}
						}
						if (!isRunning) {
							return;
						}
						try {
							// An interrupt from onStop ends this sleep early with an exception
							// that is ignored; the isRunning check that follows then returns.
							Thread.sleep(2000);
							
							} 
						catch (Exception e) {}
						if (!isRunning) {
							return;
						}
						handler.post(new ProgressStep(1));

						try {
							Thread.sleep(2000);
							
						} catch (Exception e) {}
						if (!isRunning) {
							return;
						}
						handler.post(new ProgressStep(2));

						try {
							Thread.sleep(2000);
							
						} catch (Exception e) {}
						if (!isRunning) {
							return;
						}
						handler.post(new ProgressStep(3));

						// Runs on the worker thread between step 3 and the final one-second pause.
						MemoryUtils.runGarbageCollection();

						try {
							Thread.sleep(1000);
							
						} 
						catch (Exception e) {
							}
						if (!isRunning) {
							return;
						}
						handler.post(new ProgressStep(4));

					}
					
					
					
			});
			boostThread.start();
		} catch (Exception e) {
					handler.post(new ProgressStep(4));
				}
	}

	/**
	 * Fallback launcher used when there is no launch intent or it cannot be started. It queries
	 * activities with an intent that names only the package, sorts them by display name and starts
	 * the first with ACTION_MAIN. An empty result starts nothing and shows no message; any
	 * exception shows the app_not_found toast.
	 */
	public void openApp(String packageName)
    {
        try
        {
            Intent openAppIntent = new Intent();
            openAppIntent.setPackage(packageName);
            final PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(openAppIntent, 0);
            Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
            if (list.size() > 0)
            {
                ResolveInfo launchable = list.get(0);
                ActivityInfo activity = launchable.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                Intent i = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK starts the target in its own task instead of on top of this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.setComponent(name);
                startActivity(i);
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boosting_activity);
        // Set before startBoosting so the worker's first check passes.
        isRunning = true;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v) {
						onNavigationClick(v);
					}
			});
        
        progressOne = findViewById(R.id.pbOne);
        progressTwo = findViewById(R.id.pbTwo);
        progressThree = findViewById(R.id.pbThree);
        stepOneIcon = findViewById(R.id.ivOne);
        stepTwoIcon = findViewById(R.id.ivTwo);
        stepThreeIcon = findViewById(R.id.ivThree);
        appIconView = findViewById(R.id.ivAppIcon);
        boomView = findViewById(R.id.cleanView);
        // Created on the main thread, so ProgressStep runnables posted from the worker run on the
        // UI thread, where views may be changed.
        handler = new Handler();
        // Key under which the caller passes the package to boost and then launch.
        packageName = getIntent().getStringExtra("packagename");
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            appIcon = pm.getApplicationIcon(getPackageManager().getApplicationInfo(packageName, 0));
            appIconView.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        startBoosting();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Steps still queued on the handler see false and return without touching views.
		isRunning = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Setting it in onStop also cancels the sequence when the screen goes to the background,
		// not only when it is destroyed; the interrupt ends the worker's sleep so it exits now.
		isRunning = false;
		boostThread.interrupt();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back in front: the cancelled sequence runs again from the start.
		isRunning = true;
		startBoosting();
	}

    private void onNavigationClick(View view) {
        onBackPressed();
    }

	
    /**
     * Applies one stage on the main thread: steps 1 to 3 swap a spinner for its done icon, step 4
     * starts the final animation, and any other number does nothing.
     */
    public class ProgressStep implements Runnable {
			private int step;

			public ProgressStep(int step) {
					this.step = step;
				}

			@Override
			public void run() {
				// A step posted before onStop can still arrive afterwards; this check drops it.
				if (!isRunning) {
								  return;
								}
						if (this.step == 1) {
								BoostingActivity.this.progressOne.setVisibility(View.GONE);
								BoostingActivity.this.stepOneIcon.setVisibility(View.VISIBLE);
							}
						else if (this.step == 2) {
								BoostingActivity.this.progressTwo.setVisibility(View.GONE);
								BoostingActivity.this.stepTwoIcon.setVisibility(View.VISIBLE);
							}
						else if (this.step == 3) {
								BoostingActivity.this.progressThree.setVisibility(View.GONE);
								BoostingActivity.this.stepThreeIcon.setVisibility(View.VISIBLE);
							}
						else if (this.step == 4) {
								boomView.setVisibility(View.VISIBLE);
								appIconView.setVisibility(View.GONE);
								boomView.playAnimation();
								boomView.setAnimatorListener(new BoomView.AnimationListener() {

										@Override
										public void onAnimationEnd() {	
												// Leaving the screen during the animation skips both
												// the launch and the finish.
												if (!isRunning) {
													return;
												 }	
			
										// Null when the package has no launcher activity or is not
										// installed; openApp then tries a broader lookup.
										Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
										if (intent != null) {
												try {
													// setFlags replaces any flags on the returned intent
													// with NEW_TASK alone.
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
												} catch (ActivityNotFoundException anfe) {
														openApp(packageName);
												}
											} else {
													openApp(packageName);
												}
											// Posted after any launch attempt, whether or not an
											// app was actually started.
											EventBus.getDefault().post(new BoolFlag(true));
										
											BoostingActivity.this.finish();
										}
								});
							}
					}
	}
		
	
}
