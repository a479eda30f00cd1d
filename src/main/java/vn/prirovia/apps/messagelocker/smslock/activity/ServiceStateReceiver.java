/*
 * Refreshes the MainActivity it was built with on every broadcast it gets, whatever the intent's
 * action or extras; updateLayout decides what changes.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the lock service's started and stopped broadcasts while MainActivity is resumed.
 */
class ServiceStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ServiceStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateLayout();
    }
}
