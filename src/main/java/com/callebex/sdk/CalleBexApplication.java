package com.callebex.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.Api;
import com.callebex.sdk.service.Ble;
import com.callebex.sdk.service.Core;
import com.callebex.sdk.service.Nfc;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.core.callback.ServiceStateCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Application binding to {@link CalleBexService} and giving access to it through
 * {@link #getApi()}, {@link #getBle()}, {@link #getCore()} and {@link #getNfc()}.</p>
 * <p>It has to be declared as the application in the <code>AndroidManifest.xml</code>,
 * inside the <code>manifest</code> tag:</p>
 * <code>
 *     <pre>
 * &lt;application
 *      android:name=".YourApplicationName "&gt;
 *
 *     ...
 * &lt;/application&gt;</pre>
 * </code>
 *
 *
 * @see com.callebex.sdk.service.CalleBexService CalleBexService
 */
public class CalleBexApplication extends KeycoreApplication implements ICalleBexApplication, OtaNotificationInterface
{
    public static final String TAG = "CalleBexApplication";

    /**
     * Posting through the main looper delivers every onServiceReady call on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CalleBexService mCalleBexService;

    /**
     * Set only once a binder of the expected type has been received; cleared on disconnect.
     */
    public boolean isBounded = false;
    public ArrayList<ServiceStateCallback> serviceStateListeners = new ArrayList<>();

    // Connection binding to the CalleBexService class
    public ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {

                // A binder of another type throws ClassCastException here, which the catch below
                // logs.
                CalleBexService.SekorBinder binder = (CalleBexService.SekorBinder) service;
                if(binder != null)
                {
                    OtaLogger.log(Log.INFO ,TAG, "onServiceConnected()");
                    mCalleBexService = binder.getService();
                    isBounded = true;
                    dispatchServiceState();
                }
                else
                {
                    OtaLogger.log(Log.ERROR, TAG, "onServiceConnected() but could not get service instance from IBinder.class");
                }
            }
            catch(Exception e)
            {
                OtaLogger.log(Log.ERROR, TAG, "onServiceConnected() Binding another service ?");
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            OtaLogger.log(Log.INFO ,TAG, "Service has been disconnected, try to reconnect now...");
            isBounded = false;
            // Rebinds right away; pending listeners wait until the next onServiceConnected.
            boundService();
        }

    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Only bind to the service from the application's main process
        if(!isApplicationMainProcess())
        {
            OtaLogger.log(Log.WARN, TAG, "CalleBexApplication detected non regular thread start, not binding again to service");
            return;
        }
        // This logging listener takes part in the first dispatch and is then removed like any
        // other.
        serviceStateListeners.add(new ServiceStateCallback() {
            @Override
            public void onServiceReady(CalleBexService calleBexService) {
                OtaLogger.log(Log.WARN, TAG, "onServiceReady()");
            }
        });
        if(!isBounded)
        {
            boundService();
        }
        else
        {
            dispatchServiceState();
        }
    }

    @Override
    public void setOnListenService(ServiceStateCallback listener)
    {
        if(listener == null) return;
        serviceStateListeners.add(listener);
        // A listener added after binding is served at once; before binding it waits for
        // onServiceConnected.
        if(isBounded)
            dispatchServiceState();
    }

    private void boundService()
    {
        //Bind services
        Intent intent = new Intent(this, CalleBexService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    private void dispatchServiceState()
    {
        // Iterate over a copy because listeners are removed inside the loop. Each listener fires
        // once and must register again for later notice.
        ArrayList<ServiceStateCallback> services = (ArrayList<ServiceStateCallback>) this.serviceStateListeners.clone();
        for(final ServiceStateCallback callback : services)
        {
            // Only setOnListenService and onCreate add to the list, and both add non-null
            // listeners.
            if(callback == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onServiceReady(mCalleBexService);
                }
            });
            serviceStateListeners.remove(callback);
        }
    }

    /**
     * Getter of the CalleBexService
     * @return CalleBexService, or null if not yet bound
     */
    private CalleBexService getCalleBexService()
    {
        // Returns null until onServiceConnected has stored the instance.
        if(this.mCalleBexService == null)
        {
            OtaLogger.log(Log.ERROR,TAG,"CalleBexService not yet ready...");
            return null;
        }
        return this.mCalleBexService;
    }

    /**
     * Check if the current process is the main process of the application
     * @return true if it is,false if it is not
     */
    private boolean isApplicationMainProcess()
    {
        boolean result = true;
        //First we get the package name from this context
        String packageName = this.getApplicationContext().getPackageName();

        //Secondly we get all the running apps info and filter it
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // With no process list available, this process is treated as the main one.
        if(runningAppProcesses == null || runningAppProcesses.isEmpty())
        {
            //If the list is empty then we suppose that it is the main process
            return true;
        }

        String currentProcessName = "";
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
        while (iterator.hasNext())
        {
            ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
            if (appProcess.pid == myPid)
            {
                currentProcessName = appProcess.processName;
                break;
            }
        }
        // The main process name equals the package name; the match ignores case.
        result = packageName.equalsIgnoreCase(currentProcessName);
        return result;
    }

    /**
     * Registers the callback to be notified once the service is ready
     * @param callback
     */
    @Override
    public void getApi(ServiceStateCallback callback)
    {
        setOnListenService(callback);
    }

    @Override
    public void getBle(ServiceStateCallback callback)
    {
        setOnListenService(callback);
    }

    @Override
    public void getCore(ServiceStateCallback callback)

    {
        setOnListenService(callback);
    }

    @Override
    public void getNfc(ServiceStateCallback callback)
    {
        setOnListenService(callback);
    }

    @Override
    public Api getApi() {
        // All four getters return the same service instance, or null before it is bound.
        return this.getCalleBexService();
    }

    @Override
    public Ble getBle() {
        return this.getCalleBexService();
    }

    @Override
    public Core getCore() {
        return this.getCalleBexService();
    }

    @Override
    public Nfc getNfc() {
        return this.getCalleBexService();
    }

    @Override
    public Notification getNotification() {
        return super.getNotification();
    }

    @Override
    public void setNotification(Notification notification) {
        super.setNotification(notification);
    }

}
