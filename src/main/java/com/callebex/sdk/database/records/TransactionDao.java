package com.callebex.sdk.database.records;

/**
 * Transactions datastore.
 */
public final class TransactionDao {
}
