/*
 * Drives MainActivity in Robolectric through its app list, its rating and upgrade headers, the
 * banner ad, the options menu and the service-state broadcasts. Every test sets prefs or installs
 * apps before start, because the activity reads them when it is created. rows turns the list into
 * readable strings, so list content and lock state are compared as plain lists.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.StartApp;
import vn.prirovia.apps.messagelocker.smslock.service.AppLockService;
import vn.prirovia.apps.messagelocker.smslock.service.LockService;
import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same named prefs file that holds each app's locked flag, the rated and pro flags, and
     * the lock background.
     */
    static final String PREFS = "vn.prirovia.apps.messagelocker.smslock.prefs.default";
    static final String RATED = "vn.prirovia.apps.messagelocker.smslock.prefs.app.rated";
    static final String PRO = "vn.prirovia.apps.messagelocker.smslock.prefs.app.pro_version";
    /**
     * Ends in the app's own package name, as SharedPrefsHelper.rateApp builds it.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=vn.prirovia.apps.messagelocker.smslock";

    /**
     * A new activity on each call, so it picks up whatever prefs the test set before.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes true, never false; tests needing false write it through SharedPrefsHelper directly.
     */
    private void set(String key) {
        SharedPrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), PREFS, key, true);
    }

    private List<String> rows(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Starts after the headers, so only app rows are listed, whichever headers show.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt_app_name)).getText()
                    + (StartApp.showsLocked(row) ? " locked" : ""));
        }
        return rows;
    }

    @Test
    public void listsInstalledFilterAppsByLabelAndLocksItself() {
        StartApp.install("org.telegram.messenger", "Telegram");
        StartApp.install("com.whatsapp", "WhatsApp");
        StartApp.install("com.android.mms", "Messages");
        StartApp.install("com.example.notes", "Notes");
        MainActivity activity = start();
        // Notes is installed but missing, so only filter-list apps appear; the order is by label,
        // not by install order.
        assertEquals(Arrays.asList("Messages", "Telegram", "WhatsApp"), rows(activity));
        // The app's own package is saved as locked when the activity starts.
        assertTrue(SharedPrefsHelper.getBoolean(activity, PREFS, activity.getPackageName()));
    }

    @Test
    public void tapFlipsTheTappedAppStepsOverTheHeaderUntilNope() {
        StartApp.install("com.viber.voip", "Viber");
        StartApp.install("com.whatsapp", "WhatsApp");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // With the rating header at position 0, a tap there must change no app, and position 2 is
        // the second app, WhatsApp, not Viber.
        list.performItemClick(activity.ratingHeader, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("Viber", "WhatsApp locked"), rows(activity));
        // Nope removes the header, so the positions move down by one: 0 is now Viber and 1 is
        // WhatsApp, whose lock a second tap clears.
        activity.ratingHeader.findViewById(R.id.btnNope).performClick();
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Viber locked", "WhatsApp"), rows(activity));
    }

    @Test
    public void withNoHeaderTheFirstRowFlipsTheFirstApp() {
        StartApp.install("com.viber.voip", "Viber");
        set(RATED);
        set(PRO);
        // With rated and pro both set, neither header is added, so position 0 below is the first
        // app.
        MainActivity activity = start();
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Viber locked"), rows(activity));
    }

    @Test
    public void ratingHeaderNopeAndRateSaveTheRatedFlag() {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        activity.ratingHeader.findViewById(R.id.btnNope).performClick();
        // Nope takes the header out at once and saves the rated flag.
        assertEquals(0, list.getHeaderViewsCount());
        assertTrue(SharedPrefsHelper.getBoolean(activity, PREFS, RATED));

        // Reset by hand so the next assert shows that Rate saves the flag too; the view held in
        // ratingHeader keeps working after removal.
        SharedPrefsHelper.putBoolean(activity, PREFS, RATED, false);
        activity.ratingHeader.findViewById(R.id.btnRate).performClick();
        // Rate opens the store page as an ACTION_VIEW intent.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        assertTrue(SharedPrefsHelper.getBoolean(activity, PREFS, RATED));
    }

    @Test
    public void upgradeHeaderAfterRatingNopeHidesItForThisRunOnly() {
        set(RATED);
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Once rated, the rating header is never built and the upgrade header is the only one.
        assertNull(activity.ratingHeader);
        assertEquals(1, list.getHeaderViewsCount());
        activity.upgradeHeader.findViewById(R.id.btnUpgrade).performClick();
        // The upgrade button only logs under the MainActivity tag; no activity is checked for
        // here.
        assertEquals("PRO VERSION", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        activity.upgradeHeader.findViewById(R.id.btnNope).performClick();
        assertEquals(0, list.getHeaderViewsCount());
        // A new activity shows the upgrade header again, so its Nope saves nothing.
        assertEquals(1, ((ListView) start().findViewById(R.id.listView)).getHeaderViewsCount());
    }

    @Test
    public void adIsRequestedUnlessPro() {
        // Without the PRO flag, the activity gives the ad view a request and leaves it visible.
        AdView adView = (AdView) start().findViewById(R.id.adView);
        assertNotNull(adView.request);
        assertEquals(View.VISIBLE, adView.getVisibility());
        set(PRO);
        adView = (AdView) start().findViewById(R.id.adView);
        // With PRO set, no request is given and the view is GONE.
        assertNull(adView.request);
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void menuItemsLeadWhereTheySay() {
        MainActivity activity = start();
        ShadowActivity screen = shadowOf(activity);
        // Menu actions are called directly with fake items; getNextStartedActivity returns each
        // started activity in order and consumes it.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        assertEquals(STORE_PAGE, screen.getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = screen.getNextStartedActivity();
        // The chooser wraps the send intent, so subject and text are read from the wrapped intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("SMS Lock", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_bg));
        assertEquals(BackgroundActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        assertEquals(InfoActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_password));
        // Change password starts LockService; started services are read from the application's
        // shadow.
        assertEquals(LockService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceStateBroadcastsReachTheActivityWhileResumed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared after setup so only logs from the broadcasts below are counted.
        ShadowLog.clear();
        Robolectric.setupService(AppLockService.class).startMonitoring();
        // Idling the main looper delivers the queued broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Main").size());
        // After pause, the stopped broadcast from onDestroy adds no log, so the receiver is
        // registered only while the activity is resumed.
        controller.pause();
        Robolectric.setupService(AppLockService.class).onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Main").size());
    }
}
