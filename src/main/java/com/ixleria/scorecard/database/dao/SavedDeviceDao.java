/*
 * Keeps Bluetooth device wrappers in the "saveddevice" table, where each row holds the whole
 * wrapper as Gson JSON in "data" beside copies of its name, last game title and address. Reads
 * rebuild wrappers from "data" alone through cursorToDevice, while lookups and updates match rows
 * on the address column. rememberDevice chains findByAddress and insertDevice so that it stores a
 * given address only once, and updateDevice later rewrites the row with the same address.
 */
package com.ixleria.scorecard.database.dao;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.database.schema.SavedDeviceTable.SavedDeviceColumns;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SavedDeviceDao extends DatabaseAccess {

    /**
     * Reads only the "data" column of the cursor's current row; getColumnIndexOrThrow throws if
     * the projection lacks it.
     */
    private BluetoothDeviceWrapper cursorToDevice(Cursor cursor) {
        int columnIndex = cursor.getColumnIndexOrThrow("data");
        String data = cursor.getString(columnIndex);
        return TallyApplication.gson.fromJson(data,BluetoothDeviceWrapper.class);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the type column always gets
     * BLUETOOTH.
     */
    public synchronized long insertDevice(BluetoothDeviceWrapper deviceWrapper) {
        SQLiteDatabase wDB = getWritableDb();

        ContentValues values = new ContentValues();
        String data = TallyApplication.gson.toJson(deviceWrapper);
        values.put("data",data);
        values.put("name",deviceWrapper.getName());
        values.put("lastgametitle",deviceWrapper.getLastGameTitle());
        values.put("type",DeviceType.BLUETOOTH.toString());
        values.put("address",deviceWrapper.getAddress());

        return wDB.insert("saveddevice", null, values);
    }

    /**
     * Returns the wrapper of the first row whose address equals the argument, or null when there
     * is none; String.valueOf makes a null address match only the text "null".
     */
    public BluetoothDeviceWrapper findByAddress(String address) {
        BluetoothDeviceWrapper deviceWrapper = null;
        SQLiteDatabase rDB = getReadableDb();
        Cursor cursor = rDB.query("saveddevice", SavedDeviceColumns.getProjection(), "address=?", new String[]{String.valueOf(address)}, null, null, null);
        cursor.moveToFirst();
        if(cursor != null && cursor.getCount() > 0) {

            deviceWrapper = cursorToDevice(cursor);

        }
        cursor.close();
        return deviceWrapper;
    }

    /**
     * A row already stored for this address is kept as it is, so its name and last game title are
     * not refreshed here.
     */
    public void rememberDevice(BluetoothDevice device) {
        BluetoothDeviceWrapper deviceWrapper = findByAddress(device.getAddress());
        if(deviceWrapper == null) {
            deviceWrapper = new BluetoothDeviceWrapper(device);
            insertDevice(deviceWrapper);
        }
    }

    /**
     * Rows are matched by the wrapper's address; if none matches, nothing is written and no row is
     * added.
     */
    public void updateDevice(BluetoothDeviceWrapper wrapper) {
        SQLiteDatabase wDB = getWritableDb();
        ContentValues values = new ContentValues();
        String data = TallyApplication.gson.toJson(wrapper);
        values.put("data", data);
        // The "name" column is written only when StringUtils.isEmpty returns false, but the JSON in "data"
        // always holds the wrapper's current name.
        if(!StringUtils.isEmpty(wrapper.getName())) {
            values.put("name", wrapper.getName());
        }
        values.put("lastgametitle",wrapper.getLastGameTitle());

        String where = "address=?";

        wDB.update("saveddevice",values,where,new String[]{String.valueOf(wrapper.getAddress())});
    }

    public void deleteAll() {
        SQLiteDatabase wDB = getWritableDb();
        wDB.delete("saveddevice",null,null);
    }

    /**
     * An empty table gives an empty list, because isAfterLast is true on a cursor with no rows.
     */
    public ArrayList<BluetoothDeviceWrapper> getAllDevices() {
        ArrayList<BluetoothDeviceWrapper> wrappers = new ArrayList<>();

        SQLiteDatabase rDB = getReadableDb();

        Cursor cursor = rDB.query("saveddevice", SavedDeviceColumns.getProjection(), null, null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            BluetoothDeviceWrapper deviceWrapper = cursorToDevice(cursor);

            wrappers.add(deviceWrapper);
            cursor.moveToNext();
        }
        cursor.close();
        return wrappers;
    }

    public static enum DeviceType {
        BLUETOOTH;
    }
}
