package com.callebex.sdk;

import android.app.Application;
import android.app.Notification;
import android.os.Build;

import com.callebex.sdk.core.tool.OtaLogger;

/**
 * <p>Base <code>Application</code> holding the <code>Notification</code> used for the service
 * started in Foreground.</p>
 * <p>A default Notification with the SDK launcher icon is built in {@link #onCreate()}. You can replace it.
 *
 * @see #setNotification(Notification)
 */
public class KeycoreApplication extends Application
{
    public static final int NOTIFICATION_ID = 5198913;


    /**
     * Debug mode is static state held in OtaLogger, shared by the whole process.
     */
    public static boolean isInDebugMode()
    {
        return OtaLogger.isInDebugMode();
    }

    public static void setDebugMode(boolean isDebugMode)
    {
        OtaLogger.setDebugMode(isDebugMode);
    }

    /**
     * Null until onCreate runs; the default is built there.
     */
    public Notification notification;

    /**
     * Getter of the notification
     * @return Notification for foreground
     */
    public Notification getNotification() {
        return this.notification;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Builder path for API 17 and above; older versions set the icon field directly.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
            notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
        }
        else
        {
            notification = new Notification();
            notification.icon = R.drawable.ic_launcher;
        }
    }


    /**
     * Setting up the <code>Notification</code> which will be use to start the ForegroundService
     * @param notification the notification to set
     */
    public void setNotification(Notification notification)
    {
        // The setter never stores null, so the notification stays non-null after onCreate.
        if(notification == null)
        {
            throw new NullPointerException("Notification object cannot be null");
        }
        this.notification = notification;
    }
}
