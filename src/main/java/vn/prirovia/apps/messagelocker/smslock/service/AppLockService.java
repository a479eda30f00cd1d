/*
 * Runs a background service that, on each tick of a repeating alarm, finds the foreground app and
 * starts a lock for packages flagged in preferences. start or scheduleAlarm arms the alarm, and
 * each firing delivers the start action to onStartCommand. On the first such call it registers a
 * screen on/off receiver and broadcasts a started event, then checks the foreground package.
 * restart cancels and re-arms the same alarm, and onDestroy unregisters the receiver and
 * broadcasts a stopped event.
 */
package vn.prirovia.apps.messagelocker.smslock.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.util.AppPreferences;
import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

public class AppLockService extends Service {
    private static final String tag = AppLockService.class.getSimpleName();

    private boolean started;
    private ActivityManager activityManager;
    private BroadcastReceiver screenReceiver;
    /**
     * Package seen on the previous check; a lock is launched only when the foreground package
     * differs from it.
     */
    String lastPackage;
    private static Context context;
    /**
     * Cached so that scheduling and cancelling use the same PendingIntent, which lets cancel match
     * the alarm.
     */
    private static PendingIntent startIntent;


    /**
     * The restart action makes onStartCommand cancel and re-arm the alarm; monitoring state is
     * left untouched.
     */
    public static void restart(Context context) {
        Intent i = new Intent(context, AppLockService.class);
        i.setAction("vn.prirovia.apps.messagelocker.smslock.intent.action.restart_lock_service");
        i.putExtra("vn.prirovia.apps.messagelocker.smslock.intent.extra.force_restart", true);
        context.startService(i);
    }

    /**
     * The lock intent gets the package both from getLockIntent and as an explicit extra with the
     * lock action.
     */
    private void launchLock(String packageName){
        Intent lockIntent = LockService.getLockIntent(this, packageName);
        lockIntent.setAction(LockService.ACTION_LOCK);
        lockIntent.putExtra(LockService.EXTRA_PACKAGE_NAME, packageName);
        startService(lockIntent);
    }

    /**
     * Repeated polls of the same app do nothing: with app A locked, the first poll launches the
     * lock and later polls see A equal to lastPackage. Only after another package is seen does
     * returning to A lock again.
     */
    private void checkForegroundApp(){
        String foregroundPackage = getForegroundPackage();
        if (!foregroundPackage.equals(lastPackage)){
            // The preferences key is the package name itself, giving one boolean flag per package.
            if(SharedPrefsHelper.getBoolean(this, "vn.prirovia.apps.messagelocker.smslock.prefs.default", foregroundPackage)){
                String pass = new AppPreferences(this).get(R.string.pref_key_password);
                // With no stored password, the set-password screen opens instead of the lock for this
                // package.
                if(pass == null){
                    LockService.start(this, 1);
                } else {
                    launchLock(foregroundPackage);
                }
            }
            // Updated whether or not the package is locked, so every change is recorded.
            lastPackage = foregroundPackage;
        }
    }

    /**
     * The service itself starts when the alarm first fires, since its first trigger is the current
     * elapsed time.
     */
    public static void start(Context context) {
        AppLockService.context = context;
        AppLockService.scheduleAlarm(context);
    }

    // On Lollipop and later, the first foreground process with a single package is taken as the
    // foreground app
    private String getForegroundPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                // Processes not in the foreground or holding several packages are skipped; if none
                // is left, the empty string is returned.
                if (appProcess.pkgList.length != 1
                        || appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    continue;
                }
                return appProcess.pkgList[0];
            }
        } else {
            // Before Lollipop, the top activity of the most recent task gives the package.
            return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        return "";
    }

    /**
     * Matches running services by class name, so it reports only whether the service exists, not
     * whether monitoring began.
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AppLockService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static PendingIntent getStartIntent(Context context) {
        if (AppLockService.startIntent == null) {
            Intent intent = new Intent(context, AppLockService.class);
            intent.setAction("vn.prirovia.apps.messagelocker.smslock.intent.action.start_lock_service");
            // Created once per process; later calls return the cached instance regardless of the
            // context passed.
            AppLockService.startIntent = PendingIntent.getService(context, 1193135, intent, 0);
        }
        return AppLockService.startIntent;
    }

    static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(AppLockService.getStartIntent(context));
    }

    // Polls the foreground app every 250 ms
    static void scheduleAlarm(Context context) {
        AppLockService.context = context;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent startIntent = AppLockService.getStartIntent(context);
        // ELAPSED_REALTIME alarms do not wake a sleeping device, so polling pauses until it is
        // awake.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                250,
                startIntent);
    }

    /**
     * Must run once per service instance, since registering again would add a second receiver.
     */
    public boolean startMonitoring() {
        screenReceiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        Intent intent = new Intent("vn.prirovia.apps.messagelocker.smslock.intent.action.service_started");
        intent.addCategory("vn.prirovia.apps.messagelocker.smslock.intent.category.service_start_stop_event");
        sendBroadcast(intent);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if startMonitoring ran, so the check avoids unregistering one
        // never registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        Intent intent = new Intent("vn.prirovia.apps.messagelocker.smslock.intent.action.service_stopped");
        intent.addCategory("vn.prirovia.apps.messagelocker.smslock.intent.category.service_start_stop_event");
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched on every command so getForegroundPackage has a manager before checkForegroundApp
        // runs.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // A null intent, which the system delivers when recreating a sticky service, is handled
        // like a normal start.
        if ((intent == null) || "vn.prirovia.apps.messagelocker.smslock.intent.action.start_lock_service".equals(intent.getAction())) {

            // The started flag keeps the screen receiver and the started broadcast to the first
            // start of this instance.
            if (!started) {
                startMonitoring();
                started = true;
            }
            checkForegroundApp();
        } else if ((intent != null) && "vn.prirovia.apps.messagelocker.smslock.intent.action.restart_lock_service".equals(intent.getAction())) {
            cancelAlarm(this);
            scheduleAlarm(this);
        }
        // START_STICKY asks the system to recreate the service after it is killed, arriving with
        // the null intent handled above.
        return START_STICKY;
    }

}
