/*
 * Mirrors BluetoothServer's connection list into a local ArrayList that backs a ConnectionAdapter.
 * onCreate fills the list and builds the adapter. reloadConnections later clears and refills the
 * same list in place and notifies the adapter. EventBus registration is tied to onStart and
 * onStop, so ConnectionsChangedPayload events reach only a started activity. onEvent runs on the
 * posting thread and moves to the UI thread before it touches views.
 */
package com.ixleria.scorecard.activities;

import de.greenrobot.event.EventBus;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.ConnectionAdapter;
import com.ixleria.scorecard.server.payloads.ConnectionsChangedPayload;
import com.ixleria.scorecard.server.implementations.client.ServerConnection;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;

import java.util.ArrayList;

/**
 * Lists the current Bluetooth server connections and refreshes them on ConnectionsChangedPayload events or the
 * refresh action.
 */
public class ConnectionManagementActivity extends AdAwareActivity {
    public static final String TAG = ConnectionManagementActivity.class.getSimpleName();
    @InjectView(R.id.lv_bt_connections)
    ListView btConnections;

    /**
     * This same instance is handed to the adapter, so it must be changed in place, never
     * reassigned, or the list view would stop reflecting it.
     */
    private ArrayList<ServerConnection> connections;
    private ConnectionAdapter adapter;


    @InjectView(R.id.activity_connection_mgmt_toolbar) protected Toolbar mToolbar;


    private void reloadConnections() {
        connections.clear();
        connections.addAll(BluetoothServer.getInstance().getConnections());

        // The title shows the count over 7; for example, 3 connections gives "Connections (3/7)".
        // onCreate builds the same text, so both places must change together.
        getSupportActionBar().setTitle("Connections (" + connections.size() + "/7)");
        // Called after the refill, so the list view redraws from the new contents.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_management);
        ButterKnife.inject(this);

        connections = new ArrayList<>();
        connections.addAll(BluetoothServer.getInstance().getConnections());


        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Connections (" + connections.size() + "/7)");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each row uses the platform single-choice dialog row layout.
        adapter = new ConnectionAdapter(this, android.R.layout.select_dialog_singlechoice, connections);
        btConnections.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connection_mgmt, menu);
        return true;
    }


    public void onEvent(ConnectionsChangedPayload payload) {
        // EventBus hands the payload over on the poster's thread, and the list and action bar may
        // only be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadConnections();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                success = true;
                break;

            // The manual refresh reuses the event path's reload; it leaves success false.
            case R.id.action_refresh_connections:
                reloadConnections();
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public void onStart() {
        // Paired with the unregister call in onStop, so every start is balanced by one stop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
