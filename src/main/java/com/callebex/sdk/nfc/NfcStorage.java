/*
 * Keeps NFC data in a private SharedPreferences file: a UUID, a synthesis string wrapped in a
 * Synthesis object, and a semicolon-separated list of hex event values parsed into EventValue
 * objects. Writers use apply, so later reads see the value at once while the disk write happens in
 * the background.
 */
package com.callebex.sdk.nfc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NfcStorage {

	private final static String PREF_NAME = "nfc_storage";

	public SharedPreferences preferences;

	private final static String PREF_UUID = "uuid";
	private final static String PREF_SYNTHESIS = "Synthesis";
	private final static String EVENT_VALUE = "EventValue";

	public NfcStorage(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Leaves preferences null, so every accessor throws NullPointerException until the public
	 * field is assigned.
	 */
	public NfcStorage() {
	}

	public final String getUuid() {
		return preferences.getString(PREF_UUID, "00000000000000000000000000000000");
	}

	public final Synthesis getSynthesis() {
		return new Synthesis(preferences.getString(PREF_SYNTHESIS,
				"000000000000000000000000000000000000000000000000"));
	}

	public final void setSynthesis(String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREF_SYNTHESIS, value);
		editor.apply();
	}

	public final List<EventValue> getEventValues() {

		String[] values = preferences.getString(EVENT_VALUE,"00000000").split(";");
		List<EventValue> list = new ArrayList<>();
		for (String value : values) {
			byte[] result = ByteUtils.fromHexString(value);
			// A 4-byte chunk splits into a 3-byte event and an unsigned value byte: "0A0B0CFF"
			// gives event 0A0B0C with value 255 rather than -1. Any other length keeps all bytes
			// as the event with value 0.
			if (result.length == 4) {
				list.add(new EventValue(new EventByte(Arrays.copyOfRange(result, 0, 3)),
						result[3] & 0xff));
			} else {
				list.add(new EventValue(new EventByte(result), 0));
			}
 		}
		return list;
	}

	public final void setEventValues(List<String> eventValues) {
		SharedPreferences.Editor editor = preferences.edit();
		// Joined with ';', the separator getEventValues splits on, so an entry containing it would
		// be read back as two.
		String chain = TextUtils.join(";", eventValues);
		editor.putString(EVENT_VALUE, chain);
		editor.apply();
	}

	public final String getEventValueString() {

		return preferences.getString(EVENT_VALUE, "00000000");
	}
}
