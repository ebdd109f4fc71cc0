/*
 * ActiveAndroid model for a virtual key row in VirtualKeys, holding a Bluetooth name and address
 * and several string parts, and pointing at its Key.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "VirtualKeys", id = "_id")
public class VirtualKey extends Model {
    @Column(name = "BluetoothName")
    public String bluetoothName;

    @Column(name = "BluetoothMacAddress")
    public String bluetoothMacAddress;

    /**
     * This Key column and Key.virtualKey (column Token) are two independent references; setting
     * one does not set the other, so both sides must be assigned and saved to link them both ways.
     */
    @Column(name = "Key")
    public Key key;

    /**
     * These string columns are stored as given; the class neither checks nor transforms their
     * content.
     */
    @Column(name = "Random")
    public String random;

    @Column(name = "T2")
    public String t2;

    @Column(name = "TokenPart1")
    public String tokenPart1;

    @Column(name = "TokenPart2")
    public String tokenPart2;

    public final String getBluetoothName() {
        return bluetoothName;
    }

    public final String getRandom() {
        return random;
    }

    public final String getT2() {
        return t2;
    }

    public final String getTokenPart1() {
        return tokenPart1;
    }

    public final String getTokenPart2() {
        return tokenPart2;
    }

    public final void setBluetoothMacAddress(String bluetoothMacAddress) {
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    public final void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public final void setKey(Key key) {
        this.key = key;
    }

    public final void setRandom(String random) {
        this.random = random;
    }

    public final void setT2(String t2) {
        this.t2 = t2;
    }

    public final void setTokenPart1(String tokenPart1) {
        this.tokenPart1 = tokenPart1;
    }

    public final void setTokenPart2(String tokenPart2) {
        this.tokenPart2 = tokenPart2;
    }
}
