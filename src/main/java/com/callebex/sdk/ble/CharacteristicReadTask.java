/*
 * Routes a changed characteristic value to listeners. doInBackground only validates the
 * CharacteristicData, and onPostExecute then dispatches it by UUID. Event values go to the action
 * callback when one is set, otherwise to the general listener. RTC time values reach the RTC time
 * listener as either a received challenge or a failure. Values with any other UUID are logged and
 * ignored.
 */
package com.callebex.sdk.ble;

import android.os.AsyncTask;
import android.util.Log;

import com.callebex.sdk.ble.BleManager.CharacteristicData;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;

final class CharacteristicReadTask extends AsyncTask<CharacteristicData, Void, CharacteristicData> {

    private BleManager manager;

    CharacteristicReadTask(BleManager manager) {
        this.manager = manager;
    }

    @Override
    protected final CharacteristicData doInBackground(CharacteristicData[] characteristics) {
        return checkCharacteristic(characteristics);
    }

    private synchronized CharacteristicData checkCharacteristic(CharacteristicData... characteristics) {
        // Only the first element is examined, and the array must not be empty.
        CharacteristicData characteristic = characteristics[0];
        if(characteristic != null && characteristic.getUuid() != null && characteristic.getValue() != null)
            return characteristic;
        else
            OtaLogger.log(Log.ERROR, "BleManager", "returned characteristic is null !!");
        // A null result makes onPostExecute do nothing.
        return null;
    }

    @Override
    protected final void onPostExecute(CharacteristicData characteristic) {
        if(characteristic != null) {
            OtaLogger.log(Log.INFO, "BleManager", "Characteristic changed : " + ByteUtils.toHex(characteristic.getValue()));

            // UUIDs are compared as strings, ignoring case.
            if(characteristic.getUuid().toString().equalsIgnoreCase(BleUuids.eventUuid.toString())) {
                final EventValue value = new EventValue(characteristic.getValue());
                // The plain getter decides the route, and the OrDefault getter supplies the
                // instance that is actually called.
                if(BleManager.getActionCallback(manager) != null)
                    BleManager.getActionCallbackOrDefault(manager).handleEvent(value);
                else
                    BleManager.getListenerOrDefault(manager).onEvent(value);
            }

            else if(characteristic.getUuid().toString().equalsIgnoreCase(BleUuids.rtcTimeUuid.toString())) {
                final RtcTime value = new RtcTime(characteristic.getValue());
                // A NEW_CHALLENGE is accepted when the device clock is not set, or when a random
                // value was requested. Any other action, or a set clock without such a request, is
                // reported as a failure.
                if(value.getAction() == RtcTime.Action.NEW_CHALLENGE && (!value.isTimeSet() || BleManager.isRandomRequested(manager)))
                    BleManager.getRtcTimeListenerOrDefault(manager).onRtcTimeReceived(value);
                else
                    BleManager.getRtcTimeListenerOrDefault(manager).onRtcFailed();
            }
        }
    }

}
