/*
 * Keeps an app's key-value settings in a map that is loaded from one encrypted SharedPreferences
 * string and protected by a key blob kept in a private file. The constructor reads the blob,
 * checks it against the device's Android ID through DsApiCrypto, then decrypts and parses the
 * stored JSON. On a missing file, a bad blob or unreadable settings, it wipes storage, writes a
 * fresh blob and retries, for at most two passes. Each value in the map is also encrypted on its
 * own: ConfigEditor encrypts on put, getString decrypts on read, and commit serialises and
 * encrypts the whole map back into preferences.
 */
package com.garlevio.dsapi.v1.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.dsapi.v1.DsApiUtilities;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Configuration2 {

    /**
     * Static, so it is shared by all instances; it is set only when the key file was missing, and
     * consumeResetPending clears it.
     */
    private static boolean resetPending = false;

    private SharedPreferences preferences = null;
    private Map<String,String> values = null;
    private byte[] cacheKey = null;
    private String deviceId = null;

    Configuration2(Context context) {
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Two passes: the first may find corruption and reset storage, and the second then reads
        // the freshly written blob. If the second pass also fails, preferences or cacheKey stays
        // null and the check after the loop throws.
        for (int i = 0; i < 2; i++) {
            try {
                FileInputStream inputStream = context.openFileInput("cache_index");
                this.cacheKey = DsApiUtilities.readBytes(inputStream);
                inputStream.close();
            } catch (FileNotFoundException e) {
                // A missing key file is treated as a first run: the flag is raised, a new blob is
                // written and the loop retries.
                this.cacheKey = null;
                resetPending = true;
                resetStorage(context, this.deviceId);
                continue;
            } catch (Exception e) {
                Log.e("Configuration", "Unrecoverable configuration corruption detected", e);
                throw new RuntimeException(e);
            }
            // The blob must unwrap with the built-in wrapping key and carry this device id;
            // otherwise all settings stored under it are discarded.
            if (!DsApiCrypto.verifyKeyBlob(this.cacheKey, this.deviceId)) {
                Log.e("Configuration", "Configuration corruption detected");
                this.cacheKey = null;
                resetStorage(context, this.deviceId);
                continue;
            }

            this.preferences = context.getSharedPreferences("general", Context.MODE_PRIVATE);
            String rawSettings = this.preferences.getString("general", null);

            // Having no stored settings is not an error: values stays null here and becomes an
            // empty map below.
            if (rawSettings == null) break;

            try {
                // encryptToString Base64-decodes the stored string and decrypts it with the blob's
                // aesKey and salt, which yields the JSON text of the map.
                String settings = DsApiCrypto.encryptToString(rawSettings, this.cacheKey, this.deviceId);
                Gson gson = new Gson();
                this.values = gson.fromJson(settings, new TypeToken<HashMap<String,String>>(){}.getType());
                break;
            } catch (Exception e) {
                Log.e("Configuration", "Configuration corruption detected", e);
                this.cacheKey = null;
                resetStorage(context, this.deviceId);
            }
        }
        // If neither pass produced a verified key and opened preferences, the object cannot work,
        // so construction fails.
        if ((this.preferences == null) || (this.cacheKey == null)) throw new RuntimeException("Could not access shared preferences");

        if (this.values == null) this.values = new HashMap<String,String>();
    }

    /**
     * Clears every entry in the "general" preferences, then overwrites the key file with a new
     * blob bound to deviceId. Because commit is synchronous, the old ciphertext is gone before the
     * new key is used, and any file error is rethrown unchecked.
     */
    private static void resetStorage(Context context, String deviceId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("general", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        try {
            FileOutputStream outputStream = context.openFileOutput("cache_index", Context.MODE_PRIVATE);
            byte[] newKeyBlob = DsApiCrypto.createKeyBlob(deviceId);
            outputStream.write(newKeyBlob);
            outputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns whether a reset happened since the last call and then clears the flag, so only the
     * first caller sees true.
     */
    static boolean consumeResetPending() {
        boolean result = resetPending;
        resetPending = false;
        return result;
    }

    /**
     * parseBoolean does not throw: any text other than "true" (case ignored), including a null
     * from failed decryption, yields false rather than the default.
     */
    boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            String stringValue = this.getString(key, Boolean.toString(defaultValue));
            result = Boolean.parseBoolean(stringValue);
        } catch (Exception e) {
            Log.w("Configuration", "Boolean parse error", e);
        }
        return result;
    }

    /**
     * Non-numeric or out-of-range text, or a null from failed decryption, makes parseInt throw
     * NumberFormatException. That exception is caught, so the default is returned.
     */
    int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            String stringValue = this.getString(key, Integer.toString(defaultValue));
            result = Integer.parseInt(stringValue);
        } catch (Exception e) {
            Log.w("Configuration", "Integer parse error", e);
        }
        return result;
    }

    long getLong(String key, long defaultValue) {
        long result = defaultValue;
        try {
            String stringValue = getString(key, Long.toString(defaultValue));
            result = Long.parseLong(stringValue);
        } catch (Exception e) {
            Log.w("Configuration", "Long parse error", e);
        }
        return result;
    }

    String getString(String key, final String defaultValue) {
        String encryptedResult;
        if (this.values.containsKey(key)) {
            encryptedResult = this.values.get(key);
        } else if (DsApiPersister.allPrefKeys.contains(key) || "pref106".equals(key)) {
            Map<String,String> selectedPreferences = getSelectedMap();
            if ((selectedPreferences != null) && (selectedPreferences.containsKey(key))) {
                encryptedResult = selectedPreferences.get(key);
            } else {
                // This branch is also taken when getSelectedMap returns null because the index is
                // invalid.
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
        // Values from either source are stored as ciphertext and are decrypted with macKey and
        // nonce. A failed decryption returns null, not defaultValue.
        return DsApiCrypto.encryptEntryToString(encryptedResult, this.cacheKey, this.deviceId);
    }

    /**
     * History is stored encrypted under "pref111" as a JSON list of maps. A missing key, empty
     * text or malformed JSON all give an empty list.
     */
    List<Map<String,String>> getHistory() {
        List<Map<String,String>> result;
        if (!values.containsKey("pref111")) {
            result = new ArrayList<Map<String,String>>();
        } else {
            String json = getString("pref111", null);
            if (TextUtils.isEmpty(json)) {
                result = new ArrayList<Map<String,String>>();
            } else {
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(json, new TypeToken<List<Map<String,String>>>(){}.getType());
                } catch (JsonSyntaxException e) {
                    result = new ArrayList<Map<String,String>>();
                }
            }
        }
        return result;
    }

    Map<String,String> getSelectedMap() {
        List<Map<String,String>> history = this.getHistory();
        if (history.isEmpty()) {
            return new HashMap<String, String>();
        } else {
            // The index is stored under "pref112". For example, with 3 history entries, index 3 or
            // a missing index (-1) returns null, while index 0 to 2 returns that entry.
            int selectedIndex = this.getInt("pref112", -1);
            if ((selectedIndex < 0) || (history.size() <= selectedIndex)) {
                return null;
            } else {
                return history.get(selectedIndex);
            }
        }
    }

    /**
     * Mutates the given map in place and returns the same map. Only non-null values whose keys are
     * in accountPrefKeys are decrypted; all other values pass through unchanged.
     */
    Map<String,String> decryptValues(Map<String,String> encryptedValues) {
        for (Map.Entry<String,String> entry : encryptedValues.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (DsApiPersister.accountPrefKeys.contains(key) && (value != null)) {
                value = DsApiCrypto.encryptEntryToString(value, this.cacheKey, this.deviceId);
                entry.setValue(value);
            }
        }
        return encryptedValues;
    }

    /**
     * Unlike decryptValues, this encrypts every non-null value whatever its key, changing the map
     * in place.
     */
    Map<String,String> encryptValues(Map<String,String> plainTextValues) {
        for (Map.Entry<String,String> entry : plainTextValues.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                value = DsApiCrypto.encryptEntryToBase64(value, this.cacheKey, this.deviceId);
                entry.setValue(value);
            }
        }
        return plainTextValues;
    }

    /**
     * The editor writes straight into the shared values map, so getString sees changes at once,
     * but nothing is persisted until commit.
     */
    ConfigEditor edit() {
        return new ConfigEditor(this.preferences.edit());
    }

    final class ConfigEditor {

        private SharedPreferences.Editor prefsEditor = null;

        private ConfigEditor(SharedPreferences.Editor editor) {
            this.prefsEditor = editor;
        }

        /**
         * The whole map is serialised into the editor first, and then the editor commits
         * synchronously and returns its result.
         */
        boolean commit() {
            this.saveMap();
            return this.prefsEditor.commit();
        }

        private void saveMap() {
            // An empty map removes the stored key entirely instead of storing encrypted empty
            // JSON.
            if ((values == null) || (values.isEmpty())) {
                prefsEditor.remove("general");
            } else {
                try {
                    Gson gson = new Gson();
                    Type t = new TypeToken<HashMap<String,String>>() {}.getType();
                    String map = gson.toJson(values, t);
                    map = DsApiCrypto.encryptToBase64(map, cacheKey, deviceId);
                    prefsEditor.putString("general", map);
                } catch (Exception e) {
                    // If serialising or encrypting throws, the error is logged, nothing is put,
                    // and the previously stored string stays in place.
                    Log.e("Configuration", "Configuration corruption detected", e);
                }
            }
        }

        ConfigEditor clear() {
            values.clear();
            return this;
        }

        ConfigEditor remove(String key) {
            values.remove(key);
            return this;
        }

        ConfigEditor removeAll(Collection<String> keys) {
            values.keySet().removeAll(keys);
            return this;
        }

        ConfigEditor putBoolean(String key, boolean value) {
            String stringValue = Boolean.toString(value);
            this.putString(key, stringValue);
            return this;
        }

        ConfigEditor putInt(String key, int value) {
            String stringValue = Integer.toString(value);
            this.putString(key, stringValue);
            return this;
        }

        ConfigEditor putString(String key, String value) {
            // A null value deletes the key; otherwise the value is encrypted per entry, so the map
            // only ever holds ciphertext.
            if (value == null) {
                remove(key);
            } else {
                value = DsApiCrypto.encryptEntryToBase64(value, cacheKey, deviceId);
                values.put(key, value);
            }
            return this;
        }
    }
}
