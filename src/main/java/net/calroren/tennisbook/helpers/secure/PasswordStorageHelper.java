package net.calroren.tennisbook.helpers.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Keeps small secret values (the stored login password) as Base64 text in their own
 * SharedPreferences file, one entry per key.
 */
public class PasswordStorageHelper {

    private static final String PREFS_NAME = "tennis_book.secure_storage";
    private final SharedPreferences prefs;

    public PasswordStorageHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setData(String key, byte[] data) {
        prefs.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    /**
     * The bytes stored under key, or null when nothing is stored.
     */
    public byte[] getData(String key) {
        String value = prefs.getString(key, null);
        if (value == null) return null;
        return Base64.decode(value, Base64.NO_WRAP);
    }
}
