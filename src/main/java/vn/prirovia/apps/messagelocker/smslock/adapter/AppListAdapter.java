/*
 * Binds the list of lockable ApplicationInfo entries to rows showing each app's icon, label and
 * lock state. Rows are inflated once and reused through an AppViewHolder stored in the view's tag.
 * The lock icon is read from the same per-package boolean preference that AppToggleListener flips,
 * so a notifyDataSetChanged call after a toggle is enough to update the icons.
 */
package vn.prirovia.apps.messagelocker.smslock.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

public class AppListAdapter extends BaseAdapter {

    Context context;
    List apps;
    PackageManager packageManager;

    public AppListAdapter(Context context, List apps) {
        this.context = context;
        // The list reference is kept, not copied, so changes to MainActivity's lockableApps show
        // after the next refresh.
        this.apps = apps;
        packageManager = context.getPackageManager();
    }


    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are just positions, so they do not stay tied to an app if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppViewHolder holder;

        // A fresh view gets its child views looked up once and cached in a holder; a recycled view
        // reuses the cached lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app, null);
            holder = new AppViewHolder(this);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_app_icon);
            holder.lockView = (ImageView) view.findViewById(R.id.iv_lock);
            holder.nameView = (TextView) view.findViewById(R.id.txt_app_name);
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) view.getTag();
        }

        ApplicationInfo app = (ApplicationInfo) apps.get(position);
        holder.nameView.setText(app.loadLabel(packageManager));
        Drawable icon = app.loadIcon(packageManager);

        // Apps without an icon fall back to this app's launcher icon.
        if (icon != null) {
            holder.iconView.setImageDrawable(icon);
        } else {
            holder.iconView.setImageResource(R.mipmap.ic_launcher);
        }

        // Both branches set an image, so a recycled row never keeps the lock state of the app it
        // showed before.
        if (SharedPrefsHelper.getBoolean(context, "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                app.packageName)) {
            holder.lockView.setImageResource(R.mipmap.ic_locked);
        } else {
            holder.lockView.setImageResource(R.mipmap.ic_unlock);
        }

        return view;
    }

}
