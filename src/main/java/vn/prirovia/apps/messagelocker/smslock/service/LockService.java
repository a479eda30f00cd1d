/*
 * Draws a full-screen password overlay over other apps and takes it down once the password is
 * saved or matched. Both start and getLockIntent build intents for onStartCommand, which reads
 * only the mode extra. onStartCommand takes down any earlier overlay, inflates a new one on the
 * background stored in the named prefs file, and adds it through the WindowManager. onClick then
 * checks or saves the password through AppPreferences, which uses the default prefs instead. The
 * fields lockView, passwordText and mode belong to the overlay now showing and are replaced on
 * each start command.
 */
package vn.prirovia.apps.messagelocker.smslock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import vn.prirovia.apps.messagelocker.smslock.R;
import vn.prirovia.apps.messagelocker.smslock.util.AppPreferences;

/**
 * Shows the lock screen over whatever app is in front, on the chosen background. In mode 1 it asks
 * for a new password and stores it; otherwise it stays until the stored password is entered.
 */
public class LockService extends Service implements View.OnClickListener {
    /**
     * onStartCommand reads neither this action nor the package extra, so a lock intent acts the
     * same as any intent without a mode.
     */
    public static final String ACTION_LOCK = "vn.prirovia.apps.messagelocker.smslock.intent.action.lock";
    public static final String EXTRA_PACKAGE_NAME = "vn.prirovia.apps.messagelocker.smslock.intent.extra.package_name";
    /**
     * Value 1 gives the set-password overlay; any other value, or none, gives the unlock overlay.
     */
    static final String EXTRA_MODE = "vn.prirovia.apps.messagelocker.smslock.intent.extra.mode";

    private WindowManager windowManager;
    private View lockView;
    private EditText passwordText;
    /**
     * Written on every start command and read by onClick, so a second start while an overlay shows
     * changes what the new overlay's button does.
     */
    private int mode;

    /**
     * Builds the intent but does not start it; the caller passes it to startService.
     */
    public static Intent getLockIntent(Context context, String packageName) {
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(ACTION_LOCK);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        return intent;
    }

    // Mode 1 opens the set-password screen.
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, LockService.class);
        intent.putExtra(EXTRA_MODE, mode);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A lock intent carries no mode, so it reads as 0.
        mode = intent.getIntExtra(EXTRA_MODE, 0);
        // Takes down any overlay from an earlier start first, so a second start replaces it
        // instead of adding another window the service could no longer remove.
        hide();
        // No parent, because the view is added straight to the window manager below rather than to
        // a layout.
        lockView = LayoutInflater.from(this).inflate(R.layout.view_lock, null);
        // The background is a drawable resource id saved by the background picker; when none is
        // saved, R.drawable.bg is used, as setPasswordRefusesAnEmptyOneAndStoresAnother checks.
        lockView.setBackgroundResource(getSharedPreferences("vn.prirovia.apps.messagelocker.smslock.prefs.default",
                MODE_PRIVATE).getInt("vn.prirovia.apps.messagelocker.smslock.prefs.app.background", R.drawable.bg));
        passwordText = (EditText) lockView.findViewById(R.id.edtPassword);
        Button btnOk = (Button) lockView.findViewById(R.id.btnOk);
        btnOk.setText(mode == 1 ? R.string.save_password : R.string.unlock);
        btnOk.setOnClickListener(this);
        // Set before addView because hide needs it to remove the view; on a first start hide does
        // nothing, since lockView is still null.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Flags 0 leave the window focusable, so the keyboard can type into the password field;
        // MATCH_PARENT in both directions covers the whole screen.
        windowManager.addView(lockView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.OPAQUE));
        // Not recreated after being killed, since the intent that said what to show is gone.
        return START_NOT_STICKY;
    }

    @Override
    public void onClick(View v) {
        // Read on each click, so what is checked is whatever is in the field at that moment.
        String password = passwordText.getText().toString();
        AppPreferences prefs = new AppPreferences(this);
        // An empty password is refused only in set-password mode. In unlock mode, with no password
        // stored, get returns null and equals is always false, so every attempt shows the
        // wrong-password toast.
        if (mode == 1) {
            if (password.isEmpty()) {
                Toast.makeText(this, "The password can't be empty!", Toast.LENGTH_SHORT).show();
                return;
            }
            prefs.put(R.string.pref_key_password, password);
            // save applies the change in the background, but get on a new AppPreferences sees it
            // at once, as LockServiceTest checks.
            prefs.save();
            hide();
        } else if (password.equals(prefs.get(R.string.pref_key_password))) {
            hide();
        } else {
            Toast.makeText(this, "Wrong password!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * lockView being non-null means an overlay is on screen. Clearing it makes a second call do
     * nothing; passwordText still points into the removed view until the next start.
     */
    private void hide() {
        if (lockView != null) {
            windowManager.removeView(lockView);
            lockView = null;
        }
    }
}
