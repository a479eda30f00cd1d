/*
 * Stateless static helpers: boolean and int settings in a named private prefs file, a font from
 * the assets, a whole asset read as text, a list of words, and the store-page and share intents.
 * Every prefs call opens the file by name, so callers must pass the same file name to write and to
 * read a value.
 */
package vn.prirovia.apps.messagelocker.smslock.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Static helpers for the named prefs files, fonts, assets and the store and share intents.
 */
public class SharedPrefsHelper {

    /**
     * A key that was never stored reads as false.
     */
    public static boolean getBoolean(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        // apply updates the in-memory prefs at once and writes to disk in the background, so a
        // getBoolean right after this sees the new value.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        // The lock overlay reads the background id from the named file with the int written here.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void setFont(Context context, TextView textView, String assetPath) {
        // A new Typeface is built from the asset on every call; nothing keeps it.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    // Opens this app's store page.
    public static void rateApp(Context context) {
        // The URL is the store's details page followed by this app's package name, the same as
        // MainActivityTest's STORE_PAGE.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The title is both the subject and the chooser's heading; the chooser wraps the send
        // intent under Intent.EXTRA_INTENT, where the menu test finds it.
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // The "\\A" delimiter matches only at the start of input, so next returns the whole
            // stream as one token; an empty asset has no token and next throws
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            // Rethrown unchecked so callers need not declare IOException; a missing asset ends up
            // here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Splits a text into its words: one package name per line in the filter list.
     */
    public static List toList(String text) {
        // trim comes first so leading whitespace does not give an empty first word: "  a\n b "
        // gives [a, b], but an empty text gives a one-element list holding an empty string. The
        // list from Arrays.asList has a fixed size, so add and remove throw.
        return Arrays.asList(text.trim().split("\\s+"));
    }
}
