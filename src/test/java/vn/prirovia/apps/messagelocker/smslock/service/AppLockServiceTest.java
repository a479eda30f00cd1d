/*
 * Checks AppLockService's polling by faking the running processes and the stored flags, then
 * handing the scheduled alarm's intent to the service by hand. A poll that finds a locked app in
 * front starts LockService: with ACTION_LOCK when a password is stored, in set-password mode
 * otherwise, and not again while the same app stays in front. Screen, boot and restart broadcasts
 * are checked through the alarm manager shadow, and onBind through ServiceBinder.
 */
package vn.prirovia.apps.messagelocker.smslock.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.util.AppPreferences;
import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's alarm manager; tests read and fire its scheduled alarm through it.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ActivityManager.RunningAppProcessInfo process(String packageName, int importance) {
        // Pid 1 and a package list holding only this package; only the name and importance matter
        // to the tests.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(packageName, 1, new String[]{packageName});
        process.importance = importance;
        return process;
    }

    private void front(String packageName, boolean locked) {
        // Replaces the process list with this one foreground app, and saves its locked flag under
        // its package name in the named prefs file.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(process(packageName, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        SharedPrefsHelper.putBoolean(app, "vn.prirovia.apps.messagelocker.smslock.prefs.default", packageName, locked);
    }

    // Hands the scheduled alarm's start intent to the service, as the alarm does when it fires.
    private AppLockService fire(AppLockService service) {
        // peek leaves the alarm scheduled, so fire can be called again on the same service for a
        // second poll.
        Intent start = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        service.onStartCommand(start, 0, 1);
        return service;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run only when the main looper is idled, so the asserts after a broadcast see
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedAppInFrontGetsTheLockOnceWhenAPasswordIsStored() {
        AppPreferences prefs = new AppPreferences(app);
        prefs.put(R.string.pref_key_password, "1234");
        prefs.save();
        front("com.whatsapp", true);
        AppLockService.start(app);
        AppLockService service = fire(Robolectric.setupService(AppLockService.class));
        // The first poll with the locked app in front starts LockService for that package.
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), lock.getComponent().getClassName());
        assertEquals(LockService.ACTION_LOCK, lock.getAction());
        assertEquals("com.whatsapp", lock.getStringExtra(LockService.EXTRA_PACKAGE_NAME));
        fire(service);
        // With WhatsApp still in front, the second poll starts nothing, because the service
        // remembers the last front app.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aBackgroundProcessListedFirstDoesNotHideTheLockedAppInFront() {
        AppPreferences prefs = new AppPreferences(app);
        prefs.put(R.string.pref_key_password, "1234");
        prefs.save();
        front("com.whatsapp", true);
        // A cached process comes first in the list, so the service must choose the foreground
        // process by importance, not by position.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                process("com.example.notes", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.whatsapp", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        AppLockService.start(app);
        fire(Robolectric.setupService(AppLockService.class));
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedService().getStringExtra(LockService.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void unlockedAppStartsNothingAndLockedOneWithoutPasswordAsksForOne() {
        front("com.whatsapp", false);
        AppLockService.start(app);
        AppLockService service = fire(Robolectric.setupService(AppLockService.class));
        // An unlocked app in front starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        front("com.viber.voip", true);
        fire(service);
        Intent setPassword = shadowOf(app).getNextStartedService();
        // With no password stored, the locked Viber gets the set-password intent: no action and
        // mode 1.
        assertNull(setPassword.getAction());
        assertEquals(1, setPassword.getIntExtra(LockService.EXTRA_MODE, 0));
    }

    @Test
    public void screenOffStopsPollingAndForgetsTheAppScreenOnStartsItAgain() {
        front("com.whatsapp", false);
        AppLockService.start(app);
        AppLockService service = fire(Robolectric.setupService(AppLockService.class));
        // The front app is recorded even when it is not locked.
        assertEquals("com.whatsapp", service.lastPackage);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Screen-off cancels the alarm and clears the remembered app.
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(service.lastPackage);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void bootSchedulesTheAlarm() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // A boot broadcast alone, with no service started, leaves an alarm scheduled.
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void restartSchedulesTheAlarmAgain() {
        AppLockService.restart(app);
        // The intent that restart sent is handed to a new service's onStartCommand.
        Robolectric.setupService(AppLockService.class).onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void onBindHandsOutABinderHoldingTheService() {
        AppLockService service = Robolectric.setupService(AppLockService.class);
        // assertSame requires the same service object, not an equal one.
        assertSame(service, ((ServiceBinder) service.onBind(null)).service);
    }
}
