/*
 * Saves the tapped background's drawable resource ID as an int preference, confirms with a toast,
 * and closes BackgroundActivity. The row position indexes straight into the activity's backgrounds
 * list, which has no header row.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

class BackgroundClickListener implements AdapterView.OnItemClickListener {
    final BackgroundActivity activity;

    BackgroundClickListener(BackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored value is the raw resource ID taken from the list, such as R.drawable.bg_2 for
        // position 3.
        SharedPrefsHelper.putInt(activity, "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                "vn.prirovia.apps.messagelocker.smslock.prefs.app.background",
                (Integer) activity.backgrounds.get(position));
        Toast.makeText(activity, "Background has been changed successfully!", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
