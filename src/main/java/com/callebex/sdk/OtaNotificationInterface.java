package com.callebex.sdk;

import android.app.Notification;

/**
 * The notification the service shows while it is kept in the foreground.
 */
public interface OtaNotificationInterface {
    Notification getNotification();

    void setNotification(Notification notification);
}
