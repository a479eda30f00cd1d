/*
 * Runs the app on Robolectric's emulated phone for a person to look at. main hands this class to
 * JUnit, so the Robolectric runner builds the emulated device and show runs inside it. show
 * installs five apps through install, starts MainActivity from the launch intent, prints the
 * title, each header's texts and each app row's name and lock state, then draws the whole window
 * into a PNG. MainActivityTest reuses install and showsLocked, so changing them changes those
 * tests.
 */
package vn.prirovia.apps.messagelocker.smslock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vn.prirovia.apps.messagelocker.smslock.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app for a person to look at, on Robolectric's emulated phone; not a test. The README
 * gives the command. It installs a few apps, starts MainActivity as the launcher would, prints what
 * the screen shows and writes a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Calling show directly would skip RobolectricTestRunner and leave no emulated Android classes
     * to run on; JUnitCore makes the runner set them up.
     */
    public static void main(String[] args) {
        JUnitCore.main(StartApp.class.getName());
    }

    /**
     * Installs an app with the given package name and label on the emulated phone.
     */
    public static void install(String packageName, String label) {
        // Only the fields the list needs are filled; nonLocalizedLabel gives the label as plain
        // text, so no string resources are needed for it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // After this, package manager queries on the emulated phone include the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void show() throws Exception {
        install("com.whatsapp", "WhatsApp");
        install("org.telegram.messenger", "Telegram");
        install("com.android.mms", "Messages");
        install("com.facebook.orca", "Messenger");
        install("com.example.notes", "Notes");
        // The same launch intent the launcher uses for this app, so MainActivity starts as it
        // would from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start, resume and becoming visible, so the list
        // is filled before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter's count includes header views, which come first, so positions below
        // getHeaderViewsCount are headers and the rest are apps.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (i < list.getHeaderViewsCount()) {
                // A header is either the rating one or the upgrade one; text gives "" for an id
                // the row lacks, so only the present header's title and message print.
                System.out.println("Header: " + text(row, R.id.txtRateTitle) + text(row, R.id.txtUpgradeTitle)
                        + " / " + text(row, R.id.txtRateMsg) + text(row, R.id.txtUpgradeMsg));
                continue;
            }
            System.out.println("Row: " + text(row, R.id.txt_app_name) + " - "
                    + (showsLocked(row) ? "locked" : "unlocked"));
        }
        View screen = activity.getWindow().getDecorView();
        // Sized to the laid-out window; with native graphics mode, draw actually paints pixels
        // into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; if no target folder exists there, opening the file
        // throws and the run fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * Whether an app row's lock icon is the locked one.
     */
    public static boolean showsLocked(View row) {
        // Two loads of the same resource give different Drawable objects but share a
        // ConstantState, so states are compared rather than the drawables. A row whose icon has no
        // drawable throws a NullPointerException here.
        ImageView lock = (ImageView) row.findViewById(R.id.iv_lock);
        return lock.getDrawable().getConstantState()
                .equals(row.getContext().getDrawable(R.mipmap.ic_locked).getConstantState());
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
