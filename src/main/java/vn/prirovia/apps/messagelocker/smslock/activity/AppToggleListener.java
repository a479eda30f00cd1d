/*
 * Handles taps on MainActivity's app list by flipping a per-package boolean preference that marks
 * an app as locked. It maps the tapped row back to MainActivity's lockableApps list, skipping the
 * optional header row. It then asks the shared adapter to redraw so the lock icon follows the new
 * value.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;

import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

class AppToggleListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    AppToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Account for the header row at the top of the list
        int realPosition;
        // headerAdded mirrors whether a rating or upgrade header sits at row 0. For example, with
        // a header shown, tapping list position 3 selects lockableApps index 2; without one, it
        // selects index 3.
        if (activity.headerAdded)
            realPosition = position - 1;
        else
            realPosition = position;
        // A tap on the header row itself toggles nothing.
        if (realPosition < 0)
            return;
        ApplicationInfo app = (ApplicationInfo) activity.lockableApps.get(realPosition);
        // The package name is the preference key, and AppListAdapter reads the same key in the
        // same preference group to choose the locked or unlocked icon.
        if (SharedPrefsHelper.getBoolean(activity, "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                app.packageName)) {
            SharedPrefsHelper.putBoolean(activity, "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                    app.packageName, false);
        } else {
            SharedPrefsHelper.putBoolean(activity, "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                    app.packageName, true);
        }
        // Without this refresh the visible rows keep their old lock icons until they are scrolled
        // and rebound.
        activity.appAdapter.notifyDataSetChanged();
    }
}
