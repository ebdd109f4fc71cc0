/*
 * Declares a final, memberless class, so nothing can extend or call into it.
 */
package com.callebex.sdk.database.records;

public final class LogActionDao {
}
