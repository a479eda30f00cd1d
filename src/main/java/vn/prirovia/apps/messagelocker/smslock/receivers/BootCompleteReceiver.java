/*
 * Starts the lock service's polling after boot by handing the context to AppLockService.start,
 * which arms its repeating alarm.
 */
package vn.prirovia.apps.messagelocker.smslock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vn.prirovia.apps.messagelocker.smslock.service.AppLockService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootCompleteReceiver", "bootcomplete recevied");
        Log.d("BootCompleteReceiver", "Starting service");
        // No service is started directly here.
        AppLockService.start(context);
    }
}
