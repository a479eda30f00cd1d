/*
 * Orders ApplicationInfo entries by their user-visible labels, using the owning MainActivity's
 * PackageManager, so MainActivity can sort its lockable app list alphabetically.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;

class AppLabelComparator implements Comparator {
    final MainActivity activity;

    AppLabelComparator(MainActivity activity) {
        this.activity = activity;
    }

    public int compareLabels(ApplicationInfo app1, ApplicationInfo app2) {
        // Labels are loaded again on every comparison, and String.compareTo is case-sensitive:
        // "Zalo" sorts before "alarm" because 'Z' is 90 and 'a' is 97.
        return app1.loadLabel(activity.packageManager).toString()
                .compareTo(app2.loadLabel(activity.packageManager).toString());
    }

    @Override
    public int compare(Object a, Object b) {
        return compareLabels((ApplicationInfo) a, (ApplicationInfo) b);
    }
}
