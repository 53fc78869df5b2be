/*
 * Loads a font file from the app's "fonts/" assets and installs it as a default typeface by
 * writing a private static field of Typeface through reflection. setDefaultFont builds the
 * Typeface, then replaceFont picks the field by API level.
 */
package net.calroren.tennisbook;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class FontsOverride {
    /**
     * Use this method to globally change the font of your application
     * This should be called, before showing any widget in the UI
     */
    public static void setDefaultFont(
            String staticTypefaceFieldName, String fontAssetName) {
        // The asset name is appended to "fonts/", so "a.ttf" loads assets/fonts/a.ttf.
        final Typeface regular = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/" + fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    @SuppressLint("PrivateApi")
    protected static void replaceFont(String staticTypefaceFieldName,
                                      Typeface newTypeface) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The new map holds only "sans-serif", so every other family name leaves the map.
            // staticTypefaceFieldName is not read on this path.
            Map<String, Typeface> newMap = new HashMap<String, Typeface>();
            newMap.put("sans-serif", newTypeface);
            try {
                Field staticField = Typeface.class
                        .getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                // A null target works because the field is static.
                staticField.set(null, newMap);

            } catch (NoSuchFieldException e) {
                // Reflection failures are only printed: the method returns normally and the old
                // fonts stay in place.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            }
        } else {
            try {
                Field staticField = Typeface.class
                        .getDeclaredField(staticTypefaceFieldName);
                staticField.setAccessible(true);
                staticField.set(null, newTypeface);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
