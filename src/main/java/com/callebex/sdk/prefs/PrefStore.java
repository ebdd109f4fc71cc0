package com.callebex.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.callebex.sdk.core.tool.HashingTool;
import com.callebex.sdk.service.CalleBexService2;

import java.util.UUID;

public final class PrefStore {
    // The two counters below only steer the alternating code paths.
    public static int index;
    public SharedPreferences preferences;
    public EmptyStub stub = new EmptyStub();
    public static int round = 1;
    public static char[] cipherTable = {};
    public static long cipherKey = -5623761971719096379L;

    public PrefStore() {
        this.preferences = CalleBexService2.getContext().getSharedPreferences(decode(10, 0, '\0').intern(), 0);

        Context context = CalleBexService2.getContext();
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
        int current = round;
        int mask = current & 0x1b;
        int either = current | 0x1b;
        int next = (mask ^ either) + ((either & mask) << 1);
        index = next % 128;
        boolean missing = this.preferences.getString(decode(17, 10, '\0').intern(), decode(32, 27, '\u15c9').intern())
                .equals(decode(32, 27, '\u15c9').intern());
        if (missing) {
            int step = index;
            int stepped = (step ^ 0x2d) + ((step & 0x2d) << 1);
            round = stepped % 128;
            String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(decode(17, 10, '\0').intern(), value);
            editor.apply();
            int after = round;
            int afterMask = after & 0x3f;
            int mixed = ((after | 0x3f) & ~afterMask) - ~(afterMask << 1) - 1;
            index = mixed % 128;
        }
        int tail = index + 81 - 1;
        int last = ((tail | 0xffffffff) << 1) - ~tail;
        round = last % 128;
    }

    // Stores the MD5 of a random value when none is stored yet.
    private void ensureHashedKey(Context context) {
        int current = round;
        int mask = current & 0x63;
        int next = mask - ~-(-(current ^ 0x63 | mask)) - 1;
        index = next % 128;
        if (next % 2 != 0) {
            int crash = 24 / 0;
        }
        if (context == null) {
            int step = round + 104;
            int skipped = (step & ~0) + (step | 0xffffffff);
            index = skipped % 128;
            return;
        }

        boolean missing = this.preferences.getString(decode(11, 60, '\0').intern(), decode(32, 27, '\u15c9').intern())
                .equals(decode(32, 27, '\u15c9').intern());
        if (missing) {
            int step = round + 47 - 1 - 1;
            index = step % 128;
            String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(decode(11, 60, '\0').intern(), HashingTool.toMd5(value));
            editor.apply();
            int after = round;
            int afterMask = after & 0x15;
            int mixed = after ^ 0x15 | afterMask;
            int stepped = (afterMask ^ mixed) + ((mixed & afterMask) << 1);
            index = stepped % 128;
        }
        int tail = round;
        int last = (tail & 0x43) + (tail | 0x43);
        index = last % 128;
        if (last % 2 != 0) {
            int crash = 13 / 0;
        }
    }

    // Stores a random token when none is stored yet.
    private void ensureToken() {
        int current = round;
        int next = (current & ~0xb | ~current & 0xb) + ((current & 0xb) << 1);
        index = next % 128;
        boolean missing = this.preferences.getString(decode(8, 71, '\ueb0e').intern(), decode(32, 27, '\u15c9').intern())
                .equals(decode(32, 27, '\u15c9').intern());
        if (missing) {
            int step = round;
            int mask = step & 0x41;
            int mixed = mask - ~-(-(step ^ 0x41 | mask)) - 1;
            index = mixed % 128;
            String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(decode(8, 71, '\ueb0e').intern(), value);
            editor.apply();
            int after = round;
            int stepped = (after & 0x51) - ~-(-(after | 0x51)) - 1;
            index = stepped % 128;
        }
        int tail = index;
        int last = (tail & 0x29) + (tail | 0x29);
        round = last % 128;
        if (last % 2 != 0) {
            ((PrefStore) null).superHashCode();
        }
    }


    public final boolean isAutoRenew() {
        int current = round;
        int mask = current & 0x53;
        int rest = (current | 0x53) & ~mask;
        int carry = mask << 1;
        int next = ((rest | carry) << 1) - (rest ^ carry);
        index = next % 128;
        boolean v;
        if (next % 2 != 0) {
            v = this.preferences.getBoolean(decode(25, 12814, '\u9648').intern(), false);
        } else {
            v = this.preferences.getBoolean(decode(11, 152, '\u9648').intern(), false);
        }
        int tail = round + 53;
        index = tail % 128;
        return v;
    }



    public final String getSecret() {
        int current = index;
        int mask = current & 0x37;
        int rest = (current | 0x37) & ~mask;
        int carry = -(-(mask << 1));
        int next = ((rest | carry) << 1) - (rest ^ carry);
        round = next % 128;
        String r = this.preferences.getString(decode(12, 101, '\u9637').intern(), decode(32, 27, '\u15c9').intern());
        int tail = index;
        int last = (tail ^ 0x21) + ((tail & 0x21) << 1);
        round = last % 128;
        if (last % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return r;
    }

    public final boolean isActive() {
        int current = round;
        int next = (current ^ 0x1f) + ((current & 0x1f) << 1);
        index = next % 128;
        boolean r;
        if (next % 2 != 0)
            r = this.preferences.getBoolean(decode(97, 53, '\0').intern(), true);
        else
            r = this.preferences.getBoolean(decode(13, 88, '\0').intern(), false);
        int tail = round;
        int last = (tail & ~0x79 | ~tail & 0x79) + ((tail & 0x79) << 1);
        index = last % 128;
        if (last % 2 != 0) {
            int crash = 10 / 0;
        }
        return r;
    }

    public final long getCounter(long defaultValue) {
        int current = round;
        int mask = current & 0x7b;
        int next = mask + (current ^ 0x7b | mask);
        index = next % 128;
        long r = next % 2 != 0 ?
                this.preferences.getLong(decode(125, 103, '\udd45').intern(), defaultValue) :
                this.preferences.getLong(decode(15, 126, '\udd45').intern(), defaultValue);
        return r;
    }

    public final void setLabel(String label) {
        int current = round;
        int mask = current & 0x15;
        int mixed = -(-(current ^ 0x15 | mask));
        int next = (mask ^ mixed) + ((mixed & mask) << 1);
        index = next % 128;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(decode(9, 79, '\u25b9').intern(), label);
        editor.apply();
        int tail = index;
        int last = (tail & ~0x2f | ~tail & 0x2f) - ~-(-((tail & 0x2f) << 1)) - 1;
        round = last % 128;
        if (last % 2 == 0) {
            int crash = 21 / 0;
        }
    }

    public final void saveCredentials(String secret, String label) {
        int step = index + 48 - 1;
        round = step % 128;
        SharedPreferences.Editor editor = this.preferences.edit();
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        if (secret != null && !secret.equalsIgnoreCase("")) {
            int current = index;
            int next = (current ^ 0x73) + ((current & 0x73) << 1);
            round = next % 128;
            int length;
            int offset;
            if (next % 2 != 0) {
                length = 8;
                offset = 71;
            } else {
                length = 5;
                offset = 85;
            }
            editor.putString(decode(length, offset, '\ueb0e').intern(), secret);
            int after = round + 46 - 1;
            index = after % 128;
        }

        if (label != null) {
            int current = round;
            int mask = current & 0x6b;
            int either = current | 0x6b;
            int next = (mask & either) + (either | mask);
            index = next % 128;
            if (!label.equalsIgnoreCase("")) {
                int before = index;
                int beforeMask = before & 0xf;
                int mixed = beforeMask - ~-(-(before ^ 0xf | beforeMask)) - 1;
                round = mixed % 128;
                editor.putString(decode(17, 10, '\0').intern(), label);
                int after = index;
                int last = ((after | 0x45) << 1) - (after ^ 0x45);
                round = last % 128;
            }
        }

        editor.apply();
        int tail = round;
        int last = ((tail | 0x77) << 1) - (tail ^ 0x77);
        index = last % 128;
    }

    public final String getToken() {
        int current = round;
        int mask = current & 0x27;
        int rest = (current | 0x27) & ~mask;
        int carry = -(-(mask << 1));
        int next = ((rest | carry) << 1) - (rest ^ carry);
        index = next % 128;
        String value = this.preferences.getString(decode(8, 71, '\ueb0e').intern(), decode(32, 27, '\u15c9').intern());
        int tail = index;
        int tailMask = tail & 9;
        int last = tailMask + (tail ^ 9 | tailMask);
        round = last % 128;
        return value;
    }

    public final String getIdentifier() {
        int current = round;
        int next = (current & 0x1d) - ~(current | 0x1d) - 1;
        index = next % 128;
        String value = this.preferences.getString(decode(17, 10, '\0').intern(), decode(32, 27, '\u15c9').intern());
        int tail = index;
        int last = ((tail | 0x53) << 1) - (tail ^ 0x53);
        round = last % 128;
        return value;
    }

    public final void setSecret(String secret) {
        int step = index + 24 - 0 - 1;
        round = step % 128;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(decode(12, 101, '\u9637').intern(), secret);
        editor.apply();
        int tail = index;
        int last = ((tail | 0x6b) << 1) - (tail ^ 0x6b);
        round = last % 128;
        if (last % 2 == 0) {
            ((PrefStore) null).superHashCode();
        }
    }

    public final void setCounter(long counter) {
        int current = index;
        int next = (current & 0x23) + (current | 0x23);
        round = next % 128;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(decode(15, 126, '\udd45').intern(), counter);
        editor.apply();
        int tail = index;
        int rest = tail & ~0x35 | ~tail & 0x35;
        int carry = -(-((tail & 0x35) << 1));
        int last = (rest & carry) + (carry | rest);
        round = last % 128;
    }

    public final void setAutoRenew(boolean setAutoRenew) {
        int step = index + 11;
        round = step % 128;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(decode(11, 152, '\u9648').intern(), setAutoRenew);
        editor.apply();
        int tail = round;
        int last = ((tail | 0x42) << 1) - (tail ^ 0x42) + 0 - 1;
        index = last % 128;
        if (last % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final void setExpiresAt(long expiresAt) {
        int current = round;
        int next = (current & ~9 | ~current & 9) + ((current & 9) << 1);
        index = next % 128;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(decode(12, 114, '\0').intern(), expiresAt);
        editor.apply();
        int tail = index;
        int last = ((tail | 0x47) << 1) - (tail ^ 0x47);
        round = last % 128;
        if (last % 2 == 0) {
            ((PrefStore) null).superHashCode();
        }
    }

    public final long getExpiresAt(long secret) {
        int current = round;
        int carry = (current | 0x65) << 1;
        int diff = -(current ^ 0x65);
        int next = (carry ^ diff) + ((diff & carry) << 1);
        index = next % 128;

        int length;
        int offset;
        if (next % 2 != 0) {
            length = 28;
            offset = 108;
        } else {
            length = 12;
            offset = 114;
        }
        long value = this.preferences.getLong(decode(length, offset, '\0').intern(), secret);
        int tail = round;
        int sum = (tail ^ 0x18) + ((tail & 0x18) << 1);
        int last = (sum & ~0) + (sum | 0xffffffff);
        index = last % 128;
        if (last % 2 != 0) {
            int size = ((Object[]) null).length;
        }
        return value;
    }

    public final String getLabel() {
        int current = round;
        int carry = (current ^ 0x6f | current & 0x6f) << 1;
        int diff = -(~current & 0x6f | current & ~0x6f);
        int next = (carry ^ diff) + ((diff & carry) << 1);
        index = next % 128;

        String l;
        if (next % 2 != 0)
            l = this.preferences.getString(decode(31, 84, '\u25b9').intern(), decode(9, 49, '\u15c9').intern());
        else
            l = this.preferences.getString(decode(9, 79, '\u25b9').intern(), decode(32, 27, '\u15c9').intern());
        return l;
    }

    public final void setDefaultFlag(boolean default_) {
        int step = round + 101;
        index = step % 128;

        SharedPreferences.Editor editor = this.preferences.edit();
        String key;
        if (step % 2 != 0) {
            key = decode(0, 78, '\0');
        } else {
            key = decode(13, 88, '\0');
        }
        editor.putBoolean(key.intern(), default_);
        editor.apply();
        int tail = round;
        int mask = tail & 0x35;
        int mixed = -(-(tail ^ 0x35 | mask));
        int last = (mask & mixed) + (mixed | mask);
        index = last % 128;
    }

    public final boolean isEnabled() {
        int current = index;
        int mask = current & 0x1d;
        int either = current | 0x1d;
        int next = (mask & either) + (either | mask);
        round = next % 128;
        boolean r = this.preferences.getBoolean(decode(11, 141, '\ub421').intern(), false);

        int tail = round;
        int carry = (tail | 0x4d) << 1;
        int diff = -(tail ^ 0x4d);
        int last = (carry & diff) + (diff | carry);
        index = last % 128;
        if (last % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return r;
    }

    public final void setEnabled(boolean enabled) {
        int current = round;
        int rest = current & ~0x2b | ~current & 0x2b;
        int carry = -(-((current & 0x2b) << 1));
        int next = (rest & carry) + (carry | rest);
        index = next % 128;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(decode(11, 141, '\ub421').intern(), enabled);
        editor.apply();
        int tail = index;
        int sum = ((tail | 0x10) << 1) - (tail ^ 0x10);
        int last = (sum & ~0) + (sum | 0xffffffff);
        round = last % 128;
    }

    // Base64 of the token and the identifier joined by a separator.
    public final String getCredentials() {
        SharedPreferences preferences = this.preferences;
        String secret = preferences.getString(decode(8, 71, '\ueb0e').intern(), decode(32, 27, '\u15c9').intern());
        String credentialsRaw = secret +
                decode(1, 113, '\u5f9d').intern() +
                preferences.getString(decode(17, 10, '\0').intern(), decode(32, 27, '\u15c9').intern());
        String credentials = Base64.encodeToString(credentialsRaw.getBytes(), Base64.NO_WRAP);

        int step = round + 44 - 1;
        index = step % 128;
        return credentials;
    }

    public final String regenerateCredentials() {
        int current = round;
        int carry = (current ^ 0x7b | current & 0x7b) << 1;
        int diff = -(~current & 0x7b | current & ~0x7b);
        int next = (carry ^ diff) + ((diff & carry) << 1);
        index = next % 128;

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(decode(13, 88, '\0').intern(), false);

        String value = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
        editor.putString(decode(17, 10, '\0').intern(), value);
        String value2 = UUID.randomUUID().toString().replaceAll(decode(1, 59, '\0').intern(), "");
        editor.putString(decode(8, 71, '\ueb0e').intern(), value2);
        editor.apply();

        String credentials = this.getCredentials();

        int step = index + 23 - 1 - 0 - 1;
        round = step % 128;
        if (step % 2 == 0) {
            int crash = 54 / 0;
        }

        return credentials;
    }

    // Decodes an obfuscated string from the cipher table.
    public static String decode(int length, int offset, char key) {
        int start = index + 23;
        round = start % 128;

        int position = 0;
        char[] chars = new char[length];
        while (position < length)
        {
            int turn = index + 9;
            round = turn % 128;
            if (turn % 2 == 0)
            {
                chars[position] = (char) (int) ((cipherTable[offset * position] & position + cipherKey) / key);
                position += 82;
            }
            else
            {
                chars[position] = (char) (int) (cipherTable[offset + position] ^ position * cipherKey ^ key);
                position++;
            }

            int after = round + 75;
            index = after % 128;
        }

        return new String(chars);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
