/*
 * Holds one KeyDao and one SynthesisDao, both created by the constructor and exposed as final
 * public fields.
 */
package com.callebex.sdk.database.keys;

import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.database.records.SynthesisDao;

public final class KeyDaoHolder {

	public final KeyDao keyDao;
	public final SynthesisDao synthesisDao;

	public KeyDaoHolder() {
		keyDao = new KeyDao();
		synthesisDao = new SynthesisDao();
	}
}
