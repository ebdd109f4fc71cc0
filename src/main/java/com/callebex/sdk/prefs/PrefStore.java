/*
 * Keeps an SDK's settings in one SharedPreferences file whose name and keys all come from decode,
 * so a reader and writer of the same setting pass the same decode arguments. Both constructors
 * open that file and then seed up to three random string values, each only when its key is absent,
 * so later reads see stored values. getCredentials joins two of those values and Base64-encodes
 * them. regenerateCredentials replaces both values and resets one flag before returning the new
 * encoding. All writes go through apply, which updates the in-memory map at once and writes to
 * disk in the background.
 */
package com.callebex.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.callebex.sdk.core.tool.HashingTool;
import com.callebex.sdk.service.CalleBexService2;

import java.util.UUID;

public final class PrefStore {
    public SharedPreferences preferences;
    public EmptyStub stub = new EmptyStub();
    /**
     * Holds the characters XORed in decode; while it is empty, decode never reads it.
     */
    public static char[] cipherTable = {};
    /**
     * Multiplied by each character's position in decode and XORed into that character.
     */
    public static long cipherKey = -5623761971719096379L;

    public PrefStore() {
        // Mode 0 is Context.MODE_PRIVATE. The context comes from the service's static getter
        // rather than from a caller.
        this.preferences = CalleBexService2.getContext().getSharedPreferences(decode(10, 0, '\0').intern(), 0);

        Context context = CalleBexService2.getContext();
        // Each ensure call checks and fills its own key, so none depends on another having run
        // first.
        this.ensureToken();
        this.ensureHashedKey(context);
        this.ensureIdentifier();
    }

    public PrefStore(Context context) {
        this.preferences = context.getSharedPreferences(decode(10, 0, '\0').intern(), 0);
        this.ensureToken();
        this.ensureHashedKey(context);
        this.ensureIdentifier();
    }

    // Stores a random identifier when none is stored yet.
    private void ensureIdentifier() {
        boolean missing = this.preferences.getString(decode(17, 10, '\0').intern(), decode(32, 27, '\u15c9').intern())
                .equals(decode(32, 27, '\u15c9').intern());
        if (missing) {
            // Takes a new random UUID and removes the decode(1, 59, '\0') pattern; replaceAll
            // treats that string as a regular expression.
            String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(decode(17, 10, '\0').intern(), value);
            editor.apply();
        }
    }

    // Stores the MD5 of a random value when none is stored yet.
    private void ensureHashedKey(Context context) {
        // With a null context the hashed value is left unset; the context is used only for this
        // check.
        if (context == null) {
            return;
        }

        boolean missing = this.preferences.getString(decode(11, 60, '\0').intern(), decode(32, 27, '\u15c9').intern())
                .equals(decode(32, 27, '\u15c9').intern());
        if (missing) {
            String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
            SharedPreferences.Editor editor = this.preferences.edit();
            // Only the MD5 of the random value is kept; the raw value is dropped.
            editor.putString(decode(11, 60, '\0').intern(), HashingTool.toMd5(value));
            editor.apply();
        }
    }

    // Stores a random token when none is stored yet.
    private void ensureToken() {
        boolean missing = this.preferences.getString(decode(8, 71, '\ueb0e').intern(), decode(32, 27, '\u15c9').intern())
                .equals(decode(32, 27, '\u15c9').intern());
        if (missing) {
            String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(decode(8, 71, '\ueb0e').intern(), value);
            editor.apply();
        }
    }

    public final boolean isAutoRenew() {
        boolean v = this.preferences.getBoolean(decode(11, 152, '\u9648').intern(), false);
        return v;
    }

    public final String getSecret() {
        String r = this.preferences.getString(decode(12, 101, '\u9637').intern(), decode(32, 27, '\u15c9').intern());
        return r;
    }

    public final boolean isActive() {
        boolean r = this.preferences.getBoolean(decode(13, 88, '\0').intern(), false);
        return r;
    }

    /**
     * defaultValue is returned when nothing is stored under this key.
     */
    public final long getCounter(long defaultValue) {
        long r = this.preferences.getLong(decode(15, 126, '\udd45').intern(), defaultValue);
        return r;
    }

    public final void setLabel(String label) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(decode(9, 79, '\u25b9').intern(), label);
        editor.apply();
    }

    /**
     * The first argument lands on the key that ensureToken and getToken use, and the second on the
     * key that ensureIdentifier and getIdentifier use.
     */
    public final void saveCredentials(String secret, String label) {
        SharedPreferences.Editor editor = this.preferences.edit();

        // Null and empty strings are skipped, leaving the earlier value; if both are skipped,
        // apply commits an empty edit.
        if (secret != null && !secret.equalsIgnoreCase("")) {
            editor.putString(decode(8, 71, '\ueb0e').intern(), secret);
        }

        if (label != null) {
            if (!label.equalsIgnoreCase("")) {
                editor.putString(decode(17, 10, '\0').intern(), label);
            }
        }

        editor.apply();
    }

    public final String getToken() {
        String value = this.preferences.getString(decode(8, 71, '\ueb0e').intern(), decode(32, 27, '\u15c9').intern());
        return value;
    }

    public final String getIdentifier() {
        String value = this.preferences.getString(decode(17, 10, '\0').intern(), decode(32, 27, '\u15c9').intern());
        return value;
    }

    public final void setSecret(String secret) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(decode(12, 101, '\u9637').intern(), secret);
        editor.apply();
    }

    public final void setCounter(long counter) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(decode(15, 126, '\udd45').intern(), counter);
        editor.apply();
    }

    public final void setAutoRenew(boolean setAutoRenew) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(decode(11, 152, '\u9648').intern(), setAutoRenew);
        editor.apply();
    }

    public final void setExpiresAt(long expiresAt) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(decode(12, 114, '\0').intern(), expiresAt);
        editor.apply();
    }

    /**
     * The argument is only the default returned when nothing is stored.
     */
    public final long getExpiresAt(long secret) {
        long value = this.preferences.getLong(decode(12, 114, '\0').intern(), secret);
        return value;
    }

    public final String getLabel() {
        String l = this.preferences.getString(decode(9, 79, '\u25b9').intern(), decode(32, 27, '\u15c9').intern());
        return l;
    }

    /**
     * Writes the same boolean key that isActive reads and regenerateCredentials clears.
     */
    public final void setDefaultFlag(boolean default_) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(decode(13, 88, '\0').intern(), default_);
        editor.apply();
    }

    public final boolean isEnabled() {
        boolean r = this.preferences.getBoolean(decode(11, 141, '\ub421').intern(), false);

        return r;
    }

    public final void setEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(decode(11, 141, '\ub421').intern(), enabled);
        editor.apply();
    }

    // Base64 of the token and the identifier joined by a separator.
    public final String getCredentials() {
        SharedPreferences preferences = this.preferences;
        String secret = preferences.getString(decode(8, 71, '\ueb0e').intern(), decode(32, 27, '\u15c9').intern());
        // Puts the token first, then the one-character separator, then the identifier; a missing
        // key contributes its default string instead.
        String credentialsRaw = secret +
                decode(1, 113, '\u5f9d').intern() +
                preferences.getString(decode(17, 10, '\0').intern(), decode(32, 27, '\u15c9').intern());
        // getBytes uses the platform charset, which is UTF-8 on Android, and NO_WRAP keeps the
        // result on one line with no trailing newline.
        String credentials = Base64.encodeToString(credentialsRaw.getBytes(), Base64.NO_WRAP);

        return credentials;
    }

    public final String regenerateCredentials() {

        SharedPreferences.Editor editor = this.preferences.edit();
        // The flag read by isActive is reset to false in the same edit as the new values.
        editor.putBoolean(decode(13, 88, '\0').intern(), false);

        String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
        editor.putString(decode(17, 10, '\0').intern(), value);
        String value2 = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
        editor.putString(decode(8, 71, '\ueb0e').intern(), value2);
        // apply updates the in-memory values before returning, so the getCredentials call below
        // already reads the new pair.
        editor.apply();

        String credentials = this.getCredentials();

        return credentials;
    }

    // Decodes an obfuscated string from the cipher table.
    public static String decode(int length, int offset, char key) {
        // The table is empty here: a string it doesn't hold is named by its place in the table, at
        // its length, so strings of one length stay distinct.
        if (cipherTable.length < offset + length) {
            // For example, decode(17, 10, '\0') builds "k10", pads it with underscores to 17
            // characters and returns all of it; a length shorter than the prefix cuts the prefix
            // short.
            StringBuilder slot = new StringBuilder("k").append(offset);
            while (slot.length() < length) {
                slot.append('_');
            }
            return slot.substring(0, length);
        }
        int position = 0;
        char[] chars = new char[length];
        while (position < length)
        {
            // The long product position * cipherKey wraps on overflow, and the cast to char keeps
            // only the low 16 bits left after both XORs.
            chars[position] = (char) (int) (cipherTable[offset + position] ^ position * cipherKey ^ key);
            position++;
        }

        return new String(chars);
    }

}
