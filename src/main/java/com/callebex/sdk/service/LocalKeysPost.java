/*
 * Main-thread step of GetLocalKeysTask: it passes the loaded key list to the owner's loader. The
 * task posts this only when that loader is non-null.
 */
package com.callebex.sdk.service;

import java.util.List;

/**
 * @see Runnable
 */
final class LocalKeysPost implements Runnable {

    private GetLocalKeysTask owner;

    private List keys;

    LocalKeysPost(final GetLocalKeysTask owner, final List keys) {
        this.owner = owner;
        this.keys = keys;
    }

    @Override
    public final void run() {
        owner.loader.onDataLoaded(keys);
    }
}
