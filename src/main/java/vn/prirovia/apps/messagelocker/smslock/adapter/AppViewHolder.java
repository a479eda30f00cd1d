/*
 * Caches the icon, name and lock views of one app row so AppListAdapter avoids repeated
 * findViewById calls when a row is rebound.
 */
package vn.prirovia.apps.messagelocker.smslock.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
    final AppListAdapter adapter;
    ImageView iconView;
    TextView nameView;
    ImageView lockView;

    AppViewHolder(AppListAdapter adapter) {
        this.adapter = adapter;
    }
}
