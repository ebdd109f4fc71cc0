package com.callebex.sdk.service.core.callback;

/**
 * Receives data loaded from the local database.
 */
public interface DataLoader<T> {
    void onDataLoaded(T data);
}
