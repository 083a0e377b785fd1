/*
 * Static helpers for the Bluetooth server: resolving addresses to devices through the default
 * adapter, cancelling discovery before a connect, storing and loading devices with SavedDeviceDao,
 * writing request and response payloads to an RFCOMM socket as Gson JSON, closing sockets and
 * reading the local adapter address. Each device-storage helper builds a fresh SavedDeviceDao per
 * call, so nothing is kept between calls.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.provider.Settings;

import org.apache.commons.lang3.time.StopWatch;

import com.google.gson.stream.JsonWriter;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.database.dao.SavedDeviceDao;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;
import com.ixleria.scorecard.server.models.transaction.ServerResponse;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Util to help with rfcomm socket write and close operations and with saved devices
 */
public class SocketIoUtil {

    /**
     * Size in bytes of the buffer each write wraps around the socket output stream; a payload
     * longer than this reaches the socket in several chunks as the buffer fills.
     */
    public static int BUFFER_SIZE = 8192;

    public static String HEAD_MARKER = "!_&head&_!";
    public static String FOOT_MARKER = "!_&foot&_!";

    /**
     * getRemoteDevice rejects a malformed address with IllegalArgumentException.
     */
    public static BluetoothDevice deviceFromAddress(String deviceAddress){
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
    }

    /**
     * Readies a device for an RFCOMM connect: a discovery still running slows the connect down,
     * so it is cancelled. The device itself is remembered by the connect.
     */
    public static void prepareDevice(BluetoothDevice device){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means no Bluetooth on the device, so there is no discovery to cancel.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public static void resetDevices(){
        SavedDeviceDao dao = new SavedDeviceDao();
        dao.deleteAll();
    }

    public static void rememberDevice(BluetoothDevice device){
        SavedDeviceDao dao = new SavedDeviceDao();
        dao.rememberDevice(device);
    }

    /**
     * Stores the device with the game's title as its last game through updateDevice; saveDevice
     * further down makes the same call without setting a title.
     */
    public static void saveDeviceForGame(BluetoothDevice device, Game game){
        BluetoothDeviceWrapper wrapper = new BluetoothDeviceWrapper(device);
        wrapper.setLastGameTitle(game.getTitle());
        SavedDeviceDao dao = new SavedDeviceDao();
        dao.updateDevice(wrapper);
    }

    public static void writeRequest(BluetoothSocket socket, RequestPayload payload) throws IOException {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // Pushes out anything still pending on the raw stream before a new writer chain starts
        // writing to it.
        socket.getOutputStream().flush();
        // A new chain per call: JSON text goes through an ASCII encoder into a buffer of
        // BUFFER_SIZE bytes over the socket stream; characters the encoder cannot map are
        // replaced.
        JsonWriter jsonWriter = new JsonWriter(
                new OutputStreamWriter(
                        new BufferedOutputStream(
                                socket.getOutputStream(),
                                BUFFER_SIZE)
                        , "ASCII"
                )
        );

        TallyApplication.gson.toJson(payload, RequestPayload.class, jsonWriter);
        // Flushed, not closed: the flush carries the JSON through writer and buffer onto the
        // socket, while closing would also close the socket's output stream. No separator follows
        // the JSON, so the reader has to find where each document ends.
        jsonWriter.flush();
        stopWatch.stop();
    }

    /**
     * Same encoding as writeRequest. Only the response type and the missing StopWatch calls differ.
     */
    public static void writeResponse(BluetoothSocket socket, ServerResponse payload) throws IOException {
        // Nothing here locks the socket; BluetoothMessageSender holds its connection's lock around
        // this call so its writes do not interleave.
        socket.getOutputStream().flush();
        JsonWriter jsonWriter = new JsonWriter(
                new OutputStreamWriter(
                        new BufferedOutputStream(
                                socket.getOutputStream(),
                                BUFFER_SIZE)
                        , "ASCII"
                )
        );

        TallyApplication.gson.toJson(payload, ServerResponse.class, jsonWriter);
        jsonWriter.flush();
    }

    /**
     * A null socket does nothing. Input stream, output stream and then the socket are closed, each
     * step in its own try, so a failure in one step still lets the later ones run.
     */
    public static void closeSocket(BluetoothSocket socket, String errorMsg){
        if (null != socket) {
            // Locking on the socket makes concurrent close calls for the same socket run one at a
            // time.
            synchronized (socket) {

                try {
                    InputStream inStream = socket.getInputStream();
                    if (null != inStream) {
                        inStream.close();
                    }

                } catch (IOException e) {
                    // Ignored, the socket is being closed anyway
                }

                try {
                    OutputStream outStream = socket.getOutputStream();
                    if (null != outStream) {
                        outStream.close();
                    }

                } catch (IOException e) {
                    // Ignored, the socket is being closed anyway
                }

                try {
                    socket.close();
                } catch (IOException e) {
                    // Ignored, the socket is being closed anyway
                }

            }
        }
    }

    public static ArrayList<BluetoothDeviceWrapper> loadDevices(){
        SavedDeviceDao dao = new SavedDeviceDao();
        return dao.getAllDevices();
    }

    public static void saveDevice(BluetoothDevice device){
        SavedDeviceDao dao = new SavedDeviceDao();
        dao.updateDevice(new BluetoothDeviceWrapper(device));
    }

    /**
     * Gives an empty string when there is no Bluetooth adapter; otherwise the secure setting
     * bluetooth_address, read through the application's content resolver.
     */
    public static String getLocalAddress(){
        String address = "";

        if (BluetoothAdapter.getDefaultAdapter() != null){
            address = Settings.Secure.getString(TallyApplication.getInstance().getContentResolver(), "bluetooth_address");

        }

        return address;
    }
}
