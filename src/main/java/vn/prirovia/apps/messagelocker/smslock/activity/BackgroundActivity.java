/*
 * Shows a fixed list of background drawables and lets the user pick one. onCreate builds the
 * resource-ID list, hands it to BackgroundAdapter for display, and attaches
 * BackgroundClickListener. That listener reads the same backgrounds list by position, so the list
 * must be filled before any click can arrive.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.adapter.BackgroundAdapter;

public class BackgroundActivity extends AppCompatActivity {

    private BackgroundAdapter adapter;
    private Toolbar toolbar;
    private ListView listView;
    /**
     * Holds drawable resource IDs as Integers; BackgroundAdapter and BackgroundClickListener both
     * cast its elements to Integer.
     */
    List backgrounds;

    private void loadBackgrounds() {
        backgrounds = new ArrayList<Integer>();
        backgrounds.add(R.drawable.bg);
        backgrounds.add(R.drawable.bg_0);
        backgrounds.add(R.drawable.bg_1);
        backgrounds.add(R.drawable.bg_2);
        backgrounds.add(R.drawable.bg_3);
        backgrounds.add(R.drawable.bg_4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setLogo(R.mipmap.ic_launcher);
        }
        listView = (ListView) findViewById(R.id.listView);
        loadBackgrounds();
        adapter = new BackgroundAdapter(this,backgrounds);
        listView.setAdapter(adapter);
        // The listener keeps a reference to this activity so it can read backgrounds and close the
        // screen after a pick.
        listView.setOnItemClickListener(new BackgroundClickListener(this));
    }


}
