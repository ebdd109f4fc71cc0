/*
 * Bundles the content of a push message: the event kind, a key id, and a single key or a list of
 * keys. The fields are plain and public with accessors, and nothing ties the single key to the
 * list or to keyId.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.service.push.enumerator.OtaPushEvent;

import java.util.List;

public class OtaPushData {

    /**
     * Primitive long, so it reads 0 when never set.
     */
    public long keyId;
    public OtaKey otaKey;
    public OtaPushEvent otaPushEvent;
    public List<OtaKey> otaKeyList;

    public long getKeyId() {
        return keyId;
    }

    public OtaKey getOtaKey() {
        return otaKey;
    }

    public OtaPushEvent getOtaPushEvent() {
        return otaPushEvent;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    public void setOtaKey(OtaKey otaKey) {
        this.otaKey = otaKey;
    }

    public void setOtaPushEvent(OtaPushEvent otaPushEvent) {
        this.otaPushEvent = otaPushEvent;
    }

    public List<OtaKey> getOtaKeyList() {
        return otaKeyList;
    }

    /**
     * Stores the caller's list reference as given.
     */
    public void setOtaKeyList(List<OtaKey> otaKeyList) {
        this.otaKeyList = otaKeyList;
    }
}
