/*
 * Shows each ServerConnection of a list as one text row and wires a tap on the row to a disconnect
 * confirmation. getView leaves inflation and view reuse to ArrayAdapter and only fills in the text
 * and the tap handler. labelFor builds the text from the connection's socket device and its
 * player. Disconnecting goes through the BluetoothServer singleton, not through this adapter's
 * list.
 */
package com.ixleria.scorecard.adapters;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.server.implementations.client.ServerConnection;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Rows of the connection management screen: one connected client each, named by its player (once
 * the client has sent one) and its device name (or its address when it has none). Tapping a row
 * asks whether to disconnect that client; the server then posts ConnectionsChangedPayload, which reloads the
 * list. The context must be an activity (for the dialog) and the resource a layout whose root is a
 * TextView.
 */
public class ConnectionAdapter extends ArrayAdapter<ServerConnection> {

    public ConnectionAdapter(Context context, int resource, List<ServerConnection> connections) {
        super(context, resource, connections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while the row layout's root is a TextView; super.getView inflates it
        // or reuses convertView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        final ServerConnection connection = getItem(position);

        final String label = labelFor(connection);
        view.setText(label);
        // Set on every call, since a reused row must act on the connection it now shows, not the
        // one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Disconnect")
                        .setMessage("Disconnect " + label + "?")
                        .setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BluetoothServer.getInstance().disconnect(connection);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
            }
        });

        return view;
    }

    /**
     * For example, a player named Red on a device named Tab gives "Red (Tab)"; before the player
     * is known the label is just "Tab".
     */
    private static String labelFor(ServerConnection connection) {
        BluetoothDevice device = connection.getSocket().getRemoteDevice();
        // StringUtils.isEmpty covers both a null and an empty name, so a device with neither shows
        // its address.
        String deviceName = StringUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
        // A client is named only once it has sent a request that carries its player.
        return connection.getPlayer() != null
                ? connection.getPlayer().getName() + " (" + deviceName + ")"
                : deviceName;
    }
}
