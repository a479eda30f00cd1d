/*
 * Turns screen broadcasts into changes to AppLockService's polling alarm, writing into the same
 * service instance that registered it.
 */
package vn.prirovia.apps.messagelocker.smslock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the polling while the screen is off and starts it again when it comes on. The service
 * forgets the app in front, so a locked app is locked again after the screen comes back.
 */
class ScreenStateReceiver extends BroadcastReceiver {
    final AppLockService service;

    ScreenStateReceiver(AppLockService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only screen-off is checked by name; any other action this receiver gets schedules the
        // alarm.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppLockService.cancelAlarm(context);
            // Cleared so the next poll after the screen comes back sees the front app as new.
            service.lastPackage = null;
        } else {
            AppLockService.scheduleAlarm(context);
        }
    }
}
