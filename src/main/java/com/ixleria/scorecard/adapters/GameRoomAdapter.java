/*
 * Builds one text line per BluetoothDeviceWrapper in a reused TextView row, from the wrapper's
 * name, address, last game title and new-device flag.
 */
package com.ixleria.scorecard.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Rows of the join-room dialog: one Bluetooth device each, named by its device name (or its
 * address when it has none), with the last game played with it and a mark for newly found ones.
 * The resource must be a layout whose root is a TextView.
 */
public class GameRoomAdapter extends ArrayAdapter<BluetoothDeviceWrapper> {

    public GameRoomAdapter(Context context, int resource, List<BluetoothDeviceWrapper> devices) {
        super(context, resource, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        BluetoothDeviceWrapper device = getItem(position);

        // The label is built in a fixed order: name or address, then the game, then the mark. A
        // new device named Tab last used for Rummy shows "Tab - Rummy (new)", and a null or empty
        // game title adds nothing.
        String label = StringUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
        if (!StringUtils.isEmpty(device.getLastGameTitle())) {
            label += " - " + device.getLastGameTitle();
        }
        if (device.isNewDevice()) {
            label += " (new)";
        }
        view.setText(label);

        return view;
    }
}
