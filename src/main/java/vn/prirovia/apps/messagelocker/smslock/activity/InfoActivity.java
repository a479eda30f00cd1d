/*
 * Displays a static information screen: it sets a custom font on the info text view and installs
 * the toolbar as the action bar with the launcher icon as its logo.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

public class InfoActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        infoText = (TextView) findViewById(R.id.txtInfo);
        // The font path is relative to the app's assets folder.
        SharedPrefsHelper.setFont(InfoActivity.this, infoText, "fonts/UVNVan_N.TTF");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The null check lets the same code run with a layout that has no toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setLogo(R.mipmap.ic_launcher);
        }
    }
}
