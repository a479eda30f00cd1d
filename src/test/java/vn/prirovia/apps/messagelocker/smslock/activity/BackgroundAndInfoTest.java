/*
 * Checks two secondary screens by building them in Robolectric. Picking a background must save its
 * drawable id in the named prefs file that LockService reads, show a toast and close the screen.
 * The info screen must show R.string.info_text in a font loaded from the assets.
 */
package vn.prirovia.apps.messagelocker.smslock.activity;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.prirovia.apps.messagelocker.smslock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAndInfoTest {

    @Test
    public void pickingTheThirdBackgroundStoresBg1AndCloses() {
        // setup runs the activity to resumed, so the list adapter is in place before it is read.
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Six backgrounds to pick from; position 2 below is the third.
        assertEquals(6, list.getAdapter().getCount());
        // The item view is null because only the position and id count here.
        list.performItemClick(null, 2, 2);
        // Read with a default of 0, so the assert fails if nothing was stored instead of matching
        // a fallback.
        assertEquals(R.drawable.bg_1, activity.getSharedPreferences(MainActivityTest.PREFS, 0)
                .getInt("vn.prirovia.apps.messagelocker.smslock.prefs.app.background", 0));
        assertEquals("Background has been changed successfully!", ShadowToast.getTextOfLatestToast());
        // isFinishing shows the screen closed itself after saving.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoScreenShowsItsTextInTheFont() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView info = (TextView) activity.findViewById(R.id.txtInfo);
        assertEquals(activity.getString(R.string.info_text), info.getText().toString());
        // Robolectric's Typeface shadow records the asset path it was built from as the family
        // name, so this checks which font file was set.
        assertEquals("fonts/UVNVan_N.TTF", shadowOf(info.getTypeface()).getFontDescription().getFamilyName());
    }
}
