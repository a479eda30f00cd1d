/*
 * Shows each background drawable from a list of resource IDs as one image row for
 * BackgroundActivity. Elements must be Integer resource IDs, because getView casts each one before
 * setting it on the row's image view.
 */
package vn.prirovia.apps.messagelocker.smslock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import vn.prirovia.apps.messagelocker.smslock.R;

public class BackgroundAdapter extends BaseAdapter {

    Context context;
    List backgrounds;

    public BackgroundAdapter(Context context, List backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
    }

    @Override
    public int getCount() {
        return backgrounds.size();
    }

    @Override
    public Object getItem(int position) {
        return backgrounds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are positions; BackgroundClickListener also indexes the list by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both branches set the image for the current position, so a recycled row shows its new
        // background, not the one it was first inflated for.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bg, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imv_bg);
            imageView.setImageResource((Integer) backgrounds.get(position));
        } else {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imv_bg);
            imageView.setImageResource((Integer) backgrounds.get(position));
        }
        return convertView;
    }

}
