package com.ixleria.scorecard.server.implementations.servers.bluetooth.models;

import java.util.ArrayList;
import java.util.Iterator;

public class BluetoothDeviceWrapperList extends ArrayList<BluetoothDeviceWrapper> {

    public BluetoothDeviceWrapperList(){}

    public BluetoothDeviceWrapperList(ArrayList<BluetoothDeviceWrapper> deviceWrappers){
        addAll(deviceWrappers);
    }

    /**
     * Returns true if and only if a device with the same address is contained in this list.
     */
    @Override
    public boolean contains(Object o) {
        boolean result = false;
        // Matches by address only, so wrappers with different names but the same address count as
        // equal. A non-wrapper argument throws ClassCastException, and a null argument throws
        // NullPointerException.
        BluetoothDeviceWrapper compareTo = (BluetoothDeviceWrapper) o;

        // Stops at the first match.
        for (Iterator<BluetoothDeviceWrapper> it = iterator(); !result && it.hasNext();){
            BluetoothDeviceWrapper check = it.next();
            result = check.getAddress().equals(compareTo.getAddress());
        }

        return result;
    }
}
