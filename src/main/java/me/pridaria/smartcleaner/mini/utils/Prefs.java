/*
 * Stores and reads simple values in one private SharedPreferences file whose name is fixed in both
 * methods, so every key shares that file. putPreference picks the editor setter from the value's
 * runtime type and then saves through EditorCompat. getPreference picks the matching getter from
 * the type of the fallback instead, so a value is read back only when the fallback has the type it
 * was stored with.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Prefs {
    public static void putPreference(Context context, String key, Object value) {

        final SharedPreferences.Editor editor = context.getSharedPreferences("package_added_focused_package_name",
                Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // just try to serialize the object
            editor.putString(key, value.toString());
        }

        EditorCompat.apply(editor);
    }

    /* Uses SharedPreferences.Editor.apply() when available, else commit() */
    private static class EditorCompat {
        /**
         * Looked up once when the class is first used, so the reflection cost is not paid on every
         * save.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException ignored) {

            }
            return null;
        }

        /**
         * apply() writes to disk in the background; if reflection fails or apply() is absent,
         * commit() writes synchronously instead, so the edit is still saved.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

    /**
     * The fallback's type picks the getter; SharedPreferences throws ClassCastException if the
     * stored value under key has a different type.
     */
    public static Object getPreference(Context context, String key, Object objFallback) {

        final SharedPreferences prefs = context.getSharedPreferences("package_added_focused_package_name",
                Context.MODE_PRIVATE);

        if (objFallback instanceof String) {
            return prefs.getString(key, (String) objFallback);
        } else if (objFallback instanceof Integer) {
            return prefs.getInt(key, (Integer) objFallback);
        } else if (objFallback instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) objFallback);
        } else if (objFallback instanceof Float) {
            return prefs.getFloat(key, (Float) objFallback);
        } else if (objFallback instanceof Long) {
            return prefs.getLong(key, (Long) objFallback);
        }

        // Reached for a null fallback or any type not listed, so such reads always give null.
        return null;
    }
}
