/*
 * Main screen that lists installed apps the user may lock and toggles their locked state. onCreate
 * seeds a package filter from an asset on first run, keeps only installed apps named in that
 * filter, sorts them by label, and shows them through AppListAdapter. Above the list it may add
 * one header, either a rating prompt or an upgrade prompt, and headerAdded records this so
 * AppToggleListener can offset row positions. Each resume registers a receiver for service start
 * and stop broadcasts and starts AppLockService; each pause unregisters the receiver. The options
 * menu opens the background picker, info screen, rating, sharing and password change.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.adapter.AppListAdapter;
import vn.prirovia.apps.messagelocker.smslock.util.AppPreferences;
import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;
import vn.prirovia.apps.messagelocker.smslock.service.AppLockService;
import vn.prirovia.apps.messagelocker.smslock.service.LockService;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    static final String TAG = MainActivity.class.getSimpleName();

    PackageManager packageManager;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private Toolbar toolbar;
    private ListView listView;
    AppListAdapter appAdapter;
    /**
     * Shared by reference with AppListAdapter and AppToggleListener, so row indexes in all three
     * refer to the same entries.
     */
    List lockableApps;
    private AdView adView;
    View ratingHeader;
    View upgradeHeader;
    /**
     * True while a header occupies list position 0; AppToggleListener subtracts one from tapped
     * positions while it is set.
     */
    boolean headerAdded = false;

    /**
     * Only logs whether AppLockService is running; it changes no views.
     */
    final void updateLayout() {
        Log.d("Main", "UPDATE LAYOUT Setting service state: " + AppLockService.isRunning(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNope:
                if (listView != null) {
                    if (ratingHeader != null) {
                        // Removing the rating header also records the app as rated, so the next
                        // onCreate shows the upgrade header instead, unless the pro flag is set.
                        listView.removeHeaderView(ratingHeader);
                        SharedPrefsHelper.putBoolean(MainActivity.this,
                                "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                                "vn.prirovia.apps.messagelocker.smslock.prefs.app.rated", true);

                    } else if (upgradeHeader != null) {
                        // Dismissing the upgrade header saves nothing, so it is added again on the
                        // next onCreate.
                        listView.removeHeaderView(upgradeHeader);
                    }
                    // Cleared after removal so AppToggleListener stops shifting positions by one.
                    headerAdded = false;
                }
                break;
            case R.id.btnRate:
                // Marks the app as rated, but the header stays on screen until the activity is
                // created again.
                SharedPrefsHelper.rateApp(this);
                SharedPrefsHelper.putBoolean(MainActivity.this,
                        "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                        "vn.prirovia.apps.messagelocker.smslock.prefs.app.rated", true);
                break;
            case R.id.btnUpgrade:
                // Only logs when the pro flag is not set; no upgrade flow starts from here.
                if (!SharedPrefsHelper.getBoolean(MainActivity.this,
                        "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                        "vn.prirovia.apps.messagelocker.smslock.prefs.app.pro_version")) {
                    Log.e(TAG, "PRO VERSION");
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        packageManager = getPackageManager();

        // The filter accepts broadcasts that carry the service start/stop category together with
        // either action; the receiver is registered in onResume.
        receiver = new ServiceStateReceiver(this);

        filter = new IntentFilter();
        filter.addCategory("vn.prirovia.apps.messagelocker.smslock.intent.category.service_start_stop_event");
        filter.addAction("vn.prirovia.apps.messagelocker.smslock.intent.action.service_started");
        filter.addAction("vn.prirovia.apps.messagelocker.smslock.intent.action.service_stopped");

        AppPreferences prefs = new AppPreferences(this);

        // The filter string is seeded from the asset only when the key has no value, so later
        // edits to the stored filter survive restarts.
        if (prefs.get(R.string.pref_key_apps_filter) == null) {
            prefs.put(R.string.pref_key_apps_filter,
                    SharedPrefsHelper.readAsset(this, "androidAppsFilter.txt"));
            prefs.save();
        }

        // Marks this app's own package as locked on every launch, using the same key scheme that
        // AppToggleListener toggles.
        SharedPrefsHelper.putBoolean(this, "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                getPackageName(), true);

        lockableApps = new ArrayList();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setLogo(R.mipmap.ic_launcher);
        }
        listView = (ListView) findViewById(R.id.listView);

        List installedApps = getPackageManager().getInstalledApplications(0);

        List appList = SharedPrefsHelper.toList(prefs.get(R.string.pref_key_apps_filter));

        // Keep only the installed apps named in the filter list
        for (Object app : installedApps) {
            String appPackageName = ((ApplicationInfo) app).packageName;

            for (int i = 0; i < appList.size(); i++) {
                if (appPackageName.equals(appList.get(i))) {
                    lockableApps.add(app);
                }
            }
        }

        // Sorting runs after packageManager is set, which AppLabelComparator reads for every
        // comparison.
        Collections.sort(lockableApps, new AppLabelComparator(this));

        appAdapter = new AppListAdapter(this, lockableApps);

        // At most one header is shown: the rating prompt until the rated flag is set, then the
        // upgrade prompt until the pro flag is set, then none.
        if (!SharedPrefsHelper.getBoolean(MainActivity.this,
                "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                "vn.prirovia.apps.messagelocker.smslock.prefs.app.rated")) {
            ratingHeader = LayoutInflater.from(MainActivity.this).inflate(R.layout.rating_header, null);
            TextView txtRateTitle = (TextView) ratingHeader.findViewById(R.id.txtRateTitle);
            TextView txtRateMsg = (TextView) ratingHeader.findViewById(R.id.txtRateMsg);
            SharedPrefsHelper.setFont(MainActivity.this, txtRateTitle, "fonts/UVNVan_B.TTF");
            SharedPrefsHelper.setFont(MainActivity.this, txtRateMsg, "fonts/UVNVan_N.TTF");
            Button btnNope = (Button) ratingHeader.findViewById(R.id.btnNope);
            Button btnRate = (Button) ratingHeader.findViewById(R.id.btnRate);
            btnNope.setOnClickListener(this);
            btnRate.setOnClickListener(this);
            listView.addHeaderView(ratingHeader);
        } else {
            if (!SharedPrefsHelper.getBoolean(MainActivity.this,
                    "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                    "vn.prirovia.apps.messagelocker.smslock.prefs.app.pro_version")) {
                upgradeHeader = LayoutInflater.from(MainActivity.this).inflate(R.layout.upgrade_pro_header, null);
                TextView txtUpgradeTitle = (TextView) upgradeHeader.findViewById(R.id.txtUpgradeTitle);
                TextView txtUpgradeMsg = (TextView) upgradeHeader.findViewById(R.id.txtUpgradeMsg);
                SharedPrefsHelper.setFont(MainActivity.this, txtUpgradeTitle, "fonts/UVNVan_B.TTF");
                SharedPrefsHelper.setFont(MainActivity.this, txtUpgradeMsg, "fonts/UVNVan_N.TTF");
                Button btnNope = (Button) upgradeHeader.findViewById(R.id.btnNope);
                Button btnUpgrade = (Button) upgradeHeader.findViewById(R.id.btnUpgrade);
                btnNope.setOnClickListener(this);
                btnUpgrade.setOnClickListener(this);
                listView.addHeaderView(upgradeHeader);
            }
        }
        // Computed from the ListView itself, so it is true only when one of the two headers was
        // actually added.
        headerAdded = listView.getHeaderViewsCount() > 0;
        // Headers are added before setAdapter, which older ListView versions require.
        listView.setAdapter(appAdapter);
        listView.setOnItemClickListener(new AppToggleListener(this));
        adView = (AdView) findViewById(R.id.adView);
        // Users without the pro flag get a banner request that also treats the emulator as a test
        // device; pro users have the view hidden.
        if (!SharedPrefsHelper.getBoolean(MainActivity.this,
                "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                "vn.prirovia.apps.messagelocker.smslock.prefs.app.pro_version")) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // Emulator
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate:
                SharedPrefsHelper.rateApp(this);
                break;
            case R.id.action_share:
                // Shares text built from the app name and a store page address that includes this
                // package name.
                SharedPrefsHelper.shareText(this, getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=" + getPackageName());
                break;
            case R.id.action_change_bg:
                startActivity(new Intent(this, BackgroundActivity.class));
                break;
            case R.id.action_info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.action_change_password:
                // Starts LockService with 1 as its second argument; what that value selects is
                // defined in LockService.
                LockService.start(this, 1);
                break;
        }
        // Every item, handled or not, falls through to the superclass so its default handling
        // still runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering here keeps the receiver
        // registered only while the screen is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLayout();
        registerReceiver(receiver, filter);
        // The service is started again on every resume, not only on first creation.
        AppLockService.start(this);
    }

}
