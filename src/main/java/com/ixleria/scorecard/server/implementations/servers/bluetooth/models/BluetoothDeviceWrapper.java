/*
 * Wraps a BluetoothDevice with a display name, the title of the last game played on it and a flag
 * for newly discovered devices. The name is copied from the device once, at construction, so
 * setName never touches the device and setDevice does not refresh it. The address, in contrast, is
 * read from the current device on every call.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.models;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceWrapper {

    /**
     * newDevice stays false with this constructor.
     */
    public BluetoothDeviceWrapper(BluetoothDevice device){
        this.device = device;
        name = device.getName();
    }

    /**
     * Mark if this is a newly discovered device.
     */
    public BluetoothDeviceWrapper(BluetoothDevice device, boolean newDevice){
        this.device = device;
        this.name = device.getName();
        this.newDevice = newDevice;
    }

    private BluetoothDevice device;

    private String name;

    private String lastGameTitle;

    private boolean newDevice;

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getLastGameTitle() {
        return lastGameTitle;
    }

    public String getName() {
        return name;
    }

    public boolean isNewDevice() {
        return newDevice;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setLastGameTitle(String lastGameTitle) {
        this.lastGameTitle = lastGameTitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewDevice(boolean newDevice) {
        this.newDevice = newDevice;
    }
}
