/*
 * Checks LockService's two overlays by starting the service with real intents and driving the
 * views it adds to the window manager. The unlock overlay must use the stored background, stay up
 * after a wrong password and go after the stored one. The set-password overlay must use the
 * default background, refuse an empty password, then store the new one and go.
 */
package vn.prirovia.apps.messagelocker.smslock.service;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.util.AppPreferences;
import vn.prirovia.apps.messagelocker.smslock.util.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The views now added to the window manager; the list empties once hide removes the overlay.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void enter(String password) {
        // Always the first overlay: the service keeps at most one, so each test has just one.
        View lockView = overlays().get(0);
        ((EditText) lockView.findViewById(R.id.edtPassword)).setText(password);
        lockView.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void lockOnTheChosenBackgroundGoesOnlyForTheStoredPassword() {
        AppPreferences prefs = new AppPreferences(app);
        prefs.put(R.string.pref_key_password, "1234");
        prefs.save();
        // bg_3 is stored as the background before the service starts, so the overlay must show
        // bg_3, not the default.
        SharedPrefsHelper.putInt(app, "vn.prirovia.apps.messagelocker.smslock.prefs.default",
                "vn.prirovia.apps.messagelocker.smslock.prefs.app.background", R.drawable.bg_3);
        // create and then one start command, as the system would run them for the lock intent.
        Robolectric.buildService(LockService.class, LockService.getLockIntent(app, "com.whatsapp"))
                .create().startCommand(0, 1);
        View lockView = overlays().get(0);
        // The shadow records which resource the background drawable came from.
        assertEquals(R.drawable.bg_3, shadowOf(lockView.getBackground()).getCreatedFromResId());
        assertEquals("Unlock", ((Button) lockView.findViewById(R.id.btnOk)).getText().toString());
        enter("0000");
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the overlay on screen.
        assertEquals(1, overlays().size());
        enter("1234");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void setPasswordRefusesAnEmptyOneAndStoresAnother() {
        LockService.start(app, 1);
        // The intent that start recorded is handed to the service, so onStartCommand sees mode 1.
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        View lockView = overlays().get(0);
        // No background was stored in this test, so the default R.drawable.bg shows.
        assertEquals(R.drawable.bg, shadowOf(lockView.getBackground()).getCreatedFromResId());
        assertEquals("Save password", ((Button) lockView.findViewById(R.id.btnOk)).getText().toString());
        enter("");
        assertEquals("The password can't be empty!", ShadowToast.getTextOfLatestToast());
        // An empty password is refused and the overlay stays.
        assertEquals(1, overlays().size());
        enter("42");
        assertTrue(overlays().isEmpty());
        // A new AppPreferences reads "42" back from the default prefs.
        assertEquals("42", new AppPreferences(app).get(R.string.pref_key_password));
    }
}
