/*
 * Gson-mapped push payload with a key id, an action and a counter, each bound to its JSON name by
 * @SerializedName and exposed through plain getters and setters.
 */
package com.callebex.sdk.push;

import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.service.push.enumerator.OtaPushEvent;

public class PushMessage {

    @SerializedName("keyId")
    public Long keyId;

    /**
     * Gson turns the JSON string into an OtaPushEvent constant; a name with no matching constant
     * yields null.
     */
    @SerializedName("messageAction")
    public OtaPushEvent messageAction;

    /**
     * Boxed Long, so an absent counter stays null rather than 0.
     */
    @SerializedName("counter")
    public Long counter;

    public Long getCounter() {
        return counter;
    }

    public Long getKeyId() {
        return keyId;
    }

    public OtaPushEvent getMessageAction() {
        return messageAction;
    }

    public void setCounter(Long counter) {
        this.counter = counter;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public void setMessageAction(OtaPushEvent messageAction) {
        this.messageAction = messageAction;
    }
}
