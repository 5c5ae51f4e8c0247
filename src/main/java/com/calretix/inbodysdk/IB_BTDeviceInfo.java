package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * One paired or scanned device. Saved through Gson by IB_PairedDeviceInfo and written whole by
 * its saveToFile, so the BluetoothDevice is transient and found again by mac address.
 */
public class IB_BTDeviceInfo implements Serializable {

    /**
     * Changing this value stops Java serialization from reading objects written with the old one.
     */
    private static final long serialVersionUID = 1;

    private String deviceId;
    private String macaddress;
    private String broadcastID;
    private int notiType;
    private String serialNumber;
    private int deviceType;
    /**
     * Transient fields are skipped by both Gson and Java serialization, so this is null after
     * loading until getBluetoothDevice fills it.
     */
    private transient BluetoothDevice bluetoothDevice;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacaddress() {
        return macaddress;
    }

    public void setMacaddress(String macaddress) {
        this.macaddress = macaddress;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public int getNotiType() {
        return notiType;
    }

    public void setNotiType(int notiType) {
        this.notiType = notiType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * A record read back from storage has no BluetoothDevice, so the default adapter's remote
     * device for the stored mac address stands in for it.
     */
    public BluetoothDevice getBluetoothDevice() {
        if (bluetoothDevice == null && macaddress != null) {
            // getRemoteDevice throws for an address not shaped like "00:11:22:33:44:55". The
            // device found is kept, so later calls return the same object.
            bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macaddress);
        }
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
